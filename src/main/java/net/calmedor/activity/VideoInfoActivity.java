/*
 * Shows a swipeable detail screen for the videos held in VideoActivity.videos. The screen recycles
 * three page views in m_Flipper, and m_nNowPage is the list position of the one on screen.
 * Background tasks and threads fetch details, comments, pictures, purchases, flowers and more list
 * entries through the DAO classes, then post to `handler`; its what codes pick which part of the
 * current page to refresh. Several arrays are indexed by flipper child (0 to 2) and are reset when
 * a child is rebuilt. onCreate builds the views and callbacks, onResume starts the first loads,
 * and each turn posts a title message and reloads details.
 */
package net.calmedor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calmedor.adapter.VideoSetInfoCommentsAdapter;
import net.calmedor.dao.CollectionDao;
import net.calmedor.dao.FlowerDao;
import net.calmedor.dao.VideoDao;
import net.calmedor.util.Def;
import net.calmedor.util.HttpDownLoadUtil;
import net.calmedor.util.LogUtil;
import net.calmedor.util.NetworkUtil;
import net.calmedor.view.MyLinearLayoutForList;
import net.calmedor.view.MyScrollView;
import net.calmedor.vo.MyApplication;
import net.calmedor.vo.VideoReplycomments;
import net.calmedor.vo.Videoinfo;
import net.dortetra.activity.WeiboUpdater;

/**
 * 动画信息
 * 
 */
