/*
 * Drives the photo section from start to end: each test enters through PhotoCase's openPhotos,
 * openAlbum, openViewer or preview, acts by taps, swipes and hand-built touches, and then checks
 * both the screen and what the backend stored. State is checked by asking the backend directly:
 * score for points, favourite for hearts, and ask for purchases, comments and flower ranks. The
 * point checks imply that user 1 starts at 1000 points: buying the 30-point album leaves 970, and
 * a 6-point flower leaves 994. pinch and send turn finger positions into MotionEvents and dispatch
 * them through the activity.
 */
package jobs.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import net.calmedor.activity.CommentsActivity;
import net.calmedor.activity.FlowerRankActivity;
import net.calmedor.activity.ImageBrowseActivity;
import net.calmedor.activity.PhotoActivity;
import net.calmedor.activity.PhotoInfoActivity;
import net.calmedor.activity.PhotoSetBrowseActivity;
import net.calmedor.activity.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs for albums, each from Home → 图片 as a user reaches it. */
public class PhotoJobsTest extends PhotoCase {

	/** Pages of album covers with their titles; a swipe turns to the next page; the flower kinds load. */
	@Test
	public void browseAlbums() throws Exception {
		// Logged out; openPhotos has already waited for the cover titles.
		final PhotoActivity photo = openPhotos(null);
		View page = photo.m_Flipper.getCurrentView();
		// Seven cover slots a page; imageView7 is the last of page 1 of 2.
		assertEquals("1/2", text(page, R.id.page_txt));
		assertEquals("春日花海", text(page, R.id.imageView1_txt));
		assertEquals("美食记忆", text(page, R.id.imageView7_txt));
		// Cover bitmaps arrive after the titles, so they are waited for on their own.
		waitFor("covers", () -> ((ImageView) photo.m_Flipper.getCurrentView().findViewById(R.id.imageView1))
				.getDrawable() instanceof BitmapDrawable);
		// PhotoActivity.flowers is static and is filled while the section loads.
		assertTrue("flower kinds", PhotoActivity.flowers.size() >= 5);

		swipe(photo, -300);
		// Gives the page turn and the fetch of page 2 time before page_txt is read.
		host.idle(1500);
		page = photo.m_Flipper.getCurrentView();
		assertEquals("2/2", text(page, R.id.page_txt));
		assertEquals("秋叶私语", text(page, R.id.imageView1_txt));
		assertEquals("星空物语", text(page, R.id.imageView2_txt));
	}

	/** A cover opens the album's details (counted as a view); a swipe shows the next album. */
	@Test
	public void albumDetails() throws Exception {
		// Slot 0 is album 1, the free one (price "0").
		PhotoInfoActivity info = openAlbum(openPhotos(null), 0);
		View page = info.m_Flipper.getCurrentView();
		assertEquals("漫山遍野的油菜花与桃花，记录春天最明亮的颜色。", text(page, R.id.photo_info_introduce_content));
		assertEquals("0", text(page, R.id.photo_info_integration_pay));
		assertEquals("1281", text(page, R.id.photo_info_browse_count));
		assertEquals("12张", text(page, R.id.photo_info_page_count));
		assertEquals("0", text(page, R.id.photo_info_flower_count));

		// In the details screen a swipe moves to the next album, album 2, which costs 30.
		swipe(info, -300);
		host.idle(2000);
		page = info.m_Flipper.getCurrentView();
		assertEquals("高楼灯火与车流光轨，夜色中的城市另有一番模样。", text(page, R.id.photo_info_introduce_content));
		assertEquals("30", text(page, R.id.photo_info_integration_pay));
		assertEquals("5张", text(page, R.id.photo_info_page_count));
	}

	/** A paid album asks to spend its points; 确定 buys it and opens its pictures unlocked. */
	@Test
	public void buyAlbum() throws Exception {
		// Logged in as user 1; slot 1 is the 30-point album 2, not yet owned.
		PhotoInfoActivity info = openAlbum(openPhotos("demo@example.com"), 1);
		tap(info.m_Flipper.getCurrentView().findViewById(R.id.photo_info_buy_btn));
		host.idle(300);
		View dialog = popup();
		assertEquals("你确定使用30空空币购买吗？", text(dialog, R.id.aoisola_dialog_context));
		tap(dialog.findViewById(R.id.aoisola_dialog_btn1));
		// The purchase makes a server call before the browser opens, so it gets a longer wait.
		Activity browse = host.next(5000);
		assertTrue(browse instanceof PhotoSetBrowseActivity);
		// The browser receives its lock flag in the "bundle" extra; false means it opened
		// unlocked.
		assertFalse("opened unlocked", browse.getIntent().getBundleExtra("bundle").getBoolean("lock"));
		assertEquals("购买成功，消费30空空币", ShadowToast.getTextOfLatestToast());
		// 1000 minus the 30-point price leaves 970.
		assertEquals(970, score(1));
		// The backend now reports album 2 as bought for user 1.
		assertTrue(ask("picalbuminfo", param("userid", 1, "albid", 2)).getJSONObject("albuminfo").getBoolean("isbuy"));
	}

