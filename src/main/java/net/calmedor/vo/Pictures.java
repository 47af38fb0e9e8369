/*
 * Describes one picture with an id, icon and full image URLs, a billstatus and a favorite flag, as
 * a bean with no logic.
 */
package net.calmedor.vo;

public class Pictures {
	private Integer picid;
	private String piciconurl;
	private String picurl;
	/**
	 * billstatus is an Integer here and starts null, unlike the int in DownloadListItem that
	 * starts at -1.
	 */
	private Integer billstatus;
	private boolean isfavorite;
	
	public Integer getPicid() {
		return picid;
	}
	public void setPicid(Integer picid) {
		this.picid = picid;
	}
	public boolean isIsfavorite() {
		return isfavorite;
	}
	public void setIsfavorite(boolean isfavorite) {
		this.isfavorite = isfavorite;
	}
	public String getPiciconurl() {
		return piciconurl;
	}
	public void setPiciconurl(String piciconurl) {
		this.piciconurl = piciconurl;
	}
	public String getPicurl() {
		return picurl;
	}
	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}
	public Integer getBillstatus() {
		return billstatus;
	}
	public void setBillstatus(Integer billstatus) {
		this.billstatus = billstatus;
	}
}
