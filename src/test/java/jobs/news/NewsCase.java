package jobs.news;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calmedor.activity.BaseActivity;
import net.calmedor.activity.CommentsOtherActivity;
import net.calmedor.activity.HomeActivity;
import net.calmedor.activity.InformationActivity;
import net.calmedor.activity.InformationInfoActivity;
import net.calmedor.activity.R;
import net.calmedor.activity.TripActivity;
import net.calmedor.util.HttpUtil;
import net.calmedor.vo.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import support.AppCase;

/**
 * News (Home → 情报) and trips (Home → 旅游) as a user reaches them. The WebView's part (fetching ShowContent and
 * telling the page finished) is the host's, done here.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class NewsCase extends AppCase {
	/** Home (logged in as email unless null) → 情报, once page 1 has its headlines. */
	InformationActivity openNews(String email) throws Exception {
		HomeActivity home = openHome();
		login(email);
		final InformationActivity news = (InformationActivity) openSection(home, 6);
		waitFor("headlines", () -> "1/2".equals(text(page(news), R.id.page_txt)) && text(page(news), R.id.info1_title).length() > 0);
		return news;
	}

	/** Home (logged in as email unless null) → 旅游, once page 1 has its trips. */
	TripActivity openTrips(String email) throws Exception {
		HomeActivity home = openHome();
		login(email);
		final TripActivity trips = (TripActivity) openSection(home, 0);
		waitFor("trips", () -> "1/2".equals(text(page(trips), R.id.page_txt)));
		return trips;
	}

	/** Taps the view of the page shown and returns the screen it opens. */
	Activity open(BaseActivity a, int id) throws Exception {
		press(page(a).findViewById(id));
		Activity next = host.next(3000);
		assertNotNull("a screen opens", next);
		return next;
	}

	/** Opens a headline of the list and lets its ShowContent page (with that title) load. */
	InformationInfoActivity openItem(InformationActivity list, int id, String title) throws Exception {
		InformationInfoActivity item = (InformationInfoActivity) open(list, id);
		pageLoads(item, title);
		return item;
	}

	/**
	 * The WebView's part: fetches the URL it was given (through the proxy, as the engine would), checks the page has the
	 * text, and reports the page finished to the app.
	 */
	void pageLoads(InformationInfoActivity item, String text) throws Exception {
		waitFor("the page's URL", () -> page(item) != null && shadowOf(web(item)).getLastLoadedUrl() != null);
		WebView web = web(item);
		String url = shadowOf(web).getLastLoadedUrl();
		String html = new String(get(url), "UTF-8");
		assertTrue(url + " gives the item's page", html.contains(text));
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		host.idle(300);
	}

	WebView web(InformationInfoActivity item) {
		return (WebView) page(item).findViewById(R.id.webview_information_info);
	}

	/** The comment editor: opened by the bottom menu's 评论, given the text, sent; returns it once it has answered. */
	CommentsOtherActivity comment(BaseActivity detail, String text) throws Exception {
		final CommentsOtherActivity editor = (CommentsOtherActivity) open(detail, R.id.bottom_menu_t_comments);
		host.idle(300);
		((EditText) editor.findViewById(R.id.comments_content)).setText(text);
		final int toasts = ShadowToast.shownToastCount();
		tap(editor, R.id.comments_top_send);
		waitFor("the answer", () -> ShadowToast.shownToastCount() > toasts);
		return editor;
	}

	/** A tap once the screen has settled, and time for what it sets off. */
	void press(View v) {
		host.idle(300);
		tap(v);
		host.idle(300);
	}

	/**
	 * Share → 新浪微博 with no Weibo account logged in: the Weibo sign-in runs (registering a Weibo user) and no editor
	 * opens. Returns the new user's id.
	 */
	int weiboSignIn(BaseActivity detail) throws Exception {
		press(page(detail).findViewById(R.id.bottom_menu_t_forward));
		press(popup().findViewById(R.id.forward_sina_weibo));
		waitFor("Weibo sign-in", () -> MyApplication.getUserinfo().getSource() == 1 && MyApplication.getUserinfo().isWeiboAuth());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		return MyApplication.getUserinfo().getUserid();
	}

	/** Back from a screen (by its bottom menu's back, unless it finished itself); its result goes to the one below. */
	void back(BaseActivity child) {
		if (!child.isFinishing()) {
			press(page(child).findViewById(R.id.bottom_menu_t_back));
		}
		host.idle(500);
	}

	/** Scrolls the page to its end, as a finger would, and taps its "more" row. */
	void more(BaseActivity a, int id) {
		ScrollView sv = (ScrollView) page(a).findViewById(a instanceof InformationInfoActivity ? R.id.information_scrollview
				: R.id.trip_info_scrollview);
		sv.fullScroll(View.FOCUS_DOWN);
		press(page(a).findViewById(id));
	}

	/** Twelve comments on the first news item, whose details open with the newest ten. */
	InformationInfoActivity newsWithTwelveComments() throws Exception {
		for (int i = 1; i <= 12; i++) {
			ask("addnewsreply", "userid", 2, "newsid", 1, "replycontext", "评论" + i, "fatherids", "");
		}
		final InformationInfoActivity item = openItem(openNews(null), R.id.information_1, "五一假期出游指南发布");
		waitFor("ten comments", () -> rows(item, R.id.information_info_comments_list).size() == 10);
		return item;
	}

	/** "more" tapped while the server is unreachable: the fetch fails and "more" is offered again. */
	void moreFailsAndIsOfferedAgain(final BaseActivity detail, int moreId) throws Exception {
		serverUnreachable();
		try {
			more(detail, moreId);
			waitFor("more offered again", () -> page(detail).findViewById(R.id.tvmore).getVisibility() == View.VISIBLE
					&& page(detail).findViewById(R.id.pbloadingbar).getVisibility() == View.GONE);
		} finally {
			StubServer.setProxy(server.getPort());
		}
	}

	/** The texts of the comment rows in the list shown. */
	static List<String> rows(BaseActivity a, int listId) {
		ViewGroup list = (ViewGroup) page(a).findViewById(listId);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(text(list.getChildAt(i), R.id.trip_info_comments_content));
		}
		return out;
	}

	static View page(BaseActivity a) {
		return a.m_Flipper.getCurrentView();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A call to the backend replacement as another client would make it; returns its responseMap. */
	static JSONObject ask(String call, Object... kv) throws Exception {
		Map<String, Object> param = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			param.put((String) kv[i], kv[i + 1]);
		}
		String json = new String(get("http://service.example/AppService/" + call + "?" + HttpUtil.MapToParam(param)), "UTF-8");
		return new JSONObject(json).getJSONObject("responseMap");
	}

	/** The texts of the comments the replacement stored on an item (newest first). */
	static List<String> stored(String call, String idKey, int id) throws Exception {
		JSONArray list = ask(call, idKey, id, "page", 1, "count", 100).getJSONArray(call + "list");
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.length(); i++) {
			out.add(list.getJSONObject(i).getString("replycontext"));
		}
		return out;
	}

	static byte[] get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = c.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** Whether the image view shows the media file's picture (a solid colour each): its middle pixels agree. */
	static boolean shows(ImageView v, String media) throws Exception {
		if (!(v.getDrawable() instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap shown = ((BitmapDrawable) v.getDrawable()).getBitmap();
		byte[] file = get("http://service.example/media/" + media);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap want = BitmapFactory.decodeByteArray(file, 0, file.length, opt);
		return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == want.getPixel(want.getWidth() / 2, want.getHeight() / 2);
	}

	/** The phone loses its networks. */
	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo n : cm.getAllNetworkInfo()) {
			shadowOf(cm).setNetworkInfo(n.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					n.getType(), n.getSubtype(), true, NetworkInfo.State.DISCONNECTED));
		}
	}

	/** The phone's networks connect again. */
	static void online() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo n : cm.getAllNetworkInfo()) {
			shadowOf(cm).setNetworkInfo(n.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					n.getType(), n.getSubtype(), true, NetworkInfo.State.CONNECTED));
		}
	}

	/** Whether the popup shown last (a dialog, the loading one too) is still up. */
	static boolean popupShows() {
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return w != null && w.isShowing();
	}

	/** The content of the popup shown last (the app's popups and dialogs). */
	static View popup() {
		assertTrue("a popup shows", popupShows());
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

}
