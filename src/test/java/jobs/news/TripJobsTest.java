/*
 * Drives the trip section through its screens and checks what they show against fixed data and
 * against the backend's own answers. Each test starts from openTrips, logged in or not, and may
 * first seed comments with ask so that the screen has to fetch them. The helpers reach into the
 * screen: item finds a list slot, openTrip opens one and waits for its text, and picture checks
 * the trip image. Long trip texts are never written out: tripText asks the backend directly, and
 * the screen is compared with that answer.
 */
package jobs.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import java.util.Arrays;

import net.calmedor.activity.CommentsOtherActivity;
import net.calmedor.activity.R;
import net.calmedor.activity.TripActivity;
import net.calmedor.activity.TripInfoActivity;
import net.dortetra.activity.WeiboUpdater;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The trip list, a trip's details and picture, its comments and commenting, and sharing, from Home → 旅游. */
public class TripJobsTest extends NewsCase {
	/**
	 * The trip comment list; rows reads its entries and getChildAt reaches a single row.
	 */
	static final int LIST = R.id.trip_info_comments_list;

	/**
	 * Slot ids are searched under page(trips) rather than the activity window.
	 */
	static View item(TripActivity trips, int slot) {
		return page(trips).findViewById(slot);
	}

	/** Opens the trip in the slot and waits for its text from the server. */
	TripInfoActivity openTrip(TripActivity trips, int slot, final String content) throws Exception {
		final TripInfoActivity trip = (TripInfoActivity) open(trips, slot);
		// Polls until the screen's text equals content; a wrong or missing text ends in waitFor's
		// failure, not in a null.
		waitFor("the trip's text", () -> content.equals(text(page(trip), R.id.trip_info_content)));
		return trip;
	}

	/** The trip's text as the replacement keeps it. */
	static String tripText(int tripid) throws Exception {
		// Reads the "tripcontext" field of the backend's answer for this trip id.
		return ask("tripinfocontext", "tripid", tripid).getString("tripcontext");
	}

	/**
	 * True once the trip image view draws media, as judged by shows.
	 */
	static boolean picture(TripInfoActivity trip, String media) throws Exception {
		return shows((ImageView) page(trip).findViewById(R.id.trip_info_img), media);
	}

	/** Seven trips a page with date, 12-hour time, place and comment count; swipe to page 2; refresh. */
	@Test
	public void browseTrips() throws Exception {
		final TripActivity trips = openTrips(null);
		// Slots are read only after the loading dialog is gone, so the first page is already
		// filled.
		waitFor("the loading dialog gone", () -> !trips.getPopViewDialog().isShowing());
		View first = item(trips, R.id.trip_item_1);
		assertEquals("周末郊野公园徒步", text(first, R.id.trip_name_txt));
		assertEquals("5月", text(first, R.id.trip_month_txt));
		assertEquals("4", text(first, R.id.trip_day_txt));
		// Times show in 12-hour form with an AM/PM prefix; the next slot proves that 12:40 counts
		// as PM.
		assertEquals("AM 08:30", text(first, R.id.trip_time_txt));
		assertEquals("北京 香山公园东门", text(first, R.id.trip_address_txt));
		assertEquals("36", text(first, R.id.trip_comments_count));
		assertEquals("PM 12:40", text(item(trips, R.id.trip_item_2), R.id.trip_time_txt));

		// A negative swipe turns to the next page; page_txt reads "current/total".
		swipe(trips, -300);
		waitFor("page 2", () -> "2/2".equals(text(page(trips), R.id.page_txt)));
		assertEquals("亲子植物园探索", text(item(trips, R.id.trip_item_1), R.id.trip_name_txt));
		assertEquals("PM 02:00", text(item(trips, R.id.trip_item_2), R.id.trip_time_txt));
		// Page 2 holds only two trips, so the third slot is not visible.
		assertNotEquals(View.VISIBLE, item(trips, R.id.trip_item_3).getVisibility());

		// Refresh goes back to page 1, not just reloading page 2.
		press(page(trips).findViewById(R.id.refresh_img));
		waitFor("page 1 reloaded", () -> "1/2".equals(text(page(trips), R.id.page_txt))
				&& "周末郊野公园徒步".equals(text(item(trips, R.id.trip_item_1), R.id.trip_name_txt)));
	}

