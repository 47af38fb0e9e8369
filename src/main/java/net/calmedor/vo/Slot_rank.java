/*
 * Data holder for one slot machine ranking row: nickname, rank, slot sum and a user id that has a
 * setter only.
 */
package net.calmedor.vo;

/**
 * One row of the slot machine ranking.
 */
public class Slot_rank {
	private String nickname;
	private int rank;
	private int slotsum;
	private int userid;
	
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public int getSlotsum() {
		return slotsum;
	}
	public void setSlotsum(int slotsum) {
		this.slotsum = slotsum;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	
}
