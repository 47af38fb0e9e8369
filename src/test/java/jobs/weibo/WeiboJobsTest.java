package jobs.weibo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calmedor.activity.BaseActivity;
import net.calmedor.activity.HomeActivity;
import net.calmedor.activity.R;
import net.calmedor.vo.MyApplication;
import net.dortetra.activity.WeiBoHomeActivity;
import net.dortetra.activity.WeiboImageActivity;
import net.dortetra.activity.WeiboItemActivity;
import net.dortetra.activity.WeiboUpdater;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MiscCalls;

/** The Weibo jobs from Home → 微博 and the share buttons, checked against what the Weibo replacement holds. */
public class WeiboJobsTest extends WeiboCase {
	static final String TRIP_POST = "3600000000000104";// the official post with a picture and two comments

	/**
	 * The official timeline newest first; 我的微博 signs in first, then shows the friends' timeline; after a reload
	 * a page of 20 and load-more for the rest; pull-to-refresh puts newer posts on top in the fetched order.
	 */
	@Test
	public void readTimelines() throws Exception {
		final WeiBoHomeActivity home = openWeibo();
		final ListView official = list(home, R.information.aoisolainfolist);
		assertEquals(Arrays.asList("感谢大家的支持！转发本条微博，有机会获得精美礼品。", "新一期铃声合集上线，@小鱼爱旅行 你要的那首也在里面哦。",
				"#周末去哪儿# 本周精选线路已更新：西湖一日游，带上相机出发吧！", "每天签到都能领积分，连续签到还有惊喜哦！",
				"欢迎关注我们的官方微博！新的图片专辑已经上线，快去看看吧。"), rows(official));
		assertEquals("应用官方微博", text(row(official, 0), R.id.userName));
		assertEquals("来自：微博网页版", text(row(official, 2), R.id.source));

		final ListView mine = myTimeline(home);
		assertEquals(View.GONE, official.getVisibility());
		assertEquals("我的微博", text(home.getWindow().getDecorView(), R.id.weibo_bottom_type));
		assertEquals("想去！@阿杰的相机 一起吗？", rows(mine).get(2));
		assertEquals("@应用官方微博:#周末去哪儿# 本周精选线路已更新：西湖一日游，带上相机出发吧！",
				text(row(mine, 2), R.id.retweet_name_content));
		assertEquals("阿杰的相机", text(row(mine, 4), R.id.userName));
		press(home.findViewById(R.id.weibo_bottom_select));
		press(popup().findViewById(R.id.weiboaoisola_layout));
		assertEquals(View.VISIBLE, official.getVisibility());

		for (int i = 1; i <= 16; i++) {
			weibo("statuses/update.json", OFFICIAL_TOKEN, "status", "官方消息" + i);
		}
		press(home.findViewById(R.id.weibo_refresh));
		waitFor("page 1 again", () -> rows(official).size() == 20);
		assertEquals("官方消息16", rows(official).get(0));
		assertEquals("每天签到都能领积分，连续签到还有惊喜哦！", rows(official).get(19));
		scroll(official, 1);
		press(official.findViewById(R.information.listview_footer_content));
		waitFor("page 2", () -> rows(official).size() == 21);
		assertEquals("欢迎关注我们的官方微博！新的图片专辑已经上线，快去看看吧。", rows(official).get(20));

		weibo("statuses/update.json", OFFICIAL_TOKEN, "status", "更新一");
		weibo("statuses/update.json", OFFICIAL_TOKEN, "status", "更新二");
		scroll(official, -1);
		swipe(home, 0, 500);
		waitFor("the newer posts", () -> rows(official).size() == 23);
		assertEquals(Arrays.asList("更新二", "更新一", "官方消息16"), rows(official).subList(0, 3));
	}

