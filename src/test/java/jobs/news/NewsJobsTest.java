/*
 * Drives the news section through its screens under Robolectric: each test opens Home → 情报 with
 * the NewsCase helpers, then taps or swipes views on the flipper's current page and waits for the
 * texts, pictures, toasts or stored comments that the stub server's data produce. An item's page
 * only counts as loaded after pageLoads has fetched its ShowContent URL and reported it finished,
 * so it follows every opening of an item or swipe to the next one. Tests that go offline or add
 * comments through ask change the phone's or the server's state for the rest of that test.
 */
package jobs.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import java.util.Arrays;

import net.calmedor.activity.CommentsOtherActivity;
import net.calmedor.activity.InformationActivity;
import net.calmedor.activity.InformationInfoActivity;
import net.calmedor.activity.R;
import net.calmedor.vo.MyApplication;
import net.dortetra.activity.WeiboUpdater;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The news list, an item's page, its comments, commenting and sharing, from Home → 情报. */
public class NewsJobsTest extends NewsCase {
	/**
	 * The prefix of an item's page URL; the item's number is appended, so the sixth headline loads
	 * SHOW + 6.
	 */
	static final String SHOW = "http://console.example/SolaConsole/ShowContent?conSultid=";

	/**
	 * Looked up anew on each call, because page() follows the flipper: after a swipe it returns
	 * page 2's picture view.
	 */
	static ImageView head(InformationActivity list) {
		return (ImageView) page(list).findViewById(R.id.info1_image);
	}

	/** Six headlines a page with dates and the head picture; a swipe turns to page 2 and back. */
	@Test
	public void browseNews() throws Exception {
		final InformationActivity list = openNews(null);
		// The headlines can be set while the loading dialog is still up, so its closing is awaited
		// before reading them.
		waitFor("the loading dialog gone", () -> !list.getPopViewDialog().isShowing());
		assertEquals("五一假期出游指南发布", text(page(list), R.id.info1_title));
		assertEquals("夜景拍摄的五个小技巧", text(page(list), R.id.info2_title));
		assertEquals("2013.04.24", text(page(list), R.id.info2_date));
		assertEquals("街头小吃地图更新", text(page(list), R.id.info6_title));
		// The picture arrives after the texts, so it is awaited; shows compares only the middle
		// pixel of the view and of the media file.
		waitFor("the head picture", () -> shows(head(list), "news1.png"));

		// A negative distance turns forward to page 2; the positive one below turns back to page
		// 1.
		swipe(list, -300);
		waitFor("page 2", () -> "2/2".equals(text(page(list), R.id.page_txt)));
		assertEquals("秋季骑行路线推荐", text(page(list), R.id.info1_title));
		assertEquals("2013.04.10", text(page(list), R.id.info2_date));
		waitFor("page 2's head picture", () -> shows(head(list), "news7.png"));
		swipe(list, 300);
		waitFor("page 1 again", () -> "1/2".equals(text(page(list), R.id.page_txt)));
		assertEquals("五一假期出游指南发布", text(page(list), R.id.info1_title));
	}

	/** Refresh reloads from page 1; offline it only says so. */
	@Test
	public void refreshNews() throws Exception {
		final InformationActivity list = openNews(null);
		swipe(list, -300);
		waitFor("page 2", () -> "2/2".equals(text(page(list), R.id.page_txt)));
		// Refresh from page 2 must both return to page 1 and reload its titles, so both are
		// awaited.
		press(page(list).findViewById(R.id.refresh_img));
		waitFor("page 1 reloaded", () -> "1/2".equals(text(page(list), R.id.page_txt))
				&& "五一假期出游指南发布".equals(text(page(list), R.id.info1_title)));

		// Offline, refresh does not reload; it only shows the toast, which is checked at once.
		offline();
		press(page(list).findViewById(R.id.refresh_img));
		assertEquals(list.getString(R.string.toast_network_idel), ShadowToast.getTextOfLatestToast());
	}

