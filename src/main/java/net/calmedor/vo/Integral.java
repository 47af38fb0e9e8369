/*
 * Holds one score record: an id, a type string, the score amount and a time string. Fields are
 * boxed or String, so each reads null until its setter runs.
 */
package net.calmedor.vo;

public class Integral {
	private Integer inteid;
	private String scorestype;
	private Integer scores;
	private String etime;
	
	
	public Integer getInteid() {
		return inteid;
	}
	public void setInteid(Integer inteid) {
		this.inteid = inteid;
	}
	public String getScorestype() {
		return scorestype;
	}
	public void setScorestype(String scorestype) {
		this.scorestype = scorestype;
	}
	public Integer getScores() {
		return scores;
	}
	public void setScores(Integer scores) {
		this.scores = scores;
	}
	public String getEtime() {
		return etime;
	}
	public void setEtime(String etime) {
		this.etime = etime;
	}
}
