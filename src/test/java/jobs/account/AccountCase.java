package jobs.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;


import net.calmedor.activity.R;
import net.calmedor.vo.MyApplication;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import support.AppCase;

/** The account screens' steps as a user takes them: Home → More → account, typing, tapping, logging in. */
public abstract class AccountCase extends AppCase {
	/** Home → More. */
	Activity more() throws Exception {
		return openSection(openHome(), 7);
	}

	/** More's account row: the login screen when logged out, the profile when logged in. */
	Activity account(Activity more) throws Exception {
		return open(more, R.id.btn_myaccount);
	}

	/** Taps a button of the screen and lets its work run. */
	void press(Activity a, int id) throws Exception {
		tap(a, id);
		host.idle(800);
	}

	/** Taps a button of the screen that opens another one, and returns that. */
	Activity open(Activity a, int id) throws Exception {
		tap(a, id);
		Activity next = host.next(3000);
		host.idle(300);
		return next;
	}

	/** Taps the field (it takes the focus, the one before loses it) and types the text. */
	static void type(Activity a, int id, String text) {
		EditText e = (EditText) a.findViewById(id);
		tap(e);
		e.setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void assertToast(String expected) {
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("AoisolaRMS", Context.MODE_PRIVATE);
	}

	static int me() {
		return MyApplication.getUserinfo().getUserid();
	}

	/** On the login screen: the account, the password and the login button. */
	void logIn(Activity login, String email, String password) throws Exception {
		type(login, R.id.edt_userlogin_useraccount, email);
		type(login, R.id.edt_userlogin_userpasswd, password);
		press(login, R.id.btn_userlogin_login);
	}

	/** Home → More → account → logged in with the demo password; back on More. */
	Activity moreLoggedIn(String email) throws Exception {
		Activity more = more();
		logIn(account(more), email, "123456");
		assertToast("登录成功");
		return more;
	}
}
