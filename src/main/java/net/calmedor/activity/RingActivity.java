/*
 * Shows the ringtone catalogue as pages of seven rows inside a three-child ViewFlipper, and lets
 * the user preview, buy, download and install each ringtone as the phone, notification or alarm
 * sound. Server batches of 42 are fetched on background tasks by initData, which calls getRing to
 * slice each batch into pages in m_listAllPageInfos; initNowPageText binds the current page into
 * the displayed child. Swipes go through m_OnTouchUpCallback to the two turn commands, and the end
 * of the out-animation redraws the page and unlocks turning. Buttons carry ids 101–107 (play) and
 * 201–207 (action), and onClick switches on them; each row's status (0 buy, 1 downloadable, 2
 * downloading, 3 downloaded) picks the action. Playback state is kept in static fields so
 * closeMediaPlayer can reach it, and onDestroy resets them.
 */
package net.calmedor.activity;

import android.content.ContentValues;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.calmedor.dao.RingDao;
import net.calmedor.util.Def;
import net.calmedor.util.DownloadTaskManager;
import net.calmedor.util.HttpDownLoadUtil;
import net.calmedor.util.LogUtil;
import net.calmedor.util.MyMediaPlayer;
import net.calmedor.util.NetworkUtil;
import net.calmedor.util.RingPlayer;
import net.calmedor.view.ScrollForeverTextView;
import net.calmedor.vo.MyApplication;
import net.calmedor.vo.Ringinfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 铃声
 */

public class RingActivity extends BaseActivity implements OnClickListener{
	
	private final String TAG = "RingActivity";

	/**
	 * Message codes for the local handler: ONE means a purchase went through and the row should
	 * switch to downloading and be queued; TWO means refresh, so the loading dialog is shown and
	 * RefreshTask runs; THREE only shows the loading dialog, used when there is nothing to display
	 * yet.
	 */
	public static final int HANDLER_MSG_ONE = -11;
	public static final int HANDLER_MSG_TWO = -100;
	public static final int HANDLER_MSG_THREE = -200;
	
	/**
	 * Created in onCreate without a Looper argument, so it is bound to the main thread. Download
	 * completions from ring_taskManager and purchase results from the buy thread both arrive here,
	 * which lets them touch views safely.
	 */
	private Handler handler;
	
	/**
	 * Index into m_listAllPageInfos of the page being shown. The turn commands change it before
	 * their animation ends, so the redraw at animation end reads the new page.
	 */
	private int m_nNowPage = 0;// 当前显示第几页 0~...
	private final int m_nNowCount = 7;// 每页默认显示7个铃声
	/**
	 * Total pages held across all batches fetched so far. getRing adds to it and RefreshTask or
	 * the first batch resets it; the last-page test in the swipe handler reads it.
	 */
	private int m_nPagePart = 0;// 记录分页数量
	/**
	 * Total ringtones held across all batches. It is a multiple of 42 only while every batch came
	 * back full, and both prefetch checks rely on that.
	 */
	private int m_nCountPart = 0;
	/**
	 * Size of the most recent batch, not the total. A zero here stops further prefetching, because
	 * an empty batch means the server had nothing more.
	 */
	private int ringsize = 0;//记录铃声的数量，从Server端读取回来
	/**
	 * Next server page to request. initData increments it only after a successful request, so 2
	 * after a call means the first batch just arrived and 1 means the first request failed;
	 * GetDataTask.onPostExecute reads it that way.
	 */
	private int m_nPage = 1;// 当前获取第N页 默认从第一夜开始刷新
	/**
	 * 42 rows is exactly six pages of seven, which is where the "% 6" and "m_nCount/m_nNowCount"
	 * prefetch tests come from.
	 */
	private final int m_nCount = 42;// 一次默认获取42个铃声(相当于6页)
	/**
	 * One inner list per page, each holding up to seven rows. It also serves as the lock between
	 * background initData/RefreshTask and initNowPageText on the main thread.
	 */
	private LinkedList<List<Ringinfo>> m_listAllPageInfos = new LinkedList<List<Ringinfo>>();// 存放
																														// 全部下载的铃声
	private List<Ringinfo> m_listPageInfo;// 存放每一页的铃声信息

	private int m_nLeftCount = 1;// 向左滑动数量
	private int m_nRightCount = 0;// 向右滑动数量

	/**
	 * Direction of the previous turn: -1 before any turn, 1 after a left turn, 2 after a right
	 * one. A repeat of the same direction makes the turn command replace a flipper child.
	 */
	public int m_nHistoryGesture = -1;
	/**
	 * Flipper child index that the last turn command removed and refilled. The same index is
	 * reused when the fresh view is inserted.
	 */
	private int removeViewIndex = -1; //左右滑动Flipper时，需要删除子View的标志

	/**
	 * 1 while a preview is playing. initNowPageText uses it to choose between the player bar and
	 * the normal bottom bar, and to mark the playing row's icon.
	 */
	public static int m_stepPay = 0;  //播放状态 1为播放中
	/**
	 * Layout id and play-button id of the row currently marked as playing, or 0 when none is
	 * marked. playRing and closeMediaPlayer use them to restore the previous row's icon.
	 */
	private static int m_relativeResid = 0;
	private static int m_imagePlayResid = 0;
	/**
	 * Flipper child that held the playing row. It is kept because after a page turn that row may
	 * no longer sit in the current child.
	 */
	private static View m_historyFather = null;
	/**
	 * Page index and slot (0–6) of the playing row. The next button advances them: historySize
	 * runs past 6 into the next page.
	 */
	private static int historyPage = 0;
	private static int historySize = 0;
	
	/**
	 * These static views are re-bound to the current flipper child on every initNowPageText call,
	 * because each child inflates its own player bar; static code such as closeMediaPlayer reaches
	 * the bar through them.
	 */
	public static TextView ring_time;//铃声播放的时间
	public static SeekBar ring_sound_seekbar;//滑动定位
	public static ImageView ring_play_pause,ring_next,ring_close ;
	private static RingPlayer ringPlayer ;//铃声播放器
	private static RelativeLayout ring_bottom_bar,layout_bottom_bar;
	private TextView page_txt;
	private TextView top_title_zh;//中文标题
	private TextView top_title_eng;//英文标题
	
	/**
	 * Layout ids of the seven row containers, in slot order. getRing also stores them on each
	 * Ringinfo.
	 */
	private int[] resID = new int[m_nNowCount];//新建数组 保存 ring_item RelativeLayoutID   后续做为下载任务的唯一表示
	/**
	 * Per slot: [0] is the play button id (101+slot) and [1] the action button id (201+slot).
	 * addTextView assigns them with setId, so every flipper child reuses the same ids; lookups
	 * must go through a specific child's findViewById.
	 */
	private int[][] resitemID = new int[m_nNowCount][2];//新建二维数组 保存 iamgeringplay和imagering_download和_ring
														 //后续做为下载任务的唯一表示

	private boolean m_bIsCanTurn = true;//是否可以翻页
	/**
	 * True from the start of a swipe until its animation ends, including the edge-shake animation.
	 * Every click case returns early while it is set.
	 */
	private boolean turn = false;//判断是否在滑动
	
	/**
	 * Static so other code can reach it; it is created in onCreate with this activity's handler,
	 * so completion messages come back as DownloadTaskManager.Ring_MSG_WHAT.
	 */
	public static DownloadTaskManager ring_taskManager;//异步下载任务类
	
	//设置铃声   选择按钮
	private ImageView imageView1,imageView2,imageView3;
	//初始化控件
	private RelativeLayout set_call_ring,set_notic_ring,set_phonealarm;	
	// 选择为电话铃声
	private boolean ringCallSelected = false;
	// 选择为通知铃声
	private boolean noticeCallSelected = false;
	// 选择为闹钟铃声
	private boolean alarmCallSelected = false;
	
	DecimalFormat df = new DecimalFormat("#.00");
	private MyMediaPlayer win_Player = new MyMediaPlayer();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(homeLayout);
		
		setSupportTurnPage(true);
		
		// Must run before addTextView, which stamps resitemID values onto the row buttons; if the
		// order were reversed every button would get id 0 and onClick could not tell them apart.
		initResid();

		// 停止使用backGround的流
		ringPlayer = null;
		// Three identical children are enough to animate between: the current page, one neighbour
		// to slide in, and one being recycled.
		m_Flipper.addView(addTextView(R.layout.ring_layout));
		m_Flipper.addView(addTextView(R.layout.ring_layout));
		m_Flipper.addView(addTextView(R.layout.ring_layout));
		