public class VideoInfoActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = "VideoInfoActivity";
	/**
	 * Row is the flipper child index (0 to 2) and column is the position inside that page's
	 * picture flipper. onCreate fills every cell with the loading placeholder. GetImageTask stores
	 * each decoded download at [listIndex][flipperIndex]. The array is static, so every instance
	 * of this activity shares it.
	 */
	public static Bitmap[][] m_ArrayBitmapQuote = new Bitmap[3][5];// 图片的引用的数组
	/**
	 * Per-child marker: GetImageTask sets a child's entry to 0 after storing a downloaded bitmap
	 * for it. bitmapMemoryRelease and releaseAllBitmap set it back to 1.
	 */
	public int[] m_bitmapQuoteSign = { 1, 1, 1 }; 
	// mainlayout ui start
	private Videoinfo m_NowPageVideo;
	private ViewFlipper m_viewFlipper;
	private int m_nImageFlipperTag = 0;
	/**
	 * Page size sent with every comment request. The comments branch of the handler also compares
	 * the returned batch size against it: a full batch means more pages may exist, so "load more"
	 * stays visible.
	 */
	private int m_nRequestCommentsCount = 10;// 每次请求评论的数量
	/**
	 * Next comment page to request for each flipper child; it starts at 1. getComment advances it
	 * only when the page has not changed meanwhile, and a turn that rebuilds a child resets that
	 * child's entry to 1.
	 */
	public int[] m_commentPage = { 1, 1, 1 };
	/**
	 * Size of the last comment batch loaded for each child. The initial value 1 is neither the
	 * request count nor 0, so before any load the handler's final else branch applies and hides
	 * "load more".
	 */
	public int[] m_nComentsSize = { 1, 1, 1 };//共用的评论大小
	private Handler handler;
	/**
	 * Position of the shown video in VideoActivity.videos. It is read from the launch bundle's
	 * "index" entry, moves by one per turn, and is returned to the caller in finish().
	 */
	private int m_nNowPage = 0;
	/**
	 * Child index of the displayed page, recorded when a turn's out-animation ends. GetDataTask
	 * copies it before loading and initData passes it on as msg.obj.
	 */
	private int m_nCArrayIndex = 0;
	private Intent intent;
	// mainlayout ui end

	// left,right is count which turn page
	private int m_nLeftCount = 1;
	/**
	 * Counts consecutive turns in each direction, capped at 2; each turn zeroes the other counter.
	 * When the out-animation ends, a counter equal to 2 triggers a comment load. Trace from the
	 * initial 1/1: a left turn gives left 2, so comments load. A following right turn gives left 0
	 * and right 1, so none load. A second right turn gives right 2 and loads them.
	 */
	private int m_nRightCount = 1;

	public static boolean isResume = false;
	/**
	 * Direction of the previous turn. A view is recycled only when the new turn goes the same way
	 * as the last one; after a reversal, the target child still holds the page just left, so it is
	 * reused as it is.
	 */
	public int m_nHistoryGesture = -1; // 上回的手势，-1为初值，1后翻页，2前翻页

	/**
	 * Set by each turn to show whether it rebuilt a child. bitmapMemoryRelease uses it together
	 * with removeViewIndex once the animation ends.
	 */
	private boolean hadRemove = false; // 是否移除了view
	private int removeViewIndex = -1; // 移除了View的位置

	/**
	 * Cleared at the start of each turn and set again in the out-animation's end listener, so a
	 * second swipe during the animation is ignored.
	 */
	private boolean m_bIsCanTurn = true; // 用于判断是否可以翻页，解決faster double flip page
	/**
	 * Cleared when "load more" is tapped and set again when getComment finishes or fails, so only
	 * one comment request from that button runs at a time.
	 */
	private boolean m_bIsComment = true; // 防止重复请求

	private PopupWindow popView; // 转发窗口
	private PopupWindow popViewForFlower; // 送花窗口
	private PopupWindow popBuyView;
	/**
	 * Codes for `handler`: ONE plays the flower-sent animation (arg1 is a video id), TWO sets the
	 * title, THREE fills in the details, FOUR shows comments (arg1 is a page), and FIVE applies a
	 * collection toggle or purchase result, chosen by arg2.
	 */
	public static final int HANDLER_MSG_ONE = -2, HANDLER_MSG_TWO = -1, HANDLER_MSG_THREE = 0,
			HANDLER_MSG_FOUR = 1, HANDLER_MSG_FIVE = 2;// 消息变量

	/**
	 * Replaced by getComment on every comment load and by onActivityResult after the user posts a
	 * comment.
	 */
	VideoSetInfoCommentsAdapter m_VideoSetInfoCommentsadapter;

	/**
	 * Holds whichever popup layout was inflated last. PopViewListener looks up the flower rows
	 * through this field, so its lookups hit the picker only while the picker's layout is the
	 * latest one inflated.
	 */
	private View popContentView; // 弹框
	private Animation scaleAnimation;

	/**
	 * Static flag, set true in onCreate and on every turn. The first comments message afterwards
	 * clears it, so tvpoint changes visibility at most once per page shown.
	 */
	public static boolean b_tvpoint = true;
	/**
	 * Ensures VideoActivity.releaseAllBitmap runs only on the first details message of this
	 * activity.
	 */
	private boolean isRemoveParentBitmap = false;
	/**
	 * Flower choice made in the picker: the selected row's view id (0 means nothing chosen), its
	 * drawable, and m_nFlowerSelectedID, the index into VideoActivity.flowers (0 to 4).
	 */
	private int m_nFlowerSelectedResID = 0;
	private int m_nFlowerSelectedResImgID = R.drawable.flower1;
	private int m_nFlowerSelectedID = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		b_tvpoint = true;
		setContentView(homeLayout);
		setSupportTurnPage(true);
		// The launching intent must carry a bundle extra named "bundle"; without it, m_Bundle is
		// null and the getInt call on the next line throws.
		m_Bundle = getIntent().getBundleExtra("bundle");
		m_nNowPage = m_Bundle.getInt("index");
		if (VideoActivity.video_taskManager != null) {
			VideoActivity.video_taskManager.removeQueue();
		}
		// Created on the UI thread, so every branch below runs there; background work reaches the
		// views only by posting here. Branches are independent ifs, and each checks the message
		// against the current page or video so that late results for a page already left are
		// dropped. Returning false lets Handler's own handleMessage run afterwards.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// arg1 carries the video id rather than a page index, so the animation plays only
				// while the video the flower was sent to is still shown.
				if (VideoActivity.videos.size() > 0 && msg.what == HANDLER_MSG_ONE
						&& msg.arg1 == VideoActivity.videos.get(m_nNowPage).getVideoid()) {
					int resid = msg.getData().getInt("resid");
					ImageView imageView = (ImageView) m_Flipper.getCurrentView().findViewById(
							R.id.video_effect_folwer);

					imageView.setImageResource(resid);
					int[] location_ = new int[2];
					m_Flipper.getCurrentView().findViewById(R.id.flower_rank_img)
							.getLocationInWindow(location_);
					AnimationSet animationSet = new AnimationSet(true);
					animationSet.addAnimation(getScalAnimation());
					// Moves the flower image from the screen centre to the rank icon. Example on a
					// 720x1280 screen with the icon at (600,100) and 15dp equal to 30px: to_x =
					// 600 - 360 + 30 = 270 and to_y = 100 - 640 = -540. It runs for 1000 ms after
					// a 1000 ms delay, alongside the scale animation.
					animationSet.addAnimation(getAnimationTranslate(0, 0, location_[0]
							- (DM.widthPixels / 2) + BaseActivity.dipToPixels(VideoInfoActivity.this, 15),
							location_[1] - (DM.heightPixels / 2), 0, 1000, 1000));
					imageView.setVisibility(View.VISIBLE);
					imageView.startAnimation(animationSet);
					// 如果已经送花，那么就将ui上面的送花数量加1
					TextView tvFlowerCount = (TextView) m_Flipper.getCurrentView().findViewById(
							R.id.video_info_flower_count);
					// Parses the shown count as an integer and adds one, so the text must still be
					// the number set by the details branch.
					tvFlowerCount.setText("" + (Integer.valueOf(tvFlowerCount.getText().toString()) + 1));
				}
				// system base
				if (VideoActivity.videos.size() > 0 && msg.what == HANDLER_MSG_TWO && msg.arg1 == m_nNowPage) {
					TextView tvTopTextView = (TextView) m_Flipper.getCurrentView().findViewById(
							R.id.video_info_topic);
					tvTopTextView.setText(VideoActivity.videos.get(m_nNowPage).getVideoname());
				}
				// system base
				if (msg.what == HANDLER_MSG_THREE) {
					if (!isRemoveParentBitmap) {
						isRemoveParentBitmap = true;
						VideoActivity.releaseAllBitmap();// 释放父窗体的bitmap内存
					}

					// Fills in the page only if the details belong to the page still shown;
					// msg.obj is not read here.
					if (m_NowPageVideo != null && msg.arg1 == m_nNowPage) {

						m_viewFlipper = (ViewFlipper) m_Flipper.getCurrentView().findViewById(
								R.id.video_info_flipper);
						int index = m_Flipper.indexOfChild(m_Flipper.getCurrentView());
						// Adds another placeholder ImageView to the inner picture flipper on every
						// details message. Only the first picture URL is fetched, into flipper
						// position 0.
						m_viewFlipper.addView(addFlipperImg());
						m_viewFlipper.setOnTouchListener(m_OnTouchlistener);
						// listIndex is the flipper child, which selects the row of
						// m_ArrayBitmapQuote. pageIndex lets GetImageTask skip its UI update when
						// the user has turned away. getPicurl() must hold at least one entry.
						new GetImageTask(index, 0, m_NowPageVideo.getPicurl().get(0), m_nNowPage)
								.execute();

						TextView tvIntegrationPrice = (TextView) m_Flipper.getCurrentView().findViewById(
								R.id.video_info_integration_pay);
						tvIntegrationPrice.setText("" + m_NowPageVideo.getPrice());
						// 播放时长处理
						TextView tvVideoRuntime = (TextView) m_Flipper.getCurrentView().findViewById(
								R.id.video_info_runtime);
						int length = m_NowPageVideo.getVideotime();
						// Builds mm:ss from seconds, one digit at a time. Example 754 s: 754/60 =
						// 12 gives "1" and "2", 754%60 = 34 gives "3" and "4", so the text is
						// "12:34". At 100 minutes or more the tens digit grows, as with 6000 s
						// giving "100:00".
						tvVideoRuntime.setText("" + length / 60 / 10 + (length / 60) % 10 + ":"
								+ (length % 60 / 10) + (length % 60) % 10);
						TextView tvVideoBrowseCount = (TextView) m_Flipper.getCurrentView().findViewById(
								R.id.video_info_browse_count);
						tvVideoBrowseCount.setText("" + m_NowPageVideo.getVideocount());
						TextView tvFlowerCount = (TextView) m_Flipper.getCurrentView().findViewById(
								R.id.video_info_flower_count);
						tvFlowerCount.setText("" + m_NowPageVideo.getFlowersum());

						ImageView ivBuybtn = (ImageView) m_Flipper.getCurrentView().findViewById(
								R.id.video_info_buy_btn);
						// 如果已经购买，那么就变成播放图标
						if (m_NowPageVideo != null
								&& (m_NowPageVideo.isIsbuy() || m_NowPageVideo.getPrice() == 0)) {
							ivBuybtn.setImageResource(R.drawable.play_btn);
						}
						ImageView ivButtomCollection = (ImageView) m_Flipper.getCurrentView()
								.findViewById(R.id.bottom_menu_collection);
						// 如果已经收藏资讯，那么就将底部栏的收藏按钮变成已经收藏状态
						if (m_NowPageVideo != null && m_NowPageVideo.isIsfavorite()) {
							ivButtomCollection.setImageResource(R.drawable.had_collection);
						}
					}

					/************************* 上面是动态添加资料，下面是列表 ******************************/

				}
				// Comments
				if (msg.what == HANDLER_MSG_FOUR && msg.arg1 == m_nNowPage) {

					View view = m_Flipper.getCurrentView();
					MyLinearLayoutForList m_CommentLinearLayout = (MyLinearLayoutForList) (view
							.findViewById(R.id.video_info_comments_list));

					int index = m_Flipper.indexOfChild(m_Flipper.getCurrentView());
					// 由请求的大小 与请求的总数据个数比较，如果不相等，说明请求完了，应该显示"点击加载更多"
					if (m_nComentsSize[index] == m_nRequestCommentsCount) {
						view.findViewById(R.id.pbloadingbar).setVisibility(View.GONE);
						view.findViewById(R.id.tvmore).setVisibility(View.VISIBLE);
						view.findViewById(R.id.video_more).setVisibility(View.VISIBLE);
						if (b_tvpoint) {
							b_tvpoint = false;
							view.findViewById(R.id.tvpoint).setVisibility(View.INVISIBLE);// 移除我要评论
						}
					} else if (m_nComentsSize[index] == 0) {
						view.findViewById(R.id.video_more).setVisibility(View.VISIBLE);
						view.findViewById(R.id.tvmore).setVisibility(View.GONE);
						view.findViewById(R.id.pbloadingbar).setVisibility(View.GONE);
						if (b_tvpoint) {
							b_tvpoint = false;
							view.findViewById(R.id.tvpoint).setVisibility(View.VISIBLE);
						}
					} else {
						if (b_tvpoint) {
							b_tvpoint = false;
							view.findViewById(R.id.tvpoint).setVisibility(View.INVISIBLE);
						}
						view.findViewById(R.id.video_more).setVisibility(View.GONE);
					}

					m_CommentLinearLayout.setAdapter(m_VideoSetInfoCommentsadapter, false);
					m_VideoSetInfoCommentsadapter.notifyDataSetChanged();

				}
				// community
				if (msg.what == HANDLER_MSG_FIVE) {
					// arg2 1: collection toggle, with arg1 as the new state (0 not collected, 1
					// collected). arg2 2: purchase succeeded, so the button becomes a play icon
					// and the player opens.
					if (msg.arg2 == 1) {
						ImageView ivButtomCollection = (ImageView) m_Flipper.getCurrentView()
								.findViewById(R.id.bottom_menu_collection);
						if (msg.arg1 == 0) {
							ivButtomCollection.setImageResource(R.drawable.collection);
						} else {
							ivButtomCollection.setImageResource(R.drawable.had_collection);
						}
					} else if (msg.arg2 == 2) {
						ImageView view = (ImageView) m_Flipper.getCurrentView().findViewById(
								R.id.video_info_buy_btn);
						view.setImageResource(R.drawable.play_btn);
						Intent intent = new Intent(VideoInfoActivity.this, VideoPlayerActivity.class);
						m_Bundle = new Bundle();
						m_Bundle.putString("videoName",
								VideoActivity.videos.get(m_nNowPage).getVideoname());
						m_Bundle.putString("CHOOSE_URL", m_NowPageVideo.getVideourl());
						m_Bundle.putInt("videoid", VideoActivity.videos.get(m_nNowPage).getVideoid());
						VideoPlayerActivity.hadAddCount = false;
						startActivity(intent);
					}
				}

				return false;
			}
		});
		/************************* mainlayout ui end *******************************/
		m_Flipper.addView(addTextView(R.layout.video_info_layout));
		m_Flipper.addView(addTextView(R.layout.video_info_layout));
		m_Flipper.addView(addTextView(R.layout.video_info_layout));

		setScalAnimation();

		// Tap and swipe callbacks used by the shared touch handling. The tap branch switches on
		// m_SelectedItemID; the swipe branch runs only while m_bIsCanTurn is set.
		m_OnTouchUpCallback = new OnTouchUpCallback() {

			@Override
			public void onTouchUpToClick() {
				switch (m_SelectedItemID) {

				case R.id.flower_rank_layout:
					m_Flipper.getCurrentView().findViewById(R.id.flower_rank_img)
							.startAnimation(scaleAnimation);
					if (VideoActivity.videos.size() > 0) {
						intent = new Intent(VideoInfoActivity.this, FlowerRankActivity.class);
						m_Bundle = new Bundle();
						m_Bundle.putInt("videoid", VideoActivity.videos.get(m_nNowPage).getVideoid());
						m_Bundle.putInt("type", 1);
						startActivity(intent);
					}
					break;
				case R.id.video_info_flipper:
				// Both the picture area and the buy button play the video when it is bought or
				// free. Otherwise they open the buy popup for a logged-in user (user id other than
				// -1) or send a login prompt with code 9001. Without a network, only a toast is
				// shown.
				case R.id.video_info_buy_btn:

					if (NetworkUtil.checkNetwork(VideoInfoActivity.this)) {
						if ((VideoActivity.videos.size() > 0 && m_NowPageVideo != null && (m_NowPageVideo
								.isIsbuy() || m_NowPageVideo.getPrice() == 0))) {
							intent = new Intent(VideoInfoActivity.this, VideoPlayerActivity.class);
							m_Bundle = new Bundle();
							m_Bundle.putString("videoName",
									VideoActivity.videos.get(m_nNowPage).getVideoname());
							m_Bundle.putString("CHOOSE_URL", m_NowPageVideo.getVideourl());
							m_Bundle.putInt("videoid", VideoActivity.videos.get(m_nNowPage).getVideoid());
							VideoPlayerActivity.hadAddCount = false;
							startActivity(intent);
						} else {

							if (MyApplication.getUserinfo().getUserid() != -1) {

								initPopBuyView(m_nNowPage);
								popBuyView.showAtLocation((View) findViewById(R.id.bottom_menu_flower),
										Gravity.CENTER, 0, 0);
							} else {
								Message msg = new Message();
								msg.what = 9001;
								msg.obj = getHomeLayout();
								m_Bundle = new Bundle();
								m_Bundle.putString("title", "请先登录");
								m_Bundle.putString("content", "您需要先登录才能完成操作");
								m_Bundle.putString("btn1", "登录");
								m_Bundle.putString("btn2", "取消");
								m_Bundle.putInt("action1", 8002);
								msg.setData(m_Bundle);
								getHandler().sendMessage(msg);
							}
						}
					} else {
						Toast.makeText(VideoInfoActivity.this, getResources().getString(R.string.toast_network_idel),
								Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.forward_sina_weibo:
					forDismiss();
					break;

				case R.id.forward_msg:
					forDismiss();
					break;

				case R.id.video_more:

					// m_bIsComment blocks a second request until getComment resets it; the spinner
					// replaces the label meanwhile.
					if (m_bIsComment) {
						m_bIsComment = false;
						View view = m_Flipper.getCurrentView();
						view.findViewById(R.id.pbloadingbar).setVisibility(View.VISIBLE);
						view.findViewById(R.id.tvmore).setVisibility(View.GONE);
						new GetCommentTask().execute();
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onTouchUpToTurn(boolean left) {
				if (m_bIsCanTurn) {
					if (left) {
						//由于请求是分块请求的，而且VideoActivity的数据还没有全部加载完毕，所以如果超过边界，不能滑动
						if((m_nNowPage + 1 ) <VideoActivity.m_nMaxSize ){
							
							gestureTurnLeftCmd();
						}else {
							m_Flipper.startAnimation(AnimationUtils.loadAnimation(VideoInfoActivity.this, R.anim.right_shake));
						}
						// Prefetch of the next list chunk: the loaded count must be a whole number
						// of request pages, the last fetch must have returned entries, and the
						// current page must be within one request page of the end. It then fires
						// only at page 21, 63, 105 and so on (21 plus multiples of 42); for
						// example, 63 - 21 = 42 and 42 % 42 = 0.
						if(VideoActivity.m_nMaxSize % VideoActivity.m_nRequestPageCount == 0  &&  VideoActivity.m_nLastGetDataCount != 0 &&
								VideoActivity.m_nMaxSize <(m_nNowPage+VideoActivity.m_nRequestPageCount)  ){
							
							if(m_nNowPage == 21)
								new GetNewPartDataTask().execute();
							else if (m_nNowPage >= 63
									&& ((m_nNowPage - 21) % 42) == 0)
								new GetNewPartDataTask().execute();
						}

					} else {
						// Backward turns stop at page 0 with a shake instead of moving.
						if (m_nNowPage == 0) {
							m_Flipper.startAnimation(AnimationUtils.loadAnimation(VideoInfoActivity.this,
									R.anim.left_shake));
						}
						else{
							gestureTurnRightCmd();
						}
					}
				}
				
			}
		};

		// Fills all 15 cells with a decoded placeholder, so every cell holds a bitmap before any
		// download finishes.
		for (int i = 0; i < 3; i++) {
			m_ArrayBitmapQuote[i][0] = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.content_loading);
			m_ArrayBitmapQuote[i][1] = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.content_loading);
			m_ArrayBitmapQuote[i][2] = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.content_loading);
			m_ArrayBitmapQuote[i][3] = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.content_loading);
			m_ArrayBitmapQuote[i][4] = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.content_loading);
		}

		// system base
		Message msg = new Message();
		// Shows the title of the starting page right away; arg1 lets the handler drop the message
		// if the page has already changed.
		msg.arg1 = m_nNowPage;
		msg.arg2 = m_Flipper.indexOfChild(m_Flipper.getCurrentView());
		msg.what = HANDLER_MSG_TWO;
		handler.sendMessage(msg);
	}

	private void setScalAnimation() {
		// Fill is enabled on the rank icon's tap animation; it is loaded once and restarted on
		// each tap.
		scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scal);
		scaleAnimation.setFillEnabled(true);
	}

	@Override
	protected void onResume() {
		isResume = true;
		// Closes any base-class popup dialog left open, then reloads details and comments. This
		// happens on every resume, including returns from the player, comments or rank screens.
		if (getPopViewDialog().isShowing())
			getPopViewDialog().dismiss();
		new GetDataTask().execute();
		new GetCommentTask().execute();
		super.onResume();
	}

	/** 像左翻页 */
	private void gestureTurnLeftCmd() {
		// Forward turn. On a repeated forward turn, the child behind the current one, (i+2)%3, is
		// removed, rebuilt in the same slot, and its comment counters are reset. The view then
		// moves to child (i+1)%3, the page index advances (wrapping to 0 at the list end), a title
		// message is posted, and details reload. Comments reload later in the animation's end
		// listener.
		b_tvpoint = true;
		m_nImageFlipperTag = 0;
		m_bIsCanTurn = false;
		m_nRightCount = 0;
		if ((m_nLeftCount + 1) < 3)
			m_nLeftCount++;

		/*********** 图片释放 ***********/
		int index = m_Flipper.indexOfChild(m_Flipper.getCurrentView());
		if (m_nHistoryGesture == 1) {// 连续翻页切换View
			if (index == 0) {
				m_Flipper.removeViewAt(2);
				removeViewIndex = 2;
			} else if (index == 1) {
				m_Flipper.removeViewAt(0);
				removeViewIndex = 0;
			} else if (index == 2) {
				m_Flipper.removeViewAt(1);
				removeViewIndex = 1;
			}
			m_commentPage[removeViewIndex] = 1;
			m_nComentsSize[removeViewIndex] = 1;
			m_Flipper.addView(addTextView(R.layout.video_info_layout), removeViewIndex);
			hadRemove = true;
		} else {// 不是连续翻页切换View
			hadRemove = false;
		}
		/********** 滑动处理 ***********/
		m_Flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
		m_Flipper.setOutAnimation(getAnimationTranslate(R.anim.push_left_out));
		// Child 2 is followed by child 0, so the three views form a ring.
		if (index == 2) {
			m_Flipper.setDisplayedChild(0);
		} else {
			m_Flipper.setDisplayedChild((index + 1));
		}
		m_nHistoryGesture = 1;
		/************ 更新資料 ************/
		if ((m_nNowPage + 1) != VideoActivity.videos.size())
			m_nNowPage++;
		else
			m_nNowPage = 0;
		// system base
		Message msg = new Message();
		// arg1 is the new page, so a title message that arrives after another turn is ignored;
		// arg2 is not read by that branch.
		msg.arg1 = m_nNowPage;
		msg.arg2 = m_Flipper.indexOfChild(m_Flipper.getCurrentView());
		msg.what = HANDLER_MSG_TWO;
		handler.sendMessage(msg);
		new GetDataTask().execute();
	}

	/** 像右翻页 */
	private void gestureTurnRightCmd() {
		// Backward turn, mirroring gestureTurnLeftCmd. On a repeated backward turn it rebuilds
		// child (i+1)%3, the one ahead; it then shows (i+2)%3 and decreases the page index,
		// wrapping to the last list entry below 0.
		b_tvpoint = true;
		m_nImageFlipperTag = 0;
		m_bIsCanTurn = false;
		m_nLeftCount = 0;
		if ((m_nRightCount + 1) < 3)
			m_nRightCount++;
		/*********** 图片释放 ***********/
		int index = m_Flipper.indexOfChild(m_Flipper.getCurrentView());
		if (m_nHistoryGesture == 2) {// 连续翻页切换View
			if (index == 0) {
				m_Flipper.removeViewAt(1);
				removeViewIndex = 1;
			} else if (index == 1) {
				m_Flipper.removeViewAt(2);
				removeViewIndex = 2;
			} else if (index == 2) {
				m_Flipper.removeViewAt(0);
				removeViewIndex = 0;
			}
			m_commentPage[removeViewIndex] = 1;
			m_nComentsSize[removeViewIndex] = 1;
			m_Flipper.addView(addTextView(R.layout.video_info_layout), removeViewIndex);
			hadRemove = true;
		} else {// 不是连续翻页切换View
			hadRemove = false;
		}
		/********** 滑动处理 ***********/
		m_Flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
		m_Flipper.setOutAnimation(getAnimationTranslate(R.anim.push_right_out));
		// Child 0 is preceded by child 2, the reverse of the ring used by forward turns.
		if (index == 0) {
			m_Flipper.setDisplayedChild(2);
		} else {
			m_Flipper.setDisplayedChild((index - 1));
		}
		m_nHistoryGesture = 2;
		/************ 更新資料 ************/
		if ((m_nNowPage - 1) != -1)
			m_nNowPage--;
		else
			m_nNowPage = VideoActivity.videos.size() - 1;
		// system base
		Message msg = new Message();
		msg.arg1 = m_nNowPage;
		msg.arg2 = m_Flipper.indexOfChild(m_Flipper.getCurrentView());
		msg.what = HANDLER_MSG_TWO;
		handler.sendMessage(msg);
		new GetDataTask().execute();
	}

	/**
	 * 根据 id 设置Animation
	 * 
	 * @param id
	 * @return
	 */
	public Animation getAnimationTranslate(int id) {
		// Loads a flipper out-animation whose end listener finishes the turn: it records the
		// displayed child, reloads comments after two same-direction turns, resets the bitmap flag
		// of a rebuilt child, and re-enables turning last, so no new swipe starts while this work
		// runs.
		Animation animation = AnimationUtils.loadAnimation(this, id);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// system base
				m_nCArrayIndex = m_Flipper.indexOfChild(m_Flipper.getCurrentView());
				/************* 增加请求评论 ***************/
				if (m_nLeftCount == 2) {
					new GetCommentTask().execute();
				}
				if (m_nRightCount == 2) {
					new GetCommentTask().execute();
				}
				bitmapMemoryRelease();
				m_bIsCanTurn = true;
			}
		});
		return animation;
	}

	/**
	 * 重置被移除View的Bitmap引用标识
	 */

	private void bitmapMemoryRelease() {

		// Acts only for a turn that rebuilt a child, and resets that child's marker from 0 to 1;
		// removeViewIndex is valid whenever hadRemove is true.
		int index = removeViewIndex;
		if (hadRemove) {
			if (m_bitmapQuoteSign[index] == 0) {
				m_bitmapQuoteSign[index] = 1;
			}
		}
	}

	public void releaseAllBitmap() {
		// Resets the markers of all three children to 1.
		for (int i = 0; i < 3; i++) {
			if (m_bitmapQuoteSign[i] == 0) {
				m_bitmapQuoteSign[i] = 1;
			}
		}
	}

	/** 動態添加送花弹框 */
	private void initPopViewForFlower() {

		// The picker is built once, and only when flowers are known. It reads flowers 0 to 4, so
		// the list must hold at least five entries. Each row, the send button and the close button
		// share PopViewListener, so the selection lives in this activity's fields.
		if (VideoActivity.flowers.size() > 0 && popViewForFlower == null) {
			popContentView = getLayoutInflater().inflate(R.layout.flowers_layout, null);
			final HorizontalScrollView scrollView = (HorizontalScrollView) popContentView
					.findViewById(R.id.choose_flower_scrollView);
			final LinearLayout layout = (LinearLayout) popContentView
					.findViewById(R.id.choose_flower_linearlayout);
			final ImageView left_img = (ImageView) popContentView.findViewById(R.id.flower_choose_left);
			left_img.setVisibility(View.GONE);
			final ImageView right_img = (ImageView) popContentView.findViewById(R.id.flower_choose_right);
			scrollView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Scroll arrows follow the position: at the left edge only the right arrow
					// shows, at the far edge (content width minus viewport width) only the left
					// one, and in between both.
					if (scrollView.getScrollX() == 0) {
						left_img.setVisibility(View.GONE);
						right_img.setVisibility(View.VISIBLE);
					} else if (scrollView.getScrollX() == (layout.getWidth() - scrollView.getWidth())) {
						left_img.setVisibility(View.VISIBLE);
						right_img.setVisibility(View.GONE);
					} else {
						left_img.setVisibility(View.VISIBLE);
						right_img.setVisibility(View.VISIBLE);
					}
					return false;
				}
			});

			// A focusable, full-screen popup. Setting a background drawable is what lets an
			// outside touch close a PopupWindow.
			popViewForFlower = new PopupWindow(popContentView, LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT, true);
			popViewForFlower.setBackgroundDrawable(new BitmapDrawable());
			popViewForFlower.setOutsideTouchable(true);
			popViewForFlower.setAnimationStyle(android.R.style.Animation_Dialog);
			popViewForFlower.update();
			popViewForFlower.setTouchable(true);
			popViewForFlower.setFocusable(true);
			// setting flower_bar data

			TextView view = (TextView) popContentView.findViewById(R.id.status_flower_1);
			view.setText("(" + VideoActivity.flowers.get(0).getPrice() + "空空币)");
			TextView view1 = (TextView) popContentView.findViewById(R.id.name_flower_1);
			view1.setText(VideoActivity.flowers.get(0).getFlowername());
			TextView view2 = (TextView) popContentView.findViewById(R.id.status_flower_2);
			view2.setText("(" + VideoActivity.flowers.get(1).getPrice() + "空空币)");
			TextView view3 = (TextView) popContentView.findViewById(R.id.name_flower_2);
			view3.setText(VideoActivity.flowers.get(1).getFlowername());
			TextView view4 = (TextView) popContentView.findViewById(R.id.status_flower_3);
			view4.setText("(" + VideoActivity.flowers.get(2).getPrice() + "空空币)");
			TextView view5 = (TextView) popContentView.findViewById(R.id.name_flower_3);
			view5.setText(VideoActivity.flowers.get(2).getFlowername());
			TextView view6 = (TextView) popContentView.findViewById(R.id.status_flower_4);
			view6.setText("(" + VideoActivity.flowers.get(3).getPrice() + "空空币)");
			TextView view7 = (TextView) popContentView.findViewById(R.id.name_flower_4);
			view7.setText(VideoActivity.flowers.get(3).getFlowername());
			TextView view8 = (TextView) popContentView.findViewById(R.id.status_flower_5);
			view8.setText("(" + VideoActivity.flowers.get(4).getPrice() + "空空币)");
			TextView view9 = (TextView) popContentView.findViewById(R.id.name_flower_5);
			view9.setText(VideoActivity.flowers.get(4).getFlowername());

			popContentView.findViewById(R.id.flowers_close).setOnClickListener(new PopViewListener());
			popContentView.findViewById(R.id.send_flower_btn).setOnClickListener(new PopViewListener());
			popContentView.findViewById(R.id.r_choose_flower_1).setOnClickListener(new PopViewListener());
			popContentView.findViewById(R.id.r_choose_flower_2).setOnClickListener(new PopViewListener());
			popContentView.findViewById(R.id.r_choose_flower_3).setOnClickListener(new PopViewListener());
			popContentView.findViewById(R.id.r_choose_flower_4).setOnClickListener(new PopViewListener());
			popContentView.findViewById(R.id.r_choose_flower_5).setOnClickListener(new PopViewListener());
		}
		if (popViewForFlower != null && popViewForFlower.isShowing()) {
			popViewForFlower.dismiss();
		}
	}

	private void initPopViewForBuyFlower() {
		// Builds a fresh confirmation popup and stores it in popViewForFlower, replacing the
		// picker reference. Its image and text come from the current flower choice. Its buttons go
		// to PopViewListener: btn1 starts SendFlowerTask and btn2 closes the popup and clears the
		// field.
		popContentView = getLayoutInflater().inflate(R.layout.flowers_buy_point_layout, null);
		popViewForFlower = new PopupWindow(popContentView, LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, true);
		popViewForFlower.setBackgroundDrawable(new BitmapDrawable());
		popViewForFlower.setOutsideTouchable(true);
		popViewForFlower.setAnimationStyle(android.R.style.Animation_Dialog);
		popViewForFlower.update();
		popViewForFlower.setTouchable(true);
		popViewForFlower.setFocusable(true);

		ImageView imageView = (ImageView) popContentView.findViewById(R.id.buy_flower_point_img);
		imageView.setImageResource(m_nFlowerSelectedResImgID);
		TextView textView = (TextView) popContentView.findViewById(R.id.buy_flower_point_txt);
		if (VideoActivity.flowers.size() > 0) {
			textView.setText("确定使用" + VideoActivity.flowers.get(m_nFlowerSelectedID).getPrice()
					+ "空空币购买" + VideoActivity.flowers.get(m_nFlowerSelectedID).getFlowername() + "吗？");
		}
		popContentView.findViewById(R.id.buy_flower_btn1).setOnClickListener(new PopViewListener());
		popContentView.findViewById(R.id.buy_flower_btn2).setOnClickListener(new PopViewListener());
		if (popViewForFlower.isShowing()) {
			popViewForFlower.dismiss();
		}
	}

	/** 动态添加购买弹框 */
	private void initPopBuyView(final int page) {
		// A new buy popup is built on every call. `page` records which page it was opened for, so
		// a late success marks the video bought only when that page is still shown.
		popContentView = getLayoutInflater().inflate(R.layout.aoisola_dialog_layout, null);
		popBuyView = new PopupWindow(popContentView, LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, true);
		popBuyView.setBackgroundDrawable(new BitmapDrawable());
		popBuyView.setOutsideTouchable(true);
		popBuyView.setAnimationStyle(android.R.style.Animation_Dialog);
		popBuyView.update();
		popBuyView.setTouchable(true);
		popBuyView.setFocusable(true);

		TextView textView = (TextView) popContentView.findViewById(R.id.aoisola_dialog_context);
		textView.setText("你要使用" + m_NowPageVideo.getPrice() + "空空币购买吗？");
		Button button1 = (Button) popContentView.findViewById(R.id.aoisola_dialog_btn1);
		button1.setText("购买");
		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Posts a 9001 message with action1 8001 to the base handler before the request.
				// The base popup dialog from getPopViewDialog is dismissed once the call returns
				// or fails.
				Message msg = new Message();
				Bundle bundle_ = new Bundle();
				bundle_.putInt("action1", 8001);
				msg.what = 9001;
				msg.obj = getHomeLayout();
				msg.setData(bundle_);
				BaseActivity.getHandler().sendMessage(msg);

				if (popBuyView.isShowing()) {
					popBuyView.dismiss();
				}
				new Thread(new Runnable() {
					@Override
					public void run() {

						if (VideoActivity.videos.size() > 0) {

							Map<String, Object> param = new HashMap<String, Object>();
							param.put("userid", MyApplication.getUserinfo().getUserid());
							param.put("videoid", VideoActivity.videos.get(m_nNowPage).getVideoid());
							param.put("price", m_NowPageVideo.getPrice());
							try {
								// result[0] is a status code and result[1] a message. "103" sends
								// a top-up dialog that shows result[1]. "200" or "201" marks the
								// video bought and posts MSG_FIVE with arg2 2 to open the player.
								// Every code other than "103" also sends result[1] with code 9000.
								// An exception sends a network error text the same way.
								String[] result = VideoDao.buyVideo(param);
								if (getPopViewDialog() != null && getPopViewDialog().isShowing())
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											getPopViewDialog().dismiss();
										}
									});

								if ("103".equals(result[0])) {
									Message msg = new Message();
									msg.what = 9001;
									msg.obj = getHomeLayout();
									Bundle _bundle = new Bundle();
									_bundle.putString("title", "请购买空空币");
									_bundle.putString("content", result[1]);
									_bundle.putString("btn1", "充值");
									_bundle.putString("btn2", "取消");
									_bundle.putInt("action1", 8000);
									msg.setData(_bundle);
									getHandler().sendMessage(msg);

								} else {
									if ("200".equals(result[0])
											|| "201".equals(result[0])) {
										// 如果購買成功，那么就将是否购买成功字段信息至true，并开启播放
										if (page == m_nNowPage) {
											m_NowPageVideo.setIsbuy(true);
										}
										Message message = new Message();
										message.what = HANDLER_MSG_FIVE;
										message.arg2 = 2;
										handler.sendMessage(message);
									}
									Message msg = new Message();
									msg.what = 9000;
									msg.obj = result[1];
									getHandler().sendMessage(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (getPopViewDialog() != null && getPopViewDialog().isShowing())
											getPopViewDialog().dismiss();
									}
								});
								Message msg = new Message();
								msg.what = 9000;
								msg.obj = "网络连接错误";
								getHandler().sendMessage(msg);
							}
						}
					}
				}).start();
			}
		});
		Button button2 = (Button) popContentView.findViewById(R.id.aoisola_dialog_btn2);
		button2.setText("预览");
		// When the preview URL is the empty string, the button only gets the disabled text colour
		// and no listener, so tapping it does nothing.
		if ("".equals(m_NowPageVideo.getVideopreviewurl())) {
			button2.setTextColor(getResources().getColor(R.color.txt_unable_click));
		} else {
			button2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (VideoActivity.videos.size() > 0) {
						if (popBuyView.isShowing()) {
							popBuyView.dismiss();
						}
						intent = new Intent(VideoInfoActivity.this, VideoPlayerActivity.class);
						m_Bundle = new Bundle();
						m_Bundle.putString("videoName",
								VideoActivity.videos.get(m_nNowPage).getVideoname());
						m_Bundle.putString("CHOOSE_URL", m_NowPageVideo.getVideopreviewurl());
						m_Bundle.putInt("videoid", VideoActivity.videos.get(m_nNowPage).getVideoid());
						startActivity(intent);
					}
				}
			});
		}
		ImageView imageView = (ImageView) popContentView.findViewById(R.id.dialog_space_line);
		imageView.setVisibility(View.VISIBLE);
		ImageView imageView1 = (ImageView) popContentView.findViewById(R.id.dialog_close);
		imageView1.setVisibility(View.VISIBLE);
		imageView1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popBuyView.isShowing()) {
					popBuyView.dismiss();
				}
			}
		});
	}

	/** 動態添加轉發弹框 */
	private void initPopView() {
		// The forward popup is built once and reused. The SMS text and the Weibo text both come
		// from share template 2, with $TITLENAME, $Uid, $MvID and $InviteCode replaced. A guest
		// (user id -1) gets an empty invite code.
		if (popView == null) {
			popContentView = getLayoutInflater().inflate(R.layout.forward_layout, null);
			popView = new PopupWindow(popContentView, dipToPixels(this, 180), dipToPixels(this, 100), true);
			popView.setBackgroundDrawable(getResources().getDrawable(R.drawable.forward_bar_bg));
			popView.setOutsideTouchable(true);
			popView.setAnimationStyle(android.R.style.Animation_Dialog);
			popView.update();
			popView.setTouchable(true);
			popView.setFocusable(true);

			popContentView.findViewById(R.id.forward_msg).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (VideoActivity.videos.size() > 0) {
						Intent intent = new Intent(Intent.ACTION_SENDTO,
								Uri.parse("smsto:"));
						if (MyApplication.getUserinfo().getUserid() == -1) {
							intent.putExtra(
									"sms_body",
									MyApplication
											.getShareInfo()
											.get(2)
											.getContext()
											.replace("$TITLENAME",
													VideoActivity.videos.get(m_nNowPage).getVideoname())
											.replace("$Uid", "" + MyApplication.getUserinfo().getUserid())
											.replace("$MvID",
													"" + VideoActivity.videos.get(m_nNowPage).getVideoid())
											.replace("$InviteCode", ""));
						} else {
							intent.putExtra(
									"sms_body",
									MyApplication
											.getShareInfo()
											.get(2)
											.getContext()
											.replace("$TITLENAME",
													VideoActivity.videos.get(m_nNowPage).getVideoname())
											.replace("$Uid", "" + MyApplication.getUserinfo().getUserid())
											.replace("$MvID",
													"" + VideoActivity.videos.get(m_nNowPage).getVideoid())
											.replace("$InviteCode",
													"" + MyApplication.getUserinfo().getUserid()));
						}
						startActivity(intent);
					}
					forDismiss();
				}
			});

			popContentView.findViewById(R.id.forward_sina_weibo).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the Weibo editor only for a user whose source is 1, whose Weibo id is
					// set and who is authorised; every other case calls sinaWeiboAuthorize, except
					// an authorised user with an empty video list.
					if (MyApplication.getUserinfo().getSource() == 1
							&& MyApplication.getUserinfo().getWeiboid() != null
							&& !"".equals(MyApplication.getUserinfo().getWeiboid())) {
						if (VideoActivity.videos.size() > 0 && MyApplication.getUserinfo().isWeiboAuth()) {

							Intent intent = new Intent(VideoInfoActivity.this, WeiboUpdater.class);
							Bundle bundle = new Bundle();
							bundle.putInt("weiboCate", WeiboUpdater.UPDATE);
							bundle.putString(
									"bundletxt",
									MyApplication
											.getShareInfo()
											.get(2)
											.getContext()
											.replace("$TITLENAME",
													VideoActivity.videos.get(m_nNowPage).getVideoname())
											.replace("$Uid", "" + MyApplication.getUserinfo().getUserid())
											.replace("$MvID",
													"" + VideoActivity.videos.get(m_nNowPage).getVideoid())
											.replace("$InviteCode",
													"" + MyApplication.getUserinfo().getUserid()));
							intent.putExtras(bundle);

							startActivity(intent);
						} else if (VideoActivity.videos.size() > 0) {
							sinaWeiboAuthorize();
						}
					} else {
						sinaWeiboAuthorize();

					}
					forDismiss();
				}
			});
		}
		if (popView.isShowing()) {

			popView.dismiss();
		}
	}

	/** 動態添加新的View，來處理2,3頁面 */
	private View addTextView(int id) {
		// Inflates one page and wires its controls. Buy, rank and "load more" use the shared touch
		// listener, which separates taps from swipes; the bottom menu buttons go to onClick.
		RelativeLayout m_infolayout = new RelativeLayout(this);
		m_infolayout = (RelativeLayout) getLayoutInflater().inflate(id, null, false);
		/************ 事件处理 ************/
		m_infolayout.findViewById(R.id.video_info_buy_btn).setOnTouchListener(m_OnTouchlistener);
		m_infolayout.findViewById(R.id.bottom_menu_back).setOnClickListener(this);
		m_infolayout.findViewById(R.id.bottom_menu_collection).setOnClickListener(this);
		m_infolayout.findViewById(R.id.bottom_menu_forward).setOnClickListener(this);
		m_infolayout.findViewById(R.id.bottom_menu_comments).setOnClickListener(this);
		m_infolayout.findViewById(R.id.bottom_menu_flower).setOnClickListener(this);
		m_infolayout.findViewById(R.id.flower_rank_layout).setOnTouchListener(m_OnTouchlistener);
		m_infolayout.findViewById(R.id.video_more).setOnTouchListener(m_OnTouchlistener);
		LinearLayout layout = (LinearLayout) m_infolayout.findViewById(R.id.AdLinearLayout);

		return m_infolayout;
	}

	// 动态添加ImageView
	private View addFlipperImg() {
		// Centred loading placeholder; GetImageTask swaps in the downloaded picture and switches
		// to CENTER_CROP.
		ImageView imgView = new ImageView(this);
		LinearLayout.LayoutParams lp_Info = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		imgView.setLayoutParams(lp_Info);
		imgView.setScaleType(ImageView.ScaleType.CENTER);
		imgView.setImageResource(R.drawable.content_loading);
		return imgView;
	}

	private void forDismiss() {

		if (popView != null && popView.isShowing())
			popView.dismiss();
		if (popViewForFlower != null && popViewForFlower.isShowing()) {
			popViewForFlower.dismiss();
		}
	}

	private void getComment(int nNowPage) {
		// Runs on GetCommentTask's thread. It captures the displayed child and the page number
		// first, so the result lands in that child's counters even if a turn happens meanwhile.
		// Counters advance only if the page is unchanged; the adapter is replaced in any case, and
		// the handler drops the redraw for a stale page. On failure it re-enables "load more" and
		// restores its label.
		try {
			if (VideoActivity.videos.size() > 0) {
				final int index = m_Flipper.indexOfChild(m_Flipper.getCurrentView());
				final int nowpage = nNowPage;
				int videoid = VideoActivity.videos.get(m_nNowPage).getVideoid();
				new Message();
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("videoid", videoid);
				param.put("page", m_commentPage[index]);
				param.put("count", m_nRequestCommentsCount);
				final List<VideoReplycomments> m_VideoReplyComments = VideoDao.getVideoSetInfoCommentList(
						param, VideoInfoActivity.this);
				runOnUiThread(new Runnable() { public void run() {// 在界面线程更新评论
				if (m_nNowPage == nowpage) {
					m_commentPage[index]++;
					m_nComentsSize[index] = m_VideoReplyComments.size();
				}
				m_bIsComment = true;
				m_VideoSetInfoCommentsadapter = new VideoSetInfoCommentsAdapter(VideoInfoActivity.this,
						R.layout.listitem_information_info_layout, m_VideoReplyComments);
				Message msg = new Message();
				msg.arg1 = nowpage;
				msg.what = HANDLER_MSG_FOUR;
				handler.sendMessage(msg);
				} });
			}

		} catch (Exception e) {
			LogUtil.e(TAG, "initData-Error=" + e);
			m_bIsComment = true;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					View view = m_Flipper.getCurrentView();
					view.findViewById(R.id.pbloadingbar).setVisibility(View.GONE);
					view.findViewById(R.id.tvmore).setVisibility(View.VISIBLE);
				}
			});
		}
	}

	public void initData(int nNowPage, int arrayIndex) {

		// Runs on GetDataTask's thread. It uses m_nNowPage for the video id but reports nNowPage,
		// so the handler fills the view only if the page has not changed since the task began.
		// Exceptions are only logged, leaving the previous details in place.
		if (VideoActivity.videos.size() > 0) {
			Message msg = new Message();
			Map<String, Object> param = new HashMap<String, Object>();
			int videoid = VideoActivity.videos.get(m_nNowPage).getVideoid();
			param.put("userid", MyApplication.getUserinfo().getUserid());
			param.put("videoid", videoid);
			try {
				m_NowPageVideo = VideoDao.getVideoSetInfoList(param);
				msg.arg1 = nNowPage;
				msg.what = HANDLER_MSG_THREE;
				msg.obj = arrayIndex;
				handler.sendMessage(msg);
			} catch (Exception e) {
				LogUtil.e(TAG, "initData-Error=" + e);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from the comments button. The new comment is shown as a single
		// local entry built from the returned text and star rating, with a fixed pubtime text
		// instead of a server time.
		if (requestCode == 1) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				String m_strcommentsContent = bundle.getString("m_strcommentsContent");
				int star = bundle.getInt("star");

				List<VideoReplycomments> m_VideoReplyComments = new ArrayList<VideoReplycomments>();
				VideoReplycomments replycomments = new VideoReplycomments();
				replycomments.setNickname(MyApplication.getUserinfo().getNickname());
				replycomments.setMacyids(MyApplication.getUserinfo().getMacyids().split(","));
				replycomments.setComments(m_strcommentsContent);
				replycomments.setPubtime("刚刚");
				replycomments.setStar(star);
				m_VideoReplyComments.add(replycomments);
				m_VideoSetInfoCommentsadapter = new VideoSetInfoCommentsAdapter(this,
						R.layout.listitem_information_info_layout, m_VideoReplyComments);
				View view = m_Flipper.getCurrentView();
				view.findViewById(R.id.tvpoint).setVisibility(View.INVISIBLE);
				MyLinearLayoutForList m_CommentLinearLayout = (MyLinearLayoutForList) (view
						.findViewById(R.id.video_info_comments_list));
				m_CommentLinearLayout.setAdapter(m_VideoSetInfoCommentsadapter, true);
				m_VideoSetInfoCommentsadapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void finish() {
		// Returns the final page index under "m_nNowPage" with result code 1, and clears isResume.
		isResume = false;
		Intent intent = new Intent();
		intent.putExtra("m_nNowPage", m_nNowPage);
		setResult(1, intent);
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_menu_back:
			finish();
			break;
		// 如果没有登录就弹出提示登录的窗口
		case R.id.bottom_menu_collection:
			// Collection needs a non-empty list, a logged-in user and a network; if any is
			// missing, the login prompt is sent. On "200" the local flag flips and MSG_FIVE with
			// arg2 1 updates the icon. result[1] is shown as a toast in every case that returns.
			if (VideoActivity.videos.size() > 0
					&& MyApplication.getUserinfo().getUserid() != -1
					&& NetworkUtil.checkNetwork(VideoInfoActivity.this)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						int resid = VideoActivity.videos.get(m_nNowPage).getVideoid();
						Map<String, Object> param = new HashMap<String, Object>();
						param.put("userid", MyApplication.getUserinfo().getUserid());
						param.put("ftype", 1);
						param.put("resid", resid);
						try {
							String[] result = CollectionDao.addCollection(param);

							if ("200".equals(result[0])) {
								Message message = new Message();
								message.what = HANDLER_MSG_FIVE;
								// 如果已经收藏该资讯，那么就取消加入收藏
								if (m_NowPageVideo.isIsfavorite()) {
									m_NowPageVideo.setIsfavorite(false);
									message.arg1 = 0;
								} else {
									m_NowPageVideo.setIsfavorite(true);
									message.arg1 = 1;
								}
								message.arg2 = 1;
								handler.sendMessage(message);
							}
							Message msg = new Message();
							msg.what = MESSAGE_TOAST;
							msg.obj = result[1];
							getHandler().sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			} else {
				Message msg = new Message();
				msg.what = MESSAGE_DIALOG;
				msg.obj = getHomeLayout();
				m_Bundle = new Bundle();
				m_Bundle.putString("title", "请先登录");
				m_Bundle.putString("content", "您需要先登录才能完成操作");
				m_Bundle.putString("btn1", "登录");
				m_Bundle.putString("btn2", "取消");
				m_Bundle.putInt("action1", DIALOG_ACTION_LOGIN);
				msg.setData(m_Bundle);
				getHandler().sendMessage(msg);
			}
			break;
		case R.id.bottom_menu_flower:
			// A logged-in user with a network gets the flower picker. It shows only if
			// initPopViewForFlower managed to build it, which needs flowers to be loaded.
			if (MyApplication.getUserinfo().getUserid() != -1) {
				if (NetworkUtil.checkAndSetNetwork()) {
					initPopViewForFlower();
					if (popViewForFlower != null) {

						popViewForFlower.showAtLocation((View) findViewById(R.id.bottom_menu_flower),
								Gravity.CENTER, 0, 0);

					}
				} else {
					Toast.makeText(this, "网络连接错误", Toast.LENGTH_SHORT).show();
				}

			} else {
				Message msg = new Message();
				msg.what = MESSAGE_DIALOG;
				msg.obj = getHomeLayout();
				m_Bundle = new Bundle();
				m_Bundle.putString("title", "请先登录");
				m_Bundle.putString("content", "您需要先登录才能完成操作");
				m_Bundle.putString("btn1", "登录");
				m_Bundle.putString("btn2", "取消");
				m_Bundle.putInt("action1", DIALOG_ACTION_LOGIN);
				msg.setData(m_Bundle);
				getHandler().sendMessage(msg);
			}
			break;
		case R.id.bottom_menu_forward:
			initPopView();
			// Positioned at the bottom, offset horizontally by the forward button's width and
			// vertically by its height plus 22dp.
			popView.showAtLocation((View) findViewById(R.id.bottom_menu_forward), Gravity.BOTTOM
					| Gravity.CENTER_HORIZONTAL, findViewById(
					R.id.bottom_menu_forward).getWidth(),
					findViewById(R.id.bottom_menu_forward).getHeight() + dipToPixels(VideoInfoActivity.this, 22));
			break;
		case R.id.bottom_menu_comments:
			// Starts CommentsActivity with request code 1, which onActivityResult handles to show
			// the new comment.
			if (VideoActivity.videos.size() > 0 && MyApplication.getUserinfo().getUserid() != -1) {
				int videoid = VideoActivity.videos.get(m_nNowPage).getVideoid();
				intent = new Intent(this, CommentsActivity.class);
				m_Bundle.putInt("videoid", videoid);
				m_Bundle.putInt("type", CommentsActivity.TYPE_VIDEOCOMMENT);
				startActivityForResult(intent, 1);
			} else {
				Message msg = new Message();
				msg.what = MESSAGE_DIALOG;
				msg.obj = getHomeLayout();
				m_Bundle = new Bundle();
				m_Bundle.putString("title", "请先登录");
				m_Bundle.putString("content", "您需要先登录才能完成操作");
				m_Bundle.putString("btn1", "登录");
				m_Bundle.putString("btn2", "取消");
				m_Bundle.putInt("action1", DIALOG_ACTION_LOGIN);
				msg.setData(m_Bundle);
				getHandler().sendMessage(msg);
			}
			break;
		}
	}

	/**
	 * 生成一个TranslateAnimation动画
	 * 
	 * @param from_x
	 *            起点X轴坐标
	 * @param from_y
	 *            起点Y轴坐标
	 * @param to_x
	 *            终点X轴坐标
	 * @param to_y
	 *            终点Y轴坐标
	 * @param repeat
	 *            重複次数
	 * @param time
	 *            时间
	 * @param startTime
	 *            开始偏移时间
	 * @return
	 */
	public Animation getAnimationTranslate(float from_x, float from_y, float to_x, float to_y,
			int repeat, long time, long startTime) {
		// TranslateAnimation takes (fromX, toX, fromY, toY), so the arguments are reordered here.
		// Fill-after holds the end position. The end listener dismisses the flower popup, clears
		// the field so the next tap rebuilds the picker, and hides the effect image.
		Animation animation = new TranslateAnimation(from_x, to_x, from_y, to_y);
		animation.setDuration(time);
		animation.setRepeatCount(repeat);
		animation.setStartOffset(startTime);
		animation.setFillAfter(true);
		animation.setFillEnabled(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (popViewForFlower.isShowing()) {
					
					popViewForFlower.dismiss();
					popViewForFlower = null;
				}
				ImageView imageView = (ImageView) m_Flipper.getCurrentView().findViewById(
						R.id.video_effect_folwer);
				imageView.setVisibility(View.GONE);
			}
		});
		return animation;
	}

	private Animation getScalAnimation() {
		// Scale part of the flower-sent effect; fill-after keeps its final size until the image is
		// hidden.
		Animation scalAnimation = AnimationUtils.loadAnimation(this, R.anim.send_scal);
		scalAnimation.setFillAfter(true);
		scalAnimation.setFillEnabled(true);
		return scalAnimation;
	}

	/**
	 * 在后台加载当前页的视频数据
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Also hands the current page's scroll view to the base class before loading, so it
			// always refers to the page just reached.
			int arrayIndex = m_nCArrayIndex;// 备份当前窗口标识
			setScrollView((MyScrollView) m_Flipper.getCurrentView().findViewById(R.id.video_info_scrollview));
			initData(m_nNowPage, arrayIndex);
			return null;
		}
	}

	/**
	 * 在后台加载当前页的评论
	 */

	private class GetCommentTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Loads comments for whichever page is current when the task starts running.
			getComment(m_nNowPage);
			return null;
		}
	}

	/**
	 * 异步加载图片的线程
	 * 
	 */
	private class GetImageTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Downloads one picture into the cache on a worker thread, then decodes it on the UI
		 * thread. pageIndex is compared with m_nNowPage so a result for a page already left is
		 * dropped.
		 */
		private String name;
		private int listIndex = 0;// 當前在listview Index
		private int flipperIndex = 0;// 當前在flipper Index
		private String url = "";// 照片路径
		private int pageIndex = 0;// 换页一次的标识码，用于判断还是不是当前的View标识码，是否要更新UI线程，用于异步加载中不能更新UI

		public GetImageTask(int listIndex, int flipperIndex, String url, int pageIndex) {
			this.flipperIndex = flipperIndex;
			this.listIndex = listIndex;
			this.url = url;
			this.pageIndex = pageIndex;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The cache name runs from the last "/" (kept) to the last "." (dropped), so
			// ".../img/abc.jpg" gives "/abc" and the file becomes PHOTO_VIDEOINFO_CACHE +
			// "//abc.dat". A URL whose last "." comes before its last "/", or that has none, keeps
			// the name to the end of the URL.
			int dot = url.lastIndexOf(".");
			name = url.substring(url.lastIndexOf("/"), dot > url.lastIndexOf("/") ? dot : url.length());

			HttpDownLoadUtil downutil = new HttpDownLoadUtil(null, null);
			downutil.downFiletoSDCard(url, Def.PHOTO_VIDEOINFO_CACHE, name + ".dat", pageIndex, 2);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Skips the update when the user has turned away. A missing cache file throws
			// FileNotFoundException, an IOException, so the bitmap stays null and the placeholder
			// remains.
			if (pageIndex == m_nNowPage) {
				ViewFlipper view = (ViewFlipper) m_Flipper.getCurrentView().findViewById(
						R.id.video_info_flipper);
				ImageView imgView = (ImageView) view.getChildAt(flipperIndex);
				Bitmap bitmap = null;
				try {
					File file = new File(Def.PHOTO_VIDEOINFO_CACHE + "/" + name + ".dat");
					InputStream is = new FileInputStream(file);
					synchronized (is) {
						// 添加可以在运行后内存的不足的情况下，回收Bitmap
						BitmapFactory.Options opt = new BitmapFactory.Options();
						// RGB_565 uses 2 bytes per pixel instead of 4, halving the bitmap's
						// memory; inPurgeable and inInputShareable let the system reclaim the
						// pixels under memory pressure.
						opt.inPreferredConfig = Bitmap.Config.RGB_565;
						opt.inInputShareable = true;
						opt.inPurgeable = true;
						bitmap = BitmapFactory.decodeStream(is, null, opt);
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (bitmap != null) {
					imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imgView.setBackgroundResource(R.color.black);
					imgView.setImageBitmap(bitmap);
					imgView.postInvalidate();
					// Records the bitmap in the shared array and marks the child with 0.
					m_ArrayBitmapQuote[listIndex][flipperIndex] = bitmap;
					m_bitmapQuoteSign[listIndex] = 0;
				}

				super.onPostExecute(result);
			}
		}
	}

	/********************* 送花以及购买实现处理 ***********************/

	// 送花
	class PopViewListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Each flower row clears the previous row's highlight, then stores its view id,
			// drawable and list index. Example: row 3 stores index 2, so the confirmation and
			// SendFlowerTask read VideoActivity.flowers.get(2).
			switch (v.getId()) {
			case R.id.r_choose_flower_1:
				if (m_nFlowerSelectedResID != 0) {
					popContentView.findViewById(m_nFlowerSelectedResID).setBackgroundColor(
							getResources().getColor(R.color.transparent));
				}
				m_nFlowerSelectedResID = R.id.r_choose_flower_1;
				m_nFlowerSelectedResImgID = R.drawable.flower1;
				m_nFlowerSelectedID = 0;
				popContentView.findViewById(R.id.r_choose_flower_1).setBackgroundColor(
						getResources().getColor(R.color.flowerselected));
				break;
			case R.id.r_choose_flower_2:
				if (m_nFlowerSelectedResID != 0) {
					popContentView.findViewById(m_nFlowerSelectedResID).setBackgroundColor(
							getResources().getColor(R.color.transparent));
				}
				m_nFlowerSelectedResID = R.id.r_choose_flower_2;
				m_nFlowerSelectedResImgID = R.drawable.flower2;
				m_nFlowerSelectedID = 1;
				popContentView.findViewById(R.id.r_choose_flower_2).setBackgroundColor(
						getResources().getColor(R.color.flowerselected));
				break;
			case R.id.r_choose_flower_3:
				if (m_nFlowerSelectedResID != 0) {
					popContentView.findViewById(m_nFlowerSelectedResID).setBackgroundColor(
							getResources().getColor(R.color.transparent));
				}
				m_nFlowerSelectedResID = R.id.r_choose_flower_3;
				m_nFlowerSelectedResImgID = R.drawable.flower3;
				m_nFlowerSelectedID = 2;
				popContentView.findViewById(R.id.r_choose_flower_3).setBackgroundColor(
						getResources().getColor(R.color.flowerselected));
				break;
			case R.id.r_choose_flower_4:
				if (m_nFlowerSelectedResID != 0) {
					popContentView.findViewById(m_nFlowerSelectedResID).setBackgroundColor(
							getResources().getColor(R.color.transparent));
				}
				m_nFlowerSelectedResID = R.id.r_choose_flower_4;
				m_nFlowerSelectedResImgID = R.drawable.flower4;
				m_nFlowerSelectedID = 3;
				popContentView.findViewById(R.id.r_choose_flower_4).setBackgroundColor(
						getResources().getColor(R.color.flowerselected));
				break;
			case R.id.r_choose_flower_5:
				if (m_nFlowerSelectedResID != 0) {
					popContentView.findViewById(m_nFlowerSelectedResID).setBackgroundColor(
							getResources().getColor(R.color.transparent));
				}
				m_nFlowerSelectedResID = R.id.r_choose_flower_5;
				m_nFlowerSelectedResImgID = R.drawable.flower5;
				m_nFlowerSelectedID = 4;
				popContentView.findViewById(R.id.r_choose_flower_5).setBackgroundColor(
						getResources().getColor(R.color.flowerselected));
				break;
			case R.id.send_flower_btn:
				// A choice must be made before sending; otherwise a prompt goes to the base
				// handler with code 9000. The picker is closed and its field replaced by the
				// confirmation popup.
				if (m_nFlowerSelectedResID != 0) {

					if (popViewForFlower.isShowing()) {
						popViewForFlower.dismiss();

					}

					initPopViewForBuyFlower();
					popViewForFlower.showAtLocation((View) findViewById(R.id.bottom_menu_flower), Gravity.CENTER,
							0, 0);
				} else {
					Message message = new Message();
					message.what = 9000;
					message.obj = "请选择花的类型";
					getHandler().sendMessage(message);
				}
				break;
			case R.id.buy_flower_btn1:
				Message msg = new Message();
				Bundle bundle_ = new Bundle();
				bundle_.putInt("action1", 8001);
				msg.what = 9001;
				msg.obj = getHomeLayout();
				msg.setData(bundle_);
				getHandler().sendMessage(msg);
				// Hides the confirmation's content instead of dismissing it, because the window is
				// closed later by the flower animation or by SendFlowerTask.
				popContentView.setVisibility(View.INVISIBLE);
				new SendFlowerTask().execute();
				break;
			case R.id.buy_flower_btn2:
				if (popViewForFlower.isShowing()) {
					popViewForFlower.dismiss();
					// Clearing the field makes the next flower tap rebuild the picker.
					// flowers_close keeps the instance so the same picker can be shown again.
					popViewForFlower = null;
				}
				break;
			case R.id.flowers_close:
				if (popViewForFlower.isShowing()) {
					popViewForFlower.dismiss();
				}
				break;
			default:
				break;
			}
		}
	}

	private class SendFlowerTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Set when the server answers "200"; onPostExecute then leaves the popup to the
		 * animation's end listener, which dismisses and clears it. Any other outcome dismisses and
		 * clears it in onPostExecute.
		 */
		private boolean m_bSent = false;

		@Override
		protected Void doInBackground(Void... params) {

			if (VideoActivity.videos.size() > 0 && VideoActivity.flowers.size() > 0) {
				int resid = VideoActivity.videos.get(m_nNowPage).getVideoid();

				Map<String, Object> param = new HashMap<String, Object>();
				param.put("userid", MyApplication.getUserinfo().getUserid());
				param.put("flowerid", VideoActivity.flowers.get(m_nFlowerSelectedID).getFlowerid());
				param.put("price", VideoActivity.flowers.get(m_nFlowerSelectedID).getPrice());
				param.put("ftype", 1);
				param.put("resid", resid);
				try {
					// "103" sends a top-up dialog with result[1]. "200" posts MSG_ONE, carrying
					// the video id and the chosen flower's drawable, to start the animation and
					// increase the count. Every code other than "103" also sends result[1] with
					// code 9000.
					String[] result = FlowerDao.sendFlower(param);

					if ("103".equals(result[0])) {
						Message msg = new Message();
						msg.what = 9001;
						msg.obj = getHomeLayout();
						m_Bundle = new Bundle();
						m_Bundle.putString("title", "请购买空空币");
						m_Bundle.putString("content", result[1]);
						m_Bundle.putString("btn1", "充值");
						m_Bundle.putString("btn2", "取消");
						m_Bundle.putInt("action1", 8000);
						msg.setData(m_Bundle);
						getHandler().sendMessage(msg);
					} else {
						if ("200".equals(result[0])) {
							m_bSent = true;
							Message msg = new Message();
							msg.what = HANDLER_MSG_ONE;
							msg.arg1 = resid;
							Bundle bundle = new Bundle();
							bundle.putInt("resid", m_nFlowerSelectedResImgID);
							msg.setData(bundle);
							handler.sendMessage(msg);
						}
						Message msg = new Message();
						msg.what = 9000;
						msg.obj = result[1];
						getHandler().sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (getPopViewDialog() != null && getPopViewDialog().isShowing()) {
				getPopViewDialog().dismiss();
			}
			if (!m_bSent && popViewForFlower != null) {
				if (popViewForFlower.isShowing()) popViewForFlower.dismiss();
				popViewForFlower = null;
			}
			super.onPostExecute(result);
		}
	}

	/********************* 请求更多数据 ***********************/
	private class GetNewPartDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if (VideoActivity.videos.size() > 0) {
					Map<String, Object> param = new HashMap<String, Object>();
					param.put("page", VideoActivity.m_nRequestPage);
					param.put("count", VideoActivity.m_nRequestPageCount);

					VideoActivity.m_nLastGetDataCount = VideoDao.getVideoSetList(param, VideoActivity.videos);
					VideoActivity.m_nMaxSize = VideoActivity.videos.size();
					++VideoActivity.m_nRequestPage;
					
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}
}
