/*
 * Runs the app from the launcher and from Home under Robolectric against the stub server. It
 * covers the start, the guide, Home's sections and exit dialog, push polling and its popup, the
 * update check and the home pictures. Each test starts from the statics that StartCase's
 * freshProcess resets, drives taps, swipes, key presses and unlocks, then waits with the host's
 * idle and next or with short polling loops. It then checks screens, dialogs, notifications, files
 * and what MiscCalls recorded. The static helpers text, assertLit and media are package-visible,
 * so the other start tests can import them.
 */
package jobs.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import net.calmedor.activity.AppLoadingActivity;
import net.calmedor.activity.GuideActivity;
import net.calmedor.activity.HomeActivity;
import net.calmedor.activity.InformationActivity;
import net.calmedor.activity.MoreActivity;
import net.calmedor.activity.PhotoActivity;
import net.calmedor.activity.R;
import net.calmedor.activity.RingActivity;
import net.calmedor.activity.SquareActivity;
import net.calmedor.activity.TripActivity;
import net.calmedor.activity.VideoActivity;
import net.calmedor.util.DataAsyncTask;
import net.calmedor.util.Def;
import net.calmedor.vo.MyApplication;
import net.dortetra.activity.WeiBoHomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.MiscCalls;

/** Start, guide, home, exit, pushes, the update check and the home pictures, from the launcher. */
public class StartJobsTest extends StartCase {

	/** The loading screen collects the device, logs in with the saved account, uploads the journal and hands over to Home. */
	@Test
	public void launchLogsInAndOpensHome() throws Exception {
		rememberLogin("demo@example.com", 1);
		// With the first-run flag off, the loading screen is expected to hand over to Home instead
		// of the guide it shows on a first run.
		app.getSharedPreferences("client_preferences", Context.MODE_PRIVATE).edit().putBoolean(DataAsyncTask.FIRST_RUN, false)
				.commit();
		// Launched directly rather than through launch(), so the loading screen itself can be
		// checked before it hands over.
		AppLoadingActivity loading = host.launch(AppLoadingActivity.class, new Intent(Intent.ACTION_MAIN));
		assertNotNull("the loading screen shows", loading.findViewById(R.id.textview_copyright));
		// The display size is already read by the time launch returns, before the hand-over.
		assertTrue(MyApplication.getDeviceInfo().getDisplayW() > 0);
		Activity home = host.next(5000);
		assertTrue(home instanceof HomeActivity);
		assertTrue("the loading screen closes", loading.isFinishing());
		assertEquals(1, MyApplication.getUserinfo().getUserid().intValue());
		// freshProcess empties this list before each test, so both entries come from this start.
		assertEquals(2, HomeActivity.list.size());
		assertEquals("one journal a start", 1, MiscCalls.journal().size());
		// The journal's dpi field is the width and height joined by a bar, for example 480|800.
		assertEquals(MyApplication.getDeviceInfo().getDisplayW() + "|" + MyApplication.getDeviceInfo().getDisplayH(),
				MiscCalls.journal().get(0).get("dpi"));
	}

	/** The first run shows the guide; back does nothing, swipes turn 5 pages with their dot, the button opens Home. */
	@Test
	public void guideTurnsPagesThenOpensHome() throws Exception {
		GuideActivity guide = (GuideActivity) launch();
		ViewFlipper pages = (ViewFlipper) guide.findViewById(R.id.guide_fliper);
		ViewGroup dots = (ViewGroup) guide.findViewById(R.id.guide_point);
		assertEquals(5, pages.getChildCount());
		assertEquals(5, dots.getChildCount());
		pressBack(guide);
		host.idle(100);
		assertFalse("back is off on the first run", guide.isFinishing());
		// A positive dx swipes right, toward an earlier page; on page 0 nothing changes.
		swipe(guide, 300);
		host.idle(500);
		assertEquals("no page before the first", 0, pages.getDisplayedChild());
		for (int i = 1; i < 5; i++) {
			swipe(guide, -300);
			host.idle(500);
			assertEquals(i, pages.getDisplayedChild());
		}
		swipe(guide, -300);
		host.idle(500);
		assertEquals("no page after the last", 4, pages.getDisplayedChild());
		assertLit(dots, 4, R.drawable.guide_hadfocur);
		View go = pages.getChildAt(4).findViewById(R.id.guide_go_btn);
		assertEquals(View.VISIBLE, go.getVisibility());
		// The button shows on the last page only; the first page's copy is GONE.
		assertEquals(View.GONE, pages.getChildAt(0).findViewById(R.id.guide_go_btn).getVisibility());
		tap(go);
		assertTrue(host.next(2000) instanceof HomeActivity);
		assertTrue(guide.isFinishing());
	}

