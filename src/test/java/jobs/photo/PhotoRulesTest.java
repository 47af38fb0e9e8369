package jobs.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import net.calmedor.activity.FlowerRankActivity;
import net.calmedor.activity.ImageBrowseActivity;
import net.calmedor.activity.MyIntegrationActivity;
import net.calmedor.activity.PhotoActivity;
import net.calmedor.activity.PhotoInfoActivity;
import net.calmedor.activity.PhotoSetBrowseActivity;
import net.calmedor.activity.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ContentCalls;
import stubserver.StubServer;

/** The rules the photo jobs rest on: the paid-content check, the preview lock, the favourite toggle, the flower kind. */
public class PhotoRulesTest extends PhotoCase {

	/** Album 3 costs 200 and the guest has 100: the server refuses (103) and the top-up dialog leads to 充值. */
	@Test
	public void buyingWithTooFewPointsOpensTopUp() throws Exception {
		PhotoInfoActivity info = openAlbum(openPhotos("guest@example.com"), 2);
		tap(info.m_Flipper.getCurrentView().findViewById(R.id.photo_info_buy_btn));
		host.idle(300);
		tap(popup().findViewById(R.id.aoisola_dialog_btn1));
		waitFor("top-up dialog", () -> "请购买空空币".equals(text(popup(), R.id.aoisola_dialog_title)));
		View dialog = popup();
		assertTrue(text(dialog, R.id.aoisola_dialog_context).startsWith("空空币不足"));
		assertEquals(100, score(2));
		assertFalse(ask("picalbuminfo", param("userid", 2, "albid", 3)).getJSONObject("albuminfo").getBoolean("isbuy"));

		tap(dialog.findViewById(R.id.aoisola_dialog_btn1));
		assertTrue(host.next(3000) instanceof MyIntegrationActivity);
	}

	/** An album bought before opens its pictures unlocked at once: no price asked, no points taken. */
	@Test
	public void ownedAlbumOpensWithoutCharge() throws Exception {
		assertEquals("200", ask("bugAlbum", param("userid", 1, "albid", 2, "price", 30)).getString("code"));
		PhotoInfoActivity info = openAlbum(openPhotos("demo@example.com"), 1);
		assertEquals(R.drawable.browse_up_btn, drawableOf(info.m_Flipper.getCurrentView(), R.id.photo_info_buy_btn));
		tap(info.m_Flipper.getCurrentView().findViewById(R.id.photo_info_buy_btn));
		final Activity browse = host.next(3000);
		assertTrue(browse instanceof PhotoSetBrowseActivity);
		assertFalse(browse.getIntent().getBundleExtra("bundle").getBoolean("lock"));
		waitFor("pictures", () -> shows((PhotoSetBrowseActivity) browse, CELLS[4]));
		assertEquals(970, score(1));
	}

	/** A page shows its hot albums first; a tap opens the album that its slot shows. */
	@Test
	public void slotOpensTheAlbumItShows() throws Exception {
		ContentCalls.setHot("albums", 3, true);
		PhotoActivity photo = openPhotos(null);
		assertEquals("海边日落", text(photo.m_Flipper.getCurrentView(), R.id.imageView3_txt));
		PhotoInfoActivity info = openAlbum(photo, 2);
		assertEquals("黄昏时分的海岸线，晚霞把海面染成金色。",
				text(info.m_Flipper.getCurrentView(), R.id.photo_info_introduce_content));
	}

	/** In the preview a locked picture's cell opens nothing. */
	@Test
	public void lockedPictureDoesNotOpenInPreview() throws Exception {
		final PhotoSetBrowseActivity browse = preview(openAlbum(openPhotos("guest@example.com"), 1));
		waitFor("lock", () -> isLock(browse, CELLS[2]));
		tap(browse.m_Flipper.getCurrentView().findViewById(CELLS[2]));
		assertNull(host.next(1000));
	}

