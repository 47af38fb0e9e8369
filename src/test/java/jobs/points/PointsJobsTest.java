/*
 * Tests that walk the points jobs as a user does, from Home through the helpers of PointsCase
 * against the stub server, and check the screens' text, the orders the server records and the
 * balance. Every top-up ends unpaid, so the demo user's 1000 points change only through a spend.
 * Across these tests PointCalls.orders(1) lists the demo user's orders as strings: the first field
 * follows the way to pay (1 Alipay, 2 ShenZhouPay, 3 YeePay) and the second the package row plus
 * one.
 */
package jobs.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.Collections;

import net.calmedor.activity.HomeActivity;
import net.calmedor.activity.IntegrationRecordActivity;
import net.calmedor.activity.MyIntegrationActivity;
import net.calmedor.activity.PaywaySelectActivity;
import net.calmedor.activity.PlazaActivity;
import net.calmedor.activity.R;
import net.calmedor.activity.ShenZhouPayActivity;
import net.calmedor.activity.YeePayActivity;
import net.calmedor.alipay.AlipayActivity;
import net.calmedor.mm.MmActivity;
import net.calmedor.vo.MyApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.PointCalls;

/** Points, top-ups (billing answers unpaid) and the contribution rank, from the app's start. */
public class PointsJobsTest extends PointsCase {

	@Test
	public void balanceAndPackages() throws Exception {
		// Logs in as the demo user, whose balance starts at 1000.
		MyIntegrationActivity my = openMyPoints();
		assertEquals("1000", text(my, R.id.tv_coin_count));
		ViewGroup list = (ViewGroup) my.findViewById(R.id.buy_code_list);
		// Four packages, in the server's order; row 1 is the one the Alipay test buys.
		assertEquals(4, list.getChildCount());
		assertEquals("550", text(list.getChildAt(1), R.id.coin_num));
		assertEquals("5.0", text(list.getChildAt(1), R.id.coin_price));
	}

	/** A package and a way to pay; the Alipay way ends in the payment screen's unpaid answer. */
	@Test
	public void choosePackageThenAlipayEndsUnpaid() throws Exception {
		PaywaySelectActivity way = choosePackage(1);
		assertEquals("您正在购买550空空币(5.0元)，请选择支付方式!", text(way, R.id.buy_select_totalpoint));
		tap(way, R.id.alipay);
		tap(way, R.id.alipay);
		// host.next is only asked for the payment screen after the second tap on R.id.alipay.
		Activity alipay = host.next(3000);
		assertTrue("" + alipay, alipay instanceof AlipayActivity);
		assertTrue(way.isFinishing());
		waitForToast("支付未完成");
		assertTrue(alipay.isFinishing());
		// One order, still unpaid, with its last field at 0 because nothing polled it.
		assertEquals(Arrays.asList("1:2:unpaid:0"), PointCalls.orders(1));
		// The balance held by the app stays as it was: an unpaid order credits nothing.
		assertEquals(1000, (int) MyApplication.getUserinfo().getScore());
	}

	@Test
	public void shenZhouPayCard() throws Exception {
		final Activity pay = payBy(choosePackage(0), R.id.shenzhoupay, ShenZhouPayActivity.class);
		tap(pay, R.id.chinaUnicom);
		((Spinner) pay.findViewById(R.id.shenzhou_denomination)).setSelection(2);
		type(pay, R.id.shenzhou_account, "1234567890");
		type(pay, R.id.shenzhou_password, "9876543210");
		host.idle(200);
		tap(pay, R.id.shenzhou_submit);
		// The order is made on submit; waiting for the screen to finish makes sure it exists
		// before it is read.
		waitFor("the card screen closes", () -> pay.isFinishing());
		assertEquals(Arrays.asList("2:1:unpaid:0"), PointCalls.orders(1));
		// Between the screen closing and this toast the order is checked again, and its last field
		// goes from 0 to 2.
		waitForToast("支付未完成，未获得空空币");
		assertEquals(Arrays.asList("2:1:unpaid:2"), PointCalls.orders(1));
	}

