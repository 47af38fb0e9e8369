package net.calmedor.vo;

/**
 * One kind of flower that can be given, with its price in score.
 */
public class Flower {
	private int flowerid;
	private String flowername;
	private int price;
	private String fbigurl;
	
	public int getFlowerid() {
		return flowerid;
	}
	public void setFlowerid(int flowerid) {
		this.flowerid = flowerid;
	}
	public String getFlowername() {
		return flowername;
	}
	public void setFlowername(String flowername) {
		this.flowername = flowername;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public void setFbigurl(String fbigurl) {
		this.fbigurl = fbigurl;
	}
	
}
