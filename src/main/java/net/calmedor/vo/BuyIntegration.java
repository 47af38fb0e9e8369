package net.calmedor.vo;

import java.io.Serializable;

/**
 * One score package for sale. productid1 and productid2 are the MM app id and key, productid3 the
 * MM pay code. Serializable because it travels in a Bundle to the pay way screen.
 */
public class BuyIntegration implements Serializable {
	private static final long serialVersionUID = 1L;
	private double price;
	private int score;
	private int propsid;
	private String propsname;
	private String remark;
	private String productid1;
	private String productid2;
	private String productid3;
	
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public int getPropsid() {
		return propsid;
	}
	public void setPropsid(int propsid) {
		this.propsid = propsid;
	}
	public void setPropsname(String propsname) {
		this.propsname = propsname;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getProductid1() {
		return productid1;
	}
	public void setProductid1(String productid1) {
		this.productid1 = productid1;
	}
	public String getProductid2() {
		return productid2;
	}
	public void setProductid2(String productid2) {
		this.productid2 = productid2;
	}
	public String getProductid3() {
		return productid3;
	}
	public void setProductid3(String productid3) {
		this.productid3 = productid3;
	}
	
}
