/*
 * Shows the video list as pages of seven thumbnails in a flipper with three child views, which
 * rotate as the user swipes. initData fetches a batch of videos through VideoDao into the static
 * videos list, splits it into per-page DownloadListItem lists and stores them in
 * m_listAllPageInfos, putting new and hot items first. The handler drives the screen.
 * HANDLER_MSG_THREE opens a loading dialog and starts RefreshTask, HANDLER_MSG_TWO writes page
 * number and titles, and HANDLER_MSG_ONE queues thumbnail downloads for the current and
 * neighbouring pages. Every other message code is taken as a finished download, placed into the
 * matching flipper child and recorded in a static 21-slot bitmap cache. The flags turn and
 * m_bIsCanTurn hold off taps and swipes while animations or loads run. A tapped thumbnail opens
 * VideoInfoActivity for a result, and that result rebuilds the pages around the index it returns.
 */
package net.calmedor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.calmedor.dao.FlowerDao;
import net.calmedor.dao.LoginRegisterDao;
import net.calmedor.dao.VideoDao;
import net.calmedor.util.Def;
import net.calmedor.util.DownloadTaskManager;
import net.calmedor.util.LogUtil;
import net.calmedor.util.NetworkUtil;
import net.calmedor.util.PublicFunc;
import net.calmedor.vo.DownloadListItem;
import net.calmedor.vo.Flower;
import net.calmedor.vo.MyApplication;
import net.calmedor.vo.Video;

/**
 * 视频列表
 */
