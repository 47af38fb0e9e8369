/*
 * Data holder for one album list row: id, name, icon URL, and hot and new flags that default to
 * false.
 */
package net.calmedor.vo;

/**
 * One row of the album list. The detail of an album is Albuminfo.
 */
public class Album {
	private int albid;
	private String albname;
	private String albiconurl;
	/**
	 * Both flags start false, so a row reads as neither hot nor new until they are set.
	 */
	private boolean isHot = false,isNew = false;
	
	public int getAlbid() {
		return albid;
	}
	public void setAlbid(int albid) {
		this.albid = albid;
	}
	public String getAlbname() {
		return albname;
	}
	public void setAlbname(String albname) {
		this.albname = albname;
	}
	public String getAlbiconurl() {
		return albiconurl;
	}
	public void setAlbiconurl(String albiconurl) {
		this.albiconurl = albiconurl;
	}
	public boolean isHot() {
		return isHot;
	}
	public void setHot(boolean isHot) {
		this.isHot = isHot;
	}
	public boolean isNew() {
		return isNew;
	}
	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
	
}
