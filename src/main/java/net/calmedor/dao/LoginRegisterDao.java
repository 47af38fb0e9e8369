/*
 * Wraps the app's account and home-screen web calls: each public static method encodes a parameter
 * map, posts it to one fixed service URL, and turns the JSON reply into a UserInfo, a Sign, a
 * boolean, a Map, or writes to static state elsewhere. Every call runs the same chain: DefMap on
 * the map, HttpUtil.MapToParam into a body string, HttpUtil.getHttpURLConnection, then a two-level
 * parse in which the outer object's "responseMap" text is parsed again and its "code" string
 * decides the outcome. Most methods throw an Exception carrying the server's codemsg or a
 * network-failure message. The sign methods return null instead. getShareInfo and getHomePic
 * return nothing and store their results in MyApplication and HomeActivity statics.
 */
package net.calmedor.dao;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.calmedor.activity.BaseActivity;
import net.calmedor.activity.HomeActivity;
import net.calmedor.util.Def;
import net.calmedor.util.HttpDownLoadUtil;
import net.calmedor.util.HttpUtil;
import net.calmedor.util.LogUtil;
import net.calmedor.util.PublicFunc;
import net.calmedor.vo.Homepic;
import net.calmedor.vo.MyApplication;
import net.calmedor.vo.ShareInfo;
import net.calmedor.vo.Sign;
import net.calmedor.vo.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods, so callers never create an instance; DefMap is called unqualified and
 * therefore comes from PublicDao or above.
 */
