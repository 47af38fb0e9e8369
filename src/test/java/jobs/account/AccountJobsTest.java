/*
 * Drives the account screens end to end, starting each job from Home and More through the
 * AccountCase helpers. After each step it checks the latest toast, the account record kept by
 * AccountCalls, and the app's logged-in user together with the AoisolaRMS preferences. Logins use
 * seeded accounts: the demo account is userid 1 and the guest account is userid 2, both with the
 * demo password, while Weibo sign-in uses the device account WEIBO_UID. host.idle and waitFor give
 * time because the screens' work completes after the tap returns.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import local.weibo.WeiboService;
import net.calmedor.activity.BaseActivity;
import net.calmedor.activity.BindingEmailActivity;
import net.calmedor.activity.R;
import net.calmedor.activity.UserGetPasswordActivity;
import net.calmedor.activity.UserInfoActivity;
import net.calmedor.activity.UserInfoAdditionalActivity;
import net.calmedor.activity.UserLoginActivity;
import net.calmedor.activity.UserModifyPasswordActivity;
import net.calmedor.activity.UserRegisterActivity;
import net.calmedor.activity.UserSocialAccountSettingActivity;
import net.calmedor.util.PublicFunc;
import net.calmedor.vo.MyApplication;
import net.calmedor.vo.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AccountCalls;
/** The account jobs, each from the start: Home → More → account. */
public class AccountJobsTest extends AccountCase {
	static final String WEIBO_UID = "2803301701";// the Weibo account signed in on this device (weibo.json)

	@Test
	public void logInWithEmailAndPassword() throws Exception {
		Activity more = more();
		Activity login = account(more);
		assertTrue(login instanceof UserLoginActivity);
		// Ticking save-password makes the login store the email, the MD5 hash of the password, the
		// userid and AutoSave, which the preference checks below expect.
		tap(login, R.id.chb_userlogin_savepasswd);
		logIn(login, "demo@example.com", "123456");
		assertToast("登录成功");
		// A successful login closes the login screen, leaving More on top.
		assertTrue(login.isFinishing());
		assertEquals(1, me());
		assertEquals("demo@example.com", prefs().getString("userEmail", ""));
		// The stored password is the hash, not the typed text.
		assertEquals(PublicFunc.md5Encrypt("123456"), prefs().getString("userPWD", ""));
		assertEquals("1", prefs().getString("USERID", ""));
		assertEquals("TRUE", prefs().getString("AutoSave", ""));
		// AutoLogin stays absent because only save-password was ticked.
		assertFalse(prefs().contains("AutoLogin"));
		// The same account row now opens the profile, which shows that the logged-in state changes
		// More's routing.
		Activity info = account(more);
		assertTrue(info instanceof UserInfoActivity);
		assertEquals("demo@example.com", text(info, R.id.edittext_email));
	}

	/** Signs in with the device's Weibo account on the login screen. */
	Activity weiboLogIn(Activity more) throws Exception {
		Activity login = account(more);
		tap(login, R.id.btn_weibo_login);
		// Weibo sign-in gets more idle time than a plain login before the check that the screen
		// closed.
		host.idle(1800);
		assertTrue(login.isFinishing());
		return login;
	}

	@Test
	public void logInOrRegisterWithWeibo() throws Exception {
		Activity more = more();
		weiboLogIn(more);
		// The first Weibo sign-in of this device account creates a user whose profile comes from
		// the Weibo data: its nickname, gender 2 and the Weibo uid.
		assertToast("注册成功!");
		int id = me();
		assertEquals(WEIBO_UID, MyApplication.getUserinfo().getWeiboid());
		JSONObject stored = AccountCalls.account(id);
		assertEquals(WEIBO_UID, stored.getString("weiboid"));
		assertEquals("小鱼爱旅行", stored.getString("nickname"));
		assertEquals(2, stored.getInt("gender"));
		// Weibo registration turns on AutoLogin without any checkbox.
		assertEquals("TRUE", prefs().getString("AutoLogin", ""));

		// After logging out, a second Weibo sign-in must find the same record instead of creating
		// another, hence the welcome-back toast and the same userid.
		press(account(more), R.id.button_logout);
		weiboLogIn(more);
		assertToast("欢迎您再回来!");
		assertEquals(id, me());
	}

