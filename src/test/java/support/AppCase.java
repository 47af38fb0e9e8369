package support;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewAnimator;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import local.weibo.WeiboService;
import net.calmedor.activity.AppLoadingActivity;
import net.calmedor.activity.BaseActivity;
import net.calmedor.activity.HomeActivity;
import net.calmedor.activity.R;
import net.calmedor.dao.LoginRegisterDao;
import net.calmedor.util.DataAsyncTask;
import net.calmedor.util.Def;
import net.calmedor.util.PublicFunc;
import net.calmedor.vo.MyApplication;
import net.calmedor.vo.UserInfo;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import start.AppHost;
import stubserver.StubServer;

/**
 * Runs the app under Robolectric against a fresh backend replacement, each test as a fresh start of the app's process,
 * and taps and swipes as a user does. Flippers turn with their animations, as on a device (Robolectric's own
 * ViewAnimator skips them, and with them what the app does at an animation's end).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = AppCase.AnimatedFlipper.class)
public abstract class AppCase {
	/** Lets ViewAnimator run its own code. */
	@Implements(ViewAnimator.class)
	public static class AnimatedFlipper extends ShadowViewGroup {
	}

	protected static StubServer server;
	protected AppHost host;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start();
		StubServer.setProxy(server.getPort());
		server.addMediaDir(WeiboService.MEDIA_DIR);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** The server's machine goes off the net: the proxy port then refuses every connection. */
	protected static void serverUnreachable() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		StubServer.setProxy(closed.getLocalPort());
	}

	@Before
	public void freshState() throws Exception {
		server.reset();
		Field weibo = WeiboService.class.getDeclaredField("s_Instance");
		weibo.setAccessible(true);
		weibo.set(null, null);
		delete(new File(Def.ROOT_CACHE_PATH));
		// Robolectric keeps the app's static fields from test to test; a new process starts without them.
		MyApplication.setUserinfo(new UserInfo());
		MyApplication.setIsnewapp(false);
		MyApplication.setAppVo(null);
		MyApplication.setShareInfo(null);
		MyApplication.setIssign(false);
		MyApplication.setIsshare(false);
		for (String name : new String[] { "m_Handler", "popViewDialog" }) {
			Field f = BaseActivity.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		host = new AppHost();
	}

	/** The app's process ends with the test: its screens close (some keep static state until they are destroyed). */
	@After
	public void closeScreens() {
		host.closeAll();
	}

	/**
	 * Starts the app from its launcher on a later run (the guide already seen) and returns Home, where it settles.
	 */
	protected HomeActivity openHome() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("client_preferences", Context.MODE_PRIVATE).edit()
				.putBoolean(DataAsyncTask.FIRST_RUN, false).commit();
		host.launch(AppLoadingActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		Activity home = host.next(5000);
		assertTrue("Home opens after the start", home instanceof HomeActivity);
		host.idle(200);
		return (HomeActivity) home;
	}

	/** Home's menu icons, in the order of HomeActivity.home(i). */
	private static final int[] HOME_ICONS = { R.id.home_trip_bg, R.id.home_plaza_bg, R.id.home_weibo_bg, R.id.home_video_bg,
			R.id.home_photo_bg, R.id.home_ring_bg, R.id.home_information_bg, R.id.home_more_bg };

	/**
	 * From Home: a tap on icon i opens that section while the menu is shown (it is at first); otherwise a tap on the
	 * right half shows the menu first. Returns the section.
	 */
	protected Activity openSection(HomeActivity home, int i) throws Exception {
		tap(home.findViewById(HOME_ICONS[i]));
		Activity section = host.next(3000);
		if (section == null) {
			View root = home.getWindow().getDecorView();
			touchAt(home, root.getWidth() * 3 / 4f, root.getHeight() / 2f);
			host.idle(600);
			tap(home.findViewById(HOME_ICONS[i]));
			section = host.next(3000);
		}
		assertNotNull("section " + i + " opens", section);
		host.idle(300);
		return section;
	}

	/** Logs in as the app's login screen does (LoginRegisterDao with the password's MD5), for jobs not about login. */
	protected static void login(String email) throws Exception {
		if (email != null) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("email", email);
			param.put("password", PublicFunc.md5Encrypt("123456"));
			MyApplication.setUserinfo(LoginRegisterDao.userLogin(param));
		}
	}

	/** Lets the app run until the condition holds (at most 10 s; a check that throws counts as not yet). */
	protected void waitFor(String what, Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100; i++) {
			try {
				if (done.call()) {
					return;
				}
			} catch (RuntimeException | AssertionError notYet) {
				// not yet, e.g. another popup still shows
			}
			host.idle(100);
		}
		fail("waited in vain for " + what);
	}

	/** Empties the app's cache folder, so that no test sees another's downloads. */
	private static void delete(File f) {
		File[] children = f.listFiles();
		for (File c : children == null ? new File[0] : children) {
			delete(c);
		}
		f.delete();
	}

	/** A finger down and up on the middle of the view, through its window, as the screen would deliver it. */
	public static void tap(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		if (v.getContext() instanceof Activity && ((Activity) v.getContext()).getWindow().getDecorView() == v.getRootView()) {
			touchAt((Activity) v.getContext(), x, y);
		} else {
			touch(v.getRootView(), MotionEvent.ACTION_DOWN, x, y);
			touch(v.getRootView(), MotionEvent.ACTION_UP, x, y);
		}
	}

	/** A tap at a point of the activity's screen, delivered through the activity as the window does. */
	public static void touchAt(Activity a, float x, float y) {
		touch(a, MotionEvent.ACTION_DOWN, x, y);
		touch(a, MotionEvent.ACTION_UP, x, y);
	}

	public static void tap(Activity a, int id) {
		tap(a.findViewById(id));
	}

	/** A horizontal swipe across the activity's screen (dx &lt; 0 turns to the next page), or a vertical one (dy). */
	public static void swipe(Activity a, float dx, float dy) {
		View root = a.getWindow().getDecorView();
		float x = root.getWidth() / 2f, y = root.getHeight() / 3f;
		touch(a, MotionEvent.ACTION_DOWN, x, y);
		touch(a, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
		touch(a, MotionEvent.ACTION_MOVE, x + dx, y + dy);
		touch(a, MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	public static void swipe(Activity a, float dx) {
		swipe(a, dx, 0);
	}

	private static void touch(Object target, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		// A finger on the screen puts its window in touch mode, as the window's input path does.
		View root = target instanceof Activity ? ((Activity) target).getWindow().getDecorView() : (View) target;
		if (action == MotionEvent.ACTION_DOWN && root.getViewRootImpl() != null) {
			root.getViewRootImpl().touchModeChanged(true);
		}
		if (target instanceof Activity) {
			((Activity) target).dispatchTouchEvent(ev);
		} else {
			((View) target).dispatchTouchEvent(ev);
		}
		ev.recycle();
	}
}
