package jobs.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import net.calmedor.activity.HomeActivity;
import net.calmedor.activity.R;
import net.calmedor.activity.SlotMachineActivity;
import net.calmedor.widget.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.SquareCalls;
import stubserver.StubServer;

/** The rules of check-in and the slot machine: one check-in a day, a bet is needed and must fit the balance, the app's win. */
public class SquareRulesTest extends SquareCase {
	@Test
	public void secondCheckInSameDayIsRefused() throws Exception {
		HomeActivity home = openHome();
		login("demo@example.com");
		Activity more = openSection(home, 7);
		host.idle(1000);
		press(more, R.id.btn_checkin_share);
		host.idle(2000);
		assertEquals(1010, SquareCalls.score(1));
		press(more, R.id.top_back);
		host.idle(300);

		Activity square = openSection(home, 1);
		host.idle(1000);
		press(square, R.id.relative_signimg);
		host.idle(2000);
		assertEquals("您今天已签到！", ShadowToast.getTextOfLatestToast());
		assertEquals(1010, SquareCalls.score(1));
		assertEquals(Arrays.asList(1), SquareCalls.signedToday());
	}

	@Test
	public void aSpinNeedsABetWithinTheBalance() throws Exception {
		SquareCalls.setSlot("maxnote", 20);// the largest bet (200) is above the guest's 100
		HomeActivity home = openHome();
		login("guest@example.com");
		SlotMachineActivity slot = openSlotMachine(home);
		press(slot, R.id.slot_start);
		assertEquals("请投注", ShadowToast.getTextOfLatestToast());

		press(slot, R.id.slot_max);
		assertEquals("空空币不足！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, shown(slot, R.id.slot_bet_layout));
		for (int i = 0; i < 11; i++) {
			press(slot, R.id.slot_add);
		}
		assertEquals(110, shown(slot, R.id.slot_bet_layout));
		ShadowToast.reset();
		press(slot, R.id.slot_start);
		host.idle(1000);
		assertEquals("空空币不足！", ShadowToast.getTextOfLatestToast());
		assertEquals(100, shown(slot, R.id.slot_count_layout));
		assertEquals(100, SquareCalls.score(2));
	}

	@Test
	public void aWinRaisesTheBalanceByTheAppsWin() throws Exception {
		// Every spin wins, and the only prize with a chance is reward type 9 (one star), paying 3 × the bet.
		SquareCalls.setSlot("multiple", 100);
		SquareCalls.setReward(9, 1, 3);
		for (int type = 1; type <= 8; type++) {
			SquareCalls.setReward(type, 0, 1);
		}
		HomeActivity home = openHome();
		login("demo@example.com");
		SlotMachineActivity slot = openSlotMachine(home);
		press(slot, R.id.slot_add);
		press(slot, R.id.slot_add);
		press(slot, R.id.slot_start);
		host.idle(3500);
		assertEquals(60, shown(slot, R.id.slot_win_layout));
		assertEquals(1040, shown(slot, R.id.slot_count_layout));
		assertEquals(1040, SquareCalls.score(1));
		int stars = 0;
		for (int id : new int[] { R.id.slot_1, R.id.slot_2, R.id.slot_3 }) {
			stars += ((WheelView) slot.findViewById(id)).getCurrentItem() == 4 ? 1 : 0;// item 4 is the star f
		}
		assertEquals(1, stars);

		press(slot, R.id.slot_rank_btn);
		host.idle(1000);
		ListView rank = (ListView) ((ViewGroup) popup().getContentView().findViewById(R.id.linearRnakList)).getChildAt(0);
		View row = rank.getAdapter().getView(0, null, rank);
		assertEquals("演示用户", ((TextView) row.findViewById(R.id.rank_username)).getText().toString());
		assertEquals("60", ((TextView) row.findViewById(R.id.slot_num)).getText().toString());
	}

	/** A prize the table gives no chance (here the one star, listed first) is never drawn: a win is another prize. */
	@Test
	public void aPrizeWithoutChanceIsNotDrawn() throws Exception {
		SquareCalls.setSlot("multiple", 100);
		SquareCalls.setReward(9, 0, 1);
		HomeActivity home = openHome();
		login("demo@example.com");
		SlotMachineActivity slot = openSlotMachine(home);
		press(slot, R.id.slot_add);
		press(slot, R.id.slot_start);
		host.idle(3500);
		int win = shown(slot, R.id.slot_win_layout);
		assertTrue("two stars (1.5 × the bet) or better: " + win, win >= 15);
		assertEquals(1000 - 10 + win, shown(slot, R.id.slot_count_layout));
		assertEquals(1000 - 10 + win, SquareCalls.score(1));
	}

	/** The rank that cannot be loaded on its first opening is reported, and the machine stays open. */
	@Test
	public void aRankThatFailsToLoadIsReported() throws Exception {
		HomeActivity home = openHome();
		login("demo@example.com");
		SlotMachineActivity slot = openSlotMachine(home);
		serverUnreachable();
		try {
			press(slot, R.id.slot_rank_btn);
			host.idle(1000);
		} finally {
			StubServer.setProxy(server.getPort());
		}
		assertEquals("网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertFalse(slot.isFinishing());
	}

	/** When More cannot load today's sign-in state, its check-in button still signs in once the server answers. */
	@Test
	public void checkInWorksAfterTheSignStateFailedToLoad() throws Exception {
		HomeActivity home = openHome();
		login("demo@example.com");
		Activity more;
		serverUnreachable();
		try {
			more = openSection(home, 7);
			host.idle(1000);
		} finally {
			StubServer.setProxy(server.getPort());
		}
		Button button = (Button) more.findViewById(R.id.btn_checkin_share);
		assertTrue(button.isEnabled());
		press(button);
		host.idle(2000);
		assertEquals(1010, SquareCalls.score(1));
		assertEquals("签到分享", button.getText().toString());
	}
}
