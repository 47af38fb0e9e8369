package jobs.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;

import net.calmedor.activity.R;
import net.calmedor.vo.MyApplication;
import net.dortetra.activity.WeiBoHomeActivity;
import net.dortetra.activity.WeiboUpdater;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountCalls;

/** The rules J73 rests on: a Weibo account is signed in before posting, an empty status is refused, drafts are kept. */
public class WeiboRulesTest extends WeiboCase {

	/**
	 * 发布 with no Weibo account bound signs in first (a new account bound to the device's Weibo user) and opens no
	 * editor; then it opens, and an empty status is refused there.
	 */
	@Test
	public void signInBeforePostingAndNoEmptyStatus() throws Exception {
		WeiBoHomeActivity home = openWeibo();
		press(home.findViewById(R.id.weibo_bottom_menu_send));
		waitFor("the Weibo sign-in", () -> MyApplication.getUserinfo().isWeiboAuth());
		assertNull("no editor before the sign-in", host.next(1000));
		assertEquals("注册成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(ME, AccountCalls.account(MyApplication.getUserinfo().getUserid()).getString("weiboid"));

		WeiboUpdater editor = editor(home);
		assertEquals("请输入评论信息", send(editor));
		assertFalse(editor.isFinishing());
		assertEquals("想去！@阿杰的相机 一起吗？", timeline(ME).getJSONObject(0).getString("text"));
	}

	/** Leaving changed text offers to keep it; the editor offers the draft when it opens again, and loads it. */
	@Test
	public void draftIsSavedAndOfferedOnReturn() throws Exception {
		WeiBoHomeActivity home = openWeibo();
		WeiboUpdater editor = editor(home);
		((EditText) editor.findViewById(R.id.weiboUpdater_edit)).setText("周末的计划还没想好");
		press(editor.findViewById(R.id.weiboUpdater_title_back));
		assertEquals("是否保存为草稿？", dialogMessage());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(editor.isFinishing());
		host.idle(300);

		editor = editor(home);
		assertEquals("有未发送的草稿，是否载入？", dialogMessage());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("周末的计划还没想好", ((EditText) editor.findViewById(R.id.weiboUpdater_edit)).getText().toString());
		press(editor.findViewById(R.id.weiboUpdater_title_back));
		assertTrue("the draft unchanged: no question", editor.isFinishing());
	}
}
