/*
 * Mutable holder for one comment and its replies: id, author nickname, text, publish time kept as
 * a string, a star count, a string of parent ids, a nested list of Videocomments and a string
 * array. Setters store values unchecked and getters return them as stored.
 */
package net.calmedor.vo;

import java.util.List;

public class VideoReplycomments {
	
	private Integer comid;
	private String nickname;
	private String comments;
	private String pubtime;
	private String fatherids;
	private List<Videocomments> replytolist;
	private Integer star;
	/**
	 * Both the reply list and this array are kept and handed out by reference, so a caller that
	 * edits either one changes this object's data.
	 */
	private String[] macyids;

	public Integer getComid() {
		return comid;
	}

	public void setComid(Integer comid) {
		this.comid = comid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getPubtime() {
		return pubtime;
	}

	public void setPubtime(String pubtime) {
		this.pubtime = pubtime;
	}

	public String getFatherids() {
		return fatherids;
	}

	public void setFatherids(String fatherids) {
		this.fatherids = fatherids;
	}

	public List<Videocomments> getReplytolist() {
		return replytolist;
	}

	public void setReplytolist(List<Videocomments> replytolist) {
		this.replytolist = replytolist;
	}

	public Integer getStar() {
		return star;
	}
	
	public void setStar(Integer star) {
		this.star = star;
	}

	public String[] getMacyids() {
		return macyids;
	}

	public void setMacyids(String[] macyids) {
		this.macyids = macyids;
	}
}
