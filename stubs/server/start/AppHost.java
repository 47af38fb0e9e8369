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
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The device's part under Robolectric: grants the manifest's permissions as an install does, runs the main looper while
 * the app's background work finishes, and opens each activity the app starts, the way the system would.
 */
public class AppHost {
	private final List<ActivityController<? extends Activity>> m_controllers = new ArrayList<ActivityController<? extends Activity>>();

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
		c.setup();
		return c.get();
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
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				Activity a = launch(cls, intent);
				shadowOf(Looper.getMainLooper()).idle();
				return a;
			}
			step();
		}
		return null;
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
