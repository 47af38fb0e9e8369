package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The device's part under Robolectric: grants the manifest's permissions as an install does, runs the main looper while
 * the app's background work finishes, and keeps the activity stack the way the system would: opens each activity the
 * app starts (pausing and stopping the one below), and when the top one finishes, closes it, hands its result to the
 * one that started it for a result, and resumes the one below.
 */
public class AppHost {
	private final List<ActivityController<? extends Activity>> m_controllers = new ArrayList<ActivityController<? extends Activity>>();
	/** For an activity started for a result: the activity that started it and the request code. */
	private final Map<Activity, Object[]> m_forResult = new HashMap<Activity, Object[]>();

	public AppHost() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		if (info.requestedPermissions != null) {
			shadowOf(app).grantPermissions(info.requestedPermissions);
		}
	}

	/** Opens an activity as the launcher or a notification would. */
	public <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent == null ? new Intent() : intent);
		m_controllers.add(c);
		c.create().start().postCreate(null).resume();
		// On a device the first frame is laid out long before the app's downloads report back; the local backend is
		// quicker, so the content is laid out before queued messages run (some screens wait in a loop for its size).
		View content = c.get().findViewById(android.R.id.content);
		DisplayMetrics dm = c.get().getResources().getDisplayMetrics();
		content.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
		content.layout(0, 0, dm.widthPixels, dm.heightPixels);
		c.visible().topActivityResumed(true);
		return c.get();
	}

	/**
	 * Closes finished activities on top of the stack as the system does: pause, stop, destroy; the result goes to the
	 * activity that asked for it; the new top resumes.
	 */
	private void closeFinished() {
		boolean closed = false;
		while (!m_controllers.isEmpty()) {
			ActivityController<? extends Activity> c = m_controllers.get(m_controllers.size() - 1);
			Activity a = c.get();
			if (!a.isFinishing() && !a.isDestroyed()) {
				break;
			}
			m_controllers.remove(m_controllers.size() - 1);
			if (!a.isDestroyed()) {
				c.pause().stop().destroy();
			}
			Object[] caller = m_forResult.remove(a);
			if (caller != null && !((Activity) caller[0]).isFinishing()) {
				shadowOf((Activity) caller[0]).receiveResult(a.getIntent(), shadowOf(a).getResultCode(),
						shadowOf(a).getResultIntent());
			}
			closed = true;
		}
		if (closed && !m_controllers.isEmpty()) {
			m_controllers.get(m_controllers.size() - 1).restart().resume().topActivityResumed(true);
		}
	}

	/** Closes every screen still open, top first, as when the app's process ends. */
	public void closeAll() {
		for (int i = m_controllers.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = m_controllers.get(i);
			if (c.get().isDestroyed()) {
				continue;
			}
			c.get().finish();
			if (i == m_controllers.size() - 1) {
				c.pause().stop();
			}
			c.destroy();
		}
		m_controllers.clear();
		m_forResult.clear();
	}

	/** The activity on top (the last one opened and not finished). */
	public Activity top() {
		for (int i = m_controllers.size() - 1; i >= 0; i--) {
			Activity a = m_controllers.get(i).get();
			if (!a.isFinishing() && !a.isDestroyed()) {
				return a;
			}
		}
		return null;
	}

	/**
	 * Lets ms milliseconds pass: the main looper's clock moves on (animations, delayed messages) while background
	 * threads post their results.
	 */
	public void idle(long ms) {
		for (long passed = 0; passed < ms; passed += STEP) {
			step();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static final long STEP = 20;

	/** One frame: the clock moves on, the screen is drawn (view animations advance only when drawn), threads run. */
	private void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
		closeFinished();
		Activity a = top();
		if (a != null && a.getWindow().getDecorView().getWidth() > 0) {
			View root = a.getWindow().getDecorView();
			if (m_frame == null || m_frame.getWidth() != root.getWidth() || m_frame.getHeight() != root.getHeight()) {
				m_frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			}
			root.draw(new Canvas(m_frame));
		}
		sleep(STEP);
	}

	private Bitmap m_frame;

	/**
	 * Runs the app until it starts another activity (opened and returned) or ms milliseconds pass (null).
	 */
	@SuppressWarnings("unchecked")
	public Activity next(long ms) throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		for (long passed = 0; passed < ms; passed += STEP) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null && intent.getComponent() != null) {
				closeFinished();
				ActivityController<? extends Activity> below = m_controllers.isEmpty() ? null
						: m_controllers.get(m_controllers.size() - 1);
				int requestCode = below == null ? -1 : requestCodeOf(below.get(), intent);
				if (below != null) {
					below.pause();
				}
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				Activity a = launch(cls, intent);
				if (below != null) {
					below.stop();
					if (requestCode >= 0) {
						m_forResult.put(a, new Object[] { below.get(), requestCode });
					}
				}
				shadowOf(Looper.getMainLooper()).idle();
				return a;
			}
			step();
		}
		return null;
	}

	/** The request code the intent was started with, or -1 when it was not started for a result. */
	private static int requestCodeOf(Activity any, Intent intent) {
		IntentForResult started;
		while ((started = shadowOf(any).getNextStartedActivityForResult()) != null) {
			if (started.intent == intent || started.intent.filterEquals(intent)) {
				return started.requestCode;
			}
		}
		return -1;
	}

	/** Follows the app from screen to screen until none opens within quietMs; returns the one it settled on. */
	public Activity settle(long quietMs) throws ClassNotFoundException {
		Activity a;
		while ((a = next(quietMs)) != null) {
			// keep following
		}
		return top();
	}

	/** Draws the activity's window into a PNG file (needs the NATIVE graphics mode). */
	public static File screenshot(Activity a, File file) throws Exception {
		View root = a.getWindow().getDecorView().getRootView();
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, w, h);
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return file;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
