package jobs.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Collections;

import net.calmedor.activity.CommentsOtherActivity;
import net.calmedor.activity.HomeActivity;
import net.calmedor.activity.InformationActivity;
import net.calmedor.activity.InformationInfoActivity;
import net.calmedor.activity.R;
import net.calmedor.activity.TripActivity;
import net.calmedor.activity.TripInfoActivity;
import net.calmedor.activity.UserLoginActivity;
import net.calmedor.vo.MyApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;


/** The rules the news and trip comment jobs rest on. */
public class NewsRulesTest extends NewsCase {
	/** Sending nothing is refused and stores nothing; the text stops at 140 characters. */
	@Test
	public void emptyCommentRefused() throws Exception {
		InformationActivity list = openNews("demo@example.com");
		InformationInfoActivity item = openItem(list, R.id.information_1, "五一假期出游指南发布");
		CommentsOtherActivity editor = comment(item, "");
		assertEquals("请输入评论信息", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
		assertEquals(Collections.emptyList(), stored("newsreply", "newsid", 1));

		EditText text = (EditText) editor.findViewById(R.id.comments_content);
		text.setText(new String(new char[150]).replace('\0', '好'));
		assertEquals(140, text.getText().length());
		assertEquals("0", text(editor.getWindow().getDecorView(), R.id.comments_content_size));
	}

	/** Logged out, 评论 asks to log in first, and 登录 opens the login screen. */
	@Test
	public void loggedOutCommentAsksLogin() throws Exception {
		InformationActivity list = openNews(null);
		InformationInfoActivity item = openItem(list, R.id.information_2, "夜景拍摄的五个小技巧");
		press(page(item).findViewById(R.id.bottom_menu_t_comments));
		assertEquals("请先登录", text(popup(), R.id.aoisola_dialog_title));
		press(popup().findViewById(R.id.aoisola_dialog_btn1));
		Activity login = host.next(3000);
		assertTrue(login instanceof UserLoginActivity);
	}

	/** A trip's comments come ten at a time; "more" fetches the next page and goes when it is not full. */
	@Test
	public void commentsPastFirstPage() throws Exception {
		for (int i = 1; i <= 11; i++) {
			ask("addtripreply", "userid", 2, "tripid", 3, "replycontext", "第" + i + "条", "fatherids", "");
		}
		TripActivity trips = openTrips(null);
		final TripInfoActivity trip = (TripInfoActivity) open(trips, R.id.trip_item_3);
		waitFor("the first page", () -> rows(trip, R.id.trip_info_comments_list).size() == 10);
		assertEquals("第11条", rows(trip, R.id.trip_info_comments_list).get(0));
		assertEquals(View.VISIBLE, page(trip).findViewById(R.id.tvmore).getVisibility());

		more(trip, R.id.trip_more);
		waitFor("the second page", () -> rows(trip, R.id.trip_info_comments_list).size() == 11);
		assertEquals("第1条", rows(trip, R.id.trip_info_comments_list).get(10));
		assertEquals(View.GONE, page(trip).findViewById(R.id.trip_more).getVisibility());
	}

	/** A comment posted earlier is listed, from the server, when the item is opened again. */
	@Test
	public void earlierCommentListed() throws Exception {
		InformationActivity list = openNews("demo@example.com");
		InformationInfoActivity item = openItem(list, R.id.information_4, "新一期图册上线");
		back(comment(item, "期待"));
		back(item);

		final InformationInfoActivity again = openItem(list, R.id.information_4, "新一期图册上线");
		waitFor("the comment", () -> rows(again, R.id.information_info_comments_list).size() == 1);
		View row = ((ViewGroup) page(again).findViewById(R.id.information_info_comments_list)).getChildAt(0);
		assertEquals("期待", text(row, R.id.trip_info_comments_content));
		assertEquals(MyApplication.getUserinfo().getNickname(), text(row, R.id.trip_info_comments_author));
		assertNotEquals("刚刚", text(row, R.id.trip_info_comments_content_how_long_ago));
	}

	/** A comment sent while offline is refused with a note; sent again once the network is back, it is stored. */
	@Test
	public void commentSentOnceNetworkIsBack() throws Exception {
		InformationActivity list = openNews("demo@example.com");
		InformationInfoActivity item = openItem(list, R.id.information_3, "雪山徒步安全须知");
		offline();
		CommentsOtherActivity editor = comment(item, "结伴同行");
		assertEquals("网络连接错误", ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.emptyList(), stored("newsreply", "newsid", 3));

		online();
		final int toasts = ShadowToast.shownToastCount();
		tap(editor, R.id.comments_top_send);
		waitFor("the answer", () -> ShadowToast.shownToastCount() > toasts);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("结伴同行"), stored("newsreply", "newsid", 3));
	}

	/** A page whose load failed shows, with its comments, when the user swipes back to it. */
	@Test
	public void failedPageShowsOnReturn() throws Exception {
		ask("addnewsreply", "userid", 2, "newsid", 1, "replycontext", "很实用", "fatherids", "");
		InformationActivity list = openNews(null);
		final InformationInfoActivity item = (InformationInfoActivity) open(list, R.id.information_1);
		waitFor("the page's URL", () -> shadowOf(web(item)).getLastLoadedUrl() != null);
		WebView web = web(item);
		String url = shadowOf(web).getLastLoadedUrl();
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, url, null);
		client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_RESET", url);
		client.onPageFinished(web, url);
		assertEquals(View.GONE, web.getVisibility());

		swipe(item, -300);
		host.idle(1000);
		swipe(item, 300);
		host.idle(1000);
		assertEquals(web, web(item));
		client.onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
		pageLoads(item, "五一假期出游指南发布");
		assertEquals(View.VISIBLE, web.getVisibility());
		waitFor("the comment", () -> Arrays.asList("很实用").equals(rows(item, R.id.information_info_comments_list)));
	}

	/** When fetching more comments fails, "more" is offered again and fetches them once the server answers. */
	@Test
	public void moreWorksAgainAfterFailedFetch() throws Exception {
		final InformationInfoActivity item = newsWithTwelveComments();
		moreFailsAndIsOfferedAgain(item, R.id.information_more);
		more(item, R.id.information_more);
		waitFor("all twelve", () -> rows(item, R.id.information_info_comments_list).size() == 12);
	}

	/** The same for a trip's comments. */
	@Test
	public void tripMoreWorksAgainAfterFailedFetch() throws Exception {
		for (int i = 1; i <= 11; i++) {
			ask("addtripreply", "userid", 2, "tripid", 3, "replycontext", "第" + i + "条", "fatherids", "");
		}
		TripActivity trips = openTrips(null);
		final TripInfoActivity trip = (TripInfoActivity) open(trips, R.id.trip_item_3);
		waitFor("the first page", () -> rows(trip, R.id.trip_info_comments_list).size() == 10);
		moreFailsAndIsOfferedAgain(trip, R.id.trip_more);
		more(trip, R.id.trip_more);
		waitFor("the second page", () -> rows(trip, R.id.trip_info_comments_list).size() == 11);
	}

	/** Trips that can't be fetched (none cached) are told, and the loading dialog goes. */
	@Test
	public void failedTripsAreTold() throws Exception {
		HomeActivity home = openHome();
		serverUnreachable();
		try {
			final TripActivity trips = (TripActivity) openSection(home, 0);
			waitFor("told", () -> ShadowToast.showedToast("网络繁忙，请稍后再试"));
			host.idle(500);
			assertFalse(trips.getPopViewDialog().isShowing());
		} finally {
			StubServer.setProxy(server.getPort());
		}
	}
}