	/** An item shows its ShowContent page; a swipe reads the next one; back, the list is at that item's page. */
	@Test
	public void readNewsItem() throws Exception {
		final InformationActivity list = openNews(null);
		// The sixth headline is the last of page 1, so a forward swipe reaches item 7, which heads
		// page 2.
		InformationInfoActivity item = openItem(list, R.id.information_6, "街头小吃地图更新");
		assertEquals(SHOW + 6, shadowOf(web(item)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web(item).getVisibility());

		swipe(item, -300);
		pageLoads(item, "秋季骑行路线推荐");
		assertEquals(SHOW + 7, shadowOf(web(item)).getLastLoadedUrl());

		// Back hands the item read last to the list, which then shows the page holding item 7,
		// that is page 2.
		back(item);
		waitFor("the list at page 2", () -> "2/2".equals(text(page(list), R.id.page_txt)));
		assertEquals("秋季骑行路线推荐", text(page(list), R.id.info1_title));
		waitFor("page 2's head picture", () -> shows(head(list), "news7.png"));
	}

	/** Comments come after the page, ten at a time, newest first; "more" adds the rest; refresh starts again. */
	@Test
	public void newsComments() throws Exception {
		final InformationInfoActivity item = newsWithTwelveComments();
		final int listId = R.id.information_info_comments_list;
		// Twelve comments, newest first: the first ten run from 评论12 down to 评论3, so "more"
		// remains visible.
		assertEquals("评论12", rows(item, listId).get(0));
		assertEquals(View.VISIBLE, page(item).findViewById(R.id.information_more).getVisibility());

		more(item, R.id.information_more);
		// "More" fetches the remaining two, which puts 评论1 last at index 11 and hides "more".
		waitFor("all twelve", () -> rows(item, listId).size() == 12);
		assertEquals("评论1", rows(item, listId).get(11));
		assertEquals(View.GONE, page(item).findViewById(R.id.information_more).getVisibility());

		// Added straight on the server, so only a refresh can show it: ten rows again, with 评论13
		// at the top.
		ask("addnewsreply", "userid", 2, "newsid", 1, "replycontext", "评论13", "fatherids", "");
		press(page(item).findViewById(R.id.bottom_menu_t_refresh));
		waitFor("page 1 again", () -> rows(item, listId).size() == 10 && "评论13".equals(rows(item, listId).get(0)));
		waitFor("the loading dialog to go", () -> !popupShows());
	}

	/** A logged-in user's comment is stored and shown at the top as "刚刚". */
	@Test
	public void commentOnNews() throws Exception {
		InformationActivity list = openNews("demo@example.com");
		InformationInfoActivity item = openItem(list, R.id.information_2, "夜景拍摄的五个小技巧");
		CommentsOtherActivity editor = comment(item, "拍得真好");
		assertEquals("136", text(editor.getWindow().getDecorView(), R.id.comments_content_size));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// Read back from the server, which shows the item got exactly this one comment.
		assertEquals(Arrays.asList("拍得真好"), stored("newsreply", "newsid", 2));

		back(editor);
		// Child 0 is the newest row, where the sent comment is expected.
		View row = ((android.view.ViewGroup) page(item).findViewById(R.id.information_info_comments_list)).getChildAt(0);
		assertEquals("拍得真好", text(row, R.id.trip_info_comments_content));
		assertEquals("刚刚", text(row, R.id.trip_info_comments_content_how_long_ago));
		assertEquals(MyApplication.getUserinfo().getNickname(), text(row, R.id.trip_info_comments_author));
	}

	/** SMS carries the item (logged out: no invite code); Weibo signs in first, then opens the editor with the text. */
	@Test
	public void shareNews() throws Exception {
		InformationActivity list = openNews(null);
		InformationInfoActivity item = openItem(list, R.id.information_3, "雪山徒步安全须知");
		press(page(item).findViewById(R.id.bottom_menu_t_forward));
		press(popup().findViewById(R.id.forward_msg));
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		// Logged out, the invite code is left empty and the user shows as -1.
		assertEquals("这条资讯值得一看（资讯号3）。邀请码：（来自用户-1）", sms.getStringExtra("sms_body"));

		// The first Weibo tap only signs in; the second opens the editor, whose text carries the
		// new user's id as both invite code and sender.
		int uid = weiboSignIn(item);
		press(page(item).findViewById(R.id.bottom_menu_t_forward));
		press(popup().findViewById(R.id.forward_sina_weibo));
		Activity editor = host.next(3000);
		assertTrue(editor instanceof WeiboUpdater);
		assertEquals("这条资讯值得一看（资讯号3）。邀请码：" + uid + "（来自用户" + uid + "）",
				text(editor.getWindow().getDecorView(), R.id.weiboUpdater_edit));
	}
}
