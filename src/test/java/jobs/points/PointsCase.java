package jobs.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import net.calmedor.activity.HomeActivity;
import net.calmedor.activity.IntegrationRecordActivity;
import net.calmedor.activity.MoreActivity;
import net.calmedor.activity.MyIntegrationActivity;
import net.calmedor.activity.PaywaySelectActivity;
import net.calmedor.activity.R;
import net.calmedor.dao.FlowerDao;

import org.robolectric.shadows.ShadowToast;

import support.AppCase;

/** The points screens as a user reaches them: Home → 更多 → 我的空空币, and on from there. */
abstract class PointsCase extends AppCase {

	/** Home → 更多 → 我的空空币, logged in as the demo user (1000 points), once balance and packages have come. */
	MyIntegrationActivity openMyPoints() throws Exception {
		HomeActivity home = openHome();
		login("demo@example.com");
		return openMyPoints(openSection(home, 7));
	}

	/** From 更多, its 我的空空币 button (shown when logged in). */
	MyIntegrationActivity openMyPoints(Activity more) throws Exception {
		assertTrue("" + more, more instanceof MoreActivity);
		host.idle(500);
		tap(more, R.id.btn_myscore);
		final Activity my = host.next(3000);
		assertTrue("" + my, my instanceof MyIntegrationActivity);
		waitFor("balance and packages", () -> !"正在查询...".equals(text(my, R.id.tv_coin_count))
				&& ((ViewGroup) my.findViewById(R.id.buy_code_list)).getChildCount() > 0);
		return (MyIntegrationActivity) my;
	}

	/** 我的空空币, then the buy button of the package at row i; the chooser of the way to pay opens. */
	PaywaySelectActivity choosePackage(int i) throws Exception {
		MyIntegrationActivity my = openMyPoints();
		tap(((ViewGroup) my.findViewById(R.id.buy_code_list)).getChildAt(i).findViewById(R.id.btn_buy));
		Activity way = host.next(3000);
		assertTrue("" + way, way instanceof PaywaySelectActivity);
		assertTrue(my.isFinishing());
		return (PaywaySelectActivity) way;
	}

	/** The chooser's way to pay (R.id.shenzhoupay, R.id.yeepay), and the card screen it opens. */
	Activity payBy(PaywaySelectActivity way, int id, Class<? extends Activity> screen) throws Exception {
		tap(way, id);
		Activity pay = host.next(3000);
		assertTrue("" + pay, screen.isInstance(pay));
		assertTrue(way.isFinishing());
		host.idle(200);
		return pay;
	}

	/** 我的空空币 → 空空币记录, once the first page has come. */
	IntegrationRecordActivity openHistory(MyIntegrationActivity my) throws Exception {
		tap(my, R.id.btn_coin_history);
		final Activity rec = host.next(3000);
		assertTrue("" + rec, rec instanceof IntegrationRecordActivity);
		waitFor("the first page", () -> ((ViewGroup) rec.findViewById(R.id.integration_record_list)).getChildCount() > 0);
		return (IntegrationRecordActivity) rec;
	}

	/** Lets the app run until it has shown the toast, at most 10 s. */
	void waitForToast(String text) throws Exception {
		waitFor(text, () -> ShadowToast.showedToast(text));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** A flower sent by a user from their phone (flowerid 1..5 costs 2..10), through the app's call. */
	static void sendFlower(int userid, int flowerid, int ftype, int resid) throws Exception {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userid", userid);
		param.put("flowerid", flowerid);
		param.put("ftype", ftype);
		param.put("resid", resid);
		assertEquals("200", FlowerDao.sendFlower(param)[0]);
	}
}
