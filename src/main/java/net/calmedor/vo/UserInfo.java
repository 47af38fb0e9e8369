package net.calmedor.vo;

/**
 * The user the app runs as. A new UserInfo is the user who is not logged in: userid -1, score and
 * level 0, and "" for every string, so callers may compare and split them without null checks.
 */
public class UserInfo {
	private Integer userid = -1;//-1:未登录
	private Integer score = 0;
	private Integer level = 0;
	private int gender;
	private int source;//1:新浪微博
	private int verification;//1:邮箱已验证
	private int distinguish;
	private String access_token = "";//新浪微博
	/**
	 * When the Sina Weibo token stops being valid, in milliseconds since 1970 as a decimal string
	 * (the server's "access_time"). "" when there is none.
	 */
	private String access_expirestime = "";
	private String avatarurl = "";
	private String birthday = "";
	private String email = "";
	private String password = "";
	private String introduction = "";
	private String location = "";
	private String macyids = "";//等级id，逗号分隔
	private String nickname = "";
	private String weiboid = "";
	private String qq_weiboid = "";
	private String qq_access_token = "";
	private String qq_access_time = "";
	private boolean isNewuser = false;
	
	public Integer getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public Integer getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public Integer getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public int getSource() {
		return source;
	}
	public void setSource(int source) {
		this.source = source;
	}
	public int getVerification() {
		return verification;
	}
	public void setVerification(int verification) {
		this.verification = verification;
	}
	public void setDistinguish(int distinguish) {
		this.distinguish = distinguish;
	}
	public String getAccess_token() {
		return access_token;
	}
	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
	public void setAccess_expirestime(String access_expirestime) {
		this.access_expirestime = access_expirestime;
	}
	public void setAvatarurl(String avatarurl) {
		this.avatarurl = avatarurl;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getMacyids() {
		return macyids;
	}
	public void setMacyids(String macyids) {
		this.macyids = macyids;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getWeiboid() {
		return weiboid;
	}
	public void setWeiboid(String weiboid) {
		this.weiboid = weiboid;
	}
	public String getQq_weiboid() {
		return qq_weiboid;
	}
	public void setQq_weiboid(String qq_weiboid) {
		this.qq_weiboid = qq_weiboid;
	}
	public void setQq_access_token(String qq_access_token) {
		this.qq_access_token = qq_access_token;
	}
	public void setQq_access_time(String qq_access_time) {
		this.qq_access_time = qq_access_time;
	}
	public void setIsNewuser(boolean isNewuser) {
		this.isNewuser = isNewuser;
	}
	/**
	 * Whether the Sina Weibo authorization still holds: there is a token and its expiry time
	 * (access_expirestime) has not passed. An expiry time that is not a number counts as passed.
	 */
	public boolean isWeiboAuth() {
		if (access_token == null || "".equals(access_token)) {
			return false;
		}
		try {
			return Long.parseLong(access_expirestime) > System.currentTimeMillis();
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
}