	@Test
	public void yeePayCard() throws Exception {
		final Activity pay = payBy(choosePackage(2), R.id.yeepay, YeePayActivity.class);
		((Spinner) pay.findViewById(R.id.yeepay_denomination)).setSelection(4);
		type(pay, R.id.yeepay_account, "1234567890");
		type(pay, R.id.yeepay_password, "9876543210");
		type(pay, R.id.yeepay_cardmoney, "10");
		host.idle(200);
		tap(pay, R.id.yeepay_submit);
		waitFor("the card screen closes", () -> pay.isFinishing());
		assertEquals(Arrays.asList("3:3:unpaid:0"), PointCalls.orders(1));
		waitForToast("支付未完成，未获得空空币");
		assertEquals(Arrays.asList("3:3:unpaid:2"), PointCalls.orders(1));
	}

	/** MmActivity is the channel "002" build's screen (this build is "001"), so it is opened directly. */
	@Test
	public void mmBillingAnswersUnpaid() throws Exception {
		openHome();
		login("demo@example.com");
		// Launched directly with an empty Intent after login, since no screen of this build leads
		// to it.
		MmActivity mm = host.launch(MmActivity.class, new Intent());
		final ViewGroup list = (ViewGroup) mm.findViewById(R.id.buy_code_list);
		waitFor("the packages", () -> list.getChildCount() == 4);
		assertEquals("1000", text(mm, R.id.tv_coin_count));
		assertEquals("初始化结果：初始化成功", ShadowToast.getTextOfLatestToast());
		tap(list.getChildAt(3).findViewById(R.id.btn_buy));
		host.idle(1000);
		// After a second of idling the wait dialog has been shown and dismissed again; the screen
		// stays, no order is recorded and the balance is unchanged.
		ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("请求中,请稍等...", shadowOf(wait).getMessage().toString());
		assertFalse(wait.isShowing());
		assertFalse(mm.isFinishing());
		assertEquals(Collections.emptyList(), PointCalls.orders(1));
		assertEquals("1000", text(mm, R.id.tv_coin_count));
	}

	/** All changes, then the top-ups tab (none, as no top-up is ever paid). */
	@Test
	public void history() throws Exception {
		IntegrationRecordActivity rec = openHistory(openMyPoints());
		ViewGroup all = (ViewGroup) rec.findViewById(R.id.integration_record_list);
		// Only the registration gift of 1000 exists for the demo user.
		assertEquals(1, all.getChildCount());
		assertEquals("注册赠送", text(all.getChildAt(0), R.id.record_type));
		assertEquals("+1000", text(all.getChildAt(0), R.id.record_scores));
		tap(rec, R.id.filter_buy_record);
		host.idle(1000);
		// The top-ups filter hides the list of all changes and shows the second list, which is
		// empty.
		assertEquals(View.GONE, all.getVisibility());
		assertEquals(View.VISIBLE, rec.findViewById(R.id.integration_record1_list).getVisibility());
		assertEquals(0, ((ViewGroup) rec.findViewById(R.id.integration_record1_list)).getChildCount());
	}

