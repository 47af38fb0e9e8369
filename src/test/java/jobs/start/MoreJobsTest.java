/*
 * Tests More's own buttons under Robolectric, each opening the section fresh from Home and tapping
 * one button. After a tap, a test waits with the host's idle and next helpers or with StartCase's
 * until poll. It then checks the result: the started intent, a popup's text, a toast, files on
 * disk, or what the stub server stored in MiscCalls. Tests that need a signed-in user call
 * rememberLogin before More opens, so the stored account is in place when the screens start.
 */
package jobs.start;

import static jobs.start.StartJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

import net.calmedor.activity.GuideActivity;
import net.calmedor.activity.HomeActivity;
import net.calmedor.activity.MoreAboutActivity;
import net.calmedor.activity.MoreFeedbackActivity;
import net.calmedor.activity.MoreHelpActivity;
import net.calmedor.activity.PushContentActivity;
import net.calmedor.activity.R;
import net.calmedor.util.Def;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.MiscCalls;

/** More's own jobs: invite by SMS, clear the cache, the push page, help (with the guide again), about, feedback. */
public class MoreJobsTest extends StartCase {

	/**
	 * Builds a new Home with openHome and opens its icon at index 7, which is More's place in
	 * Home's order, as homeOpensEachSection checks.
	 */
	private Activity openMore() throws Exception {
		return openSection(openHome(), 7);
	}

	/** 软件推荐 → 短信 fetches the share texts and opens the SMS app with the invite, the user's id filled in. */
	@Test
	public void inviteBySms() throws Exception {
		rememberLogin("demo@example.com", 1);
		Activity more = openMore();
		tap(more, R.id.btn_software_share);
		host.idle(300);
		tap(popup().getContentView().findViewById(R.id.forward_msg));
		// A one-slot array, because the lambda below may only capture effectively final locals yet
		// must hand out the intent it finds; getNextStartedActivity removes each intent it
		// returns, so the found one is kept here rather than fetched again.
		final Intent[] started = new Intent[1];
		// Polls every 100 ms for up to 5000 ms, since the SMS intent comes only after the share
		// texts have been fetched.
		assertTrue(until(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, 5000));
		Intent sms = started[0];
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals("我在用一款可以看图片、视频、听铃声的应用，还能赚空空币！注册时填写邀请码1就能得到奖励。（来自用户1）",
				sms.getStringExtra("sms_body"));
	}

	/** 清除缓存 asks first; 确定 empties the cache folder and the size reads 0M. */
	@Test
	public void clearCacheEmptiesItAndShowsZeroSize() throws Exception {
		HomeActivity home = openHome();
		final File cache = new File(Def.PHOTO_CACHE + "/a.dat");
		// mkdirs makes the cache folder if it is missing; without it the file below could not be
		// created.
		cache.getParentFile().mkdirs();
		// Gives the file a length of 3 × 1024 × 1024 = 3145728 bytes without writing any data,
		// which is enough for the size label to begin with 3.
		RandomAccessFile f = new RandomAccessFile(cache, "rw");
		f.setLength(3 * 1024 * 1024);
		f.close();
		Activity more = openSection(home, 7);
		final TextView size = (TextView) more.findViewById(R.id.tv_clearcache_size);
		// The regex accepts 3.00M through 3.99M, and the actual text is passed as the failure
		// message, so a mismatch shows what was read.
		assertTrue(size.getText().toString(), size.getText().toString().matches("当前缓存：3\\.\\d\\dM"));
		tap(more, R.id.btn_clearcache);
		host.idle(300);
		PopupWindow ask = popup();
		assertEquals("确定清除所有缓存吗？", text(ask.getContentView(), R.id.aoisola_dialog_context));
		tap(ask.getContentView().findViewById(R.id.aoisola_dialog_btn1));
		host.idle(100);
		assertEquals("正在努力清除缓存~", ShadowToast.getTextOfLatestToast());
		// The result of until is not checked; the two asserts after it tell which of the two
		// conditions failed.
		until(() -> !cache.exists() && size.getText().toString().endsWith("0M"), 5000);
		assertEquals("当前缓存：0M", size.getText().toString());
		assertFalse(cache.exists());
		assertTrue(new File(Def.ROOT_CACHE_PATH).isDirectory());
	}

