/*
 * Holds one album reply comment as a plain bean: every field starts null and each setter stores
 * its argument as given, with no checks. Nested replies in replytolist are Albumcomments objects
 * rather than instances of this class, and fatherids is one String while macyids is a String
 * array; neither is parsed here.
 */
package net.calmedor.vo;

import java.util.List;

public class AlbumReplycomments {
	private Integer comid;
	private String nickname;
	private String comments;
	private String pubtime;
	private String fatherids;
	/**
	 * The array is stored and returned by reference, so changes a caller makes to it show through
	 * the getter.
	 */
	private String[] macyids;
	private List<Albumcomments> replytolist;
	/**
	 * star is an Integer, so it stays null until set; unboxing it then would throw.
	 */
	private Integer star;
	
	
	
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
	public List<Albumcomments> getReplytolist() {
		return replytolist;
	}
	public void setReplytolist(List<Albumcomments> replytolist) {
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
