package jobs.start;

import static jobs.start.StartJobsTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import java.util.List;

import net.calmedor.activity.GuideActivity;
import net.calmedor.activity.HomeActivity;
import net.calmedor.activity.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.MiscCalls;
import stubserver.StubServer;

/** The rules under the start and More jobs. */
public class StartRulesTest extends StartCase {

	/** Feedback is refused with an empty contact, and with an empty (blank) text; nothing is sent. */
	@Test
	public void feedbackNeedsContactAndText() throws Exception {
		Activity more = openSection(openHome(), 7);
		tap(more, R.id.btn_feedback);
		Activity feedback = host.next(2000);
		EditText contact = (EditText) feedback.findViewById(R.id.editTextLink);
		EditText content = (EditText) feedback.findViewById(R.id.editTextContent);
		assertEquals("logged out: no email to fill in", "", contact.getText().toString());
		content.setText("很好用");
		tap(feedback, R.id.feedbackBtnSubmit);
		host.idle(500);
		assertEquals("请填写联系方式", ShadowToast.getTextOfLatestToast());
		contact.setText("13800000000");
		content.setText("   ");
		tap(feedback, R.id.feedbackBtnSubmit);
		host.idle(500);
		assertEquals("请填写您的宝贵意见", ShadowToast.getTextOfLatestToast());
		assertTrue(MiscCalls.feedback().isEmpty());
		assertFalse(feedback.isFinishing());
	}

	/** A journal that can't be sent (the start finds no network) is logged as not sent. */
	@Test
	public void unsentJournalIsLogged() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo ni : cm.getAllNetworkInfo()) {
			shadowOf(cm).setNetworkInfo(ni.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					ni.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
		}
		launch();
		waitFor("the failure logged", () -> ShadowLog.getLogsForTag("DataAsyncTask").stream()
				.anyMatch(l -> l.msg.startsWith("上传日记异常")));
	}

	/** The guide shows on the first start only; the next start goes straight to Home. */
	@Test
	public void secondStartSkipsGuide() throws Exception {
		assertTrue(launch() instanceof GuideActivity);
		freshProcess();
		assertTrue(launch() instanceof HomeActivity);
	}

	/**
	 * A push once notified and shown is neither notified nor shown again: not when a new one comes while Home waits
	 * under another screen, and not on the next start.
	 */
	@Test
	public void shownPushIsNotShownAgain() throws Exception {
		MiscCalls.setPushTime(0);
		unlock();
		HomeActivity home = openHome();
		host.idle(1500);
		assertArrayEquals(new String[] { "新图册上线" }, pushTitles());
		tap(popup().getContentView().findViewById(R.id.push_close));

		Activity more = openSection(home, 7);
		unlock();
		assertEquals("nothing new, no notification", 1, notifications().size());
		rememberLogin("demo@example.com", 1);
		unlock();
		List<Notification> all = notifications();
		assertEquals(2, all.size());
		assertEquals("每日签到;", all.get(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		pressBack(more);
		host.idle(1500);
		assertArrayEquals("back on Home: the new one alone", new String[] { "每日签到" }, pushTitles());
		tap(popup().getContentView().findViewById(R.id.push_close));

		freshProcess();
		openHome();
		host.idle(1500);
		assertNull("the next start: nothing new, no popup", popup());
	}

	/** 软件推荐 → 短信 while the share texts cannot be fetched: no SMS opens, and More stays open. */
	@Test
	public void smsInviteWithoutShareTextsOpensNothing() throws Exception {
		Activity more = openSection(openHome(), 7);
		tap(more, R.id.btn_software_share);
		host.idle(300);
		serverUnreachable();
		try {
			tap(popup().getContentView().findViewById(R.id.forward_msg));
			host.idle(1000);
		} finally {
			StubServer.setProxy(server.getPort());
		}
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(more.isFinishing());
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private String[] pushTitles() {
		PopupWindow p = popup();
		assertTrue("the push popup shows", p != null);
		ViewFlipper pages = (ViewFlipper) p.getContentView().findViewById(R.id.push_fliper);
		String[] titles = new String[pages.getChildCount()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = text(pages.getChildAt(i), R.id.push_title);
		}
		return titles;
	}
}
