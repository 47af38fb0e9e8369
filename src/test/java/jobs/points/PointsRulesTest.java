package jobs.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import net.calmedor.activity.IntegrationRecordActivity;
import net.calmedor.activity.MyIntegrationActivity;
import net.calmedor.activity.R;
import net.calmedor.activity.ShenZhouPayActivity;
import net.calmedor.activity.YeePayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.PointCalls;
import stubserver.StubServer;

/** The rules the points jobs rest on: card fields checked, unpaid orders credit nothing, spends listed with their sign. */
public class PointsRulesTest extends PointsCase {

	@Test
	public void shenZhouPayRefusesEmptySerialAndPassword() throws Exception {
		final Activity pay = payBy(choosePackage(0), R.id.shenzhoupay, ShenZhouPayActivity.class);
		submit(pay, R.id.shenzhou_submit);
		assertEquals("请输入序列号", ShadowToast.getTextOfLatestToast());
		type(pay, R.id.shenzhou_account, "1234567890");
		submit(pay, R.id.shenzhou_submit);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		host.idle(500);
		assertFalse(pay.isFinishing());
		assertEquals(Collections.emptyList(), PointCalls.orders(1));
	}

	@Test
	public void yeePayRefusesEmptySerialPasswordAndFaceValue() throws Exception {
		final Activity pay = payBy(choosePackage(0), R.id.yeepay, YeePayActivity.class);
		submit(pay, R.id.yeepay_submit);
		assertEquals("请输入序列号", ShadowToast.getTextOfLatestToast());
		type(pay, R.id.yeepay_account, "1234567890");
		submit(pay, R.id.yeepay_submit);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(pay, R.id.yeepay_password, "9876543210");
		submit(pay, R.id.yeepay_submit);
		assertEquals("请输入充值卡面额", ShadowToast.getTextOfLatestToast());
		host.idle(500);
		assertFalse(pay.isFinishing());
		assertEquals(Collections.emptyList(), PointCalls.orders(1));
	}

	/** A tap on the screen's submit button, and the click it posts. */
	void submit(Activity pay, int id) {
		tap(pay, id);
		host.idle(0);
	}

	/** The card screen for the package at row i, with the card's number and password typed. */
	Activity cardTyped(int i) throws Exception {
		Activity pay = payBy(choosePackage(i), R.id.shenzhoupay, ShenZhouPayActivity.class);
		type(pay, R.id.shenzhou_account, "1234567890");
		type(pay, R.id.shenzhou_password, "9876543210");
		return pay;
	}

	/** A card payment polled until it answers unpaid: the balance and the top-ups stay as they were. */
	@Test
	public void paymentPolledUntilUnpaidGivesNoPoints() throws Exception {
		final Activity pay = cardTyped(3);
		tap(pay, R.id.shenzhou_submit);
		waitFor("the card screen closes", () -> pay.isFinishing());
		Activity more = host.top();
		waitForToast("支付未完成，未获得空空币");
		assertEquals(Arrays.asList("2:4:unpaid:2"), PointCalls.orders(1));
		MyIntegrationActivity my = openMyPoints(more);
		assertEquals("1000", text(my, R.id.tv_coin_count));
		IntegrationRecordActivity rec = openHistory(my);
		assertEquals(1, ((ViewGroup) rec.findViewById(R.id.integration_record_list)).getChildCount());
		tap(rec, R.id.filter_buy_record);
		host.idle(1000);
		assertEquals(0, ((ViewGroup) rec.findViewById(R.id.integration_record1_list)).getChildCount());
	}

	/** Ten spends and the first gift: pages of 10, newest first, spends in red with their minus; "more" adds the rest. */
	@Test
	public void historyListsEachSpendWithItsSign() throws Exception {
		MyIntegrationActivity my = openMyPoints();
		for (int i = 0; i < 10; i++) {
			sendFlower(1, i % 5 + 1, 2, 1);
		}
		IntegrationRecordActivity rec = openHistory(my);
		final ViewGroup all = (ViewGroup) rec.findViewById(R.id.integration_record_list);
		assertEquals(10, all.getChildCount());
		int red = rec.getResources().getColor(R.color.red);
		for (int i = 0; i < 10; i++) {
			TextView scores = (TextView) all.getChildAt(i).findViewById(R.id.record_scores);
			assertEquals("送花", text(all.getChildAt(i), R.id.record_type));
			assertEquals("-" + (10 - i % 5 * 2), scores.getText().toString());
			assertEquals(red, scores.getCurrentTextColor());
		}
		View more = rec.findViewById(R.id.integration_record_more);
		assertEquals(View.VISIBLE, more.findViewById(R.id.tvmore).getVisibility());
		tap(more);
		waitFor("the next page", () -> all.getChildCount() == 11);
		assertEquals("注册赠送", text(all.getChildAt(10), R.id.record_type));
		TextView gift = (TextView) all.getChildAt(10).findViewById(R.id.record_scores);
		assertEquals("+1000", gift.getText().toString());
		assertFalse(red == gift.getCurrentTextColor());
		assertEquals(View.GONE, more.getVisibility());
	}

	/** The card payment cannot reach the server: the screen closes with a toast saying so, and no order is made. */
	@Test
	public void shenZhouPayUnsentIsTold() throws Exception {
		final Activity pay = cardTyped(0);
		serverUnreachable();
		try {
			tap(pay, R.id.shenzhou_submit);
			waitFor("the card screen closes", () -> pay.isFinishing());
		} finally {
			StubServer.setProxy(server.getPort());
		}
		waitForToast("支付请求失败");
		assertEquals(Collections.emptyList(), PointCalls.orders(1));
	}

	/** The order is made but its first check cannot reach the server: a toast says the outcome is unknown. */
	@Test
	public void shenZhouPayUncheckedIsTold() throws Exception {
		final Activity pay = cardTyped(0);
		tap(pay, R.id.shenzhou_submit);
		waitFor("the card screen closes", () -> pay.isFinishing());
		serverUnreachable();// the first check comes 2 s later
		try {
			waitForToast("支付结果查询失败");
		} finally {
			StubServer.setProxy(server.getPort());
		}
		assertEquals(Arrays.asList("2:1:unpaid:0"), PointCalls.orders(1));
	}

	/** "More" tapped while the network is down: the spinner goes and "more" shows again; a later tap loads the page. */
	@Test
	public void moreFailedOnceCanBeTappedAgain() throws Exception {
		MyIntegrationActivity my = openMyPoints();
		for (int i = 0; i < 10; i++) {
			sendFlower(1, 1, 2, 1);
		}
		IntegrationRecordActivity rec = openHistory(my);
		final ViewGroup all = (ViewGroup) rec.findViewById(R.id.integration_record_list);
		final View more = rec.findViewById(R.id.integration_record_more);
		serverUnreachable();
		try {
			tap(more);
			host.idle(1000);
		} finally {
			StubServer.setProxy(server.getPort());
		}
		assertEquals(View.GONE, more.findViewById(R.id.pbloadingbar).getVisibility());
		assertEquals(View.VISIBLE, more.findViewById(R.id.tvmore).getVisibility());
		tap(more);
		waitFor("the next page", () -> all.getChildCount() == 11);
		assertEquals("注册赠送", text(all.getChildAt(10), R.id.record_type));
	}
}
