/*
 * Describes one entry in a download queue: the URL, file name and path to fetch, the Runnable that
 * does the work, and flags for idle, hot and new. No logic runs here, and setters store values as
 * given.
 */
package net.calmedor.vo;

/**
 * 下载队列中的对象
 */
public class DownloadListItem {

	/**
	 * ID and resID are separate ints, both 0 until set.
	 */
	private int ID;
	private int resID;
	private String url;
	private String fileName;
	/**
	 * The Runnable is held by reference only; this class never runs it.
	 */
	private Runnable runnable;
	//是否是空闲状态
	private boolean IDEL = true;
	private String path;
	private String albname;
	private boolean isHot = false,isNew = false;
	/**
	 * Starts at -1 rather than the int default 0, so an item never given a status differs from one
	 * set to 0.
	 */
	private int billstatus = -1;
	
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public int getResID() {
		return resID;
	}
	public void setResID(int resID) {
		this.resID = resID;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public Runnable getRunnable() {
		return runnable;
	}
	public void setRunnable(Runnable runnable) {
		this.runnable = runnable;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getAlbname() {
		return albname;
	}
	public void setAlbname(String albname) {
		this.albname = albname;
	}
	public int getBillstatus() {
		return billstatus;
	}
	public void setBillstatus(int billstatus) {
		this.billstatus = billstatus;
	}
	/**
	 * Starts true, so a new item reads as idle until setIDEL(false) is called.
	 */
	public boolean isIDEL() {
		return IDEL;
	}
	public void setIDEL(boolean iDEL) {
		IDEL = iDEL;
	}
	/**
	 * The flags isHot and isNew both start false.
	 */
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