	@Test
	public void logInOrRegisterWithQQ() throws Exception {
		Activity login = account(more());
		tap(login, R.id.btn_qq_login);
		host.idle(1800);
		assertToast("注册成功!");
		assertTrue(login.isFinishing());
		UserInfo u = MyApplication.getUserinfo();
		// Source 2 marks a QQ registration in the user record.
		assertEquals(2, u.getSource());
		assertFalse("".equals(u.getQq_weiboid()));
		assertEquals(u.getQq_weiboid(), AccountCalls.account(u.getUserid()).getString("qq_weiboid"));
		String openid = u.getQq_weiboid();// the QQ account's own nickname is sent
		// The stored nickname is "QQ用户" followed by the last four characters of the openid: an
		// openid ending in "A1B2" gives "QQ用户A1B2".
		assertEquals("QQ用户" + openid.substring(openid.length() - 4), AccountCalls.account(u.getUserid()).getString("nickname"));
	}

	@Test
	public void registerThenLogIn() throws Exception {
		Activity login = account(more());
		Activity reg = open(login, R.id.btn_userlogin_register);
		assertTrue(reg instanceof UserRegisterActivity);
		type(reg, R.id.edittext_email, "new@example.com");
		type(reg, R.id.edittext_nickname, "新朋友");
		type(reg, R.id.edittext_password, "abc123");
		// Idling lets the field checks started by focus changes finish before the register button
		// is pressed.
		host.idle(500);
		press(reg, R.id.button_register);
		assertToast("注册成功");
		assertTrue(reg.isFinishing());
		JSONObject stored = AccountCalls.account("new@example.com");
		assertEquals("新朋友", stored.getString("nickname"));
		assertEquals(PublicFunc.md5Encrypt("abc123"), stored.getString("password"));
		// Registration logs the new user in at once and enables AutoLogin.
		assertEquals(stored.getInt("userid"), me());
		assertEquals("TRUE", prefs().getString("AutoLogin", ""));

		// The login screen stays usable underneath, and logging in with the new credentials closes
		// it.
		logIn(login, "new@example.com", "abc123");
		assertToast("登录成功");
		assertTrue(login.isFinishing());
	}

	@Test
	public void recoverPassword() throws Exception {
		Activity login = account(more());
		Activity get = open(login, R.id.txt_userlogin_forgetpasswd);
		assertTrue(get instanceof UserGetPasswordActivity);
		type(get, R.id.edittext_email, "nobody@example.com");
		press(get, R.id.button_user_getpassword_layout_submit);
		// An unknown email keeps the screen open for correction; the same field is then retyped
		// with a registered email.
		assertToast("该邮箱尚未注册");
		assertFalse(get.isFinishing());
		type(get, R.id.edittext_email, "demo@example.com");
		press(get, R.id.button_user_getpassword_layout_submit);
		assertToast("密码已发送至你的注册邮箱");
		assertTrue(get.isFinishing());
	}

	@Test
	public void viewAndEditProfile() throws Exception {
		Activity info = account(moreLoggedIn("demo@example.com"));
		host.idle(500);
		// The shown values come from the seeded demo record, and the fields stay disabled until
		// the action button switches the screen to editing.
		assertEquals("演示用户", text(info, R.id.edittext_nickname));
		assertEquals("3", text(info, R.id.edittext_level));
		assertEquals("1000", text(info, R.id.edittext_score));
		assertEquals("1990-5-20", text(info, R.id.textview_birthday));
		assertFalse(info.findViewById(R.id.edittext_nickname).isEnabled());

		press(info, R.id.button_action);
		type(info, R.id.edittext_nickname, "路人甲");
		type(info, R.id.edittext_introduction, "爱看风景");
		host.idle(500);
		// Typing the introduction takes the focus off the nickname, which starts its uniqueness
		// check; "路人甲" is already taken in the stub data, so the warning toast appears.
		assertToast("该用户昵称已被占用");
		type(info, R.id.edittext_nickname, "旅行家");
		press(info, R.id.btn_gender_female);
		press(info, R.id.textview_birthday);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 2 is March; the field shows it 1-based and
		// without zero padding as 1995-3-8.
		picker.updateDate(1995, 2, 8);
		tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
		host.idle(100);
		assertEquals("1995-3-8", text(info, R.id.textview_birthday));
		press(info, R.id.button_action);
		// Saving takes the focus off the nickname, whose check then races the save and may call the saved name taken.
		waitFor("saved", () -> ShadowToast.showedToast("个人资料修改成功"));
		JSONObject stored = AccountCalls.account(1);
		assertEquals("旅行家", stored.getString("nickname"));
		assertEquals(2, stored.getInt("gender"));
		assertEquals("1995-3-8", stored.getString("dateofbirth"));
		assertEquals("爱看风景", stored.getString("introduction"));
		// The in-memory user is updated as well as the stored record.
		assertEquals("旅行家", MyApplication.getUserinfo().getNickname());
	}

