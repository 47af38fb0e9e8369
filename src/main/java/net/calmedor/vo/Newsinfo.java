package net.calmedor.vo;

/**
 * One row of the news list. newstime is kept as the DAO stores it (yyyy.MM.dd).
 */
public class Newsinfo {
	private int newsid;
	private String newsname;
	private String newspicurl;
	private String newstime;
	private String source;//来源
	
	public int getNewsid() {
		return newsid;
	}
	public void setNewsid(int newsid) {
		this.newsid = newsid;
	}
	public String getNewsname() {
		return newsname;
	}
	public void setNewsname(String newsname) {
		this.newsname = newsname;
	}
	public String getNewspicurl() {
		return newspicurl;
	}
	public void setNewspicurl(String newspicurl) {
		this.newspicurl = newspicurl;
	}
	public String getNewstime() {
		return newstime;
	}
	public void setNewstime(String newstime) {
		this.newstime = newstime;
	}
	public void setSource(String source) {
		this.source = source;
	}
	
}