	/** 推送消息 opens the push details page with its web page. */
	@Test
	public void pushPageShowsItsWebPage() throws Exception {
		Activity more = openMore();
		tap(more, R.id.btn_push);
		// Waits up to 2000 ms for the screen that the tap starts.
		Activity page = host.next(2000);
		assertTrue(page instanceof PushContentActivity);
		assertEquals("消息详情", text(page.findViewById(android.R.id.content), R.id.top_title));
		WebView web = (WebView) page.findViewById(R.id.webviewPushDateil);
		// Robolectric's WebView shadow records the last URL passed to load; only that URL is
		// checked, not the page's content.
		assertEquals("http://www.baidu.com", shadowOf(web).getLastLoadedUrl());
		tap(page, R.id.top_back);
		host.idle(300);
		assertTrue(page.isFinishing());
	}

	/** 使用帮助 offers the guide again (its button reads 知道了 and only closes it); 关于我们 shows about. */
	@Test
	public void helpShowsGuideAgainAndAbout() throws Exception {
		Activity more = openMore();
		tap(more, R.id.btn_help);
		Activity help = host.next(2000);
		assertTrue(help instanceof MoreHelpActivity);
		assertEquals("使用帮助", text(help.findViewById(android.R.id.content), R.id.top_title));
		tap(help, R.id.help_top_guide);
		Activity guide = host.next(2000);
		assertTrue(guide instanceof GuideActivity);
		ViewFlipper pages = (ViewFlipper) guide.findViewById(R.id.guide_fliper);
		// Four leftward swipes (dx = -300) turn from page 0 to page 4, the last of the five pages
		// and the one that holds the button.
		for (int i = 0; i < 4; i++) {
			swipe(guide, -300);
			host.idle(500);
		}
		TextView go = (TextView) pages.getChildAt(4).findViewById(R.id.guide_go_btn);
		assertEquals("知道了", go.getText().toString());
		tap(go);
		host.idle(300);
		assertTrue(guide.isFinishing());
		// A null from host.next within 500 ms means the button started no screen; on a first run
		// the same button opens Home.
		assertNull("no second Home", host.next(500));
		tap(help, R.id.top_back);
		host.idle(300);
		assertTrue(help.isFinishing());
		tap(more, R.id.btn_about);
		Activity about = host.next(2000);
		assertTrue(about instanceof MoreAboutActivity);
		assertEquals("关于我们", text(about.findViewById(android.R.id.content), R.id.top_title));
	}

	/** 意见反馈 fills in the user's email; 提交 sends it with the text, thanks the user and closes. */
	@Test
	public void feedbackIsSent() throws Exception {
		rememberLogin("demo@example.com", 1);
		Activity more = openMore();
		tap(more, R.id.btn_feedback);
		final Activity feedback = host.next(2000);
		assertTrue(feedback instanceof MoreFeedbackActivity);
		EditText contact = (EditText) feedback.findViewById(R.id.editTextLink);
		assertEquals("demo@example.com", contact.getText().toString());
		((EditText) feedback.findViewById(R.id.editTextContent)).setText("图片加载有点慢");
		tap(feedback, R.id.feedbackBtnSubmit);
		until(() -> feedback.isFinishing(), 5000);
		// Each stored entry is a String array of user id, contact and text, in that order.
		List<String[]> stored = MiscCalls.feedback();
		assertEquals(1, stored.size());
		assertEquals("1", stored.get(0)[0]);
		assertEquals("demo@example.com", stored.get(0)[1]);
		assertEquals("图片加载有点慢", stored.get(0)[2]);
		assertEquals("感谢你的支持！", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
	}
}
