package stubserver;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account calls: login, registration, the name and email checks, password and profile changes, email binding and
 * verification, and the Sina Weibo / QQ sign-in.
 */
public class AccountCalls {
	private AccountCalls() {
	}

	private static State s_current;// the state of the last reset, for the tests' look-ups below

	static void register(Map<String, Call> calls, final State s) {
		s_current = s;
		calls.put("landedUser", r -> login(s, r));
		calls.put("autoLogin", r -> autoLogin(s, r));
		calls.put("loginUser", r -> autoLogin(s, r));
		calls.put("addUserinfo.action", r -> register(s, r));
		calls.put("verificationname", r -> checkNickname(s, r));
		calls.put("verificationemail", r -> checkEmail(s, r));
		calls.put("retrieve", r -> retrieve(s, r));
		calls.put("updateCode", r -> updatePassword(s, r));
		calls.put("bindingemail", r -> bindEmail(s, r));
		calls.put("updateUser", r -> updateUser(s, r));
		calls.put("verification", r -> verify(s, r));
		calls.put("registerWeiBo", r -> registerWeibo(s, r));
		calls.put("addUserinfoWeiBo", r -> addWeiboUser(s, r));
		calls.put("landedUserinfoWeiBo", r -> weiboLogin(s, r));
	}

	static JSONObject withUser(JSONObject reply, User u) throws JSONException {
		reply.put("userinfo", u.toJson());
		return reply;
	}

	static JSONObject login(State s, Req r) throws JSONException {
		String email = r.str("email");
		if (email.length() == 0 || r.str("password").length() == 0) {
			return Reply.fail("104", "请输入邮箱和密码");
		}
		User u = s.byEmail(email);
		if (u == null) {
			return Reply.fail("104", "该邮箱尚未注册");
		}
		if (!r.str("password").equals(u.password)) {
			return Reply.fail("104", "密码错误");
		}
		return withUser(Reply.ok("登录成功"), u);
	}

	/**
	 * Login from the saved account: by email, else by user id (a QQ login saves no email and leaves the one before);
	 * the saved password must match.
	 */
	static JSONObject autoLogin(State s, Req r) throws JSONException {
		User u = s.byEmail(r.str("email"));
		if (u == null || !r.str("password").equals(u.password)) {
			u = s.user(r.userid());
		}
		if (u == null) {
			return Reply.fail("104", "帐号不存在");
		}
		if (!r.str("password").equals(u.password)) {
			return Reply.fail("104", "密码错误");
		}
		return withUser(Reply.ok("登录成功"), u);
	}

	static JSONObject register(State s, Req r) throws JSONException {
		String nickname = r.str("nickname");
		String email = r.str("email");
		String password = r.str("password");
		if (nickname.length() == 0 || email.length() == 0 || password.length() == 0) {
			return Reply.fail("104", "昵称、邮箱和密码不能为空");
		}
		if (s.byEmail(email) != null) {
			return Reply.fail("103", "该邮箱已被注册");
		}
		if (s.byNickname(nickname) != null) {
			return Reply.fail("103", "该昵称已被使用");
		}
		User u = s.newUser(nickname);
		u.email = email;
		u.password = password;
		User inviter = s.user(r.num("invitationcode", -1));
		if (inviter != null && inviter != u) {
			s.change(inviter, s.m_content.m_root.optInt("inviteScore", 0), "邀请好友", false);
		}
		return withUser(Reply.ok("注册成功"), u);
	}

	static JSONObject checkNickname(State s, Req r) throws JSONException {
		if (!r.has("nickname")) {
			return Reply.fail("104", "昵称不能为空");
		}
		return s.byNickname(r.str("nickname")) == null ? Reply.ok("昵称可以使用") : Reply.fail("103", "该昵称已被使用");
	}

