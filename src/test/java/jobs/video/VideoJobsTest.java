/*
 * Tests for the video screens, driven through the VideoCase helpers. Each test opens Home → 视频,
 * goes to a video's details with openSlot, and acts there with taps, swipes and popups. After each
 * step, host.idle or host.next waits for loads and new screens before anything is checked. Results
 * are read from the screen, from toasts and popups, and from the stub server's records in
 * CommentCalls and SquareCalls. Tests that need a user call login after the list opens and before
 * the details open; gift seeds other users' flowers straight through FlowerDao.
 */
package jobs.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.calmedor.activity.CommentsActivity;
import net.calmedor.activity.FlowerRankActivity;
import net.calmedor.activity.R;
import net.calmedor.activity.VideoActivity;
import net.calmedor.activity.VideoInfoActivity;
import net.calmedor.activity.VideoPlayerActivity;
import net.calmedor.dao.FlowerDao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.CommentCalls;
import stubserver.SquareCalls;

/** One test a job: videos from Home → 视频. */
public class VideoJobsTest extends VideoCase {

	/** Pages of 7 titles; a swipe shows the second page. */
	@Test
	public void browseVideos() throws Exception {
		// openVideos idles 1500 ms after the section opens, so the first page's titles and
		// pictures are in before they are read.
		VideoActivity list = openVideos();
		assertEquals("1/2", text(list, R.id.page_txt));
		assertEquals("春游踏青小记", text(list, R.id.imageView1_txt));
		assertEquals("深夜食堂小吃", text(list, R.id.imageView7_txt));
		assertTrue(((ImageView) page(list).findViewById(R.id.imageView1)).getDrawable() instanceof BitmapDrawable);
		// The -300 swipe turns to the second page, as the asserts after it show; the idle lets
		// that page load.
		swipe(list, -300);
		host.idle(1500);
		assertEquals("2/2", text(list, R.id.page_txt));
		assertEquals("秋日骑行", text(list, R.id.imageView1_txt));
		assertEquals("银河延时", text(list, R.id.imageView2_txt));
		tapPage(list, R.id.refresh_img);// 刷新: loaded again from the first page
		host.idle(1500);
		assertEquals("1/2", text(list, R.id.page_txt));
		assertEquals("春游踏青小记", text(list, R.id.imageView1_txt));
	}

	/** The details of the tapped video; a swipe shows the next one. */
	@Test
	public void videoDetails() throws Exception {
		// Slot 1 is the second title on the first page, so its details are checked rather than the
		// first video's.
		VideoInfoActivity info = openSlot(openVideos(), 1);
		assertEquals("城市延时摄影", text(info, R.id.video_info_topic));
		assertEquals("20", text(info, R.id.video_info_integration_pay));
		assertEquals("00:02", text(info, R.id.video_info_runtime));
		assertEquals("812", text(info, R.id.video_info_browse_count));
		assertEquals("0", text(info, R.id.video_info_flower_count));
		ViewFlipper pictures = (ViewFlipper) page(info).findViewById(R.id.video_info_flipper);
		assertEquals(ImageView.ScaleType.CENTER_CROP, ((ImageView) pictures.getChildAt(0)).getScaleType());// its picture is in
		// In the details a swipe moves to the next video, here from video 2 to video 3, and
		// reloads the fields.
		swipe(info, -300);
		host.idle(1500);
		assertEquals("登顶雪山全记录", text(info, R.id.video_info_topic));
		assertEquals("150", text(info, R.id.video_info_integration_pay));
	}

	/** A free video plays its full file in the player, and the play is counted. */
	@Test
	public void playFreeVideo() throws Exception {
		VideoInfoActivity info = openSlot(openVideos(), 0);
		// The count is read before the tap, so the last assert measures only this play: the
		// earlier count plus 1.
		int plays = CommentCalls.videoPlays(1);
		tapPage(info, R.id.video_info_buy_btn);
		// host.next waits up to 3000 ms for the screen the tap starts.
		Activity player = host.next(3000);
		assertTrue(player instanceof VideoPlayerActivity);
		host.idle(500);
		assertEquals("春游踏青小记", text(player, R.id.media_title));
		VideoView vv = (VideoView) player.findViewById(R.id.vv);
		assertTrue(shadowOf(vv).getVideoURIString().endsWith("/video1.mp4"));
		assertEquals(plays + 1, CommentCalls.videoPlays(1));
	}

	/** A logged-in user favourites the video and takes it out again; the icon and the server follow. */
	@Test
	public void favouriteVideo() throws Exception {
		VideoActivity list = openVideos();
		// The user is logged in before the details open, as in every logged-in test here.
		login("demo@example.com");
		VideoInfoActivity info = openSlot(list, 0);
		tapPage(info, R.id.bottom_menu_collection);
		host.idle(1000);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// The first tap leaves video 1 as the only favourite on the stub server; the second tap
		// empties the same query, and each tap also swaps the icon.
		assertEquals(Arrays.asList(1), CommentCalls.favouriteIds(1, 1));
		assertEquals(R.drawable.had_collection, icon(info, R.id.bottom_menu_collection));
		tapPage(info, R.id.bottom_menu_collection);
		host.idle(1000);
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertTrue(CommentCalls.favouriteIds(1, 1).isEmpty());
		assertEquals(R.drawable.collection, icon(info, R.id.bottom_menu_collection));
	}

