/*
 * Holds one share entry, an id and its text; MyApplication keeps a list of these statically.
 */
package net.calmedor.vo;

public class ShareInfo {
	private Integer shareid;
	private String context;
	public Integer getShareid() {
		return shareid;
	}
	public void setShareid(Integer shareid) {
		this.shareid = shareid;
	}
	public String getContext() {
		return context;
	}
	public void setContext(String context) {
		this.context = context;
	}
	
}
