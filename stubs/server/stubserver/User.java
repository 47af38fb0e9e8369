package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

/** An account of the stand-in backend, with the fields of the app's USERINFO object. */
public class User {
	int userid;
	String email = "";
	String password = "";// the client's MD5 text, compared as-is
	String nickname = "";
	int gender;
	String dateofbirth = "";
	String introduction = "";
	String location = "";
	String avatarurl = "";
	int level = 1;
	int score;
	String macyids = "";
	int source;// the linked sign-in: 0 none (e-mail), 1 Sina Weibo (its shares, reposts and comments open), 2 QQ
	int distinguish;
	int verification;
	String weiboid = "";
	String access_token = "";
	String access_time = "";
	String qq_weiboid = "";
	String qq_access_token = "";
	String qq_access_time = "";

	/** A user read from the data file (the same keys as USERINFO; absent ones keep their defaults). */
	static User from(JSONObject o) {
		User u = new User();
		u.userid = o.optInt("userid");
		u.email = o.optString("email", "");
		u.password = o.optString("password", "");
		u.nickname = o.optString("nickname", "");
		u.gender = o.optInt("gender");
		u.dateofbirth = o.optString("dateofbirth", "");
		u.introduction = o.optString("introduction", "");
		u.location = o.optString("location", "");
		u.level = o.optInt("level", 1);
		u.score = o.optInt("score");
		u.macyids = o.optString("macyids", "");
		u.source = o.optInt("source");
		u.distinguish = o.optInt("distinguish");
		u.verification = o.optInt("verification");
		return u;
	}

	JSONObject toJson() throws JSONException {
		JSONObject o = new JSONObject();
		o.put("userid", userid);
		o.put("email", email);
		o.put("password", password);
		o.put("nickname", nickname);
		o.put("gender", gender);
		o.put("dateofbirth", dateofbirth);
		o.put("introduction", introduction);
		o.put("location", location);
		o.put("avatarurl", avatarurl);
		o.put("level", level);
		o.put("score", score);
		o.put("macyids", macyids);
		o.put("source", source);
		o.put("distinguish", distinguish);
		o.put("verification", verification);
		o.put("weiboid", weiboid);
		o.put("access_token", access_token);
		o.put("access_time", access_time);
		o.put("qq_weiboid", qq_weiboid);
		o.put("qq_access_token", qq_access_token);
		o.put("qq_access_time", qq_access_time);
		return o;
	}
}