	/** A second tap on the heart removes the favourite again, on the server and on the icon. */
	@Test
	public void favouritingTwiceRemovesIt() throws Exception {
		ImageBrowseActivity viewer = openViewer("demo@example.com", 0);
		tap(viewer, R.id.switcher_bottom_menu_collection);
		waitFor("favourite", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		tap(viewer.findViewById(R.id.switcher));// the tap hid the bar: show it again
		host.idle(200);
		tap(viewer, R.id.switcher_bottom_menu_collection);
		waitFor("removed", () -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		host.idle(200);
		assertEquals(R.drawable.collection, drawableOf(viewer.getWindow().getDecorView(), R.id.switcher_bottom_menu_collection));
		assertFalse(favourite(1, 101));
	}

	/** 送 with no flower kind chosen is refused before anything is paid. */
	@Test
	public void flowerWithoutKindIsRefused() throws Exception {
		PhotoInfoActivity info = openAlbum(openPhotos("demo@example.com"), 0);
		tap(info.m_Flipper.getCurrentView().findViewById(R.id.bottom_menu_flower_photo));
		host.idle(300);
		View chooser = popup();
		tap(chooser.findViewById(R.id.send_flower_btn));
		host.idle(300);
		assertEquals("请选择花的类型", ShadowToast.getTextOfLatestToast());
		assertTrue("the chooser stays", chooser.findViewById(R.id.send_flower_btn).isShown());
		assertEquals(1000, score(1));
		assertEquals(0, ask("floweralbumrank", param("albid", 1, "page", 1, "count", 42)).getJSONArray("albumranklist")
				.length());
	}

	/** A refresh counts the rank's rows anew: after it, turning on still loads the senders past the first 42. */
	@Test
	public void refreshedFlowerRankLoadsItsNextBatch() throws Exception {
		ask("buyflower", param("userid", 1, "flowerid", 5, "price", 10, "ftype", 2, "resid", 1));
		PhotoInfoActivity info = openAlbum(openPhotos(null), 0);
		tap(info.m_Flipper.getCurrentView().findViewById(R.id.photo_flower_rank_layout));
		final FlowerRankActivity rank = (FlowerRankActivity) host.next(3000);
		waitFor("rank", () -> "1/1".equals(text(rank.m_Flipper.getCurrentView(), R.id.page_txt)));
		for (int i = 0; i < 44; i++) {
			int userid = ask("addUserinfo.action", param("nickname", "花友" + i, "email", "f" + i + "@example.com", "password",
					"x")).getJSONObject("userinfo").getInt("userid");
			ask("buyflower", param("userid", userid, "flowerid", 1, "price", 2, "ftype", 2, "resid", 1));
		}
		tap(rank.m_Flipper.getCurrentView().findViewById(R.id.refresh_img));
		waitFor("refreshed", () -> "1/6".equals(text(rank.m_Flipper.getCurrentView(), R.id.page_txt)));
		for (int p = 2; p <= 7; p++) {
			swipe(rank, -300);
			final String page = p + "/";
			waitFor("page " + p, () -> text(rank.m_Flipper.getCurrentView(), R.id.page_txt).startsWith(page));
		}
		assertEquals("7/7", text(rank.m_Flipper.getCurrentView(), R.id.page_txt));
	}

	/** When fetching more comments fails, a second tap on "more" fetches them once the server answers. */
	@Test
	public void moreWorksAgainAfterFailedFetch() throws Exception {
		for (int i = 1; i <= 11; i++) {
			assertEquals("200", ask("addpicalbumComments", param("userid", 2, "comments", "第" + i + "条", "fatherids", "",
					"star", 3, "albid", 1)).getString("code"));
		}
		PhotoInfoActivity info = openAlbum(openPhotos(null), 0);
		View page = info.m_Flipper.getCurrentView();
		final ViewGroup shown = (ViewGroup) page.findViewById(R.id.photo_info_comments_list);
		waitFor("the first page", () -> shown.getChildCount() == 10);
		((ScrollView) page.findViewById(R.id.photo_info_scrollview)).fullScroll(View.FOCUS_DOWN);
		host.idle(300);
		serverUnreachable();
		try {
			tap(page.findViewById(R.id.photo_more));
			host.idle(1500);
		} finally {
			StubServer.setProxy(server.getPort());
		}
		tap(page.findViewById(R.id.photo_more));
		waitFor("the rest", () -> shown.getChildCount() == 11);
	}

	/** A purchase or a flower that can't reach the server says so, or at least leaves the screen usable. */
	@Test
	public void failedBuyOrFlowerFreesTheScreen() throws Exception {
		PhotoInfoActivity info = openAlbum(openPhotos("demo@example.com"), 1);
		tap(info.m_Flipper.getCurrentView().findViewById(R.id.photo_info_buy_btn));
		host.idle(300);
		serverUnreachable();
		try {
			tap(popup().findViewById(R.id.aoisola_dialog_btn1));
			waitFor("the note", () -> "网络连接错误".equals(ShadowToast.getTextOfLatestToast()));
			host.idle(300);
			assertFalse("the loading dialog goes", shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

			tap(info.m_Flipper.getCurrentView().findViewById(R.id.bottom_menu_flower_photo));
			host.idle(300);
			View chooser = popup();
			tap(chooser.findViewById(R.id.r_choose_flower_3));
			tap(chooser.findViewById(R.id.send_flower_btn));
			host.idle(300);
			final View confirm = popup();
			tap(confirm.findViewById(R.id.buy_flower_btn1));
			waitFor("the confirmation to go", () -> !confirm.isAttachedToWindow());
		} finally {
			StubServer.setProxy(server.getPort());
		}
		assertEquals(1000, score(1));
	}
}
