/*
 * Plain holder for one user's profile, all as text: every field, including counts such as
 * followers and statuses and flags such as following and verified, is a public String, so callers
 * may use the getter/setter pairs or the fields directly and both see the same value. No parsing,
 * checking or conversion happens here; each setter stores its argument as given, null included,
 * and each getter returns it unchanged. lastWb starts as an empty WeiboInfo rather than null, so
 * code reading the latest post gets an object whose fields stay unset until filled.
 */
package net.dortetra.util;

/*
 * 用户对象,保存用户基本度量信息
 * */
public class UserInfo {

	// 用户名
	public String name;
	// 用户UID
	public String userID;
	// 用户昵称
	public String screen_name;
	// 用户所在地
	public String location;
	// 用户个人描述
	public String description;
	// 用户博客地址
	public String url;
	// 用户头像地址
	public String profile_image_url;

	// 用户的微博统一URL地址
	public String domain;
	// 性别
	public String gender;
	// 粉丝数
	public String followers_count;
	// 关注数
	public String friends_count;
	// 微博数
	public String statuses_count;
	// 收藏数
	public String favourites_count;
	// 省
	public String province;
	// 城市
	public String city;
	// 用户创建（注册）时间
	public String created_at;
	// 是否已关注
	public String following;
	// 加V标示，是否微博认证用户
	public String verified;
	// 用户最新一条微博
	public WeiboInfo lastWb = new WeiboInfo();

	/**
	 * Leaves every String field null; only lastWb is set, by its initializer.
	 */
	public UserInfo() {

	}

	// 用户id
	public void setUserID(String uID) {
		this.userID = uID;
	}

	public String getUserID() {
		return this.userID;
	}

	// 用户昵称信息
	public void setScreenName(String uname) {
		this.screen_name = uname;
	}

	public String getScreenName() {
		return this.screen_name;
	}

	// 用户姓名
	public void setName(String string) {
		this.name = string;
	}

	public String getName() {
		return this.name;
	}

	// 省份
	public void setProvince(String string) {
		this.province = string;
	}

	public String getProvince() {
		return this.province;
	}

	// 城市编码
	public void setCity(String string) {
		this.city = string;
	}

	public String getCity() {
		return this.city;
	}

	// 地址
	public void setLocation(String string) {
		this.location = string;
	}

	public String getLocation() {
		return this.location;
	}

	// 描述
	public void setDescription(String string) {
		this.description = string;
	}

	public String getDescription() {
		return this.description;
	}

	// 用户博客地址
	public void setUrl(String string) {
		url = string;
	}

	public String getUrl() {
		return url;
	}

	// 用户头像地址
	public void setProfile_image_url(String string) {
		this.profile_image_url = string;
	}

	public String getProfile_image_url() {
		return this.profile_image_url;
	}

	// 用户个性化网址
	public void setDomain(String string) {
		this.domain = string;
	}

	public String getDomain() {
		return this.domain;
	}

	// 性别
	public void setGender(String string) {
		this.gender = string;
	}

	public String getGender() {
		return this.gender;
	}

	// 粉丝
	public void setFollowers_count(String string) {
		// Counts are kept as text, so callers must parse them for arithmetic or ordering; compared
		// as strings, "1200" sorts before "300".
		this.followers_count = string;
	}

	public String getFollowers_count() {
		return this.followers_count;
	}

	// 关注
	public void setFriends_count(String string) {
		this.friends_count = string;
	}

	public String getFriends_count() {
		return this.friends_count;
	}

	// 微博数
	public void setStatuses_count(String string) {
		this.statuses_count = string;
	}

	public String getStatuses_count() {
		return this.statuses_count;
	}

	// 收藏数
	public void setFavourites_count(String string) {
		this.favourites_count = string;
	}

	public String getFavourites_count() {
		return this.favourites_count;
	}

	// 用户注册时间
	public void setCreated_at(String string) {
		// Stored as the raw text given; no date parsing takes place.
		this.created_at = string;

	}

	public String getCreated_at() {
		return this.created_at;
	}

	// 关注
	public void setFollowing(String string) {
		// A string flag, so checking it means comparing text rather than reading a boolean.
		this.following = string;
	}

	public String getFollowing() {
		return this.following;
	}

	// 加V标识
	public void setVerified(String string) {
		this.verified = string;
	}

	public String getVerified() {
		return this.verified;
	}

}