		// Handles completion and the three local codes. For a completion, arg2 is the page index,
		// the "itemList" extra is the slot and obj is the ringtone name. It returns false so the
		// message is not treated as consumed.
		handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what){
				case DownloadTaskManager.Ring_MSG_WHAT:
					//下载任务完成
					{
						// The stored row is marked downloaded (status 3) even when its page is off
						// screen, so it shows the set icon the next time that page is drawn.
						int indexBem = msg.getData().getInt("itemList");
						m_listAllPageInfos.get(msg.arg2).get(indexBem).setStatus(3);
						// The icon is only touched when the finished row's page is the one
						// showing, because the current child holds only that page's views.
						if(msg.arg2 == m_nNowPage)
						{
							ImageView imageViewItem = (ImageView) m_Flipper.getCurrentView().findViewById(resitemID[indexBem][1]);
							imageViewItem.setImageResource(R.drawable.ring_set);
						
							Message msg1 = new Message();
							msg1.what = MESSAGE_TOAST;
							msg1.obj = "铃声《"+ msg.obj+"》已下载完成";
							BaseActivity.getHandler().sendMessage(msg1);
						}
					}
					break;
				}
				
				// arg1 is the slot and obj the bought Ringinfo. The row is updated in the current
				// child and in m_listPageInfo, and queued under m_nNowPage as it is when the
				// message arrives.
				if(msg.what==HANDLER_MSG_ONE){
				//继续购买，然后修改为下载
					ImageView imageView = (ImageView) m_Flipper.getCurrentView().findViewById(resitemID[msg.arg1][1]);
					imageView.setImageResource(R.drawable.ring_download);
					m_listPageInfo.get(msg.arg1).setStatus(2);
					//加入下载任务队列中
					ring_taskManager.addTask((Ringinfo)msg.obj, m_nNowPage, msg.arg1);
				}
				
				// The incoming msg is replaced by a new dialog message for the base handler;
				// nothing after this block reads the original.
				if(msg.what==HANDLER_MSG_TWO){
					//刷新请求
							msg = new Message();
							Bundle bundle_=new Bundle();
							bundle_.putInt("action1", DIALOG_ACTION_LOADING);
							msg.what = MESSAGE_DIALOG;
							msg.obj = getHomeLayout();
							msg.setData(bundle_);
							BaseActivity.getHandler().sendMessage(msg);
							new RefreshTask().execute();
				}
				// Sent from onCreate when there is nothing to show, so the loading dialog stays up
				// until GetDataTask dismisses it.
				if(msg.what==HANDLER_MSG_THREE){
					//没有网络
					Message msg1 = new Message();
						Bundle bundle_=new Bundle();
						bundle_.putInt("action1", DIALOG_ACTION_LOADING);
						msg1.what = MESSAGE_DIALOG;
						msg1.obj = getHomeLayout();
						msg1.setData(bundle_);
						BaseActivity.getHandler().sendMessage(msg1);
				}
				
				// Returns false after every case, so messages are not marked as consumed.
				return false;
			}
		});
		
		m_OnTouchUpCallback = new OnTouchUpCallback(){
			
			Ringinfo info;
			
			/**
			 * 点击
			 */
			@Override
			public void onTouchUpToClick() {
				if (!turn) {
					int selectedItemID = m_SelectedItemID;
				}
			}

			/**
			 * 翻页
			 * 
			 * @param bLeft(左
			 *            为true,右为false)
			 */
			@Override
			public void onTouchUpToTurn(boolean bLeft) {
				// Set before any branch so clicks are ignored during the turn or the shake. It is
				// cleared by the shake's end listener, by getAnimationTranslate's end listener, or
				// directly when turning is locked.
				turn = true;
				if (m_bIsCanTurn) {
					if (bLeft) {
						// On the last held page a left swipe only shakes the view; m_nNowPage
						// stays put.
						if (m_nNowPage < m_nPagePart - 1) {
							gestureTurnLeftCmd();
						} else {
							Animation animation = AnimationUtils.loadAnimation(RingActivity.this, R.anim.right_shake);
							animation.setAnimationListener(new AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {}
								@Override
								public void onAnimationRepeat(Animation animation) {}
								@Override
								public void onAnimationEnd(Animation animation) {
									turn = false;
								}
							});
							m_Flipper.startAnimation(animation);
						}
						// Prefetch the next batch while still two pages from the end of the
						// current one. The first test checks that every batch so far was full and
						// the last one was not empty. Example: with one full batch (pages 0–5) a
						// swipe from page 3 makes m_nNowPage 4, and (4+2)%6 is 0, so batch two is
						// requested before the user reaches page 5.
						if (m_nCountPart % m_nCount == 0 && ringsize != 0) {
							if ((m_nNowPage + 2) % 6 == 0) {
								new GetDataTask().execute();
							}
						}
					} else {
						// Page 0 cannot go back, so a right swipe there only shakes.
						if (m_nNowPage != 0) {
							gestureTurnRightCmd();
						} else {
							Animation animation = AnimationUtils.loadAnimation(RingActivity.this, R.anim.left_shake);
							animation.setAnimationListener(new AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {}
								@Override
								public void onAnimationRepeat(Animation animation) {}
								@Override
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
		// m_nNowCount is passed along with the handler, so queued tasks are tracked per slot, and
		// completions carry the page and slot given to addTask.
		ring_taskManager = DownloadTaskManager.getInstance(handler, RingActivity.this, m_nNowCount);
		ring_taskManager.init();
	
		// Whatever RingDao.jsonRing returns is paged and shown at once. With an empty list the
		// loading dialog is shown instead.
		final List<Ringinfo> ringlist = RingDao.jsonRing();
		
		if(ringlist.size()>0){
			getRing(ringlist);
			initNowPageText();
		}
		else{
			handler.sendEmptyMessage(HANDLER_MSG_THREE);
		}
		
		// The server fetch always runs. When it succeeds, initData sees m_nPage become 2 and
		// clears the pages built from the list above before adding the fresh ones.
		new GetDataTask().execute();

	}
	
	

	/**
	 * 购买铃声
	 * 
	 * @param ringinfo  当前铃声的详细信息
	 * @param itemList  点中的铃声列表中的第N首(0-6)
	 */
	private void buyRing(final Ringinfo ringinfo, int itemList) {

		// Paid rows need a confirmation popup, and a logged-in user; free rows go straight to the
		// download queue.
		if (ringinfo.getPrice() != 0) {
			// 需要到缥支付
			if (MyApplication.getUserinfo().getUserid() != -1) {
					initPopBuyView(ringinfo, itemList);
					popBuyView.showAtLocation(getHomeLayout(), Gravity.CENTER, 0, 0);

			} else {
						// The title, content, button texts and action code go to the base
						// activity's handler in a Bundle; the action code 8002 is read there.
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
						BaseActivity.getHandler().sendMessage(msg);  //返回登录页面
			}
		} else {//免费  开始下载

			// The status changes before the task is queued, so a second tap on the same row hits
			// the "downloading" toast instead of queuing again.
			this.m_listPageInfo.get(itemList).setStatus(2);

			// 先将全局存放Ring铃声列表中的下载状态设为下载中
			// 当前页视图中对应的铃声图片对应改为下载中的图片
			// 更新当前页铃声列表内的Globle内铃声的数据
			ImageView imageView = (ImageView) m_Flipper.getCurrentView().findViewById(resitemID[itemList][1]);
			imageView.setImageResource(R.drawable.ring_download);

			// 准备开始下载

			ring_taskManager.addTask(ringinfo, this.m_nNowPage, itemList);
		}

	}

	/**
	 * 初始化资源ID
	 */
	private void initResid(){
		//初始化资源ID
		resitemID[0][0] = 101;
		// onClick's case labels 101–107 and 201–207 must match these values; changing one here
		// without the matching case leaves that button dead.
		resitemID[0][1] = 201;
		resitemID[1][0] = 102;
		resitemID[1][1] = 202;
		resitemID[2][0] = 103;
		resitemID[2][1] = 203;
		resitemID[3][0] = 104;
		resitemID[3][1] = 204;
		resitemID[4][0] = 105;
		resitemID[4][1] = 205;
		resitemID[5][0] = 106;
		resitemID[5][1] = 206;
		resitemID[6][0] = 107;
		resitemID[6][1] = 207;
		
		
		// Row container ids in slot order; initNowPageText and playRing find rows by these.
		resID[0] = R.id.ring_item1;
		resID[1] = R.id.ring_item2;
		resID[2] = R.id.ring_item3;
		resID[3] = R.id.ring_item4;
		resID[4] = R.id.ring_item5;
		resID[5] = R.id.ring_item6;
		resID[6] = R.id.ring_item7;
	}
	
	/**
	 * alert弹出dialog
	 */
	private View popContentView;
	private PopupWindow popBuyView;  // 购买
	/**
	 * Rebuilt on every call and stored in popBuyView, so the buttons close over this row's
	 * Ringinfo and slot. The caller shows it after this returns.
	 */
	private void initPopBuyView(final Ringinfo ringinfo, final int itemList) {
		popContentView = getLayoutInflater().inflate(R.layout.aoisola_dialog_layout, null);
		// The 250×150 dip size is converted to pixels so the popup has the same physical size on
		// any screen density.
		popBuyView = new PopupWindow(popContentView, dipToPixels(this, 250), dipToPixels(this, 150), true);
		popBuyView.setBackgroundDrawable(getResources().getDrawable(R.drawable.aoisola_dialog_bg));
		popBuyView.setOutsideTouchable(true);
		popBuyView.setAnimationStyle(android.R.style.Animation_Dialog);
		popBuyView.update();
		popBuyView.setTouchable(true);
		popBuyView.setFocusable(true);
		TextView textView = (TextView) popContentView.findViewById(R.id.aoisola_dialog_context);
		// The confirmation text shows the row's price.
		textView.setText("你确定使用"+ringinfo.getPrice()+"空空币购买吗？");
		Button button1 = (Button) popContentView.findViewById(R.id.aoisola_dialog_btn1);
		button1.setText("确定");
		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//关闭购买提醒
				if (popBuyView.isShowing()) {
					 popBuyView.dismiss();
				}

				//thread for RingBuy
				new Thread(new Runnable(){
					@Override
					public void run(){
						
						// The purchase call runs on a plain thread so the network wait stays off
						// the UI thread; its outcomes return through handler messages.
						int ringid = ringinfo.getRingid();
						int price = ringinfo.getPrice();
						Map<String, Object> param = new HashMap<String, Object>();
						param.put("userid",MyApplication.getUserinfo().getUserid() );
						param.put("price",price );
						param.put("ringid", ringid);
						
						try {
							
							// result[0] is a status code and result[1] a message text; any
							// exception is only printed, and then no message is sent.
							String[] result = RingDao.buyRing(param);
							// "103" shows a top-up prompt with action 8000 and result[1] as its
							// text.
							if ("103".equals(result[0])) {
								//余额不足，提示充值
								Message msg = new Message();
								msg.what = 9001;
								msg.obj = getHomeLayout();
								Bundle _bundle = new Bundle();
								_bundle.putString("title", "请购买空空币");
								_bundle.putString("content",result[1]);
								_bundle.putString("btn1", "充值");
								_bundle.putString("btn2", "取消");
								_bundle.putInt("action1", 8000);
								msg.setData(_bundle);
								BaseActivity.getHandler().sendMessage(msg);
							} else {
								
								//为200和201都进行继续下载
								if ("200".equals(result[0])
										||"201".equals(result[0])) {
									//继续购买，然后进行下载操作
									Message message = new Message();
									// "200" or "201" both queue the download through
									// HANDLER_MSG_ONE on the main thread.
									message.what = RingActivity.HANDLER_MSG_ONE;
									message.arg1 = itemList;
									message.obj = ringinfo;
									handler.sendMessage(message);
									
								} 
								
									// Every non-"103" outcome, success or not, also posts
									// result[1] to the base handler as message 9000.
									Message msg = new Message();
									msg.what = 9000;
									msg.obj = result[1];
									BaseActivity.getHandler().sendMessage(msg);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						
						
					}
				}).start();
				
			}
		});
		
		Button button2 = (Button) popContentView.findViewById(R.id.aoisola_dialog_btn2);
		button2.setText("取消");
		button2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//关闭窗口
				if (popBuyView.isShowing()) {
					popBuyView.dismiss();
				}
			}
		});
	}

	
	private PopupWindow popSetView;  // 设置铃声
	/**
	 * 初始化设置铃声窗要
	 */
	private void initPopSetView(final Ringinfo ringinfo) {
		// This popup shares popContentView with the buy popup, so only one of them can be built at
		// a time. It covers the whole screen.
		popContentView = getLayoutInflater().inflate(R.layout.ringset_dialog_layout, null);
		popSetView = new PopupWindow(popContentView, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT );
		popSetView.setBackgroundDrawable(new BitmapDrawable());
		popSetView.setOutsideTouchable(true);
		popSetView.setAnimationStyle(android.R.style.Animation_Dialog);
		popSetView.update();
		popSetView.setTouchable(true);
		popSetView.setFocusable(true);
		
		//确定 按钮
		Button button1 = (Button) popContentView.findViewById(R.id.ring_dialog_btn1);
		// The popup closes first, then setRingTask copies the file and applies whichever role flag
		// is set.
		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//关闭设置窗口
				if (popSetView.isShowing()) {
					 popSetView.dismiss();
				}
				//复制到SD卡并设置铃声
				new setRingTask(ringinfo).execute();
			}
		});
		
		//取消 按钮
		Button button2 = (Button) popContentView.findViewById(R.id.ring_dialog_btn2);
		button2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//关闭窗口
				if (popSetView.isShowing()) {
					popSetView.dismiss();
				}
			}
		});
		
		// The three flag toggles below act like radio buttons: choosing one clears the other two,
		// and tapping the chosen one again clears it, leaving no role selected.
		imageView1 = (ImageView) popContentView.findViewById(R.id.ring_set_phonecall_img);
		imageView2 = (ImageView) popContentView.findViewById(R.id.ring_set_nitice_call_img);
		imageView3 = (ImageView) popContentView.findViewById(R.id.ring_set_phonealarm_img);
		
		//来电铃声
		set_call_ring = (RelativeLayout) popContentView.findViewById(R.id.ring_set_phonecall);
		set_call_ring.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The flags are activity fields, not popup state; setRingTask reads them later on
				// its background thread and clears them in onPostExecute.
				ringCallSelected = !ringCallSelected;
				if(ringCallSelected){
					imageView1.setImageResource(R.drawable.was_chosen);
					imageView2.setImageResource(R.drawable.no_chosen);
					noticeCallSelected = false;
					imageView3.setImageResource(R.drawable.no_chosen);
					alarmCallSelected = false;
				}else {
					imageView1.setImageResource(R.drawable.no_chosen);
				}
			}
		});
		
		//通知铃声
		set_notic_ring = (RelativeLayout) popContentView.findViewById(R.id.ring_set_nitice_call);
		set_notic_ring.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				noticeCallSelected = !noticeCallSelected;
				if(noticeCallSelected){
					imageView2.setImageResource(R.drawable.was_chosen);
					imageView1.setImageResource(R.drawable.no_chosen);
					ringCallSelected = false;
					imageView3.setImageResource(R.drawable.no_chosen);
					alarmCallSelected = false;
				}else {
					imageView2.setImageResource(R.drawable.no_chosen);
				}
				
			}
		});
		
		//闹钟铃声
		set_phonealarm = (RelativeLayout) popContentView.findViewById(R.id.ring_set_phonealarm);
		set_phonealarm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				alarmCallSelected = !alarmCallSelected;
				if(alarmCallSelected){
					imageView3.setImageResource(R.drawable.was_chosen);
					imageView2.setImageResource(R.drawable.no_chosen);
					noticeCallSelected = false;
					imageView1.setImageResource(R.drawable.no_chosen);
					ringCallSelected = false;
				}else {
					imageView3.setImageResource(R.drawable.no_chosen);
				}
				
				
			}
		});
	
		
		
		
	}

	
	/**
	 * 设置来电铃声
	 * @param file
	 */
	public void setMyRingtone(String file) {
		// Registers the file in MediaStore as a ringtone-only entry, then makes the new row's URI
		// the default phone ringtone. The notification and alarm variants differ only in which IS_
		// flag is true and which RingtoneManager type is set.
		File sdfile = new File(file);

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, sdfile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, sdfile.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		// The content URI is chosen from the file's path, so a file on external storage goes into
		// the external audio table.
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(sdfile.getAbsolutePath());
		Uri newUri = this.getContentResolver().insert(uri, values);
		RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
	}

	/**
	 * 设置通知铃声
	 * @param file
	 */
	public void setMyNotification(String file) {
		// Same steps as setMyRingtone with the notification flag and TYPE_NOTIFICATION.
		File sdfile = new File(file);

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, sdfile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, sdfile.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		Uri uri = MediaStore.Audio.Media.getContentUriForPath(sdfile.getAbsolutePath());
		Uri newUri = this.getContentResolver().insert(uri, values);
		RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, newUri);
	}

	/**
	 * 设置闹钟铃声
	 * @param file
	 */
	public void setMyAlarm(String file) {

		// Same steps as setMyRingtone with the alarm flag and TYPE_ALARM.
		File sdfile = new File(file);

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, sdfile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, sdfile.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, true);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		Uri uri = MediaStore.Audio.Media.getContentUriForPath(sdfile.getAbsolutePath());
		Uri newUri = this.getContentResolver().insert(uri, values);
		RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM, newUri);

	}
	
	//复制到SD卡中并设置铃声
	
	private class setRingTask extends AsyncTask<Void, Void, Void>{
		
		/**
		 * fromFile is the downloaded copy and toFile starts as the target folder; toFile gets the
		 * new file name appended just before the copy, and onPostExecute passes it to MediaStore.
		 */
		String fromFile = "";
		String toFile = "";
		Ringinfo ringinfo;
		/**
		 * Set by any caught exception. onPostExecute then shows a failure toast and clears the
		 * flags, so no role is applied.
		 */
		boolean failed = false;

		public setRingTask(Ringinfo ringinfo){
			this.ringinfo = ringinfo;
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			
			
			// With no role chosen nothing is copied, and onPostExecute has nothing to apply.
			if( ringCallSelected|| noticeCallSelected || alarmCallSelected ){ 
				// The same path getRing checks to mark a row downloaded, so status 3 means this
				// file exists.
				fromFile = Def.SDCARD_ROOT_PATH.getAbsolutePath()
						+ "/Android/data/cn.kongclub.activity/Notifications"+"/"+ringinfo.getRingname()+".mp3";
				
				// Public Notifications folder; it is created if missing before the copy.
				toFile = Def.SDCARD_ROOT_PATH.getAbsolutePath()
						+ "/Notifications";
				
				//保存的文件名
				String name = "";
				//读取ring.text中的内容
				String str = HttpDownLoadUtil.getTxtFile(Def.SDCARD_ROOT_PATH.getAbsolutePath()
						+ "/Android/data/cn.kongclub.activity/Notifications", "ring.txt");
				// Both streams are declared outside the try so the finally block can close them on
				// any path.
				FileOutputStream fosto = null;
				FileInputStream fosfrom = null;
				
				try {
					
					// Opening the source first means a missing download throws
					// FileNotFoundException before ring.txt is touched.
					fosfrom = new FileInputStream(new File(fromFile));
					File file = new File(toFile);
					if(!file.exists()){
						file.mkdirs();
					}
					 
					// Two random numbers from 0 to 98 are appended to the name. Example: "Bell", 7
					// and 42 give "Bell742.mp3", so each set writes a new file instead of
					// overwriting one in use.
					Random random = new Random();
					name = ringinfo.getRingname()+random.nextInt(99)+ random.nextInt(99)+".mp3";
					
					//系统保存的txt为
					//{"ringset":"xxx.mp3","noticset":"xxx.mp3","alarmset":"xxx.mp3"}
					if(str!=null){
						
						// ring.txt maps each role to the file last set for it. getString throws
						// JSONException if a key is missing, which counts as a failure.
						JSONObject object = new JSONObject(str);
						String ringset = object.getString("ringset");
						String noticset = object.getString("noticset");
						String alarmset = object.getString("alarmset");
						// An old file is deleted only when no other role still names it. Example:
						// ringset and noticset both "a.mp3", alarmset "b.mp3"; choosing ringtone
						// keeps a.mp3 because the notification still uses it.
						if(ringCallSelected){
							//删除上次配置的file
							if(!ringset.equals(noticset)&&!ringset.equals(alarmset)){
								File sameFile1 = new File(Def.SDCARD_ROOT_PATH.getAbsolutePath()
										+ "/Notifications"+"/"+ringset);
								sameFile1.delete();
							}  
							
							//铃声
							object.remove("ringset");
							object.put("ringset", name);
						}
						
						// Same rule for the notification entry: its old file survives if the
						// ringtone or alarm still points to it.
						if(noticeCallSelected){
							
							if(!noticset.equals(ringset)&&!noticset.equals(alarmset)){  //小概率事件，但要预防
								File sameFile1 = new File(Def.SDCARD_ROOT_PATH.getAbsolutePath()
										+ "/Notifications"+"/"+noticset);
								sameFile1.delete();
							}
							
							//通知
							object.remove("noticset");
							object.put("noticset", name);
						}
						// Same rule for the alarm entry.
						if(alarmCallSelected){
							
							if(!alarmset.equals(noticset)&&!alarmset.equals(ringset)){  //小概率事件，但要预防
								File sameFile1 = new File(Def.SDCARD_ROOT_PATH.getAbsolutePath()
										+ "/Notifications"+"/"+alarmset);
								sameFile1.delete();
							}
							
							//闹钟
							object.remove("alarmset");
							object.put("alarmset", name);
						}
						//重新写回SD卡
						HttpDownLoadUtil.makeTxtFile(object.toString(), Def.SDCARD_ROOT_PATH.getAbsolutePath()
								+ "/Android/data/cn.kongclub.activity/Notifications","ring.txt");
						
					}else{
						// Without a record the JSON is built by hand; the chosen role gets the new
						// name and the other two a single space, so later reads find all three
						// keys.
						StringBuffer jsoncode = new StringBuffer();
						boolean tag = false;
						if(ringCallSelected){
							tag=true;
							jsoncode.append("{\"ringset\":\""+name+"\"");
						}else{
							jsoncode.append("{\"ringset\":\" \"");
						}
						if(noticeCallSelected){
							tag=true;
							jsoncode.append(",\"noticset\":\""+name+"\"");
						}else{
							if(tag){
								jsoncode.append(",\"noticset\":\" \"");
							}else{
								jsoncode.append(",\"noticset\":\" \"");
							}
						}  
						if(alarmCallSelected){
							jsoncode.append(",\"alarmset\":\""+name+"\"");
						}else{
							if(tag){
								jsoncode.append(",\"alarmset\":\" \"");
							}else{
								jsoncode.append(",\"alarmset\":\" \"");
							}
						} 
						jsoncode.append("}");
						//重新写回SD卡
						HttpDownLoadUtil.makeTxtFile(jsoncode.toString(), Def.SDCARD_ROOT_PATH.getAbsolutePath()
								+ "/Android/data/cn.kongclub.activity/Notifications","ring.txt");
					}
					
					// Copies in 1 KB chunks; read returns -1 at end of file, which ends the loop.
					toFile = toFile+"/"+name;
					File to = new File(toFile);
					fosto = new FileOutputStream(to);
					byte bt[] = new byte[1024];
					
					int c;
					while((c = fosfrom.read(bt)) > 0){
						fosto.write(bt,0,c);
					}
					
					fosfrom.close();
					fosto.close();
					
				} catch (FileNotFoundException e) {
					// The exception is not reported further; only the flag is set.
					failed = true;
					
				} catch (IOException e) {
					failed = true;
					
				} catch (JSONException e) {
					failed = true;
				} finally {
					// Closing again after the explicit closes above has no effect, by the
					// Closeable contract, so this only matters when an exception skipped them.
					try {
						if (fosfrom != null) fosfrom.close();
					} catch (IOException e) {
					}
					try {
						if (fosto != null) fosto.close();
					} catch (IOException e) {
					}
					
				}
				
				
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
				// On failure the flags are cleared first, so none of the branches below runs.
				if(failed){
					ringCallSelected = false;
					noticeCallSelected = false;
					alarmCallSelected = false;
					Message msg = new Message();
					msg.what = MESSAGE_TOAST;
					msg.obj = "设置铃声失败";
					BaseActivity.getHandler().sendMessage(msg);
				}
				// At most one flag can be true because the popup clears the others, so exactly one
				// role is applied. Each branch clears its flag so the next popup starts
				// unselected.
				if(ringCallSelected){
					ringCallSelected = false;
					setMyRingtone(toFile);
					Message msg = new Message();
					msg.what = MESSAGE_TOAST;
					msg.obj = "设置来电铃声成功";
					BaseActivity.getHandler().sendMessage(msg);
				}else if(noticeCallSelected){
					noticeCallSelected = false;
					setMyNotification(toFile);
					Message msg = new Message();
					msg.what = MESSAGE_TOAST;
					msg.obj = "设置通知铃声成功";
					BaseActivity.getHandler().sendMessage(msg);
				}else if(alarmCallSelected){
					alarmCallSelected = false;
					setMyAlarm(toFile);
					Message msg = new Message();
					msg.what = MESSAGE_TOAST;
					msg.obj = "设置闹钟铃声成功";
					BaseActivity.getHandler().sendMessage(msg);
				}
			
			super.onPostExecute(result);
		};
		
		
	}
	

	/**
	 * 管理手势左滑动 view
	 */
	private void gestureTurnLeftCmd() {
		// Locks turning until the out-animation ends and getAnimationTranslate's listener unlocks
		// it.
		m_bIsCanTurn = false;
		this.m_nRightCount = 0;
		if (this.m_nLeftCount + 1 < 3)
			m_nLeftCount++;
		// Position of the visible child among the three, 0–2.
		int index = m_Flipper.indexOfChild(m_Flipper.getCurrentView());
		// On a second left turn in a row, the child just behind the current one ((index+2) mod 3)
		// is swapped for a freshly inflated layout at the same position. Example: current index 1,
		// so child 0 is replaced.
		if (m_nHistoryGesture == 1) {// 如果连续向同一个方向，则替换掉反方向的View，保证始终有下一张和上一张View
			if (index == 0) {
				m_Flipper.removeViewAt(2);
				removeViewIndex = 2;
			} else if (index == 1){
				m_Flipper.removeViewAt(0);
				removeViewIndex = 0;
			}else if (index == 2){
				m_Flipper.removeViewAt(1);
				removeViewIndex = 1;
			}
			m_Flipper.addView(addTextView(R.layout.ring_layout),removeViewIndex);
		}
		m_Flipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.push_left_in));
		m_Flipper.setOutAnimation(getAnimationTranslate(R.anim.push_left_out));
		// After showNext the target child is set explicitly to (index+1) mod 3, so the intended
		// child is shown even after the swap above changed the children.
		m_Flipper.showNext();
		if (index == 2)
			m_Flipper.setDisplayedChild(0);
		else
			m_Flipper.setDisplayedChild(index + 1);
		m_nHistoryGesture = 1;
		// Incremented before the animation ends, so the redraw at animation end reads the new
		// page.
		m_nNowPage++;
	}

	/**
	 * 管理手势右滑动 view
	 */
	private void gestureTurnRightCmd() {
		// Mirror of gestureTurnLeftCmd: locks turning and resets the opposite counter.
		m_bIsCanTurn = false;
		this.m_nLeftCount = 0;
		if (this.m_nRightCount + 1 < 3)
			m_nRightCount++;
		int index = m_Flipper.indexOfChild(m_Flipper.getCurrentView());
		// On a second right turn in a row the child ahead of the current one ((index+1) mod 3) is
		// replaced. Example: current index 0, so child 1 is replaced.
		if (m_nHistoryGesture == 2) {// 如果连续向同一个方向，则替换掉反方向的View，保证始终有下一张和上一张View
			if (index == 0) {
				m_Flipper.removeViewAt(1);
				removeViewIndex = 1;
			} else if (index == 1){
				m_Flipper.removeViewAt(2);
				removeViewIndex = 2;
			}else if (index == 2){
				m_Flipper.removeViewAt(0);
				removeViewIndex = 0;
			}
			m_Flipper.addView(addTextView(R.layout.ring_layout), removeViewIndex);
		}
		m_Flipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.push_right_in));
		m_Flipper.setOutAnimation(getAnimationTranslate(R.anim.push_right_out));
		// The target is fixed at (index-1) mod 3, with 0 wrapping to 2.
		m_Flipper.showPrevious();
		if (index == 0)
			m_Flipper.setDisplayedChild(2);
		else
			m_Flipper.setDisplayedChild(index - 1);
		m_nHistoryGesture = 2;
		// Decremented before the redraw at animation end, which then binds the previous page.
		m_nNowPage--;

	}

	/**
	 * 向ViewFlipper 内添加 View
	 * 
	 * @param ID
	 */
	private View addTextView(int ID) {
		// Inflates one page view and wires its header buttons and the seven rows' buttons to this
		// activity. Each row's play and action views are given the resitemID values, because every
		// row inflates the same child ids, which alone could not tell the rows apart.
		RelativeLayout ringLayout = new RelativeLayout(this);
		ringLayout = (RelativeLayout) getLayoutInflater().inflate(ID, null, false);
	
		// These fields are overwritten by every inflated page; only the last page built keeps its
		// references.
		top_title_zh = (TextView) ringLayout.findViewById(R.id.top_title_zh);
		top_title_eng = (TextView) ringLayout.findViewById(R.id.top_title_eng);
		top_title_zh.setText(R.string.home_ring);
		top_title_eng.setText(R.string.home_ring_eng);
		ringLayout.findViewById(R.id.back_img).setOnClickListener(RingActivity.this);
		ringLayout.findViewById(R.id.refresh_img).setOnClickListener(RingActivity.this);
		
		//ring_item1
		RelativeLayout ring_item1 = (RelativeLayout) ringLayout.findViewById(R.id.ring_item1);
		ImageView iv_ring_item1 = (ImageView) ring_item1.findViewById(R.id.imagering_play);
		ImageView iv_ring_buy1 = (ImageView) ring_item1.findViewById(R.id.ring_buy);
		iv_ring_item1.setOnClickListener(RingActivity.this);
		// setId replaces the layout id, so from here on these views are found only by resitemID
		// values.
		iv_ring_item1.setId(RingActivity.this.resitemID[0][0]);
		iv_ring_buy1.setOnClickListener(RingActivity.this);
		iv_ring_buy1.setId(RingActivity.this.resitemID[0][1]);
		
		//ring_item2
		RelativeLayout ring_item2 = (RelativeLayout) ringLayout.findViewById(R.id.ring_item2);
		ImageView iv_ring_item2 = (ImageView) ring_item2.findViewById(R.id.imagering_play);
		ImageView iv_ring_buy2 = (ImageView) ring_item2.findViewById(R.id.ring_buy);
		iv_ring_item2.setOnClickListener(RingActivity.this);
		iv_ring_item2.setId(RingActivity.this.resitemID[1][0]);
		iv_ring_buy2.setOnClickListener(RingActivity.this);
		iv_ring_buy2.setId(RingActivity.this.resitemID[1][1]);
		
		//ring_item3
		RelativeLayout ring_item3 = (RelativeLayout) ringLayout.findViewById(R.id.ring_item3);
		ImageView iv_ring_item3 = (ImageView) ring_item3.findViewById(R.id.imagering_play);
		ImageView iv_ring_buy3 = (ImageView) ring_item3.findViewById(R.id.ring_buy);
		iv_ring_item3.setOnClickListener(RingActivity.this);
		iv_ring_item3.setId(RingActivity.this.resitemID[2][0]);
		iv_ring_buy3.setOnClickListener(RingActivity.this);
		iv_ring_buy3.setId(RingActivity.this.resitemID[2][1]);
		
		//ring_item4
		RelativeLayout ring_item4 = (RelativeLayout) ringLayout.findViewById(R.id.ring_item4);
		ImageView iv_ring_item4 = (ImageView) ring_item4.findViewById(R.id.imagering_play);
		ImageView iv_ring_buy4 = (ImageView) ring_item4.findViewById(R.id.ring_buy);
		iv_ring_item4.setOnClickListener(RingActivity.this);
		iv_ring_item4.setId(RingActivity.this.resitemID[3][0]);
		iv_ring_buy4.setOnClickListener(RingActivity.this);
		iv_ring_buy4.setId(RingActivity.this.resitemID[3][1]);
		
		//ring_item5
		RelativeLayout ring_item5 = (RelativeLayout) ringLayout.findViewById(R.id.ring_item5);
		ImageView iv_ring_item5 = (ImageView) ring_item5.findViewById(R.id.imagering_play);
		ImageView iv_ring_buy5 = (ImageView) ring_item5.findViewById(R.id.ring_buy);
		iv_ring_item5.setOnClickListener(RingActivity.this);
		iv_ring_item5.setId(RingActivity.this.resitemID[4][0]);
		iv_ring_buy5.setOnClickListener(RingActivity.this);
		iv_ring_buy5.setId(RingActivity.this.resitemID[4][1]);
		
		//ring_item6
		RelativeLayout ring_item6 = (RelativeLayout) ringLayout.findViewById(R.id.ring_item6);
		ImageView iv_ring_item6 = (ImageView) ring_item6.findViewById(R.id.imagering_play);
		ImageView iv_ring_buy6 = (ImageView) ring_item6.findViewById(R.id.ring_buy);
		iv_ring_item6.setOnClickListener(RingActivity.this);
		iv_ring_item6.setId(RingActivity.this.resitemID[5][0]);
		iv_ring_buy6.setOnClickListener(RingActivity.this);
		iv_ring_buy6.setId(RingActivity.this.resitemID[5][1]);
		
		//ring_item7
		RelativeLayout ring_item7 = (RelativeLayout) ringLayout.findViewById(R.id.ring_item7);
		ImageView iv_ring_item7 = (ImageView) ring_item7.findViewById(R.id.imagering_play);
		ImageView iv_ring_buy7 = (ImageView) ring_item7.findViewById(R.id.ring_buy);
		iv_ring_item7.setOnClickListener(RingActivity.this);
		iv_ring_item7.setId(RingActivity.this.resitemID[6][0]);
		iv_ring_buy7.setOnClickListener(RingActivity.this);
		iv_ring_buy7.setId(RingActivity.this.resitemID[6][1]);
		
		return ringLayout;
	}
	
	
	//下拉刷新拉动读取
	private class GetDataTask extends AsyncTask<Void, Void, List<Ringinfo>> {

		@Override
		protected void onPreExecute() {
		}

		/**
		 * The fetch and the paging both happen here off the UI thread; the result is always null
		 * and onPostExecute reads m_nPage instead.
		 */
		@Override
		protected List<Ringinfo> doInBackground(Void... arg0) {
			initData();
			return null;
		}

		@Override
		protected void onPostExecute(List<Ringinfo> data) {
			// 分页都完了才刷新...
			if(m_nPage==2){
				dismissPopViewDialogLater();
				if(m_listAllPageInfos.size()>0){
					initNowPageText();
				}
			} else if(m_nPage==1){
				// The first batch failed: the user is told and the dialog goes.
				Toast.makeText(RingActivity.this, getResources().getString(R.string.toast_network_idel),
						Toast.LENGTH_SHORT).show();
				dismissPopViewDialogLater();
			}
		}

	}
	
	//请求数据
		private void initData() {
			// Requests server page m_nPage with 42 rows for the current user; runs on a background
			// thread because both GetDataTask and RefreshTask call it from doInBackground.
			try {
				//参数
				Map<String, Object> param = new HashMap<String,Object>();
				param.put("userid", MyApplication.getUserinfo().getUserid());
				param.put("page", m_nPage);
				param.put("count", m_nCount);
				
				final List<Ringinfo> ringlist = RingDao.getAskList(param);
				
				// The counter increment, the reset and the page append happen under the same lock
				// initNowPageText takes, so the UI never reads a half-built page list.
				synchronized (m_listAllPageInfos) {
				m_nPage++;
				// The first successful batch wipes everything held before, including pages built
				// from RingDao.jsonRing in onCreate, so the server list replaces it.
				if(m_nPage==2){  //上拉 重新设置各个参数
					ringsize = 0;
					m_nPagePart = 0;
					m_nCountPart = 0;
					m_listAllPageInfos.clear();
				}
				// getRing appends pages; it does not clear any existing ones.
				getRing(ringlist);
				}
				
			} catch (final UnknownHostException ue) {
				// On any failure m_nPage and the lists stay unchanged, which is how onPostExecute
				// detects a failed first request.
				LogUtil.i(TAG, "ue=" + ue);
			} catch (final Exception e) {
				LogUtil.i(TAG, "e=" + e);
				e.printStackTrace();
			}
		}
		
		/**
		 * Splits one batch into pages of up to seven and appends them, setting each row's download
		 * status. An empty list adds no pages and sets ringsize to 0, which stops prefetching.
		 */
		private void getRing(List<Ringinfo> ringlist){
			//获取到了数据
			ringsize = ringlist.size();

			// Ceiling of ringsize/7. Example: 45 rows give 6 full pages plus one, so 7 pages; 42
			// rows give exactly 6.
			int size1;//存放上面数据的页数
			//根据返回的数组 计算拥有几个页数  每个页数显示7个
			if (ringsize % m_nNowCount == 0) {
				size1 = ringsize / m_nNowCount;
			} else {
				size1 = ringsize / m_nNowCount + 1;
			}
			//数据达到第几页
			m_nPagePart += size1;
			//总的铃声数量
			m_nCountPart += ringsize;
			
			// Every page takes seven rows except the last, which takes the remainder. Example: 45
			// - (7-1)*7 = 3 rows on page seven.
			int size2 = m_nNowCount;
			int p = 0 ;
			for (int i = 1; i <= size1; i++) {
				List<Ringinfo> pageInfo = new ArrayList<Ringinfo>();
				if (i == size1) {
					size2 = ringsize - (size1 - 1) * size2;
				}
				for (int j = 0; j < size2 ;  j++) {

					// p walks through the batch in order, so page i slot j holds row (i-1)*7 + j.
					Ringinfo ringinfo = ringlist.get(p);
					//添加资源ID
					ringinfo.setResID(this.resID[j]);
					String path = Def.SDCARD_ROOT_PATH.getAbsolutePath()
							+ "/Android/data/cn.kongclub.activity/Notifications"+"/"
							+ringinfo.getRingname()+".mp3";
					LogUtil.d(TAG, "tude---:"+path);
					// A file already on the card wins over purchase state, so it shows as
					// downloaded (3).
					if(HttpDownLoadUtil.fileexits(path)){
						//如果文件已经存在 状态为3  下载完成
						ringinfo.setStatus(3);
					}
					else{//不存在
						// Bought or free rows become downloadable (1); anything else keeps the
						// status the Ringinfo came with.
						if(ringinfo.isIsbuy()||ringinfo.getPrice()==0){
							//已经购买 或者免费的 状态为1  可下载
							ringinfo.setStatus(1);
						}
					}
					
					pageInfo.add(ringinfo);
					p++;
				}
				m_listAllPageInfos.add(pageInfo);
			}
		}
		
		//刷新请求
		private class RefreshTask extends AsyncTask<Void, Void, Void> {
			/**
			 * Resets paging under the lock, then fetches page 1. initData then sees m_nPage become
			 * 2 and repeats the reset, which also zeroes ringsize.
			 */
			@Override
			protected Void doInBackground(Void... params) {
				//重新设置第一页
				synchronized (m_listAllPageInfos) {
				m_nPage = 1;
				m_nPagePart = 0;
				m_nCountPart = 0;
				m_listAllPageInfos.clear();
				}
				initData();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// With data, the view resets to page 0 on three new flipper children; with no data
				// the old children stay, and only the dialog is closed.
				if (m_listAllPageInfos.size() > 0) {
					//默认选中第一条
					m_nNowPage = 0;
					m_listPageInfo = m_listAllPageInfos.get(m_nNowPage);
					//清空ViewFlipper
					m_Flipper.removeAllViews();
					m_Flipper.addView(addTextView(R.layout.ring_layout));
					m_Flipper.addView(addTextView(R.layout.ring_layout));
					m_Flipper.addView(addTextView(R.layout.ring_layout));
					m_nLeftCount = 1;
					m_nRightCount = 1;
					initNowPageText();
				} 
				// The loading dialog shown by HANDLER_MSG_TWO is closed whether or not the refresh
				// returned anything.
				if(getPopViewDialog()!=null&&getPopViewDialog().isShowing()){
					getPopViewDialog().dismiss();
				}
				super.onPostExecute(result);
			}
		}
		
		
		//刷新当前显示的界面
		private void initNowPageText() {
			// Binds page m_nNowPage into the displayed child; that page must already exist in
			// m_listAllPageInfos, and callers check the list size before calling.
			View view = m_Flipper.getCurrentView();
			
			synchronized (m_listAllPageInfos) {
			// m_listPageInfo is what the click cases read, so it must follow the page on screen.
			m_listPageInfo = this.m_listAllPageInfos.get(m_nNowPage);
			
			int pageSize = m_listPageInfo.size();
			// A short page first hides and disables all seven rows; the loop below shows the
			// filled ones, so the leftover rows stay hidden. A full page skips this step.
			if (pageSize > 0 && pageSize < m_nNowCount){
				for(int j = 0 ;j < m_nNowCount ; j++){
					RelativeLayout ring_item = (RelativeLayout) view.findViewById(this.resID[j]);
					ring_item.setVisibility(View.INVISIBLE);
					ring_item.setEnabled(false);
				}
			}
			
			for (int i = 0; i < pageSize ; i ++) {
				
					//防数据越界
					if (i < m_nNowCount){
						RelativeLayout ring_item = (RelativeLayout) view.findViewById(this.resID[i]);
						//隔行背景颜色
						if(i%2==0){
							ring_item.setBackgroundResource(R.color.item_alpha);
						}
						
						ring_item.setVisibility(View.VISIBLE);
						ring_item.setEnabled(true);
						ImageView imagering_play = (ImageView) ring_item.findViewById(this.resitemID[i][0]);
						ImageView imagering_download = (ImageView) ring_item.findViewById(this.resitemID[i][1]);
						ScrollForeverTextView ring_name_txt = (ScrollForeverTextView) ring_item.findViewById(R.id.ring_name_txt);
						TextView trip_size_txt = (TextView) ring_item.findViewById(R.id.trip_size_txt);
						TextView ring_calls_integration = (TextView) ring_item.findViewById(R.id.ring_calls_integration);
						
						ImageView view1 = (ImageView) ring_item.findViewById(R.id.hot_ring);
						ImageView view2 = (ImageView) ring_item.findViewById(R.id.new_ring);
						
						ring_name_txt.setText(m_listPageInfo.get(i).getRingname());
						int ringsize = m_listPageInfo.get(i).getRingtime();
						// Formats seconds as mm:ss digit by digit. Example: 125 gives minutes 2 as
						// "0","2" and seconds 5 as "0","5", so "02:05".
						trip_size_txt.setText(""+ringsize/60/10 + ringsize/60%10+":"+ringsize%60/10+ringsize%60%10 );
						if(m_listPageInfo.get(i).getPrice()==0){
							ring_calls_integration.setText("免费");
						}else {
							ring_calls_integration.setText(m_listPageInfo.get(i).getPrice()+"空空币");
						}
						
						// Only the row recorded in historyPage/historySize shows the playing icon,
						// and only while m_stepPay is 1; every other row shows the play icon.
						if(RingActivity.m_stepPay==1&&this.m_nNowPage==historyPage&&i==historySize){
							imagering_play.setImageResource(R.drawable.music);
						}else{
							imagering_play.setImageResource(R.drawable.music_play);
						}
						
						
						// Status picks the action icon: 3 set, 1 download, 0 buy, 2 downloading.
						if(m_listPageInfo.get(i).getStatus() == 3){  //下载完成
							imagering_download.setImageResource(R.drawable.ring_set);
						}
						else if(m_listPageInfo.get(i).getStatus() == 1){//可以下载
							imagering_download.setImageResource(R.drawable.download);
						}
						else if(m_listPageInfo.get(i).getStatus() == 0){//去购买
							imagering_download.setImageResource(R.drawable.buy);
						}
						else if(m_listPageInfo.get(i).getStatus() == 2){//下载中
							imagering_download.setImageResource(R.drawable.ring_download);
						}
					}
				}	
			}
			
			//刷新页面的总页面和跳转页面
			page_txt = (TextView) view.findViewById(R.id.page_txt);
			// One-based page label over the total held. Example: third page of 12 shows "3/12".
			page_txt.setText((m_nNowPage+1)+"/"+this.m_nPagePart);
			
			//刷新是否为播放语句
			RingActivity.ring_bottom_bar = (RelativeLayout) view.findViewById(R.id.ring_bottom_bar);
			RingActivity.layout_bottom_bar = (RelativeLayout) view.findViewById(R.id.layout_bottom_bar);
			
			RingActivity.ring_play_pause = (ImageView ) view.findViewById(R.id.ring_play_pause);
			RingActivity.ring_next= (ImageView ) view.findViewById(R.id.ring_next);
			RingActivity.ring_time = (TextView ) view.findViewById(R.id.ring_time);
			RingActivity.ring_sound_seekbar = (SeekBar ) view.findViewById(R.id.ring_sound_seekbar);
			RingActivity.ring_sound_seekbar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener()
			{	
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

					// On release the progress becomes the player's position and it seeks; at 99 or
					// more the player is closed first.
					ringPlayer.curPoint=seekBar.getProgress();
					if(ringPlayer.curPoint>=99){ //进度大于等于 99 关闭
						closeMediaPlayer();
					}
					ringPlayer.seekMusic();
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
				
				 
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
				}
			});
			
			
			RingActivity.ring_close = (ImageView ) view.findViewById(R.id.ring_close);
			RingActivity.ring_play_pause.setOnClickListener(RingActivity.this);
			RingActivity.ring_next.setOnClickListener(RingActivity.this);
			RingActivity.ring_close.setOnClickListener(RingActivity.this);
			
			// The player bar replaces the normal bottom bar only while a preview is playing.
			if(RingActivity.m_stepPay==1){
				RingActivity.ring_bottom_bar.setVisibility(View.VISIBLE);
				RingActivity.layout_bottom_bar.setVisibility(View.GONE);
			}else{
				RingActivity.ring_bottom_bar.setVisibility(View.GONE);
				RingActivity.layout_bottom_bar.setVisibility(View.VISIBLE);
			}
			
		}
		
		/**
		 * 添加翻页动画
		 * @param resId 用动画方式的资源
		 * @return 返回动画
		 */
		private Animation getAnimationTranslate(int resId) {
			// Used as the out-animation of both turn commands. When it ends, the new page is bound
			// and both turn flags are released, which re-enables swiping and clicks.
			Animation animation = AnimationUtils.loadAnimation(this, resId);
			animation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					initNowPageText();
					m_bIsCanTurn = true;
					turn = false;
				}
			});	 
			return animation;
		}
		
		/**
		 * 播放铃声，currentView是当前屏幕的View，有可能翻动过屏幕
		 * @param url
		 * @param id
		 * @param i 0点击,1点击播放切换
		 * @param size
		 * @param time
		 */
		private void playRing(String url ,int id , int i,int size,int time,int ringid) {
			
			// Reports a listen for this ringtone on a background task; its result does not affect
			// playback.
			new GetListentCountTask(ringid).execute();
			
			// Play starts immediately, so the pause icon and the playing flag are set before
			// streaming begins.
			RingActivity.ring_play_pause.setImageResource(R.drawable.ring_play);	
			RingActivity.m_stepPay = 1;
		
			//根据m_nNowPage 判断 显示当前点击的Flipper还是历史被点击Flipper
			View view;
			// i is 0 for a tap on a row of the page showing, and the tap position becomes the
			// playing position. For 1 (next button) the caller already advanced
			// historyPage/historySize.
			if(i==0){
				view= m_Flipper.getCurrentView();
				this.historyPage = this.m_nNowPage;
				this.historySize = id;
			}else{
				// If the user has turned away from the playing page, the row is looked up in the
				// child that held it before instead of the one showing.
				if(this.m_nNowPage==this.historyPage){
					view= m_Flipper.getCurrentView();
				}else{
					view= this.m_historyFather;
				}
			}
			
			// Uses whichever bar initNowPageText bound last, which is the current child's.
			RingActivity.ring_bottom_bar.setVisibility(View.VISIBLE);
			RingActivity.layout_bottom_bar.setVisibility(View.GONE);
			
			// The row's play button is disabled while it plays, so it cannot be restarted until
			// another row plays or the player closes.
			RelativeLayout ring_item = (RelativeLayout) view.findViewById(this.resID[id]);
			ImageView imagering_play = (ImageView) ring_item.findViewById(this.resitemID[id][0]);
			imagering_play.setImageResource(R.drawable.music);
			imagering_play.setEnabled(false);
			
			// The previously playing row's icon and button are restored through its stored child,
			// which may be off screen.
			if(m_relativeResid!=0){
			//恢复上次的点击
				RelativeLayout history_ring_item = (RelativeLayout) m_historyFather.findViewById(m_relativeResid);
				ImageView history_imagering_play = (ImageView) history_ring_item.findViewById(m_imagePlayResid);
				history_imagering_play.setImageResource(R.drawable.music_play);
				history_imagering_play.setEnabled(true);
			}
			
			// Recorded so the next playRing or closeMediaPlayer can restore this row.
			m_relativeResid = this.resID[id];
			m_imagePlayResid = this.resitemID[id][0];
			m_historyFather = view;
			
			try
			{
				// The old player is interrupted before the new one starts streaming. An
				// IOException is only logged, and the icons stay in playing state.
				if(ringPlayer!=null){
					ringPlayer.interrupt();
				}
				ringPlayer = new RingPlayer(this);
				ringPlayer.startStreaming(url,size,time,ringid);
				LogUtil.d(TAG, "TUDE---url="+url+" size="+size+" time="+time);
			} 
			catch (IOException e)
			{
				Log.e(getClass().getName(), "Error starting to stream audio.", e);
			}			
		}
		
		/**
		 * Static so it can be called without an instance; it relies on the static bar views that
		 * initNowPageText bound. It stops playback if running, swaps the bars back, restores the
		 * playing row and clears every tracking field.
		 */
		public static void closeMediaPlayer(){
			RingActivity.m_stepPay = 0;
			if(ringPlayer!=null&&ringPlayer.getMediaPlayer()!=null&&ringPlayer.getMediaPlayer().isPlaying()){
				ringPlayer.getMediaPlayer().stop();
			}
			
			RingActivity.ring_bottom_bar.setVisibility(View.GONE);
			RingActivity.layout_bottom_bar.setVisibility(View.VISIBLE);
			if(m_historyFather!=null){
				RelativeLayout history_ring_item = (RelativeLayout) m_historyFather.findViewById(m_relativeResid);
				if(history_ring_item!=null){
					ImageView history_imagering_play = (ImageView) history_ring_item.findViewById(m_imagePlayResid);
					history_imagering_play.setImageResource(R.drawable.music_play);
					history_imagering_play.setEnabled(true);
				}	
			}
			
			
			m_relativeResid = 0;
			m_imagePlayResid = 0;
			m_historyFather = null;
			historyPage = 0;historySize = 0;
		}
		
		
		@Override  
	    protected void onDestroy() {
			// The static fields outlive this activity; clearing them keeps a later instance from
			// starting with this one's playing flag and views.
			RingActivity.m_stepPay = 0;
			if(ringPlayer!=null&&ringPlayer.getMediaPlayer()!=null&&ringPlayer.getMediaPlayer().isPlaying()){
				ringPlayer.getMediaPlayer().stop();
			}
			
			ringPlayer = null;
			m_relativeResid = 0;
			m_imagePlayResid = 0;
			m_historyFather = null;
			historyPage = 0;historySize = 0;
	        super.onDestroy();
	    }
		
		    
		@Override
		public void finish() {
			// Stops playback on every finish path, not only the back button.
			RingActivity.m_stepPay = 0;
			if(ringPlayer!=null&&ringPlayer.getMediaPlayer()!=null&&ringPlayer.getMediaPlayer().isPlaying()){
				ringPlayer.getMediaPlayer().stop();
			}
			super.finish();
		}

		@Override
		public void onClick(View v) {
			// Cases 101–107 and 201–207 rely on initResid's ids; the remaining cases use the ids
			// from the page layout.
			switch (v.getId()) {
			case R.id.back_img: //返回
				RingActivity.m_stepPay = 0;
				if(ringPlayer!=null&&ringPlayer.getMediaPlayer()!=null&&ringPlayer.getMediaPlayer().isPlaying()){
					ringPlayer.getMediaPlayer().stop();
				}
				finish();
				break;
			case R.id.refresh_img://刷新
				// Refresh runs only when no turn is in progress and the network check passes; in
				// any other case the network toast is shown.
				if (!turn && NetworkUtil.checkNetwork(RingActivity.this)) {
					handler.sendEmptyMessage(HANDLER_MSG_TWO);
				} else {
					Toast.makeText(RingActivity.this, getResources().getString(R.string.toast_network_idel), Toast.LENGTH_SHORT).show();
				}
				break;
				
			case R.id.ring_play_pause:   //暂停或者启动播放器
					
					if(turn)return;
					// Toggles the current player: pause if playing, otherwise resume and restart
					// the progress updater. Without a player nothing happens.
					if(ringPlayer!=null){
						
						if(ringPlayer.getMediaPlayer().isPlaying()){   // 点击则暂停
							RingActivity.ring_play_pause.setImageResource(R.drawable.ring_pause);
							ringPlayer.getMediaPlayer().pause();
						}else{   // 没有点击 暂停
							RingActivity.ring_play_pause.setImageResource(R.drawable.ring_play);
							ringPlayer.getMediaPlayer().start();
							ringPlayer.startPlayProgressUpdater();
						}
					}
					break;
				
				
				
			case R.id.ring_next:   //播放 下一首
					
					// Advances to the next row. Example: page 1 slot 6 becomes slot 7; 7 + 1*7 =
					// 14 is below a total of 42, so it wraps to page 2 slot 0.
					if(turn)return;
					historySize++;
					// Global index is historyPage*7 + historySize; at or past the total held there
					// is no next row.
					if(historySize+(historyPage*m_nNowCount)<m_nCountPart){
						
						// Past slot 6 the playing position moves to the first row of the next
						// page.
						if(historySize>6){
							
							historySize=0;
							historyPage++;
							// Only when the user is viewing the page that just finished does the
							// list turn along with playback. The same prefetch rule as the swipe
							// handler applies, with 42/7 = 6.
							if(m_nNowPage==(historyPage-1)){
								
								if (m_nNowPage < m_nPagePart -1) { //自动翻页
									gestureTurnLeftCmd();
								} else {
									Toast.makeText(this, "已经是最后一页", Toast.LENGTH_SHORT).show();
								}
								
								//加载更多页
								if (m_nCountPart % m_nCount == 0 && ringsize != 0) {
									if ((m_nNowPage + 2) % (m_nCount/m_nNowCount) == 0) {
										new GetDataTask().execute();
									}
								}								
							}
						}
						// The row is read from the stored pages, not the current child, so it
						// works when the user is on another page.
						Ringinfo ringinfo = m_listAllPageInfos.get(historyPage).get(historySize);
						playRing(ringinfo.getRingurl(),historySize, 1,ringinfo.getRingsize(),ringinfo.getRingtime(),ringinfo.getRingid());
					}else{
						Toast.makeText(this, "已经是最后一一首歌了", Toast.LENGTH_SHORT).show();
					}
				break;
			case R.id.ring_close:
				//是否为播放状态
				if(turn)return;
				// closeMediaPlayer also clears this flag and the tracking fields.
				RingActivity.m_stepPay = 0;
				closeMediaPlayer();
				break;
				
			// Cases 101–107 play slot 0–6 of the page showing. Slots beyond a short page are
			// hidden by initNowPageText, so their buttons are not shown.
			case 101: //第1首 播放
				if(turn)return;
				if(m_listPageInfo!=null&&m_listPageInfo.get(0)!=null){
					playRing(m_listPageInfo.get(0).getRingurl(), 0, 0,m_listPageInfo.get(0).getRingsize(),m_listPageInfo.get(0).getRingtime(),m_listPageInfo.get(0).getRingid());
				}
				
				break;
				
			case 102: //第2首 播放
				if(turn)return;
				if(m_listPageInfo!=null&&m_listPageInfo.get(1)!=null){
					playRing(m_listPageInfo.get(1).getRingurl(), 1, 0,m_listPageInfo.get(1).getRingsize(),m_listPageInfo.get(1).getRingtime(),m_listPageInfo.get(1).getRingid());
				}
				
				break;
				
			case 103: //第3首 播放
				if(turn)return;
				if(m_listPageInfo!=null&&m_listPageInfo.get(2)!=null){
					playRing(m_listPageInfo.get(2).getRingurl(), 2, 0,m_listPageInfo.get(2).getRingsize(),m_listPageInfo.get(2).getRingtime(),m_listPageInfo.get(2).getRingid());
				}
				
				break;
			case 104: //第4首 播放
				if(turn)return;
				if(m_listPageInfo!=null&&m_listPageInfo.get(3)!=null){
					playRing(m_listPageInfo.get(3).getRingurl(), 3, 0,m_listPageInfo.get(3).getRingsize(),m_listPageInfo.get(3).getRingtime(),m_listPageInfo.get(3).getRingid());
				}
				
				break;
			case 105: //第5首 播放
				if(turn)return;
				if(m_listPageInfo!=null&&m_listPageInfo.get(4)!=null){
					playRing(m_listPageInfo.get(4).getRingurl(), 4, 0,m_listPageInfo.get(4).getRingsize(),m_listPageInfo.get(4).getRingtime(),m_listPageInfo.get(4).getRingid());
				}
				
				break;
				
			case 106: //第6首 播放
				if(turn)return;
				if(m_listPageInfo!=null&&m_listPageInfo.get(5)!=null){
					playRing(m_listPageInfo.get(5).getRingurl(), 5, 0,m_listPageInfo.get(5).getRingsize(),m_listPageInfo.get(5).getRingtime(),m_listPageInfo.get(5).getRingid());
				}
				
				break;
				
			case 107: //第7首 播放
				if(turn)return;
				if(m_listPageInfo!=null&&m_listPageInfo.get(6)!=null){
					playRing(m_listPageInfo.get(6).getRingurl(), 6, 0,m_listPageInfo.get(6).getRingsize(),m_listPageInfo.get(6).getRingtime(),m_listPageInfo.get(6).getRingid());
				}
				
				break;
				
			// Action button for slot 0; it needs m_listPageInfo and a network connection, even to
			// set a downloaded file. Status 0 starts a purchase, 1 queues the download, 2 shows a
			// toast, 3 opens the set popup.
			case 201: //购买
				if(turn)return;

				if(m_listPageInfo!=null&&m_listPageInfo.get(0)!=null
					&&(NetworkUtil.checkNetwork(this))){
					final Ringinfo info = m_listPageInfo.get(0);
					// buyRing gets the slot, so the later purchase message can find this row.
					if(info.getStatus()==0){ //0是去购买
							buyRing(info,0);
					}else{
						// The status goes to 2 before queuing so a repeated tap only shows the
						// toast; the page and slot passed to addTask come back in the completion
						// message.
						if(info.getStatus()==1){ //1是可以下载
							//进行下载
							m_listPageInfo.get(0).setStatus(2);
							ImageView img = (ImageView) m_Flipper.getCurrentView().findViewById(this.resitemID[0][1]);
							img.setImageResource(R.drawable.ring_download);
							ring_taskManager.addTask(info, this.m_nNowPage, 0);
						}else{
							if(info.getStatus()==2){  // 下载中
								Toast.makeText(this,"下载中..",Toast.LENGTH_SHORT).show();
							}
							else{
								if(info.getStatus()==3){  // 下载完成 设置
									initPopSetView(info);
									popSetView.showAtLocation(getHomeLayout(), Gravity.CENTER, 0, 0);
								}
							}
						}
					}
				}
				break;
			
				
				
				
			// Slots 202–207 repeat the 201 flow with their own index; that index must match in
			// get, resitemID, buyRing and addTask, or completions would update the wrong row.
			case 202: //购买
				if(turn)return;
				
				if(m_listPageInfo!=null&&m_listPageInfo.get(1)!=null
					&&(NetworkUtil.checkNetwork(this))){
					
					final Ringinfo info = m_listPageInfo.get(1);
					if(info.getStatus()==0){ //0是去购买
							buyRing(info,1);
					}else{
						if(info.getStatus()==1){ //1是可以下载
							//进行下载
							m_listPageInfo.get(1).setStatus(2);
							ImageView img = (ImageView) m_Flipper.getCurrentView().findViewById(this.resitemID[1][1]);
							img.setImageResource(R.drawable.ring_download);
							ring_taskManager.addTask(info, this.m_nNowPage, 1);
						}else{
							if(info.getStatus()==2){  // 下载中
								Toast.makeText(this,"下载中..",Toast.LENGTH_SHORT).show();
							}
							else{
								if(info.getStatus()==3){  // 下载完成 设置
									initPopSetView(info);
									popSetView.showAtLocation(getHomeLayout(), Gravity.CENTER, 0, 0);
								}
							}
						}
					}
				}
			
				break;
				
				
				
			case 203: //购买
				if(turn)return;
				if(m_listPageInfo!=null&&m_listPageInfo.get(2)!=null
					&&(NetworkUtil.checkNetwork(this))){
					final Ringinfo info = m_listPageInfo.get(2);
					if(info.getStatus()==0){ //0是去购买
							buyRing(info,2);
					}else{
						if(info.getStatus()==1){ //1是可以下载
							//进行下载
							m_listPageInfo.get(2).setStatus(2);
							ImageView img = (ImageView) m_Flipper.getCurrentView().findViewById(this.resitemID[2][1]);
							img.setImageResource(R.drawable.ring_download);
							ring_taskManager.addTask(info, this.m_nNowPage, 2);
						}else{
							if(info.getStatus()==2){  // 下载中
								Toast.makeText(this,"下载中..",Toast.LENGTH_SHORT).show();
							}
							else{
								if(info.getStatus()==3){  // 下载完成 设置
									initPopSetView(info);
									popSetView.showAtLocation(getHomeLayout(), Gravity.CENTER, 0, 0);
								}
							}
						}
					}
				}
				
				break;
				
				
				
			case 204: //购买
				if(turn)return;
				if(m_listPageInfo!=null&&m_listPageInfo.get(3)!=null
					&&(NetworkUtil.checkNetwork(this))){
					final Ringinfo info = m_listPageInfo.get(3);
					if(info.getStatus()==0){ //0是去购买
							buyRing(info,3);
					}else{
						if(info.getStatus()==1){ //1是可以下载
							//进行下载
							m_listPageInfo.get(3).setStatus(2);
							ImageView img = (ImageView) m_Flipper.getCurrentView().findViewById(this.resitemID[3][1]);
							img.setImageResource(R.drawable.ring_download);
							ring_taskManager.addTask(info, this.m_nNowPage, 3);
						}else{
							if(info.getStatus()==2){  // 下载中
								Toast.makeText(this,"下载中..",Toast.LENGTH_SHORT).show();
							}
							else{
								if(info.getStatus()==3){  // 下载完成 设置
									initPopSetView(info);
									popSetView.showAtLocation(getHomeLayout(), Gravity.CENTER, 0, 0);
								}
							}
						}
					}
				}
				
				break;
				
				
				
			case 205: //购买
				if(turn)return;
				if(m_listPageInfo!=null&&m_listPageInfo.get(4)!=null
					&&(NetworkUtil.checkNetwork(this))){
					final Ringinfo info = m_listPageInfo.get(4);
					if(info.getStatus()==0){ //0是去购买
							buyRing(info,4);
					}else{
						if(info.getStatus()==1){ //1是可以下载
							//进行下载
							m_listPageInfo.get(4).setStatus(2);
							ImageView img = (ImageView) m_Flipper.getCurrentView().findViewById(this.resitemID[4][1]);
							img.setImageResource(R.drawable.ring_download);
							ring_taskManager.addTask(info, this.m_nNowPage, 4);
						}else{
							if(info.getStatus()==2){  // 下载中
								Toast.makeText(this,"下载中..",Toast.LENGTH_SHORT).show();
							}
							else{
								if(info.getStatus()==3){  // 下载完成 设置
									initPopSetView(info);
									popSetView.showAtLocation(getHomeLayout(), Gravity.CENTER, 0, 0);
								}
							}
						}
					}
				}
				
				break;
				
				
				
			case 206: //购买
				if(turn)return;
				if(m_listPageInfo!=null&&m_listPageInfo.get(5)!=null
					&&(NetworkUtil.checkNetwork(this))){
					final Ringinfo info = m_listPageInfo.get(5);
					if(info.getStatus()==0){ //0是去购买
							buyRing(info,5);
					}else{
						if(info.getStatus()==1){ //1是可以下载
							//进行下载
							m_listPageInfo.get(5).setStatus(2);
							ImageView img = (ImageView) m_Flipper.getCurrentView().findViewById(this.resitemID[5][1]);
							img.setImageResource(R.drawable.ring_download);
							ring_taskManager.addTask(info, this.m_nNowPage, 5);
						}else{
							if(info.getStatus()==2){  // 下载中
								Toast.makeText(this,"下载中..",Toast.LENGTH_SHORT).show();
							}
							else{
								if(info.getStatus()==3){  // 下载完成 设置
									initPopSetView(info);
									popSetView.showAtLocation(getHomeLayout(), Gravity.CENTER, 0, 0);
								}
							}
						}
					}
				}
				
				break;
				
				
				
			case 207: //购买
				if(turn)return;
				if(m_listPageInfo!=null&&m_listPageInfo.get(6)!=null
					&&(NetworkUtil.checkNetwork(this))){
					final Ringinfo info = m_listPageInfo.get(6);
					if(info.getStatus()==0){ //0是去购买
							buyRing(info,6);
					}else{
						if(info.getStatus()==1){ //1是可以下载
							//进行下载
							m_listPageInfo.get(6).setStatus(2);
							ImageView img = (ImageView) m_Flipper.getCurrentView().findViewById(this.resitemID[6][1]);
							img.setImageResource(R.drawable.ring_download);
							ring_taskManager.addTask(info, this.m_nNowPage, 6);
						}else{
							if(info.getStatus()==2){  // 下载中
								Toast.makeText(this,"下载中..",Toast.LENGTH_SHORT).show();
							}
							else{
								if(info.getStatus()==3){  // 下载完成 设置
									initPopSetView(info);
									popSetView.showAtLocation(getHomeLayout(), Gravity.CENTER, 0, 0);
								}
							}
						}
					}
				}
				
				
				
				break;
			default:
				break;
			}

		}

		/**
		 * Formats seconds as m:ss without zero-padding the minutes. Example: 125 gives "2:05", 45
		 * gives "45", and 5 gives "05".
		 */
		public String secondToDate(int second) {
			String time = "";
			int n_time = 0;
			if (second >= 60) {
				n_time = second / 60;
				time += n_time + ":";
				second = second % 60;
			}
			// A negative input skips this step and returns the empty string.
			if (second >= 0) {
				if (second < 10) {
					time += "0" + second;
				} else
					time += second;
			}
			return time;
		}
		
		/**
		 * Sends a listen count for one ringtone id.
		 */
		private class GetListentCountTask extends AsyncTask<Void, Void, Void>{		
			int ringid;
			
			public GetListentCountTask(int id){
				this.ringid = id;
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("ringid", this.ringid);
				
				try {
					// Runs on a background thread; any failure is only logged and playback is
					// unaffected.
					RingDao.setRingListentCount(param);
				} catch (Exception e) {
					LogUtil.e("e:",""+e);
				}
				
				return null;
			}
			
		}

}
