/*
 * Holds sign figures: score, count and user as ints that read 0 until set, and a rank kept as a
 * String, which stays null until set.
 */
package net.calmedor.vo;

public class Sign {
	private int signscore;
	private int signcount;
	private int signuser;
	private String signrank;
	
	public int getSignscore() {
		return signscore;
	}
	public void setSignscore(int signscore) {
		this.signscore = signscore;
	}
	public int getSigncount() {
		return signcount;
	}
	public void setSigncount(int signcount) {
		this.signcount = signcount;
	}
	public int getSignuser() {
		return signuser;
	}
	public void setSignuser(int signuser) {
		this.signuser = signuser;
	}
	public String getSignrank() {
		return signrank;
	}
	public void setSignrank(String signrank) {
		this.signrank = signrank;
	}
	
	
}