	@Test
	public void verifyEmail() throws Exception {
		Activity info = account(moreLoggedIn("guest@example.com"));
		// An unverified account shows the verify label before the tap and the verified label after
		// it.
		assertEquals(info.getString(R.string.userinfo_button_verify_text), text(info, R.id.button_verify));
		press(info, R.id.button_verify);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals("认证信息已发生至你的邮箱，请登录你的邮箱进行认证激活！",
				((TextView) popup.getContentView().findViewById(R.id.aoisola_dialog_context)).getText().toString());
		assertEquals(info.getString(R.string.userinfo_button_verified_text), text(info, R.id.button_verify));
		// Verification sets the stored flag of the guest account, userid 2, to 1.
		assertEquals(1, AccountCalls.account(2).getInt("verification"));
	}

	@Test
	public void logOut() throws Exception {
		Activity more = more();
		Activity login = account(more);
		// With auto-login ticked, logging out must clear the user but leave AutoLogin set to TRUE.
		tap(login, R.id.chb_userlogin_autologin);
		logIn(login, "demo@example.com", "123456");
		Activity info = account(more);
		press(info, R.id.button_logout);
		assertToast("已退出登录.");
		assertTrue(info.isFinishing());
		// -1 is the userid of the logged-out state.
		assertEquals(-1, me());
		assertEquals("TRUE", prefs().getString("AutoLogin", ""));
		assertTrue(account(more) instanceof UserLoginActivity);
	}

	@Test
	public void changePasswordThenLogIn() throws Exception {
		Activity more = moreLoggedIn("demo@example.com");
		Activity info = account(more);
		Activity modify = open(info, R.id.button_modify_passwd);
		assertTrue(modify instanceof UserModifyPasswordActivity);
		type(modify, R.id.edittext_oldpassword, "123456");
		type(modify, R.id.edittext_newpassword, "abc789");
		press(modify, R.id.ButtonOK);
		assertToast("密码已修改");
		assertTrue(modify.isFinishing());
		String hash = PublicFunc.md5Encrypt("abc789");
		// The stored record and the saved preferences both hold the new hash, so an automatic
		// login would use the new password.
		assertEquals(hash, AccountCalls.account(1).getString("password"));
		assertEquals(hash, prefs().getString("userPWD", ""));

		press(info, R.id.button_logout);
		// Logging in with the new password gives back the same userid 1.
		logIn(account(more), "demo@example.com", "abc789");
		assertToast("登录成功");
		assertEquals(1, me());
	}

	@Test
	public void bindEmailToWeiboAccount() throws Exception {
		Activity more = more();
		weiboLogIn(more);
		Activity info = account(more);
		// A Weibo-only account has no email row, and its modify-password button is relabelled to
		// open email binding instead.
		assertEquals(View.GONE, info.findViewById(R.id.layout_email).getVisibility());
		assertEquals(info.getString(R.string.userinfo_mbindinguser_text), text(info, R.id.button_modify_passwd));
		Activity bind = open(info, R.id.button_modify_passwd);
		assertTrue(bind instanceof BindingEmailActivity);

		type(bind, R.id.edittext_email, "guest@example.com");
		type(bind, R.id.edittext_password, "abc123");
		host.idle(500);
		// Typing the password moves the focus off the email, whose check warns at once that the
		// email is registered; OK then refuses with its own text.
		assertToast("该账号已注册，请直接登录或更换其他邮箱。");
		press(bind, R.id.ButtonOK);
		assertToast("该账号已注册，请更换其他邮箱注册");

		type(bind, R.id.edittext_email, "fish@example.com");
		type(bind, R.id.edittext_password, "abc123");
		host.idle(500);
		// Binding an unused email adds it and the hashed password to the Weibo record, which keeps
		// its weiboid.
		press(bind, R.id.ButtonOK);
		assertToast("邮箱已绑定");
		assertTrue(bind.isFinishing());
		JSONObject stored = AccountCalls.account(me());
		assertEquals("fish@example.com", stored.getString("email"));
		assertEquals(PublicFunc.md5Encrypt("abc123"), stored.getString("password"));
		assertEquals(WEIBO_UID, stored.getString("weiboid"));
		assertEquals("fish@example.com", MyApplication.getUserinfo().getEmail());
	}