	/** 预览 opens the album locked: free pictures are drawn, paid ones show the lock; a free one opens. */
	@Test
	public void browsePicturesInPreview() throws Exception {
		// The guest does not own album 2, so the buy button offers 预览.
		final PhotoSetBrowseActivity browse = preview(openAlbum(openPhotos("guest@example.com"), 1));
		// Cells 1-2 hold free pictures and cells 3-5 the lock; shows rejects the lock drawable, so
		// a locked cell can't pass as a picture.
		waitFor("pictures", () -> shows(browse, R.id.photo_imageView1) && shows(browse, R.id.photo_imageView2)
				&& isLock(browse, R.id.photo_imageView3) && isLock(browse, R.id.photo_imageView4)
				&& isLock(browse, R.id.photo_imageView5));
		assertEquals("1/1", text(browse.m_Flipper.getCurrentView(), R.id.page_txt));

		tap(browse.m_Flipper.getCurrentView().findViewById(R.id.photo_imageView2));
		Activity viewer = host.next(3000);
		assertTrue(viewer instanceof ImageBrowseActivity);
		// The index is zero-based, so the second cell gives 1, and the lock flag carries over to
		// the viewer.
		assertEquals(1, viewer.getIntent().getBundleExtra("bundle").getInt("index"));
		assertTrue(viewer.getIntent().getBundleExtra("bundle").getBoolean("lock"));
	}

	/** The full-screen picture; swipe to the next, pinch to zoom (MultiTouch), tap to show the bottom bar. */
	@Test
	public void viewPictureFullScreen() throws Exception {
		final ImageBrowseActivity viewer = openViewer(null, 0);
		// The drawable is kept so the next picture can be told apart by identity.
		final Object first = ((ImageView) viewer.m_Flipper.getCurrentView()).getDrawable();
		swipe(viewer, -300);
		host.idle(1000);
		waitFor("next picture", () -> loaded(viewer) && ((ImageView) viewer.m_Flipper.getCurrentView()).getDrawable() != first);
		View bar = viewer.findViewById(R.id.switcher_bottom_menu);
		// The bottom bar stays hidden until the picture is tapped.
		assertEquals(View.GONE, bar.getVisibility());

		ImageView image = (ImageView) viewer.m_Flipper.getCurrentView();
		float before = scale(image.getImageMatrix());
		// Fingers spread from 40 to 300 px must raise the matrix's X scale by more than 1.5×; the
		// bar staying hidden shows the pinch was not taken for a tap.
		pinch(viewer, 40, 300);
		assertTrue("zoomed in", scale(image.getImageMatrix()) > before * 1.5f);
		assertEquals(View.GONE, bar.getVisibility());

		// A tap on the switcher reveals the bottom bar.
		tap(viewer.findViewById(R.id.switcher));
		host.idle(200);
		assertEquals(View.VISIBLE, bar.getVisibility());
	}