	/**
	 * A post with its picture and its comments newest first, 20 a page; 更多 adds the next page; refresh starts
	 * again from page 1 and offers 更多 again; the picture opens full size.
	 */
	@Test
	public void readPostAndComments() throws Exception {
		for (int i = 1; i <= 23; i++) {
			weibo("comments/create.json", OFFICIAL_TOKEN, "id", TRIP_POST, "comment", "评论" + i);
		}
		WeiBoHomeActivity home = openWeibo();
		tapRow(list(home, R.information.aoisolainfolist), 2);
		final WeiboItemActivity post = (WeiboItemActivity) host.next(3000);
		View root = post.getWindow().getDecorView();
		assertEquals("#周末去哪儿# 本周精选线路已更新：西湖一日游，带上相机出发吧！", text(root, R.id.wbContent));
		assertEquals("应用官方微博", text(root, R.id.userName));
		assertEquals("25", text(root, R.id.comment));
		waitFor("page 1 of the comments", () -> comments(post).size() == 20);
		assertEquals("评论23", comments(post).get(0));
		final View more = post.findViewById(R.id.weibo_more);
		assertEquals(View.VISIBLE, more.getVisibility());

		((ScrollView) post.findViewById(R.id.weibo_info_scrollview)).fullScroll(View.FOCUS_DOWN);
		press(more);
		waitFor("page 2", () -> comments(post).size() == 25);
		assertEquals(Arrays.asList("评论1", "好啊，周末约起。", "西湖春天最美了！"), comments(post).subList(22, 25));
		assertEquals(View.GONE, more.getVisibility());

		press(post.findViewById(R.id.weibo_bottom_menu_refresh));
		waitFor("page 1 again, with 更多", () -> comments(post).size() == 20 && more.getVisibility() == View.VISIBLE);
		assertEquals("评论23", comments(post).get(0));

		press(post.findViewById(R.id.wbImage));
		final Activity image = host.next(3000);
		assertTrue(image instanceof WeiboImageActivity);
		assertEquals("http://service.example/media/wb3.png", image.getIntent().getStringExtra("wbimageurl"));
		waitFor("the picture", () -> ((ImageView) image.findViewById(R.id.weibo_imageview)).getDrawable() instanceof BitmapDrawable);
	}

