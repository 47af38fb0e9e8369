package jobs.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.calmedor.activity.HomeActivity;
import net.calmedor.activity.MoreActivity;
import net.calmedor.activity.MyCollectionActivity;
import net.calmedor.activity.R;
import net.calmedor.activity.VideoActivity;
import net.calmedor.activity.VideoInfoActivity;
import net.calmedor.activity.VideoPlayerActivity;
import net.calmedor.dao.CommentDao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.CommentCalls;
import stubserver.ContentCalls;
import stubserver.SquareCalls;
import stubserver.StubServer;

/** The rules the video jobs rest on: the paid-content check, counting plays, buying, paging back, favourites. */
public class VideoRulesTest extends VideoCase {

	/** Taps play and returns the player it opens, or null. */
	Activity play(Activity info) throws Exception {
		tapPage(info, R.id.video_info_buy_btn);
		return host.next(1500);
	}

	static String url(Activity player) {
		return shadowOf((VideoView) player.findViewById(R.id.vv)).getVideoURIString();
	}

	/** A free video plays; a paid one asks a logged-out user to log in, and plays nothing; offline nothing opens. */
	@Test
	public void paidVideoAsksToBuyWhileFreePlays() throws Exception {
		VideoInfoActivity info = openSlot(openVideos(), 0);
		Activity player = play(info);
		assertTrue(url(player).endsWith("/video1.mp4"));
		back(player);
		swipe(info, -300);
		host.idle(1500);
		assertEquals("城市延时摄影", text(info, R.id.video_info_topic));
		assertNull(play(info));
		assertEquals("请先登录", popupText(R.id.aoisola_dialog_title));
		tap(popup(R.id.aoisola_dialog_btn2));
		swipe(info, 300);
		host.idle(1500);
		offline();
		assertNull(play(info));
		assertEquals("网络繁忙，请稍后再试", ShadowToast.getTextOfLatestToast());
	}

	/** A play is counted once, also when the player is made again on turning to landscape; each new play counts. */
	@Test
	public void playIsCountedOnce() throws Exception {
		VideoInfoActivity info = openSlot(openVideos(), 0);
		int plays = CommentCalls.videoPlays(1);
		Activity player = play(info);
		host.idle(500);
		assertEquals(plays + 1, CommentCalls.videoPlays(1));
		RuntimeEnvironment.setQualifiers("+land");
		player.recreate();
		host.idle(500);
		Activity again = host.top();
		assertTrue(again instanceof VideoPlayerActivity && again != player);
		assertTrue(url(again).endsWith("/video1.mp4"));
		assertEquals(plays + 1, CommentCalls.videoPlays(1));
		back(again);
		play(info);
		host.idle(500);
		assertEquals(plays + 2, CommentCalls.videoPlays(1));
	}

	/** Buying asks for the price, charges once, and opens the player with the bought video's own file. */
	@Test
	public void boughtVideoOpensWithItsOwnUrl() throws Exception {
		VideoActivity list = openVideos();
		login("demo@example.com");
		VideoInfoActivity info = openSlot(list, 1);
		assertNull(play(info));
		assertEquals("你要使用20空空币购买吗？", popupText(R.id.aoisola_dialog_context));
		tap(popup(R.id.aoisola_dialog_btn1));// 购买
		Activity player = host.next(3000);
		assertTrue(player instanceof VideoPlayerActivity);
		host.idle(300);
		assertEquals("城市延时摄影", text(player, R.id.media_title));
		assertTrue(url(player).endsWith("/video2.mp4"));
		assertTrue(CommentCalls.videoBought(1, 2));
		assertEquals(980, SquareCalls.score(1));
		back(player);
		assertTrue(url(play(info)).endsWith("/video2.mp4"));// owned: plays at once, no second charge
		assertEquals(980, SquareCalls.score(1));
	}

