/*
 * Shows trips as pages of seven rows in a three-child view flipper that the user swipes through,
 * and loads trips from the server in batches of 42. getTrip cuts each batch into pages and appends
 * them to the static trips list and to m_listAllPageInfos. initNowPageText then draws the page at
 * m_nNowPage into the flipper's current child. A swipe changes m_nNowPage at once, and the end of
 * the out-animation draws the new page and allows swiping again; a forward swipe near the end of a
 * full batch starts GetDataTask for the next batch. Background fetches and UI-thread drawing lock
 * the same activity monitor. Refresh clears everything and reloads from the first batch, and
 * returning from the detail screen rebuilds the pages and jumps to the page of the trip it
 * reports.
 */
package net.calmedor.activity;

import android.content.Intent;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.calmedor.dao.LoginRegisterDao;
import net.calmedor.dao.TripDao;
import net.calmedor.util.NetworkUtil;
import net.calmedor.vo.MyApplication;
import net.calmedor.vo.Tripinfo;

/**
 * 行程列表
 */
public class TripActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Codes for the local handler: ONE shows the loading dialog and starts a RefreshTask, while
	 * TWO only shows the dialog.
	 */
	public static final int HANDLER_MSG_ONE = -100;
	public static final int HANDLER_MSG_TWO = -200;
	/**
	 * Used as the request code when TripInfoActivity is opened; onActivityResult acts only when
	 * the result code equals this value.
	 */
	public static final int RequestCode = 1;
	/**
	 * Absolute index of the trip the detail screen reported; dividing it by m_nNowCount gives its
	 * page.
	 */
	public int m_nNowInfoPage = 0; // 当前显示的位置
	private int m_nNowPage = 0; // 当前页码
	public static int m_nNowCount = 7; // 当前页面显示的条数
	/**
	 * Total trips loaded, set to trips.size() after each getTrip call or onActivityResult rebuild.
	 */
	public static int m_nMaxSize;
	/**
	 * Page count rounded up, so 20 trips give 3 pages.
	 */
	private int m_nPagePart = 0; // 切换页面部分
	/**
	 * Running total of fetched trips. It stays a multiple of m_nCount only while every batch comes
	 * back full, which the turn handler needs before it prefetches.
	 */
	private int m_nCountPart = 0; // 已显示条数部分
	public static int m_nCount = 42; // 每次搜索条数
	public static int m_nPage = 1; // 当前的页数
	public static int tripsize = 0; // 搜索回来的item数
	/**
	 * Static, so it outlives the instance; onDestroy clears it and resets the other static
	 * counters so that a new instance starts from batch 1.
	 */
	public static List<Tripinfo> trips = new ArrayList<Tripinfo>(); // 行程
	private Handler handler;

	/**
	 * Indexed by m_nNowPage. Each batch is split into pages of its own, so a short batch ends in a
	 * short page.
	 */
	private LinkedList<List<Tripinfo>> m_listAllPageInfos = new LinkedList<List<Tripinfo>>(); // 当前所有页面的数据
	private List<Tripinfo> m_listPageInfo; // 当前页面的数据

	// 记录要显示item的id
	private int[] resID = new int[m_nNowCount];
	// 记录左右点击（手势左右滑动）被点击的次数
	private int m_nLeftCount = 1;
	private int m_nRightCount = 0;
	/**
	 * Flipper position of the child most recently swapped for a freshly inflated page; the new
	 * page goes back in at the same position.
	 */
	private int removeViewIndex = -1;
	/**
	 * Cleared when a turn starts and set again when its out-animation ends, so swipes made during
	 * an animation are dropped.
	 */
	private boolean m_bIsCanTurn = true;
	// 刷新页面数据时，避免快速点击去临界数据
	private boolean turn = false;

	private TextView top_title_zh;
	private TextView top_title_eng;

	/**
	 * Pattern for Tripinfo.getTriptime; the parsed Date is then read through the deprecated
	 * local-time getters.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MyApplication.addActivity(TripActivity.this);
		setContentView(homeLayout);

		setSupportTurnPage(true);
		initResid();
		// The three children form a ring: turning moves between them, and page data is drawn into
		// whichever child is current.
		m_Flipper.addView(addTextView(R.layout.trip_layout));
		m_Flipper.addView(addTextView(R.layout.trip_layout));
		m_Flipper.addView(addTextView(R.layout.trip_layout));

		handler = new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				// 刷新
				if (msg.what == HANDLER_MSG_ONE)
				{
					Message msg_ = new Message();
					Bundle bundle_ = new Bundle();
					bundle_.putInt("action1", DIALOG_ACTION_LOADING);
					msg_.what = MESSAGE_DIALOG;
					msg_.obj = getHomeLayout();
					msg_.setData(bundle_);
					getHandler().sendMessage(msg_);
					new RefreshTask().execute();
				}
				if (msg.what == HANDLER_MSG_TWO)
				{
					Message msg_ = new Message();
					Bundle bundle_ = new Bundle();
					bundle_.putInt("action1", DIALOG_ACTION_LOADING);
					msg_.what = MESSAGE_DIALOG;
					msg_.obj = getHomeLayout();
					msg_.setData(bundle_);
					getHandler().sendMessage(msg_);
				}
				// Returning false also lets the Handler run its own handleMessage, which this
				// plain Handler leaves empty.
				return false;
			}
		});

		m_OnTouchUpCallback = new OnTouchUpCallback()
		{
			@Override
			public void onTouchUpToTurn(boolean left)
			{
				// Set before the guard, so item clicks are ignored from the end of a swipe until
				// an animation end or the blocked branch clears it.
				turn = true;
				if (m_bIsCanTurn)
				{
					if (left)
					{
						// Moves forward only while a later page exists; on the last page the
						// flipper shakes instead, and the end of the shake clears turn.
						if (m_nNowPage < m_nPagePart - 1)
						{
							gestureTurnLeftCmd();
						} else
						{
							Animation animation = AnimationUtils.loadAnimation(
									TripActivity.this, R.anim.right_shake);
							animation
									.setAnimationListener(new Animation.AnimationListener()
									{

										@Override
										public void onAnimationStart(
												Animation animation)
										{

										}

										@Override
										public void onAnimationRepeat(
												Animation animation)
										{

										}

										@Override
										public void onAnimationEnd(Animation animation)
										{
											turn = false;
										}
									});
							m_Flipper.startAnimation(animation);
						}
						System.out.println(m_nCountPart + "   " + m_nCount
								+ "   " + tripsize);

						// Prefetch after a full batch: with m_nCountPart 42, pages 0 to 5 exist,
						// and turning to page 4 gives (4+2) % 6 == 0, so the next 42 trips load. A
						// short or empty batch stops further loading.
						if (m_nCountPart % m_nCount == 0
								&& tripsize != 0
								&& (m_nNowPage + 2) % (m_nCount / m_nNowCount) == 0)
						{
							new GetDataTask().execute();
						}
					} else
					{
						if (m_nNowPage != 0)
						{
							gestureTurnRightCmd();
						} else
						{
							Animation animation = AnimationUtils
									.loadAnimation(TripActivity.this,
											R.anim.left_shake);
							animation
									.setAnimationListener(new Animation.AnimationListener()
									{

										@Override
										public void onAnimationStart(
												Animation animation)
										{

										}

										@Override
										public void onAnimationRepeat(
												Animation animation)
										{

										}

										@Override
										public void onAnimationEnd(Animation animation)
										{
											turn = false;
										}
									});
							m_Flipper.startAnimation(animation);
						}
					}
				} else
				{
					// A swipe during an animation is dropped, and the click block is lifted at
					// once.
					turn = false;
				}
			}

			@Override
			public void onTouchUpToClick()
			{
			}
		};

		// Whatever jsonTrip returns is shown right away; GetDataTask then fetches the first batch
		// in the background.
		List<Tripinfo> triplist = TripDao.jsonTrip();
		if (triplist.size() > 0)
		{
			getTrip(triplist);
			initNowPageText();
		}else{
			// With no cached trips the loading dialog is shown; the first batch in GetDataTask
			// dismisses it.
			handler.sendEmptyMessage(HANDLER_MSG_TWO);
		}
		// 默认加载
		new GetDataTask().execute();
		
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RequestCode)
		{
			// Rebuilds every page from trips, because pages were cut per batch while the detail
			// screen works on absolute indexes.
			Bundle bundle = data.getExtras();
			m_nNowInfoPage = bundle.getInt("m_nNowPage");

			m_listAllPageInfos.clear();

			m_nMaxSize = trips.size();
			int m_pagetrip = trips.size();
			// For 20 trips page_ is 3, with sizes 7, 7 and 20 - 2*7 = 6. For 21 trips page_ is 4
			// and the last list is empty, but m_nPagePart stays 3, so turning never reaches that
			// list.
			int page_ = m_pagetrip / m_nNowCount + 1;
			int page = m_nNowCount;
			int m_page = 0;

			for (int k = 0; k < page_; k++)
			{

				m_listPageInfo = new ArrayList<Tripinfo>();

				// 最后一页的情况
				if ((k + 1) == page_)
				{
					page = m_nMaxSize - (m_nMaxSize / m_nNowCount)
							* m_nNowCount;
				}

				for (int i = 0; i < page; i++)
				{
					Tripinfo tripinfo = trips.get(m_page);
					tripinfo.setResID(resID[i]);
					m_listPageInfo.add(tripinfo);
					m_page++;
				}

				m_listAllPageInfos.add(m_listPageInfo);
				// 储存完毕，清除
				m_listPageInfo = null;
			}
			m_nPagePart = m_nMaxSize % m_nNowCount == 0 ? m_nMaxSize
					/ m_nNowCount : m_nMaxSize / m_nNowCount + 1;
			// Returned index 15 gives page 2.
			m_nNowPage = m_nNowInfoPage / m_nNowCount;
			m_Flipper.removeAllViews();
			m_Flipper.addView(addTextView(R.layout.trip_layout));
			m_Flipper.addView(addTextView(R.layout.trip_layout));
			m_Flipper.addView(addTextView(R.layout.trip_layout));
			// Both direction counters start at 1, so the first turn either way swaps a child.
			m_nLeftCount = 1;
			m_nRightCount = 1;
			initNowPageText();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initResid()
	{
		// Slot j of every page maps to resID[j]; the array has m_nNowCount entries, which is seven
		// slots.
		resID[0] = R.id.trip_item_1;
		resID[1] = R.id.trip_item_2;
		resID[2] = R.id.trip_item_3;
		resID[3] = R.id.trip_item_4;
		resID[4] = R.id.trip_item_5;
		resID[5] = R.id.trip_item_6;
		resID[6] = R.id.trip_item_7;
	}

	/**
	 * 初始化ViewFlipper当前页面
	 * 
	 * @param index
	 *            布局资源id
	 * @return 填充后的页面
	 */
	private View addTextView(int index)
	{
		RelativeLayout layout = new RelativeLayout(this);
		layout = (RelativeLayout) getLayoutInflater().inflate(index, null,
				false);
		// Each call overwrites the title fields, so they refer to the most recently inflated page.
		top_title_zh = (TextView) layout.findViewById(R.id.top_title_zh);
		top_title_eng = (TextView) layout.findViewById(R.id.top_title_eng);
		top_title_zh.setText(R.string.home_trip);
		top_title_eng.setText(R.string.home_trip_eng);
		layout.findViewById(R.id.back_img).setOnClickListener(this);
		layout.findViewById(R.id.refresh_img).setOnClickListener(this);

		layout.findViewById(R.id.trip_item_1).setOnClickListener(this);
		layout.findViewById(R.id.trip_item_2).setOnClickListener(this);
		layout.findViewById(R.id.trip_item_3).setOnClickListener(this);
		layout.findViewById(R.id.trip_item_4).setOnClickListener(this);
		layout.findViewById(R.id.trip_item_5).setOnClickListener(this);
		layout.findViewById(R.id.trip_item_6).setOnClickListener(this);
		layout.findViewById(R.id.trip_item_7).setOnClickListener(this);
		return layout;
	}

	/**
	 * 手势左滑动作
	 */
	private void gestureTurnLeftCmd()
	{
		m_bIsCanTurn = false;
		m_nRightCount = 0;

		// Consecutive-turn counter capped at 2; a right turn zeroes it. After a right turn, the
		// next left turn only brings it to 1 and reuses the children as they are, and from the
		// second left turn on each turn swaps one child.
		if (m_nLeftCount + 1 < 3)
		{
			m_nLeftCount++;
		}

		int index = m_Flipper.indexOfChild(m_Flipper.getCurrentView());

		// Replaces the one child that is neither the current child nor the next one to be shown
		// with a freshly inflated page at the same position.
		if (m_nLeftCount == 2)
		{
			if (index == 0)
			{
				m_Flipper.removeViewAt(2);
				removeViewIndex = 2;
			} else if (index == 1)
			{
				m_Flipper.removeViewAt(0);
				removeViewIndex = 0;
			} else if (index == 2)
			{
				m_Flipper.removeViewAt(1);
				removeViewIndex = 1;
			}

			m_Flipper.addView(addTextView(R.layout.trip_layout), removeViewIndex);
		}

		m_Flipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_in));
		m_Flipper.setOutAnimation(getAnimationTranslate(R.anim.push_left_out));
		m_Flipper.showNext();
		// Sets the shown child by ring arithmetic: index 2 wraps to 0, otherwise index + 1.
		if (index == 2)
		{
			m_Flipper.setDisplayedChild(0);
		} else
		{
			m_Flipper.setDisplayedChild(index + 1);
		}
		// Moves at once, before the animation ends; the page is drawn in the out-animation
		// listener.
		m_nNowPage++;
	}

	/**
	 * 手势右滑动作
	 */
	private void gestureTurnRightCmd()
	{
		m_bIsCanTurn = false;
		m_nLeftCount = 0;

		if (m_nRightCount + 1 < 3)
		{
			m_nRightCount++;
		}

		int index = m_Flipper.indexOfChild(m_Flipper.getCurrentView());

		// Mirror of the left turn: the swapped child is the one after the current child, which
		// showPrevious does not show.
		if (m_nRightCount == 2)
		{
			if (index == 0)
			{
				m_Flipper.removeViewAt(1);
				removeViewIndex = 1;
			} else if (index == 1)
			{
				m_Flipper.removeViewAt(2);
				removeViewIndex = 2;
			} else if (index == 2)
			{
				m_Flipper.removeViewAt(0);
				removeViewIndex = 0;
			}
			m_Flipper.addView(addTextView(R.layout.trip_layout), removeViewIndex);
		}

		m_Flipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_right_in));
		m_Flipper
				.setOutAnimation(getAnimationTranslate(R.anim.push_right_out));
		m_Flipper.showPrevious();

		// Index 0 wraps to 2, otherwise index - 1.
		if (index == 0)
		{
			m_Flipper.setDisplayedChild(2);
		} else
		{
			m_Flipper.setDisplayedChild(index - 1);
		}
		m_nNowPage--;
	}

	private void initData()
	{
		try
		{
			// Requests batch m_nPage of m_nCount trips.
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("page", m_nPage);
			param.put("count", m_nCount);
			List<Tripinfo> triplist = TripDao.getAskList(param);
			// The same monitor as initNowPageText, lastPageCmd and RefreshTask, so the page lists
			// are not drawn while they are being changed.
			synchronized (this)
			{
			m_nPage++;
			// m_nPage is 2 only right after the first batch was fetched, so paging state is reset
			// here. trips and their pages are kept when that batch is empty. Any exception is
			// swallowed and leaves m_nPage unchanged.
			if (m_nPage == 2)
			{
				tripsize = 0;
				m_nCountPart = 0;
				m_nMaxSize = 0;
				m_nPagePart = 0;
				if (triplist.size() > 0)
				{
					trips.clear();
					m_listAllPageInfos.clear();
				}
			}
			getTrip(triplist);
			}
			// Share info is fetched only until MyApplication holds it.
			if (MyApplication.getShareInfo() == null)
			{
				param.clear();
				LoginRegisterDao.getShareInfo(param);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void getTrip(List<Tripinfo> triplist)
	{
		// For a batch of 20, tripsize_ewm is 3 and the last page holds 20 - 2*7 = 6 trips.
		tripsize = triplist.size();
		int tripsize_ewm = tripsize % m_nNowCount == 0 ? tripsize
				/ m_nNowCount
				: tripsize / m_nNowCount + 1;
		m_nCountPart = m_nCountPart + tripsize;
		int k = 0;
		int tripsize_ = m_nNowCount;
		for (int i = 1; i <= tripsize_ewm; i++)
		{
			m_listPageInfo = new ArrayList<Tripinfo>();
			if (i == tripsize_ewm)
				tripsize_ = tripsize
						- (tripsize_ewm - 1) * tripsize_;
			for (int j = 0; j < tripsize_; j++)
			{
				Tripinfo tripinfo = triplist.get(k);
				// Each trip records the slot id it occupies on its page.
				tripinfo.setResID(resID[j]);
				m_listPageInfo.add(tripinfo);
				trips.add(tripinfo);
				k++;
			}
			m_listAllPageInfos.add(m_listPageInfo);
			m_listPageInfo = null;
		}

		m_nMaxSize = trips.size();
		m_nPagePart = m_nMaxSize % m_nNowCount == 0 ? m_nMaxSize / m_nNowCount
				: m_nMaxSize / m_nNowCount + 1;
	}

	/**
	 * 初始化当前某一页面的文字
	 */
	private synchronized void initNowPageText()
	{
		// Draws into whichever flipper child is current, so callers set m_nNowPage and the shown
		// child first.
		View view = m_Flipper.getCurrentView();
		// 控制第一次调用
		if (m_listAllPageInfos.size() == 0)
		{
			return;
		}
		m_listPageInfo = m_listAllPageInfos.get(m_nNowPage);
		int pageSize = m_listPageInfo.size();
		// A partial page hides all seven slots, and only the filled ones are shown again; a full
		// page leaves all seven to be overwritten.
		if (pageSize > 0 && pageSize < 7)
		{
			for (int i = 0; i < 7; i++)
			{
				RelativeLayout item = (RelativeLayout) view
						.findViewById(resID[i]);
				item.setVisibility(View.INVISIBLE);
			}
		}
		for (int i = 0; i < pageSize; i++)
		{
			RelativeLayout trip_item = (RelativeLayout) view
					.findViewById(resID[i]);
			// 实现背景间隔的透明度变化
			if (i % 2 == 0)
			{
				trip_item.setBackgroundResource(R.color.item_alpha);
			}

			trip_item.setVisibility(View.VISIBLE);
			ImageView trip_time_image = (ImageView) trip_item
					.findViewById(R.id.trip_time_image);
			ImageView trip_comments_img = (ImageView) trip_item
					.findViewById(R.id.trip_comments_img);
			TextView trip_month_txt = (TextView) trip_item
					.findViewById(R.id.trip_month_txt);
			TextView trip_day_txt = (TextView) trip_item
					.findViewById(R.id.trip_day_txt);
			TextView trip_name_txt = (TextView) trip_item
					.findViewById(R.id.trip_name_txt);
			TextView trip_time_txt = (TextView) trip_item
					.findViewById(R.id.trip_time_txt);
			TextView trip_address_txt = (TextView) trip_item
					.findViewById(R.id.trip_address_txt);
			TextView trip_comments_count = (TextView) trip_item
					.findViewById(R.id.trip_comments_count);
			String time = m_listPageInfo.get(i).getTriptime();
			Date date = null;
			try
			{
				date = format.parse(time);
			} catch (ParseException e)
			{
				e.printStackTrace();
			}
			@SuppressWarnings("deprecation")
			String month = date.getMonth() + 1 + "";
			@SuppressWarnings("deprecation")
			String day = date.getDate() + "";
			@SuppressWarnings("deprecation")
			int hours = date.getHours();
			@SuppressWarnings("deprecation")
			String minutes = date.getMinutes() + "";
			String now_time = "";
			// 12-hour text with zero padding. For example, 09:30 gives "AM 09:30", 14:05 gives "PM
			// 02:05" and 12:40 gives "PM 12:40".
			if (hours < 12)
			{
				now_time = "AM "
						+ (hours < 10 ? "0" + hours : hours)
						+ ":"
						+ (minutes.length() == 1 ? "0" + minutes : minutes);
			} else
			{
				now_time = "PM "
						+ ((hours == 12 ? 12 : hours - 12) < 10 ? "0" + (hours - 12)
								: (hours == 12 ? 12 : hours - 12))
						+ ":"
						+ (minutes.length() == 1 ? "0" + minutes : minutes);
			}
			trip_month_txt.setText(month + "月");
			trip_day_txt.setText(day);
			trip_time_txt.setText(now_time);
			trip_name_txt.setText(m_listPageInfo.get(i).getTripname());
			trip_address_txt.setText(m_listPageInfo.get(i).getAddress());
			trip_comments_count.setText(m_listPageInfo.get(i).getTripcount()
					+ "");
			trip_time_image.setImageResource(R.drawable.trip_date);
			trip_comments_img.setImageResource(R.drawable.comments_style_two);
		}
		// Shows the page number over the page count, for example "1/3" on the first of three
		// pages.
		TextView page_txt = (TextView) view.findViewById(R.id.page_txt);
		page_txt.setText(m_nNowPage + 1 + "/" + m_nPagePart);
	}

	/**
	 * 平移动画设置
	 * 
	 * @param id
	 *            动画资源id
	 * @return 设置了结束监听的动画
	 */
	private Animation getAnimationTranslate(int id)
	{
		// Only out-animations carry this listener, so the end of every page turn runs the drawing
		// and unlocking below.
		Animation animation = AnimationUtils.loadAnimation(this, id);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Hides unused slots on the last page, then draws its text, then allows turning
				// again.
				lastPageCmd();
				initNowPageText();
				m_bIsCanTurn = true;
				turn = false;
			}
		});
		return animation;
	}

	/**
	 * 切换到显示最后一页的处理
	 */
	private synchronized void lastPageCmd()
	{
		if (m_nNowPage + 1 == m_nPagePart)
		{
			int lastPageCount = m_listAllPageInfos.get(m_nNowPage).size();
			View view = m_Flipper.getCurrentView();
			// For 3 trips on the last page, slots 3 to 6 become GONE; slot 0 is never hidden here.
			if (lastPageCount <= 6)
			{
				RelativeLayout layout = (RelativeLayout) view
						.findViewById(resID[6]);
				layout.setVisibility(View.GONE);
			}
			if (lastPageCount <= 5)
			{
				RelativeLayout layout = (RelativeLayout) view
						.findViewById(resID[5]);
				layout.setVisibility(View.GONE);
			}
			if (lastPageCount <= 4)
			{
				RelativeLayout layout = (RelativeLayout) view
						.findViewById(resID[4]);
				layout.setVisibility(View.GONE);
			}
			if (lastPageCount <= 3)
			{
				RelativeLayout layout = (RelativeLayout) view
						.findViewById(resID[3]);
				layout.setVisibility(View.GONE);
			}
			if (lastPageCount <= 2)
			{
				RelativeLayout layout = (RelativeLayout) view
						.findViewById(resID[2]);
				layout.setVisibility(View.GONE);
			}
			if (lastPageCount <= 1)
			{
				RelativeLayout layout = (RelativeLayout) view
						.findViewById(resID[1]);
				layout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// Resets the static paging state so that the next instance starts empty at batch 1.
		m_nNowInfoPage = 0;
		m_nNowPage = 0;
		m_nNowCount = 7;
		m_nMaxSize = 0;
		m_nPagePart = 0;
		m_nCountPart = 0;
		tripsize = 0;
		m_listAllPageInfos.clear();
		trips.clear();
		if (m_listPageInfo != null)
		{
			m_listPageInfo.clear();
		}
		m_nPage = 1;
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back_img:
			finish();
			break;
		case R.id.refresh_img:
			// Refresh runs only with a network; otherwise a toast is shown.
			if (NetworkUtil.checkNetwork(this))
			{
				handler.sendEmptyMessage(HANDLER_MSG_ONE);
			} else
			{
				Toast.makeText(TripActivity.this,
						getResources().getString(R.string.toast_network_idel),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.trip_item_1:
		case R.id.trip_item_2:
		case R.id.trip_item_3:
		case R.id.trip_item_4:
		case R.id.trip_item_5:
		case R.id.trip_item_6:
		case R.id.trip_item_7:
			int nowSetPage = -1;
			// A slot maps to the absolute trip index m_nNowPage * 7 + slot, so trip_item_4 on page
			// 2 gives 17. Every slot is ignored while turn is set.
			if (!turn && v.getId() == R.id.trip_item_1)
			{
				nowSetPage = m_nNowPage * m_nNowCount;
			} else if (!turn && v.getId() == R.id.trip_item_2)
			{
				nowSetPage = m_nNowPage * m_nNowCount + 1;
			} else if (!turn && v.getId() == R.id.trip_item_3)
			{
				nowSetPage = m_nNowPage * m_nNowCount + 2;
			} else if (!turn && v.getId() == R.id.trip_item_4)
			{
				nowSetPage = m_nNowPage * m_nNowCount + 3;
			} else if (!turn && v.getId() == R.id.trip_item_5)
			{
				nowSetPage = m_nNowPage * m_nNowCount + 4;
			} else if (!turn && v.getId() == R.id.trip_item_6)
			{
				nowSetPage = m_nNowPage * m_nNowCount + 5;
			} else if (!turn && v.getId() == R.id.trip_item_7)
			{
				nowSetPage = m_nNowPage * m_nNowCount + 6;
			}
			if (nowSetPage != -1)
			{
				Intent intent = new Intent(TripActivity.this,
						TripInfoActivity.class);
				// The index goes into the shared m_Bundle field before the detail screen is
				// started for a result.
				m_Bundle = new Bundle();
				m_Bundle.putInt("index", nowSetPage);
				startActivityForResult(intent, RequestCode);
			}
			break;
		}
	}

	/**
	 * Fetches one batch off the UI thread; initData stores it straight into the page lists, so the
	 * task returns no data.
	 */
	public class GetDataTask extends AsyncTask<Void, Void, List<Tripinfo>>
	{
		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected List<Tripinfo> doInBackground(Void... params)
		{
			initData();
			return null;
		}

		@Override
		protected void onPostExecute(List<Tripinfo> data)
		{
			// Only the first batch dismisses the dialog and draws a page, or, when it failed, says
			// so. Later batches just extend the page list, which is drawn when turned to.
			if (m_nPage == 2)
			{
				dismissPopViewDialogLater();
				initNowPageText();
			} else if (m_nPage == 1)
			{
				// The first batch failed: the user is told and the dialog goes.
				Toast.makeText(TripActivity.this,
						getResources().getString(R.string.toast_network_idel),
						Toast.LENGTH_SHORT).show();
				dismissPopViewDialogLater();
			}
		}

	}

	private class RefreshTask extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params)
		{
			// Clears under the activity lock and resets to batch 1, so initData takes its
			// first-batch path.
			synchronized (TripActivity.this)
			{
			m_nPage = 1;
			trips.clear();
			m_listAllPageInfos.clear();
			}
			// The lists are already cleared here, so a failed or empty refresh leaves no pages to
			// draw.
			initData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// Back to the first page on three fresh children, with both direction counters at 1.
			m_nNowPage = 0;
			m_Flipper.removeAllViews();
			m_Flipper.addView(addTextView(R.layout.trip_layout));
			m_Flipper.addView(addTextView(R.layout.trip_layout));
			m_Flipper.addView(addTextView(R.layout.trip_layout));
			m_nLeftCount = 1;
			m_nRightCount = 1;
			if (m_listAllPageInfos.size() > 0)
			{
				initNowPageText();
			}
			// Closes the loading dialog that HANDLER_MSG_ONE opened.
			if (getPopViewDialog() != null && getPopViewDialog().isShowing())
			{
				getPopViewDialog().dismiss();
			}
			super.onPostExecute(result);
		}

	}
}
