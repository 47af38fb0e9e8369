/*
 * Holds one news reply as a bean: nickname, content, time, an id, and the replies it carries in
 * replytolist as Newscomments objects. Every field starts null and setters store arguments as
 * given.
 */
package net.calmedor.vo;

import java.util.List;

public class NewsReplycomments {
	private String nickname;
	private String replycontext;
	private String replytime;
	private Integer nrepid;
	/**
	 * fatherids is a single String while macyids is an array; this class does not parse or relate
	 * them.
	 */
	private String fatherids;
	/**
	 * The array is kept by reference.
	 */
	private String[] macyids;
	private List<Newscomments> replytolist;
	
	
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
	public String getFatherids() {
		return fatherids;
	}
	public void setFatherids(String fatherids) {
		this.fatherids = fatherids;
	}
	public List<Newscomments> getReplytolist() {
		return replytolist;
	}
	public void setReplytolist(List<Newscomments> replytolist) {
		this.replytolist = replytolist;
	}
	public String[] getMacyids() {
		return macyids;
	}
	public void setMacyids(String[] macyids) {
		this.macyids = macyids;
	}
	
	
}
