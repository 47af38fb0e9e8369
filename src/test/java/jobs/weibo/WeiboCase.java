package jobs.weibo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weibo.sdk.android.WeiboParameters;

import java.util.ArrayList;
import java.util.List;

import local.weibo.WeiboService;
import net.calmedor.activity.R;
import net.calmedor.vo.MyApplication;
import net.dortetra.activity.WeiBoHomeActivity;
import net.dortetra.activity.WeiboUpdater;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import support.AppCase;

/** Home → 微博 and the Weibo editor as a user reaches them, and what the Weibo replacement then holds. */
abstract class WeiboCase extends AppCase {
	static final String OFFICIAL_TOKEN = "2.00StandingTokenOfTheOfficialAccount";// the app's official account
	static final String ME = "2803301701";// the Weibo account signed in on this device

	/** Home → 微博, once the official timeline is in. */
	WeiBoHomeActivity openWeibo() throws Exception {
		final Activity a = openSection(openHome(), 2);
		assertTrue(a instanceof WeiBoHomeActivity);
		waitFor("the official timeline", () -> rows(list(a, R.information.aoisolainfolist)).size() > 0);
		return (WeiBoHomeActivity) a;
	}

	static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** The texts of the list's posts, top first, as their rows show them. */
	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			out.add(text(row(list, i - list.getHeaderViewsCount()), R.id.wbContent));
		}
		return out;
	}

	/** The row the list shows for its post i. */
	static View row(ListView list, int i) {
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	/** Scrolls the list as a finger does, to its end (direction 1) or its top (-1). */
	void scroll(ListView list, int direction) {
		for (int i = 0; i < 50 && list.canScrollList(direction); i++) {
			list.scrollListBy(direction * list.getHeight() / 2);
			host.idle(40);
		}
	}

	/** Taps post i of the list (on screen). */
	void tapRow(ListView list, int i) {
		press(list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition()));
	}

	/**
	 * The editor from Weibo's 发布 button: with no Weibo account bound the first tap signs in (the device's Weibo
	 * client answers), and a tap then opens it.
	 */
	WeiboUpdater editor(WeiBoHomeActivity home) throws Exception {
		if (!MyApplication.getUserinfo().isWeiboAuth()) {
			press(home.findViewById(R.id.weibo_bottom_menu_send));
			waitFor("the Weibo sign-in", () -> MyApplication.getUserinfo().isWeiboAuth());
		}
		press(home.findViewById(R.id.weibo_bottom_menu_send));
		Activity a = host.next(3000);
		assertTrue("the editor opens", a instanceof WeiboUpdater);
		host.idle(300);
		return (WeiboUpdater) a;
	}

	/**
	 * Taps the editor's 发送 and waits for the toast that tells the outcome. Weibo answers once the editor has closed
	 * and the screen below is back, as over a real network (the replacement would answer at once).
	 */
	String send(WeiboUpdater editor) throws Exception {
		final int toasts = ShadowToast.shownToastCount();
		synchronized (WeiboService.get()) {
			press(editor.findViewById(R.id.weiboUpdater_title_send));
		}
		waitFor("the answer", () -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	/** A tap once the screen has settled, and time for what it sets off. */
	void press(View v) {
		host.idle(300);
		tap(v);
		host.idle(300);
	}

	/** Taps the button of the dialog shown last. */
	void answer(int which) {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue("a dialog shows", d != null && d.isShowing());
		press(d.getButton(which));
	}

	static String dialogMessage() {
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
	}

	/** The content of the popup shown last. */
	static View popup() {
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue("a popup shows", w != null && w.isShowing());
		return w.getContentView();
	}

	static String text(View root, int id) {
		View v = root.findViewById(id);
		assertNotNull("view " + id, v);
		return ((TextView) v).getText().toString();
	}

	/** One call to the Weibo service as another client would make it, with the token and the "key", "value" pairs. */
	static JSONObject weibo(String api, String token, String... kv) throws Exception {
		WeiboParameters p = new WeiboParameters();
		p.add("access_token", token);
		for (int i = 0; i < kv.length; i += 2) {
			p.add(kv[i], kv[i + 1]);
		}
		return new JSONObject(WeiboService.get().call("https://api.weibo.com/2/" + api, "POST", p, ""));
	}

	/** 我的微博 from the bottom menu: the first tap signs in, the second shows my friends' timeline (7 posts). */
	ListView myTimeline(WeiBoHomeActivity home) throws Exception {
		press(home.findViewById(R.id.weibo_bottom_select));
		press(popup().findViewById(R.id.weibo_my_layout));
		waitFor("the Weibo sign-in", () -> MyApplication.getUserinfo().isWeiboAuth());
		press(home.findViewById(R.id.weibo_bottom_select));
		press(popup().findViewById(R.id.weibo_my_layout));
		final ListView mine = list(home, R.information.myinfolist);
		waitFor("my friends' timeline", () -> rows(mine).size() == 7);
		return mine;
	}

	/** The newest statuses of a Weibo user, newest first. */
	static JSONArray timeline(String uid) throws Exception {
		return weibo("statuses/user_timeline.json", OFFICIAL_TOKEN, "uid", uid).getJSONArray("statuses");
	}

	/** The comments a status holds, newest first. */
	static JSONArray comments(String statusId) throws Exception {
		return weibo("comments/show.json", OFFICIAL_TOKEN, "id", statusId, "count", "100").getJSONArray("comments");
	}

}
