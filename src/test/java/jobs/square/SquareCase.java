package jobs.square;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.weibo.sdk.android.WeiboParameters;

import java.util.ArrayList;
import java.util.List;

import local.weibo.WeiboService;
import net.calmedor.activity.HomeActivity;
import net.calmedor.activity.R;
import net.calmedor.activity.SlotMachineActivity;
import net.calmedor.vo.MyApplication;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import support.AppCase;

/** The square's tests: the check-in flags of a fresh process, the slot machine's sounds described to the host, and a few look-ups. */
public abstract class SquareCase extends AppCase {
	private static final int[] RED = { R.drawable.zero_red, R.drawable.one_red, R.drawable.two_red, R.drawable.three_red,
			R.drawable.four_red, R.drawable.five_red, R.drawable.six_red, R.drawable.seven_red, R.drawable.eight_red,
			R.drawable.nine_red };
	private static final int[] BLUE = { R.drawable.zero, R.drawable.one, R.drawable.two, R.drawable.three,
			R.drawable.four, R.drawable.five, R.drawable.six, R.drawable.seven, R.drawable.eight, R.drawable.nine };

	/** The media players the app created, in order. */
	protected final List<MediaPlayer> m_players = new ArrayList<MediaPlayer>();

	@Before
	public void freshProcess() {
		// The host's part: the slot machine's raw sounds, each half a second.
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		for (int id : new int[] { R.raw.background, R.raw.spin, R.raw.stop, R.raw.jackpot, R.raw.winning }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + pkg + "/" + id),
					new ShadowMediaPlayer.MediaInfo(500, 0));
		}
		ShadowMediaPlayer.setCreateListener((player, shadow) -> m_players.add(player));
	}

	/** A tap, and the moment the app takes to act on it. */
	protected void press(View v) {
		tap(v);
		host.idle(100);
	}

	protected void press(Activity a, int id) {
		press(a.findViewById(id));
	}

	/** Home → 广场 → 老虎机, once the machine's data is loaded. */
	protected SlotMachineActivity openSlotMachine(HomeActivity home) throws Exception {
		Activity square = openSection(home, 1);
		press(square, R.id.relative_slot_game);
		Activity slot = host.next(3000);
		assertTrue("the slot machine opens", slot instanceof SlotMachineActivity);
		host.idle(1500);
		return (SlotMachineActivity) slot;
	}

	/** The number the machine shows in digit pictures (bet, win or balance). */
	protected static int shown(Activity a, int layoutId) {
		LinearLayout l = (LinearLayout) a.findViewById(layoutId);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < l.getChildCount(); i++) {
			int res = shadowOf(((ImageView) l.getChildAt(i)).getDrawable()).getCreatedFromResId();
			for (int d = 0; d < 10; d++) {
				if (RED[d] == res || BLUE[d] == res) {
					s.append(d);
				}
			}
		}
		return Integer.parseInt(s.toString());
	}

	protected static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Whether a player of this raw sound is playing now. */
	protected boolean playing(int rawId) {
		for (MediaPlayer p : m_players) {
			if (shadowOf(p).getSourceResId() == rawId && shadowOf(p).isReallyPlaying()) {
				return true;
			}
		}
		return false;
	}

	/** Whether a player of this raw sound was started. */
	protected boolean played(int rawId) {
		for (MediaPlayer p : m_players) {
			if (shadowOf(p).getSourceResId() == rawId) {
				return true;
			}
		}
		return false;
	}

	protected static boolean musicPref() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("client_preferences", Context.MODE_PRIVATE)
				.getBoolean("slot_music_state", true);
	}

	/** The newest status on the Weibo timeline of the logged-in user's bound account. */
	protected static String lastWeiboStatus() throws Exception {
		WeiboParameters p = new WeiboParameters();
		p.add("access_token", MyApplication.getUserinfo().getAccess_token());
		JSONObject o = new JSONObject(WeiboService.get().call("https://api.weibo.com/2/statuses/user_timeline.json",
				"GET", p, ""));
		return o.getJSONArray("statuses").getJSONObject(0).getString("text");
	}
}