	/** An email typed last, its field still focused, is checked when OK is tapped, and bound. */
	@Test
	public void bindEmailTypedLast() throws Exception {
		Activity more = more();
		weiboLogIn(more);
		Activity bind = open(account(more), R.id.button_modify_passwd);
		type(bind, R.id.edittext_password, "abc123");
		type(bind, R.id.edittext_email, "fish@example.com");
		press(bind, R.id.ButtonOK);
		assertToast("邮箱已绑定");
		assertEquals("fish@example.com", AccountCalls.account(me()).getString("email"));
	}

	/** BaseActivity's MSG_WEIBO_NEWUSER_LOGIN, sent as the Weibo sign-in threads send their messages. */
	static void sendNewWeiboUser(BaseActivity screen, String[] auth) {
		// The loading dialog message goes first, in the order the sign-in threads use, and targets
		// this screen's home layout.
		Message loading = new Message();
		Bundle action = new Bundle();
		action.putInt("action1", BaseActivity.DIALOG_ACTION_LOADING);
		loading.what = BaseActivity.MESSAGE_DIALOG;
		loading.obj = screen.getHomeLayout();
		loading.setData(action);
		BaseActivity.getHandler().sendMessage(loading);
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("nickname", "小鱼爱旅行");
		data.putString("location", "北京 海淀区");
		data.putString("gender", "f");
		data.putString("introduction", "");
		data.putString("distinguish", "2");
		// auth holds the access token, its expiry and the uid at indexes 0, 1 and 2, in the order
		// WeiboService.authorize returns them.
		data.putString("weiboid", auth[2]);
		data.putString("source", "1");
		data.putString("access_token", auth[0]);
		data.putString("expires_in", auth[1]);
		msg.what = 9003;// BaseActivity.MSG_WEIBO_NEWUSER_LOGIN
		msg.setData(data);
		BaseActivity.getHandler().sendMessage(msg);
	}

	@Test
	public void completeProfileAfterWeiboSignUp() throws Exception {
		BaseActivity login = (BaseActivity) account(more());
		// A new Weibo user message leads to the profile completion screen, pre-filled with the
		// Weibo nickname.
		sendNewWeiboUser(login, WeiboService.get().authorize());
		final Activity add = host.next(2000);
		assertTrue(add instanceof UserInfoAdditionalActivity);
		assertEquals("小鱼爱旅行", text(add, R.id.edittext_nickname));

		tap(add, R.id.top_back);
		PopupWindow ask = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("就差一步了，您确定要取消注册吗？",
				((TextView) ask.getContentView().findViewById(R.id.aoisola_dialog_context)).getText().toString());
		// Tapping the dialog's first button dismisses the cancel question and keeps the completion
		// screen open.
		tap(ask.getContentView().findViewById(R.id.aoisola_dialog_btn1));
		assertFalse(ask.isShowing());
		assertFalse(add.isFinishing());

		type(add, R.id.edittext_email, "fish@example.com");
		type(add, R.id.edittext_password, "abc123");
		host.idle(500);
		press(add, R.id.button_finish);
		// Waits for the welcome toast, since registration completes after the press returns.
		waitFor("registered", () -> ShadowToast.showedToast(add.getString(R.string.register_success_welcome_hint)));
		assertTrue(add.isFinishing());
		JSONObject stored = AccountCalls.account("fish@example.com");
		assertEquals(WEIBO_UID, stored.getString("weiboid"));
		assertEquals("小鱼爱旅行", stored.getString("nickname"));
		assertEquals(PublicFunc.md5Encrypt("abc123"), stored.getString("password"));
		// The new account, carrying the Weibo uid, becomes the logged-in user.
		assertEquals(stored.getInt("userid"), me());
	}

	@Test
	public void bindWeiboInSocialSettings() throws Exception {
		Activity more = moreLoggedIn("demo@example.com");
		Activity social = open(more, R.id.btn_social_setting);
		assertTrue(social instanceof UserSocialAccountSettingActivity);
		// Before binding, the Sina row shows the not-bound text.
		assertEquals(social.getString(R.string.external_account_not_bind), text(social, R.id.sina_account_tip));
		press(social, R.id.sina_account_btn);
		// The extra second on top of press's idle gives the bind time to finish before the toast
		// is read.
		host.idle(1000);
		assertToast("绑定微博成功!");
		assertEquals(WEIBO_UID, AccountCalls.account(1).getString("weiboid"));
		// Binding attaches the uid to the logged-in record, userid 1, without creating a user or
		// switching to another one.
		assertEquals(1, me());
		assertEquals(WEIBO_UID, MyApplication.getUserinfo().getWeiboid());
		assertEquals(social.getString(R.string.external_account_has_bind), text(social, R.id.sina_account_tip));
	}
}
