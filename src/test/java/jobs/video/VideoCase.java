package jobs.video;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;


import net.calmedor.activity.R;
import net.calmedor.activity.VideoActivity;
import net.calmedor.activity.VideoInfoActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import support.AppCase;

/** Ways into the video screens, and what they show, for the video and favourite tests. */
abstract class VideoCase extends AppCase {
	static final int[] SLOTS = { R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4, R.id.imageView5,
			R.id.imageView6, R.id.imageView7 };

	/** Home → 视频, once its first page is in. */
	VideoActivity openVideos() throws Exception {
		Activity a = openSection(openHome(), 3);
		assertTrue(a instanceof VideoActivity);
		host.idle(1500);
		return (VideoActivity) a;
	}

	/** Taps the list's slot (0..6) and returns the details once loaded. */
	VideoInfoActivity openSlot(Activity list, int slot) throws Exception {
		tapPage(list, SLOTS[slot]);
		Activity a = host.next(3000);
		assertTrue(a instanceof VideoInfoActivity);
		host.idle(1500);
		return (VideoInfoActivity) a;
	}

	/** The details' comment button, and the comment screen it opens. */
	Activity openComments(VideoInfoActivity info) throws Exception {
		tapPage(info, R.id.bottom_menu_comments);
		Activity comments = host.next(3000);
		host.idle(300);
		return comments;
	}

	/** The back key on a screen; the host hands its result to the screen that started it. */
	void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		host.idle(1000);
	}

	/** Every network of the device disconnected. */
	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo ni : cm.getAllNetworkInfo()) {
			shadowOf(cm).setNetworkInfo(ni.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					ni.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
		}
	}

	/** The device's networks connect again. */
	static void online() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo ni : cm.getAllNetworkInfo()) {
			shadowOf(cm).setNetworkInfo(ni.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ni.getType(), 0, true, NetworkInfo.State.CONNECTED));
		}
	}

	/** A tap on a view of the shown page. */
	static void tapPage(Activity a, int id) {
		tap(page(a).findViewById(id));
	}

	/** The page shown: the flipper's current child, or the whole screen. */
	static View page(Activity a) {
		ViewFlipper f = (ViewFlipper) a.findViewById(R.id.ViewFlipper);
		return f != null ? f.getCurrentView() : a.getWindow().getDecorView();
	}

	static String text(Activity a, int id) {
		return ((TextView) page(a).findViewById(id)).getText().toString();
	}

	/** The drawable resource an image of the shown page shows. */
	static int icon(Activity a, int id) {
		return shadowOf(((ImageView) page(a).findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** A view with this id in the newest shown popup window holding one. */
	static View popup(int id) {
		WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
		String[] names = wm.getViewRootNames();
		for (int i = names.length - 1; i >= 0; i--) {
			View root = wm.getRootView(names[i]);
			View v = root == null ? null : root.findViewById(id);
			if (v != null && root.isShown()) {
				return v;
			}
		}
		return null;
	}

	static String popupText(int id) {
		View v = popup(id);
		assertNotNull("a popup shows view " + id, v);
		return ((TextView) v).getText().toString();
	}
}
