package net.calmedor.vo;

/**
 * The newest app version as the server announces it. vorsiosupport is the lowest version still
 * supported; all values are kept as received.
 */
public class AppVo {
	private String appurl;
	private String filesize;
	private String info;
	private String version;
	private String vorsiosupport;
	
	public String getAppurl() {
		return appurl;
	}
	public void setAppurl(String appurl) {
		this.appurl = appurl;
	}
	public String getFilesize() {
		return filesize;
	}
	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getVorsiosupport() {
		return vorsiosupport;
	}
	public void setVorsiosupport(String vorsiosupport) {
		this.vorsiosupport = vorsiosupport;
	}
	
}