	/** The comment texts the post shows, top first. */
	static List<String> comments(Activity post) {
		ViewGroup list = (ViewGroup) post.findViewById(R.id.weibo_info_comments_list);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(text(list.getChildAt(i), R.id.commentText));
		}
		return out;
	}

	/**
	 * A status with text, a topic, an @mention, an emoticon and a picture from the gallery; the counter follows
	 * the text; the Weibo replacement holds the status with the picture, scaled to fit 400 px. Then one with a photo
	 * the camera took, uploaded as taken.
	 */
	@Test
	public void postStatusWithPicture() throws Exception {
		WeiBoHomeActivity home = openWeibo();
		WeiboUpdater editor = editor(home);
		EditText edit = (EditText) editor.findViewById(R.id.weiboUpdater_edit);
		edit.setText("周末去西湖");
		assertEquals("135", text(editor.getWindow().getDecorView(), R.id.weiboUpdater_del_num));

		press(editor.findViewById(R.id.weiboUpdater_bottom_topic));
		final ListView trends = (ListView) editor.findViewById(R.id.updater_trendsList);
		waitFor("the week's topics", () -> trends.getAdapter() != null && trends.getChildCount() == 5);
		tapRow(trends, 0);
		press(editor.findViewById(R.id.weiboUpdater_bottom_at));
		final ListView friends = (ListView) editor.findViewById(R.id.updater_atList);
		waitFor("the friends", () -> friends.getAdapter() != null && friends.getChildCount() == 2);
		tapRow(friends, 1);
		press(editor.findViewById(R.id.weiboUpdater_bottom_face));
		GridView faces = (GridView) editor.findViewById(R.id.updater_faceGrid);
		press(faces.getChildAt(0));
		assertEquals("周末去西湖#周末去哪儿#@阿杰的相机 [face1]", edit.getText().toString());

		press(editor.findViewById(R.id.weiboUpdater_bottom_pic));
		press(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().getChildAt(0));// 从相册选择
		IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(galleryPicture(800, 600)));
		assertTrue(((ImageView) editor.findViewById(R.id.updater_content_pic)).getDrawable() instanceof BitmapDrawable);

		assertEquals("发布成功", send(editor));
		JSONObject status = timeline(ME).getJSONObject(0);
		assertEquals("周末去西湖#周末去哪儿#@阿杰的相机 [face1]", status.getString("text"));
		Bitmap uploaded = BitmapFactory.decodeStream(new URL(status.getString("original_pic")).openStream());
		assertEquals(400, uploaded.getWidth());
		assertEquals(300, uploaded.getHeight());

		editor = editor(home);
		edit = (EditText) editor.findViewById(R.id.weiboUpdater_edit);
		edit.setText("湖边的晚霞");
		Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
		press(editor.findViewById(R.id.weiboUpdater_bottom_pic));
		press(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().getChildAt(1));// 拍照
		IntentForResult shot = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		OutputStream photo = editor.getContentResolver().openOutputStream((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		picture(640, 480).compress(Bitmap.CompressFormat.JPEG, 90, photo);// the camera saves its photo where asked
		photo.close();
		shadowOf(editor).receiveResult(shot.intent, Activity.RESULT_OK, null);
		assertEquals("发布成功", send(editor));
		status = timeline(ME).getJSONObject(0);
		assertEquals("湖边的晚霞", status.getString("text"));
		assertEquals(640, BitmapFactory.decodeStream(new URL(status.getString("original_pic")).openStream()).getWidth());
	}

	/** The gallery's picture: a file of the given size, as the gallery app answers with it. */
	static Uri galleryPicture(int w, int h) throws Exception {
		File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "west-lake.png");
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		picture(w, h).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(f);
	}

	/** A picture of one colour. */
	static Bitmap picture(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(40, 120, 200));
		return b;
	}

	/**
	 * The device's media store, as far as the camera's output needs it: a file the app names for the camera is
	 * scanned into a content URI, which the camera then writes through.
	 */
	public static class MediaStoreProvider extends ContentProvider {
		private final Map<Uri, File> m_files = new HashMap<Uri, File>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Uri uri = Uri.parse("content://media/external/images/media/" + (m_files.size() + 1));
			m_files.put(uri, new File(arg));
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, uri);
			return out;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(m_files.get(uri), ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * 转发 signs in first, then reposts (an empty text goes as 转发微博); 评论 with 同时转发 comments and reposts;
	 * the post's refreshed comments show it.
	 */
	@Test
	public void repostAndComment() throws Exception {
		WeiBoHomeActivity home = openWeibo();
		tapRow(list(home, R.information.aoisolainfolist), 2);
		final WeiboItemActivity post = (WeiboItemActivity) host.next(3000);
		press(post.findViewById(R.id.weibo_bottom_menu_forward));
		waitFor("the Weibo sign-in", () -> MyApplication.getUserinfo().isWeiboAuth());
		press(post.findViewById(R.id.weibo_bottom_menu_forward));
		WeiboUpdater repost = (WeiboUpdater) host.next(3000);
		assertEquals("转发微博", text(repost.getWindow().getDecorView(), R.id.weiboUpdater_title_name));
		assertEquals("同时评论", text(repost.getWindow().getDecorView(), R.id.weiboUpdater_rtAndComment_tv));
		assertEquals("转发成功", send(repost));
		JSONObject mine = timeline(ME).getJSONObject(0);
		assertEquals("转发微博", mine.getString("text"));
		assertEquals(TRIP_POST, mine.getJSONObject("retweeted_status").getString("idstr"));

		press(post.findViewById(R.id.weibo_bottom_menu_comments));
		WeiboUpdater comment = (WeiboUpdater) host.next(3000);
		assertEquals("评论微博", text(comment.getWindow().getDecorView(), R.id.weiboUpdater_title_name));
		((EditText) comment.findViewById(R.id.weiboUpdater_edit)).setText("我也想去西湖");
		press(comment.findViewById(R.id.weiboUpdater_rtAndComment));
		assertTrue(((CheckBox) comment.findViewById(R.id.weiboUpdater_check)).isChecked());
		assertEquals("评论成功", send(comment));
		JSONObject c = comments(TRIP_POST).getJSONObject(0);
		assertEquals("我也想去西湖", c.getString("text"));
		assertEquals("小鱼爱旅行", c.getJSONObject("user").getString("screen_name"));
		assertEquals("我也想去西湖", timeline(ME).getJSONObject(0).getString("text"));

		press(post.findViewById(R.id.weibo_bottom_menu_refresh));
		waitFor("the new comment", () -> comments(post).size() > 0 && "我也想去西湖".equals(comments(post).get(0)));
	}

	/**
	 * 软件推荐 → 新浪微博, logged out: the share texts are fetched, Weibo signs in (a new account)
	 * and the editor opens with the invite; posting puts it on Weibo and the backend records the share.
	 */
	@Test
	public void shareInviteToWeibo() throws Exception {
		Activity more = openSection(openHome(), 7);
		press(more.findViewById(R.id.btn_software_share));
		press(popup().findViewById(R.id.forward_sina_weibo));
		WeiboUpdater editor = (WeiboUpdater) host.next(5000);
		String uid = String.valueOf(MyApplication.getUserinfo().getUserid());
		String invite = "我在用一款可以看图片、视频、听铃声的应用，还能赚空空币！注册时填写邀请码" + uid + "就能得到奖励。（来自用户" + uid + "）";
		assertEquals(invite, text(editor.getWindow().getDecorView(), R.id.weiboUpdater_edit));
		assertEquals("发布成功", send(editor));
		assertEquals(invite, timeline(ME).getJSONObject(0).getString("text"));
		assertArrayEquals(new String[] { uid, "1", invite }, Arrays.copyOf(lastShare(), 3));
	}

	/**
	 * A trip's, an album's and a video's 分享 → 新浪微博 (Weibo signed in at the first) open
	 * the editor with the item's text; each post goes on Weibo and the backend records each share.
	 */
	@Test
	public void shareItemsToWeibo() throws Exception {
		HomeActivity home = openHome();
		BaseActivity trips = (BaseActivity) openSection(home, 0);
		waitFor("the trips", () -> "周末郊野公园徒步".equals(text(trips.m_Flipper.getCurrentView(), R.id.trip_name_txt)));
		press(trips.m_Flipper.getCurrentView().findViewById(R.id.trip_item_1));
		BaseActivity trip = (BaseActivity) host.next(3000);
		host.idle(1000);
		press(trip.m_Flipper.getCurrentView().findViewById(R.id.bottom_menu_t_forward));
		press(popup().findViewById(R.id.forward_sina_weibo));
		waitFor("the Weibo sign-in", () -> MyApplication.getUserinfo().isWeiboAuth());
		String uid = String.valueOf(MyApplication.getUserinfo().getUserid());
		share(trip, R.id.bottom_menu_t_forward, "我发现了一个不错的户外活动（活动号1），一起去吧！邀请码：" + uid + "（来自用户" + uid + "）");
		trip.onBackPressed();
		trips.onBackPressed();
		host.idle(500);

		BaseActivity photos = (BaseActivity) openSection(home, 4);
		waitFor("the albums", () -> text(photos.m_Flipper.getCurrentView(), R.id.imageView1_txt).length() > 0);
		tap(photos.m_Flipper.getCurrentView().findViewById(R.id.imageView1));
		BaseActivity album = (BaseActivity) host.next(3000);
		host.idle(1000);
		share(album, R.id.bottom_menu_forward_photo, "我正在欣赏图册《春日花海》（图册号1），非常漂亮，推荐给你！邀请码：" + uid + "（来自用户" + uid + "）");
		album.onBackPressed();
		photos.onBackPressed();
		host.idle(500);

		BaseActivity videos = (BaseActivity) openSection(home, 3);
		host.idle(1500);
		tap(videos.m_Flipper.getCurrentView().findViewById(R.id.imageView2));
		BaseActivity video = (BaseActivity) host.next(3000);
		host.idle(1500);
		share(video, R.id.bottom_menu_forward, "推荐一个好看的视频《城市延时摄影》（视频号2），快来一起看吧！邀请码：" + uid + "（来自用户" + uid + "）");

		List<String[]> shares = MiscCalls.shares();
		assertEquals(3, shares.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(uid, shares.get(i)[0]);
			assertEquals("1", shares.get(i)[1]);
			assertEquals(shares.get(i)[2], timeline(ME).getJSONObject(2 - i).getString("text"));
		}
	}

	/**
	 * Logged in by e-mail: a news item's first 分享 → 新浪微博 binds Weibo to the account, the next opens
	 * the editor with the item's text, and the post goes on Weibo.
	 */
	@Test
	public void emailAccountBindsWeiboThenSharesNews() throws Exception {
		HomeActivity home = openHome();
		login("demo@example.com");
		BaseActivity news = (BaseActivity) openSection(home, 6);
		waitFor("the headlines", () -> text(news.m_Flipper.getCurrentView(), R.id.info1_title).length() > 0);
		press(news.m_Flipper.getCurrentView().findViewById(R.id.information_3));
		BaseActivity item = (BaseActivity) host.next(3000);
		host.idle(1000);
		press(item.m_Flipper.getCurrentView().findViewById(R.id.bottom_menu_t_forward));
		press(popup().findViewById(R.id.forward_sina_weibo));
		waitFor("the binding", () -> ShadowToast.showedToast("绑定微博成功!"));
		assertEquals(1, MyApplication.getUserinfo().getUserid().intValue());
		share(item, R.id.bottom_menu_t_forward, "这条资讯值得一看（资讯号3）。邀请码：1（来自用户1）");
	}

	/** The item's 分享 → 新浪微博 opens the editor with the text; it is posted. */
	void share(BaseActivity item, int button, String text) throws Exception {
		press(item.m_Flipper.getCurrentView().findViewById(button));
		press(popup().findViewById(R.id.forward_sina_weibo));
		WeiboUpdater editor = (WeiboUpdater) host.next(3000);
		assertEquals(text, text(editor.getWindow().getDecorView(), R.id.weiboUpdater_edit));
		assertEquals("发布成功", send(editor));
		assertEquals(text, timeline(ME).getJSONObject(0).getString("text"));
	}

	static String[] lastShare() {
		List<String[]> shares = MiscCalls.shares();
		return shares.get(shares.size() - 1);
	}
}