	/** 设为壁纸 asks first, crops through the system and sets the cropped picture as the wallpaper. */
	@Test
	public void setWallpaper() throws Exception {
		ImageBrowseActivity viewer = openViewer(null, 0);
		tap(viewer, R.id.switcher_bottom_menu_setwallpaper);
		host.idle(300);
		View dialog = popup();
		assertEquals("确定设置为手机壁纸吗？", text(dialog, R.id.aoisola_dialog_context));
		tap(dialog.findViewById(R.id.aoisola_dialog_btn1));
		host.idle(200);
		// The crop is started for a result, with the CROP action, the picture's cached file as
		// data and return-data set.
		Intent crop = shadowOf(viewer).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertTrue(crop.getData().getPath().endsWith("alb1_01.dat"));
		assertTrue(crop.getBooleanExtra("return-data", false));

		// A 60×50 bitmap stands in as the crop result, under "data" with RESULT_OK; a wallpaper 60
		// wide shows that this very bitmap was set.
		Bitmap cropped = Bitmap.createBitmap(60, 50, Bitmap.Config.ARGB_8888);
		shadowOf(viewer).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitFor("wallpaper", () -> "设置壁纸成功".equals(ShadowToast.getTextOfLatestToast()));
		Bitmap wall = shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication()))
				.getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertNotNull(wall);
		assertEquals(60, wall.getWidth());
	}

	/** The heart favourites the picture shown (stored for the user) and the icon turns filled. */
	@Test
	public void favouritePicture() throws Exception {
		ImageBrowseActivity viewer = openViewer("demo@example.com", 0);
		tap(viewer, R.id.switcher_bottom_menu_collection);
		waitFor("favourite", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		host.idle(200);
		// The heart icon turns to had_collection; favourite(1, 101) looks picture 101 up in album
		// 101/100 = 1.
		assertEquals(R.drawable.had_collection, drawableOf(viewer.getWindow().getDecorView(), R.id.switcher_bottom_menu_collection));
		assertTrue(favourite(1, 101));
	}

	/** 评论 opens the editor; three stars and a text are sent, stored, and shown under the album. */
	@Test
	public void commentOnAlbum() throws Exception {
		PhotoInfoActivity info = openAlbum(openPhotos("demo@example.com"), 0);
		tap(info.m_Flipper.getCurrentView().findViewById(R.id.bottom_menu_comments_photo));
		Activity editor = host.next(3000);
		assertTrue(editor instanceof CommentsActivity);
		// The third star sends star 3, as the backend check below confirms.
		tap(editor, R.id.comments_star3);
		((EditText) editor.findViewById(R.id.comments_content)).setText("花海真美");
		tap(editor, R.id.comments_top_send);
		// The editor closes itself once the comment has been sent.
		waitFor("sent", () -> editor.isDestroyed());
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		host.idle(200);
		View list = info.m_Flipper.getCurrentView().findViewById(R.id.photo_info_comments_list);
		assertEquals("花海真美", text(list, R.id.comments_content));

		// The new comment is the first entry of page 1 in the backend's list.
		JSONObject c = ask("picalbumComments", param("albid", 1, "page", 1, "count", 10))
				.getJSONArray("picalbumCommentslist").getJSONObject(0);
		assertEquals("花海真美", c.getString("comments"));
		assertEquals(3, c.getInt("star"));
	}

	/** 分享 → 短信 fills the album's share text into an SMS. */
	@Test
	public void shareAlbumBySms() throws Exception {
		PhotoInfoActivity info = openAlbum(openPhotos("demo@example.com"), 0);
		tap(info.m_Flipper.getCurrentView().findViewById(R.id.bottom_menu_forward_photo));
		host.idle(300);
		tap(popup().findViewById(R.id.forward_msg));
		host.idle(200);
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The text carries the album title, album id 1, and user id 1 twice.
		assertEquals("我正在欣赏图册《春日花海》（图册号1），非常漂亮，推荐给你！邀请码：1（来自用户1）", sms.getStringExtra("sms_body"));
	}

	/** A flower kind is chosen, confirmed and paid for; the album's flower count grows. */
	@Test
	public void sendFlowerToAlbum() throws Exception {
		PhotoInfoActivity info = openAlbum(openPhotos("demo@example.com"), 0);
		tap(info.m_Flipper.getCurrentView().findViewById(R.id.bottom_menu_flower_photo));
		host.idle(300);
		View chooser = popup();
		assertEquals("一朵花", text(chooser, R.id.name_flower_1));
		// Flower 3 costs 6 points, and the confirm dialog names it 三朵花.
		assertEquals("(6空空币)", text(chooser, R.id.status_flower_3));
		tap(chooser.findViewById(R.id.r_choose_flower_3));
		tap(chooser.findViewById(R.id.send_flower_btn));
		host.idle(300);
		View confirm = popup();
		assertEquals("确定使用6空空币购买三朵花吗？", text(confirm, R.id.buy_flower_point_txt));
		tap(confirm.findViewById(R.id.buy_flower_btn1));
		waitFor("sent", () -> "送花成功".equals(ShadowToast.getTextOfLatestToast()));
		host.idle(300);
		// The album's gift count goes from 0 to 1, and 1000 minus 6 leaves 994 points.
		assertEquals("1", text(info.m_Flipper.getCurrentView(), R.id.photo_info_flower_count));
		assertEquals(994, score(1));
		JSONObject row = ask("floweralbumrank", param("albid", 1, "page", 1, "count", 42)).getJSONArray("albumranklist")
				.getJSONObject(0);
		assertEquals("演示用户", row.getString("nickname"));
		assertEquals("1", row.getString("threeflower"));
	}

	/** The album's flower rank lists its givers, most points first. */
	@Test
	public void albumFlowerRank() throws Exception {
		// User 2 gives flower 1 (2 points) to album 1, and user 1 gives flower 5 (10 points) to
		// albums 1 and 2; only album 1's gifts rank here, so user 1 with 10 comes before user 2
		// with 2.
		ask("buyflower", param("userid", 2, "flowerid", 1, "price", 2, "ftype", 2, "resid", 1));
		ask("buyflower", param("userid", 1, "flowerid", 5, "price", 10, "ftype", 2, "resid", 1));
		ask("buyflower", param("userid", 1, "flowerid", 5, "price", 10, "ftype", 2, "resid", 2));
		PhotoInfoActivity info = openAlbum(openPhotos(null), 0);
		tap(info.m_Flipper.getCurrentView().findViewById(R.id.photo_flower_rank_layout));
		final Activity rank = host.next(3000);
		assertTrue(rank instanceof FlowerRankActivity);
		waitFor("rank", () -> "1/1".equals(text(((FlowerRankActivity) rank).m_Flipper.getCurrentView(), R.id.page_txt)));
		View page = ((FlowerRankActivity) rank).m_Flipper.getCurrentView();
		View first = page.findViewById(R.id.flower_rank_itme_1), second = page.findViewById(R.id.flower_rank_itme_2);
		assertEquals("演示用户", text(first, R.id.nick_name_txt));
		assertEquals("1", text(first, R.id.flower1_count));
		// Each row's icon follows the flower given: rank_flower5 for user 1, rank_flower1 for user
		// 2.
		assertEquals(R.drawable.rank_flower5, drawableOf(first, R.id.image1));
		assertEquals("路人甲", text(second, R.id.nick_name_txt));
		assertEquals(R.drawable.rank_flower1, drawableOf(second, R.id.image1));
		// With only two givers, the third row is hidden.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.flower_rank_itme_3).getVisibility());
	}

	/**
	 * Reads the X scale from the image matrix; pinching scales evenly, so one axis is enough.
	 */
	static float scale(Matrix m) {
		float[] v = new float[9];
		m.getValues(v);
		return v[Matrix.MSCALE_X];
	}

	/** Two fingers on the screen's middle spread from d0 to d1 pixels apart, as the touch screen reports them. */
	static void pinch(Activity a, float d0, float d1) {
		View root = a.getWindow().getDecorView();
		// Both fingers sit on the window's centre line, evenly placed about its midpoint.
		float cx = root.getWidth() / 2f, cy = root.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Sequence: finger 0 down, finger 1 down d0 apart, both move to d1 apart, finger 1 up,
		// finger 0 up, all sharing down time t.
		send(a, t, MotionEvent.ACTION_DOWN, 1, cx - d0 / 2, cy, cx, cy);
		// ACTION_POINTER_DOWN with index 1 shifted into the action marks the second finger as the
		// one that changed.
		send(a, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx - d0 / 2, cy,
				cx + d0 / 2, cy);
		send(a, t, MotionEvent.ACTION_MOVE, 2, cx - d1 / 2, cy, cx + d1 / 2, cy);
		send(a, t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx - d1 / 2, cy,
				cx + d1 / 2, cy);
		// With n = 1 only the first pair of coordinates is used; the second pair is ignored.
		send(a, t, MotionEvent.ACTION_UP, 1, cx - d1 / 2, cy, cx, cy);
	}

	/**
	 * Builds n pointers (1 or 2) from the two coordinate pairs, with ids 0 and 1, full pressure
	 * and finger tool type.
	 */
	private static void send(Activity a, long t, int action, int n, float x0, float y0, float x1, float y1) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		float[][] xy = { { x0, y0 }, { x1, y1 } };
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[i][0];
			coords[i].y = xy[i][1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// Event time is taken fresh, while down time stays t; dispatchTouchEvent sends the event
		// down the view tree as real input would, and recycle returns it to MotionEvent's pool
		// afterwards.
		MotionEvent ev = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		a.dispatchTouchEvent(ev);
		ev.recycle();
	}
}
