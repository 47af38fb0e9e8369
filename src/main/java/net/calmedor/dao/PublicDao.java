/*
 * Puts the shared request fields into a caller's parameter map: a generated token, screen size,
 * channel, OS, app version and a device description.
 */
package net.calmedor.dao;

import java.util.Map;

import net.calmedor.util.TokenUtil;
import net.calmedor.vo.MyApplication;

public class PublicDao {
	/**设定默认参数值
     * @param map 传入Map对象
	 * */
	public static void DefMap(Map<String, Object> map){
		//安全数据
		map.put("token",TokenUtil.generateToken("YOUR_PRIVATE_TOKEN", "YOUR_PUBLIC_TOKEN"));
		// dpi joins width and height with a pipe, such as 720|1280. put overwrites any caller
		// value under these keys and changes the caller's map itself.
		map.put("dpi", MyApplication.getDeviceInfo().getDisplayW()+"|"+MyApplication.getDeviceInfo().getDisplayH());
		map.put("channel", MyApplication.getChannel());
		map.put("os", MyApplication.getOsType());
		map.put("appversion", MyApplication.getAppversion());
		//附加字段   机型+电话号码+SDK版本+系统版本
		map.put("append", MyApplication.getDeviceInfo().getModel()+"|"
				+MyApplication.getDeviceInfo().getPhoneNo()+"|"
				+MyApplication.getDeviceInfo().getSdk_level()+"|"
				+MyApplication.getDeviceInfo().getVersion_release());
	}
}