	/** Too few points open the top-up dialog and charge nothing; 预览 plays the preview, and is inert without one. */
	@Test
	public void tooFewPointsAndPreview() throws Exception {
		VideoActivity list = openVideos();
		login("guest@example.com");
		VideoInfoActivity info = openSlot(list, 2);
		play(info);
		tap(popup(R.id.aoisola_dialog_btn1));
		host.idle(1500);
		assertEquals("请购买空空币", popupText(R.id.aoisola_dialog_title));
		assertEquals(100, SquareCalls.score(2));
		assertFalse(CommentCalls.videoBought(2, 3));
		tap(popup(R.id.aoisola_dialog_btn2));
		play(info);
		tap(popup(R.id.aoisola_dialog_btn2));// 预览
		Activity player = host.next(3000);
		assertTrue(url(player).endsWith("/preview3.mp4"));
		back(player);
		swipe(info, -300);
		host.idle(1500);
		swipe(info, -300);
		host.idle(1500);
		assertEquals("古镇手艺人", text(info, R.id.video_info_topic));
		play(info);
		tap(popup(R.id.aoisola_dialog_btn2));// no preview
		assertNull(host.next(1000));
		assertEquals("你要使用30空空币购买吗？", popupText(R.id.aoisola_dialog_context));
	}

	/** Back from the 8th video (index 7, reached by swiping in the details) lands on page 2. */
	@Test
	public void backFromEighthVideoLandsOnPage2() throws Exception {
		VideoActivity list = openVideos();
		VideoInfoActivity info = openSlot(list, 6);
		swipe(info, -300);
		host.idle(1500);
		assertEquals("秋日骑行", text(info, R.id.video_info_topic));
		back(info);
		assertEquals("2/2", text(list, R.id.page_txt));
		assertEquals("秋日骑行", text(list, R.id.imageView1_txt));
	}

	/** Videos that can't be fetched are told, and the loading dialog goes. */
	@Test
	public void failedVideosAreTold() throws Exception {
		HomeActivity home = openHome();
		serverUnreachable();
		try {
			VideoActivity list = (VideoActivity) openSection(home, 3);
			waitFor("told", () -> ShadowToast.showedToast("网络繁忙，请稍后再试"));
			assertFalse(list.getPopViewDialog().isShowing());
		} finally {
			StubServer.setProxy(server.getPort());
		}
	}

	/** A page shows its hot videos first; a tap opens the video that its slot shows. */
	@Test
	public void slotOpensTheVideoItShows() throws Exception {
		ContentCalls.setHot("videos", 3, true);
		VideoActivity list = openVideos();
		assertEquals("海边冲浪体验", text(list, R.id.imageView3_txt));
		assertEquals("海边冲浪体验", text(openSlot(list, 2), R.id.video_info_topic));
	}

	/** What is favourited in the details, and only that, is listed under More → 收藏夹, newest first. */
	@Test
	public void favouritesListWhatWasFavourited() throws Exception {
		VideoActivity list = openVideos();
		login("demo@example.com");
		VideoInfoActivity info = openSlot(list, 0);
		for (int i = 0; i < 3; i++) {
			tapPage(info, R.id.bottom_menu_collection);
			host.idle(800);
			swipe(info, -300);
			host.idle(1500);
		}
		tapPage(info, R.id.bottom_menu_collection);// the 4th again: out
		host.idle(800);
		tapPage(info, R.id.bottom_menu_collection);
		host.idle(800);
		assertEquals(Arrays.asList(3, 2, 1), CommentCalls.favouriteIds(1, 1));
		back(info);
		back(list);
		Activity more = openSection((HomeActivity) host.top(), 7);
		assertTrue(more instanceof MoreActivity);
		tap(more, R.id.btn_favorite);
		Activity fav = host.next(3000);
		assertTrue(fav instanceof MyCollectionActivity);
		host.idle(1500);
		ListView videos = (ListView) fav.findViewById(R.id.my_collection_list);
		assertEquals(3, videos.getAdapter().getCount());
		assertEquals("登顶雪山全记录", ((TextView) videos.getChildAt(0).findViewById(R.id.collection_video_name)).getText());
		assertEquals("春游踏青小记", ((TextView) videos.getChildAt(2).findViewById(R.id.collection_video_name)).getText());
	}

