/*
 * Holds one row of a flower ranking: a nickname plus five flower fields. All values are Strings
 * stored as given, so any numeric use needs parsing by the caller, and unset fields are null.
 */
package net.calmedor.vo;

public class Flowerrank {
	private String nickname;
	/**
	 * The five flower fields are Strings, not numbers; nothing here checks that they hold digits.
	 */
	private String oneflower;
	private String twoflower;
	private String threeflower;
	private String fourflower;
	private String fiveflower;
	
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getOneflower() {
		return oneflower;
	}
	public void setOneflower(String oneflower) {
		this.oneflower = oneflower;
	}
	public String getTwoflower() {
		return twoflower;
	}
	public void setTwoflower(String twoflower) {
		this.twoflower = twoflower;
	}
	public String getThreeflower() {
		return threeflower;
	}
	public void setThreeflower(String threeflower) {
		this.threeflower = threeflower;
	}
	public String getFourflower() {
		return fourflower;
	}
	public void setFourflower(String fourflower) {
		this.fourflower = fourflower;
	}
	public String getFiveflower() {
		return fiveflower;
	}
	public void setFiveflower(String fiveflower) {
		this.fiveflower = fiveflower;
	}
}
