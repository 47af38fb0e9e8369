package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import net.calmedor.activity.R;
import net.calmedor.activity.UserInfoActivity;
import net.calmedor.activity.UserLoginActivity;
import net.calmedor.util.PublicFunc;
import net.calmedor.vo.MyApplication;
import net.calmedor.vo.UserInfo;

import org.junit.Test;

import stubserver.AccountCalls;
import stubserver.StubServer;

/** The input checks of the account screens, and the auto-login of the next start. */
public class AccountRulesTest extends AccountCase {
	/** Types the two fields, taps the button and expects the toast with the screen still open. */
	void refused(Activity a, int field1, String text1, int field2, String text2, int button, String toast)
			throws Exception {
		type(a, field1, text1);
		type(a, field2, text2);
		press(a, button);
		assertToast(toast);
		assertFalse(a.isFinishing());
	}

	@Test
	public void loginAndRecoveryChecksAndWrongPassword() throws Exception {
		Activity login = account(more());
		int user = R.id.edt_userlogin_useraccount, pwd = R.id.edt_userlogin_userpasswd, ok = R.id.btn_userlogin_login;
		refused(login, user, "", pwd, "123456", ok, "请输入账号");
		refused(login, user, "demo", pwd, "123456", ok, "请输入正确的邮箱地址.");
		refused(login, user, "demo@example.com", pwd, "", ok, "请输入密码");
		refused(login, user, "demo@example.com", pwd, "12345", ok, "密码至少6位");
		refused(login, user, "demo@example.com", pwd, "123 456", ok, "请输入正确的密码(字母和数字)");
		refused(login, user, "demo@example.com", pwd, "654321", ok, "密码错误");
		assertEquals(-1, me());

		Activity get = open(login, R.id.txt_userlogin_forgetpasswd);
		int email = R.id.edittext_email, submit = R.id.button_user_getpassword_layout_submit;
		refused(get, email, "", email, "", submit, "请输入你注册的邮箱地址.");
		refused(get, email, "demo@example", email, "demo@example", submit, "请输入正确的邮箱地址.");
	}

	@Test
	public void registerChecksAndTakenEmailOrNickname() throws Exception {
		Activity reg = open(account(more()), R.id.btn_userlogin_register);
		int email = R.id.edittext_email, pwd = R.id.edittext_password, ok = R.id.button_register;
		type(reg, R.id.edittext_nickname, "新朋友");
		refused(reg, email, "", pwd, "abc123", ok, "请输入邮箱地址");
		refused(reg, email, "new@", pwd, "abc123", ok, "请输入正确的邮箱地址.");
		refused(reg, email, "new@example.com", pwd, "", ok, "请输入密码");
		refused(reg, email, "new@example.com", pwd, "abc", ok, "密码至少6位");
		refused(reg, email, "new@example.com", pwd, "abc中文12", ok, "请输入正确的密码(字母和数字)");

		// a taken email: its check toasts when the field loses the focus, a tap tells it once more, the next one
		// checks it again and it is refused again
		type(reg, email, "demo@example.com");
		type(reg, pwd, "abc123");
		host.idle(500);
		assertToast("该账号已注册，请直接登录或更换其他邮箱注册。");
		press(reg, ok);
		assertToast("该账号已注册，请直接登录或更换其他邮箱注册");
		press(reg, ok);
		assertToast("该账号已注册，请直接登录或更换其他邮箱注册。");
		// the same for a taken nickname
		type(reg, email, "new@example.com");
		type(reg, R.id.edittext_nickname, "路人甲");
		type(reg, pwd, "abc123");
		host.idle(500);
		assertToast("该用户昵称已被占用");
		press(reg, ok);
		assertToast("该用户昵称已被占用");
		press(reg, ok);
		assertToast("该用户昵称已被占用");
		assertFalse(reg.isFinishing());
		assertNull(AccountCalls.account("new@example.com"));
		assertEquals(-1, me());
	}

	/** A tap before the nickname's check has run (the field kept the focus) starts it; the next tap registers. */
	@Test
	public void registerChecksANicknameThatKeptTheFocus() throws Exception {
		Activity reg = open(account(more()), R.id.btn_userlogin_register);
		type(reg, R.id.edittext_email, "new@example.com");
		type(reg, R.id.edittext_password, "abc123");
		type(reg, R.id.edittext_nickname, "新朋友");
		host.idle(500);
		press(reg, R.id.button_register);
		assertToast("正在校验邮箱和昵称，请稍后再试");
		press(reg, R.id.button_register);
		assertToast("注册成功");
		assertTrue(reg.isFinishing());
	}

	@Test
	public void changePasswordChecksAndWrongOldPassword() throws Exception {
		Activity modify = open(account(moreLoggedIn("demo@example.com")), R.id.button_modify_passwd);
		int old = R.id.edittext_oldpassword, pwd = R.id.edittext_newpassword, ok = R.id.ButtonOK;
		refused(modify, old, "", pwd, "abc789", ok, "请输入旧密码");
		refused(modify, old, "123 456", pwd, "abc789", ok, "请输入正确的密码(字母和数字)");
		refused(modify, old, "123456", pwd, "", ok, "请输入密码");
		refused(modify, old, "123456", pwd, "abc", ok, "密码至少6位");
		refused(modify, old, "123456", pwd, "  abc  ", ok, "密码至少6位");
		refused(modify, old, "123456", pwd, "abc中文12", ok, "请输入正确的密码(字母和数字)");
		refused(modify, old, "654321", pwd, "abc789", ok, "原密码错误");
		assertEquals(PublicFunc.md5Encrypt("123456"), AccountCalls.account(1).getString("password"));
	}

	/** A score query that can't reach the server shows why, not "正在查询..." for good. */
	@Test
	public void scoreQueryFailureIsShown() throws Exception {
		Activity more = moreLoggedIn("demo@example.com");
		serverUnreachable();
		try {
			Activity info = account(more);
			host.idle(500);
			String score = text(info, R.id.edittext_score);
			assertFalse(score, "正在查询...".equals(score) || "".equals(score));
		} finally {
			StubServer.setProxy(server.getPort());
		}
	}

	@Test
	public void autoLoginOfTheNextStartRepeatsTheLogin() throws Exception {
		Activity more = more();
		Activity login = account(more);
		press(login, R.id.chb_userlogin_autologin);
		assertTrue(((CheckBox) login.findViewById(R.id.chb_userlogin_savepasswd)).isChecked());
		logIn(login, "demo@example.com", "123456");
		assertEquals(1, me());

		// the next start: a new run knows no user until DataAsyncTask logs in with the saved account
		MyApplication.setUserinfo(new UserInfo());
		more = more();
		assertEquals(1, me());
		Activity info = account(more);
		assertTrue(info instanceof UserInfoActivity);
		assertEquals("demo@example.com", text(info, R.id.edittext_email));

		// after logging out, the login screen offers the saved account and password, which log in again
		press(info, R.id.button_logout);
		login = account(more);
		assertTrue(login instanceof UserLoginActivity);
		assertEquals("demo@example.com", text(login, R.id.edt_userlogin_useraccount));
		assertEquals("******", text(login, R.id.edt_userlogin_userpasswd));
		press(login, R.id.btn_userlogin_login);
		assertToast("登录成功");
		assertEquals(1, me());
	}
}
