package jobs.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import net.calmedor.activity.R;
import net.dortetra.activity.WeiBoHomeActivity;

import org.junit.Test;

/** J71–J75 from Home → 微博 and the share buttons, checked against what the Weibo replacement holds. */
public class WeiboJobsTest extends WeiboCase {

	/**
	 * J71: the official timeline newest first; 我的微博 signs in first, then shows the friends' timeline; after a reload
	 * a page of 20 and load-more for the rest; pull-to-refresh puts newer posts on top in the fetched order (B1).
	 */
	@Test
	public void j71ReadTimelines() throws Exception {
		final WeiBoHomeActivity home = openWeibo();
		final ListView official = list(home, R.information.aoisolainfolist);
		assertEquals(Arrays.asList("感谢大家的支持！转发本条微博，有机会获得精美礼品。", "新一期铃声合集上线，@小鱼爱旅行 你要的那首也在里面哦。",
				"#周末去哪儿# 本周精选线路已更新：西湖一日游，带上相机出发吧！", "每天签到都能领积分，连续签到还有惊喜哦！",
				"欢迎关注我们的官方微博！新的图片专辑已经上线，快去看看吧。"), rows(official));
		assertEquals("应用官方微博", text(row(official, 0), R.id.userName));
		assertEquals("来自：微博网页版", text(row(official, 2), R.id.source));

		press(home.findViewById(R.id.weibo_bottom_select));
		press(popup().findViewById(R.id.weibo_my_layout));
		waitFor("the Weibo sign-in", () -> net.calmedor.vo.MyApplication.getUserinfo().isWeiboAuth());
		press(home.findViewById(R.id.weibo_bottom_select));
		press(popup().findViewById(R.id.weibo_my_layout));
		final ListView mine = list(home, R.information.myinfolist);
		waitFor("my friends' timeline", () -> rows(mine).size() == 7);
		assertEquals(View.GONE, official.getVisibility());
		assertEquals("我的微博", text(home.getWindow().getDecorView(), R.id.weibo_bottom_type));
		assertEquals("想去！@阿杰的相机 一起吗？", rows(mine).get(2));
		assertEquals("@应用官方微博:#周末去哪儿# 本周精选线路已更新：西湖一日游，带上相机出发吧！",
				text(row(mine, 2), R.id.retweet_name_content));
		assertEquals("阿杰的相机", text(row(mine, 4), R.id.userName));
		press(home.findViewById(R.id.weibo_bottom_select));
		press(popup().findViewById(R.id.weiboaoisola_layout));
		assertEquals(View.VISIBLE, official.getVisibility());

		for (int i = 1; i <= 16; i++) {
			weibo("statuses/update.json", OFFICIAL_TOKEN, "status", "官方消息" + i);
		}
		press(home.findViewById(R.id.weibo_refresh));
		waitFor("page 1 again", () -> rows(official).size() == 20);
		assertEquals("官方消息16", rows(official).get(0));
		assertEquals("每天签到都能领积分，连续签到还有惊喜哦！", rows(official).get(19));
		scroll(official, 1);
		View fc = official.findViewById(R.information.listview_footer_content);
		int[] at = new int[2]; fc.getLocationInWindow(at);
		System.out.println("DBG footer shown=" + fc.isShown() + " at=" + at[0] + "," + at[1] + " h=" + fc.getHeight() + " w=" + fc.getWidth()+ " last=" + official.getLastVisiblePosition() + " count=" + official.getCount());
		press(fc);
		System.out.println("DBG progress " + official.findViewById(R.information.listview_footer_progressbar).getVisibility() + " rows=" + rows(official).size());
		waitFor("page 2", () -> rows(official).size() == 21);
		assertEquals("欢迎关注我们的官方微博！新的图片专辑已经上线，快去看看吧。", rows(official).get(20));

		weibo("statuses/update.json", OFFICIAL_TOKEN, "status", "更新一");
		weibo("statuses/update.json", OFFICIAL_TOKEN, "status", "更新二");
		scroll(official, -1);
		swipe(home, 0, 500);
		waitFor("the newer posts", () -> rows(official).size() == 23);
		List<String> top = rows(official).subList(0, 3);
		assertEquals(Arrays.asList("更新二", "更新一", "官方消息16"), top);
	}
}
