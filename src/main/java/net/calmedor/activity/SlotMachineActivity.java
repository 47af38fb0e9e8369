/*
 * Runs a three-wheel slot machine screen. The player sets a bet in fixed steps, and a spin decides
 * its outcome before the wheels move, then reports that outcome to the server while the wheels
 * scroll toward the chosen symbols. Task loads the balance, bet limits, win chance and per-tier
 * weights and payouts, then unlocks the controls; resultsPlan and set pick a tier and the target
 * indices mix1..mix3; mixWheel scrolls the wheels; pushTask sends the result and takes the balance
 * the server returns. The flags lock (controls usable, no spin running) and isEnd (no server round
 * trip pending) gate every betting button. A timer raises isUpdate after five minutes so the next
 * report also reloads the configuration, and the third wheel's stop plays the sounds, shows prize
 * popups and releases the lock.
 */
package net.calmedor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import net.calmedor.adapter.SlotRankAdapter;
import net.calmedor.dao.LoginRegisterDao;
import net.calmedor.dao.SlotDao;
import net.calmedor.util.LogUtil;
import net.calmedor.util.MyMediaPlayer;
import net.calmedor.view.LinearLayoutC;
import net.calmedor.view.ScrollForeverTextView;
import net.calmedor.vo.MyApplication;
import net.calmedor.vo.Slot;
import net.calmedor.vo.SlotNewsVo;
import net.calmedor.vo.Slot_rank;
import net.calmedor.widget.AbstractWheelAdapter;
import net.calmedor.widget.OnWheelChangedListener;
import net.calmedor.widget.OnWheelScrollListener;
import net.calmedor.widget.WheelView;
import net.dortetra.activity.WeiboUpdater;

/**
 * {@link SlotMachineActivity}
 * 
 * 
 * 老虎机游戏界面
 * 
 */