	/** A logged-in user writes a comment; the server keeps it and the details list it at once. */
	@Test
	public void commentOnVideo() throws Exception {
		VideoActivity list = openVideos();
		login("demo@example.com");
		VideoInfoActivity info = openSlot(list, 0);
		Activity comments = openComments(info);
		assertTrue(comments instanceof CommentsActivity);
		((EditText) comments.findViewById(R.id.comments_content)).setText("风景真美");
		// The fourth star sets the rating before the send.
		tapPage(comments, R.id.comments_star4);
		tapPage(comments, R.id.comments_top_send);
		host.idle(1500);
		assertEquals(Arrays.asList("风景真美"), CommentCalls.videoCommentTexts(1));
		// Sending closes the comment screen, and the new comment is then the first row of the
		// details' list.
		assertTrue(comments.isFinishing());
		ViewGroup shown = (ViewGroup) page(info).findViewById(R.id.video_info_comments_list);
		assertEquals("风景真美", ((TextView) shown.getChildAt(0).findViewById(R.id.comments_content)).getText().toString());
	}

	/** 转发 → 短信 opens the SMS app with the video's share text. */
	@Test
	public void shareVideoBySms() throws Exception {
		VideoActivity list = openVideos();
		login("demo@example.com");
		VideoInfoActivity info = openSlot(list, 1);
		tapPage(info, R.id.bottom_menu_forward);
		host.idle(300);
		// popup searches the shown windows newest first, so it finds the share menu that 转发 just
		// opened.
		tap(popup(R.id.forward_msg));
		host.idle(300);
		// The SMS intent is read from what the app asked to start, not from a real SMS app.
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("推荐一个好看的视频《城市延时摄影》（视频号2），快来一起看吧！邀请码：1（来自用户1）",
				sms.getStringExtra("sms_body"));
	}

	/** A logged-in user picks a flower, confirms its price and sends it; points and the count follow. */
	@Test
	public void sendFlowerToVideo() throws Exception {
		VideoActivity list = openVideos();
		login("demo@example.com");
		VideoInfoActivity info = openSlot(list, 0);
		tapPage(info, R.id.bottom_menu_flower);
		host.idle(300);
		assertEquals("一朵花", popupText(R.id.name_flower_1));
		assertEquals("(10空空币)", popupText(R.id.status_flower_5));
		// Sending with no flower picked only shows the prompt toast; the popup stays open for the
		// choice.
		tap(popup(R.id.send_flower_btn));
		host.idle(300);
		assertEquals("请选择花的类型", ShadowToast.getTextOfLatestToast());
		tap(popup(R.id.r_choose_flower_2));
		tap(popup(R.id.send_flower_btn));
		host.idle(300);
		// Flower 2 costs 4 points, so the confirm turns the demo user's 1000 into 996.
		assertEquals("确定使用4空空币购买两朵花吗？", popupText(R.id.buy_flower_point_txt));
		tap(popup(R.id.buy_flower_btn1));
		host.idle(1500);
		assertEquals("送花成功", ShadowToast.getTextOfLatestToast());
		assertEquals(996, SquareCalls.score(1));
		// The video's flower count goes from 0 to 1 after the send.
		assertEquals("1", text(info, R.id.video_info_flower_count));
	}

	/** The video's flower rank lists its senders, the most given first. */
	@Test
	public void flowerRankOfVideo() throws Exception {
		VideoActivity list = openVideos();
		// User 2 gives flower 1 and user 1 gives flower 5 to video 1 before its details open. The
		// rank shows 演示用户 first and 路人甲 second with one flower of the first kind.
		gift(2, 1, 1);
		gift(1, 5, 1);
		VideoInfoActivity info = openSlot(list, 0);
		tapPage(info, R.id.flower_rank_layout);
		Activity rank = host.next(3000);
		assertTrue(rank instanceof FlowerRankActivity);
		host.idle(1500);
		View first = page(rank).findViewById(R.id.flower_rank_itme_1);
		View second = page(rank).findViewById(R.id.flower_rank_itme_2);
		assertEquals("演示用户", ((TextView) first.findViewById(R.id.nick_name_txt)).getText().toString());
		assertEquals("路人甲", ((TextView) second.findViewById(R.id.nick_name_txt)).getText().toString());
		assertEquals("1", ((TextView) second.findViewById(R.id.flower1_count)).getText().toString());
	}

	/** Another user's flower, sent as the app sends it. */
	private static void gift(int userid, int flowerid, int videoid) throws Exception {
		// The price is twice the flower id, so flower 5 costs 10 and flower 2 costs 4, as the
		// flower popup shows. The send must answer "200" as its first element.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userid", userid);
		param.put("flowerid", flowerid);
		param.put("price", flowerid * 2);
		param.put("ftype", 1);
		param.put("resid", videoid);
		assertEquals("200", FlowerDao.sendFlower(param)[0]);
	}
}
