/*
 * Holds one access-control entry per section: an id, a plate name, a permition string and a
 * remark. All fields are boxed or String and read null until set; nothing here checks the
 * permition value.
 */
package net.calmedor.vo;

public class Pubaccesscontrol {
	private Integer sectionid;
	private String platename;
	private String permition;
	private String remark;
	
	
	public Integer getSectionid() {
		return sectionid;
	}
	public void setSectionid(Integer sectionid) {
		this.sectionid = sectionid;
	}
	public String getPlatename() {
		return platename;
	}
	public void setPlatename(String platename) {
		this.platename = platename;
	}
	public String getPermition() {
		return permition;
	}
	public void setPermition(String permition) {
		this.permition = permition;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	
}
