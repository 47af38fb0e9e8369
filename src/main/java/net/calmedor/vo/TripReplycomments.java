/*
 * Holds one trip reply with id, nickname, content, time and the Tripcomments it carries in
 * replytolist, mirroring NewsReplycomments with repid in place of nrepid. All fields start null
 * and setters store values as given.
 */
package net.calmedor.vo;

import java.util.List;

public class TripReplycomments {
	private Integer repid;
	private String nickname;
	private String replycontext;
	private String replytime;
	/**
	 * fatherids is one String and macyids a String array kept by reference; neither is parsed or
	 * checked here.
	 */
	private String fatherids;
	private String[] macyids;
	private List<Tripcomments> replytolist;
	
	
	public String getFatherids() {
		return fatherids;
	}
	public void setFatherids(String fatherids) {
		this.fatherids = fatherids;
	}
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
	public List<Tripcomments> getReplytolist() {
		return replytolist;
	}
	public void setReplytolist(List<Tripcomments> replytolist) {
		this.replytolist = replytolist;
	}
	public String[] getMacyids() {
		return macyids;
	}
	public void setMacyids(String[] macyids) {
		this.macyids = macyids;
	}
	
	
}
