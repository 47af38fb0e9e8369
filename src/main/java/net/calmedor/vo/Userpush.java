/*
 * Mutable holder for a push notice: an Integer id and type code, a title, body text and a link,
 * each with a plain getter and setter. Nothing is validated, and the Integer fields stay null
 * until set.
 */
package net.calmedor.vo;

public class Userpush {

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
