/*
 * Carries album summary data as a bean of getters and setters with no logic.
 */
package net.calmedor.vo;

public class Albuminfo {
	private String albtxt;
	private Integer price;
	private Integer albumcount;
	private Integer piccount;
	/**
	 * isbuy is a primitive boolean, so it reads false until set, while the Integer fields read
	 * null.
	 */
	private boolean isbuy;
	//鮮花
	private int flowersum=0;
	
	
	public String getAlbtxt() {
		return albtxt;
	}
	public void setAlbtxt(String albtxt) {
		this.albtxt = albtxt;
	}
	public Integer getPrice() {
		return price;
	}
	public void setPrice(Integer price) {
		this.price = price;
	}
	public Integer getAlbumcount() {
		return albumcount;
	}
	public void setAlbumcount(Integer albumcount) {
		this.albumcount = albumcount;
	}
	public Integer getPiccount() {
		return piccount;
	}
	public void setPiccount(Integer piccount) {
		this.piccount = piccount;
	}
	public boolean isIsbuy() {
		return isbuy;
	}
	public void setIsbuy(boolean isbuy) {
		this.isbuy = isbuy;
	}
	/**
	 * Returns 0 unless setFlowersum has been called; the explicit initializer matches the int
	 * default.
	 */
	public int getFlowersum() {
		return flowersum;
	}
	public void setFlowersum(int flowersum) {
		this.flowersum = flowersum;
	}
	
}