	/** The details list a video's comments 10 at a time, newest first; 更多 adds the rest. */
	@Test
	public void commentsComeInPagesOfTen() throws Exception {
		VideoActivity list = openVideos();
		addElevenComments();
		VideoInfoActivity info = openSlot(list, 0);
		ViewGroup shown = (ViewGroup) page(info).findViewById(R.id.video_info_comments_list);
		assertEquals(10, shown.getChildCount());
		assertEquals("第11条", ((TextView) shown.getChildAt(0).findViewById(R.id.comments_content)).getText().toString());
		assertEquals(View.VISIBLE, page(info).findViewById(R.id.tvmore).getVisibility());
		for (int i = 0; i < 4; i++) {
			swipe(info, 0, -400);// up to the end of the list
			host.idle(300);
		}
		tapPage(info, R.id.video_more);
		host.idle(1500);
		assertEquals(11, shown.getChildCount());
		assertEquals("第1条", ((TextView) shown.getChildAt(10).findViewById(R.id.comments_content)).getText().toString());
		assertEquals(View.GONE, page(info).findViewById(R.id.video_more).getVisibility());
	}

	/** A comment sent while offline is refused with a note; sent again once the network is back, it is stored. */
	@Test
	public void commentSentOnceNetworkIsBack() throws Exception {
		VideoActivity list = openVideos();
		login("demo@example.com");
		VideoInfoActivity info = openSlot(list, 0);
		Activity comments = openComments(info);
		((EditText) comments.findViewById(R.id.comments_content)).setText("下次再去");
		offline();
		tapPage(comments, R.id.comments_top_send);
		host.idle(300);
		assertEquals("网络连接错误", ShadowToast.getTextOfLatestToast());
		online();
		tapPage(comments, R.id.comments_top_send);
		host.idle(1500);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("下次再去"), CommentCalls.videoCommentTexts(1));
	}

	/** When fetching more comments fails, "more" is offered again and fetches them once the server answers. */
	@Test
	public void moreWorksAgainAfterFailedFetch() throws Exception {
		VideoActivity list = openVideos();
		addElevenComments();
		VideoInfoActivity info = openSlot(list, 0);
		ViewGroup shown = (ViewGroup) page(info).findViewById(R.id.video_info_comments_list);
		assertEquals(10, shown.getChildCount());
		for (int i = 0; i < 4; i++) {
			swipe(info, 0, -400);// up to the end of the list
			host.idle(300);
		}
		serverUnreachable();
		try {
			tapPage(info, R.id.video_more);
			host.idle(1500);
		} finally {
			StubServer.setProxy(server.getPort());
		}
		assertEquals(View.VISIBLE, page(info).findViewById(R.id.tvmore).getVisibility());
		tapPage(info, R.id.video_more);
		host.idle(1500);
		assertEquals(11, shown.getChildCount());
	}

	/** A purchase or a flower that can't reach the server says so, or at least leaves the screen usable. */
	@Test
	public void failedBuyOrFlowerFreesTheScreen() throws Exception {
		VideoActivity list = openVideos();
		login("demo@example.com");
		VideoInfoActivity info = openSlot(list, 1);
		assertNull(play(info));
		serverUnreachable();
		try {
			tap(popup(R.id.aoisola_dialog_btn1));// 购买
			host.idle(1500);
			assertEquals("网络连接错误", ShadowToast.getTextOfLatestToast());
			assertFalse("the loading dialog goes", shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

			tapPage(info, R.id.bottom_menu_flower);
			host.idle(300);
			tap(popup(R.id.r_choose_flower_2));
			tap(popup(R.id.send_flower_btn));
			host.idle(300);
			tap(popup(R.id.buy_flower_btn1));
			host.idle(1500);
			assertNull("the confirmation goes", popup(R.id.buy_flower_btn1));
		} finally {
			StubServer.setProxy(server.getPort());
		}
		assertEquals(1000, SquareCalls.score(1));
	}

	/** Eleven comments on the first video, "第1条" to "第11条", sent as the app sends them. */
	private static void addElevenComments() throws Exception {
		for (int i = 1; i <= 11; i++) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("userid", 2);
			param.put("comments", "第" + i + "条");
			param.put("fatherids", "");
			param.put("star", 3);
			param.put("videoid", 1);
			assertEquals("200", CommentDao.addVideoComment(param).get(0));
		}
	}
}
