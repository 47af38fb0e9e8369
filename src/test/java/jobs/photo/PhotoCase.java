package jobs.photo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import net.calmedor.activity.BaseActivity;
import net.calmedor.activity.HomeActivity;
import net.calmedor.activity.ImageBrowseActivity;
import net.calmedor.activity.PhotoActivity;
import net.calmedor.activity.PhotoInfoActivity;
import net.calmedor.activity.PhotoSetBrowseActivity;
import net.calmedor.activity.R;
import net.calmedor.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import support.AppCase;

/** The photo section's ways in (Home → 图片 → an album → its pictures), and a look at what the backend stored. */
public abstract class PhotoCase extends AppCase {
	static final int[] SLOTS = { R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4, R.id.imageView5,
			R.id.imageView6, R.id.imageView7 };
	static final int[] CELLS = { R.id.photo_imageView1, R.id.photo_imageView2, R.id.photo_imageView3,
			R.id.photo_imageView4, R.id.photo_imageView5 };

	/** Home (then logged in as email, unless null) → 图片, once the first page of covers has its titles. */
	PhotoActivity openPhotos(String email) throws Exception {
		HomeActivity home = openHome();
		if (email != null) {
			login(email);
		}
		final PhotoActivity photo = (PhotoActivity) openSection(home, 4);
		waitFor("album titles", () -> text(photo.m_Flipper.getCurrentView(), R.id.imageView1_txt).length() > 0);
		return photo;
	}

	/** Taps cover slot (0-6) of the page shown and returns the album's details once loaded. */
	PhotoInfoActivity openAlbum(PhotoActivity photo, int slot) throws Exception {
		final PhotoInfoActivity info;
		// The backend answers only once the screen is laid out, as a network slower than a frame does: the
		// screen waits in a loop on the main thread for its cover's size when the (cached) cover comes first.
		synchronized (server) {
			tap(photo.m_Flipper.getCurrentView().findViewById(SLOTS[slot]));
			info = (PhotoInfoActivity) host.next(3000);
			assertNotNull("the album's details open", info);
			host.idle(100);
		}
		waitFor("album details", () -> text(info.m_Flipper.getCurrentView(), R.id.photo_info_introduce_content).length() > 0);
		return info;
	}

	/** Buy button of a paid album not owned → the popup's 预览: its pictures, locked. */
	PhotoSetBrowseActivity preview(PhotoInfoActivity info) throws Exception {
		tap(info.m_Flipper.getCurrentView().findViewById(R.id.photo_info_buy_btn));
		host.idle(300);
		tap(popup().findViewById(R.id.aoisola_dialog_btn2));
		Activity browse = host.next(3000);
		assertTrue(browse instanceof PhotoSetBrowseActivity);
		return (PhotoSetBrowseActivity) browse;
	}

	/** Album 1 (free): cover → its pictures → picture i full-screen, loaded. */
	ImageBrowseActivity openViewer(String email, int i) throws Exception {
		PhotoInfoActivity info = openAlbum(openPhotos(email), 0);
		tap(info.m_Flipper.getCurrentView().findViewById(R.id.photo_info_front_cover));
		final PhotoSetBrowseActivity browse = (PhotoSetBrowseActivity) host.next(3000);
		waitFor("pictures", () -> shows(browse, CELLS[0]));
		tap(browse.m_Flipper.getCurrentView().findViewById(CELLS[i]));
		final ImageBrowseActivity viewer = (ImageBrowseActivity) host.next(3000);
		assertNotNull(viewer);
		waitFor("picture", () -> loaded(viewer));
		return viewer;
	}

	/** What the backend replacement answers to a call (its responseMap), asked directly over HTTP. */
	static JSONObject ask(String call, Map<String, Object> param) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://service.example/AppService/" + call + "?"
				+ HttpUtil.MapToParam(param)).openConnection();
		InputStream in = c.getInputStream();
		try {
			return new JSONObject(HttpUtil.inputStreamString(in)).getJSONObject("responseMap");
		} finally {
			in.close();
		}
	}

	static Map<String, Object> param(Object... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static int score(int userid) throws Exception {
		return ask("myintegral", param("userid", userid)).getInt("score");
	}

	static boolean favourite(int userid, int picid) throws Exception {
		JSONArray pics = ask("albumpictures", param("userid", userid, "albid", picid / 100, "page", 1, "count", 54))
				.getJSONArray("pictureslist");
		for (int i = 0; i < pics.length(); i++) {
			if (pics.getJSONObject(i).getInt("picid") == picid) {
				return pics.getJSONObject(i).getBoolean("isfavorite");
			}
		}
		return false;
	}

	/** The content of the popup shown last (the app's own popups and dialogs). */
	static View popup() {
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue("a popup shows", w != null && w.isShowing());
		return w.getContentView();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static boolean loaded(ImageBrowseActivity viewer) {
		ImageView image = (ImageView) viewer.m_Flipper.getCurrentView();
		return image.getScaleType() == ImageView.ScaleType.MATRIX && image.getDrawable() instanceof BitmapDrawable;
	}

	/** A picture (not the lock) is drawn in cell id of the page shown. */
	static boolean shows(BaseActivity a, int id) {
		ImageView v = (ImageView) a.m_Flipper.getCurrentView().findViewById(id);
		return v.getDrawable() instanceof BitmapDrawable && shadowOf(v.getDrawable()).getCreatedFromResId() != R.drawable.lock;
	}

	static boolean isLock(BaseActivity a, int id) {
		return drawableOf(a.m_Flipper.getCurrentView(), id) == R.drawable.lock;
	}

	/** The drawable resource shown by an ImageView (0: none, -1: a picture). */
	static int drawableOf(View root, int id) {
		ImageView v = (ImageView) root.findViewById(id);
		return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
	}

}
