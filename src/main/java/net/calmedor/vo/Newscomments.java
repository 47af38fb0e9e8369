/*
 * Holds a single news reply with nickname, content, time and id; it has the same four fields as
 * NewsReplycomments but none of its nested reply data, and all start null.
 */
package net.calmedor.vo;

public class Newscomments {
	private String nickname;
	private String replycontext;
	private String replytime;
	private Integer nrepid;
	
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getReplycontext() {
		return replycontext;
	}
	public void setReplycontext(String replycontext) {
		this.replycontext = replycontext;
	}
	public String getReplytime() {
		return replytime;
	}
	public void setReplytime(String replytime) {
		this.replytime = replytime;
	}
	public Integer getNrepid() {
		return nrepid;
	}
	public void setNrepid(Integer nrepid) {
		this.nrepid = nrepid;
	}
	
}