public class LoginRegisterDao extends PublicDao {
	/**
	 * Log tag for every LogUtil.d call in this class.
	 */
	private static String TAG = "LoginRegisterDao";

	
	/**
	 * 用户登录
	 * 
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public static UserInfo userLogin(Map<String, Object> param)throws Exception {
		// Created before the request and returned fully populated only after a "200" code; any
		// earlier failure throws, so a caller never receives this object half-filled.
		UserInfo userinfo = new UserInfo();
		// The map goes to DefMap before it is encoded, so the body sent is built from the map as
		// it stands after that call.
		DefMap(param);
		String from = HttpUtil.MapToParam(param);
		// The same argument shape is used by every method here: encoded body, target URL, two
		// empty strings, and BaseActivity.BASE_ACTIVITY.
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,
				"http://api.example/service/landedUser", "", "",BaseActivity.BASE_ACTIVITY);
		// Both a null connection and any HTTP status other than 200 end the call here with the
		// same network-failure message, before the body is read.
		if (conn == null || conn.getResponseCode() != 200) {
			throw new Exception("网络连接失败！");
		}
		InputStream in = conn.getInputStream();
		String resultJson = HttpUtil.inputStreamString(in);
		// The reply is nested: the outer object's "responseMap" value is read as text and parsed
		// again, so "code", "codemsg" and "userinfo" all live one level down.
		JSONObject jsonAll = new JSONObject(resultJson);
		JSONObject json = new JSONObject(jsonAll.getString("responseMap"));
		String code = json.getString("code");
		// The success branch is empty on purpose: a "200" code falls through to the parsing below,
		// and every other code throws with the server's codemsg as the message.
		if ("200".equals(code)) {
			
		} else {
			throw new Exception(json.getString("codemsg"));
		}	
		// Every field below uses getString or getInt, which throw a JSONException when a key is
		// absent, so one missing field aborts the whole login instead of leaving that setter
		// unset.
		JSONObject userJsonObj = new JSONObject(json.getString("userinfo"));
	
		String access_token = userJsonObj.getString("access_token");
		String avatarurl = userJsonObj.getString("avatarurl");
		// The JSON key and the setter differ here: "dateofbirth" feeds setBirthday.
		String birthday = userJsonObj.getString("dateofbirth");
		int distinguish = userJsonObj.getInt("distinguish");
		String email = userJsonObj.getString("email");
		String password = userJsonObj.getString("password");
		int gender = userJsonObj.getInt("gender");
		String introduction = userJsonObj
				.getString("introduction");
		// The server key "access_time" is stored through setAccess_expirestime, while the QQ pair
		// keeps the same name on both sides.
		String access_expirestime = userJsonObj
				.getString("access_time");
		int level = userJsonObj.getInt("level");
		String location = userJsonObj.getString("location");
		String macyids = userJsonObj.getString("macyids");
		String nickname = userJsonObj.getString("nickname");
		int score = userJsonObj.getInt("score");
		int source = userJsonObj.getInt("source");
		int userid = userJsonObj.getInt("userid");
		int verification = userJsonObj.getInt("verification");
		String weiboid = userJsonObj.getString("weiboid");
		String qq_weiboid = userJsonObj.getString("qq_weiboid");
		String qq_access_token = userJsonObj
				.getString("qq_access_token");
		String qq_access_time = userJsonObj
				.getString("qq_access_time");

		userinfo.setAccess_token(access_token);
		userinfo.setAvatarurl(avatarurl);
		userinfo.setBirthday(birthday);
		userinfo.setDistinguish(distinguish);
		userinfo.setEmail(email);
		userinfo.setPassword(password);
		userinfo.setGender(gender);
		userinfo.setIntroduction(introduction);
		userinfo.setAccess_expirestime(access_expirestime);
		userinfo.setLevel(level);
		userinfo.setLocation(location);
		userinfo.setMacyids(macyids);
		userinfo.setNickname(nickname);
		userinfo.setScore(score);
		userinfo.setSource(source);
		userinfo.setUserid(userid);
		userinfo.setVerification(verification);
		userinfo.setWeiboid(weiboid);
		userinfo.setQq_weiboid(qq_weiboid);
		userinfo.setQq_access_token(qq_access_token);
		userinfo.setQq_access_time(qq_access_time);

		// The returned object carries the server's password and access token strings, copied
		// unchanged from the reply.
		return userinfo;
	}
	
	
	/**
	 * 用户自动登录
	 * 
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public static UserInfo autoLogin(Map<String, Object> param)throws Exception {
		// On a code other than "200" this method does not throw; it returns this UserInfo with no
		// setters called. Callers must tell failure apart by inspecting the fields, for example a
		// userid still at its default.
		UserInfo userinfo = new UserInfo();
		DefMap(param);
		String from = HttpUtil.MapToParam(param);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,
				"http://api.example/service/autoLogin", "", "",BaseActivity.BASE_ACTIVITY);
		if (conn == null || conn.getResponseCode() != 200) {
			throw new Exception("网络连接失败！");
		}
		InputStream in = conn.getInputStream();
		String resultJson = HttpUtil.inputStreamString(in);
		JSONObject jsonAll = new JSONObject(resultJson);
		JSONObject json = new JSONObject(jsonAll.getString("responseMap"));
		String code = json.getString("code");
		// Only this branch fills the object; the field-by-field mapping matches userLogin's
		// exactly.
		if ("200".equals(code)) {
			JSONObject userJsonObj = new JSONObject(json.getString("userinfo"));
		
			String access_token = userJsonObj.getString("access_token");
			String avatarurl = userJsonObj.getString("avatarurl");
			String birthday = userJsonObj.getString("dateofbirth");
			int distinguish = userJsonObj.getInt("distinguish");
			String email = userJsonObj.getString("email");
			String password = userJsonObj.getString("password");
			int gender = userJsonObj.getInt("gender");
			String introduction = userJsonObj
					.getString("introduction");
			String access_expirestime = userJsonObj
					.getString("access_time");
			int level = userJsonObj.getInt("level");
			String location = userJsonObj.getString("location");
			String macyids = userJsonObj.getString("macyids");
			String nickname = userJsonObj.getString("nickname");
			int score = userJsonObj.getInt("score");
			int source = userJsonObj.getInt("source");
			int userid = userJsonObj.getInt("userid");
			int verification = userJsonObj.getInt("verification");
			String weiboid = userJsonObj.getString("weiboid");
			String qq_weiboid = userJsonObj.getString("qq_weiboid");
			String qq_access_token = userJsonObj
					.getString("qq_access_token");
			String qq_access_time = userJsonObj
					.getString("qq_access_time");

			userinfo.setAccess_token(access_token);
			userinfo.setAvatarurl(avatarurl);
			userinfo.setBirthday(birthday);
			userinfo.setDistinguish(distinguish);
			userinfo.setEmail(email);
			userinfo.setPassword(password);
			userinfo.setGender(gender);
			userinfo.setIntroduction(introduction);
			userinfo.setAccess_expirestime(access_expirestime);
			userinfo.setLevel(level);
			userinfo.setLocation(location);
			userinfo.setMacyids(macyids);
			userinfo.setNickname(nickname);
			userinfo.setScore(score);
			userinfo.setSource(source);
			userinfo.setUserid(userid);
			userinfo.setVerification(verification);
			userinfo.setWeiboid(weiboid);
			userinfo.setQq_weiboid(qq_weiboid);
			userinfo.setQq_access_token(qq_access_token);
			userinfo.setQq_access_time(qq_access_time);
		
		} 
	
		// Reached both after a full parse and after a non-200 code, so the same return serves
		// success and silent failure.
		return userinfo;
	}

	/**
	 * 用户注册
	 * 
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public static UserInfo userRegister(Map<String, Object> param)throws Exception {
		UserInfo userinfo = new UserInfo();
		DefMap(param);
		String from = HttpUtil.MapToParam(param);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,
				"http://api.example/service/addUserinfo.action", "", "",BaseActivity.BASE_ACTIVITY);
		// Written with the positive test first, but the outcome matches userLogin: a null
		// connection or a non-200 status reaches the network-failure throw in the else branch.
		if (conn != null && conn.getResponseCode() == 200) {
			InputStream in = conn.getInputStream();
			String resultJson = HttpUtil.inputStreamString(in);
			JSONObject jsonAll = new JSONObject(resultJson);
			JSONObject json = new JSONObject(jsonAll.getString("responseMap"));
			String code = json.getString("code");
			if ("200".equals(code)) {
				
			} else {
				// The codemsg is logged before it is thrown, so registration rejections also
				// appear in the debug log.
				LogUtil.d(TAG, "codemsg=" + json.getString("codemsg"));
				throw new Exception(json.getString("codemsg"));
			}
			// After a "200" code the reply carries the newly created account in the same userinfo
			// layout as login, so the caller gets a usable UserInfo without a second request.
			JSONObject userJsonObj = new JSONObject(json.getString("userinfo"));

			String access_token = userJsonObj.getString("access_token");
			String avatarurl = userJsonObj.getString("avatarurl");
			String birthday = userJsonObj.getString("dateofbirth");
			int distinguish = userJsonObj.getInt("distinguish");
			String email = userJsonObj.getString("email");
			String password = userJsonObj.getString("password");
			int gender = userJsonObj.getInt("gender");
			String introduction = userJsonObj
					.getString("introduction");
			String access_expirestime = userJsonObj
					.getString("access_time");
			int level = userJsonObj.getInt("level");
			String location = userJsonObj.getString("location");
			String macyids = userJsonObj.getString("macyids");
			String nickname = userJsonObj.getString("nickname");
			int score = userJsonObj.getInt("score");
			int source = userJsonObj.getInt("source");
			int userid = userJsonObj.getInt("userid");
			int verification = userJsonObj.getInt("verification");
			String weiboid = userJsonObj.getString("weiboid");
			String qq_weiboid = userJsonObj.getString("qq_weiboid");
			String qq_access_token = userJsonObj
					.getString("qq_access_token");
			String qq_access_time = userJsonObj
					.getString("qq_access_time");

			userinfo.setAccess_token(access_token);
			userinfo.setAvatarurl(avatarurl);
			userinfo.setBirthday(birthday);
			userinfo.setDistinguish(distinguish);
			userinfo.setEmail(email);
			userinfo.setPassword(password);
			userinfo.setGender(gender);
			userinfo.setIntroduction(introduction);
			userinfo.setAccess_expirestime(access_expirestime);
			userinfo.setLevel(level);
			userinfo.setLocation(location);
			userinfo.setMacyids(macyids);
			userinfo.setNickname(nickname);
			userinfo.setScore(score);
			userinfo.setSource(source);
			userinfo.setUserid(userid);
			userinfo.setVerification(verification);
			userinfo.setWeiboid(weiboid);
			userinfo.setQq_weiboid(qq_weiboid);
			userinfo.setQq_access_token(qq_access_token);
			userinfo.setQq_access_time(qq_access_time);
		
		} else {
			// Unlike userLogin, the transport check wraps the whole parse, so this throw sits at
			// the end of the method.
			throw new Exception("网络连接失败！");
		}
		return userinfo;
	}
	
	
	/**
	 * 用户找回密码
	 * 
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public static boolean userGetPassword(Map<String, Object> param)throws Exception {
		// Starts false but is only ever set true; the method either returns true or throws, so a
		// false return cannot occur.
		boolean bResult = false;
		DefMap(param);
		String from = HttpUtil.MapToParam(param);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,
				"http://api.example/service/retrieve", "", "",BaseActivity.BASE_ACTIVITY);
		if (conn != null && conn.getResponseCode() == 200) {
			InputStream in = conn.getInputStream();
			String resultJson = HttpUtil.inputStreamString(in);
			JSONObject jsonAll = new JSONObject(resultJson);
			JSONObject json = new JSONObject(jsonAll.getString("responseMap"));
			String code = json.getString("code");
			// Only a "200" code counts as success; any other code throws with the server's codemsg
			// as the message.
			if ("200".equals(code)) {
				bResult = true;
			} else {
				throw new Exception(json.getString("codemsg"));
			}
		} else {
			throw new Exception("网络连接失败！");
		}
		return bResult;
	}
	
	
	/**
	 * 检测昵称
	 * 
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public static boolean checkNickname(Map<String, Object> param)throws Exception {
		// Unlike the other boolean calls, this one has three outcomes: code "200" returns true,
		// code "103" returns false, and any other code throws with codemsg. A caller should treat
		// false as a normal answer, not an error.
		boolean bResult = false;
		DefMap(param);
		String from = HttpUtil.MapToParam(param);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,"http://api.example/service/verificationname", "", "",BaseActivity.BASE_ACTIVITY);
		if (conn != null && conn.getResponseCode() == 200) {
			InputStream in = conn.getInputStream();
			String resultJson = HttpUtil.inputStreamString(in);
			JSONObject jsonAll = new JSONObject(resultJson);
			JSONObject json = new JSONObject(jsonAll.getString("responseMap"));
			String code = json.getString("code");
			if ("200".equals(code)) {
				bResult = true;
			}else if("103".equals(code)){
				bResult = false;
			} else{
				throw new Exception(json.getString("codemsg"));
			}
		} else {
			throw new Exception("网络连接失败！");
		}
		return bResult;
	}
	
	
	/**
	 * 检测邮箱
	 * 
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public static boolean checkEmail(Map<String, Object> param)throws Exception {
		// Same three-way mapping as checkNickname, against the email verification endpoint: "200"
		// gives true, "103" gives false, and anything else throws.
		boolean bResult = false;
		DefMap(param);
		String from = HttpUtil.MapToParam(param);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,"http://api.example/service/verificationemail", "", "",BaseActivity.BASE_ACTIVITY);
		if (conn != null && conn.getResponseCode() == 200) {
			InputStream in = conn.getInputStream();
			String resultJson = HttpUtil.inputStreamString(in);
			JSONObject jsonAll = new JSONObject(resultJson);
			JSONObject json = new JSONObject(jsonAll.getString("responseMap"));
			String code = json.getString("code");
			if ("200".equals(code)) {
				bResult = true;
			}else if("103".equals(code)){
				bResult = false;
			} else{
				throw new Exception(json.getString("codemsg"));
			}
		} else {
			throw new Exception("网络连接失败！");
		}
		return bResult;
	}
	
	
	/**
	 * 用户修改个人信息
	 * 
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public static boolean userinfoUpdate(Map<String, Object> param)throws Exception {
		// Returns true or throws, never false; the server's codemsg becomes the exception message
		// on rejection.
		boolean bResult = false;
		DefMap(param);
		String from = HttpUtil.MapToParam(param);	
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,
				"http://api.example/service/updateUser", "", "",BaseActivity.BASE_ACTIVITY);
		if (conn != null && conn.getResponseCode() == 200) {
			InputStream in = conn.getInputStream();
			String resultJson = HttpUtil.inputStreamString(in);
			JSONObject jsonAll = new JSONObject(resultJson);
			JSONObject json = new JSONObject(jsonAll.getString("responseMap"));
			String code = json.getString("code");
			if ("200".equals(code)) {
				bResult = true;
			} else {
				throw new Exception(json.getString("codemsg"));
			}
		} else {
			throw new Exception("网络连接失败！");
		}
		return bResult;
	}
	
	
	/**
	 * 修改密码
	 * 
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public static boolean userPasswdUpdate(Map<String, Object> param)throws Exception {
		// Same true-or-throw pattern as userinfoUpdate, posted to the password update endpoint
		// with whatever keys the caller put in param.
		boolean bResult = false;
		DefMap(param);
		String from = HttpUtil.MapToParam(param);	
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,"http://api.example/service/updateCode", "", "",BaseActivity.BASE_ACTIVITY);
		if (conn != null && conn.getResponseCode() == 200) {
			InputStream in = conn.getInputStream();
			String resultJson = HttpUtil.inputStreamString(in);
			JSONObject jsonAll = new JSONObject(resultJson);
			JSONObject json = new JSONObject(jsonAll.getString("responseMap"));
			String code = json.getString("code");
			if ("200".equals(code)) {
				bResult = true;
			} else {
				throw new Exception(json.getString("codemsg"));
			}
		} else {
			throw new Exception("网络连接失败！");
		}
		return bResult;
	}
	
	
	
	/**
	 * 绑定邮箱
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public static boolean bindingEmail(Map<String, Object> param)throws Exception {
		// True on code "200"; every other code, and any transport failure, throws, so callers only
		// need a catch block to handle rejection.
		boolean bResult = false;
		DefMap(param);
		String from = HttpUtil.MapToParam(param);	
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,"http://api.example/service/bindingemail", "", "",BaseActivity.BASE_ACTIVITY);
		if (conn != null && conn.getResponseCode() == 200) {
			InputStream in = conn.getInputStream();
			String resultJson = HttpUtil.inputStreamString(in);
			JSONObject jsonAll = new JSONObject(resultJson);
			JSONObject json = new JSONObject(jsonAll.getString("responseMap"));
			String code = json.getString("code");
			if ("200".equals(code)) {
				bResult = true;
			} else {
				throw new Exception(json.getString("codemsg"));
			}
		} else {
			throw new Exception("网络连接失败！");
		}
		return bResult;
	}
	
	
	/**
	 * 用户认证
	 * 
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public static boolean userVerification(Map<String, Object> param)throws Exception {
		// Behaves like the other true-or-throw calls; it differs only in the debug logging around
		// each branch.
		boolean bResult = false;
		DefMap(param);
		String from = HttpUtil.MapToParam(param);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,"http://api.example/service/verification", "", "",BaseActivity.BASE_ACTIVITY);
		if (conn != null && conn.getResponseCode() == 200) {
			// Logged before the body is read, so a later parse failure can be told apart from a
			// transport failure in the log.
			LogUtil.d(TAG, "conn.getResponseCode() == 200");

			InputStream in = conn.getInputStream();
			String resultJson = HttpUtil.inputStreamString(in);
			JSONObject jsonAll = new JSONObject(resultJson);
			JSONObject json = new JSONObject(jsonAll.getString("responseMap"));
			String code = json.getString("code");
			if ("200".equals(code)) {
				bResult = true;
				LogUtil.d(TAG, "200");
			} else {
				throw new Exception(json.getString("codemsg"));
			}
		} else {
			// This log line is written just before the network-failure exception, not in place of
			// it.
			LogUtil.d(TAG, "bResult = false");
			throw new Exception("网络连接失败！");
		}
		return bResult;
	}
	
	/**
	 * 自动登录
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public static UserInfo userAutoLogin(Map<String, Object> param)throws Exception {
		// Posts to a different endpoint from autoLogin and, unlike it, throws the server's codemsg
		// on a non-200 code instead of returning an empty UserInfo.
		UserInfo userinfo = new UserInfo();
		DefMap(param);
		String from = HttpUtil.MapToParam(param);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,"http://api.example/service/loginUser", "", "",BaseActivity.BASE_ACTIVITY);
		if (conn == null || conn.getResponseCode() != 200) {
			throw new Exception("网络连接失败！");
		}
		InputStream in = conn.getInputStream();
		String resultJson = HttpUtil.inputStreamString(in);
		JSONObject jsonAll = new JSONObject(resultJson);
		JSONObject json = new JSONObject(jsonAll.getString("responseMap"));
		String code = json.getString("code");
		if ("200".equals(code)) {		
			JSONObject userJsonObj = new JSONObject(json.getString("userinfo"));
			String access_token = userJsonObj.getString("access_token");
			String avatarurl = userJsonObj.getString("avatarurl");
			String birthday = userJsonObj.getString("dateofbirth");
			int distinguish = userJsonObj.getInt("distinguish");
			String email = userJsonObj.getString("email");
			String password = userJsonObj.getString("password");
			int gender = userJsonObj.getInt("gender");
			String introduction = userJsonObj.getString("introduction");
			String access_expirestime = userJsonObj.getString("access_time");
			int level = userJsonObj.getInt("level");
			String location = userJsonObj.getString("location");
			String macyids = userJsonObj.getString("macyids");
			String nickname = userJsonObj.getString("nickname");
			int score = userJsonObj.getInt("score");
			int source = userJsonObj.getInt("source");
			int userid = userJsonObj.getInt("userid");
			int verification = userJsonObj.getInt("verification");
			String weiboid = userJsonObj.getString("weiboid");
			String qq_weiboid = userJsonObj.getString("qq_weiboid");
			String qq_access_token = userJsonObj.getString("qq_access_token");
			String qq_access_time = userJsonObj.getString("qq_access_time");

			userinfo.setAccess_token(access_token);
			userinfo.setAvatarurl(avatarurl);
			userinfo.setBirthday(birthday);
			userinfo.setDistinguish(distinguish);
			userinfo.setEmail(email);
			userinfo.setPassword(password);
			userinfo.setGender(gender);
			userinfo.setIntroduction(introduction);
			userinfo.setAccess_expirestime(access_expirestime);
			userinfo.setLevel(level);
			userinfo.setLocation(location);
			userinfo.setMacyids(macyids);
			userinfo.setNickname(nickname);
			userinfo.setScore(score);
			userinfo.setSource(source);
			userinfo.setUserid(userid);
			userinfo.setVerification(verification);
			userinfo.setWeiboid(weiboid);
			userinfo.setQq_weiboid(qq_weiboid);
			userinfo.setQq_access_token(qq_access_token);
			userinfo.setQq_access_time(qq_access_time);
			
		} else {
			throw new Exception(json.getString("codemsg"));
		}
		return userinfo;
	}
	
	/**
	 * 微博用户注册
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public static Map registerWeiBo(Map<String, Object> param)throws Exception{
		// All the locals are declared up front with null or zero defaults, so on codes that skip
		// parsing they keep those values and the returned UserInfo stays empty.
		UserInfo userinfo = new UserInfo();
		String code = null;
		String codemsg = null;
		String birthday = null;
		int distinguish = 0;
		String email = null;
		String password = null;
		int gender = 0;
		String introduction = null;
		String access_expirestime = null;
		int level = 0;
		String location = null;
		String macyids = null;
		String nickname = null;
		int score = 0;
		int source = 0;
		int userid = 0;
		int verification = 0;
		String weiboid = null;
		String qq_weiboid = null;
		String qq_access_token = null;
		String qq_access_time = null;
		// A raw HashMap is returned so the caller receives both the server code and the UserInfo;
		// its two keys are "code" and "userinfo".
		Map map = new HashMap();
		DefMap(param);
		String from = HttpUtil.MapToParam(param);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,"http://api.example/service/registerWeiBo", "", "",BaseActivity.BASE_ACTIVITY);	
		if (conn != null && conn.getResponseCode() == 200) {
			InputStream in = conn.getInputStream();
			String resultJson = HttpUtil.inputStreamString(in);
			JSONObject jsonAll = new JSONObject(resultJson);
			JSONObject json = new JSONObject(jsonAll.getString("responseMap"));
			code = json.getString("code");
			// codemsg is read before the code is checked, so a reply without "codemsg" throws a
			// JSONException even when the code signals success.
			codemsg = json.getString("codemsg");
			// Three codes, "200", "201" and "202", count as success and all carry a userinfo
			// object; the caller tells them apart through the "code" entry in the map.
			if ("200".equals(code)||"201".equals(code)||"202".equals(code)) {
				JSONObject userJsonObj = new JSONObject(json.getString("userinfo"));
				String access_token = userJsonObj.getString("access_token");
				String avatarurl = userJsonObj.getString("avatarurl");
				birthday = userJsonObj.getString("dateofbirth");
				distinguish = userJsonObj.getInt("distinguish");
				email = userJsonObj.getString("email");
				password = userJsonObj.getString("password");
				gender = userJsonObj.getInt("gender");
				introduction = userJsonObj.getString("introduction");
				access_expirestime = userJsonObj.getString("access_time");
				level = userJsonObj.getInt("level");
				location = userJsonObj.getString("location");
				macyids = userJsonObj.getString("macyids");
				nickname = userJsonObj.getString("nickname");
				score = userJsonObj.getInt("score");
				source = userJsonObj.getInt("source");
				userid = userJsonObj.getInt("userid");
				verification = userJsonObj.getInt("verification");
				weiboid = userJsonObj.getString("weiboid");
				qq_weiboid = userJsonObj.getString("qq_weiboid");
				qq_access_token = userJsonObj.getString("qq_access_token");
				qq_access_time = userJsonObj.getString("qq_access_time");
				
                userinfo.setAccess_token(access_token);
                userinfo.setAvatarurl(avatarurl);
                userinfo.setBirthday(birthday);
                userinfo.setDistinguish(distinguish);
                userinfo.setEmail(email);
                userinfo.setPassword(password);
                userinfo.setGender(gender);
                userinfo.setIntroduction(introduction);
                userinfo.setAccess_expirestime(access_expirestime);
                userinfo.setLevel(level);
                userinfo.setLocation(location);
                userinfo.setMacyids(macyids);
                userinfo.setNickname(nickname);
                userinfo.setScore(score);
                userinfo.setSource(source);
                userinfo.setUserid(userid);
                userinfo.setVerification(verification);
                userinfo.setWeiboid(weiboid);
                userinfo.setQq_weiboid(qq_weiboid);
                userinfo.setQq_access_token(qq_access_token);
                userinfo.setQq_access_time(qq_access_time);
			}else if("104".equals(code)){
				throw new Exception(codemsg);
			}		
		} else {
			throw new Exception("网络连接失败！");
		}
		// Both entries are always present on return; "code" holds whatever string the server sent.
		map.put("code", code);
		map.put("userinfo", userinfo);
		return map;
	}
	
	
	/**
	 * 微博用户登陆
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public static UserInfo userWeiboLogin(Map<String, Object> param)throws Exception {
		UserInfo userinfo = new UserInfo();
		DefMap(param);
		String from = HttpUtil.MapToParam(param);
		// Posts to the Weibo login endpoint; the reply is read only when the connection exists and
		// returns HTTP 200.
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,"http://api.example/service/landedUserinfoWeiBo", "", "", BaseActivity.BASE_ACTIVITY);	
		if (conn != null && conn.getResponseCode() == 200) {
			InputStream in = conn.getInputStream();
			String resultJson = HttpUtil.inputStreamString(in);
			JSONObject jsonAll = new JSONObject(resultJson);
			JSONObject json = new JSONObject(jsonAll.getString("responseMap"));
			String code = json.getString("code");
			String codemsg = json.getString("codemsg");
			// Codes "200" and "202" both deliver a full userinfo and are parsed the same way.
			if ("200".equals(code)||"202".equals(code)) {
				JSONObject userJsonObj = new JSONObject(json.getString("userinfo"));
                String access_token = userJsonObj.getString("access_token");
                String avatarurl = userJsonObj.getString("avatarurl");
                String birthday = userJsonObj.getString("dateofbirth");
                int distinguish = userJsonObj.getInt("distinguish");
                String email = userJsonObj.getString("email");
                String password = userJsonObj.getString("password");
                int gender = userJsonObj.getInt("gender");
                String introduction = userJsonObj.getString("introduction");
                String access_expirestime = userJsonObj.getString("access_time");
                int level = userJsonObj.getInt("level");
                String location = userJsonObj.getString("location");
                String macyids = userJsonObj.getString("macyids");
                String nickname = userJsonObj.getString("nickname");
                int score = userJsonObj.getInt("score");
                int source = userJsonObj.getInt("source");
                int userid = userJsonObj.getInt("userid");
                int verification = userJsonObj.getInt("verification");
                String weiboid = userJsonObj.getString("weiboid");
                String qq_weiboid = userJsonObj.getString("qq_weiboid");
                String qq_access_token = userJsonObj.getString("qq_access_token");
                String qq_access_time = userJsonObj.getString("qq_access_time");

                userinfo.setAccess_token(access_token);
                userinfo.setAvatarurl(avatarurl);
                userinfo.setBirthday(birthday);
                userinfo.setDistinguish(distinguish);
                userinfo.setEmail(email);
                userinfo.setPassword(password);
                userinfo.setGender(gender);
                userinfo.setIntroduction(introduction);
                userinfo.setAccess_expirestime(access_expirestime);
                userinfo.setLevel(level);
                userinfo.setLocation(location);
                userinfo.setMacyids(macyids);
                userinfo.setNickname(nickname);
                userinfo.setScore(score);
                userinfo.setSource(source);
                userinfo.setUserid(userid);
                userinfo.setVerification(verification);
                userinfo.setWeiboid(weiboid);
                userinfo.setQq_weiboid(qq_weiboid);
                userinfo.setQq_access_token(qq_access_token);
                userinfo.setQq_access_time(qq_access_time);
			}else if("201".equals(code)){
				userinfo.setIsNewuser(true);
			}else if("104".equals(code)){
				throw new Exception(codemsg);
			}
		} else {
			throw new Exception("网络连接失败！");
		}

		// One return covers a full login, a new-user flag, and an unrecognised code, so the caller
		// must inspect the object to see which case applied.
		return userinfo;
	}
	
	
	/**
	 * 提交用户信息(微博)
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public static UserInfo userWeiboRegister(Map<String, Object> param)throws Exception {
		UserInfo userinfo = new UserInfo();
		DefMap(param);
		String from = HttpUtil.MapToParam(param);
		// Posts to the Weibo account-creation endpoint. After the transport check, only code "200"
		// is accepted, and any other code is logged and thrown.
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,"http://api.example/service/addUserinfoWeiBo", "", "", BaseActivity.BASE_ACTIVITY);
		if (conn == null || conn.getResponseCode() != 200) {
			throw new Exception("网络连接失败！");
		}
		InputStream in = conn.getInputStream();
		String resultJson = HttpUtil.inputStreamString(in);
		JSONObject jsonAll = new JSONObject(resultJson);
		JSONObject json = new JSONObject(jsonAll.getString("responseMap"));
		String code = json.getString("code");
		if ("200".equals(code)) {	
			JSONObject userJsonObj = new JSONObject(json.getString("userinfo"));
			String access_token = userJsonObj.getString("access_token");
			String avatarurl = userJsonObj.getString("avatarurl");
			String birthday = userJsonObj.getString("dateofbirth");
			int distinguish = userJsonObj.getInt("distinguish");
			String email = userJsonObj.getString("email");
			String password = userJsonObj.getString("password");
			int gender = userJsonObj.getInt("gender");
			String introduction = userJsonObj.getString("introduction");
			String access_expirestime = userJsonObj.getString("access_time");
			int level = userJsonObj.getInt("level");
			String location = userJsonObj.getString("location");
			String macyids = userJsonObj.getString("macyids");
			String nickname = userJsonObj.getString("nickname");
			int score = userJsonObj.getInt("score");
			int source = userJsonObj.getInt("source");
			int userid = userJsonObj.getInt("userid");
			int verification = userJsonObj.getInt("verification");
			String weiboid = userJsonObj.getString("weiboid");
			String qq_weiboid = userJsonObj.getString("qq_weiboid");
			String qq_access_token = userJsonObj.getString("qq_access_token");
			String qq_access_time = userJsonObj.getString("qq_access_time");

			userinfo.setAccess_token(access_token);
			userinfo.setAvatarurl(avatarurl);
			userinfo.setBirthday(birthday);
			userinfo.setDistinguish(distinguish);
			userinfo.setEmail(email);
			userinfo.setPassword(password);
			userinfo.setGender(gender);
			userinfo.setIntroduction(introduction);
			userinfo.setAccess_expirestime(access_expirestime);
			userinfo.setLevel(level);
			userinfo.setLocation(location);
			userinfo.setMacyids(macyids);
			userinfo.setNickname(nickname);
			userinfo.setScore(score);
			userinfo.setSource(source);
			userinfo.setUserid(userid);
			userinfo.setVerification(verification);
			userinfo.setWeiboid(weiboid);
			userinfo.setQq_weiboid(qq_weiboid);
			userinfo.setQq_access_token(qq_access_token);
			userinfo.setQq_access_time(qq_access_time);
		} else {
			LogUtil.d(TAG, "codemsg=" + json.getString("codemsg"));
			throw new Exception(json.getString("codemsg"));
		}
		return userinfo;
	}
	
	
	/**
	 * 获取分享数据
	 * 
	 * @param param
	 * @throws Exception
	 */
	public static void getShareInfo(Map<String, Object> param)throws Exception {
		// Stores its result instead of returning it: the parsed list is handed to
		// MyApplication.setShareInfo, so a failure of any kind leaves the previously stored list
		// unchanged.
		DefMap(param);
		String from = HttpUtil.MapToParam(param);
		// Logs the encoded request body before sending.
		LogUtil.d(TAG, from);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,"http://api.example/service/sharecontext", "", "",BaseActivity.BASE_ACTIVITY);
		if (conn != null && conn.getResponseCode() == 200) {
			InputStream in = conn.getInputStream();
			String resultJson = HttpUtil.inputStreamString(in);
			JSONObject jsonAll = new JSONObject(resultJson);
			JSONObject json = new JSONObject(jsonAll.getString("responseMap"));
			String code = json.getString("code");
			if ("200".equals(code)) {
			} else {
				LogUtil.d(TAG, "codemsg=" + json.getString("codemsg"));
				throw new Exception(json.getString("codemsg"));
			}
			// getJSONArray throws if "sharelist" is missing; an empty array gives an empty list,
			// which is still passed to MyApplication.
			JSONArray array = json.getJSONArray("sharelist");
			List<ShareInfo> list = new ArrayList<ShareInfo>();
			// Each element must contain "context" as a string and "shareid" as an int, or the
			// whole call aborts before any list is stored.
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				ShareInfo shareInfo = new ShareInfo();
				String context = object.getString("context");
				int shareid = object.getInt("shareid");
				shareInfo.setContext(context);
				shareInfo.setShareid(shareid);
				list.add(shareInfo);
			}
			MyApplication.setShareInfo(list);
		
		} else {
			throw new Exception("网络连接失败！");
		}
	
	}
	
	/**
	 * 首页图
	 * @param param
	 * @throws Exception
	 */
	public static void getHomePic(Map<String, Object> param)throws Exception {
		// Fetches the home-picture list, caches the raw reply, picks one picture at random among
		// the candidates, and publishes the list and any cached file path through HomeActivity
		// statics.
		DefMap(param);
		String from = HttpUtil.MapToParam(param);
		LogUtil.d(TAG, from);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,"http://api.example/service/homepic", "", "",BaseActivity.BASE_ACTIVITY);
		// There is no else branch: a null connection or non-200 status returns silently with
		// nothing cached and HomeActivity untouched, unlike the other methods that throw.
		if (conn != null && conn.getResponseCode() == 200) {
			InputStream in = conn.getInputStream();
			String resultJson = HttpUtil.inputStreamString(in);
			JSONObject jsonAll = new JSONObject(resultJson);
			JSONObject json = new JSONObject(jsonAll.getString("responseMap"));
			String code = json.getString("code");
			if ("200".equals(code)) {
			} else {
				LogUtil.d(TAG, "codemsg=" + json.getString("codemsg"));
				throw new Exception(json.getString("codemsg"));
			}
		
            // The cache file receives the whole outer reply text, "responseMap" wrapper included.
            // It is written after the code check but before the list is parsed, so it is saved
            // even if a later field read fails.
            HttpDownLoadUtil.makeTxtFile(resultJson, Def.JSON_CACHE, Def.JSON_HOMEPIC+".dat");  //缓存json数据
           
			JSONArray array = json.getJSONArray("lishomepic");
		    // The server's "dtime" value is the reference date for every start and end time
		    // comparison below, so the device clock plays no part in the choice.
		    String serverDate=json.getString("dtime");			
			List<Homepic> list = new ArrayList<Homepic>();
			
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				Homepic homepic = new Homepic();
			
				String endtime=object.getString("endtime");
				String hpicname=object.getString("hpicname");
				// Every backslash is removed from the URL, so a value like h\/a.jpg becomes
				// h/a.jpg.
				String hpicurl=object.getString("hpicurl").replace("\\", "");
				String starttime=object.getString("starttime");
			
				homepic.setEndtime(endtime);
				homepic.setHpicname(hpicname);
				homepic.setHpicurl(hpicurl);
				homepic.setStarttime(starttime);			
				list.add(homepic);
			}
		
			// -1 means no picture was chosen; it stays -1 only when both candidate lists below end
			// up empty.
			int vIndex=-1;
			// tempList collects indexes that pass the date test; tempList2 collects indexes whose
			// start or end time is empty, to serve as fallbacks.
			List<Integer> tempList=new ArrayList<Integer>();
			List<Integer> tempList2=new ArrayList<Integer>();
			
			for(int i=0;i<list.size();i++){
				// An entry with either time set to the empty string skips the date test entirely
				// and becomes a fallback candidate.
				if("".equals(list.get(i).getStarttime())
					|| "".equals(list.get(i).getEndtime())){
					tempList2.add(i);
					continue;
				}
				// Both results come from PublicFunc.compareDate with the server date as the first
				// argument, and only the numeric values are tested below.
				int temp1=PublicFunc.compareDate(serverDate, list.get(i).getStarttime());
				int temp2=PublicFunc.compareDate(serverDate, list.get(i).getEndtime());
				// An entry qualifies when neither result is -1, the start result is at most 1, and
				// the end result is 0 or 2. For example, results (1, 2) qualify; (2, 0) fail on
				// the start result; (0, 1) fail on the end result.
				if(temp1!=-1 && temp2!=-1 )
					if(temp1<=1 && (temp2==2 || temp2==0))
						tempList.add(i);	
			}
			
			// Fallbacks are used only when no dated entry qualified; if even one did, undated
			// entries are never picked.
			if(tempList.size()==0){
				for(Integer i:tempList2)
					tempList.add(i);
			}

			if(tempList.size()>0){
				Random rand=new Random();
				// nextInt draws uniformly from 0 up to size minus one. With candidates [0, 3, 5],
				// a draw of 2 gives vIndex 5.
				int index=rand.nextInt(tempList.size());
				vIndex=tempList.get(index);
			}
			
             //检查随机选中的首页图是否已经缓存			
			if (vIndex!=-1){
		        String purl=list.get(vIndex).getHpicurl();
		        int dot=purl.lastIndexOf(".");
		        // The name runs from the last "/" (the slash included) up to the last "." when
		        // that dot comes after the slash, otherwise to the end. For h/img/a.jpg this gives
		        // "/a", and pPath becomes Def.PHOTO_HOMEPIC_CACHE + "//a.dat".
		        String pName=purl.substring(purl.lastIndexOf("/") ,dot>purl.lastIndexOf("/") ? dot : purl.length());
			    String pPath=Def.PHOTO_HOMEPIC_CACHE+"/"+pName+".dat";	
			    // The flag and path are set only when the file exists and are never cleared here,
			    // so a value set on an earlier call can remain after a later call finds no file.
			    if(HttpDownLoadUtil.fileexits(pPath)){
			    	HomeActivity.hadHomePic = true;
			    	HomeActivity.homePicPath = pPath;
			    }
		        // The full parsed list is published only when some picture was chosen, whether or
		        // not its image file is cached.
		        HomeActivity.list = list;
			}
			
		}
		
	}
	
	/**
	 * 上传日记
	 * @param param
	 * @throws Exception
	 */
	public static void UploadJournal(Map<String, Object> param)throws Exception {
		// Posts a journal entry and returns nothing; success is simply the absence of an
		// exception.
		DefMap(param);
		String from = HttpUtil.MapToParam(param);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,"http://api.example/service/journal", "", "",BaseActivity.BASE_ACTIVITY);
		if (conn != null && conn.getResponseCode() == 200) {
			InputStream in = conn.getInputStream();
			String resultJson=HttpUtil.inputStreamString(in);		
			JSONObject json1=new JSONObject(resultJson);
			JSONObject json2=new JSONObject(json1.getString("responseMap"));
			String code=json2.getString("code");
		
			// Prints the code to standard output, not through LogUtil.
			System.out.println("code="+code);
			if (!"200".equals(code)) {
				// optString is used here, so a rejection without "codemsg" throws an exception
				// with an empty message instead of a JSONException.
				throw new Exception(json2.optString("codemsg"));
			}
		} else {
			throw new Exception("网络连接失败！");
		}
	}	
	
	
	/**
	 * 查询当前登陆用户签到信息
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public static Sign getSignInfo(Map<String, Object> param)throws Exception {
		// Never throws on a failed request or a non-200 code; both return null. Only I/O or JSON
		// parse errors propagate, so callers must null-check the result.
		Sign sign=null; 
		DefMap(param);
		String from = HttpUtil.MapToParam(param);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,"http://api.example/service/signuser", "", "", BaseActivity.BASE_ACTIVITY);
		if (conn != null && conn.getResponseCode() == 200) {
			InputStream in = conn.getInputStream();
			String resultJson=HttpUtil.inputStreamString(in);		
			JSONObject json1=new JSONObject(resultJson);
			JSONObject json2=new JSONObject(json1.getString("responseMap"));
			String code=json2.getString("code");
			
			if("200".equals(code)){	
			   // The sign data is a nested "sign" object inside responseMap, parsed as its own
			   // JSON text like responseMap itself.
			   JSONObject obj=new JSONObject(json2.getString("sign"));				
				sign=new Sign();	
				int signcount=obj.getInt("signcount");
				// signrank is kept as a string, while the other three sign fields are ints.
				String signrank=obj.getString("signrank");
				int signscore=obj.getInt("signscore");
				int signuser=obj.getInt("signuser");
				
				sign.setSigncount(signcount);
				sign.setSignrank(signrank);
				sign.setSignscore(signscore);
				sign.setSignuser(signuser);
		
		     
			}
		}
		// Returns null unless the request succeeded with code "200" and all four fields parsed.
		return sign;
	}
	
	/**
	 * 查询是否能获取分享积分
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public static Sign getSignShare(Map<String, Object> param)throws Exception {
		// Also returns null on any HTTP or code failure, but on success reads only "signscore",
		// and reads it straight from responseMap rather than from a nested "sign" object.
		Sign sign=null; 
		DefMap(param);
		String from = HttpUtil.MapToParam(param);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,"http://api.example/service/signweibo", "", "", BaseActivity.BASE_ACTIVITY);
		if (conn != null && conn.getResponseCode() == 200) {
			InputStream in = conn.getInputStream();
			String resultJson=HttpUtil.inputStreamString(in);		
			JSONObject json1=new JSONObject(resultJson);
			JSONObject json2=new JSONObject(json1.getString("responseMap"));
			String code=json2.getString("code");
			// Prints the whole parsed responseMap to standard output.
			System.out.println("json2="+json2);
			if("200".equals(code)){	
			
				sign=new Sign();	
				// The returned Sign has only signscore set; its other fields keep whatever
				// defaults Sign gives them.
				int signscore=json2.getInt("signscore");
		
                sign.setSignscore(signscore);
		     
			}
		}
		return sign;
	}
	
	/**
	 * 签到
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public static Sign sign(Map<String, Object> param)throws Exception {	
		// Same parsing as getSignInfo, a nested "sign" object with four fields, but posted to the
		// submit endpoint, so calling it sends a sign-in rather than only reading one.
		Sign sign=null; 
		DefMap(param);
		String from = HttpUtil.MapToParam(param);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,"http://api.example/service/signsubmit", "", "", BaseActivity.BASE_ACTIVITY);
		if (conn != null && conn.getResponseCode() == 200) {
			InputStream in = conn.getInputStream();
			String resultJson=HttpUtil.inputStreamString(in);		
			JSONObject json1=new JSONObject(resultJson);
			JSONObject json2=new JSONObject(json1.getString("responseMap"));
			String code=json2.getString("code");

			// A non-200 code leaves sign as null, and the call still completes without an
			// exception.
			if("200".equals(code)){	
			  JSONObject obj=new JSONObject(json2.getString("sign"));				
				sign=new Sign();	
				int signcount=obj.getInt("signcount");
				String signrank=obj.getString("signrank");
				int signscore=obj.getInt("signscore");
				int signuser=obj.getInt("signuser");
				
				sign.setSigncount(signcount);
				sign.setSignrank(signrank);
				sign.setSignscore(signscore);
				sign.setSignuser(signuser);
		     
			}
		}
		// Null means the request or the code failed; a non-null Sign carries the four fields
		// returned by the server after the sign-in.
		return sign;	
	}
	
	/**
	 * 微博签到
	 * @param param
	 * @throws Exception
	 */
	public static void weiBoSign(Map<String, Object> param)throws Exception {
	}
	
	
}
