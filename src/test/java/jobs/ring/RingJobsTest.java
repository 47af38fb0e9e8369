/*
 * Drives the ring screen end to end against the stub server through the helpers of RingCase. Each
 * test opens the list with openRings, taps rows and dialogs with press, and then checks two
 * things: the views on the flipper's current page, and what the server side recorded through
 * ContentCalls. Downloads are checked as files under DOWNLOADS. Setting a ring is checked through
 * the PhoneMediaStore provider, which a test registers before the screen opens. The @Before in
 * RingCase empties both ring folders, so no ring is on the card unless a test copies one in.
 */
package jobs.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.media.RingtoneManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import net.calmedor.activity.R;
import net.calmedor.activity.RingActivity;
import net.calmedor.util.HttpDownLoadUtil;
import net.calmedor.vo.MyApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.ContentCalls;

/** The rings, from Home's 铃声 icon. */
public class RingJobsTest extends RingCase {

	/** Pages of 7 with name, length and price; a swipe turns to the next page. */
	@Test
	public void browseRings() throws Exception {
		final RingActivity a = openRings();
		// openRings only waits for the page counter, so the loading dialog's dismissal is awaited
		// on its own rather than checked once.
		waitFor("the loading dialog gone", () -> !a.getPopViewDialog().isShowing());
		assertEquals("清晨鸟鸣", name(a, 0));
		// The length cell reuses the trip_size_txt id. The price cell shows 免费 for a free ring and
		// the price followed by 空空币 for a paid one.
		assertEquals("00:02", ((TextView) row(a, 0).findViewById(R.id.trip_size_txt)).getText().toString());
		assertEquals("免费", ((TextView) row(a, 0).findViewById(R.id.ring_calls_integration)).getText().toString());
		// A free ring not yet on the card gets the download icon and a paid one gets the buy icon.
		// icon() reads the resource id the drawable was created from, so these compare ids, not
		// bitmaps.
		assertEquals(R.drawable.download, icon(actionIcon(a, 0)));
		assertEquals("10空空币", ((TextView) row(a, 1).findViewById(R.id.ring_calls_integration)).getText().toString());
		assertEquals(R.drawable.buy, icon(actionIcon(a, 1)));
		assertEquals("溪水潺潺", name(a, 6));

		// A negative swipe distance turns forward. The idle gives the flipper time to settle,
		// because page() reads whatever view the flipper shows now.
		swipe(a, -300);
		host.idle(1500);
		assertEquals("2/2", text(a, R.id.page_txt));
		assertEquals("经典铃音", name(a, 0));
		assertEquals("吉他小调", name(a, 1));
		assertEquals("5空空币", ((TextView) row(a, 1).findViewById(R.id.ring_calls_integration)).getText().toString());
		// Row 2 being invisible shows that the second page holds fewer than seven rings: unused
		// row slots stay in the layout, hidden rather than gone.
		assertEquals(View.INVISIBLE, row(a, 2).getVisibility());
	}

	/** A ring streams with its time and seek bar moving; pause, resume, next and close; each listen is counted. */
	@Test
	public void listenToRing() throws Exception {
		// Each of ring1 to ring9 is declared 2000 ms long with a 100 ms preparation delay. The
		// press idles 100 ms and then 1200 more, so about 1200 ms have played: the time reads
		// 00:01/00:02 and the seek bar sits near 60, inside the allowed window of 40 to 99.
		for (int i = 1; i <= 9; i++) {// the device's player: each ring file the list names lasts 2 s
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://service.example/media/ring" + i + ".mp3"),
					new ShadowMediaPlayer.MediaInfo(2000, 100));
		}
		RingActivity a = openRings();
		press(playIcon(a, 0));
		host.idle(1200);
		View player = page(a).findViewById(R.id.ring_bottom_bar);
		assertEquals(View.VISIBLE, player.getVisibility());
		// While a ring plays, the player bar takes the place of the page's normal bottom bar.
		assertEquals(View.GONE, page(a).findViewById(R.id.layout_bottom_bar).getVisibility());
		assertEquals(R.drawable.music, icon(playIcon(a, 0)));
		assertEquals("00:01/00:02", text(a, R.id.ring_time));
		int progress = ((SeekBar) page(a).findViewById(R.id.ring_sound_seekbar)).getProgress();
		assertTrue("seek bar moved: " + progress, progress >= 40 && progress < 100);
		// The stub's listen counter for ring 1 must read exactly 1 after one play.
		assertEquals(1, ContentCalls.ringCounter("ringcount", 1));

