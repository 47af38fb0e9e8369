package net.calmedor.vo;

/**
 * A home screen picture and the time span it is shown in. The times are kept as received; a
 * picture with an empty time is used only when no dated picture is current.
 */
public class Homepic {
	private String starttime;
	private String endtime;
	private String hpicname;
	private String hpicurl;
	
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public void setHpicname(String hpicname) {
		this.hpicname = hpicname;
	}
	public String getHpicurl() {
		return hpicurl;
	}
	public void setHpicurl(String hpicurl) {
		this.hpicurl = hpicurl;
	}
	
}