	static JSONObject checkEmail(State s, Req r) throws JSONException {
		if (!r.has("email")) {
			return Reply.fail("104", "邮箱不能为空");
		}
		return s.byEmail(r.str("email")) == null ? Reply.ok("邮箱可以使用") : Reply.fail("103", "该邮箱已被注册");
	}

	/** Password recovery: the mail itself is not sent here, only the address is checked. */
	static JSONObject retrieve(State s, Req r) throws JSONException {
		if (s.byEmail(r.str("email")) == null) {
			return Reply.fail("104", "该邮箱尚未注册");
		}
		return Reply.ok("密码已发送至你的注册邮箱");
	}

	static JSONObject updatePassword(State s, Req r) throws JSONException {
		User u = s.user(r.userid());
		if (u == null) {
			return Reply.fail("104", "用户不存在");
		}
		if (!r.str("password").equals(u.password)) {
			return Reply.fail("104", "原密码错误");
		}
		if (!r.has("updatecode")) {
			return Reply.fail("104", "新密码不能为空");
		}
		u.password = r.str("updatecode");
		return Reply.ok("密码修改成功");
	}

	static JSONObject bindEmail(State s, Req r) throws JSONException {
		User u = s.user(r.userid());
		if (u == null) {
			return Reply.fail("104", "用户不存在");
		}
		String email = r.str("email");
		if (email.length() == 0 || !r.has("updatecode")) {
			return Reply.fail("104", "邮箱和密码不能为空");
		}
		User other = s.byEmail(email);
		if (other != null && other != u) {
			return Reply.fail("103", "该邮箱已被注册");
		}
		u.email = email;
		u.password = r.str("updatecode");
		return Reply.ok("邮箱绑定成功");
	}

	static JSONObject updateUser(State s, Req r) throws JSONException {
		User u = s.user(r.userid());
		if (u == null) {
			return Reply.fail("104", "用户不存在");
		}
		String nickname = r.str("nickname");
		if (nickname.length() == 0) {
			return Reply.fail("104", "昵称不能为空");
		}
		User other = s.byNickname(nickname);
		if (other != null && other != u) {
			return Reply.fail("103", "该昵称已被使用");
		}
		u.nickname = nickname;
		u.gender = r.num("gender", u.gender);
		if (r.m_params.containsKey("location")) {
			u.location = r.str("location");
		}
		if (r.m_params.containsKey("introduction")) {
			u.introduction = r.str("introduction");
		}
		if (r.m_params.containsKey("dateofbirth")) {
			u.dateofbirth = r.str("dateofbirth");
		}
		return Reply.ok("资料修改成功");
	}

	/** Email verification: the mail is not sent here; the account is marked verified. */
	static JSONObject verify(State s, Req r) throws JSONException {
		User u = s.user(r.userid());
		if (u == null) {
			return Reply.fail("104", "用户不存在");
		}
		if (u.email.length() == 0 || (r.has("email") && !r.str("email").equalsIgnoreCase(u.email))) {
			return Reply.fail("104", "请先绑定邮箱");
		}
		u.verification = 1;
		return Reply.ok("验证邮件已发送，请查收");
	}

	static int gender(String g) {
		if ("m".equals(g) || "1".equals(g)) {
			return 1;
		} else if ("f".equals(g) || "2".equals(g)) {
			return 2;
		}
		return 0;
	}

	/** Stores the Weibo (source 1) or QQ (source 2) binding; the access time is the expiry in epoch milliseconds. */
	static void bind(User u, int source, String weiboid, Req r) {
		String time = "";
		if (r.has("expires_in")) {
			long sec = r.num("expires_in", 0);
			time = String.valueOf(System.currentTimeMillis() + sec * 1000L);
		}
		if (source == 2) {
			u.qq_weiboid = weiboid;
			u.qq_access_token = r.str("access_token");
			u.qq_access_time = time;
		} else {
			u.weiboid = weiboid;
			u.access_token = r.str("access_token");
			u.access_time = time;
		}
	}