public class SlotMachineActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Shared through static access; Task fills it from the server, and its onPostExecute reads the
	 * bet, chance and reward settings from it.
	 */
	public static Slot slot = new Slot();
	/**
	 * Notice items for the scrolling post text; GetPostTask clears and refills the list, and
	 * onDestroy clears it.
	 */
	public static List<SlotNewsVo> news = new ArrayList<SlotNewsVo>();

	/**
	 * Current bet, the win of the last spin, and the coin balance. The balance drops by the bet
	 * when a spin starts and is replaced by the server's value after a successful report.
	 */
	private int slot_bet_num = 0, slot_win_num = 0, slot_count_num = 0;

	private SharedPreferences sharedPrefs;
	private List<Slot_rank> data = new ArrayList<Slot_rank>();
	private SlotRankAdapter adapter;

	private View popContentView, popContentView1;
	private PopupWindow popView, popView_ForWin, popView_ForRule,
			popView_ForRank;
	/**
	 * Full-screen loading popup built by initMinProgress; Task dismisses it after a load if it is
	 * showing.
	 */
	private static PopupWindow popViewDialog;

	/**
	 * Bet step, bet cap, payout multiplier, and the chance out of probabilityCardinalNumber1 that
	 * a spin wins at all. Task replaces all four from the server.
	 */
	private int low_add = 10, max_bet = 10, multiple = 1, probability = 1;
	/**
	 * Relative weights of the nine win tiers, where index k is WinningLevel k. resultsPlan sorts a
	 * copy and uses the sorted values as cumulative thresholds, so with these defaults tier 8
	 * (weight 500) wins when the draw falls in 201..500, which is 300 out of 500.
	 */
	private int[] probabilityDetial = { 10, 200, 130, 50, 40, 35, 20, 15, 500 };
	/**
	 * Payout factors applied to the bet, stored in reverse tier order: WinningLevel k pays
	 * scoureDetial[8 - k], so tier 8 pays 50 times the bet and tier 0 pays half the bet.
	 */
	private double[] scoureDetial = { 50.0, 30.0, 20.0, 10.0, 5.0, 4.0, 2.0,
			1.0, 0.5 };
	/**
	 * Range of the first draw. A spin wins when a number in 1..100 is at most probability, so the
	 * default of 1 gives a 1 in 100 chance.
	 */
	private final int probabilityCardinalNumber1 = 100;

	private List<Slot.Scorereward> scorerewardlist;

	/**
	 * Payout of the last spin before multiple is applied. set writes it on a win and resultsPlan
	 * zeroes it on a loss; the share texts use this value.
	 */
	private int cur_win = 100;
	private Random Random = new Random();
	/**
	 * Scroll time of the first wheel in ms. The second and third wheels get 1000 and 2000 ms more,
	 * so they stop left to right and the third wheel's stop marks the end of a spin.
	 */
	private int circle_time = 1000;
	/**
	 * Tier of the last spin, 0..8, or -1 for a loss; pushTask reports it as reward type 9 -
	 * WinningLevel.
	 */
	private int WinningLevel = -1;
	/**
	 * Symbol indices (0..6) that wheels 1..3 must stop on, chosen before the wheels start moving.
	 */
	private int mix1 = 1, mix2 = 1, mix3 = 1;

	private LinearLayout slot_bet_layout, slot_win_layout, slot_count_layout;
	

	private ScrollForeverTextView post_TextView;
	private Animation scaleAnimation;
	private ImageView slot_light;
	private AnimationDrawable animDance;

	private Handler handler;
	private Timer mTimer;
	private MyTimerTask mTimerTask;
	

	/**
	 * Digit images indexed by digit value; updateBet uses the red set for the bet and balance and
	 * the blue set for the win.
	 */
	int[] red_number = { R.drawable.zero_red, R.drawable.one_red,
			R.drawable.two_red, R.drawable.three_red, R.drawable.four_red,
			R.drawable.five_red, R.drawable.six_red, R.drawable.seven_red,
			R.drawable.eight_red, R.drawable.nine_red };

	int[] blue_number = { R.drawable.zero, R.drawable.one, R.drawable.two,
			R.drawable.three, R.drawable.four, R.drawable.five, R.drawable.six,
			R.drawable.seven, R.drawable.eight, R.drawable.nine };

	/**
	 * Seven symbols per wheel. Only index 0 differs between the wheels, so the top combination
	 * {0,0,0} shows a different image on each wheel, while index 4 is the same symbol on all
	 * three.
	 */
	private final int[] items1 = new int[] { R.drawable.d, R.drawable.a,
			R.drawable.b, R.drawable.e, R.drawable.f, R.drawable.g, R.drawable.i };

	private final int[] items2 = new int[] { R.drawable.h, R.drawable.a,
			R.drawable.b, R.drawable.e, R.drawable.f, R.drawable.g, R.drawable.i };

	private final int[] items3 = new int[] { R.drawable.c, R.drawable.a,
			R.drawable.b, R.drawable.e, R.drawable.f, R.drawable.g, R.drawable.i };

	/**
	 * Target indices per tier, where row r serves WinningLevel 8 - r. Rows 0..6 are three of a
	 * kind. Rows 7 and 8 only supply symbol 4, which set places on two wheels or on one wheel; -1
	 * marks positions that set fills with a random non-4 symbol.
	 */
	private final int[][] mixGroup = { new int[] { 0, 0, 0 },
			new int[] { 4, 4, 4 }, new int[] { 6, 6, 6 }, new int[] { 2, 2, 2 },
			new int[] { 5, 5, 5 }, new int[] { 3, 3, 3 }, new int[] { 1, 1, 1 },
			new int[] { 4, 4, -1 }, new int[] { 4, -1, -1 } };
	private ListView listView;
	/**
	 * Separate players let the looping spin sound, the per-wheel stop clicks and the win sounds
	 * overlap; the background player is created in onResume.
	 */
	private MyMediaPlayer backGround_Player = new MyMediaPlayer();
	private MyMediaPlayer spin_Player = new MyMediaPlayer();
	private MyMediaPlayer spinStop_Player = new MyMediaPlayer();
	private MyMediaPlayer win_Player = new MyMediaPlayer();
	private MyMediaPlayer win_Player1 = new MyMediaPlayer();

	/**
	 * Copies the stream into the file in 8192-byte chunks until read returns -1, then closes both
	 * streams. On an exception it prints the trace and still returns the File object.
	 */
	public File inputstreamtofile(InputStream ins) {
		File file = new File(files[0]);
		OutputStream os;
		try {
			os = new FileOutputStream(file);
			int bytesRead = 0;
			byte[] buffer = new byte[8192];
			// read may return fewer bytes than the buffer holds, so each pass writes only
			// bytesRead bytes.
			while ((bytesRead = ins.read(buffer, 0, 8192)) != -1) {
				os.write(buffer, 0, bytesRead);
			}
			os.close();
			
			ins.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	private String[] files = null;
	/**
	 * Set once a configuration load succeeds; the start button uses it to tell an empty bet apart
	 * from a screen that is still loading.
	 */
	private boolean isSuccessLoadData = false;
	/**
	 * Separates the first successful Task load, which draws the numbers and unlocks the controls,
	 * from later timer-driven reloads.
	 */
	private boolean isFirstInit = true;
	/**
	 * True when the controls may be used. It starts false, becomes true after the first successful
	 * load, and is false from a spin's start until the third wheel stops.
	 */
	private boolean lock = false;
	/**
	 * The user's sound setting, read from the preferences in init; every place that starts a sound
	 * checks it.
	 */
	private boolean music_control = true;
	/**
	 * Guards the music toggle while it runs; it is false only inside that branch of onClick.
	 */
	private boolean isControlMusic = true;
	/**
	 * False while a spin's report to the server, or a reload that report started, is still
	 * pending; the buttons refuse input until it is true again.
	 */
	private boolean isEnd = true;
	/**
	 * Set when pushTask starts a reload; it tells pushTask's onPostExecute to leave releasing
	 * isEnd to Task.
	 */
	private boolean doUpdate = false;
	/**
	 * Cleared when a spin's report fails, so the third wheel's stop then shows no win.
	 */
	private boolean isSuccessAction = true;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(homeLayout);
		// 动态加载的布局
		layoutC = (LinearLayoutC) getLayoutInflater().inflate(
				R.layout.slot_machine_layout, null, false);
		setSupportDownGesture(false);
		// 把加载的布局加入框架布局中
		homeLayout.addView(layoutC);

		// init must run after the layout is added, because it looks up the wheels and buttons with
		// findViewById.
		init();

		spin_Player.create(this, R.raw.spin);
		spin_Player.setLooping(true);
		spinStop_Player.create(this, R.raw.stop);
		spinStop_Player.setLooping(false);
		win_Player.create(this, R.raw.jackpot);
		win_Player.setLooping(false);
		// When the jackpot sound ends, background music resumes only if sound is on and the spin
		// has finished, which is when lock is true.
		win_Player.listener = new MyMediaPlayer.CompletionListener() {

			@Override
			public void onCompletion() {
				if (music_control && lock) {
					backGround_Player.start();
					backgroundMusicState = true;
				}
			}
		};
		win_Player1.create(this, R.raw.winning);
		win_Player1.setLooping(false);

		// Loads the configuration and the notice text in parallel; the controls stay locked until
		// Task succeeds.
		new Task().execute();
		new GetPostTask().execute();

		// Starts the five-minute countdown that marks the configuration for reload.
		StartLockWindowTimer();

	}

	/*
	 * 初始化界面控件、轮盘及音乐设置
	 */
	private void init() {
		Toast.makeText(this, "初始化数据...", Toast.LENGTH_SHORT).show();
		// Each wheel gets its own symbol set and the shared listeners.
		initWheel(R.id.slot_1);
		initWheel(R.id.slot_2);
		initWheel(R.id.slot_3);
		findViewById(R.id.slot_low).setOnClickListener(this);
		findViewById(R.id.slot_add).setOnClickListener(this);
		findViewById(R.id.slot_max).setOnClickListener(this);
		findViewById(R.id.slot_start).setOnClickListener(this);
		findViewById(R.id.slot_get_score).setOnClickListener(this);
		findViewById(R.id.slot_back).setOnClickListener(this);
		findViewById(R.id.slot_rank_btn).setOnClickListener(this);
		findViewById(R.id.slot_rule).setOnClickListener(this);
		findViewById(R.id.slot_music_control).setOnClickListener(this);

		// The sound setting persists across sessions under slot_music_state and defaults to on.
		sharedPrefs = getSharedPreferences("client_preferences", MODE_PRIVATE);// 参数读取
		if (sharedPrefs.getBoolean("slot_music_state", true)) {
			((ImageButton) findViewById(R.id.slot_music_control))
					.setImageResource(R.drawable.slot_music_open);
			music_control = true;
		} else {
			((ImageButton) findViewById(R.id.slot_music_control))
					.setImageResource(R.drawable.slot_music_close);
			music_control = false;
		}

		slot_bet_layout = (LinearLayout) findViewById(R.id.slot_bet_layout);
		slot_win_layout = (LinearLayout) findViewById(R.id.slot_win_layout);
		slot_count_layout = (LinearLayout) findViewById(R.id.slot_count_layout);
		
		slot_light = (ImageView) findViewById(R.id.slot_light);
		// Keeps the light's current background as an animation; a big win swaps in
		// R.anim.slot_light and replaces this reference.
		animDance = (AnimationDrawable) slot_light.getBackground();
		post_TextView = (ScrollForeverTextView) findViewById(R.id.slot_post);
		setScalAnimation();
		// Daemon timer, used only for the reload countdown.
		mTimer = new Timer(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		// Every bet or spin action needs both lock and isEnd to be true. Each action clears lock
		// while it runs and sets it back before returning, except a spin, which leaves lock false
		// until the third wheel stops.
		int id = v.getId();
		switch (id) {
		case R.id.slot_rank_btn:
			// The popup and its list view must exist before GetRnakDataTask runs, because that
			// task sets its adapter on listView.
			initPopView_Rank();
			popView_ForRank.showAtLocation(getWindow().getDecorView(),
					Gravity.CENTER, 0, 0);
			new GetRnakDataTask().execute();
			break;
		case R.id.slot_music_control:
			// Turning sound off stops the players through controlMusic; turning it on restarts
			// background music only if it is marked as playing. Both choices are saved to the
			// preferences.
			if (isControlMusic) {
				isControlMusic = false;
				if (music_control) {
					music_control = false;
					controlMusic();
					((ImageButton) findViewById(R.id.slot_music_control))
							.setImageResource(R.drawable.slot_music_close);
					// 声音模式
					SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putBoolean("slot_music_state", false);
					editor.commit();
				} else {
					music_control = true;
					if (backgroundMusicState)
						backGround_Player.start();
					((ImageButton) findViewById(R.id.slot_music_control))
							.setImageResource(R.drawable.slot_music_open);
					// 声音模式
					SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putBoolean("slot_music_state", true);
					editor.commit();
				}
				isControlMusic = true;
			} else {
				Toast.makeText(SlotMachineActivity.this, "请稍后", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.slot_get_score:
			Intent intent = new Intent(this, MyIntegrationActivity.class);
			startActivity(intent);
			break;
		case R.id.slot_low:

			if (lock && isEnd) {

				lock = false;
				// Lowers the bet by one step but never below zero; with a step of 10, a bet of 10
				// becomes 0 and a bet of 0 stays 0.
				if (slot_bet_num - low_add >= 0) {
					slot_bet_num -= low_add;
					updateBet(false);
				}
				lock = true;
			}else{
				Toast.makeText(SlotMachineActivity.this, "请稍后", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.slot_add:

			if (lock && isEnd) {
				lock = false;
				// Raises the bet by one step up to max_bet; with step 10 and cap 100, a bet of 90
				// becomes 100 and a bet of 100 stays. The balance is only checked here; the coins
				// are taken when the spin starts.
				if (slot_count_num - low_add < 0) {
					Toast.makeText(this, "空空币不足！", Toast.LENGTH_SHORT).show();
				} else if (slot_bet_num + low_add <= max_bet) {

					slot_bet_num += low_add;
					updateBet(false);

				}
				lock = true;
			}else{
				Toast.makeText(SlotMachineActivity.this, "请稍后", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.slot_max:
			if (lock && isEnd) {
				lock = false;
				// Raises the bet straight to max_bet if the balance covers the difference; a bet
				// of 20 with a cap of 100 needs a balance of at least 80.
				if (slot_count_num - (max_bet - slot_bet_num) < 0) {
					Toast.makeText(this, "空空币不足！", Toast.LENGTH_SHORT).show();
				} else if (slot_bet_num <= max_bet) {
					slot_bet_num += (max_bet - slot_bet_num);
					updateBet(false);
				}
				lock = true;
			}else{
				Toast.makeText(SlotMachineActivity.this, "请稍后", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.slot_start:
			if (lock && isEnd) {
				lock = false;
				// A spin takes the bet from the balance, clears the shown win, decides the
				// outcome, and only then scrolls the wheels toward the chosen symbols.
				if (slot_bet_num > 0) {
					if (slot_count_num - slot_bet_num < 0) {
						Toast.makeText(this, "空空币不足！", Toast.LENGTH_SHORT)
								.show();
						// Restores lock because no spin begins.
						lock = true;
						return;
					} else
						slot_count_num -= slot_bet_num;

					slot_win_num = 0;
					updateBet(false);

					resultsPlan();

					// Reset before the wheels move; pushTask clears it if the report fails.
					isSuccessAction = true;

					mixWheel(R.id.slot_1);
					mixWheel(R.id.slot_2);
					mixWheel(R.id.slot_3);

				} else {
					// With no bet placed, lock is restored only once the data has loaded.
					if (isSuccessLoadData) {
						lock = true;
						Toast.makeText(this, "请投注", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(SlotMachineActivity.this, "请稍后", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(SlotMachineActivity.this, "请稍后", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.slot_back:
			finish();
			break;
		case R.id.slot_rule:
			if (lock && isEnd) {
				initPopView_Rule();
				popView_ForRule.showAtLocation(getWindow().getDecorView(),
						Gravity.CENTER, 0, 0);
				lock = true;
			} else {
				Toast.makeText(SlotMachineActivity.this, "请稍后", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Decides the spin before the wheels move. A draw in 1..100 that is at most probability means
	 * a win. A win then draws temp in 1..largest weight from a descending copy of
	 * probabilityDetial and picks the band temp falls in. With the defaults sorted to
	 * 500,200,130,50,40,35,20,15,10, a temp of 150 lies in (130,200] and calls set(200), which is
	 * tier 1. A loss picks non-winning symbols with zero payout. The method then marks the round
	 * pending and starts pushTask.
	 */
	private void resultsPlan() {
		int pram = Random.nextInt(probabilityCardinalNumber1) + 1;

		if (pram <= probability) {
			int[] score = new int[probabilityDetial.length];
			for (int i = 0; i < probabilityDetial.length; i++) {
				score[i] = probabilityDetial[i];
			}

			// Sorting a copy keeps the tier order in probabilityDetial intact, which set needs to
			// map a weight back to its tier.
			sort(score);
			int temp = Random.nextInt(score[0]) + 1;
			// Each branch covers the half-open band between two neighbouring sorted weights, so a
			// band's chance is its width divided by score[0], not the weight itself.
			if ((temp > score[1]) && (temp <= score[0])) {
				set(score[0]);
			} else if ((temp > score[2]) && (temp <= score[1])) {
				set(score[1]);
			} else if ((temp > score[3]) && (temp <= score[2])) {
				set(score[2]);
			} else if ((temp > score[4]) && (temp <= score[3])) {
				set(score[3]);
			} else if ((temp > score[5]) && (temp <= score[4])) {
				set(score[4]);
			} else if ((temp > score[6]) && (temp <= score[5])) {
				set(score[5]);
			} else if ((temp > score[7]) && (temp <= score[6])) {
				set(score[6]);
			} else if ((temp > score[8]) && (temp <= score[7])) {
				set(score[7]);
			} else if ((temp > 0) && (temp <= score[8])) {
				set(score[8]);
			}
		} else {
			// 未中奖，随机生成不成奖的组合
			WinningLevel = -1;
			// A loss keeps symbol 4 off every wheel, since any 4 is a tier 0 or tier 1 win. It
			// also rerolls the third wheel while all three match, since three of a kind is a win
			// too.
			mix1 = Random.nextInt(7);
			while (mix1 == 4) {
				mix1 = Random.nextInt(7);
			}
			mix2 = Random.nextInt(7);
			while (mix2 == 4) {
				mix2 = Random.nextInt(7);
			}
			mix3 = Random.nextInt(7);
			while ((mix3 == 4) || ((mix2 == mix1) && (mix3 == mix1))) {
				mix3 = Random.nextInt(7);
			}
			cur_win = 0;
		}

		// Blocks the buttons until pushTask, or any reload it starts, finishes.
		isEnd = false;
		// A payout of 5 with multiple 2 shows and reports 10.
		slot_win_num = cur_win * multiple;
		new pushTask().execute();

	}

	/**
	 * Sorts in place into descending order by swapping adjacent pairs; after pass i, the i+1
	 * smallest values sit at the end.
	 */
	public void sort(int[] score) {

		for (int i = 0; i < score.length - 1; i++) {
			for (int j = 0; j < score.length - i - 1; j++) {
				if (score[j] < score[j + 1]) {
					int temp = score[j];
					score[j] = score[j + 1];
					score[j + 1] = temp;
				}
			}
		}
	}

	/**
	 * Maps a weight back to its tier by comparing it with probabilityDetial from index 0 upward,
	 * so if two tiers share a weight the lower index is taken. It fills mix1..mix3 and cur_win and
	 * truncates the payout to an int: tier 0 with a bet of 15 pays (int)(0.5*15) = 7.
	 */
	public void set(int size) {
		if (size == probabilityDetial[0]) {
			WinningLevel = 0;
			
			// Tier 0 shows symbol 4 on exactly one randomly chosen wheel. The other two wheels get
			// random symbols other than 4, which may match each other.
			int code1 = Random.nextInt(7);
			int code2 = Random.nextInt(7);
			while (code1 == mixGroup[8][0]) {
				code1 = Random.nextInt(7);
			}
			while (code2 == mixGroup[8][0]) {
				code2 = Random.nextInt(7);
			}
			int pick = Random.nextInt(3);
			if (pick == 0) {
				mix1 = mixGroup[8][0];
				mix2 = code1;
				mix3 = code2;
			} else if (pick == 1) {
				mix2 = mixGroup[8][0];
				mix1 = code1;
				mix3 = code2;
			} else {
				mix3 = mixGroup[8][0];
				mix1 = code1;
				mix2 = code2;
			}
			cur_win = (int) (scoureDetial[8] * slot_bet_num);
		} else if (size == probabilityDetial[1]) {
			WinningLevel = 1;
			// Tier 1 puts symbol 4 on two wheels and a non-4 symbol on the remaining wheel.
			int code1 = Random.nextInt(7);
			while (code1 == mixGroup[7][0]) {
				code1 = Random.nextInt(7);
			}
			int pick = Random.nextInt(3);
			if (pick == 0) {
				mix1 = code1;
				mix2 = mixGroup[7][0];
				mix3 = mixGroup[7][0];
			} else if (pick == 1) {
				mix2 = code1;
				mix1 = mixGroup[7][0];
				mix3 = mixGroup[7][0];
			} else {
				mix3 = code1;
				mix1 = mixGroup[7][0];
				mix2 = mixGroup[7][0];
			}
			cur_win = (int) (scoureDetial[7] * slot_bet_num);
		} else if (size == probabilityDetial[2]) {
			// Tiers 2 to 8 are three of a kind, taken from mixGroup rows 6 down to 0.
			WinningLevel = 2;
			mix1 = mixGroup[6][0];
			mix2 = mixGroup[6][1];
			mix3 = mixGroup[6][2];

			cur_win = (int) (scoureDetial[6] * slot_bet_num);
		} else if (size == probabilityDetial[3]) {
			WinningLevel = 3;
			mix1 = mixGroup[5][0];
			mix2 = mixGroup[5][1];
			mix3 = mixGroup[5][2]; 
			cur_win = (int) (scoureDetial[5] * slot_bet_num);
		} else if (size == probabilityDetial[4]) {
			WinningLevel = 4;
			mix1 = mixGroup[4][0];
			mix2 = mixGroup[4][1];
			mix3 = mixGroup[4][2]; 
			cur_win = (int) (scoureDetial[4] * slot_bet_num);
		} else if (size == probabilityDetial[5]) {
			WinningLevel = 5;
			mix1 = mixGroup[3][0];
			mix2 = mixGroup[3][1];
			mix3 = mixGroup[3][2];
			cur_win = (int) (scoureDetial[3] * slot_bet_num);
		} else if (size == probabilityDetial[6]) {
			WinningLevel = 6;
			mix1 = mixGroup[2][0];
			mix2 = mixGroup[2][1];
			mix3 = mixGroup[2][2];
			cur_win = (int) (scoureDetial[2] * slot_bet_num);
		} else if (size == probabilityDetial[7]) {
			WinningLevel = 7;
			mix1 = mixGroup[1][0];
			mix2 = mixGroup[1][1];
			mix3 = mixGroup[1][2];
			cur_win = (int) (scoureDetial[1] * slot_bet_num);
		} else if (size == probabilityDetial[8]) {
			WinningLevel = 8;
			mix1 = mixGroup[0][0];
			mix2 = mixGroup[0][1];
			mix3 = mixGroup[0][2];
			cur_win = (int) (scoureDetial[0] * slot_bet_num);
		}
	}

	/**
	 * @param id
	 *            要转动的轮盘wheel
	 */
	private void mixWheel(int id) {
		// Scrolls one wheel to its target index. The offset -350 - current + mix moves the stop to
		// index mix - 350. Because 350 is 50 times the seven symbols, the cyclic wheel lands on
		// mix after about 50 full turns; for example, current 3 and mix 5 give an offset of -348.
		WheelView wheel = getWheel(id);

		// Background music is stopped and marked off for the spin; the third wheel's stop or the
		// end of the jackpot sound turns it back on.
		backGround_Player.stop();
		backgroundMusicState = false;
		if (music_control) {
			spin_Player.start();
		}

		if (id == R.id.slot_1) {
			wheel.scroll(-350 - ((wheel.getCurrentItem()))+mix1, circle_time);
		}
		if (id == R.id.slot_2) {
			wheel.scroll((-350 - ((wheel.getCurrentItem())))+mix2, circle_time + 1000);
		}

		if (id == R.id.slot_3) {
			wheel.scroll((-350 - ((wheel.getCurrentItem())))+mix3, circle_time + 2000);
		}

	}

	/*
	 * 刷新投注、余额和得分的数字显示，showEffect 为 true 时播放得分动画
	 */
	private void updateBet(boolean showEffect) {

		// Draws each number as digit images. Digits are taken least significant first and each is
		// inserted at position 0, so 305 adds 5, then 0 before it, then 3, and reads 305. A value
		// of 0 has length 1 and shows a single zero.
		int length = String.valueOf(slot_bet_num).length();
		int temp = slot_bet_num;
		slot_bet_layout.removeAllViews();
		View v1;
		int index;
		for (int i = 0; i < length; i++) {
			v1 = new ImageView(this);
			index = temp % 10;
			((ImageView) v1).setImageResource(red_number[index]);
			slot_bet_layout.addView(v1, 0);
			temp = temp / 10;
		}

		length = String.valueOf(slot_count_num).length();
		temp = slot_count_num;
		slot_count_layout.removeAllViews();
		for (int i = 0; i < length; i++) {
			v1 = new ImageView(this);
			index = temp % 10;
			((ImageView) v1).setImageResource(red_number[index]);
			slot_count_layout.addView(v1, 0);
			temp = temp / 10;
		}

		length = String.valueOf(slot_win_num).length();
		temp = slot_win_num;
		slot_win_layout.removeAllViews();
		for (int i = 0; i < length; i++) {
			v1 = new ImageView(this);
			index = temp % 10;
			((ImageView) v1).setImageResource(blue_number[index]);
			slot_win_layout.addView(v1, 0);
			temp = temp / 10;
		}

		// The scale animation runs on every digit of the win, since length now holds the win's
		// digit count.
		if (showEffect) {
			for (int i = 0; i < length; i++) {

				slot_win_layout.getChildAt(i).startAnimation(scaleAnimation);
			}
		}
	}

	/**
	 * Each wheel starts on index 0 and is made cyclic, so the long negative scrolls from mixWheel
	 * wrap around.
	 */
	private void initWheel(int id) {
		WheelView wheel = getWheel(id);

		if (id == R.id.slot_1) {
			wheel.setViewAdapter(new SlotMachineAdapter(this, items1));
		}
		if (id == R.id.slot_2) {
			wheel.setViewAdapter(new SlotMachineAdapter(this, items2));
		}
		if (id == R.id.slot_3) {
			wheel.setViewAdapter(new SlotMachineAdapter(this, items3));
		}
		wheel.setCurrentItem(0);

		wheel.addChangingListener(changedListener);
		wheel.addScrollingListener(scrolledListener);

		wheel.setCyclic(true);

		wheel.setEnabled(false);
	}

	// Wheel scrolled flag
	private boolean wheelScrolled = false;

	// Wheel scrolled listener
	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
			wheelScrolled = true;
		}

		public void onScrollingFinished(WheelView wheel) {
			// Runs for every wheel and plays a stop click each time, but only the third wheel,
			// which stops last, ends the spin: it stops the spin sound, restores lock and shows
			// the result.
			if (music_control) {
				spinStop_Player.start();
			}
			if (wheel.getId() == R.id.slot_3) {
				spin_Player.stop();
				wheelScrolled = false;
				lock = true;
				// If the report failed, the else branch drops the win from the display and only
				// resumes background music.
				if (isSuccessAction) {

					// Any win redraws the numbers with the scale animation and plays the winning
					// sound.
					if (WinningLevel != -1) {
						updateBet(true);
						if (music_control) {
							win_Player1.start();
						}
					}
					// Tiers 2 and up also get the jackpot sound, the flashing light and a win
					// popup, with the big-prize background for tier 8 only; background music then
					// waits for the jackpot sound to end.
					if (WinningLevel >= 2) {
						if (music_control) {
							win_Player.start();
						}

						slot_light
								.setBackgroundResource(R.anim.slot_light);
						animDance = (AnimationDrawable) slot_light
								.getBackground();
						animDance.start();

							if(WinningLevel==8){
								initPopView(true);
							}else{
								initPopView(false);
							}
								
						popView_ForWin.showAtLocation(getWindow()
								.getDecorView(), Gravity.CENTER, 0, 0);

					} else {
						if (music_control) {
							backGround_Player.start();
						}
						backgroundMusicState = true;

					}

					// Tiers 6 to 8 also reload the notice text.
					if (WinningLevel >= 6) {
						new GetPostTask().execute();
					}
				} else {
					slot_win_num = 0;
					updateBet(false);
					if (music_control) {
						backGround_Player.start();
					}
					backgroundMusicState = true;
				}

			}
		}
	};

	// Wheel changed listener
	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
		}

	};

	// Wheels
	private WheelView getWheel(int id) {
		return (WheelView) findViewById(id);
	}

	// Wheel values
	private boolean testWheelValue(int id, int value) {
		return getWheel(id).getCurrentItem() == value;
	}

	/**
	 * Adapter for slot machine symbols
	 */
	private class SlotMachineAdapter extends AbstractWheelAdapter {
		// Image size
		final int IMAGE_WIDTH = 116;
		final int IMAGE_HEIGHT = 121;
		/**
		 * Each symbol view is a square whose side is the slot_center_wh resource in dip, converted
		 * to pixels; for example, 60 dip at density 1.5 is 90 pixels.
		 */
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				dipToPixels(
						SlotMachineActivity.this,
						Float.valueOf(getResources().getString(
								R.string.slot_center_wh))),
				dipToPixels(
						SlotMachineActivity.this,
						Float.valueOf(getResources().getString(
								R.string.slot_center_wh))));

		// Slot machine symbol resources
		private int items[];
		// Cached images
		private List<SoftReference<Bitmap>> images;
		private Context context;

		public int dipToPixels(Context context, float dip) {
			// Truncates rather than rounds, so 60 dip at density 1.33 gives 79 pixels.
			float density = context.getResources().getDisplayMetrics().density;
			return (int) (density * dip);
		}
		/**
		 * Constructor
		 */
		public SlotMachineAdapter(Context context, int[] items) {
			// Every bitmap is decoded up front and held through a soft reference, so its memory
			// can be reclaimed; getItem then reloads it.
			this.context = context;
			this.items = items;
			// Create images list
			images = new ArrayList<SoftReference<Bitmap>>(items.length);
			for (int id : items) {
				images.add(new SoftReference<Bitmap>(loadImage(id)));
			}
		}

		/**
		 * Loads image from resources
		 */
		private Bitmap loadImage(int id) {
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
					id);
			return bitmap;
		}

		public int getItemsCount() {
			return items.length;
		}

		public View getItem(int index, View cachedView, ViewGroup parent) {
			ImageView img;
			// Reuses the recycled view when the wheel supplies one.
			if (cachedView != null) {
				img = (ImageView) cachedView;
			} else {
				img = new ImageView(context);
			}
			img.setLayoutParams(params);
			SoftReference<Bitmap> bitmapRef = images.get(index);
			Bitmap bitmap = bitmapRef.get();
			// The soft reference may have been cleared under memory pressure; the image is then
			// decoded again and the cache entry replaced.
			if (bitmap == null) {
				bitmap = loadImage(items[index]);
				images.set(index, new SoftReference<Bitmap>(bitmap));
			}
			img.setImageBitmap(bitmap);
			return img;
		}
	}

	// 封装方法 可以多次显示
	private void initPopView(boolean isMaxAward) {
		// Inflates a fresh win popup on every call and stores it in popView_ForWin, which the
		// caller then shows. The message uses slot_win_num, the payout after multiple.
		popContentView = getLayoutInflater().inflate(R.layout.slot_win_layout,
				null);
		
		if (isMaxAward) { 
			popContentView.findViewById(R.id.win_relative).setBackgroundResource(R.drawable.win_big);
		}
		popView_ForWin = new PopupWindow(popContentView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
			popView_ForWin.setOutsideTouchable(false);
			popView_ForWin.setAnimationStyle(R.style.EffectAnimation);
			popView_ForWin.update();
			popView_ForWin.setTouchable(true);
			popView_ForWin.setFocusable(true);
		
		// 初始事件
		popContentView.findViewById(R.id.btn_share).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sharing opens a second popup over the win popup.
						initPopView_Share();
						popView.showAtLocation(getWindow().getDecorView(),
								Gravity.CENTER, 0, 0);
					}

				});
		popContentView.findViewById(R.id.btn_close).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Closing dismisses every open popup and switches the flashing light off.
						forDismiss();
						animDance.stop();
						slot_light
								.setBackgroundResource(R.drawable.slot_light_down);
					}

				});
		TextView textView = (TextView) popContentView
				.findViewById(R.id.txt_winInfo);
		textView.setText("恭喜!你成功获取" + slot_win_num + "个空空币!");

		if (popView_ForWin.isShowing()) {
			popView_ForWin.dismiss();
		}

	}

	private void initPopView_Rule() {
		// Builds a fresh rule popup listing the nine payout factors from the top prize
		// (scoureDetial[0]) downward, so it shows any values Task has loaded.
		popContentView = getLayoutInflater().inflate(R.layout.slot_rule_layout,
				null);
		popView_ForRule = new PopupWindow(popContentView,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		popView_ForRule.setBackgroundDrawable(new BitmapDrawable());

		popView_ForRule.setOutsideTouchable(false);
		popView_ForRule.setAnimationStyle(R.style.EffectAnimation);
		popView_ForRule.update();
		popView_ForRule.setTouchable(true);
		popView_ForRule.setFocusable(true);

		// 初始事件
		popContentView.findViewById(R.id.btn_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						forDismiss();
					}
				});
		((TextView) popContentView.findViewById(R.id.slot_rule_txt1))
				.setText(String.valueOf(scoureDetial[0]));
		((TextView) popContentView.findViewById(R.id.slot_rule_txt2))
				.setText(String.valueOf(scoureDetial[1]));
		((TextView) popContentView.findViewById(R.id.slot_rule_txt3))
				.setText(String.valueOf(scoureDetial[2]));
		((TextView) popContentView.findViewById(R.id.slot_rule_txt4))
				.setText(String.valueOf(scoureDetial[3]));
		((TextView) popContentView.findViewById(R.id.slot_rule_txt5))
				.setText(String.valueOf(scoureDetial[4]));
		((TextView) popContentView.findViewById(R.id.slot_rule_txt6))
				.setText(String.valueOf(scoureDetial[5]));
		((TextView) popContentView.findViewById(R.id.slot_rule_txt7))
				.setText(String.valueOf(scoureDetial[6]));
		((TextView) popContentView.findViewById(R.id.slot_rule_txt8))
				.setText(String.valueOf(scoureDetial[7]));
		((TextView) popContentView.findViewById(R.id.slot_rule_txt9))
				.setText(String.valueOf(scoureDetial[8]));
		if (popView_ForRule.isShowing()) {
			popView_ForRule.dismiss();
		}

	}

	private void initListview() {
		// A new list on each call, so rank data from an earlier popup is not carried over;
		// GetRnakDataTask sets its adapter.
		listView = new ListView(this);
		listView.setFadingEdgeLength(0);
		listView.setDividerHeight(0);
		listView.setCacheColorHint(getResources().getColor(R.color.transparent));
		listView.setBackgroundColor(getResources()
				.getColor(R.color.transparent));

	}

	/**
	 * Rebuilds the rank popup and its list each time the rank button is pressed.
	 */
	private void initPopView_Rank() {
		// 加载布局
		popContentView = getLayoutInflater().inflate(R.layout.slot_rank_layout,
				null);
		popView_ForRank = new PopupWindow(popContentView,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		popView_ForRank.setBackgroundDrawable(new BitmapDrawable());
		popView_ForRank.setOutsideTouchable(false);
		popView_ForRank.setAnimationStyle(R.style.EffectAnimation);
		popView_ForRank.update();
		// 设置可以获得焦点
		popView_ForRank.setTouchable(true);
		popView_ForRank.setFocusable(true);
		// 初始事件

		popContentView.findViewById(R.id.btn_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						forDismiss();
					}
				});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		LinearLayout layout = (LinearLayout) popContentView
				.findViewById(R.id.linearRnakList);
		initListview();
		layout.addView(listView, params);
		if (popView_ForRank.isShowing()) {
			popView_ForRank.dismiss();
		}

	}

	private void initPopView_Share() {

		// The share popup is built once and reused; later calls only dismiss it if it is showing.
		if (popView == null) {
			// 加载布局
			popContentView = getLayoutInflater().inflate(
					R.layout.forward_layout, null);
			// 设置popupwindow 宽和高，必须显式 设置
			popView = new PopupWindow(popContentView,
					dipToPixels(this, 180),
					dipToPixels(this,100));

			popView.setBackgroundDrawable(getResources().getDrawable(R.drawable.forward_bar_bg));
			
			
			
			// 设置弹窗外可以点击
			popView.setOutsideTouchable(true);
			popView.setAnimationStyle(android.R.style.Animation_Dialog);
			popView.update();
			// 设置可以获得焦点
			popView.setTouchable(true);
			popView.setFocusable(true);
			// 初始事件

			popContentView.findViewById(R.id.forward_msg).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View view) {
							// Opens an SMS composer with text from share template 8, where $Score
							// becomes cur_win, $LuckyCount becomes a random number from 3 to 5,
							// and $Image is removed.
							Intent intent = new Intent(Intent.ACTION_SENDTO,
									Uri.parse("smsto:"));
							intent.putExtra(
									"sms_body",

									MyApplication.getShareInfo()
											.get(8)
											.getContext()
											.replace("$Score", cur_win + "")
											.replace("$LuckyCount",
													(Random.nextInt(3) + 3)
															+ "")
											.replace("$Image", ""));
							startActivity(intent);
							
							forDismiss();
							animDance.stop();
							slot_light
									.setBackgroundResource(R.drawable.slot_light_down);
						}
					});

			popContentView.findViewById(R.id.forward_sina_weibo)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							// Posts through WeiboUpdater only for a user whose source is 1, who
							// has a non-empty weibo id and is authorized; every other case goes to
							// sinaWeiboAuthorize.
							if (MyApplication.getUserinfo().getSource() == 1
									&& MyApplication.getUserinfo().getWeiboid() != null
									&& !"".equals(MyApplication.getUserinfo()
											.getWeiboid())) {
								if (MyApplication.getUserinfo().isWeiboAuth()) {
									Intent intent = new Intent(
											SlotMachineActivity.this,
											WeiboUpdater.class);
									Bundle bundle = new Bundle();
									bundle.putInt("weiboCate", WeiboUpdater.UPDATE);
									bundle.putString(
											"bundletxt",

											MyApplication
													.getShareInfo()
													.get(8)
													.getContext()
													.replace("$Score",
															cur_win + "")
													.replace(
															"$LuckyCount",
															(Random
																	.nextInt(3) + 3)
																	+ "")
													.replace("$Image", ""));
									intent.putExtras(bundle);
									startActivity(intent);
								} else {

									sinaWeiboAuthorize();
								}
							} else {
								sinaWeiboAuthorize();
							}

							// Both share paths close all popups and switch the light off
							// afterwards.
							forDismiss();
							animDance.stop();
							slot_light
									.setBackgroundResource(R.drawable.slot_light_down);
						}
					});

		}

		if (popView.isShowing()) {
			popView.dismiss();
		}

	}

	/**
	 * Builds the loading popup in the static popViewDialog; Task dismisses it after a load.
	 */
	private void initMinProgress() {
		// 加载布局
		popContentView1 = getLayoutInflater().inflate(
				R.layout.min_loading_layout, null);
		popViewDialog = new PopupWindow(popContentView1,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		popViewDialog.setBackgroundDrawable(new BitmapDrawable());

		// 设置弹窗外可以点击
		popViewDialog.setOutsideTouchable(true);
		popViewDialog.setAnimationStyle(android.R.style.Animation_Dialog);
		popViewDialog.update();
		// 设置可以获得焦点
		popViewDialog.setTouchable(true);
		popViewDialog.setFocusable(true);

	}

	private void forDismiss() {
		// Each popup is checked for null because the rule, rank and share popups exist only after
		// their first use.
		if (popView_ForWin != null && popView_ForWin.isShowing()) {
			popView_ForWin.dismiss();
		}
		if (popView_ForRule != null && popView_ForRule.isShowing()) {
			popView_ForRule.dismiss();
		}
		if (popView != null && popView.isShowing()) {
			popView.dismiss();
		}
		if (popView_ForRank != null && popView_ForRank.isShowing()) {
			popView_ForRank.dismiss();
		}
	}

	/***************************************************************************************************************************/
	// 一些处理类

	private class Task extends AsyncTask<Void, Void, Void> {

		private boolean isSuccess = false;

		@Override
		protected Void doInBackground(Void... params) {

			// Fetches the configuration into the static slot and, if the share templates are not
			// loaded yet, loads them too. Exceptions are printed and leave isSuccess false.
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("userid", MyApplication.getUserinfo().getUserid());

			try {
				isSuccess = SlotDao.getSlotInitInfo(param, slot);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (MyApplication.getShareInfo() == null) {
				param.clear();
				try {

					LoginRegisterDao.getShareInfo(param);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			if (isSuccess) {
				// Applies the server settings. note is the bet step; maxnote times 10 is the bet
				// cap, so "5" gives 50; the activity multiple scales payouts; slot.getMultiple()
				// is the win chance out of 100.
				slot_count_num = slot.getScore();
				low_add = Integer.valueOf(slot.getNote());
				max_bet = 10 * Integer.valueOf(slot.getMaxnote());
				multiple = slot.getSlotactivity().getMultiple();
				scorerewardlist = slot.getScorerewardlist();
				probability = Integer.valueOf(slot.getMultiple());
				// Reward type t sets weight probabilityDetial[9 - t] and factor scoureDetial[t -
				// 1], the same order pushTask uses when it reports 9 - WinningLevel. Types outside
				// 1..9 are ignored.
				for (int i = 0; i < scorerewardlist.size(); i++) {
					int type = scorerewardlist.get(i).getRewardtype();
					if (type == 1) {
						probabilityDetial[8] = scorerewardlist.get(i)
								.getProbability();
						scoureDetial[0] = scorerewardlist.get(i).getScore();
					} else if (type == 2) {
						probabilityDetial[7] = scorerewardlist.get(i)
								.getProbability();
						scoureDetial[1] = scorerewardlist.get(i).getScore();
					} else if (type == 3) {
						probabilityDetial[6] = scorerewardlist.get(i)
								.getProbability();
						scoureDetial[2] = scorerewardlist.get(i).getScore();
					} else if (type == 4) {
						probabilityDetial[5] = scorerewardlist.get(i)
								.getProbability();
						scoureDetial[3] = scorerewardlist.get(i).getScore();
					} else if (type == 5) {
						probabilityDetial[4] = scorerewardlist.get(i)
								.getProbability();
						scoureDetial[4] = scorerewardlist.get(i).getScore();
					} else if (type == 6) {
						probabilityDetial[3] = scorerewardlist.get(i)
								.getProbability();
						scoureDetial[5] = scorerewardlist.get(i).getScore();
					} else if (type == 7) {
						probabilityDetial[2] = scorerewardlist.get(i)
								.getProbability();
						scoureDetial[6] = scorerewardlist.get(i).getScore();
					} else if (type == 8) {
						probabilityDetial[1] = scorerewardlist.get(i)
								.getProbability();
						scoureDetial[7] = scorerewardlist.get(i).getScore();
					} else if (type == 9) {
						probabilityDetial[0] = scorerewardlist.get(i)
								.getProbability();
						scoureDetial[8] = scorerewardlist.get(i).getScore();
					}
				}

				isSuccessLoadData = true;

				// The first load shows the numbers and unlocks the controls.
				if (isFirstInit) {
					isFirstInit = false;
					updateBet(false);
					lock = true;

				} else {
					// A reload started by pushTask clears the refresh flags, releases isEnd,
					// redraws only when no spin is running, and restarts the countdown.
					LogUtil.d("TUDE", "TUDE---- doUpdate + isUpdate ");
					doUpdate = false;
					isUpdate = false;
					isEnd = true;
					if(lock){
						updateBet(false);
					}
					StartLockWindowTimer();
				}
			} else {
				// A failed reload still releases isEnd, so the buttons work again with the old
				// settings.
				if (doUpdate) {
					doUpdate = false;
					isEnd = true;
				}
				Toast.makeText(SlotMachineActivity.this,
						getResources().getString(R.string.net_none_notic),
						Toast.LENGTH_SHORT).show();
			}
			
			if (popViewDialog != null&&popViewDialog.isShowing()) {
				popViewDialog.dismiss();
			}
			super.onPostExecute(result);
		}
	}

	private class pushTask extends AsyncTask<Void, Void, Void> {

		private boolean isSuccess = false; 
		private int bet;
		private Bundle bundle;

		@Override
		protected Void doInBackground(Void... params) {
			// 用户id 中奖金额 投注 中奖类型
			Map<String, Object> param = new HashMap<String, Object>();
			// Reports one spin: the user, the win after multiple, the bet, and the reward type (9
			// - WinningLevel, or "-1" for a loss). It runs off the UI thread but reads the fields
			// resultsPlan set just before execute.
			param.put("userid", MyApplication.getUserinfo().getUserid());

			bet = slot_bet_num;
			param.put("score", slot_win_num);
			param.put("bet", bet);

			if (WinningLevel == -1) {
				param.put("rewardtype", "-1");
			} else {
				param.put("rewardtype", 9 - WinningLevel);
			}

			try {
				bundle = SlotDao.pushSlotWinInfo(param);

				isSuccess = bundle.getBoolean("isSuccess");

			} catch (Exception e) {
				e.printStackTrace();
			}
			LogUtil.d("TUDE", "TUDE---- isUpdate = "+isUpdate );
			// If the countdown has fired, a configuration reload starts, and doUpdate tells
			// onPostExecute to leave isEnd to Task.
			if (isUpdate) {
				doUpdate = true;
				new Task().execute();
			}
			return null;
		}

		protected void onPostExecute(Void result) {

			if (isSuccess) {
				 
				// The server balance replaces the local one. Redrawing waits for lock, so the
				// numbers do not change before the wheels stop.
				slot_count_num = bundle.getInt("score");
				LogUtil.d("TUDE", "TUDE---- doUpdate = "+doUpdate );
				if(!doUpdate){ 
					isEnd = true;
					
					if(lock)
						updateBet(false);
				} 
				
			} else {
				// On failure the bet is refunded locally and isSuccessAction is cleared, so the
				// result is not shown as a win.
				isEnd = true;
				slot_count_num += bet; 
				isSuccessAction = false;
				Toast.makeText(SlotMachineActivity.this,
						getResources().getString(R.string.net_none_notic),
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the sounds, empties the shared notice list, and cancels both the countdown and the
		// timer.
		controlMusic();
		news.clear();
		if (mTimerTask != null)
			mTimerTask.cancel();
		mTimer.cancel();
		mTimer = null;
		super.onDestroy();

	}

	public void controlMusic() {
		// Stops each of these four players if it is playing; win_Player1 is not among them.
		if (backGround_Player.isPlaying()) {
			backGround_Player.stop();
		}
		if (spin_Player.isPlaying()) {
			spin_Player.stop();
		}
		if (spinStop_Player.isPlaying()) {
			spinStop_Player.stop();
		}
		if (win_Player.isPlaying()) {
			win_Player.stop();
		}
	}

	private boolean backgroundMusicState = true;

	@Override
	protected void onStop() {
		// Marks the background music off only if it was playing.
		if (backGround_Player.isPlaying()) {
			backGround_Player.stop();
			backgroundMusicState = false;
		}

		super.onStop();
	}

	@Override
	protected void onResume() {
		// The background player is created again on every resume and marked as on even when sound
		// is off, so turning sound on later starts it.
		backGround_Player.create(this, R.raw.background);
		backGround_Player.setLooping(true);
		if (music_control) {
			backGround_Player.start();
		}
		backgroundMusicState = true;
		super.onResume();
	}

	// 联网获取公告信息

	private class GetPostTask extends AsyncTask<Void, Void, Void> {
		private boolean isSuccess = false;

		@Override
		protected Void doInBackground(Void... params) {

			// 进行网络数据加载
			Map<String, Object> param = new HashMap<String, Object>();
			// The shared list is cleared before loading, so a failed load leaves it empty and the
			// shown text unchanged.
			param.put("userid", MyApplication.getUserinfo().getUserid());
			news.clear();

			try {
				isSuccess = SlotDao.getPostInfo(param, news);

			} catch (Exception e) {
				e.printStackTrace();

			}

			return null;
		}

		protected void onPostExecute(Void result) {
			if (isSuccess) {
				// Joins the notice texts into one line for the scrolling view, with a space after
				// each.
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < news.size(); i++) {
					buffer.append(news.get(i).getContext() + " ");
				}
				post_TextView.setText(buffer.toString());
			}
			super.onPostExecute(result);
		}
	}

	private void setScalAnimation() {

		scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scal);
		scaleAnimation.setFillEnabled(true);
	}

	/**
	 * Set by the timer thread after five minutes; the next pushTask sees it and reloads the
	 * configuration.
	 */
	private boolean isUpdate = false;

	public void StartLockWindowTimer() {
		// Cancels any pending countdown and schedules a new one for 1000*30*10 = 300000 ms, which
		// is five minutes. Does nothing once onDestroy has set mTimer to null.
		if (mTimer != null) {
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}
			mTimerTask = new MyTimerTask();
			mTimer.schedule(mTimerTask, 1000 * 30 * 10);

		}
	}

	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the timer thread and only raises the flag; the reload itself waits for the
			// next spin's report.
			isUpdate = true;
			LogUtil.d("TUDE", "TUDE---- isUpdate = true");
		}
	}

	public class GetRnakDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			// 进行网络数据加载
			try {
				// Builds the adapter in the background from the fetched list; a null list or an
				// exception leaves the earlier adapter in place.
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("userid", MyApplication.getUserinfo().getUserid());
				data = SlotDao.getSlotRanklist(param);
				if (data != null) {
					adapter = new SlotRankAdapter(SlotMachineActivity.this,
							data, R.layout.listitem_slot_rank_layout);
				}

			} catch (Exception e) {
				e.printStackTrace();

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Attaches the adapter to the list built by initPopView_Rank, or shows the network
			// notice.
			if (data != null && adapter != null) {
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();

			} else {
				Toast.makeText(SlotMachineActivity.this,
						getResources().getString(R.string.net_none_notic),
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
}