		press(a, R.id.ring_play_pause);// pause: the time stands still
		host.idle(600);
		assertEquals(R.drawable.ring_pause, icon((ImageView) page(a).findViewById(R.id.ring_play_pause)));
		String paused = text(a, R.id.ring_time);
		// Another second of idling must leave the time text unchanged, which shows the progress
		// updates stop while paused.
		host.idle(1000);
		assertEquals(paused, text(a, R.id.ring_time));
		press(a, R.id.ring_play_pause);// resume
		host.idle(100);
		assertEquals(R.drawable.ring_play, icon((ImageView) page(a).findViewById(R.id.ring_play_pause)));

		// Next moves playback to row 1: row 0's icon returns to music_play, row 1 takes music, and
		// the listen is counted for ring 2.
		press(a, R.id.ring_next);// the second ring plays
		host.idle(600);
		assertEquals(R.drawable.music_play, icon(playIcon(a, 0)));
		assertEquals(R.drawable.music, icon(playIcon(a, 1)));
		assertEquals(1, ContentCalls.ringCounter("ringcount", 2));

		press(a, R.id.ring_close);
		host.idle(100);
		// Closing hides the player bar, brings back the bottom bar and resets row 1's icon.
		assertEquals(View.GONE, player.getVisibility());
		assertEquals(View.VISIBLE, page(a).findViewById(R.id.layout_bottom_bar).getVisibility());
		assertEquals(R.drawable.music_play, icon(playIcon(a, 1)));
	}

	/** A logged-in user buys a paid ring with points; the ring then downloads. */
	@Test
	public void buyRing() throws Exception {
		// Logged in as demo, who holds 1000 points before the 10-point buy, leaving 990.
		final RingActivity a = openRings("demo@example.com");
		press(actionIcon(a, 1));// 轻快钢琴, 10 points
		host.idle(300);
		// The confirm dialog is read as the application's latest PopupWindow, so it must be taken
		// right after the tap that opens it.
		View dialog = popup().getContentView();
		assertEquals("你确定使用10空空币购买吗？", ((TextView) dialog.findViewById(R.id.aoisola_dialog_context)).getText().toString());
		press(dialog.findViewById(R.id.aoisola_dialog_btn1));
		// A buy goes straight on into the download, so the test waits for the icon to reach
		// ring_set.
		waitFor("downloaded", () -> icon(actionIcon(a, 1)) == R.drawable.ring_set);
		assertTrue(ContentCalls.ringBought(1, 2));
		assertEquals(990, ContentCalls.ringUserScore(1));
		// The app's own cached user info must drop to 990 as well, not only the server's score.
		assertEquals(990, (int) MyApplication.getUserinfo().getScore());
		assertTrue(ShadowToast.showedToast("购买成功，消费10空空币"));
		assertTrue(download("轻快钢琴").isFile());
	}

	/** A free ring downloads to the card, the download is counted, and its icon turns to "set". */
	@Test
	public void downloadRing() throws Exception {
		RingActivity a = openRings();
		press(actionIcon(a, 0));// 清晨鸟鸣, free
		// The test waits on the server's download counter for ring 1, then checks the toast and
		// the icon.
		waitFor("download counted", () -> ContentCalls.ringCounter("ringdown", 1) == 1);
		assertTrue(ShadowToast.showedToast("铃声《清晨鸟鸣》已下载完成"));
		assertEquals(R.drawable.ring_set, icon(actionIcon(a, 0)));
		// The saved file must equal the stub's served bytes exactly, so a truncated download fails
		// here.
		byte[] served = Files.readAllBytes(new File("stubs/data/media/ring1.mp3").toPath());
		assertTrue(Arrays.equals(served, Files.readAllBytes(download("清晨鸟鸣").toPath())));
	}

	/** A downloaded ring is set as the ringtone, then as the notification sound (the toggles exclude each other). */
	@Test
	public void setRing() throws Exception {
		// The fake store is registered before the screen opens, so the app's inserts land in it
		// and can be read back.
		PhoneMediaStore media = phoneMediaStore();
		DOWNLOADS.mkdirs();
		// With the file already on the card, row 0 shows as downloaded, and its action icon opens
		// the set dialog instead of downloading.
		Files.copy(new File("stubs/data/media/ring1.mp3").toPath(), download("清晨鸟鸣").toPath());// downloaded before
		RingActivity a = openRings();
		press(actionIcon(a, 0));
		View dialog = popup().getContentView();
		press(dialog.findViewById(R.id.ring_set_phonecall));
		assertEquals(R.drawable.was_chosen, icon((ImageView) dialog.findViewById(R.id.ring_set_phonecall_img)));
		press(dialog.findViewById(R.id.ring_dialog_btn1));
		host.idle(300);
		assertTrue(ShadowToast.showedToast("设置来电铃声成功"));
		// The default ringtone URI ends in the id the store's insert handed out, so media.row
		// finds the values the app inserted.
		ContentValues tone = media.row(RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_RINGTONE));
		File copy = new File(tone.getAsString(MediaStore.MediaColumns.DATA));
		// The ring is copied into SET_RINGS rather than set from the download itself. Only the
		// start of the copy's name is fixed.
		assertEquals(SET_RINGS, copy.getParentFile());
		assertTrue(copy.getName().startsWith("清晨鸟鸣"));
		assertTrue(Arrays.equals(Files.readAllBytes(download("清晨鸟鸣").toPath()), Files.readAllBytes(copy.toPath())));
		assertTrue(tone.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));

		press(actionIcon(a, 0));
		dialog = popup().getContentView();
		// Choosing phonecall and then notice must leave only notice chosen, because the two
		// toggles exclude each other.
		press(dialog.findViewById(R.id.ring_set_phonecall));
		press(dialog.findViewById(R.id.ring_set_nitice_call));
		assertEquals(R.drawable.no_chosen, icon((ImageView) dialog.findViewById(R.id.ring_set_phonecall_img)));
		assertEquals(R.drawable.was_chosen, icon((ImageView) dialog.findViewById(R.id.ring_set_nitice_call_img)));
		press(dialog.findViewById(R.id.ring_dialog_btn1));
		host.idle(300);
		assertTrue(ShadowToast.showedToast("设置通知铃声成功"));
		ContentValues notice = media.row(RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_NOTIFICATION));
		assertTrue(notice.getAsBoolean(MediaStore.Audio.Media.IS_NOTIFICATION));
		// ring.txt in the downloads folder records, as JSON, the file name set for each role.
		JSONObject roles = new JSONObject(HttpDownLoadUtil.getTxtFile(DOWNLOADS.getAbsolutePath(), "ring.txt"));
		assertEquals(copy.getName(), roles.getString("ringset"));
		assertEquals(new File(notice.getAsString(MediaStore.MediaColumns.DATA)).getName(), roles.getString("noticset"));
		// Two files in SET_RINGS: one copy per role.
		assertEquals(2, SET_RINGS.list().length);
	}

	/** Refresh loads the list again from the server: a ring bought meanwhile (on another phone) turns to download. */
	@Test
	public void refreshRings() throws Exception {
		RingActivity a = openRings("demo@example.com");
		assertEquals(R.drawable.buy, icon(actionIcon(a, 1)));
		// A POST straight to the stub's buy endpoint, outside the app, books ring 2 for user 1, so
		// only a reload can show it.
		HttpURLConnection elsewhere = (HttpURLConnection) new URL("http://service.example/SolaService/bugRing").openConnection();
		elsewhere.setDoOutput(true);// the same user buys 轻快钢琴 on another phone
		elsewhere.getOutputStream().write("userid=1&price=10&ringid=2".getBytes("UTF-8"));
		assertEquals(200, elsewhere.getResponseCode());
		assertTrue(ContentCalls.ringBought(1, 2));
		// Turning to page 2 first proves that refresh reloads from the start, since afterwards the
		// counter reads 1/2 again.
		swipe(a, -300);
		host.idle(1500);
		assertEquals("2/2", text(a, R.id.page_txt));
		press(a, R.id.refresh_img);
		host.idle(1500);
		assertEquals("1/2", text(a, R.id.page_txt));
		assertEquals("清晨鸟鸣", name(a, 0));
		assertEquals(R.drawable.download, icon(actionIcon(a, 1)));
	}
}
