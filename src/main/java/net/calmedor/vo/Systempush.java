/*
 * Holds one system push message: id, title, text, a pushtype code and a link. Fields are boxed or
 * String, so each is null until set; pushtype is an unchecked Integer whose values are decided by
 * callers.
 */
package net.calmedor.vo;

public class Systempush {
	private Integer pid;  
	private String tipstitle;
	private String tipscontext;
	private Integer pushtype;
	private String link;
	
	public Integer getPid() {
		return pid;
	}
	public void setPid(Integer pid) {
		this.pid = pid;
	}
	public String getTipstitle() {
		return tipstitle;
	}
	public void setTipstitle(String tipstitle) {
		this.tipstitle = tipstitle;
	}
	public String getTipscontext() {
		return tipscontext;
	}
	public void setTipscontext(String tipscontext) {
		this.tipscontext = tipscontext;
	}
	public Integer getPushtype() {
		return pushtype;
	}
	public void setPushtype(Integer pushtype) {
		this.pushtype = pushtype;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	
}
