/*
 * Describes one trip: id, name, time, address, picture URL, participant count, organizers, text
 * and a resource id, as a bean with no logic.
 */
package net.calmedor.vo;

public class Tripinfo {
	private Integer tripid;
	private String tripname;
	/**
	 * triptime is kept as a String, so any date handling is left to callers.
	 */
	private String triptime;
	private String address;//地址
	private String trippicurl;
	private Integer tripcount;//参与人数
	private String organizers;
	private String tripContext;
	/**
	 * resID is a primitive int and reads 0 until set, while tripid and tripcount are Integers that
	 * read null; unboxing those while unset would throw.
	 */
	private int resID;
	
	public int getResID() {
		return resID;
	}
	public void setResID(int resID) {
		this.resID = resID;
	}
	public String getTrippicurl() {
		return trippicurl;
	}
	public void setTrippicurl(String trippicurl) {
		this.trippicurl = trippicurl;
	}
	public String getOrganizers() {
		return organizers;
	}
	public void setOrganizers(String organizers) {
		this.organizers = organizers;
	}
	public Integer getTripcount() {
		return tripcount;
	}
	public void setTripcount(Integer tripcount) {
		this.tripcount = tripcount;
	}
	public Integer getTripid() {
		return tripid;
	}
	public void setTripid(Integer tripid) {
		this.tripid = tripid;
	}
	public String getTripname() {
		return tripname;
	}
	public void setTripname(String tripname) {
		this.tripname = tripname;
	}
	public String getTriptime() {
		return triptime;
	}
	public void setTriptime(String triptime) {
		this.triptime = triptime;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getTripContext() {
		return tripContext;
	}
	public void setTripContext(String tripContext) {
		this.tripContext = tripContext;
	}
	
}
