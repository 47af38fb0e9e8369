package jobs.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import net.calmedor.activity.HomeActivity;
import net.calmedor.activity.MyIntegrationActivity;
import net.calmedor.activity.R;
import net.calmedor.activity.RingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.ContentCalls;
import stubserver.StubServer;

/** The rules the ring jobs rest on: paid or free, too few points, the set dialog, a ring already on the card, offline. */
public class RingRulesTest extends RingCase {

	/** Rings that can't be fetched (none cached) are told, and the loading dialog goes. */
	@Test
	public void failedRingsAreTold() throws Exception {
		HomeActivity home = openHome();
		serverUnreachable();
		try {
			final RingActivity a = (RingActivity) openSection(home, 5);
			waitFor("told", () -> ShadowToast.showedToast("网络繁忙，请稍后再试"));
			waitFor("the loading dialog gone", () -> !a.getPopViewDialog().isShowing());
		} finally {
			StubServer.setProxy(server.getPort());
		}
	}

	/** A paid ring asks before it is bought (取消 buys nothing); a free one starts downloading at once. */
	@Test
	public void paidAsksToBuyFreeDownloadsAtOnce() throws Exception {
		RingActivity a = openRings("guest@example.com");
		press(actionIcon(a, 1));// 轻快钢琴, 10 points
		View dialog = popup().getContentView();
		assertEquals("你确定使用10空空币购买吗？", ((TextView) dialog.findViewById(R.id.aoisola_dialog_context)).getText().toString());
		press(dialog.findViewById(R.id.aoisola_dialog_btn2));
		host.idle(300);
		assertFalse(popup().isShowing());
		assertFalse(ContentCalls.ringBought(2, 2));
		assertEquals(100, ContentCalls.ringUserScore(2));
		assertEquals(R.drawable.buy, icon(actionIcon(a, 1)));

		press(actionIcon(a, 0));// 清晨鸟鸣, free: no question
		assertFalse(popup().isShowing());
		waitFor("downloaded", () -> download("清晨鸟鸣").isFile());
	}

	/** With too few points the server refuses (103) and the top-up dialog opens; 充值 leads to the points screen. */
	@Test
	public void tooFewPointsOpensTopUp() throws Exception {
		final RingActivity a = openRings("guest@example.com");
		press(actionIcon(a, 3));// 交响序曲, 200 points; guest has 100
		press(popup().getContentView().findViewById(R.id.aoisola_dialog_btn1));
		waitFor("the top-up dialog", () -> a.getPopViewDialog() != null && a.getPopViewDialog().isShowing());
		View topUp = a.getPopViewDialog().getContentView();
		assertEquals("请购买空空币", ((TextView) topUp.findViewById(R.id.aoisola_dialog_title)).getText().toString());
		assertTrue(((TextView) topUp.findViewById(R.id.aoisola_dialog_context)).getText().toString().startsWith("空空币不足"));
		assertFalse(ContentCalls.ringBought(2, 4));
		assertEquals(100, ContentCalls.ringUserScore(2));
		assertEquals(R.drawable.buy, icon(actionIcon(a, 3)));
		tap(topUp.findViewById(R.id.aoisola_dialog_btn1));// 充值
		Activity next = host.next(2000);
		assertTrue(next instanceof MyIntegrationActivity);
	}

	/** A ring already on the card is set-able, even a paid one; 确定 with no role chosen sets nothing. */
	@Test
	public void downloadedRingIsSetAbleAndNothingChosenDoesNothing() throws Exception {
		phoneMediaStore();
		DOWNLOADS.mkdirs();
		Files.copy(new File("stubs/data/media/ring2.mp3").toPath(), download("轻快钢琴").toPath());
		RingActivity a = openRings();
		assertEquals(R.drawable.ring_set, icon(actionIcon(a, 1)));
		assertEquals(R.drawable.download, icon(actionIcon(a, 0)));

		press(actionIcon(a, 1));
		assertTrue(popup().isShowing());
		press(popup().getContentView().findViewById(R.id.ring_dialog_btn1));
		host.idle(300);
		assertFalse(popup().isShowing());
		assertNull(ShadowToast.getLatestToast());
		assertNull(SET_RINGS.list());
		assertFalse(new File(DOWNLOADS, "ring.txt").exists());
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_RINGTONE));
	}

	/** Offline, refresh is refused with a toast and the download icons do nothing. */
	@Test
	public void offlineRefusesRefreshAndDownloads() throws Exception {
		RingActivity a = openRings();
		ConnectivityManager cm = (ConnectivityManager) a.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo n : cm.getAllNetworkInfo()) {// the phone loses its networks
			shadowOf(cm).setNetworkInfo(n.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					n.getType(), n.getSubtype(), true, NetworkInfo.State.DISCONNECTED));
		}
		press(a, R.id.refresh_img);
		assertTrue(ShadowToast.showedToast("网络繁忙，请稍后再试"));
		press(actionIcon(a, 0));
		host.idle(500);
		assertEquals(R.drawable.download, icon(actionIcon(a, 0)));
		assertFalse(download("清晨鸟鸣").exists());
		assertEquals(0, ContentCalls.ringCounter("ringdown", 1));
	}

	/** A download the network breaks off is not reported done: no toast, the icon stays "downloading", no file. */
	@Test
	public void brokenDownloadIsNotReportedDone() throws Exception {
		RingActivity a = openRings();
		serverUnreachable();
		try {
			press(actionIcon(a, 0));// 清晨鸟鸣, free
			host.idle(1500);
		} finally {
			StubServer.setProxy(server.getPort());
		}
		assertFalse(ShadowToast.showedToast("铃声《清晨鸟鸣》已下载完成"));
		assertEquals(R.drawable.ring_download, icon(actionIcon(a, 0)));
		assertFalse(download("清晨鸟鸣").exists());
	}

	/** A downloaded ring gone from the card before it is set: the set fails with a toast and no ringtone is set. */
	@Test
	public void setRingWhoseFileIsGoneFails() throws Exception {
		phoneMediaStore();
		DOWNLOADS.mkdirs();
		Files.copy(new File("stubs/data/media/ring1.mp3").toPath(), download("清晨鸟鸣").toPath());
		RingActivity a = openRings();
		assertEquals(R.drawable.ring_set, icon(actionIcon(a, 0)));
		download("清晨鸟鸣").delete();
		press(actionIcon(a, 0));
		View dialog = popup().getContentView();
		press(dialog.findViewById(R.id.ring_set_phonecall));
		press(dialog.findViewById(R.id.ring_dialog_btn1));
		host.idle(300);
		assertTrue(ShadowToast.showedToast("设置铃声失败"));
		assertFalse(ShadowToast.showedToast("设置来电铃声成功"));
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_RINGTONE));
	}
}
