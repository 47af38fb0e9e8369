/*
 * Holds a single trip reply with id, nickname, content and time, the same fields TripReplycomments
 * has before its nested reply data; all start null and setters do no checks.
 */
package net.calmedor.vo;

public class Tripcomments {
	private Integer repid;
	private String nickname;
	private String replycontext;
	private String replytime;
	
	public Integer getRepid() {
		return repid;
	}
	public void setRepid(Integer repid) {
		this.repid = repid;
	}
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
	
	
}