public class VideoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Tag passed to LogUtil in initData and GetFlowerTask.
	 */
	private final String TAG = "VideoActivity";
	/**
	 * Serves both as the request code given to startActivityForResult and as the result code
	 * onActivityResult checks; only a result code of 1 rebuilds the pages.
	 */
	public static final int RequestCode = 1;
	private Intent intent;
	/**
	 * Zero-based index into m_listAllPageInfos; the page indicator shows it plus one.
	 */
	public int m_nNowSetPage = 0;// 当前页
	/**
	 * Recomputed as the ceiling of m_nMaxSize / 7: 42 videos give 6 pages, 43 give 7.
	 */
	private int m_nPagePart = 1;// 总页数
	/**
	 * Video index returned by VideoInfoActivity; dividing by 7 picks the page, so index 15 lands
	 * on page 2.
	 */
	private int m_NowSetIndex = 0;// 当前的索引
	public static final int PAGE_SIZE = 7;// 一页显示7个视频
	/**
	 * The three codes below are told apart from download results, which carry an ImageView id in
	 * what and fall to the handler's last branch.
	 */
	public static final int HANDLER_MSG_ONE = -1;
	public static final int HANDLER_MSG_TWO = -2;
	public static final int HANDLER_MSG_THREE = -100;
	/**
	 * Built in initHandler on the thread running onCreate; AsyncTask background threads also post
	 * to it, so its UI work runs on that thread.
	 */
	public Handler handler;
	private TextView m_tvNowPageInfo;// 翻页指示
	private ImageView m_ivlogoBar;// 背景条
	private Random random = new Random();// 获取背景随机数

	/**
	 * These statics outlive an instance; onDestroy puts them back to their starting values. The
	 * request page starts at 1 and rises by one per fetch; 42 per request is six pages of seven.
	 */
	public static int m_nRequestPage = 1;// 数据请求页
	public static int m_nRequestPageCount = 42;// 数据请求为每页数目
	public static int m_nLastGetDataCount = 0;// 最后一次请求到的视频个数
	public static int m_nMaxSize = 0;// 视频总数数目
	/**
	 * One list per page, each at most seven items in display order; the handler, initNowPageText,
	 * lastPageCmd and initData synchronize on this list while reading or rebuilding it.
	 */
	public List<List<DownloadListItem>> m_listAllPageInfos = new ArrayList<List<DownloadListItem>>();
	public List<DownloadListItem> m_listPageInfo = new ArrayList<DownloadListItem>();
	/**
	 * Set first in onDestroy; from then on the handler ignores every message.
	 */
	private boolean isOnfinish = false;// 判断该Activity是否已销毁
	public static DownloadTaskManager video_taskManager = null;// 下载管理类，负责图片下载
	/**
	 * The two counters count consecutive swipes in one direction, capped at 2; a swipe that
	 * reverses direction reuses the view just left, which still shows that page, and only a second
	 * swipe the same way rebuilds a child.
	 */
	private int m_nLeftCount = 1;// 历史记录手势计数
	private int m_nRightCount = 0;// 历史记录手势计数
	/**
	 * Row k holds the image and title view ids of slot k; page building and lastPageCmd read
	 * column 0.
	 */
	private int resID[][] = new int[PAGE_SIZE][2];// 图片及文字控件ID
	public static List<Flower> flowers = new ArrayList<Flower>();// 鲜花
	/**
	 * Filled by VideoDao in initData; the indices onClick passes to VideoInfoActivity point into
	 * this list.
	 */
	public static ArrayList<Video> videos = new ArrayList<Video>();// 视频
	private boolean hadRemove = false;// 翻页时是否移除并重建了视图
	/**
	 * 0, 1 or 2 after a rebuild; bitmapMemoryRelease uses it to pick which seven cache slots to
	 * free.
	 */
	private int removeViewIndex = -1;// 要被删除的索引

	/** 三页共21张图片的缓存 **/
	public static Bitmap[] m_ArrayBitmapQuote = new Bitmap[21];
	/**
	 * The handler skips a download whose slot flag is already 0, so a slot is filled once until
	 * bitmapMemoryRelease or releaseAllBitmap recycles it and sets the flag back to 1.
	 */
	public static int[] m_bitmapQuoteSign = new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };// 标志位 0: 使用中 1: 未使用

	private boolean m_bIsCanTurn = true;// 翻页动画进行中时为false
	private boolean turn = true;// 手势翻页或数据加载进行中时为true，此时不响应点击

	/**
	 * Cleared when a thumbnail is tapped and set again in onActivityResult, so downloads are not
	 * painted while the detail screen opens.
	 */
	private boolean m_bIsCanShow = true;// 为false时不显示下载完成的图片

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// videos is static, so a new instance drops whatever a previous one left in it.
		videos.clear();

		setContentView(homeLayout);

		// Must run before any message is sent, because onCreate posts to the handler right after
		// and the gesture callback uses it.
		initHandler();

		setSupportTurnPage(true);

		// Three children hold the current page and its two neighbours; which child is next or
		// previous follows from the current index modulo 3.
		m_Flipper.addView(addTextView(R.layout.vg_layout));
		m_Flipper.addView(addTextView(R.layout.vg_layout));
		m_Flipper.addView(addTextView(R.layout.vg_layout));

		// 初始加载数据
		handler.sendEmptyMessage(HANDLER_MSG_THREE);

		// Flowers load alongside the video list; a failure is only logged.
		new GetFlowerTask().execute();
		// 手势回调
		m_OnTouchUpCallback = new BaseActivity.OnTouchUpCallback() {
			// Taps are handled by onClick through the listeners set in addTextView, so nothing
			// happens here.
			public void onTouchUpToClick() {
			}

			// turn goes true first so onClick ignores taps during the swipe; it is cleared when
			// the page or shake animation ends, or at once when a turn is already running.
			public void onTouchUpToTurn(boolean isGoLeft) {
				turn = true;
				if (m_bIsCanTurn) {
					if (isGoLeft) {// 向左滑动，翻到下一页
						// With 43 videos there are 7 pages, so a left swipe on page index 6 finds
						// no next page and only shakes.
						if (m_nNowSetPage + 1 < m_nPagePart)// 判断是否还有下一页
							gestureTurnLeftCmd();// 滑动
						else {// 指示器震动
							// No page animation runs here, so the shake's end is what clears turn.
							Animation animation = AnimationUtils.loadAnimation(VideoActivity.this, R.anim.right_shake);
							animation.setAnimationListener(new Animation.AnimationListener() {
								public void onAnimationStart(Animation animation) {
								}

								public void onAnimationRepeat(Animation animation) {
								}

								public void onAnimationEnd(Animation animation) {
									turn = false;
								}
							});
							m_Flipper.startAnimation(animation);
						}
						// 已取到的数据为整批且上次有数据时，接近末尾时加载下一批
						if (m_nMaxSize % m_nRequestPageCount == 0 && m_nLastGetDataCount != 0
								&& (m_nNowSetPage + 2) % (m_nRequestPageCount / PAGE_SIZE) == 0) {
							// gestureTurnLeftCmd has already advanced the page. The fetch runs
							// when every batch so far was full, the last one was not empty and the
							// new page plus 2 is a multiple of 6. With 42 videos, arriving at page
							// index 4 gives (4 + 2) % 6 == 0 and starts a fetch.
							new GetDataTask().execute();
						}
					} else {// 向右滑动，翻到上一页
						// On page 0 there is nothing before, so the indicator shakes instead.
						if (m_nNowSetPage != 0)
							gestureTurnRightCmd();
						else {
							Animation animation = AnimationUtils.loadAnimation(VideoActivity.this, R.anim.left_shake);
							animation.setAnimationListener(new Animation.AnimationListener() {
								public void onAnimationStart(Animation animation) {
								}

								public void onAnimationRepeat(Animation animation) {
								}

								public void onAnimationEnd(Animation animation) {
									turn = false;
								}
							});
							m_Flipper.startAnimation(animation);
						}
					}
				} else {
					turn = false;
				}
			}
		};

		// 记录图片及文字控件ID
		resID[0][0] = R.id.imageView1;
		resID[0][1] = R.id.imageView1_txt;
		resID[1][0] = R.id.imageView2;
		resID[1][1] = R.id.imageView2_txt;
		resID[2][0] = R.id.imageView3;
		resID[2][1] = R.id.imageView3_txt;
		resID[3][0] = R.id.imageView4;
		resID[3][1] = R.id.imageView4_txt;
		resID[4][0] = R.id.imageView5;
		resID[4][1] = R.id.imageView5_txt;
		resID[5][0] = R.id.imageView6;
		resID[5][1] = R.id.imageView6_txt;
		resID[6][0] = R.id.imageView7;
		resID[6][1] = R.id.imageView7_txt;
	}

	/**
	 * Advances one page. m_bIsCanTurn stays false until the out animation's listener in
	 * getAnimationTranslate sets it again, so a second swipe during the animation only clears
	 * turn.
	 */
	private void gestureTurnLeftCmd() {
		m_bIsCanTurn = false;

		m_nRightCount = 0;
		if (m_nLeftCount + 1 < 3)
			m_nLeftCount++;
		// Index of the child showing the current page; the next page lives at (value + 1) % 3.
		int value = m_Flipper.indexOfChild(m_Flipper.getCurrentView());

		// On a repeated left swipe, the child behind the current one, (value + 2) % 3, is dropped.
		// A fresh view goes in at the same index, ready for the page after the one being entered.
		if (m_nLeftCount == 2) {
			if (value == 0) {
				m_Flipper.removeViewAt(2);
				removeViewIndex = 2;
			} else if (value == 1) {
				m_Flipper.removeViewAt(0);
				removeViewIndex = 0;
			} else if (value == 2) {
				m_Flipper.removeViewAt(1);
				removeViewIndex = 1;
			}
			// Inserting at the removed index keeps the modulo-3 order the handler relies on when
			// it finds the next or previous child.
			m_Flipper.addView(addTextView(R.layout.vg_layout), removeViewIndex);
			hadRemove = true;
		} else {
			hadRemove = false;
		}

		m_Flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
		// Only the out animation carries the listener, so the end-of-turn work in
		// getAnimationTranslate runs once per turn.
		m_Flipper.setOutAnimation(getAnimationTranslate(R.anim.push_left_out));
		int i = 0;
		// Child 2 wraps around to child 0.
		if (value == 2) {
			i = 0;
			m_Flipper.setDisplayedChild(i);
		} else {
			i = value + 1;
			m_Flipper.setDisplayedChild(i);
		}
		m_nNowSetPage++;
		// The page number is already updated when the handler rewrites the titles and the page
		// text.
		handler.sendEmptyMessage(HANDLER_MSG_TWO);
	}

	/**
	 * Mirror of gestureTurnLeftCmd for the previous page; here turn is cleared at the start rather
	 * than by the animation.
	 */
	private void gestureTurnRightCmd() {
		turn = false;
		m_bIsCanTurn = false;

		m_nLeftCount = 0;
		if (m_nRightCount + 1 < 3)
			m_nRightCount++;
		int value = m_Flipper.indexOfChild(m_Flipper.getCurrentView());

		// On a repeated right swipe the child ahead, (value + 1) % 3, is replaced.
		if (m_nRightCount == 2) {
			if (value == 0) {
				m_Flipper.removeViewAt(1);
				removeViewIndex = 1;
			} else if (value == 1) {
				m_Flipper.removeViewAt(2);
				removeViewIndex = 2;
			} else if (value == 2) {
				m_Flipper.removeViewAt(0);
				removeViewIndex = 0;
			}
			m_Flipper.addView(addTextView(R.layout.vg_layout), removeViewIndex);
			hadRemove = true;
		} else {
			hadRemove = false;
		}

		m_Flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
		m_Flipper.setOutAnimation(getAnimationTranslate(R.anim.push_right_out));
		int i = 0;
		// Child 0 wraps around to child 2.
		if (value == 0) {
			i = 2;
			m_Flipper.setDisplayedChild(i);
		} else {
			i = value - 1;
			m_Flipper.setDisplayedChild(i);
		}
		m_nNowSetPage--;
		handler.sendEmptyMessage(HANDLER_MSG_TWO);
	}

	/**
	 * Builds the handler that all screen updates pass through, then hands it to the download
	 * manager, which needs init before tasks are queued.
	 */
	private void initHandler() {
		handler = new Handler(new Handler.Callback() {
			public boolean handleMessage(android.os.Message msg) {
				if (!isOnfinish) {
					if (msg.what == HANDLER_MSG_ONE) {// 加载当前页及前后页的图片
						// Download requests are dropped while turn is true; getAnimationTranslate
						// clears turn before posting this message.
						if (!turn) {
							synchronized (m_listAllPageInfos) {
							// A single page is also the last one, so its empty slots are blanked
							// here.
							if (m_nPagePart == 1) {
								lastPageCmd();
							}

							// No list built for this page, for example after a failed fetch, so
							// there is nothing to download.
							if (m_nNowSetPage > m_listAllPageInfos.size() - 1) {
								return false;
							}

							m_listPageInfo = m_listAllPageInfos.get(m_nNowSetPage);

							// The request holds the current page padded to 7 with idle items, then
							// the next page padded to 14 if it exists, then the previous page
							// unpadded. With pages of 7, 7 and 3 on index 1, this gives 7 + 3 + 4
							// pad + 7 = 21. On index 2 it gives 3 + 4 pad + 7 = 14 with
							// hadMiddlePage false, so the second block is the previous page.
							List<DownloadListItem> info = new ArrayList<DownloadListItem>();
							boolean hadMiddlePage = false;

							for (DownloadListItem temp_item : m_listPageInfo) {
								info.add(temp_item);
							}
							while (info.size() != PAGE_SIZE) {
								DownloadListItem temp_item = new DownloadListItem();
								temp_item.setIDEL(false);
								info.add(temp_item);
							}

							if (m_nNowSetPage + 1 < m_listAllPageInfos.size()) {
								List<DownloadListItem> temp_list = m_listAllPageInfos.get(m_nNowSetPage + 1);
								for (DownloadListItem temp_item : temp_list) {
									info.add(temp_item);
								}
								while (info.size() != 14) {
									DownloadListItem temp_item = new DownloadListItem();
									temp_item.setIDEL(false);
									info.add(temp_item);
								}
								hadMiddlePage = true;
							}

							if (m_nNowSetPage - 1 >= 0) {
								List<DownloadListItem> temp_list = m_listAllPageInfos.get(m_nNowSetPage - 1);
								for (DownloadListItem temp_item : temp_list) {
									info.add(temp_item);
								}
							}
							int page = m_nNowSetPage;
							if (!"null".equals(video_taskManager) && !"null".equals(info)) {
								video_taskManager.addPhotoSetTask(info, page, false, hadMiddlePage);
							}
							}
						}
					} else if (msg.what == HANDLER_MSG_TWO) {// 更新页码及标题
						// Page text reads current/total, for example "3/7".
						initNowPageText();
						m_tvNowPageInfo = (TextView) m_Flipper.getCurrentView().findViewById(R.id.page_txt);
						m_tvNowPageInfo.setText((m_nNowSetPage + 1) + "/" + m_nPagePart);
					} else if (msg.what == HANDLER_MSG_THREE) {// 显示加载框并刷新数据
						// Asks BaseActivity's handler to show the loading dialog; RefreshTask's
						// onPostExecute or a later download result closes it.
						Message msg1 = new Message();
						Bundle bundle_ = new Bundle();
						bundle_.putInt("action1", DIALOG_ACTION_LOADING);
						msg1.what = MESSAGE_DIALOG;
						msg1.obj = getHomeLayout();
						msg1.setData(bundle_);
						BaseActivity.getHandler().sendMessage(msg1);
						new RefreshTask().execute();
					} else {
						// Any download result also closes the loading dialog.
						if (getPopViewDialog() != null) {// 关闭加载框
							if (getPopViewDialog().isShowing())
								getPopViewDialog().dismiss();
						}
						// Results are dropped while the detail screen is opening or a page
						// animation runs.
						if (!m_bIsCanShow) {
							return false;
						}

						if (!m_bIsCanTurn) {
							return false;
						}

						// Only results for the current page or its direct neighbours are drawn,
						// since no flipper child holds any other page.
						if (msg.arg2 >= m_nNowSetPage - 1 && msg.arg2 <= m_nNowSetPage + 1) {
							// msg.obj is the cache slot; a slot already in use is not decoded
							// again.
							if (m_bitmapQuoteSign[(Integer) msg.obj] != 0) {
								Bitmap bitmap = null;
								try {
									Bundle bundle = msg.getData();
									String download_filename = bundle.getString("fileName");

									File file = new File(Def.VIDEO_PIC_CACHE + "/" + download_filename);
									InputStream inputFileStream = new FileInputStream(file);

									synchronized (inputFileStream) {

										BitmapFactory.Options opt = new BitmapFactory.Options();
										// RGB_565 takes two bytes per pixel, half of ARGB_8888, at
										// the cost of alpha.
										opt.inPreferredConfig = Bitmap.Config.RGB_565;
										opt.inInputShareable = true;
										opt.inPurgeable = false;

										bitmap = BitmapFactory.decodeStream(inputFileStream, null, opt);
										inputFileStream.close();
									}

								} catch (IOException e) {
									// A missing file leaves bitmap null, as does a stream that
									// fails to decode; the view is then left unchanged and the
									// slot stays free.
									e.printStackTrace();
								}

								// The current child's view supplies the size for cropping; all
								// three children inflate the same layout.
								ImageView ref_imageView = (ImageView) m_Flipper.getCurrentView()
										.findViewById(msg.what);
								ImageView imgView = null;
								// find position
								int index = m_Flipper.indexOfChild(m_Flipper.getCurrentView());

								if (msg.arg2 == m_nNowSetPage) {
									imgView = (ImageView) m_Flipper.getCurrentView().findViewById(msg.what);
								} else {
									int result = msg.arg2;
									// The next page sits in child (index + 1) % 3 and the previous
									// page in (index + 2) % 3, the same rotation the swipe methods
									// keep.
									if (result == m_nNowSetPage + 1) {
										if (index == 0) {
											imgView = (ImageView) m_Flipper.getChildAt(1).findViewById(msg.what);
										} else if (index == 1) {
											imgView = (ImageView) m_Flipper.getChildAt(2).findViewById(msg.what);
										} else if (index == 2) {
											imgView = (ImageView) m_Flipper.getChildAt(0).findViewById(msg.what);
										}
									} else if (result == m_nNowSetPage - 1) {
										if (index == 0) {
											imgView = (ImageView) m_Flipper.getChildAt(2).findViewById(msg.what);
										} else if (index == 1) {
											imgView = (ImageView) m_Flipper.getChildAt(0).findViewById(msg.what);
										} else if (index == 2) {
											imgView = (ImageView) m_Flipper.getChildAt(1).findViewById(msg.what);
										}
									}
								}

								// Crops to the view's aspect ratio from the top-left corner. A
								// 400x300 image in a 120x100 view gives W = 300 * 1.2 = 360, so a
								// 360x300 crop is taken. In a 200x100 view W becomes 600, wider
								// than the image, so the image is zoomed to the view size instead.
								if (bitmap != null) {
									int W = bitmap.getWidth();
									int H = bitmap.getHeight();

									// 按控件宽高比计算裁剪尺寸
									if (bitmap.getWidth() > bitmap.getHeight()) {
										W = (int) (H * ((float) ref_imageView.getWidth() / ref_imageView.getHeight()));
									} else {
										H = (int) (W / ((float) ref_imageView.getWidth() / ref_imageView
												.getHeight()));
									}

									Bitmap bitmap1 = null;
									// A view not yet laid out reports 0; the float division above
									// then gives 0, infinity or NaN without throwing, and this
									// branch ignores W and H.
									if (ref_imageView.getWidth() == 0 || ref_imageView.getHeight() == 0) {// 未布局时不裁剪，直接显示
										bitmap1 = bitmap;
									} else if (bitmap.getWidth() >= W && bitmap.getHeight() >= H) {
										bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, W, H);
									} else {
										bitmap1 = PublicFunc.zoomImage(bitmap, ref_imageView.getWidth(),
												ref_imageView.getHeight());
									}

									imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
									imgView.setBackgroundResource(R.color.black);
									imgView.setImageBitmap(bitmap1);
									imgView.postInvalidate();

									// add new bitmap to m_ArrayBitmapQuote
									m_ArrayBitmapQuote[(Integer) msg.obj] = bitmap1;
									m_bitmapQuoteSign[(Integer) msg.obj] = 0;

									// The source is recycled only when a separate bitmap was made,
									// because the unscaled path may display the source itself.
									if (bitmap1 != bitmap) {
										bitmap.recycle();
									}
								}
							}
						}
					}
				}
				return false;
			}
		});

		// The manager is given this handler and the page size, and is fetched again in
		// onActivityResult.
		video_taskManager = DownloadTaskManager.getInstance(handler, this, PAGE_SIZE);
		video_taskManager.init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from VideoInfoActivity rebuilds every page list from videos, then shows the
		// page that holds the returned index.
		if (resultCode == RequestCode) {
			if (NetworkUtil.checkNetwork(this)) {
				Message msg = new Message();
				Bundle bundle_ = new Bundle();
				bundle_.putInt("action1", DIALOG_ACTION_LOADING);
				msg.what = MESSAGE_DIALOG;
				msg.obj = getHomeLayout();
				msg.setData(bundle_);
				BaseActivity.getHandler().sendMessage(msg);
			}
			m_bIsCanShow = true;
			turn = false;

			Bundle bundle = data.getExtras();
			m_NowSetIndex = bundle.getInt("m_nNowPage");

			m_listAllPageInfos.clear();
			m_nMaxSize = videos.size();
			// One list more than full pages. With 14 videos the third list is empty, and
			// m_nPagePart below leaves it out of the count.
			int size = videos.size() / PAGE_SIZE + 1;
			int center_size = PAGE_SIZE;
			int p = 0;

			for (int i = 0; i < size; i++) {
				m_listPageInfo = new ArrayList<DownloadListItem>();
				if (i + 1 == size)
					center_size = videos.size() - (videos.size() / PAGE_SIZE * PAGE_SIZE);
				int newLength = 0;
				for (int j = 0; j < center_size; j++) {
					DownloadListItem down = new DownloadListItem();
					Video video = videos.get(p);
					String url = video.getVideopic();
					// The name keeps the leading "/": ".../b12.jpg" gives "/b12.dat". With no "."
					// after the last "/", the name runs to the end of the URL.
					int dot = url.lastIndexOf(".");
					String name = url.substring(url.lastIndexOf("/"), dot > url.lastIndexOf("/") ? dot : url.length());
					down.setFileName(name + ".dat");
					down.setID(video.getVideoid());
					down.setPath(Def.VIDEO_PIC_CACHE);
					down.setUrl(url);
					down.setHot(video.isHot());
					down.setNew(video.isNew());
					if (video.isNew()) {
						newLength++;
					}
					down.setAlbname(video.getVideoname());
					m_listPageInfo.add(down);
					p++;
				}

				// 按新视频、热门视频重新排序本页
				List<DownloadListItem> pageInfo = new ArrayList<DownloadListItem>();
				LogUtil.d("VideoActivity", "TUDE---newLength=" + newLength);
				// With no new item, hot items come first and then the rest, each in original
				// order.
				if (newLength == 0) {
					for (int t = 0; t < m_listPageInfo.size(); t++) {
						if (m_listPageInfo.get(t).isHot())
							pageInfo.add(m_listPageInfo.get(t));
					}
					for (int t = 0; t < m_listPageInfo.size(); t++) {
						if (!m_listPageInfo.get(t).isHot())
							pageInfo.add(m_listPageInfo.get(t));
					}
				} else if (newLength == 1) {
					// With one new item, item 0 stays first, then hot items, then the rest.
					pageInfo.add(m_listPageInfo.get(0));

					for (int t = 1; t < m_listPageInfo.size(); t++) {
						if (m_listPageInfo.get(t).isHot())
							pageInfo.add(m_listPageInfo.get(t));
					}

					for (int t = 1; t < m_listPageInfo.size(); t++) {
						if (!m_listPageInfo.get(t).isHot())
							pageInfo.add(m_listPageInfo.get(t));
					}
				} else if (newLength > 1) {
					// With several new items, item 0 stays first, then the first hot item after
					// it, then new and other hot items, then the rest. [N0, A, H, N, B], with H
					// hot and N0 and N new, becomes [N0, H, N, A, B]. If no hot item follows item
					// 0, the order is left as it is.
					pageInfo.add(m_listPageInfo.get(0));
					boolean isIn = false;
					int iIndex = 0;
					for (int t = 1; t < m_listPageInfo.size(); t++) {
						if (m_listPageInfo.get(t).isHot()) {
							isIn = true;
							iIndex = t;
							pageInfo.add(m_listPageInfo.get(t));
							break;
						}
					}

					if (isIn) {
						LogUtil.d("VideoActivity", "TUDE---IN=" + iIndex);
						for (int t = 1; t < m_listPageInfo.size(); t++) {
							if (m_listPageInfo.get(t).isNew()) {
								pageInfo.add(m_listPageInfo.get(t));
							} else if (m_listPageInfo.get(t).isHot() && t != iIndex) {
								pageInfo.add(m_listPageInfo.get(t));
							}
						}

						for (int t = 1; t < m_listPageInfo.size(); t++) {
							if (!m_listPageInfo.get(t).isNew() && !m_listPageInfo.get(t).isHot()) {
								pageInfo.add(m_listPageInfo.get(t));
							}
						}
					} else {
						for (int t = 1; t < m_listPageInfo.size(); t++) {
							pageInfo.add(m_listPageInfo.get(t));
						}
					}
				}
				
				// Slot k of each page is bound to the k-th image view id.
				for (int t = 0; t < pageInfo.size(); t++) {
					pageInfo.get(t).setResID(resID[t][0]);
				}
				
				// add to listAllPage
				m_listAllPageInfos.add(pageInfo);
				m_listPageInfo = null;
				
			}

			m_nPagePart = m_nMaxSize % PAGE_SIZE == 0 ? m_nMaxSize / PAGE_SIZE : m_nMaxSize / PAGE_SIZE + 1;

			// 决定当前页
			m_nNowSetPage = m_NowSetIndex / PAGE_SIZE;
			// Returned index 15 gives page 15 / 7 = 2.
			m_listPageInfo = m_listAllPageInfos.get(m_nNowSetPage);

			// Fresh children hold no neighbour pages yet. With both counters at 1, the first swipe
			// either way rebuilds the far child.
			m_Flipper.removeAllViews();
			m_Flipper.addView(addTextView(R.layout.vg_layout));
			m_Flipper.addView(addTextView(R.layout.vg_layout));
			m_Flipper.addView(addTextView(R.layout.vg_layout));

			// 重置手势计数
			m_nLeftCount = 1;
			m_nRightCount = 1;

			video_taskManager = DownloadTaskManager.getInstance(handler, this, PAGE_SIZE);
			video_taskManager.init();

			// 更新当前页的页码及标题
			handler.sendEmptyMessage(HANDLER_MSG_TWO);
			// Both messages are handled after this method returns; titles are written before
			// images are requested.
			handler.sendEmptyMessage(HANDLER_MSG_ONE);

			lastPageCmd();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Writes the album names of the current page into the title views of the current child. Slots
	 * beyond the page's size keep their previous text, and a page index past the built lists
	 * writes nothing.
	 */
	private void initNowPageText() {
		synchronized (m_listAllPageInfos) {
		if (m_listAllPageInfos.size() >= m_nNowSetPage + 1) {
			View currentView = m_Flipper.getCurrentView();
			List<DownloadListItem> currentPageInfo = new ArrayList<DownloadListItem>();
			currentPageInfo = m_listAllPageInfos.get(m_nNowSetPage);
			int tmepCount = currentPageInfo.size();

			if (tmepCount >= 1) {
				TextView txt = (TextView) currentView.findViewById(R.id.imageView1_txt);
				String alName = currentPageInfo.get(0).getAlbname();
				txt.setText(alName);
			}
			if (tmepCount >= 2) {
				TextView txt = (TextView) currentView.findViewById(R.id.imageView2_txt);
				String alName = currentPageInfo.get(1).getAlbname();
				txt.setText(alName);
			}
			if (tmepCount >= 3) {
				TextView txt = (TextView) currentView.findViewById(R.id.imageView3_txt);
				String alName = currentPageInfo.get(2).getAlbname();
				txt.setText(alName);
			}
			if (tmepCount >= 4) {
				TextView txt = (TextView) currentView.findViewById(R.id.imageView4_txt);
				String alName = currentPageInfo.get(3).getAlbname();
				txt.setText(alName);
			}
			if (tmepCount >= 5) {
				TextView txt = (TextView) currentView.findViewById(R.id.imageView5_txt);
				String alName = currentPageInfo.get(4).getAlbname();
				txt.setText(alName);
			}
			if (tmepCount >= 6) {
				TextView txt = (TextView) currentView.findViewById(R.id.imageView6_txt);
				String alName = currentPageInfo.get(5).getAlbname();
				txt.setText(alName);
			}
			if (tmepCount >= 7) {
				TextView txt = (TextView) currentView.findViewById(R.id.imageView7_txt);
				String alName = currentPageInfo.get(6).getAlbname();
				txt.setText(alName);
			}
		}
		}
	}

	/**
	 * Loads a page animation whose end blanks unused slots on a last page, clears turn, requests
	 * downloads and frees the rebuilt child's cache slots before turning is allowed again. The
	 * download request is queued, so the release runs before the new downloads are handled.
	 */
	public Animation getAnimationTranslate(int rid) {
		Animation anim = AnimationUtils.loadAnimation(this, rid);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// 动画结束后加载图片并允许再次翻页
			public void onAnimationEnd(Animation animation) {
				lastPageCmd();
				turn = false;
				handler.sendEmptyMessage(HANDLER_MSG_ONE);
				bitmapMemoryRelease();
				m_bIsCanTurn = true;
			}
		});
		return anim;
	}

	/** 释放被移除视图对应的图片缓存 **/
	synchronized private void bitmapMemoryRelease() {
		/** 只有在翻页移除视图之后才释放资源 **/
		if (hadRemove) {
			// Cache slots follow flipper children: child 0 uses slots 0 to 6, child 1 uses 7 to
			// 13, child 2 uses 14 to 20.
			if (removeViewIndex == 0) {
				for (int k = 0; k < PAGE_SIZE; k++) {
					if (m_bitmapQuoteSign[k] == 0) {
						// A bitmap already recycled is skipped; its flag is still reset to free.
						if (!m_ArrayBitmapQuote[k].isRecycled()) {
							m_ArrayBitmapQuote[k].recycle();
						}
						m_bitmapQuoteSign[k] = 1;
					}
				}
			} else if (removeViewIndex == 1) {
				for (int k = PAGE_SIZE; k < PAGE_SIZE * 2; k++) {
					if (m_bitmapQuoteSign[k] == 0) {
						if (!m_ArrayBitmapQuote[k].isRecycled()) {
							m_ArrayBitmapQuote[k].recycle();
						}
						m_bitmapQuoteSign[k] = 1;
					}
				}
			} else if (removeViewIndex == 2) {
				for (int k = PAGE_SIZE * 2; k < PAGE_SIZE * 3; k++) {
					if (m_bitmapQuoteSign[k] == 0) {
						if (!m_ArrayBitmapQuote[k].isRecycled()) {
							m_ArrayBitmapQuote[k].recycle();
						}
						m_bitmapQuoteSign[k] = 1;
					}
				}
			}
		}
	}

	/**
	 * Frees every in-use slot; onDestroy and RefreshTask's onPostExecute call it.
	 */
	synchronized static void releaseAllBitmap() {
		for (int k = 0; k < PAGE_SIZE * 3; k++) {
			if (m_bitmapQuoteSign[k] == 0) {
				if (!m_ArrayBitmapQuote[k].isRecycled()) {
					m_ArrayBitmapQuote[k].recycle();
				}
				m_bitmapQuoteSign[k] = 1;
			}
		}
	}

	/**
	 * The index in videos of the video shown in slot k of the current page. A page shows its new and hot videos
	 * first, so slot k need not hold video page * 7 + k.
	 */
	private int shownIndex(int k) {
		// Looks for the slot's video id from the page's first index onward. Page 1, slot 0 holding
		// the video at index 10 searches from 7 and finds 10. If the id is not found, it falls
		// back to page * 7 + k.
		int id = m_listAllPageInfos.get(m_nNowSetPage).get(k).getID();
		for (int i = m_nNowSetPage * PAGE_SIZE; i < videos.size(); i++) {
			if (videos.get(i).getVideoid() == id) {
				return i;
			}
		}
		return m_nNowSetPage * PAGE_SIZE + k;
	}

	/** 末页处理 **/
	private void lastPageCmd() {
		/** 最后一页的空位显示空白图 **/
		synchronized (m_listAllPageInfos) {
		// Only the last page is touched. Its slots from its item count up to 6 get the blank
		// image, so 3 items blank slots 3 to 6; slot 0 is left as it is.
		if (m_listAllPageInfos.size() > 0) {
			if (m_nNowSetPage + 1 == m_nPagePart) {
				int lastPageCount = m_listAllPageInfos.get(m_nNowSetPage).size();
				View currentView = m_Flipper.getCurrentView();
				ImageView img;
				if (lastPageCount <= 6) {
					img = (ImageView) currentView.findViewById(resID[6][0]);
					img.setImageResource(R.drawable.photo_null_bg);
				}
				if (lastPageCount <= 5) {
					img = (ImageView) currentView.findViewById(resID[5][0]);
					img.setImageResource(R.drawable.photo_null_bg);
				}
				if (lastPageCount <= 4) {
					img = (ImageView) currentView.findViewById(resID[4][0]);
					img.setImageResource(R.drawable.photo_null_bg);
				}
				if (lastPageCount <= 3) {
					img = (ImageView) currentView.findViewById(resID[3][0]);
					img.setImageResource(R.drawable.photo_null_bg);
				}
				if (lastPageCount <= 2) {
					img = (ImageView) currentView.findViewById(resID[2][0]);
					img.setImageResource(R.drawable.photo_null_bg);
				}
				if (lastPageCount <= 1) {
					img = (ImageView) currentView.findViewById(resID[1][0]);
					img.setImageResource(R.drawable.photo_null_bg);
				}
			}
		}
		}
	}

	/**
	 * Runs on an AsyncTask thread. It fetches one server page of up to 42 videos, then rebuilds
	 * all page lists under the lock, using the same layout and ordering as onActivityResult.
	 */
	private void initData() {
		try {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("page", m_nRequestPage);
			param.put("count", m_nRequestPageCount);
			// The returned count feeds the prefetch test in the swipe callback; 0 stops further
			// prefetching.
			m_nLastGetDataCount = VideoDao.getVideoSetList(param, videos);
			/** 页码累加 **/
			m_nRequestPage++;

			synchronized (m_listAllPageInfos) {
			m_listAllPageInfos.clear();
			m_nMaxSize = videos.size();
			int size = videos.size() / PAGE_SIZE + 1;
			int center_size = PAGE_SIZE;
			int p = 0;

			for (int i = 0; i < size; i++) {
				m_listPageInfo = new ArrayList<DownloadListItem>();
				if (i + 1 == size)
					center_size = m_nMaxSize - (m_nMaxSize / PAGE_SIZE * PAGE_SIZE);
				int newLength = 0;
				for (int j = 0; j < center_size; j++) {
					DownloadListItem down = new DownloadListItem();
					Video video = videos.get(p);
					String url = video.getVideopic();
					int dot = url.lastIndexOf(".");
					String name = url.substring(url.lastIndexOf("/"), dot > url.lastIndexOf("/") ? dot : url.length());
					down.setFileName(name + ".dat");
					down.setID(video.getVideoid());
					down.setUrl(url);
					down.setPath(Def.VIDEO_PIC_CACHE);
					down.setHot(video.isHot());
					down.setNew(video.isNew());
					if (video.isNew()) {
						newLength++;
					}
					down.setAlbname(video.getVideoname());
					m_listPageInfo.add(down);
					p++;
				}

				// 按新视频、热门视频重新排序本页
				List<DownloadListItem> pageInfo = new ArrayList<DownloadListItem>();
				LogUtil.d("VideoActivity", "TUDE---newLength=" + newLength);
				if (newLength == 0) {
					for (int t = 0; t < m_listPageInfo.size(); t++) {
						if (m_listPageInfo.get(t).isHot())
							pageInfo.add(m_listPageInfo.get(t));
					}
					for (int t = 0; t < m_listPageInfo.size(); t++) {
						if (!m_listPageInfo.get(t).isHot())
							pageInfo.add(m_listPageInfo.get(t));
					}
				} else if (newLength == 1) {
					pageInfo.add(m_listPageInfo.get(0));

					for (int t = 1; t < m_listPageInfo.size(); t++) {
						if (m_listPageInfo.get(t).isHot())
							pageInfo.add(m_listPageInfo.get(t));
					}

					for (int t = 1; t < m_listPageInfo.size(); t++) {
						if (!m_listPageInfo.get(t).isHot())
							pageInfo.add(m_listPageInfo.get(t));
					}
				} else if (newLength > 1) {
					pageInfo.add(m_listPageInfo.get(0));
					boolean isIn = false;
					int iIndex = 0;
					for (int t = 1; t < m_listPageInfo.size(); t++) {
						if (m_listPageInfo.get(t).isHot()) {
							isIn = true;
							iIndex = t;
							pageInfo.add(m_listPageInfo.get(t));
							break;
						}
					}

					if (isIn) {
						LogUtil.d("VideoActivity", "TUDE---IN=" + iIndex);
						for (int t = 1; t < m_listPageInfo.size(); t++) {
							if (m_listPageInfo.get(t).isNew()) {
								pageInfo.add(m_listPageInfo.get(t));
							} else if (m_listPageInfo.get(t).isHot() && t != iIndex) {
								pageInfo.add(m_listPageInfo.get(t));
							}
						}

						for (int t = 1; t < m_listPageInfo.size(); t++) {
							if (!m_listPageInfo.get(t).isNew() && !m_listPageInfo.get(t).isHot()) {
								pageInfo.add(m_listPageInfo.get(t));
							}
						}
					} else {
						for (int t = 1; t < m_listPageInfo.size(); t++) {
							pageInfo.add(m_listPageInfo.get(t));
						}
					}
				}
				
				for (int t = 0; t < pageInfo.size(); t++) {
					pageInfo.get(t).setResID(resID[t][0]);
				}
				
				/** 保存页数据 **/
				m_listAllPageInfos.add(pageInfo);
				m_listPageInfo = null;
				
			}

			// Ceiling division, as in onActivityResult.
			m_nPagePart = m_nMaxSize % PAGE_SIZE == 0 ? m_nMaxSize / PAGE_SIZE : m_nMaxSize / PAGE_SIZE + 1;
			}

			for (int i = 0; i < PAGE_SIZE * 3; i++) {
				// Each of the 21 cache entries gets its own decoded loading image; the in-use
				// flags are not changed.
				m_ArrayBitmapQuote[i] = BitmapFactory.decodeResource(getResources(), R.drawable.content_loading);
			}

			// 获取分享信息
			if(MyApplication.getShareInfo() == null){
				param.clear();
				LoginRegisterDao.getShareInfo(param);
			}
			
			
		} catch (UnknownHostException ue) {
			// Every failure is logged and swallowed, so the calling task goes on with whatever
			// lists exist.
			LogUtil.i(TAG, "ue=" + ue);
		} catch (Exception e) {
			LogUtil.i(TAG, "e=" + e);
			e.printStackTrace();
		}
	}

	/**
	 * Inflates one page view, gives it one of three background bars at random, and routes the
	 * back, refresh and seven image clicks to onClick.
	 */
	private View addTextView(int layoutId) {
		RelativeLayout layout = new RelativeLayout(this);
		layout = (RelativeLayout) getLayoutInflater().inflate(layoutId, null, false);

		m_ivlogoBar = (ImageView) layout.findViewById(R.id.imageView8);
		int r = random.nextInt(3);
		switch (r) {
		case 0:
			m_ivlogoBar.setImageResource(R.drawable.video_bg1);
			break;
		case 1:
			m_ivlogoBar.setImageResource(R.drawable.video_bg2);
			break;
		case 2:
			m_ivlogoBar.setImageResource(R.drawable.video_bg3);
			break;
		}

		// 返回
		layout.findViewById(R.id.back_img).setOnClickListener(this);
		// 刷新
		layout.findViewById(R.id.refresh_img).setOnClickListener(this);
		layout.findViewById(R.id.imageView1).setOnClickListener(this);
		layout.findViewById(R.id.imageView2).setOnClickListener(this);
		layout.findViewById(R.id.imageView3).setOnClickListener(this);
		layout.findViewById(R.id.imageView4).setOnClickListener(this);
		layout.findViewById(R.id.imageView5).setOnClickListener(this);
		layout.findViewById(R.id.imageView6).setOnClickListener(this);
		layout.findViewById(R.id.imageView7).setOnClickListener(this);

		return layout;
	}

	@Override
	protected void onDestroy() {
		// Set first so messages still queued for the handler are ignored.
		isOnfinish = true;
		video_taskManager.removeQueue();
		video_taskManager = null;
		m_listAllPageInfos.clear();
		// The statics are reset so the next instance fetches from the first server page again.
		m_nRequestPage=1;
		m_nRequestPageCount = 42;
		releaseAllBitmap();
		flowers.clear();
		m_nLastGetDataCount = 0;	
		m_nMaxSize = 0;
		super.onDestroy();
	}

	/**
	 * Image slot k opens VideoInfoActivity with the index into videos of the video it shows.
	 */
	public void onClick(View v) {
		// The bundle is built fresh per click; only image clicks fill it with an index.
		m_Bundle = new Bundle();
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.refresh_img:
			// Refresh runs only with a network; otherwise a toast explains it.
			if (NetworkUtil.checkNetwork(this))
				handler.sendEmptyMessage(HANDLER_MSG_THREE);
			else
				Toast.makeText(this, getResources().getString(R.string.toast_network_idel), Toast.LENGTH_SHORT).show();
			break;
		case R.id.imageView1:
			// Taps are ignored during swipes and loads. Slot k opens only if page * 7 + k is
			// inside videos: with 10 videos on page 1, slots 0 to 2 open and 3 to 6 return.
			if (!turn) {
				if (isOnfinish || m_nNowSetPage * PAGE_SIZE >= videos.size()) {
					return;
				}
				// Stops downloads from being painted until onActivityResult sets this flag again.
				m_bIsCanShow = false;
				
				Message msg = new Message();
				Bundle bundle_ = new Bundle();
				bundle_.putInt("action1", DIALOG_ACTION_LOADING);
				msg.what = MESSAGE_DIALOG;
				msg.obj = getHomeLayout();
				msg.setData(bundle_);
				BaseActivity.getHandler().sendMessage(msg);
				intent = new Intent(this, VideoInfoActivity.class);
				m_Bundle.putInt("index", shownIndex(0));
				startActivityForResult(intent, RequestCode);
			}
			break;
		case R.id.imageView2:
			if (!turn) {
				if (isOnfinish || m_nNowSetPage * PAGE_SIZE + 1 >= videos.size()) {
					return;
				}
				m_bIsCanShow = false;
				
				Message msg = new Message();
				Bundle bundle_ = new Bundle();
				bundle_.putInt("action1", DIALOG_ACTION_LOADING);
				msg.what = MESSAGE_DIALOG;
				msg.obj = getHomeLayout();
				msg.setData(bundle_);
				BaseActivity.getHandler().sendMessage(msg);
				intent = new Intent(this, VideoInfoActivity.class);
				m_Bundle.putInt("index", shownIndex(1));
				startActivityForResult(intent, RequestCode);
			}
			break;
		case R.id.imageView3:
			if (!turn) {
				if (isOnfinish || m_nNowSetPage * PAGE_SIZE + 2 >= videos.size()) {
					return;
				}
				m_bIsCanShow = false;
				
				Message msg = new Message();
				Bundle bundle_ = new Bundle();
				bundle_.putInt("action1", DIALOG_ACTION_LOADING);
				msg.what = MESSAGE_DIALOG;
				msg.obj = getHomeLayout();
				msg.setData(bundle_);
				BaseActivity.getHandler().sendMessage(msg);
				intent = new Intent(this, VideoInfoActivity.class);
				m_Bundle.putInt("index", shownIndex(2));
				startActivityForResult(intent, RequestCode);
			}
			break;
		case R.id.imageView4:
			if (!turn) {
				if (isOnfinish || m_nNowSetPage * PAGE_SIZE + 3 >= videos.size()) {
					return;
				}
				m_bIsCanShow = false;
				
				Message msg = new Message();
				Bundle bundle_ = new Bundle();
				bundle_.putInt("action1", DIALOG_ACTION_LOADING);
				msg.what = MESSAGE_DIALOG;
				msg.obj = getHomeLayout();
				msg.setData(bundle_);
				BaseActivity.getHandler().sendMessage(msg);
				intent = new Intent(this, VideoInfoActivity.class);
				m_Bundle.putInt("index", shownIndex(3));
				startActivityForResult(intent, RequestCode);
			}
			break;
		case R.id.imageView5:
			if (!turn) {
				if (isOnfinish || m_nNowSetPage * PAGE_SIZE + 4 >= videos.size()) {
					return;
				}
				m_bIsCanShow = false;
				
				Message msg = new Message();
				Bundle bundle_ = new Bundle();
				bundle_.putInt("action1", DIALOG_ACTION_LOADING);
				msg.what = MESSAGE_DIALOG;
				msg.obj = getHomeLayout();
				msg.setData(bundle_);
				BaseActivity.getHandler().sendMessage(msg);
				intent = new Intent(this, VideoInfoActivity.class);
				m_Bundle.putInt("index", shownIndex(4));
				startActivityForResult(intent, RequestCode);
			}
			break;
		case R.id.imageView6:
			if (!turn) {
				if (isOnfinish || m_nNowSetPage * PAGE_SIZE + 5 >= videos.size()) {
					return;
				}
				m_bIsCanShow = false;
				
				Message msg = new Message();
				Bundle bundle_ = new Bundle();
				bundle_.putInt("action1", DIALOG_ACTION_LOADING);
				msg.what = MESSAGE_DIALOG;
				msg.obj = getHomeLayout();
				msg.setData(bundle_);
				BaseActivity.getHandler().sendMessage(msg);
				intent = new Intent(this, VideoInfoActivity.class);
				m_Bundle.putInt("index", shownIndex(5));
				startActivityForResult(intent, RequestCode);
			}
			break;
		case R.id.imageView7:
			if (!turn) {
				if (isOnfinish || m_nNowSetPage * PAGE_SIZE + 6 >= videos.size()) {
					return;
				}
				m_bIsCanShow = false;
				
				Message msg = new Message();
				Bundle bundle_ = new Bundle();
				bundle_.putInt("action1", DIALOG_ACTION_LOADING);
				msg.what = MESSAGE_DIALOG;
				msg.obj = getHomeLayout();
				msg.setData(bundle_);
				BaseActivity.getHandler().sendMessage(msg);
				intent = new Intent(this, VideoInfoActivity.class);
				m_Bundle.putInt("index", shownIndex(6));
				startActivityForResult(intent, RequestCode);
			}
			break;
		}
	}

	/***
	 * 加载数据
	 * 
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Loads the next batch off the UI thread. The page text is refreshed, and images are
		 * requested only on the first page; other pages get them after the next turn.
		 */
		protected Void doInBackground(Void... params) {
			initData();
			turn = false;
			// 更新当前页的页码及标题
			handler.sendEmptyMessage(HANDLER_MSG_TWO);
			// 当前为第一页时加载图片
			if (m_nNowSetPage == 0)
				handler.sendEmptyMessage(HANDLER_MSG_ONE);
			return null;
		}

		protected void onPostExecute(Void result) {
			// Runs on the UI thread after the fetch, so a last page that got shorter or longer is
			// blanked correctly.
			lastPageCmd();
			super.onPostExecute(result);
		}
	}

	/***
	 * 获取鲜花列表
	 */
	private class GetFlowerTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Fills the static flowers list; an error is only logged and the list keeps what it had.
		 */
		protected Void doInBackground(Void... params) {
			Map<String, Object> param = new HashMap<String, Object>();
			try {
				FlowerDao.getFlowerSetList(param, flowers);
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.e(TAG, "GetFlowerTask.doInBackground() Err>>" + e.getMessage());
			}
			return null;
		}

	}

	/***
	 * 重新加载数据
	 */
	private class RefreshTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Starts again from the first server page with an empty videos list, so initData rebuilds
		 * everything from scratch.
		 */
		protected Void doInBackground(Void... params) {
			m_nRequestPage = 1;
			videos.clear();
			initData();
			turn = false;
			return null;
		}

		protected void onPostExecute(Void result) {
			// If no pages were built, nothing is rebuilt.
			if (m_listAllPageInfos.size() > 0) {

				// A refresh always returns to the first page with three fresh children and an
				// emptied bitmap cache.
				m_nNowSetPage = 0;
				m_listPageInfo = m_listAllPageInfos.get(m_nNowSetPage);

				m_Flipper.removeAllViews();
				m_Flipper.addView(addTextView(R.layout.vg_layout));
				m_Flipper.addView(addTextView(R.layout.vg_layout));
				m_Flipper.addView(addTextView(R.layout.vg_layout));

				releaseAllBitmap();
				m_nLeftCount = 1;
				m_nRightCount = 1;
				// 更新当前页的页码及标题
				handler.sendEmptyMessage(HANDLER_MSG_TWO);

				// 加载当前页及后一页的图片
				if (m_nNowSetPage <= m_listAllPageInfos.size() - 1) {

					// Same request layout as HANDLER_MSG_ONE, built here directly because turn may
					// still block that message; on page 0 no previous block is added.
					boolean hadMiddlePage = false;
					m_listPageInfo = m_listAllPageInfos.get(m_nNowSetPage);

					List<DownloadListItem> info = new ArrayList<DownloadListItem>();

					for (DownloadListItem temp_item : m_listPageInfo) {
						info.add(temp_item);
					}
					while (info.size() != PAGE_SIZE) {
						DownloadListItem temp_item = new DownloadListItem();
						temp_item.setIDEL(false);
						info.add(temp_item);
					}

					if (m_nNowSetPage + 1 < m_listAllPageInfos.size()) {
						List<DownloadListItem> temp_list = m_listAllPageInfos.get(m_nNowSetPage + 1);
						for (DownloadListItem temp_item : temp_list) {
							info.add(temp_item);
						}
						while (info.size() != 14) {
							DownloadListItem temp_item = new DownloadListItem();
							temp_item.setIDEL(false);
							info.add(temp_item);
						}
						hadMiddlePage = true;
					}

					if (m_nNowSetPage - 1 >= 0) {
						List<DownloadListItem> temp_list = m_listAllPageInfos.get(m_nNowSetPage - 1);
						for (DownloadListItem temp_item : temp_list) {
							info.add(temp_item);
						}
					}
					int page = m_nNowSetPage;
					if (!"null".equals(video_taskManager) && !"null".equals(info) && video_taskManager != null) {
						video_taskManager.addPhotoSetTask(info, page, false , hadMiddlePage);
					}
				}
				// Blanks empty slots if the first page is also the last.
				lastPageCmd();
				if (getPopViewDialog() != null) {// 关闭加载框
					if (getPopViewDialog().isShowing())
						getPopViewDialog().dismiss();
				}
			} else {
				// The fetch failed: the dialog goes and the user is told.
				if (getPopViewDialog() != null && getPopViewDialog().isShowing())
					getPopViewDialog().dismiss();
				Toast.makeText(VideoActivity.this, getResources().getString(R.string.toast_network_idel),
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	
}
