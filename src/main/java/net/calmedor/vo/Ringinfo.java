/*
 * Data holder for one ring in the list, mixing server fields with a status that only the client
 * sets.
 */
package net.calmedor.vo;

/**
 * One ring of the ring list. status is kept on the client only: 0 buy (the default), 1 can be
 * downloaded, 2 downloading, 3 downloaded.
 */
public class Ringinfo {
	private int ringid;
	private String ringname;
	private String ringurl;
	private int ringsize;
	private int ringtime;//秒
	private int price;
	private boolean isbuy;
	private boolean isHot = false,isNew = false;
	/**
	 * Starts at 0; the values 0 to 3 come from callers, and setStatus does not check the range.
	 */
	private int status = 0;
	private int resID;
	
	public int getRingid() {
		return ringid;
	}
	public void setRingid(int ringid) {
		this.ringid = ringid;
	}
	public String getRingname() {
		return ringname;
	}
	public void setRingname(String ringname) {
		this.ringname = ringname;
	}
	public String getRingurl() {
		return ringurl;
	}
	public void setRingurl(String ringurl) {
		this.ringurl = ringurl;
	}
	public int getRingsize() {
		return ringsize;
	}
	public void setRingsize(int ringsize) {
		this.ringsize = ringsize;
	}
	public int getRingtime() {
		return ringtime;
	}
	public void setRingtime(int ringtime) {
		this.ringtime = ringtime;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	/**
	 * The getter is named isIsbuy because the boolean field itself is called isbuy.
	 */
	public boolean isIsbuy() {
		return isbuy;
	}
	public void setIsbuy(boolean isbuy) {
		this.isbuy = isbuy;
	}
	public void setHot(boolean isHot) {
		this.isHot = isHot;
	}
	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setResID(int resID) {
		this.resID = resID;
	}
	
}