	/** Each of Home's eight icons opens its section. */
	@Test
	public void homeOpensEachSection() throws Exception {
		HomeActivity home = openHome();
		Class<?>[] sections = { TripActivity.class, SquareActivity.class, WeiBoHomeActivity.class, VideoActivity.class,
				PhotoActivity.class, RingActivity.class, InformationActivity.class, MoreActivity.class };
		for (int i = 0; i < sections.length; i++) {
			// The index follows the order of Home's icons, so sections[i] must stay in that order.
			Activity section = openSection(home, i);
			assertEquals(sections[i], section.getClass());
			// Finishing each section returns to Home before the next icon is opened.
			section.finish();
			host.idle(300);
		}
		// The default of true makes a missing key fail the check as well.
		assertFalse("More was opened: its badge goes", app.getSharedPreferences("client_preferences", Context.MODE_PRIVATE)
				.getBoolean("more_new", true));
	}

	/** Back on Home asks before leaving; 取消 keeps the app. */
	@Test
	public void backOnHomeAsksBeforeExit() throws Exception {
		HomeActivity home = openHome();
		pressBack(home);
		host.idle(300);
		PopupWindow dialog = popup();
		assertNotNull("the exit dialog shows", dialog);
		View v = dialog.getContentView();
		assertEquals("退出提示", text(v, R.id.aoisola_dialog_title));
		assertEquals("您是否确认执行退出操作", text(v, R.id.aoisola_dialog_context));
		assertEquals("确定", text(v, R.id.aoisola_dialog_btn1));
		tap(v.findViewById(R.id.aoisola_dialog_btn2));
		host.idle(300);
		assertFalse(dialog.isShowing());
		assertFalse(home.isFinishing());
	}

