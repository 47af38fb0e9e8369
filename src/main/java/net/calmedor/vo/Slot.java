/*
 * Carries slot data: a max note, score, multiple, an activity descriptor, a code message, a note
 * and a list of score rewards. Slotactivity and Scorereward are nested static classes, each with a
 * GetInstanc factory that builds a new object and also stores it in a static field, so the most
 * recent instance stays reachable from the class. The outer fields are null until set.
 */
package net.calmedor.vo;

import java.util.List;

public class Slot {
	private String maxnote;
	private Integer score;
	/**
	 * multiple is a String here while Slotactivity.multiple is an Integer, so comparing them needs
	 * a conversion.
	 */
	private String multiple;
	private Slotactivity slotactivity;
	private String codemsg;
	private String note;
	private List<Scorereward> scorerewardlist;
	
	public String getMaxnote() {
		return maxnote;
	}
	public void setMaxnote(String maxnote) {
		this.maxnote = maxnote;
	}
	public Integer getScore() {
		return score;
	}
	public void setScore(Integer score) {
		this.score = score;
	}
	
	public Slotactivity getSlotactivity() {
		return slotactivity;
	}
	public void setSlotactivity(Slotactivity slotactivity) {
		this.slotactivity = slotactivity;
	}
	public String getCodemsg() {
		return codemsg;
	}
	public void setCodemsg(String codemsg) {
		this.codemsg = codemsg;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public List<Scorereward> getScorerewardlist() {
		return scorerewardlist;
	}
	public void setScorerewardlist(List<Scorereward> scorerewardlist) {
		this.scorerewardlist = scorerewardlist;
	}
	public String getMultiple() {
		return multiple;
	}
	public void setMultiple(String multiple) {
		this.multiple = multiple;
	}
	/*Slot里面其他对象*/
	public static class Slotactivity{
		/**
		 * Overwritten by every GetInstanc call; objects made with new are not recorded here.
		 */
		public static Slotactivity slotactivity = null;
		/**
		 * These fields are package-private, so classes in net.calmedor.vo can read them without
		 * getters. An unfilled instance reads as not active, with multiple 1 and stid -1.
		 */
		String activityname = "";
		boolean isactivity = false;
		Integer multiple = 1;
		Integer stid = -1;
		
		/**
		 * Always returns a fresh object, never the previous one, and replaces the static
		 * slotactivity with it.
		 */
		public static Slotactivity GetInstanc(){
			slotactivity = new Slotactivity();
			return slotactivity;
		}
		
		public String getActivityname() {
			return activityname;
		}
		public void setActivityname(String activityname) {
			this.activityname = activityname;
		}
		public boolean isIsactivity() {
			return isactivity;
		}
		public void setIsactivity(boolean isactivity) {
			this.isactivity = isactivity;
		}
		public Integer getMultiple() {
			return multiple;
		}
		public void setMultiple(Integer multiple) {
			this.multiple = multiple;
		}
		public Integer getStid() {
			return stid;
		}
		public void setStid(Integer stid) {
			this.stid = stid;
		}
		
		
	}
	
	public static class Scorereward{
		public static Scorereward scorereward = null;
		/**
		 * Unlike Slotactivity, these package-private fields have no initializers, so a new
		 * Scorereward reads null for all three until set.
		 */
		Integer rewardtype;
		Double score;
		Integer probability;
		
		/**
		 * Follows the same pattern: a new object on each call, also stored in the static
		 * scorereward.
		 */
		public static Scorereward GetInstanc(){
			scorereward = new Scorereward();
			return scorereward;
		}
		
		public Integer getRewardtype() {
			return rewardtype;
		}
		public void setRewardtype(Integer rewardtype) {
			this.rewardtype = rewardtype;
		}
		public Double getScore() {
			return score;
		}
		public void setScore(Double score) {
			this.score = score;
		}
		public Integer getProbability() {
			return probability;
		}
		public void setProbability(Integer probability) {
			this.probability = probability;
		}
		
	}
}
