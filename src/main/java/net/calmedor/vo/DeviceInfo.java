/*
 * Snapshots device details when constructed: screen width and height are copied from
 * BaseActivity.DM and model, SDK and brand strings from android.os.Build, while the identity
 * fields start as empty strings for callers to fill through setters. Because the initializers run
 * once per instance, later changes to BaseActivity.DM are not seen by an existing object. If
 * BaseActivity.DM is null when an instance is built, the field initializers throw a
 * NullPointerException.
 */
package net.calmedor.vo;

import android.os.Build;

import net.calmedor.activity.BaseActivity;

public class DeviceInfo {
	private String imei = "";	//手机设备识别码
	private String imsi = "";	//sim卡识别码
	private String phoneNo = "";	//获取手机号码
	private int displayW = BaseActivity.DM.widthPixels;//手机屏幕分辩率宽度
	private int displayH = BaseActivity.DM.heightPixels;//手机屏幕分辩率高度
	private String model = Build.MODEL;//手机型号
	/**
	 * Build.VERSION.SDK gives the SDK level as a String; it is stored as given.
	 */
	private String sdk_level = Build.VERSION.SDK;//sdk版本号
	private String version_release = Build.VERSION.RELEASE;//版本型号
	private String brand = Build.BRAND;//品牌
	
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getImsi() {
		return imsi;
	}
	public void setImsi(String imsi) {
		this.imsi = imsi;
	}
	public String getPhoneNo() {
		return phoneNo;
	}
	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}
	public int getDisplayW() {
		return displayW;
	}
	public void setDisplayW(int displayW) {
		this.displayW = displayW;
	}
	public int getDisplayH() {
		return displayH;
	}
	public void setDisplayH(int displayH) {
		this.displayH = displayH;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getSdk_level() {
		return sdk_level;
	}
	public void setSdk_level(String sdk_level) {
		this.sdk_level = sdk_level;
	}
	public String getVersion_release() {
		return version_release;
	}
	public void setVersion_release(String version_release) {
		this.version_release = version_release;
	}
	public String getBrand() {
		return brand;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	
	
}
