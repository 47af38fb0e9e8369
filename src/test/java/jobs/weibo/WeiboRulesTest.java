package jobs.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import java.io.File;
import java.net.URL;
import java.util.Arrays;

import net.calmedor.activity.R;
import net.calmedor.vo.MyApplication;
import net.dortetra.activity.WeiBoHomeActivity;
import net.dortetra.activity.WeiboItemActivity;
import net.dortetra.activity.WeiboUpdater;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountCalls;

/**
 * The rules the Weibo jobs rest on: a Weibo account is signed in before posting, an empty status is refused, drafts are kept;
 * the timelines, comments and pictures hold on ordinary texts and answers, and a failure is told or tried again.
 */
public class WeiboRulesTest extends WeiboCase {

	/**
	 * 发布 with no Weibo account bound signs in first (a new account bound to the device's Weibo user) and opens no
	 * editor; then it opens, and an empty status is refused there.
	 */
	@Test
	public void signInBeforePostingAndNoEmptyStatus() throws Exception {
		WeiBoHomeActivity home = openWeibo();
		press(home.findViewById(R.id.weibo_bottom_menu_send));
		waitFor("the Weibo sign-in", () -> MyApplication.getUserinfo().isWeiboAuth());
		assertNull("no editor before the sign-in", host.next(1000));
		assertEquals("注册成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(ME, AccountCalls.account(MyApplication.getUserinfo().getUserid()).getString("weiboid"));

		WeiboUpdater editor = editor(home);
		assertEquals("请输入评论信息", send(editor));
		assertFalse(editor.isFinishing());
		assertEquals("想去！@阿杰的相机 一起吗？", timeline(ME).getJSONObject(0).getString("text"));
	}

	/** Leaving changed text offers to keep it; the editor offers the draft when it opens again, and loads it. */
	@Test
	public void draftIsSavedAndOfferedOnReturn() throws Exception {
		WeiBoHomeActivity home = openWeibo();
		WeiboUpdater editor = editor(home);
		((EditText) editor.findViewById(R.id.weiboUpdater_edit)).setText("周末的计划还没想好");
		press(editor.findViewById(R.id.weiboUpdater_title_back));
		assertEquals("是否保存为草稿？", dialogMessage());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(editor.isFinishing());
		host.idle(300);

		editor = editor(home);
		assertEquals("有未发送的草稿，是否载入？", dialogMessage());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("周末的计划还没想好", ((EditText) editor.findViewById(R.id.weiboUpdater_edit)).getText().toString());
		press(editor.findViewById(R.id.weiboUpdater_title_back));
		assertTrue("the draft unchanged: no question", editor.isFinishing());
	}

	/** A post whose text has a "]" before its "[" shows in the timeline as written. */
	@Test
	public void postWithClosingBracketFirstShows() throws Exception {
		weibo("statuses/update.json", OFFICIAL_TOKEN, "status", "名额已满] 下期再见[微笑]");
		WeiBoHomeActivity home = openWeibo();
		assertEquals("名额已满] 下期再见[微笑]", rows(list(home, R.information.aoisolainfolist)).get(0));
	}

	/** On 我的微博, after a load-more, a pull-to-refresh still puts the newer posts on top. */
	@Test
	public void myTimelineGetsNewerPostsAfterLoadMore() throws Exception {
		WeiBoHomeActivity home = openWeibo();
		final ListView mine = myTimeline(home);
		scroll(mine, 1);
		press(mine.findViewById(R.information.listview_footer_content));// no page 2 yet
		host.idle(500);

		weibo("statuses/update.json", OFFICIAL_TOKEN, "status", "更新一");
		scroll(mine, -1);
		swipe(home, 0, 500);
		waitFor("the newer post", () -> rows(mine).size() == 8);
		assertEquals("更新一", rows(mine).get(0));
	}

	/** A comment page that Weibo turns down (the token had lapsed) comes with the next 更多, none skipped. */
	@Test
	public void failedCommentPageComesWithNextMore() throws Exception {
		for (int i = 1; i <= 23; i++) {
			weibo("comments/create.json", OFFICIAL_TOKEN, "id", WeiboJobsTest.TRIP_POST, "comment", "评论" + i);
		}
		WeiBoHomeActivity home = openWeibo();
		tapRow(list(home, R.information.aoisolainfolist), 2);
		final WeiboItemActivity post = (WeiboItemActivity) host.next(3000);
		waitFor("page 1 of the comments", () -> WeiboJobsTest.comments(post).size() == 20);
		((ScrollView) post.findViewById(R.id.weibo_info_scrollview)).fullScroll(View.FOCUS_DOWN);
		String token = MyApplication.getUserinfo().getAccess_token();
		MyApplication.getUserinfo().setAccess_token("2.00LapsedToken");
		final View more = post.findViewById(R.id.weibo_more);
		press(more);
		waitFor("更多 again", () -> post.findViewById(R.id.tvmore).getVisibility() == View.VISIBLE);
		assertEquals(20, WeiboJobsTest.comments(post).size());

		MyApplication.getUserinfo().setAccess_token(token);
		press(more);
		waitFor("page 2", () -> WeiboJobsTest.comments(post).size() == 25);
		assertEquals(Arrays.asList("评论1", "好啊，周末约起。", "西湖春天最美了！"), WeiboJobsTest.comments(post).subList(22, 25));
	}

	/** A reload that Weibo turns down (the token had lapsed) is told, and the posts shown stay. */
	@Test
	public void failedReloadKeepsThePosts() throws Exception {
		WeiBoHomeActivity home = openWeibo();
		ListView official = list(home, R.information.aoisolainfolist);
		int shown = rows(official).size();
		MyApplication.getUserinfo().setAccess_token("2.00LapsedToken");
		press(home.findViewById(R.id.weibo_refresh));
		waitFor("told", () -> ShadowToast.showedToast("加载失败"));
		host.idle(500);
		assertEquals(shown, rows(list(home, R.information.aoisolainfolist)).size());
	}

	/** A repost that Weibo turns down (the token had lapsed) is told, also with 同时评论 ticked. */
	@Test
	public void failedRepostWithCommentIsTold() throws Exception {
		WeiBoHomeActivity home = openWeibo();
		tapRow(list(home, R.information.aoisolainfolist), 2);
		WeiboItemActivity post = (WeiboItemActivity) host.next(3000);
		press(post.findViewById(R.id.weibo_bottom_menu_forward));
		waitFor("the Weibo sign-in", () -> MyApplication.getUserinfo().isWeiboAuth());
		press(post.findViewById(R.id.weibo_bottom_menu_forward));
		WeiboUpdater repost = (WeiboUpdater) host.next(3000);
		press(repost.findViewById(R.id.weiboUpdater_rtAndComment));
		MyApplication.getUserinfo().setAccess_token("2.00LapsedToken");
		assertEquals("转发失败", send(repost));
	}

	/** A gallery picture that can't be read, then a cancelled camera: nothing is attached, the text goes alone. */
	@Test
	public void unreadablePictureAndCancelledCameraPostTextOnly() throws Exception {
		WeiboUpdater editor = editor(openWeibo());
		((EditText) editor.findViewById(R.id.weiboUpdater_edit)).setText("湖边的晚霞");
		IntentForResult pick = choosePicture(editor, 0);// 从相册选择
		shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(editor.getCacheDir(), "deleted.png"))));
		assertNull(((ImageView) editor.findViewById(R.id.updater_content_pic)).getDrawable());
		Robolectric.buildContentProvider(WeiboJobsTest.MediaStoreProvider.class).create("media");
		IntentForResult shot = choosePicture(editor, 1);// 拍照
		shadowOf(editor).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);

		assertEquals("发布成功", send(editor));
		JSONObject status = timeline(ME).getJSONObject(0);
		assertEquals("湖边的晚霞", status.getString("text"));
		assertFalse(status.has("original_pic"));
	}

	/** A camera that answers with its photo in the "data" extra: that photo is uploaded. */
	@Test
	public void cameraPhotoInDataIsUploaded() throws Exception {
		WeiboUpdater editor = editor(openWeibo());
		((EditText) editor.findViewById(R.id.weiboUpdater_edit)).setText("湖边的晚霞");
		Robolectric.buildContentProvider(WeiboJobsTest.MediaStoreProvider.class).create("media");
		IntentForResult shot = choosePicture(editor, 1);// 拍照
		shadowOf(editor).receiveResult(shot.intent, Activity.RESULT_OK, new Intent().putExtra("data", WeiboJobsTest.picture(160, 120)));
		assertTrue(((ImageView) editor.findViewById(R.id.updater_content_pic)).getDrawable() instanceof BitmapDrawable);

		assertEquals("发布成功", send(editor));
		JSONObject status = timeline(ME).getJSONObject(0);
		assertEquals("湖边的晚霞", status.getString("text"));
		assertEquals(160, BitmapFactory.decodeStream(new URL(status.getString("original_pic")).openStream()).getWidth());
	}

	/** The editor's 图片 button, then item which of its dialog; returns the request it starts. */
	IntentForResult choosePicture(WeiboUpdater editor, int which) {
		press(editor.findViewById(R.id.weiboUpdater_bottom_pic));
		press(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().getChildAt(which));
		return shadowOf(editor).getNextStartedActivityForResult();
	}
}
