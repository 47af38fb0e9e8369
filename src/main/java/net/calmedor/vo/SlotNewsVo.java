/*
 * Holds a news line with an int sid, 0 until set, and its text context.
 */
package net.calmedor.vo;

public class SlotNewsVo {
	private int sid;
	private String context;
	
	public String getContext() {
		return context;
	}
	public void setContext(String context) {
		this.context = context;
	}
	public int getSid() {
		return sid;
	}
	public void setSid(int sid) {
		this.sid = sid;
	}
	
}