	/** A ring bought with points on the ring screen shows in the balance and the history as a spend. */
	@Test
	public void spendShowsInBalanceAndHistory() throws Exception {
		HomeActivity home = openHome();
		login("demo@example.com");
		final Activity rings = openSection(home, 5);
		// The view with id 202 inside R.id.ring_item2 exists only once the rings have loaded, so
		// the test waits for it before tapping it.
		waitFor("the rings", () -> rings.findViewById(R.id.ring_item2).findViewById(202) != null);
		tap(rings.findViewById(R.id.ring_item2).findViewById(202));
		host.idle(300);
		PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("你确定使用10空空币购买吗？", text(confirm.getContentView(), R.id.aoisola_dialog_context));
		tap(confirm.getContentView().findViewById(R.id.aoisola_dialog_btn1));
		waitForToast("购买成功，消费10空空币");
		// Back to Home, so that openSection(home, 7) reaches 更多 again.
		rings.onBackPressed();
		host.idle(500);
		MyIntegrationActivity my = openMyPoints(openSection(home, 7));
		// 1000 minus the ring's 10.
		assertEquals("990", text(my, R.id.tv_coin_count));
		ViewGroup all = (ViewGroup) openHistory(my).findViewById(R.id.integration_record_list);
		// The spend comes first, above the registration gift: newest first.
		assertEquals(2, all.getChildCount());
		assertEquals("购买铃声", text(all.getChildAt(0), R.id.record_type));
		assertEquals("-10", text(all.getChildAt(0), R.id.record_scores));
	}

	/** Senders ranked by what their flowers cost, medals for the top, counts per kind; refresh reloads. */
	@Test
	public void contributionRank() throws Exception {
		HomeActivity home = openHome();
		// Flower n costs 2n, so user 2 spends 2 + 2 = 4 and the demo user spends 10 + 6 = 16; the
		// demo user ranks first with the gold medal.
		sendFlower(2, 1, 2, 1);
		sendFlower(2, 1, 2, 1);
		sendFlower(1, 5, 1, 1);
		sendFlower(1, 3, 2, 2);
		Activity square = openSection(home, 1);
		tap(square, R.id.relative_contribution_rank);
		final Activity plaza = host.next(3000);
		assertTrue("" + plaza, plaza instanceof PlazaActivity);
		waitFor("the rank", () -> "1/1".equals(text(page(plaza), R.id.page_txt)));
		View page = page(plaza);
		View first = page.findViewById(R.id.flower_rank_itme_1);
		assertEquals("演示用户", text(first, R.id.nick_name_txt));
		assertEquals(R.drawable.gold_medal, drawable(first, R.id.flower_rank_medal));
		assertEquals(R.drawable.rank_flower5, drawable(first, R.id.image1));
		assertEquals("1", text(first, R.id.flower1_count));
		assertEquals(R.drawable.rank_flower3, drawable(first, R.id.image2));
		View second = page.findViewById(R.id.flower_rank_itme_2);
		assertEquals("路人甲", text(second, R.id.nick_name_txt));
		assertEquals(R.drawable.silver_medal, drawable(second, R.id.flower_rank_medal));
		assertEquals(R.drawable.rank_flower1, drawable(second, R.id.image1));
		assertEquals("2", text(second, R.id.flower1_count));
		// With only two senders, the third slot is hidden but keeps its space.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.flower_rank_itme_3).getVisibility());
		assertEquals("1/1", text(page, R.id.page_txt));

		// Two flowers of kind 5 add 20 to user 2, giving 24 against 16, so after a refresh 路人甲
		// moves to the top.
		sendFlower(2, 5, 1, 1);
		sendFlower(2, 5, 1, 1);
		tap(page.findViewById(R.id.refresh_img));
		// page(plaza) is looked up again in each check rather than reusing page, so the check
		// follows whatever view the flipper shows after the refresh.
		waitFor("the new rank", () -> "路人甲".equals(text(page(plaza).findViewById(R.id.flower_rank_itme_1), R.id.nick_name_txt)));
		assertEquals("2", text(page(plaza).findViewById(R.id.flower_rank_itme_1), R.id.flower1_count));
	}

	static View page(Activity plaza) {
		// The flipper's current child holds the rank page that is on screen.
		return ((PlazaActivity) plaza).m_Flipper.getCurrentView();
	}

	static int drawable(View v, int id) {
		// Robolectric's shadow gives the resource id the ImageView's drawable was created from,
		// which lets a test compare the medal and flower images by R.drawable id.
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
