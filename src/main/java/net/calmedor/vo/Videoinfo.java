/*
 * Mutable holder for a video's playback and purchase details: URLs, size, duration, count, price,
 * picture list, favorite and bought flags and a flower total. Getters and setters pass values
 * straight through, and the boolean getters take the isIs form because the field names already
 * begin with is.
 */
package net.calmedor.vo;

import java.util.List;

public class Videoinfo {

	private String videourl;
	/**
	 * Primitive fields start at 0, 0.0 or false, but the Integer fields start null, so unboxing
	 * getPrice, getVideotime or getVideocount of an unset object into an int throws
	 * NullPointerException.
	 */
	private double videosize;
	private Integer videotime;
	private Integer videocount;
	private String videopreviewurl;
	private boolean isfavorite;
	private Integer price;
	private List<String> picurl;
	private boolean isbuy;
	private int flowersum;

	public int getFlowersum() {
		return flowersum;
	}

	public void setFlowersum(int flowersum) {
		this.flowersum = flowersum;
	}

	public String getVideourl() {
		return videourl;
	}

	public void setVideourl(String videourl) {
		this.videourl = videourl;
	}

	public double getVideosize() {
		return videosize;
	}

	public void setVideosize(double videosize) {
		this.videosize = videosize;
	}

	public Integer getVideotime() {
		return videotime;
	}

	public void setVideotime(Integer videotime) {
		this.videotime = videotime;
	}

	public Integer getVideocount() {
		return videocount;
	}

	public void setVideocount(Integer videocount) {
		this.videocount = videocount;
	}

	public String getVideopreviewurl() {
		return videopreviewurl;
	}

	public void setVideopreviewurl(String videopreviewurl) {
		this.videopreviewurl = videopreviewurl;
	}

	public boolean isIsfavorite() {
		return isfavorite;
	}

	public void setIsfavorite(boolean isfavorite) {
		this.isfavorite = isfavorite;
	}

	public Integer getPrice() {
		return price;
	}

	public void setPrice(Integer price) {
		this.price = price;
	}

	public List<String> getPicurl() {
		return picurl;
	}

	public void setPicurl(List<String> picurl) {
		this.picurl = picurl;
	}

	public boolean isIsbuy() {
		return isbuy;
	}

	public void setIsbuy(boolean isbuy) {
		this.isbuy = isbuy;
	}
}
