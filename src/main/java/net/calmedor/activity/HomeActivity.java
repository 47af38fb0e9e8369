/*
 * Runs the home screen: a slide-in menu of eight icons, a full-screen background picture, a pager
 * of unread push notices and a forced-update check. Touches reach onTouchEvent, which tests them
 * against hit rectangles stored in viewList; the menu's slide-in animation rebuilds those
 * rectangles when it ends. A tap on a shown icon either opens a screen through home(i) or first
 * fetches version data with VorsioTask, which then calls home with the stored index. A background
 * thread polls the static AppUpdateTask.isdownload flag once a second and sends mHandler a message
 * that shows the update dialog. The fields isRun and bShowUpdateDlg, set by the lifecycle methods,
 * gate that dialog.
 */
package net.calmedor.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calmedor.dao.PushDao;
import net.calmedor.dao.VorsionupDao;
import net.calmedor.util.AppUpdateTask;
import net.calmedor.util.Def;
import net.calmedor.util.HttpDownLoadUtil;
import net.calmedor.util.LogUtil;
import net.calmedor.util.NetworkUtil;
import net.calmedor.vo.AppVo;
import net.calmedor.vo.Homepic;
import net.calmedor.vo.MyApplication;
import net.calmedor.vo.Systempush;
import net.calmedor.vo.Userpush;
import net.dortetra.activity.WeiBoHomeActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {

	private static final String TAG = "HomeActivity";

	/**
	 * Holds the latest created instance; onCreate assigns it before init runs.
	 */
	public static HomeActivity HOMEACTIVITY;

	/**
	 * setBackGround loads homePicPath into the background only when this flag is true and the path
	 * is non-empty.
	 */
	public static boolean hadHomePic = false;

	public static String homePicPath = "";

	/**
	 * Each entry's picture URL is downloaded into Def.PHOTO_HOMEPIC_CACHE by the thread started in
	 * setBackGround; an empty list starts no download.
	 */
	public static List<Homepic> list = new ArrayList<Homepic>();

	// 旅游
	ImageView view_trip;
	// 广场
	ImageView view_plaza;
	// 微博
	ImageView view_weibo;
	// 视频
	ImageView view_video;
	// 图片
	ImageView view_photo;
	// 铃声
	ImageView view_ring;
	// 情报中心
	ImageView view_information;
	// 更多
	ImageView view_more;

	private RelativeLayout homeLayout;
	private LinearLayout homeMenuLayout;
	private ImageView m_ivHomebg;

	private Animation translateAnimation;
	private Animation scaleAnimation;
	/**
	 * Stays 0 until the first cmdMenu call adds homeMenuLayout to homeLayout, so the menu is added
	 * only once.
	 */
	private int tag = 0;
	/**
	 * Flipped at the end of every menu slide animation, in or out, so it holds the right value
	 * only while slide-in and slide-out alternate.
	 */
	private boolean isShow = false;
	private boolean isNotShowBefore = true;
	/**
	 * True while the menu sits at the left edge; it picks which edge items get widened hit areas
	 * and which tap region closes the menu.
	 */
	private boolean nowleft = false;
	/**
	 * Read from the menu on the first finished slide animation and kept; onTouchEvent uses it to
	 * tell taps inside the menu from taps outside it.
	 */
	private int menuWidth = 0;
	/**
	 * Index order matches the cases in home(i): 0 trip, 1 plaza, 2 weibo, 3 video, 4 photo, 5
	 * ring, 6 information, 7 more.
	 */
	private List<ImgVHolder> viewList = new ArrayList<ImgVHolder>();
	private PopupWindow popViewExitNoticDialog;
	private View popContentView;
	private PopupWindow popViewPushDialog;
	/**
	 * Index of the last tapped icon, kept so VorsioTask can call home with it after its fetch
	 * finishes.
	 */
	private int status_i = 0;

	private AppUpdateTask appUpdateTask;
	/**
	 * With these defaults the current version is not below the supported one, so home opens
	 * screens until real version data replaces them.
	 */
	private static double currentVersion = 1.0;
	private static double supportVersion = 0.0;
	private static boolean boolVorsion = false;
	private Thread mDownloadThread;

	private static List<Systempush> systemPush = new ArrayList<Systempush>();
	private static List<Userpush> userPush = new ArrayList<Userpush>();

	/**
	 * Shared by the touch listeners attached to every push page, so only one swipe is tracked at a
	 * time.
	 */
	private float down_Y, down_X, move_Y, move_X;
	/**
	 * Cleared once a swipe turns a page or shakes the pager, and set again on ACTION_UP, so one
	 * drag turns at most one page.
	 */
	private boolean m_bControlOneTime = true;
	private boolean downFlag;
	private LinearLayout linear;

	private int eventX, eventY;

	private ViewFlipper flipper;
	private LinearLayout layout;
	/**
	 * m_nNowPage counts the pager position from 0, m_nMaxSize is the page count, and historyIndex
	 * is the dot that is currently filled.
	 */
	private int m_nNowPage = 0;
	private int m_nMaxSize = 1;
	private int historyIndex = 0;

	private List<pushInfoHolder> pushInfos = new ArrayList<HomeActivity.pushInfoHolder>();

	private Intent intent;

	/**
	 * The polling thread checks the update flag only while this is true; onStop clears it,
	 * onResume sets it, and the handler clears it after showing the dialog.
	 */
	private boolean isRun = true;
	/**
	 * True only between onResume and onPause, so the update dialog is never shown over a paused
	 * screen.
	 */
	private boolean bShowUpdateDlg = false;
	public static PendingIntent mPendingIntent;
	private final int msgUpdate = 202;
	public static NotificationManager mNotificationManager;
	public static Notification notification = new Notification();
	private static Handler mHandler;

	public static Intent mIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Picks the cache roots before anything else in the activity reads Def's paths; without
		// mounted external storage it falls back to device paths.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Def.APP_CACHE_ROOT = Def.SDCARD_CACHE_PATH;
			Def.ROOT_CACHE_PATH = Def.SDCard_ROOT_CACHE_PATH;
		} else {
			Def.APP_CACHE_ROOT = "/cache/data/net.calmedor.activity/files/cache";
			Def.ROOT_CACHE_PATH = Def.Decive_ROOT_CACHE_PATH;
		}

		LogUtil.d(TAG, "tude:android.os.Environment.getDataDirectory()="
				+ getFilesDir().getParent() + File.separator
				+ getFilesDir().getName());
		super.onCreate(savedInstanceState);
		// Set after super.onCreate and before init, so code reached from init can already see this
		// instance.
		HOMEACTIVITY = this;
		init();

	}

	protected void init() {

		setSupportDownGesture(false);
		homeLayout = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.home, null, false);

		m_ivHomebg = (ImageView) homeLayout.findViewById(R.id.homebg_img);
		m_ivHomebg.setVisibility(View.VISIBLE);

		setBackGround();

		homeMenuLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.home_menu_right, null, false);

		setContentView(homeLayout);

		// Builds the eight holders first so the lookups below can fill in their views by index.
		for (int i = 0; i < 8; i++) {

			ImgVHolder holder = new ImgVHolder();
			viewList.add(holder);
		}

		view_trip = (ImageView) homeMenuLayout.findViewById(R.id.home_trip_bg);
		viewList.get(0).view = view_trip;
		view_plaza = (ImageView) homeMenuLayout
				.findViewById(R.id.home_plaza_bg);
		viewList.get(1).view = view_plaza;
		view_weibo = (ImageView) homeMenuLayout
				.findViewById(R.id.home_weibo_bg);
		viewList.get(2).view = view_weibo;
		view_video = (ImageView) homeMenuLayout
				.findViewById(R.id.home_video_bg);
		viewList.get(3).view = view_video;
		view_photo = (ImageView) homeMenuLayout
				.findViewById(R.id.home_photo_bg);
		viewList.get(4).view = view_photo;
		view_ring = (ImageView) homeMenuLayout.findViewById(R.id.home_ring_bg);
		viewList.get(5).view = view_ring;
		view_information = (ImageView) homeMenuLayout
				.findViewById(R.id.home_information_bg);
		viewList.get(6).view = view_information;
		view_more = (ImageView) homeMenuLayout.findViewById(R.id.home_more_bg);
		viewList.get(7).view = view_more;

		SharedPreferences sharedPrefs = getSharedPreferences(
				"client_preferences", MODE_PRIVATE);
		boolean isFirst = sharedPrefs.getBoolean("more_new", true);
		// A missing "more_new" flag counts as true, so the "new" badge shows until the more screen
		// has been opened once.
		if (isFirst) {
			view_more.setImageResource(R.drawable.home_more_new);
		}

		setScalAnimation();

		// Slides the menu in from the right edge; the first call also adds it to the layout.
		cmdMenu(1, true);

		// Starts the update check and its polling thread, which onDestroy stops.
		initVorsion();
	}

	private void setBackGround() {
		// Decode errors are only printed; the layout's default background then stays.
		if (hadHomePic && !"".equals(homePicPath)) {
			File file = new File(homePicPath);
			InputStream is;
			try {
				is = new FileInputStream(file);
				Bitmap bitmap;
				try {
					bitmap = BitmapFactory.decodeStream(is);
				} finally {
					is.close();
				}
				Drawable drawable = new BitmapDrawable(bitmap);
				m_ivHomebg.setImageDrawable(drawable);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		// Downloads run on a plain thread because they block on the network; this thread only
		// writes files and touches no views.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						String url = list.get(i).getHpicurl();
						// The name keeps the leading slash and drops the extension. For example,
						// ".../pics/abc.jpg" gives "/abc", so the files are "/abc.dat" and
						// "/abc.t". With no '.' after the last '/', the name runs to the end of
						// the URL.
						int dot = url.lastIndexOf(".");
						String filename = url.substring(url.lastIndexOf("/"),
								dot > url.lastIndexOf("/") ? dot : url.length());
						String realPath = Def.PHOTO_HOMEPIC_CACHE;
						String fileName = filename + ".dat";
						if (!new File(realPath).exists()) {
							new File(realPath).mkdirs();
						}
						File file = new File(realPath + "/" + filename + ".t");
						// A finished ".dat" file is skipped; otherwise the partial ".t" file
						// decides between a fresh download and a resume.
						if (!new File(realPath + "/" + fileName).exists()) {
							if (!new File(realPath + "/" + filename + ".t")
									.exists()) {
								// 新下载
								makefile(url, realPath, fileName, 0);
							} else {
								// Without a network the partial file is left alone and is retried
								// on a later call.
								if (NetworkUtil
										.checkNetwork(HomeActivity.BASE_ACTIVITY)) // 缓存断点数据清理
								{
									long nRomoteLength = HttpDownLoadUtil
											.getRemoteFileSzie(url);
									long nPos = 0;
									long nlenght = file.length();
									// A partial file of exactly the remote size is already
									// complete and only needs renaming; for example 20480 of 20480
									// bytes renames at once.
									if (nlenght == nRomoteLength) {
										file.renameTo(new File(realPath + "/"
												+ fileName));
									} else {
										// A shorter partial resumes at its own length, so 8192 of
										// 20480 bytes asks the server for bytes from 8192 on; a
										// longer one is recreated empty and fetched from 0.
										if (nlenght < nRomoteLength) {
											nPos = nlenght;
										} else {
											file.delete();
											try {
												file.createNewFile();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										makefile(url, realPath, fileName, nPos);
									}
								}
							}
						}
					}

				}
			}
		}).start();

	}

	private void makefile(String url, String realPath, String fileName,
			long nPos) {
		if (url != null && url != "") {

			HttpURLConnection httpURLConnection = null;
			BufferedInputStream bis = null;
			RandomAccessFile rndFile = null;
			try {
				URL url_home = new URL(url);
				httpURLConnection = (HttpURLConnection) url_home
						.openConnection();
				httpURLConnection.setRequestProperty("User-Agent", "Net");
				// Asks the server for the file from nPos to its end; the bytes are written from
				// the same offset.
				httpURLConnection.setRequestProperty("Range", "bytes=" + nPos
						+ "-");
				bis = new BufferedInputStream(
						httpURLConnection.getInputStream());
				byte[] buf = new byte[1024];
				// The partial name comes from fileName with its last extension dropped, so
				// "/abc.dat" writes to realPath + "//abc.t".
				rndFile = new RandomAccessFile(realPath + "/"
						+ fileName.substring(0, fileName.lastIndexOf(".")) + ".t", "rw");
				// Seeking to nPos keeps the bytes already stored before the resume point.
				rndFile.seek(nPos);
				int size = 0;
				int i = 0;
				boolean flag = true;
				while (flag) {
					size = bis.read(buf);
					if (size != -1) {
						i++;
						rndFile.write(buf, 0, size);
					} else {
						flag = false;
					}
				}

				System.out.println("i=" + i);

				rndFile.close();
				bis.close();
				httpURLConnection.disconnect();

				File file = new File(realPath + "/"
						+ fileName.substring(0, fileName.lastIndexOf(".")) + ".t");
				// The rename happens only after the read loop reaches end of stream, so a ".dat"
				// file exists only for a complete download.
				file.renameTo(new File(realPath + "/" + fileName));
			} catch (FileNotFoundException e) {
				LogUtil.e(TAG, "创建文件失败");
			} catch (IOException e) {
				LogUtil.e(TAG, "读写错误");
			} catch (Exception e) {
			} finally {
				try {
					if (rndFile != null) {
						rndFile.close();
					}
				} catch (IOException e) {
				}
				try {
					if (bis != null) {
						bis.close();
					}
				} catch (IOException e) {
				}
				if (httpURLConnection != null) {
					httpURLConnection.disconnect();
				}
			}

		}
	}

	public void cmdMenu(int type, boolean isout) {
		if (isNotShowBefore) {
			isNotShowBefore = !isNotShowBefore;
		}
		// The menu is always 80 dip wide and as tall as its parent.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				BaseActivity.dipToPixels(this, 80),
				RelativeLayout.LayoutParams.FILL_PARENT);
		// type 0 works at the left edge and type 1 at the right; isout true slides the menu in
		// from that edge, false slides it back out.
		switch (type) {
		case 0:
			if (isout) {
				nowleft = true;
				// Values are fractions of the menu's own width: -1 to 0 brings it in from the
				// left, and 0 to 1 sends it off the right edge.
				translateAnimation = getAnimationTranslate(-1f, 0f, 0f, 0f, 0,
						300, isout);
				homeMenuLayout.setGravity(Gravity.LEFT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
				homeMenuLayout.setLayoutParams(lp);
				homeMenuLayout.startAnimation(translateAnimation);
			} else {
				nowleft = false;
				translateAnimation = getAnimationTranslate(0f, -1f, 0f, 0f, 0,
						300, isout);
				homeMenuLayout.setGravity(Gravity.LEFT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
				homeMenuLayout.setLayoutParams(lp);
				homeMenuLayout.startAnimation(translateAnimation);
			}
			break;
		case 1:
			if (isout) {
				nowleft = false;
				translateAnimation = getAnimationTranslate(1f, 0f, 0f, 0f, 0,
						300, isout);
				homeMenuLayout.setGravity(Gravity.RIGHT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
				homeMenuLayout.setLayoutParams(lp);
				homeMenuLayout.startAnimation(translateAnimation);
			} else {
				nowleft = false;
				translateAnimation = getAnimationTranslate(0f, 1f, 0f, 0f, 0,
						300, isout);
				homeMenuLayout.setGravity(Gravity.RIGHT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
				homeMenuLayout.setLayoutParams(lp);
				homeMenuLayout.startAnimation(translateAnimation);
			}
			break;

		default:
			break;
		}
		// The first call adds the menu view after its animation is set; later calls only move and
		// animate the view that is already there.
		if (tag == 0) {
			homeMenuLayout.setFocusable(true);
			homeLayout.addView(homeMenuLayout);
			homeMenuLayout.postInvalidate();
			homeLayout.postInvalidate();
			tag = 1;
		}
	}

	public Animation getAnimationTranslate(float fromXValue, float toXValue,
			float fromYValue, float toYValue, int repeat, long time,
			final boolean isout) {
		// Offsets are relative to the view's own size, so the same values work whatever width the
		// menu has.
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, fromXValue,
				Animation.RELATIVE_TO_SELF, toXValue,
				Animation.RELATIVE_TO_SELF, fromYValue,
				Animation.RELATIVE_TO_SELF, toYValue);
		animation.setDuration(time);
		animation.setRepeatCount(repeat);
		// Fill-after keeps the menu at the end position, since the translation moves only its
		// drawing and not its layout.
		animation.setFillAfter(true);
		animation.setFillEnabled(true);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// By the end of the first animation the menu has been laid out, so its width is
				// known here.
				if (menuWidth == 0) {
					menuWidth = homeMenuLayout.getWidth();
				}
				// Hit areas are recomputed only after a slide-in, when the icons are at their
				// final place on screen.
				if (isout) {
					int[] temp_local = new int[2];
					for (int i = 0; i < viewList.size(); i++) {
						// The first and last icons get a hit area widened toward the screen's
						// middle; on a left menu that is their right side.
						if (nowleft) {
							viewList.get(i).needWithLefttBig = false;
							if (i == 0) {
								viewList.get(i).needWithRightBig = true;
							}
							if (i == viewList.size() - 1) {
								viewList.get(i).needWithRightBig = true;
							}
						} else {
							viewList.get(i).needWithRightBig = false;
							if (i == 0) {
								viewList.get(i).needWithLefttBig = true;
							}
							if (i == viewList.size() - 1) {
								viewList.get(i).needWithLefttBig = true;
							}
						}
						ImgVHolder holder = viewList.get(i);
						holder.view.getLocationInWindow(temp_local);
						// Every holder gets the same array, so the rectangle has to be built now,
						// before the next icon's location overwrites it.
						holder.location = temp_local;
						holder.setRect();
					}
				}
				// Toggled after every animation, so isShow turns true when a slide-in ends and
				// false when a slide-out ends.
				isShow = !isShow;
			}
		});
		return animation;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		eventX = (int) event.getX();
		eventY = (int) event.getY();
		int i = 0;
		// On every touch event the icon under the finger scales up once, guarded by isBig, and
		// every other icon drops its scaling.
		for (i = 0; i < viewList.size(); i++) {
			if (viewList.get(i).rect != null) {
				if (viewList.get(i).rect.contains(eventX, eventY)) {
					if (!viewList.get(i).isBig) {
						ImgVHolder holder = viewList.get(i);
						holder.view.startAnimation(scaleAnimation);
						holder.view.postInvalidate();
						holder.isBig = true;
					}
				} else {
					viewList.get(i).isBig = false;
					viewList.get(i).view.clearAnimation();
					viewList.get(i).view.postInvalidate();
				}
			}
		}
		// Only the release opens a screen or moves the menu; down and move events just change the
		// scaling.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			for (i = 0; i < viewList.size(); i++) {
				if (viewList.get(i).rect != null) {
					if (viewList.get(i).rect.contains(eventX, eventY)) {
						viewList.get(i).view.clearAnimation();
						viewList.get(i).view.postInvalidate();

						// Rectangles stay from the last slide-in, so isShow is what keeps taps on
						// a hidden menu from opening screens.
						if (isShow) {
							status_i = i;
							if (MyApplication.isIsnewapp()) {
								home(i);
							} else {
								if (NetworkUtil.checkNetwork(this)) {
									if (MyApplication.getAppVo() == null) {
										boolVorsion = false;
										// Without cached version data the task fetches it and
										// calls home(status_i) itself; the break ends the icon
										// loop for this release.
										new VorsioTask().execute();
										// 版本信息取回后由VorsioTask跳转
										break;
									} else {
										currentVersion = Double
												.parseDouble(Def.VERSION1);// 版本信息
										supportVersion = Double
												.parseDouble(MyApplication
														.getAppVo()
														.getVorsiosupport());
										boolVorsion = true;
									}
								} else {
									// Offline, the tap goes through using the versions already
									// held.
									boolVorsion = true;
								}
								if (boolVorsion) {
									home(i);
								}
							}
						}
					}
				}
			}
			// A tap in the right half of DM.widthPixels opens the menu on the right, and one in
			// the left half opens it on the left; while it is shown, any tap outside its width
			// closes it.
			if (event.getX() > DM.widthPixels / 2) {
				if (isShow) {
					if (nowleft) {
						if (event.getX() > menuWidth)
							cmdMenu(0, false);
					} else {
						if (event.getX() < DM.widthPixels - menuWidth)
							cmdMenu(1, false);
					}
				} else
					cmdMenu(1, true);
			} else {
				if (isShow) {
					if (nowleft) {
						if (event.getX() > menuWidth)
							cmdMenu(0, false);
					} else {
						if (event.getX() < DM.widthPixels - menuWidth)
							cmdMenu(1, false);
					}
				} else
					cmdMenu(0, true);
			}
		}
		return super.onTouchEvent(event);
	}

	private void home(int i) {
		// With a current version of 1.0 and a supported version of 1.2, the update dialog appears
		// instead of a screen.
		if (!MyApplication.isIsnewapp() && currentVersion < supportVersion) {
			appUpdateTask = new AppUpdateTask(this);
			appUpdateTask.execute();
			// Setting isdownload to 2 also makes the polling thread end at its next check.
			AppUpdateTask.isdownload = 2;
			appUpdateTask.showUpdateDialog();
			bShowUpdateDlg = false;
		} else {
			// Each case matches the index order in viewList.
			switch (i) {
			case 0:
				intent = new Intent(this, TripActivity.class);
				startActivity(intent);
				break;
			case 1:
				intent = new Intent(this, SquareActivity.class);
				startActivity(intent);
				view_plaza.setImageResource(R.drawable.home_plaza);
				break;
			case 2:
				intent = new Intent(this, WeiBoHomeActivity.class);
				startActivity(intent);
				break;
			case 3:
				intent = new Intent(this, VideoActivity.class);
				startActivity(intent);
				break;
			case 4:
				intent = new Intent(this, PhotoActivity.class);
				startActivity(intent);
				break;
			case 5:
				intent = new Intent(this, RingActivity.class);
				startActivity(intent);
				break;
			case 6:
				intent = new Intent(this, InformationActivity.class);
				startActivity(intent);
				break;
			case 7:
				intent = new Intent(this, MoreActivity.class);
				startActivity(intent);
				view_more.setImageResource(R.drawable.home_more);
				SharedPreferences sharedPrefs = getSharedPreferences(
						"client_preferences", MODE_PRIVATE);
				Editor editor = sharedPrefs.edit();
				// Stored so the next init shows the plain "more" icon instead of the badge.
				editor.putBoolean("more_new", false);
				editor.commit();
				break;
			default:
				break;
			}
		}
	}

	private void setScalAnimation() {
		scaleAnimation = AnimationUtils.loadAnimation(HomeActivity.this,
				R.anim.scal);
		scaleAnimation.setFillAfter(true);
		scaleAnimation.setFillEnabled(true);
	}

	/**
	 * Called in place of closing, including from Activity's default back handling, it shows an
	 * exit prompt and leaves the activity open.
	 */
	@Override
	public void finish() {
		initPopViewr();
		popViewExitNoticDialog.showAtLocation(homeLayout, Gravity.CENTER, 0, 0);
	}

	private void initPopViewr() {
		popContentView = getLayoutInflater().inflate(
				R.layout.aoisola_dialog_layout, null);
		popViewExitNoticDialog = new PopupWindow(popContentView,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		popViewExitNoticDialog.setOutsideTouchable(true);

		popViewExitNoticDialog.setAnimationStyle(android.R.style.Animation_Dialog);
		popViewExitNoticDialog.update();
		popViewExitNoticDialog.setTouchable(true);
		popViewExitNoticDialog.setFocusable(true);

		((TextView) popContentView.findViewById(R.id.aoisola_dialog_context))
				.setText("您是否确认执行退出操作");

		((TextView) popContentView.findViewById(R.id.aoisola_dialog_title))
				.setText("退出提示");
		Button button1 = (Button) popContentView
				.findViewById(R.id.aoisola_dialog_btn1);
		button1.setText("确定");
		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popViewExitNoticDialog != null
						&& popViewExitNoticDialog.isShowing()) {
					popViewExitNoticDialog.dismiss();
				}
				// This calls the override above, which shows a fresh prompt; System.exit(0) then
				// ends the process, which is what closes the app.
				finish();
				System.exit(0);
			}
		});
		Button button2 = (Button) popContentView
				.findViewById(R.id.aoisola_dialog_btn2);
		button2.setText("取消");
		button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popViewExitNoticDialog != null
						&& popViewExitNoticDialog.isShowing()) {
					popViewExitNoticDialog.dismiss();
				}

			}
		});
	}

	private void initPopPushViewr() {
		SharedPreferences sharedPrefs = getSharedPreferences(
				"client_preferences", MODE_PRIVATE);
		Editor editor = sharedPrefs.edit();
		// Clearing the flag here means onResume shows the notice pager only after something sets
		// HADUPDATE true again.
		editor.putBoolean("HADUPDATE", false);
		editor.commit();
		sharedPrefs.getBoolean("HADUPDATE", true);
		popContentView = getLayoutInflater().inflate(
				(R.layout.pushnotic_main_layout), null);
		popViewPushDialog = new PopupWindow(popContentView,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		popViewPushDialog.setBackgroundDrawable(new BitmapDrawable());

		popViewPushDialog.setOutsideTouchable(false);
		popViewPushDialog.setAnimationStyle(android.R.style.Animation_Dialog);
		popViewPushDialog.update();
		popViewPushDialog.setTouchable(true);
		popViewPushDialog.setFocusable(true);

		flipper = (ViewFlipper) popContentView.findViewById(R.id.push_fliper);
		layout = (LinearLayout) popContentView.findViewById(R.id.push_point);

		m_nMaxSize = pushInfos.size();
		m_nNowPage = 0;
		historyIndex = 0;

		// One pager page and one indicator dot per unread notice; ready() returning true
		// guarantees at least one, so child 0 exists below.
		for (int i = 0; i < m_nMaxSize; i++) {
			flipper.addView(addView(R.layout.pushnotic_bg_layout, i));
			layout.addView(getPointImageView());
		}

		// Swipes are read from the current page's inner layout; each page turn attaches a new
		// listener to the page that becomes current.
		linear = (LinearLayout) (flipper.getCurrentView())
				.findViewById(R.id.push_linner);

		linear.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& downFlag == false) {
					down_Y = event.getRawY();
					down_X = event.getRawX();
					downFlag = true;
				}

				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (m_bControlOneTime) {
						move_Y = event.getRawY();
						move_X = event.getRawX();

						// A swipe counts only if the vertical drift stays under dipToPixels(75); a
						// drag right must pass dipToPixels(45), while a drag left must pass
						// dipToPixels(75).
						if (Math.abs(move_Y - down_Y) < dipToPixels(
								BASE_ACTIVITY, 75)) {
							if (move_X - down_X > dipToPixels(BASE_ACTIVITY, 45)) {
								m_bControlOneTime = false;

								// On the first page there is no previous one, so the pager shakes
								// instead.
								if (m_nNowPage != 0)
									gestureTurnRightCmd();
								else
									flipper.startAnimation(AnimationUtils
											.loadAnimation(HomeActivity.this,
													R.anim.left_shake));

							} else if (move_X - down_X < -dipToPixels(
									BASE_ACTIVITY, 75)) {
								m_bControlOneTime = false;

								if ((m_nNowPage + 1) < m_nMaxSize)
									gestureTurnLeftCmd();
								else
									flipper.startAnimation(AnimationUtils
											.loadAnimation(HomeActivity.this,
													R.anim.right_shake));
							}
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					downFlag = false;
					// Releasing the finger arms the next swipe.
					m_bControlOneTime = true;
				}

				return true;
			}
		});

		((ImageView) layout.getChildAt(0))
				.setImageResource(R.drawable.push_point_full);

		ImageButton close_view = (ImageButton) popContentView
				.findViewById(R.id.push_close);
		close_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popViewPushDialog != null
						&& popViewPushDialog.isShowing()) {
					popViewPushDialog.dismiss();
				}
			}
		});
	}

	private View getPointImageView() {
		ImageView imageView = new ImageView(HomeActivity.this);
		LinearLayout.LayoutParams lp_Info = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp_Info.leftMargin = dipToPixels(this, 5);
		imageView.setLayoutParams(lp_Info);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(R.drawable.push_point_nonfull);
		return imageView;
	}

	/**
	 * Shows the next page, moves the touch listener onto it and advances m_nNowPage; the dot
	 * indicator changes when the out-animation ends.
	 */
	private void gestureTurnLeftCmd() {
		flipper.setInAnimation(AnimationUtils.loadAnimation(HomeActivity.this,
				R.anim.push_left_in));
		flipper.setOutAnimation(getAnimationTranslate(R.anim.push_left_out));
		flipper.showNext();

		// The listener on the old page no longer sees touches once it is hidden, so the new
		// current page gets its own listener.
		linear = (LinearLayout) (flipper.getCurrentView())
				.findViewById(R.id.push_linner);

		linear.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& downFlag == false) {
					down_Y = event.getRawY();
					down_X = event.getRawX();
					downFlag = true;
				}

				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (m_bControlOneTime) {
						move_Y = event.getRawY();
						move_X = event.getRawX();

						if (Math.abs(move_Y - down_Y) < dipToPixels(
								BASE_ACTIVITY, 75)) {
							if (move_X - down_X > dipToPixels(BASE_ACTIVITY, 45)) {
								m_bControlOneTime = false;

								if (m_nNowPage != 0)
									gestureTurnRightCmd();
								else
									flipper.startAnimation(AnimationUtils
											.loadAnimation(HomeActivity.this,
													R.anim.left_shake));

							} else if (move_X - down_X < -dipToPixels(
									BASE_ACTIVITY, 75)) {
								m_bControlOneTime = false;

								if ((m_nNowPage + 1) < m_nMaxSize)
									gestureTurnLeftCmd();
								else
									flipper.startAnimation(AnimationUtils
											.loadAnimation(HomeActivity.this,
													R.anim.right_shake));
							}
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					LogUtil.d(TAG, "tutututututututu");
					downFlag = false;
					m_bControlOneTime = true;
				}

				return true;
			}
		});

		// Incremented after showNext, so the bounds checks in the listeners see the new page.
		m_nNowPage++;
	}

	/**
	 * Mirrors gestureTurnLeftCmd for the previous page and decrements m_nNowPage.
	 */
	private void gestureTurnRightCmd() {
		flipper.setInAnimation(AnimationUtils.loadAnimation(HomeActivity.this,
				R.anim.push_right_in));
		flipper.setOutAnimation(getAnimationTranslate(R.anim.push_right_out));
		flipper.showPrevious();

		linear = (LinearLayout) (flipper.getCurrentView())
				.findViewById(R.id.push_linner);

		linear.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& downFlag == false) {
					down_Y = event.getRawY();
					down_X = event.getRawX();
					downFlag = true;
				}

				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (m_bControlOneTime) {
						move_Y = event.getRawY();
						move_X = event.getRawX();

						if (Math.abs(move_Y - down_Y) < dipToPixels(
								BASE_ACTIVITY, 75)) {
							if (move_X - down_X > dipToPixels(BASE_ACTIVITY, 45)) {
								m_bControlOneTime = false;

								if (m_nNowPage != 0)
									gestureTurnRightCmd();
								else
									flipper.startAnimation(AnimationUtils
											.loadAnimation(HomeActivity.this,
													R.anim.left_shake));

							} else if (move_X - down_X < -dipToPixels(
									BASE_ACTIVITY, 75)) {
								m_bControlOneTime = false;

								if ((m_nNowPage + 1) < m_nMaxSize)
									gestureTurnLeftCmd();
								else
									flipper.startAnimation(AnimationUtils
											.loadAnimation(HomeActivity.this,
													R.anim.right_shake));
							}
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					LogUtil.d(TAG, "tutututututututu");
					downFlag = false;
					m_bControlOneTime = true;
				}

				return true;
			}
		});

		m_nNowPage--;
	}

	/**
	 * Loads an animation resource and, when it ends, moves the filled dot from historyIndex to the
	 * page now shown.
	 */
	public Animation getAnimationTranslate(int id) {

		Animation animation = AnimationUtils.loadAnimation(HomeActivity.this,
				id);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Reads the index from the flipper rather than m_nNowPage, so the dots follow the
				// page actually displayed.
				int index = flipper.indexOfChild(flipper.getCurrentView());

				((ImageView) layout.getChildAt(historyIndex))
						.setImageResource(R.drawable.push_point_nonfull);
				((ImageView) layout.getChildAt(index))
						.setImageResource(R.drawable.push_point_full);

				historyIndex = index;
			}
		});
		return animation;
	}

	/**
	 * Inflates one notice page and fills in the trimmed title and content of pushInfos[index].
	 */
	private View addView(int layouy, int index) {
		RelativeLayout layout_push = new RelativeLayout(this);
		layout_push = (RelativeLayout) getLayoutInflater().inflate(layouy,
				null, false);
		TextView textViewTitle = (TextView) layout_push
				.findViewById(R.id.push_title);
		textViewTitle.setText(pushInfos.get(index).getTitle().toString()
				.trim());
		TextView textViewContent = (TextView) layout_push
				.findViewById(R.id.push_content);
		textViewContent.setText(pushInfos.get(index).getContent().toString()
				.trim());
		return layout_push;
	}

	/**
	 * Ties one menu icon to its on-screen hit rectangle and its scale state.
	 */
	class ImgVHolder {
		ImageView view;
		Rect rect;
		int[] location = new int[2];
		boolean isBig = false;
		boolean needWithRightBig = false;
		boolean needWithLefttBig = false;

		public ImgVHolder() {

		}

		/**
		 * With a location of (400, 120) and an 80 by 60 view, a right-widened rect is (400, 120,
		 * 530, 230), a left-widened one is (350, 120, 480, 230), and a plain one is (400, 120,
		 * 480, 180).
		 */
		public void setRect() {
			if (needWithRightBig) {
				rect = new Rect(location[0], location[1], location[0]
						+ view.getWidth() + 50, location[1] + view.getHeight()
						+ 50);
			} else if (needWithLefttBig) {
				rect = new Rect(location[0] - 50, location[1], location[0]
						+ view.getWidth(), location[1] + view.getHeight() + 50);
			} else {
				rect = new Rect(location[0], location[1], location[0]
						+ view.getWidth(), location[1] + view.getHeight());
			}
		}
	}

	/**
	 * Re-arms the update polling and dialog, and checks for unread notices when HADUPDATE is true.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		bShowUpdateDlg = true;
		isRun = true;
		SharedPreferences sharedPrefs = getSharedPreferences(
				"client_preferences", MODE_PRIVATE);
		// A missing flag counts as true, so the check runs on the first resume.
		boolean hadUpdate = sharedPrefs.getBoolean("HADUPDATE", true);

		if (hadUpdate) {
			// Posted with a one-second delay on this thread's looper, so the popup is built after
			// the layout has been attached.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (ready()) {
						initPopPushViewr();
						popViewPushDialog.showAtLocation(HomeActivity.this.homeLayout, Gravity.CENTER, 0, 0);
					}

				}
			}, 1000);
		}
	}

	/**
	 * Rebuilds pushInfos from the JSON stored under "m_sJson" and returns true only if at least
	 * one notice was added.
	 */
	protected boolean ready() {
		boolean hadUpdate = false;
		SharedPreferences sharedPrefs = getSharedPreferences(
				"client_preferences", MODE_PRIVATE);
		Editor editor = sharedPrefs.edit();
		// An empty or malformed string throws JSONException, which is logged, and the method
		// returns false.
		String json = sharedPrefs.getString("m_sJson", "");
		systemPush.clear();
		userPush.clear();
		pushInfos.clear();
		try {
			JSONObject json1 = new JSONObject(json);
			// responseMap is read as a string and then parsed again as its own object.
			JSONObject json2 = new JSONObject(json1.getString("responseMap"));
			JSONArray jArr = (JSONArray) json2.get("syspushlist");
			PushDao.getPushInfoSystemPushList(jArr, systemPush);
			JSONArray jArr1 = (JSONArray) json2.get("userpushlist");
			PushDao.getPushInfoUserPushList(jArr1, userPush);
		} catch (JSONException e) {
			LogUtil.d(TAG, "e=" + e);
		}

		if (userPush.size() > 0) {
			for (Userpush push : userPush) {
				int pid = push.getPid();
				// A notice counts as unread only when its "user"+pid value is 1; it is set to 0 at
				// once, so each notice is shown once.
				if (sharedPrefs.getInt("user" + pid, -1) == 1) {
					hadUpdate = true;
					pushInfoHolder holder = new pushInfoHolder();
					holder.setContent(push.getTipscontext());
					holder.setTitle(push.getTipstitle());
					pushInfos.add(holder);
					editor.putInt("user" + pid, 0);
					editor.commit();
				}
			}
		}

		// System notices are added after user notices, so they come later in the pager.
		if (systemPush.size() > 0) {
			for (Systempush push : systemPush) {
				int pid = push.getPid();
				
				if (sharedPrefs.getInt("system" + pid, -1) == 1) {
					hadUpdate = true;
					pushInfoHolder holder = new pushInfoHolder();
					holder.setContent(push.getTipscontext());
					holder.setTitle(push.getTipstitle());
					pushInfos.add(holder);
					editor.putInt("system" + pid, 0);
					editor.commit();
				}
			}
			return hadUpdate;
		} else
			return hadUpdate;

	}

	class pushInfoHolder {
		private String title;
		private String content;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}

	/**
	 * Clearing this before the pause stops the handler from showing the update dialog while the
	 * screen is hidden.
	 */
	@Override
	protected void onPause() {
		bShowUpdateDlg = false;
		super.onPause();
	}

	/**
	 * Suspends the polling thread's checks; onResume turns them back on.
	 */
	@Override
	protected void onStop() {
		isRun = false;
		super.onStop();
	}

	/**
	 * Interrupting the thread ends its loop, either at the next check or out of its sleep.
	 */
	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mDownloadThread);
		mDownloadThread.interrupt();
		super.onDestroy();
	}

	/**
	 * Builds the handler on the calling thread, which is the UI thread when this runs from
	 * onCreate, and then starts the update task and the polling thread that reports to it.
	 */
	private void initVorsion() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case msgUpdate:
					if (isRun) {
						// Cleared before the dialog is shown, so repeated messages from the same
						// resume show it only once.
						isRun = false;
						if (bShowUpdateDlg) {
							AppUpdateTask.isdownload = 2;
							appUpdateTask.showUpdateDialog();
							bShowUpdateDlg = false;
						}
					}
					break;
				}
				super.handleMessage(msg);
			}
		};

		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 设置为持续进行中的通知
		notification.flags |= Notification.FLAG_ONGOING_EVENT;

		appUpdateTask = new AppUpdateTask(this);
		appUpdateTask.execute();

		mDownloadThread = new Thread(new download());
		mDownloadThread.start();
	}

	/**
	 * Checks the update flags once a second until it is interrupted or isdownload equals 2.
	 */
	class download implements Runnable {

		@Override
		public void run() {
			while (true) {
				if (Thread.currentThread().isInterrupted()) {
					break;
				}
				if (isRun) {
					// Sends the message only while the screen is resumed; otherwise it keeps
					// polling.
					if (AppUpdateTask.isdownload == 1 && bShowUpdateDlg) {
						mHandler.sendEmptyMessage(msgUpdate);
					} else if (AppUpdateTask.isdownload == 2) {
						isRun = false;
						Thread.currentThread().interrupt();
						break;
					}
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
	}

	/**
	 * Fetches version data off the UI thread and then completes the tap that was waiting for it.
	 */
	private class VorsioTask extends AsyncTask<Void, Void, AppVo> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected AppVo doInBackground(Void... params) {

			Map<String, Object> parameter = new HashMap<String, Object>();
			AppVo appVo = null;
			try {
				// Stored globally so later taps skip the fetch; an exception leaves the returned
				// value null.
				appVo = VorsionupDao.getApp(parameter);
				MyApplication.setAppVo(appVo);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return appVo;

		}

		@Override
		protected void onPostExecute(AppVo appVo) {
			// A failed fetch still opens the screen, using the versions already held.
			boolVorsion = true;
			if (appVo != null) {
				currentVersion = Double.parseDouble(Def.VERSION1);// 版本信息
				supportVersion = Double.parseDouble(MyApplication.getAppVo()
						.getVorsiosupport());// 服务器返回服务器版本支持信息
			}

			// status_i is the icon index saved when this task was started.
			home(status_i);
		}
	}

}