	/** A trip's organiser, time, place, text and picture; a swipe shows the next; back, the list is at its page. */
	@Test
	public void readTrip() throws Exception {
		final TripActivity trips = openTrips(null);
		// Slot 7 is the last trip of page 1, so the swipe below brings trip 8, the first of page
		// 2; that is why the list is found at page 2 after back.
		final TripInfoActivity trip = openTrip(trips, R.id.trip_item_7, tripText(7));
		assertEquals("草原骑马体验", text(page(trip), R.id.trip_info_topic));
		assertEquals("承办方：草原向导老王", text(page(trip), R.id.trip_info_promotional));
		assertEquals("时间：2013-06-08 10:00:00", text(page(trip), R.id.trip_info_time));
		waitFor("the trip's picture", () -> picture(trip, "trip7.png"));

		swipe(trip, -300);
		waitFor("the next trip", () -> "亲子植物园探索".equals(text(page(trip), R.id.trip_info_topic)));
		assertEquals("地点：深圳 仙湖植物园", text(page(trip), R.id.trip_info_locale));
		waitFor("its text", () -> tripText(8).equals(text(page(trip), R.id.trip_info_content)));
		waitFor("its picture", () -> picture(trip, "trip8.png"));

		back(trip);
		waitFor("the list at page 2", () -> "2/2".equals(text(page(trips), R.id.page_txt)));
		assertEquals("亲子植物园探索", text(item(trips, R.id.trip_item_1), R.id.trip_name_txt));
	}

	/** The trip's comments; a logged-in user's comment is stored and shown on top; refresh lists the stored ones. */
	@Test
	public void tripComments() throws Exception {
		// Seeded by user 2 before the screen opens, so the comment can only come from the server.
		ask("addtripreply", "userid", 2, "tripid", 1, "replycontext", "上次去过，风景很好", "fatherids", "");
		final TripActivity trips = openTrips("demo@example.com");
		final TripInfoActivity trip = openTrip(trips, R.id.trip_item_1, tripText(1));
		waitFor("the comment", () -> Arrays.asList("上次去过，风景很好").equals(rows(trip, LIST)));

		CommentsOtherActivity editor = comment(trip, "报名参加");
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// The backend keeps newest first: the new comment sits ahead of the seeded one.
		assertEquals(Arrays.asList("报名参加", "上次去过，风景很好"), stored("tripreply", "tripid", 1));
		back(editor);
		// Back on the trip, the new comment is already on top and marked "刚刚" without any refetch.
		assertEquals(Arrays.asList("报名参加", "上次去过，风景很好"), rows(trip, LIST));
		View mine = ((android.view.ViewGroup) page(trip).findViewById(LIST)).getChildAt(0);
		assertEquals("刚刚", text(mine, R.id.trip_info_comments_content_how_long_ago));

		// Added behind the screen's back; only the refresh below can bring it in.
		ask("addtripreply", "userid", 2, "tripid", 1, "replycontext", "同去", "fatherids", "");
		press(page(trip).findViewById(R.id.bottom_menu_t_refresh));
		waitFor("the stored comments", () -> Arrays.asList("同去", "报名参加", "上次去过，风景很好").equals(rows(trip, LIST)));
		// The test ends only after the loading dialog has closed, so no popup is left showing.
		waitFor("the loading dialog to go", () -> !popupShows());
	}

	/** Weibo signs in first; then SMS carries the trip and invite code, and Weibo opens the editor with it. */
	@Test
	public void shareTrip() throws Exception {
		TripActivity trips = openTrips(null);
		TripInfoActivity trip = openTrip(trips, R.id.trip_item_4, tripText(4));
		// The uid returned here appears twice in the invite text.
		int uid = weiboSignIn(trip);
		// The text is built from trip id 4 and the signed-in uid.
		String share = "我发现了一个不错的户外活动（活动号4），一起去吧！邀请码：" + uid + "（来自用户" + uid + "）";

		press(page(trip).findViewById(R.id.bottom_menu_t_forward));
		press(popup().findViewById(R.id.forward_msg));
		// The SMS goes out as ACTION_SENDTO, with the text in the "sms_body" extra.
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(share, sms.getStringExtra("sms_body"));

		// The share popup has to be opened again for the second channel.
		press(page(trip).findViewById(R.id.bottom_menu_t_forward));
		press(popup().findViewById(R.id.forward_sina_weibo));
		Activity editor = host.next(3000);
		assertTrue(editor instanceof WeiboUpdater);
		assertEquals(share, text(editor.getWindow().getDecorView(), R.id.weiboUpdater_edit));
	}
}
