/*
 * Shows an album's pictures as pages of nine thumbnails that the user swipes through, using a
 * flipper of three reusable page views. Background tasks fetch the picture list in batches of 54
 * through PhotoDao, and initData splits the whole list into nine-item page lists. HANDLER_MSG_ONE
 * then hands the current, next and previous pages to DownloadTaskManager, whose replies come back
 * to the same handler to decode a thumbnail into its cell, show the lock image or update the page
 * label. The three flipper children form a ring around the displayed one (next at index + 1,
 * previous at index + 2, modulo 3), and a 27-slot static bitmap cache with one flag per slot
 * tracks which thumbnails must be recycled. A turn runs from the touch callback through
 * gestureTurnLeftCmd or gestureTurnRightCmd to the out-animation's end, which queues downloads and
 * frees the replaced child's bitmaps; turn and m_bIsCanTurn block clicks, swipes and thumbnail
 * writes until then.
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

import net.calmedor.dao.PhotoDao;
import net.calmedor.util.Def;
import net.calmedor.util.DownloadTaskManager;
import net.calmedor.util.LogUtil;
import net.calmedor.util.NetworkUtil;
import net.calmedor.util.PublicFunc;
import net.calmedor.vo.DownloadListItem;
import net.calmedor.vo.MyApplication;
import net.calmedor.vo.Pictures;

public class PhotoSetBrowseActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Command codes for handler are negative; any other what value is read as the id of the
	 * ImageView whose thumbnail file is ready.
	 */
	public static final int HANDLER_MSG_ONE = -1;
	public static final int HANDLER_MSG_TWO = -2;
	public static final int HANDLER_MSG_THREE = -3;
	public static final int HANDLER_MSG_FOUR = -100;
	private final String TAG = "PhotoSetBrowseActivity";
	/**
	 * Rebuilt whole from pictures by initData and onActivityResult, and also the monitor that
	 * keeps a background rebuild from interleaving with reads in MSG_ONE and lastPageCmd. For n
	 * pictures it holds n / 9 + 1 lists, so 18 pictures give lists of 9, 9 and 0 while m_nPagePart
	 * is 2.
	 */
	public static List<List<DownloadListItem>> m_listAllPageInfos = new ArrayList<List<DownloadListItem>>();	//全部页信息容器
	public static List<DownloadListItem> m_listPageInfo = new ArrayList<DownloadListItem>();	//单页信息容器
	public int m_nNowPage = 0;	//当前显示页面
	/**
	 * Page count, rounded up from pictures / 9; the label shows m_nNowPage + 1 over it, and a left
	 * swipe on its last page is refused.
	 */
	private int m_nPagePart = 1;	//总页面
	private TextView m_tvNowPageInfo;	//显示当前显示页面信息
	/**
	 * Every picture fetched so far; the picture in cell k of page p sits at index p * 9 + k, which
	 * onClick relies on.
	 */
	public static List<Pictures> pictures = new ArrayList<Pictures>();
	/**
	 * Batch number sent to PhotoDao as "page"; initData advances it after each request and
	 * RefreshTask resets it to 1.
	 */
	public static int m_nRequestPage = 1;	//请求页码
	/**
	 * 54 is six pages of nine, so the swipe callback's prefetch stride 54 / 9 is 6.
	 */
	public static int m_nRequestPageCount = 54;	//请求每页数量
	public static int m_nRequestAlbid = 0;		//请求相册id
	/**
	 * When a request returns 0 the swipe callback stops starting GetDataTask.
	 */
	public static int m_nLastGetDataCount = 0;		//每次请求的数据量
	private int m_NowSetIndex = 0;//当前图片所在index
	/**
	 * Picture count at the last rebuild; prefetch is tried only while it is a whole number of
	 * batches of m_nRequestPageCount.
	 */
	public static int m_nMaxSize = 0;
	/**
	 * The slot groups in bitmapMemoryRelease, the cell offsets in onClick and the handler binding
	 * in initHandler use the literal 9, so they assume this stays 9.
	 */
	public static int m_nNowCount = 9;//每页显示大小
	/**
	 * Read from the launching bundle, passed to the download manager, and when true keeps pictures
	 * whose billstatus marks them as paid from opening.
	 */
	private boolean lock = true;	//解锁方式
	//--------------缓存参数----------
	public static Bitmap m_linkedListBitmapQuote[] = new Bitmap[27];//图片资源缓存数据池
	/**
	 * Flag per cache slot: 1 means the slot holds a placeholder and may take a thumbnail, 0 means
	 * it holds a decoded thumbnail that must be recycled before reuse. bitmapMemoryRelease frees
	 * slots 9c to 9c + 8 for flipper child c.
	 */
	public static int m_bitmapQuoteSign[] = new int[]{
		  		  		  		  		  1,1,1,1,1,1,1,1,1,//第一页资源缓存标志
		  		  		  		  		  1,1,1,1,1,1,1,1,1,//第二页资源缓存标志
		  		  		  		  		  1,1,1,1,1,1,1,1,1}; //第三页资源缓存标
	private int m_nLeftCount = 1, m_nRightCount = 0;//Animation前进、后退缓存标志
	/**
	 * Compared in the turn commands: a flipper child is replaced only when the new swipe goes the
	 * same way as the last one.
	 */
	public int m_nHistoryGesture = -1;	//用户上次手势，1：向左滑动，2：向右滑动
	/**
	 * View ids of the nine cells in order; an item's position in its page indexes this array, and
	 * lastPageCmd blanks cells through it.
	 */
	private int[] resID = new int[9];	//图片资源id
	public static DownloadTaskManager taskManager;
	/**
	 * Set by the turn commands and read when the out-animation ends: bitmapMemoryRelease frees the
	 * slots of child removeViewIndex only if a child was actually replaced.
	 */
	private boolean hadRemove = false;	//是否移除过view
	private int removeViewIndex = -1;	//移除的view的index
	/**
	 * False from the start of a turn until its out-animation ends; meanwhile new swipes are
	 * refused and ready thumbnails are dropped.
	 */
	private boolean m_bIsCanTurn = true;
	/**
	 * Used both as the request code for the viewer and as the result code onActivityResult waits
	 * for.
	 */
	public static final int RequestCode = 2;//跳转许可
	/**
	 * True from a swipe's touch-up until the turn's animation ends, or cleared at once when no
	 * turn happens; while true, MSG_ONE does nothing and cell clicks are ignored.
	 */
	private boolean turn = true;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(homeLayout);
		// The launching intent must carry a bundle under "bundle"; lock and albid are read before
		// RefreshTask uses albid.
		m_Bundle = getIntent().getBundleExtra("bundle");
		lock = m_Bundle.getBoolean("lock");
		m_nRequestAlbid = m_Bundle.getInt("albid");	//获取相册id
		
		// The handler has to exist before HANDLER_MSG_FOUR is sent below, and this also binds the
		// download manager to it.
		initHandler();	//初始化handler
		
		this.setSupportTurnPage(true);	 //设置支持手势翻页
		
		// Three children make the ring the turn commands rotate through; pages do not get one view
		// each.
		m_Flipper.addView(addTextView(R.layout.photo_set_info_layout));//添加第一页
		m_Flipper.addView(addTextView(R.layout.photo_set_info_layout));//添加第二页
		m_Flipper.addView(addTextView(R.layout.photo_set_info_layout));//添加第三页

		// Queued, so it runs only after onCreate returns: it shows the loading dialog and starts
		// RefreshTask.
		handler.sendEmptyMessage(HANDLER_MSG_FOUR);	//启动拉取图片信息任务
		
		//显示当前页面及 总页面信息
		m_tvNowPageInfo = (TextView) m_Flipper.getCurrentView().findViewById(R.id.page_txt);
		// Shows 1/1 until RefreshTask's result posts HANDLER_MSG_TWO.
		m_tvNowPageInfo.setText((m_nNowPage + 1) + "/" + m_nPagePart);

		m_OnTouchUpCallback = new OnTouchUpCallback()
		{

			@Override
			public void onTouchUpToClick()
			{

			}

			@Override
			public void onTouchUpToTurn(boolean isLeft)
			{
				// Set before the checks so clicks stay blocked while the turn runs; each refusal
				// path below clears it again.
				turn = true;
				if (m_bIsCanTurn)
				{
					if (isLeft)
					{
						if (m_nNowPage + 1 < m_nPagePart)
						{
							gestureTurnLeftCmd();
						}
						else
						{
							turn = false;
							m_Flipper.startAnimation(AnimationUtils.loadAnimation(PhotoSetBrowseActivity.this,
									R.anim.right_shake));
						}

						// Runs after the turn, with m_nNowPage already advanced: with 54 pictures
						// (pages 0 to 5) it fires on arriving at page 4, since (4 + 2) % 6 == 0,
						// one page before the batch runs out. Once the total is no longer a whole
						// number of batches, or the last batch was empty, no more fetches start.
						if (m_nMaxSize % m_nRequestPageCount == 0 && m_nLastGetDataCount != 0
								&& (m_nNowPage + 2) % (m_nRequestPageCount / m_nNowCount) == 0)
						{
							new GetDataTask().execute();
						}
					}
					else
					{
						// Page 0 cannot go further back, so it shakes instead.
						if (m_nNowPage != 0)
						{
							gestureTurnRightCmd();
						}
						else
						{
							turn = false;
							m_Flipper.startAnimation(AnimationUtils.loadAnimation(PhotoSetBrowseActivity.this,
									R.anim.left_shake));
						}
					}
				}
				else
				{
					turn = false;
				}
			}
		};
		// Filled after the pages are added but before any handler message can run, since queued
		// messages wait for onCreate to return.
		resID[0] = R.id.photo_imageView1;
		resID[1] = R.id.photo_imageView2;
		resID[2] = R.id.photo_imageView3;
		resID[3] = R.id.photo_imageView4;
		resID[4] = R.id.photo_imageView5;
		resID[5] = R.id.photo_imageView6;
		resID[6] = R.id.photo_imageView7;
		resID[7] = R.id.photo_imageView8;
		resID[8] = R.id.photo_imageView9;
	}

	/**
	 * 动态增加页面
	 * @param nLayoutResId 页面id
	 * @return
	 */
	private View addTextView(int nLayoutResId)
	{
		// Inflates one page and routes its back, refresh and nine cell clicks to onClick; every
		// flipper child is made here so all share the same listener.
		RelativeLayout TextView = new RelativeLayout(PhotoSetBrowseActivity.this);
		 TextView = (RelativeLayout) getLayoutInflater().inflate(nLayoutResId, null, false);
		//设置监听
		 TextView.findViewById(R.id.back_img).setOnClickListener(this);
		 TextView.findViewById(R.id.refresh_img).setOnClickListener(this);
		 TextView.findViewById(R.id.photo_imageView1).setOnClickListener(this);
		 TextView.findViewById(R.id.photo_imageView2).setOnClickListener(this);
		 TextView.findViewById(R.id.photo_imageView3).setOnClickListener(this);
		 TextView.findViewById(R.id.photo_imageView4).setOnClickListener(this);
		 TextView.findViewById(R.id.photo_imageView5).setOnClickListener(this);
		 TextView.findViewById(R.id.photo_imageView6).setOnClickListener(this);
		 TextView.findViewById(R.id.photo_imageView7).setOnClickListener(this);
		 TextView.findViewById(R.id.photo_imageView8).setOnClickListener(this);
		 TextView.findViewById(R.id.photo_imageView9).setOnClickListener(this);
		 return TextView;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The viewer returns with RequestCode as its result code; its extra "m_nNowPage" is read
		// as the overall index of the last picture shown, not as a page number.
		if (resultCode == RequestCode)
		{
			//==============================
			//在进入查看大图之前取消所有任务
			Message msg = new Message();
			Bundle bundle_ = new Bundle();
			bundle_.putInt("action1", DIALOG_ACTION_LOADING);
			msg.what = MESSAGE_DIALOG;
			msg.obj = getHomeLayout();
			msg.setData(bundle_);
			BaseActivity.getHandler().sendMessage(msg);
			// Re-enables the thumbnail writes that onClick turned off before opening the viewer.
			m_bIsCanShow = true;
			//销毁bitmap
			ImageBrowseActivity.bitmapMemoryRelease();
			//============================
			this.m_NowSetIndex = data.getExtras().getInt("m_nNowPage");//记录当前图片所在位置
			m_listAllPageInfos.clear();
			m_nMaxSize = pictures.size();
			// Same split as initData: n / 9 + 1 lists, the last holding n % 9 items.
			int size1 = pictures.size() / m_nNowCount + 1;
			int size2 = m_nNowCount;
			int p = 0;
			for (int i = 0; i < size1; i++)
			{
				
				m_listPageInfo = new ArrayList<DownloadListItem>();
				if (i + 1 == size1)
				{
					size2 = pictures.size() - (pictures.size() / m_nNowCount) * m_nNowCount;
				}
				for (int j = 0; j < size2; j++)
				{
					DownloadListItem item = new DownloadListItem();
					Pictures picture = pictures.get(p);
					String url = picture.getPicurl();
					// The name is the text between the last "/" and the last ".", keeping the
					// slash: ".../abc.jpg" becomes "/abc.dat". With no "." after the last "/",
					// the name runs to the end of the URL.
					int dot = url.lastIndexOf(".");
					String name = url.substring(url.lastIndexOf("/"), dot > url.lastIndexOf("/") ? dot : url.length());
					item.setFileName(name + ".dat");// 图片名
					item.setID(picture.getPicid());
					item.setPath(Def.PHOTO_PICTURE_CACHE);// 存放路径
					item.setUrl(url);// 图片地址
					// j is the cell position, so resID[j] ties the item to the ImageView of that
					// cell.
					item.setResID(resID[j]);// 资源id
					item.setAlbname("");
					item.setBillstatus(picture.getBillstatus());//是否是收费照片
					m_listPageInfo.add(item);
					p++;
				}
				m_listAllPageInfos.add(m_listPageInfo);
				m_listPageInfo = null;
			}
			// Example: 20 pictures give 3 pages, and returning from picture 13 lands on page 13 /
			// 9 = 1.
			m_nPagePart = m_nMaxSize % m_nNowCount == 0 ? m_nMaxSize / m_nNowCount : m_nMaxSize / m_nNowCount + 1;//页数， setSize:每页显示大小
			m_nNowPage = m_NowSetIndex / m_nNowCount;//当前图片所在页面
			m_listPageInfo = m_listAllPageInfos.get(m_nNowPage);	//取出当前页面的内容
			// All three children are rebuilt and every cache slot is reset, so old thumbnails are
			// dropped rather than matched to the new page.
			m_Flipper.removeAllViews();//移除所有页面
			//重新添加
			m_Flipper.addView(addTextView(R.layout.photo_set_info_layout));//添加第一页
			m_Flipper.addView(addTextView(R.layout.photo_set_info_layout));//添加第二页
			m_Flipper.addView(addTextView(R.layout.photo_set_info_layout));//添加第三页
			for (int i = 0; i < m_bitmapQuoteSign.length; i++)
			{
				m_bitmapQuoteSign[i] = 1;
			}
			for (int i = 0; i < m_linkedListBitmapQuote.length; i++)
			{
				m_linkedListBitmapQuote[i] = BitmapFactory.decodeResource(getResources(), R.drawable.content_loading);
			}
			m_nLeftCount = 1;
			m_nRightCount = 1;
			// The manager is rebound to this handler; MSG_ONE then queues downloads around
			// m_nNowPage and MSG_TWO updates the label.
			taskManager = DownloadTaskManager.getInstance(handler, this, m_nNowCount);
			taskManager.init();
			handler.sendEmptyMessage(HANDLER_MSG_ONE);
			handler.sendEmptyMessage(HANDLER_MSG_TWO);
			// Blanks unused cells at once when the restored page is the last.
			lastPageCmd();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public Handler handler;

	private void initHandler()
	{
		// Created on the UI thread, so messages posted from GetDataTask, RefreshTask or the
		// download manager are all handled there.
		handler = new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				if (msg.what == HANDLER_MSG_ONE)//移动完成
				{
					// Ignored during a turn; the animation-end listener clears turn and sends
					// MSG_ONE again.
					if (turn)
					{
						return false;
					}
					// A single page never animates, so its blank cells are set here.
					if (m_nPagePart == 1)
					{
						lastPageCmd();
					}
					synchronized (m_listAllPageInfos) {
					// Skips when there is no list for the page, for example before the first fetch
					// has finished.
					if (m_nNowPage <= m_listAllPageInfos.size() - 1)
					{
						boolean hadMiddlePage = false;
						m_listPageInfo = m_listAllPageInfos.get(m_nNowPage);
						// info holds the current page padded to nine items, then the next page
						// padded to eighteen in total, then the previous page unpadded; padding
						// items get setIDEL(false), and hadMiddlePage tells the manager whether
						// positions 9 to 17 belong to a next page. Example: on page 1 of 20
						// pictures, info is 9 items of page 1, 2 of page 2 plus 7 padding, then 9
						// of page 0.
						List<DownloadListItem> info = new ArrayList<DownloadListItem>();
						for (DownloadListItem downloadListItem : m_listPageInfo)
						{
							info.add(downloadListItem);
						}
						while (info.size() != m_nNowCount)
						{
							DownloadListItem item = new DownloadListItem();
							item.setIDEL(false);
							info.add(item);
						}
						if ((m_nNowPage + 1) < m_listAllPageInfos.size())
						{
							List<DownloadListItem> temp_list1 = m_listAllPageInfos.get((m_nNowPage + 1));
							for (DownloadListItem downloadListItem : temp_list1)
							{
								info.add(downloadListItem);
							}
							while (info.size() != m_nNowCount * 2)
							{
								DownloadListItem item = new DownloadListItem();
								item.setIDEL(false);
								info.add(item);
							}
							hadMiddlePage = true;
						}
						if ((m_nNowPage - 1) >= 0)
						{
							List<DownloadListItem> temp_list2 = m_listAllPageInfos.get((m_nNowPage - 1));
							for (DownloadListItem downloadListItem : temp_list2)
							{
								info.add(downloadListItem);
							}
						}
						// The page number goes to the manager, which tags its replies with it; the
						// reply branches compare that tag, arg2, with m_nNowPage.
						int nowPage = m_nNowPage;
						// The call happens only while the manager is non-null; onDestroy nulls it.
						if (!"null".equals(PhotoSetBrowseActivity.taskManager)
								&& !"null".equals(info)
								&& PhotoSetBrowseActivity.taskManager != null)
						{
							PhotoSetBrowseActivity.taskManager.addPhotoSetTask(info,nowPage,lock,hadMiddlePage);
						}
					}
					}
				}
				else if (msg.what == HANDLER_MSG_TWO)//移动进入
				{
					// Each child has its own label, so it is read from whichever child is
					// displayed now.
					m_tvNowPageInfo = (TextView) m_Flipper.getCurrentView().findViewById(R.id.page_txt);
					m_tvNowPageInfo.setText((m_nNowPage + 1) + "/" + m_nPagePart);
				}
				else if (msg.what == HANDLER_MSG_THREE)//单个下载完成
				{
					// arg1 is a cell view id and arg2 the page the reply is for; only replies for
					// the visible page change a cell to the lock image.
					if (msg.arg2 == m_nNowPage)
					{
						if(PhotoSetBrowseActivity.this.getPopViewDialog()!=null && PhotoSetBrowseActivity.this.getPopViewDialog().isShowing()){PhotoSetBrowseActivity.this.getPopViewDialog().dismiss();}
						ImageView imgView = (ImageView) m_Flipper.getCurrentView().findViewById(msg.arg1);
						imgView.setImageResource(R.drawable.lock);
						imgView.postInvalidate();
					}

				}
				else if (msg.what == HANDLER_MSG_FOUR)//启动拉取图片信息任务
				{
					
					// Requests the loading dialog through the base activity's handler; the
					// thumbnail branch and RefreshTask dismiss it.
					Message msg1 = new Message();
					Bundle bundle_ = new Bundle();
					bundle_.putInt("action1", DIALOG_ACTION_LOADING);
					msg1.what = MESSAGE_DIALOG;
					msg1.obj = getHomeLayout();
					msg1.setData(bundle_);
					BaseActivity.getHandler().sendMessage(msg1);
					new RefreshTask().execute();
					
				}
				else
				{
					// A thumbnail file is ready: what is the cell's view id, arg2 its page, obj
					// the cache slot, and the data's "fileName" the file in the cache directory.
					if (PhotoSetBrowseActivity.this.getPopViewDialog() != null && PhotoSetBrowseActivity.this.getPopViewDialog().isShowing())
					{
						PhotoSetBrowseActivity.this.getPopViewDialog().dismiss();
					}
					if (m_bIsCanShow)
					{
						// Accepted only when no turn is running, the page is the current one or a
						// neighbour, and the slot is still free (flag not 0), so a slot holding a
						// bitmap is never overwritten.
						if (m_bIsCanTurn
								&& msg.arg2 >= m_nNowPage - 1//Handler注入图片
								&& msg.arg2 <= m_nNowPage + 1
								&& PhotoSetBrowseActivity.m_bitmapQuoteSign[(Integer) msg.obj] != 0)
						{
							Bitmap bitmap = null;
							try
							{
								Bundle b = msg.getData();
								String name = b.getString("fileName");
								File file = new File(Def.PHOTO_PICTURE_CACHE + "/" + name);
								InputStream is = new FileInputStream(file);
								synchronized (is)
								{
									BitmapFactory.Options opt = new BitmapFactory.Options();
									// RGB_565 takes two bytes per pixel instead of the four of
									// ARGB_8888.
									opt.inPreferredConfig = Bitmap.Config.RGB_565;
									// 下面两个字段需要组合使用
									opt.inInputShareable = true;
									opt.inPurgeable = true;
									bitmap = BitmapFactory.decodeStream(is, null, opt);
									is.close();
								}
							} catch (IOException e)
							{
								// On a read failure bitmap stays null, and nothing below changes
								// the cell or the cache.
								e.printStackTrace();
							}

							// The displayed child's cell supplies the target size even when the
							// thumbnail goes to a neighbouring child, which is built from the same
							// layout.
							ImageView ref_imageView = (ImageView) m_Flipper.getCurrentView().findViewById(msg.what);
							ImageView imgView = null;
							// Ring lookup: the next page lives in child (index + 1) % 3 and the
							// previous page in child (index + 2) % 3, matching how the turn
							// commands step the displayed child.
							int index = m_Flipper.indexOfChild(m_Flipper.getCurrentView());
							if (msg.arg2 == m_nNowPage)
							{
								imgView = (ImageView) m_Flipper.getCurrentView().findViewById(msg.what);
							}
							else
							{
								int page = msg.arg2;
								if (page == (m_nNowPage + 1))
								{
									if (index == 0)
									{
										imgView = (ImageView) m_Flipper.getChildAt(1).findViewById(msg.what);
									}
									else if (index == 1)
									{
										imgView = (ImageView) m_Flipper.getChildAt(2).findViewById(msg.what);
									}
									else if (index == 2)
									{
										imgView = (ImageView) m_Flipper.getChildAt(0).findViewById(msg.what);
									}
								}
								else if (page == (m_nNowPage - 1))
								{
									if (index == 0)
									{
										imgView = (ImageView) m_Flipper.getChildAt(2).findViewById(msg.what);

									}
									else if (index == 1)
									{
										imgView = (ImageView) m_Flipper.getChildAt(0).findViewById(msg.what);
									}
									else if (index == 2)
									{
										imgView = (ImageView) m_Flipper.getChildAt(1).findViewById(msg.what);
									}
								}
							}
							if (bitmap != null)
							{
								// 重新调整bitmap
								Bitmap bitmap1 = null;
								// Trims the longer side to the cell's aspect ratio, from the
								// top-left corner. Example: an 800x600 picture in a 300x400 cell
								// gives W = 600 * 0.75 = 450, a 450x600 crop; a 600x800 picture
								// gives H = 600 / 0.75 = 800, the whole picture.
								int W = bitmap.getWidth(),
								H = bitmap.getHeight();
								if (bitmap.getWidth() > bitmap.getHeight())
								{
									W = (int) (H * ((float) ref_imageView.getWidth() / ref_imageView.getHeight()));
								}
								else
								{
									H = (int) (W / ((float) ref_imageView.getWidth() / ref_imageView.getHeight()));
								}
								// A cell with zero width or height gets the picture as decoded.
								if (ref_imageView.getWidth() == 0 || ref_imageView.getHeight() == 0)
								{// 未布局时不裁剪，直接显示
									bitmap1 = bitmap;
								}
								else if (bitmap.getWidth() >= W && bitmap.getHeight() >= H)
								{
									bitmap1 = Bitmap.createBitmap(bitmap, // 原始bitmap
											0, // 起始横坐标
											0, // 起始纵坐标
											W, // 宽度
											H // 高度
											);
								}
								else
								{
									// When the crop would exceed the picture, for example 800x600
									// into a 400x200 cell needing W = 1200, the picture is scaled
									// to the cell's size instead.
									bitmap1 = PublicFunc.zoomImage(bitmap, ref_imageView.getWidth(),
											ref_imageView.getHeight() // 新的高度

									);
								}
								imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
								imgView.setBackgroundResource(R.color.black);
								imgView.setImageBitmap(bitmap1);
								imgView.postInvalidate();
								// Flag 0 marks the slot as holding this bitmap, so
								// bitmapMemoryRelease or releaseAllBitmap will recycle it, and the
								// check above blocks another write.
								m_linkedListBitmapQuote[(Integer) msg.obj] = bitmap1;
								m_bitmapQuoteSign[(Integer) msg.obj] = 0;
								// The decoded bitmap is recycled only when a separate one was
								// made; the zero-size branch keeps the same object, and
								// createBitmap may also return its source.
								if(bitmap1 != bitmap)
								{
									bitmap.recycle();
								}
								
							}

						}
					}
				}
				return false;
			}
		});
		// Bound once here with nine cells per page; onActivityResult rebinds it.
		taskManager = DownloadTaskManager.getInstance(handler, this,9);
		taskManager.init();
	}

	/**
	 * Cleared when a cell opens the viewer and set again on its return; while false, ready
	 * thumbnails are not decoded.
	 */
	private boolean m_bIsCanShow = true;
	private int m_nNext = 1;	//上次翻页方向，1：向左，-1：向右

	/**
	 * 向左滑的缓存刷新
	 */
	private void gestureTurnLeftCmd()
	{
		// Blocks further swipes and thumbnail writes until the out-animation's listener restores
		// it.
		m_bIsCanTurn = false;

		m_nRightCount = 0;
		if ((m_nLeftCount + 1) < 3)
		{
			m_nLeftCount++;
		}
		int index = m_Flipper.indexOfChild(m_Flipper.getCurrentView());
		// On a repeated left swipe the child that held the previous page, (index + 2) % 3, becomes
		// the next page after the move, so it is swapped for a freshly inflated page; its cache
		// slots are freed when the animation ends. Example: showing child 0, child 2 is replaced,
		// the flipper moves to child 1, and child 2 now follows it.
		if (m_nHistoryGesture == 1)
		{
			if (index == 0)
			{
				m_Flipper.removeViewAt(2);
				removeViewIndex = 2;
			}
			else if (index == 1)
			{
				m_Flipper.removeViewAt(0);
				removeViewIndex = 0;
			}
			else if (index == 2)
			{
				m_Flipper.removeViewAt(1);
				removeViewIndex = 1;
			}
			LogUtil.i(TAG, "LEFT=INDEX===" + index + " removeViewIndex===" + removeViewIndex);
			// Re-added at the same index so the ring order is kept.
			m_Flipper.addView(addTextView(R.layout.photo_set_info_layout), removeViewIndex);
			hadRemove = true;
		}
		else
		{
			hadRemove = false;
		}
		m_Flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
		// Only the out-animation carries the listener that finishes the turn.
		m_Flipper.setOutAnimation(getAnimationTranslate(R.anim.push_left_out));
			// 切换到指定的页面
		if(index==2){
			m_Flipper.setDisplayedChild(0);
		}else{
			m_Flipper.setDisplayedChild((index + 1));
		}
		m_nHistoryGesture = 1;
		//==============================
		m_nNowPage++;
		
		//============================
		m_tvNowPageInfo = (TextView) m_Flipper.getCurrentView().findViewById(R.id.page_txt);
		m_tvNowPageInfo.setText((m_nNowPage + 1) + "/" + m_nPagePart);
		m_nNext = 1;
	}

	/**
	 * 向右移动缓存刷新
	 */
	private void gestureTurnRightCmd()
	{
		// Mirror of gestureTurnLeftCmd: on a repeated right swipe, child (index + 1) % 3 becomes
		// the previous page after the move and is replaced, and the displayed child steps back,
		// wrapping from 0 to 2. Example: showing child 0, child 1 is replaced and child 2 is
		// shown.
		m_bIsCanTurn = false;
		m_nLeftCount = 0;
		if ((m_nRightCount + 1) < 3)
		{
			m_nRightCount++;
		}
		int index = m_Flipper.indexOfChild(m_Flipper.getCurrentView());
		if (m_nHistoryGesture == 2)
		{
			if (index == 0)
			{
				m_Flipper.removeViewAt(1);
				removeViewIndex = 1;
			}
			else if (index == 1)
			{
				m_Flipper.removeViewAt(2);
				removeViewIndex = 2;
			}
			else if (index == 2)
			{
				m_Flipper.removeViewAt(0);
				removeViewIndex = 0;
			}
			LogUtil.i(TAG, "RIGHT=INDEX===" + index + " removeViewIndex===" + removeViewIndex);
			m_Flipper.addView(addTextView(R.layout.photo_set_info_layout), removeViewIndex);
			hadRemove = true;
		}
		else
		{
			hadRemove = false;
		}
		m_Flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
		m_Flipper.setOutAnimation(getAnimationTranslate(R.anim.push_right_out));
		if(index==0){
			m_Flipper.setDisplayedChild(2);
		}else{
			m_Flipper.setDisplayedChild((index - 1));
		}
		m_nHistoryGesture = 2;
		m_nNowPage--;
		m_tvNowPageInfo = (TextView) m_Flipper.getCurrentView().findViewById(R.id.page_txt);
		m_tvNowPageInfo.setText((m_nNowPage + 1) + "/" + m_nPagePart);
		m_nNext = -1;
	}

	/**
	 * Loads an animation and attaches the listener that completes a turn; the turn commands use it
	 * only for the outgoing page.
	 */
	public Animation getAnimationTranslate(int id)
	{
		Animation animation = AnimationUtils.loadAnimation(PhotoSetBrowseActivity.this, id);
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
				// Order: blank the new page's unused cells, clear turn so MSG_ONE is not ignored,
				// queue downloads, free the replaced child's bitmaps, and only then allow the next
				// swipe.
				lastPageCmd();
				turn = false;
				handler.sendEmptyMessage(HANDLER_MSG_ONE);
				bitmapMemoryRelease();

				m_bIsCanTurn = true;
			}

		});

		return animation;
	}
	/**
	 * Frees the nine cache slots of the child replaced in the last turn (0-8 for child 0, 9-17 for
	 * child 1, 18-26 for child 2), recycling only slots flagged 0 and marking them free; does
	 * nothing if no child was replaced.
	 */
	private synchronized void bitmapMemoryRelease(){
		//检查bitmap的标志位是否被使用过并进行释放
		if (hadRemove)
		{
			//根据当前页面显示的位置  确定显示位置缓存信息的index    确定旧数据下载缓存的index
			if (removeViewIndex == 0)
			{
				for (int i = 0; i < 9; i++)
				{
					if (m_bitmapQuoteSign[i] == 0)
					{
						if (!m_linkedListBitmapQuote[i].isRecycled())
						{
							m_linkedListBitmapQuote[i].recycle();
						}
						m_bitmapQuoteSign[i] = 1;
					}
				}
			}
			else if (removeViewIndex == 1)
			{

				for (int i = 9; i < 18; i++)
				{
					if (m_bitmapQuoteSign[i] == 0)
					{
						if (!m_linkedListBitmapQuote[i].isRecycled())
						{
							m_linkedListBitmapQuote[i].recycle();
						}
						m_bitmapQuoteSign[i] = 1;
					}
				}
			}
			else if (removeViewIndex == 2)
			{

				for (int i = 18; i < 27; i++)
				{
					if (m_bitmapQuoteSign[i] == 0)
					{
						if (!m_linkedListBitmapQuote[i].isRecycled())
						{
							m_linkedListBitmapQuote[i].recycle();
						}
						m_bitmapQuoteSign[i] = 1;
					}
				}
			}
		}
	}
	/**
	 * 回收所有内存
	 */
	static synchronized void releaseAllBitmap(){
		// Recycles every slot flagged as holding a thumbnail and marks it free; onDestroy and
		// RefreshTask call it.
		for (int i = 0; i < 27; i++)
		{
			if (m_bitmapQuoteSign[i] == 0)
			{
				if (!m_linkedListBitmapQuote[i].isRecycled())
				{
					m_linkedListBitmapQuote[i].recycle();
				}
				m_bitmapQuoteSign[i] = 1;
			}
		}
	}
	/**
	 * 最后一页显示统一处理
	 */
	private void lastPageCmd()
	{
		// Locked because initData may be rebuilding the page lists on a background thread.
		synchronized (m_listAllPageInfos) {
		if (m_listAllPageInfos.size() > 0 && m_nNowPage + 1 == m_nPagePart)
		{
			// Acts only on the last page: cells from position lastPageCount to 8 get the empty
			// background, each lower count passing one more test. Example: 5 pictures blank cells
			// 5 to 8. Position 0 is never blanked.
			int lastPageCount = m_listAllPageInfos.get(m_nNowPage).size();
			//获取当前正在显示的View
			View view = m_Flipper.getCurrentView();
			ImageView imageView;
			if (lastPageCount <= 8)
			{
				imageView = (ImageView) view.findViewById(resID[8]);
				imageView.setImageResource(R.drawable.photo_null_bg);
			}
			if (lastPageCount <= 7)
			{
				imageView = (ImageView) view.findViewById(resID[7]);
				imageView.setImageResource(R.drawable.photo_null_bg);
			}
			if (lastPageCount <= 6)
			{
				imageView = (ImageView) view.findViewById(resID[6]);
				imageView.setImageResource(R.drawable.photo_null_bg);
			}
			if (lastPageCount <= 5)
			{
				imageView = (ImageView) view.findViewById(resID[5]);
				imageView.setImageResource(R.drawable.photo_null_bg);
			}
			if (lastPageCount <= 4)
			{
				imageView = (ImageView) view.findViewById(resID[4]);
				imageView.setImageResource(R.drawable.photo_null_bg);
			}
			if (lastPageCount <= 3)
			{
				imageView = (ImageView) view.findViewById(resID[3]);
				imageView.setImageResource(R.drawable.photo_null_bg);
			}
			if (lastPageCount <= 2)
			{
				imageView = (ImageView) view.findViewById(resID[2]);
				imageView.setImageResource(R.drawable.photo_null_bg);
			}
			if (lastPageCount <= 1)
			{
				imageView = (ImageView) view.findViewById(resID[1]);
				imageView.setImageResource(R.drawable.photo_null_bg);
			}
		}
		}
	}

	/**
	 * Runs on a background thread from GetDataTask and RefreshTask: it requests one batch for the
	 * album, then re-splits the whole pictures list, earlier batches included, under the lock.
	 * Exceptions are only logged.
	 */
	private void initData()
	{
		try
		{
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("userid", MyApplication.getUserinfo().getUserid());// 用户id
			param.put("page", m_nRequestPage);// 页码
			param.put("count", m_nRequestPageCount);// 显示条数
			param.put("albid", m_nRequestAlbid);// 相册id
			// The return value becomes the batch size the swipe prefetch checks; m_nRequestPage
			// advances after any request that returns.
			m_nLastGetDataCount = PhotoDao.getPictureList(param, pictures);//获取本次请求的数据量
			m_nRequestPage++;
			synchronized (m_listAllPageInfos) {
			m_listAllPageInfos.clear();
			m_nMaxSize = pictures.size();
			// n pictures give n / 9 + 1 lists, and only the last is cut to n % 9 items; 58 gives
			// six full lists and one of 4.
			int size1 = pictures.size() / m_nNowCount + 1;
			int size2 = m_nNowCount;
			int p = 0;
			for (int i = 0; i < size1; i++)
			{
				m_listPageInfo = new ArrayList<DownloadListItem>();
				if (i + 1 == size1)
				{
					size2 = m_nMaxSize - (m_nMaxSize / m_nNowCount) * m_nNowCount;
				}
				for (int j = 0; j < size2; j++)
				{
					DownloadListItem item = new DownloadListItem();
					Pictures picture = pictures.get(p);
					String url = picture.getPicurl();
					int dot = url.lastIndexOf(".");
					String name = url.substring(url.lastIndexOf("/"), dot > url.lastIndexOf("/") ? dot : url.length());
					item.setFileName(name + ".dat");// 图片名
					item.setID(picture.getPicid());
					item.setPath(Def.PHOTO_PICTURE_CACHE);// 存放路径
					item.setUrl(url);// 图片地址
					item.setResID(resID[j]);// 资源id
					item.setAlbname("");
					item.setBillstatus(picture.getBillstatus());//是否是收费照片
					m_listPageInfo.add(item);
					p++;
				}
				m_listAllPageInfos.add(m_listPageInfo);
				m_listPageInfo = null;
			}
			m_nPagePart = m_nMaxSize % m_nNowCount == 0 ? m_nMaxSize / m_nNowCount : m_nMaxSize / m_nNowCount + 1;//总页数
			}
			
			for (int i = 0; i < m_linkedListBitmapQuote.length; i++)
			{
				m_linkedListBitmapQuote[i] = BitmapFactory.decodeResource(getResources(), R.drawable.content_loading);
			}

		} catch (UnknownHostException ue)
		{
			LogUtil.i(TAG, "ue=" + ue);
		} catch (Exception e)
		{
			LogUtil.i(TAG, "e=" + e);
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy()
	{
		// The static fields outlive this activity, so the queue is stopped and every shared value
		// is put back to its starting value for the next album.
		if (PhotoSetBrowseActivity.taskManager != null)
		{
			PhotoSetBrowseActivity.taskManager.removeQueue();
			PhotoSetBrowseActivity.taskManager = null;
		}
		pictures.clear();
		m_listAllPageInfos.clear();
		m_nRequestPage = 1;
		m_nRequestPageCount = 54;
		m_nRequestAlbid = 0;
		releaseAllBitmap();
		m_nLastGetDataCount = 0;
		m_nNowCount = 9;
		m_nMaxSize = 0;
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		
		m_Flipper.indexOfChild(m_Flipper.getCurrentView());
		Bundle bundle_ = new Bundle();
		m_Bundle = new Bundle();
		// A cell click works only when no turn is running and the picture exists. It then hides
		// thumbnails, sends the base handler message 9001 with action 8001, records the index p *
		// 9 + k and lock in m_Bundle, and opens ImageBrowseActivity expecting RequestCode back.
		switch (v.getId())
		{
		case R.id.back_img:
			finish();
			break;
		case R.id.refresh_img:
			// Refresh re-fetches from batch 1 through HANDLER_MSG_FOUR, and only when the network
			// check passes.
			if(NetworkUtil.checkNetwork(this)){
				handler.sendEmptyMessage(HANDLER_MSG_FOUR);
			}else{
				Toast.makeText(this, getResources().getString(R.string.toast_network_idel), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.photo_imageView1:
			if(!turn)
			{
				if (m_nNowPage * 9 < pictures.size())
				{
					// This cell opens unless billstatus is 1 while lock is on; the other cells
					// open only when billstatus is 0 or lock is off.
					if(pictures.get(m_nNowPage*9).getBillstatus()!=1 || !this.lock){
						m_bIsCanShow = false;
						//在进入查看大图之前取消所有任务
						Message msg = new Message();
						bundle_.putInt("action1", 8001);
						msg.what = 9001;
						msg.obj = getHomeLayout();
						msg.setData(bundle_);
						BaseActivity.getHandler().sendMessage(msg);
						Intent intent = new Intent(PhotoSetBrowseActivity.this, ImageBrowseActivity.class);
						m_Bundle.putInt("index", m_nNowPage * 9);
						m_Bundle.putBoolean("lock", lock);
						startActivityForResult(intent, RequestCode);
					}
				}
			}
			break;
		case R.id.photo_imageView2:
			if(!turn)
			{
				if (m_nNowPage * 9 + 1 < pictures.size())
				{
					if(pictures.get(m_nNowPage * 9 + 1).getBillstatus()==0 || !this.lock){
						m_bIsCanShow = false;
						//在进入查看大图之前取消所有任务
						Message msg = new Message();
						bundle_.putInt("action1", 8001);
						msg.what = 9001;
						msg.obj = getHomeLayout();
						msg.setData(bundle_);
						BaseActivity.getHandler().sendMessage(msg);
						Intent intent = new Intent(PhotoSetBrowseActivity.this, ImageBrowseActivity.class);
						m_Bundle.putInt("index", m_nNowPage * 9 + 1);
						m_Bundle.putBoolean("lock", lock);
						startActivityForResult(intent, RequestCode);
					}
				}
			}
			break;
		case R.id.photo_imageView3:
			if(!turn)
			{
				if (m_nNowPage * 9 + 2 < pictures.size())
				{
					if(pictures.get(m_nNowPage * 9 + 2).getBillstatus()==0 || !this.lock){
						m_bIsCanShow = false;
						//在进入查看大图之前取消所有任务
						Message msg = new Message();
						bundle_.putInt("action1", 8001);
						msg.what = 9001;
						msg.obj = getHomeLayout();
						msg.setData(bundle_);
						BaseActivity.getHandler().sendMessage(msg);
						Intent intent = new Intent(PhotoSetBrowseActivity.this, ImageBrowseActivity.class);
						m_Bundle.putInt("index", m_nNowPage * 9 + 2);
						m_Bundle.putBoolean("lock", lock);
						startActivityForResult(intent, RequestCode);
					}
				}
			}
			break;
		case R.id.photo_imageView4:
			if(!turn)
			{
				if (m_nNowPage * 9 + 3 < pictures.size())
				{
					if(pictures.get(m_nNowPage * 9 + 3).getBillstatus()==0 || !this.lock){
						m_bIsCanShow = false;
						//在进入查看大图之前取消所有任务
						Message msg = new Message();
						bundle_.putInt("action1", 8001);
						msg.what = 9001;
						msg.obj = getHomeLayout();
						msg.setData(bundle_);
						BaseActivity.getHandler().sendMessage(msg);
						Intent intent = new Intent(PhotoSetBrowseActivity.this, ImageBrowseActivity.class);
						m_Bundle.putInt("index", m_nNowPage * 9 + 3);
						m_Bundle.putBoolean("lock", lock);
						startActivityForResult(intent, RequestCode);
					}
				}
			}
			break;
		case R.id.photo_imageView5:
			if(!turn)
			{
				if (m_nNowPage * 9 + 4 < pictures.size())
				{
					if(pictures.get(m_nNowPage * 9 + 4).getBillstatus()==0 || !this.lock){
						m_bIsCanShow = false;
						//在进入查看大图之前取消所有任务
						Message msg = new Message();
						bundle_.putInt("action1", 8001);
						msg.what = 9001;
						msg.obj = getHomeLayout();
						msg.setData(bundle_);
						BaseActivity.getHandler().sendMessage(msg);
						Intent intent = new Intent(PhotoSetBrowseActivity.this, ImageBrowseActivity.class);
						m_Bundle.putInt("index", m_nNowPage * 9 + 4);
						m_Bundle.putBoolean("lock", lock);
						startActivityForResult(intent, RequestCode);
					}
				}
			}
			break;
		case R.id.photo_imageView6:
			if(!turn)
			{
				if (m_nNowPage * 9 + 5 < pictures.size())
				{
					if(pictures.get(m_nNowPage * 9 + 5).getBillstatus()==0 || !this.lock){
						m_bIsCanShow = false;
						//在进入查看大图之前取消所有任务
						Message msg = new Message();
						bundle_.putInt("action1", 8001);
						msg.what = 9001;
						msg.obj = getHomeLayout();
						msg.setData(bundle_);
						BaseActivity.getHandler().sendMessage(msg);
						Intent intent = new Intent(PhotoSetBrowseActivity.this, ImageBrowseActivity.class);
						m_Bundle.putInt("index", m_nNowPage * 9 + 5);
						m_Bundle.putBoolean("lock", lock);
						startActivityForResult(intent, RequestCode);
					}
				}
			}
			break;
		case R.id.photo_imageView7:
			if(!turn)
			{
				if (m_nNowPage * 9 + 6 < pictures.size())
				{
					if(pictures.get(m_nNowPage * 9 + 6).getBillstatus()==0 || !this.lock){
						m_bIsCanShow = false;
						//在进入查看大图之前取消所有任务
						Message msg = new Message();
						bundle_.putInt("action1", 8001);
						msg.what = 9001;
						msg.obj = getHomeLayout();
						msg.setData(bundle_);
						BaseActivity.getHandler().sendMessage(msg);
						Intent intent = new Intent(PhotoSetBrowseActivity.this, ImageBrowseActivity.class);
						m_Bundle.putInt("index", m_nNowPage * 9 + 6);
						m_Bundle.putBoolean("lock", lock);
						startActivityForResult(intent, RequestCode);
					}
				}
			}
			break;
		case R.id.photo_imageView8:
			if(!turn)
			{
				if (m_nNowPage * 9 + 7 < pictures.size())
				{
					if(pictures.get(m_nNowPage * 9 + 7).getBillstatus()==0 || !this.lock){
						m_bIsCanShow = false;
						//在进入查看大图之前取消所有任务
						Message msg = new Message();
						bundle_.putInt("action1", 8001);
						msg.what = 9001;
						msg.obj = getHomeLayout();
						msg.setData(bundle_);
						BaseActivity.getHandler().sendMessage(msg);
						Intent intent = new Intent(PhotoSetBrowseActivity.this, ImageBrowseActivity.class);
						m_Bundle.putInt("index", m_nNowPage * 9 + 7);
						m_Bundle.putBoolean("lock", lock);
						startActivityForResult(intent, RequestCode);
					}
				}
			}
			break;
		case R.id.photo_imageView9:
			if(!turn)
			{
				if (m_nNowPage * 9 + 8 < pictures.size())
				{
					if(pictures.get(m_nNowPage * 9 + 8).getBillstatus()==0 || !this.lock){
						m_bIsCanShow = false;
						//在进入查看大图之前取消所有任务
						Message msg = new Message();
						bundle_.putInt("action1", 8001);
						msg.what = 9001;
						msg.obj = getHomeLayout();
						msg.setData(bundle_);
						BaseActivity.getHandler().sendMessage(msg);
						Intent intent = new Intent(PhotoSetBrowseActivity.this, ImageBrowseActivity.class);
						m_Bundle.putInt("index", m_nNowPage * 9 + 8);
						m_Bundle.putBoolean("lock", lock);
						startActivityForResult(intent, RequestCode);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches the next batch when the swipe callback asks for it; it posts to handler, whose
	 * messages run on the UI thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params)
		{
			initData();
			turn = false;
			// Downloads are queued again only on page 0; elsewhere only the label is refreshed,
			// since its page count may have grown.
			if (m_nNowPage == 0)
			{
				handler.sendEmptyMessage(HANDLER_MSG_ONE);
				handler.sendEmptyMessage(HANDLER_MSG_TWO);
			}
			else
			{
				handler.sendEmptyMessage(HANDLER_MSG_TWO);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// 最后一页显示统一处理
			lastPageCmd();
			super.onPostExecute(result);
		}

	}
	
	/**
	 * Restarts from batch 1 and replaces the whole picture list; used on first display and by the
	 * refresh button.
	 */
	private class RefreshTask extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params)
		{
			m_nRequestPage = 1;
			pictures.clear();
			initData();
			// Cleared so the MSG_ONE sent from onPostExecute is not ignored.
			turn = false;
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			if(pictures.size() > 0){
				// With data, the view returns to page 0 with three fresh children and every slot
				// reset to a placeholder, then downloads are queued and the label is updated.
				m_nNowPage = 0;
				m_listPageInfo = m_listAllPageInfos.get(m_nNowPage);	//取出当前页面的内容
				m_Flipper.removeAllViews();//移除所有页面
				releaseAllBitmap();
				//重新添加
				m_Flipper.addView(addTextView(R.layout.photo_set_info_layout));//添加第一页
				m_Flipper.addView(addTextView(R.layout.photo_set_info_layout));//添加第二页
				m_Flipper.addView(addTextView(R.layout.photo_set_info_layout));//添加第三页
				for (int i = 0; i < m_bitmapQuoteSign.length; i++)
				{
					m_bitmapQuoteSign[i] = 1;
				}
				for (int i = 0; i < m_linkedListBitmapQuote.length; i++)
				{
					m_linkedListBitmapQuote[i] = BitmapFactory.decodeResource(getResources(), R.drawable.content_loading);
				}
				m_nLeftCount = 1;
				m_nRightCount = 1;
				
				handler.sendEmptyMessage(HANDLER_MSG_ONE);
				handler.sendEmptyMessage(HANDLER_MSG_TWO);
			}else{
				// With no pictures, the loading dialog is closed and a toast is shown.
				if(PhotoSetBrowseActivity.this.getPopViewDialog() !=null && PhotoSetBrowseActivity.this.getPopViewDialog().isShowing()){
					PhotoSetBrowseActivity.this.getPopViewDialog().dismiss();
				}
				Toast.makeText(PhotoSetBrowseActivity.this, "获取数据为空", Toast.LENGTH_SHORT).show();
				// 最后一页显示统一处理
				lastPageCmd();
			}
			super.onPostExecute(result);
			}
	}
}