	static String uniqueNickname(State s, String nickname) {
		String n = nickname;
		for (int i = 2; s.byNickname(n) != null; i++) {
			n = nickname + i;
		}
		return n;
	}

	static int source(Req r) {
		return r.num("source", 1) == 2 ? 2 : 1;
	}

	/** 200 an account with this binding logs in, 202 the binding is added to the logged-in account, 201 a new one. */
	static JSONObject registerWeibo(State s, Req r) throws JSONException {
		int source = source(r);
		String weiboid = r.str("weiboid");
		if (weiboid.length() == 0) {
			return Reply.fail("104", "授权失败，请重新登录");
		}
		User u = s.byWeibo(source, weiboid);
		if (u != null) {
			bind(u, source, weiboid, r);
			return withUser(Reply.ok("欢迎您再回来"), u);
		}
		User current = r.userid() > 0 ? s.user(r.userid()) : null;
		if (current != null) {
			bind(current, source, weiboid, r);
			if (source == 1) {
				current.source = 1;
			}
			return withUser(Reply.fail("202", source == 2 ? "绑定QQ成功" : "绑定微博成功"), current);
		}
		String nickname = r.has("nickname") ? r.str("nickname") : (source == 2 ? "QQ用户" : "微博用户");
		u = s.newUser(uniqueNickname(s, nickname));
		u.source = source;
		u.distinguish = r.num("distinguish", source == 2 ? 3 : 2);
		u.gender = gender(r.str("gender"));
		u.location = r.str("location");
		u.introduction = r.str("introduction");
		bind(u, source, weiboid, r);
		return withUser(Reply.fail("201", "注册成功"), u);
	}

	/** A new account from Weibo data completed with email, password and profile. */
	static JSONObject addWeiboUser(State s, Req r) throws JSONException {
		int source = source(r);
		String weiboid = r.str("weiboid");
		String nickname = r.str("nickname");
		String email = r.str("email");
		if (weiboid.length() == 0 || nickname.length() == 0 || email.length() == 0 || !r.has("password")) {
			return Reply.fail("104", "资料不完整");
		}
		if (s.byWeibo(source, weiboid) != null) {
			return Reply.fail("104", "该帐号已注册");
		}
		if (s.byEmail(email) != null) {
			return Reply.fail("103", "该邮箱已被注册");
		}
		if (s.byNickname(nickname) != null) {
			return Reply.fail("103", "该昵称已被使用");
		}
		User u = s.newUser(nickname);
		u.email = email;
		u.password = r.str("password");
		u.source = source;
		u.distinguish = r.num("distinguish", source == 2 ? 3 : 2);
		u.gender = gender(r.str("gender"));
		u.location = r.str("location");
		u.introduction = r.str("introduction");
		u.dateofbirth = r.str("dateofbirth");
		bind(u, source, weiboid, r);
		return withUser(Reply.ok("注册成功"), u);
	}

	/** Login by a Weibo or QQ binding: 200 with the account, 201 when no account has it yet. */
	static JSONObject weiboLogin(State s, Req r) throws JSONException {
		int source = source(r);
		String weiboid = r.str("weiboid");
		if (weiboid.length() == 0) {
			return Reply.fail("104", "授权失败，请重新登录");
		}
		User u = s.byWeibo(source, weiboid);
		if (u == null) {
			return Reply.fail("201", "请完善个人资料");
		}
		if (r.has("access_token")) {
			bind(u, source, weiboid, r);
		}
		return withUser(Reply.ok("欢迎您再回来"), u);
	}

	/** For tests: the stored account with this id (USERINFO keys, the password hash included), or null. */
	public static JSONObject account(int userid) throws JSONException {
		User u = s_current.user(userid);
		return u == null ? null : u.toJson();
	}

	/** For tests: the stored account with this email, or null. */
	public static JSONObject account(String email) throws JSONException {
		User u = s_current.byEmail(email);
		return u == null ? null : u.toJson();
	}
}