	/** An unlock polls the pushes; the new ones make one notification, which opens the app. */
	@Test
	public void unlockNotifiesNewPushes() throws Exception {
		rememberLogin("demo@example.com", 1);
		unlock();
		// The stub server records the polling user's id as a string; 1 is the id stored by
		// rememberLogin.
		assertTrue(MiscCalls.pushPolls().contains("1"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("每日签到", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("每日签到; 新图册上线;", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// Fires the notification's PendingIntent, as a tap on the notification would.
		n.contentIntent.send();
		assertTrue("the notification opens the launcher", host.next(2000) instanceof AppLoadingActivity);
		host.next(5000);// the start hands over before the test ends, so that its task does not run into the next
	}

	/** Home shows the new pushes in a popup, one page each; swipes turn them and push_close closes it. */
	@Test
	public void homeShowsNewPushes() throws Exception {
		rememberLogin("demo@example.com", 1);
		// The unlock polls the pushes before Home opens; Home is then given 1500 ms to show them.
		unlock();
		openHome();
		host.idle(1500);
		PopupWindow pushes = popup();
		assertNotNull("the push popup shows", pushes);
		View v = pushes.getContentView();
		ViewFlipper pages = (ViewFlipper) v.findViewById(R.id.push_fliper);
		assertEquals(2, pages.getChildCount());
		assertEquals("每日签到", text(pages.getChildAt(0), R.id.push_title));
		assertEquals("今天签到了吗？签到可以领取空空币。", text(pages.getChildAt(0), R.id.push_content));
		assertEquals("新图册上线", text(pages.getChildAt(1), R.id.push_title));
		// swipeIn sends its events to the view's root, which for a view in the popup is the
		// popup's own root rather than the activity's.
		swipeIn(pages.getCurrentView().findViewById(R.id.push_linner), -300);
		host.idle(600);
		assertEquals(1, pages.getDisplayedChild());
		assertLit((ViewGroup) v.findViewById(R.id.push_point), 1, R.drawable.push_point_full);
		tap(v.findViewById(R.id.push_close));
		host.idle(300);
		assertFalse(pushes.isShowing());
	}

	/** A supported version above the app's brings the update dialog; 更新 downloads the apk and opens it. */
	@Test
	public void updateDialogDownloadsTheApk() throws Exception {
		// The stub server now offers version 1.2, which the dialog title below names.
		MiscCalls.setVersion("1.2", "1.1");
		HomeActivity home = openHome();
		AlertDialog dialog = waitForDialog();
		assertEquals("发现新版本 1.2", shadowOf(dialog).getTitle().toString());
		// The update is declined first; after that the app must not open a section, and the dialog
		// must come back.
		tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
		host.idle(200);
		tap(home.findViewById(R.id.home_photo_bg));
		host.idle(1500);
		// A null here means the tap started no activity.
		assertNull("the old version opens no section", shadowOf(app).getNextStartedActivity());
		dialog = waitForDialog();
		assertTrue("the forced update asks again", dialog.isShowing());
		tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		File apk = new File(Def.ROOT_CACHE_PATH + "/apk/app_update.apk");
		Intent install = null;
		// Polls up to 50 × 100 ms = 5 s for the installer intent; getNextStartedActivity consumes
		// each intent it returns.
		for (int i = 0; i < 50 && install == null; i++) {
			host.idle(100);
			install = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull("the installer opens", install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The saved file must match the served file byte for byte.
		assertArrayEquals(media("app_update.apk"), Files.readAllBytes(apk.toPath()));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification done = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("下载完成", done.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	/** Home downloads the home pictures; the next start shows the one of the day. */
	@Test
	public void homePicturesDownloadAndShow() throws Exception {
		openHome();
		File pic = new File(Def.PHOTO_HOMEPIC_CACHE + "/home2.dat");
		// Waits up to 40 × 100 ms = 4 s for home2; home1 is read right after without waiting, so
		// it must already be written by then.
		for (int i = 0; i < 40 && !pic.exists(); i++) {
			host.idle(100);
		}
		assertArrayEquals(media("home2.png"), Files.readAllBytes(pic.toPath()));
		assertArrayEquals(media("home1.png"), Files.readAllBytes(new File(Def.PHOTO_HOMEPIC_CACHE + "/home1.dat").toPath()));
		// freshProcess clears hadHomePic, homePicPath and the list, so the next start can find the
		// pictures only in the cache files.
		freshProcess();
		HomeActivity home = (HomeActivity) launch();
		Bitmap shown = ((BitmapDrawable) ((ImageView) home.findViewById(R.id.homebg_img)).getDrawable()).getBitmap();
		Bitmap served = BitmapFactory.decodeByteArray(media("home2.png"), 0, media("home2.png").length);
		assertEquals(served.getWidth(), shown.getWidth());
		// The width and the top-left pixel are compared instead of the whole bitmap, which is
		// enough to tell which served picture is shown.
		assertEquals(served.getPixel(0, 0), shown.getPixel(0, 0));
	}

	/**
	 * Idles 100 ms before each look, up to 40 times (4 s), and returns the latest AlertDialog only
	 * once it is showing; a dialog that never shows fails the test with an AssertionError.
	 */
	private AlertDialog waitForDialog() {
		for (int i = 0; i < 40; i++) {
			host.idle(100);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			if (d != null && d.isShowing()) {
				return d;
			}
		}
		throw new AssertionError("no dialog");
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Only dot i shows the lit picture. */
	static void assertLit(ViewGroup dots, int i, int lit) {
		for (int j = 0; j < dots.getChildCount(); j++) {
			// Robolectric records the resource id that each drawable was built from.
			Integer res = shadowOf(((ImageView) dots.getChildAt(j)).getDrawable()).getCreatedFromResId();
			// Checks both ways: dot i must show the lit picture, and every other dot must not.
			assertEquals("dot " + j, j == i, res == lit);
		}
	}

	/** The bytes of a file the server serves. */
	static byte[] media(String name) throws Exception {
		// The file is resolved on the test classpath under media/.
		InputStream in = StartJobsTest.class.getClassLoader().getResourceAsStream("media/" + name);
		try {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] b = new byte[8192];
			// Copies in 8 KiB chunks until read returns -1 at the end of the stream.
			for (int n; (n = in.read(b)) > 0;) {
				out.write(b, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
