package jobs.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import net.calmedor.activity.AppLoadingActivity;
import net.calmedor.activity.HomeActivity;
import net.calmedor.util.AppUpdateTask;
import net.calmedor.util.PublicFunc;
import net.calmedor.vo.Homepic;
import net.calmedor.vo.MyApplication;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import support.AppCase;

/**
 * The start area's tests, with what they share: the start from the launcher, a remembered login, a screen unlock, the
 * back key, popups. freshProcess() puts the app's statics of this area back to their first values, as a new process
 * of the app has them.
 */
abstract class StartCase extends AppCase {
	protected final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void freshProcess() {
		MyApplication.setIsnewapp(false);
		MyApplication.setAppVo(null);
		MyApplication.setShareInfo(null);
		AppUpdateTask.isdownload = 0;
		HomeActivity.hadHomePic = false;
		HomeActivity.homePicPath = "";
		HomeActivity.list = new ArrayList<Homepic>();
	}

	/** Taps the launcher icon; returns the screen the loading screen hands over to. */
	protected Activity launch() throws Exception {
		host.launch(AppLoadingActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		Activity next = host.next(5000);
		host.idle(300);
		return next;
	}

	/** What an earlier run's login stored with auto-login on (the login screen's AutoLoginDataSave). */
	protected void rememberLogin(String email, int userid) throws Exception {
		app.getSharedPreferences("AoisolaRMS", Context.MODE_PRIVATE).edit().putString("userEmail", email)
				.putString("userPWD", PublicFunc.md5Encrypt("123456")).putString("AutoSave", "TRUE")
				.putString("AutoLogin", "TRUE").putString("USERID", "" + userid).commit();
	}

	/** Lets the app run until the condition holds (true) or ms pass (false). */
	protected boolean until(BooleanSupplier condition, long ms) {
		for (long t = 0; t < ms; t += 100) {
			if (condition.getAsBoolean()) {
				return true;
			}
			host.idle(100);
		}
		return condition.getAsBoolean();
	}

	/**
	 * The user unlocks the screen while another app is in front: the system's USER_PRESENT broadcast. Returns once the
	 * app has saved a poll's answer (or after a while, when it does not poll).
	 */
	protected void unlock() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		final SharedPreferences prefs = app.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
		final long before = prefs.getLong("m_sLastTime", 0);
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		until(() -> prefs.getLong("m_sLastTime", 0) != before, 5000);
	}

	/** The back key, pressed and released. */
	protected static void pressBack(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** The popup window shown last, if it is showing. */
	protected PopupWindow popup() {
		PopupWindow p = shadowOf(app).getLatestPopupWindow();
		return p != null && p.isShowing() ? p : null;
	}

	/** A finger swipe of dx across a view in a popup, from its middle. */
	protected static void swipeIn(View v, float dx) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] xs = { x, x + dx / 2, x + dx, x + dx };
		for (int i = 0; i < actions.length; i++) {
			long now = SystemClock.uptimeMillis();
			MotionEvent ev = MotionEvent.obtain(now, now, actions[i], xs[i], y, 0);
			v.getRootView().dispatchTouchEvent(ev);
			ev.recycle();
		}
	}
}
