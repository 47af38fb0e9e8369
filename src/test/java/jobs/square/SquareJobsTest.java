/*
 * Checks the daily check-in and the slot machine end to end against the stub server, using
 * SquareCase's press, popup, shown and sound helpers. Check-in is run both from More and from the
 * Square. Each path must award 10 points, then a Weibo share adding 5; the server score is read
 * back through SquareCalls and the posted status from the Weibo timeline. The slot test bets and
 * spins, then checks balance, rank list and music against whatever the spin won.
 */
package jobs.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.calmedor.activity.HomeActivity;
import net.calmedor.activity.MoreActivity;
import net.calmedor.activity.R;
import net.calmedor.activity.SlotMachineActivity;
import net.calmedor.vo.MyApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.SquareCalls;

/** The daily check-in (from More and from the Square) and the slot machine, from the launcher. */
public class SquareJobsTest extends SquareCase {
	/**
	 * A regular expression, not literal text: [345] is a character class, so 今日幸运指数4颗星 matches as
	 * well as 3 or 5.
	 */
	private static final String SIGN_WEIBO = "我今天签到获得了5空空币，今日幸运指数[345]颗星！";

	@Test
	public void checkInFromMore() throws Exception {
		HomeActivity home = openHome();
		login("demo@example.com");
		// Section 7 of Home is More.
		Activity more = openSection(home, 7);
		assertTrue(more instanceof MoreActivity);
		host.idle(1000);
		TextView info = (TextView) more.findViewById(R.id.tv_checkinInfo);
		Button button = (Button) more.findViewById(R.id.btn_checkin_share);
		// Before anyone has checked in, the count is 0 and the button reads 签到. After check-in,
		// the same button becomes the share.
		assertEquals("今日签到0人，您今天还没有签到", info.getText().toString());
		assertEquals("签到", button.getText().toString());

		press(button);
		host.idle(2000);
		assertTrue(ShadowToast.showedToast("签到成功，获得10空空币"));
		assertEquals("今日签到1人，您是第1个签到", info.getText().toString());
		assertEquals("签到分享", button.getText().toString());
		// demo starts at 1000 points, so check-in makes 1010 and the share then makes 1015.
		assertEquals(1010, SquareCalls.score(1));

		// The share signs in to Weibo first (the account gets bound), then posts the status and takes the bonus.
		press(button);
		host.idle(3000);
		assertTrue(ShadowToast.showedToast("分享成功，额外获得5空空币"));
		// After the share, the button is disabled.
		assertFalse(button.isEnabled());
		assertEquals(1015, SquareCalls.score(1));
		// A non-empty weiboid shows the share bound the Weibo account before posting.
		assertTrue(MyApplication.getUserinfo().getWeiboid().length() > 0);
		assertTrue(lastWeiboStatus().matches(SIGN_WEIBO));
	}

	@Test
	public void checkInFromSquare() throws Exception {
		HomeActivity home = openHome();
		login("demo@example.com");
		// Section 1 of Home is the Square.
		Activity square = openSection(home, 1);
		host.idle(1000);
		press(square, R.id.relative_signimg);
		host.idle(2000);
		assertTrue(ShadowToast.showedToast("签到成功，获得10空空币"));
		assertEquals(1010, SquareCalls.score(1));

		// After check-in on the Square, the share is offered in a popup, and btn1 accepts it.
		PopupWindow offer = popup();
		assertTrue(offer.isShowing());
		assertEquals("发布微博,领取更多空空币!",
				((TextView) offer.getContentView().findViewById(R.id.aoisola_dialog_context)).getText().toString());
		press(offer.getContentView().findViewById(R.id.aoisola_dialog_btn1));
		host.idle(3000);
		assertTrue(ShadowToast.showedToast("分享成功，额外获得5空空币"));
		assertEquals(1015, SquareCalls.score(1));
		assertTrue(lastWeiboStatus().matches(SIGN_WEIBO));
	}

	@Test
	public void playSlotMachine() throws Exception {
		HomeActivity home = openHome();
		login("demo@example.com");
		SlotMachineActivity slot = openSlotMachine(home);
		// The toast appears while the machine loads. openSlotMachine has already idled 1500 ms, so
		// it is there by now.
		assertTrue(ShadowToast.showedToast("初始化数据..."));
		assertEquals("恭喜 演示用户 赢得 500 空空币 恭喜 路人甲 赢得 200 空空币 ",
				((TextView) slot.findViewById(R.id.slot_post)).getText().toString());
		// shown decodes the red or blue digit pictures, so the balance reads 1000.
		assertEquals(1000, shown(slot, R.id.slot_count_layout));
		// Background music plays on open, because the music preference defaults to true.
		assertTrue(playing(R.raw.background));

		// The rules show the payouts of the server's table.
		press(slot, R.id.slot_rule);
		PopupWindow rules = popup();
		// The first and ninth payouts, 50.0 and 1.0, are shown with one decimal.
		assertEquals("50.0", ((TextView) rules.getContentView().findViewById(R.id.slot_rule_txt1)).getText().toString());
		assertEquals("1.0", ((TextView) rules.getContentView().findViewById(R.id.slot_rule_txt9)).getText().toString());
		press(rules.getContentView().findViewById(R.id.btn_back));
		assertFalse(rules.isShowing());

		// Bet one note and spin: the app draws the outcome, the server books it and sends the new balance.
		press(slot, R.id.slot_add);
		// One press of add bets 10 points.
		assertEquals(10, shown(slot, R.id.slot_bet_layout));
		press(slot, R.id.slot_start);
		// 3500 ms leaves time for the spin and for the server to book it.
		host.idle(3500);
		assertTrue(played(R.raw.spin));
		int win = shown(slot, R.id.slot_win_layout);
		// With a win of 0 the balance is 990, and with a win of 50 it is 1040. Server and display
		// must agree.
		assertEquals(1000 - 10 + win, SquareCalls.score(1));
		assertEquals(1000 - 10 + win, shown(slot, R.id.slot_count_layout));
		PopupWindow won = popup();
		// The win popup only appears on a winning spin, so its text is checked only then, and the
		// popup is closed before the rank list.
		if (won != null && won.isShowing()) {
			assertEquals("恭喜!你成功获取" + win + "个空空币!",
					((TextView) won.getContentView().findViewById(R.id.txt_winInfo)).getText().toString());
			press(won.getContentView().findViewById(R.id.btn_close));
		}

		// The rank lists the winners the server counted (this user, if the spin won).
		press(slot, R.id.slot_rank_btn);
		host.idle(1000);
		ListView rank = (ListView) ((ViewGroup) popup().getContentView().findViewById(R.id.linearRnakList))
				.getChildAt(0);
		// The rank list holds one entry exactly when the spin won, and none otherwise.
		assertEquals(win > 0 ? 1 : 0, rank.getAdapter().getCount());
		press(popup().getContentView().findViewById(R.id.btn_back));

		// Music off and on again: the choice is kept, and the background music stops and starts.
		press(slot, R.id.slot_music_control);
		// The toggle writes slot_music_state false to client_preferences, stops the background
		// player and shows slot_music_close. The second press reverses all three.
		assertFalse(musicPref());
		assertFalse(playing(R.raw.background));
		assertEquals(R.drawable.slot_music_close, shadowOf(
				((ImageButton) slot.findViewById(R.id.slot_music_control)).getDrawable()).getCreatedFromResId());
		press(slot, R.id.slot_music_control);
		assertTrue(musicPref());
		assertTrue(playing(R.raw.background));
	}
}
