/*
 * Shows one trip from TripActivity.trips at a time inside m_Flipper, whose three child layouts are
 * reused in rotation as the user swipes left (next trip) or right (previous trip). Swipes,
 * AsyncTasks and the download helper all report to one main-thread Handler through four message
 * codes: header text, cached image, trip content and comment list. Each message carries the trip
 * index in arg1 and is dropped if the user has since moved on. Per-child state lives in three-slot
 * arrays indexed by flipper child position.
 */
package net.calmedor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calmedor.adapter.TripInfoCommentsAdapter;
import net.calmedor.dao.TripDao;
import net.calmedor.util.Def;
import net.calmedor.util.HttpDownLoadUtil;
import net.calmedor.util.LogUtil;
import net.calmedor.util.NetworkUtil;
import net.calmedor.util.PublicFunc;
import net.calmedor.view.MyLinearLayoutForList;
import net.calmedor.view.MyScrollView;
import net.calmedor.vo.MyApplication;
import net.calmedor.vo.TripReplycomments;
import net.calmedor.vo.Tripinfo;
import net.dortetra.activity.WeiboUpdater;

/**
 * App-TripInfo-界面
 *
 */
public class TripInfoActivity extends BaseActivity implements View.OnClickListener{

	private final String TAG = "TripInfoActivity";
	//System
	public final static int HANDLER_MSG_ONE	 		=-2;
	/**
	 * The handler treats this code as "decode the cached image", with msg.obj holding the flipper
	 * child index as an Integer.
	 */
	public final static int HANDLER_MSG_TWO	 		=-1;
	public final static int HANDLER_MSG_THREE	 	=0;
	public final static int HANDLER_MSG_FOUR	 	=1;
	
	/**
	 * Page size for comment requests; a batch of exactly this many makes the handler offer a
	 * "more" button.
	 */
	private int m_nRequestCommentsCount = 10;		//请求评论个数
	/**
	 * Next comment page to request, one slot per flipper child; reset to 1 when that child is
	 * rebuilt or refreshed.
	 */
	public int[] m_commentPage = new int[]{1,1,1};//请求评论页数
	/**
	 * Size of the last comment batch per child; starting at 1 keeps a child that has not loaded
	 * yet out of the "no comments" case.
	 */
	public int[] m_nComentsSize = new int[]{1,1,1};//存放请求出评论个数
	private Handler handler;
	private Intent m_Intent;	
	private View popContentView;        
    private PopupWindow popView;        //泡泡窗体
	/**
	 * Cropped image shown in each flipper child, recycled when that child is replaced and in
	 * onDestroy.
	 */
	public Bitmap[] m_BitmapQuote = new Bitmap[3];
	/**
	 * Filled with three copies of the loading placeholder in onCreate; releaseAllBitmap recycles
	 * entries whose slot sign is 0.
	 */
	public static Bitmap[] m_ArrayBitmapQuote = new Bitmap[3];
	/**
	 * A value of 0 marks a slot whose image was decoded. Releasing recycles that slot's
	 * bitmap and sets the value back to 1.
	 */
	public static int[] m_bitmapQuoteSign = new int[]{1,1,1};
	/**
	 * Set to the shown child's index each time an out animation ends; GetDataTask reads it when it
	 * starts.
	 */
	private int m_nCArrayIndex = 0;		//Image-index-0,1,2
    /**
     * Index into TripActivity.trips of the shown trip; every handler message compares its arg1
     * with this value.
     */
    private int m_nNowPage = 0;
    private Tripinfo m_NowPageTrip;
    /**
     * Consecutive swipes in each direction, capped at 2 and zeroed by a swipe the other way.
     * Comments are fetched at animation end only when a count is 2. For example, starting from 1,
     * the first left swipe gives 2 and loads comments, while a first right swipe after lefts only
     * reaches 1.
     */
    private int m_nLeftCount = 1;
    private int m_nRightCount = 1;
    /**
     * A child is rebuilt only when a swipe repeats the direction stored here.
     */
    public int m_nHistoryGesture = -1;	//不需要限制范围 ,1:left 2：right
    private boolean hadRemove = false;	//是否有index的位置的adapater被remove，如果有，就要调出bitmap的内存
    private int removeViewIndex = -1;	//记录index的位置的adapater被remove，如果有，就要调出bitmap的内存
    /**
     * Cleared when a swipe starts and set again when its out animation ends, so a new swipe cannot
     * begin mid-turn.
     */
    private boolean m_bIsCanTurn = true;
    /**
     * False while a "more comments" request is running, so repeated taps on trip_more start only
     * one GetCommentTask.
     */
    private boolean m_bIsComment = true;
	//Widget
	private TextView top_title_zh,top_title_eng;
	//Loadmore
	private boolean b_tvpoint = true;	//只控制点点
	/**
	 * Written both by the HANDLER_MSG_ONE branch, from TripDao.jsonTripcontext, and by initData,
	 * from TripDao.getTripInfoContent; whichever runs last is what is shown.
	 */
	public static String m_sTripContent;
	TripInfoCommentsAdapter m_TripInfoCommentsadapter;
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(homeLayout);
		// Precondition: the launching intent carries a bundle under "bundle" whose "index" selects
		// the starting trip.
		m_Bundle = getIntent().getBundleExtra("bundle");
		
		m_nNowPage = m_Bundle.getInt("index");
		
		//Handler
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Fills the header fields of the child now displayed from m_NowPageTrip.
				if (msg.what==HANDLER_MSG_ONE && msg.arg1==m_nNowPage && m_NowPageTrip!=null) {
					//Title
					TextView tvTopTextView = (TextView) m_Flipper.getCurrentView().findViewById(R.id.trip_info_topic);
					tvTopTextView.setText(m_NowPageTrip.getTripname());
					TextView tvPromotional = (TextView) m_Flipper.getCurrentView().findViewById(R.id.trip_info_promotional);
					tvPromotional.setText("承办方：" + m_NowPageTrip.getOrganizers());
					//Time
					String time = m_NowPageTrip.getTriptime();
					TextView tvDate = (TextView) m_Flipper.getCurrentView().findViewById(R.id.trip_info_time);
					tvDate.setText("时间：" + time);
					//Locale
					TextView tvLocale = (TextView) m_Flipper.getCurrentView().findViewById(R.id.trip_info_locale);
					tvLocale.setText("地点：" + 	m_NowPageTrip.getAddress());
					//Content
					if (TripActivity.trips.size()>0) {
						int tripid = TripActivity.trips.get(m_nNowPage).getTripid();
						m_sTripContent = TripDao.jsonTripcontext(tripid);
						TextView tvTripContent = (TextView) m_Flipper.getCurrentView().findViewById(R.id.trip_info_content);
						tvTripContent.setText(m_sTripContent);
					}
				}
				if (msg.what==HANDLER_MSG_TWO && msg.arg1==m_nNowPage) {
					// A sign of 0 means this slot already holds a decoded image, so a repeated
					// message does nothing.
					if (m_bitmapQuoteSign[(Integer)msg.obj]!=0) {
						Bitmap bitmap = null;
						try {
							// Same path and file name that initImageData hands to the downloader.
							File file = new File(Def.PHOTO_TRIP_CACHE+"/"+m_NowPageTrip.getTripid()+".dat");
							InputStream is = new FileInputStream(file);
							synchronized (is) {
								BitmapFactory.Options opt = new BitmapFactory.Options();  
								// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888,
								// halving memory. The purgeable flags let the system drop pixel
								// data under memory pressure.
								opt.inPreferredConfig = Bitmap.Config.RGB_565;     
								opt.inInputShareable = true;
								opt.inPurgeable = true;
								bitmap = BitmapFactory.decodeStream(is, null, opt); 
							}
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						ImageView imgView = (ImageView) m_Flipper.getCurrentView().findViewById(R.id.trip_info_img);
						
						if (bitmap!=null) {
							//等待控件完成布局
							if (imgView.getWidth()==0 || imgView.getHeight()==0) {
								bitmap.recycle();
								final Message retry = Message.obtain(msg);
								imgView.post(new Runnable() {
									@Override
									public void run() {
										handler.sendMessage(retry);
									}
								});
								// Stops here; the posted retry decodes the file again.
								return false;
							}
							//按控件宽高比裁剪
							int W = bitmap.getWidth();
							int H = bitmap.getHeight();
							if (bitmap.getWidth()>bitmap.getHeight()) {
								float W1 = H*((float)imgView.getWidth()/imgView.getHeight());
								W = (int) W1;
							}else {
								float H1 = W/((float)imgView.getWidth()/imgView.getHeight());
								H = (int) H1;
							}
							Bitmap bitmap1 = null;
							// Cropping from the top-left only works if the computed size fits
							// inside the source. With 800×600 into 400×200, W = 1200 exceeds 800,
							// so PublicFunc.zoomImage gets the view's width and height instead.
							if (bitmap.getWidth()>=W && bitmap.getHeight()>=H) {
								bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, W, H);
							}else {
								bitmap1 = PublicFunc.zoomImage(bitmap, imgView.getWidth(), imgView.getHeight());
							}
							imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
							imgView.setBackgroundResource(R.color.black);
							imgView.setImageBitmap(bitmap1);
							imgView.postInvalidate();
							
							// Marks the slot as decoded so later messages skip it and
							// bitmapMemoryRelease knows to recycle it.
							m_BitmapQuote[(Integer)msg.obj] = bitmap1;
							m_bitmapQuoteSign[(Integer)msg.obj] = 0;
							// Bitmap.createBitmap can return the source itself when the region
							// covers it entirely; recycling it then would kill the image just set.
							if (bitmap1!=bitmap) {
								bitmap.recycle();
							}
						}
					}
				}
				// Shows the content initData fetched on the background thread.
				if (msg.what==HANDLER_MSG_THREE && msg.arg1==m_nNowPage) {
					TextView tvTripContent = (TextView) m_Flipper.getCurrentView().findViewById(R.id.trip_info_content);
					tvTripContent.setText(m_sTripContent);
				}
				// The batch size picks the footer. A full batch (10) shows the "more" button. An
				// empty one shows trip_more without tvmore and reveals tvpoint. A partial batch
				// (1–9) hides the whole "more" row.
				if (msg.what == HANDLER_MSG_FOUR && msg.arg1 == m_nNowPage) {
					View view = m_Flipper.getCurrentView();
					MyLinearLayoutForList m_CommentLinearLayout = (MyLinearLayoutForList) view.findViewById(R.id.trip_info_comments_list);
					int index = m_Flipper.indexOfChild(m_Flipper.getCurrentView());
					if (m_nComentsSize[index] == m_nRequestCommentsCount) {
						view.findViewById(R.id.pbloadingbar).setVisibility(View.GONE);
						view.findViewById(R.id.tvmore).setVisibility(View.VISIBLE);
						view.findViewById(R.id.trip_more).setVisibility(View.VISIBLE);
						if (b_tvpoint) {
							b_tvpoint = false;
							view.findViewById(R.id.tvpoint).setVisibility(View.GONE);
						}
					}else if(m_nComentsSize[index] == 0){
						view.findViewById(R.id.trip_more).setVisibility(View.VISIBLE);
						view.findViewById(R.id.tvmore).setVisibility(View.GONE);
						view.findViewById(R.id.pbloadingbar).setVisibility(View.GONE);
						if (b_tvpoint) {
							b_tvpoint = false;
							view.findViewById(R.id.tvpoint).setVisibility(View.VISIBLE);
						}
					}
					else {
						if (b_tvpoint) {
							b_tvpoint = false;
							view.findViewById(R.id.tvpoint).setVisibility(View.GONE);
						}
						view.findViewById(R.id.trip_more).setVisibility(View.GONE);
					}

					// The adapter holds only the latest batch built in getComment.
					m_CommentLinearLayout.setAdapter(m_TripInfoCommentsadapter, false);
					m_TripInfoCommentsadapter.notifyDataSetChanged();
				}
				return false;
			}
		});
		//Listener
		setSupportTurnPage(true);
		// Exactly three children are added; all three-slot arrays are indexed by their positions
		// 0–2.
		m_Flipper.addView(addTextView(R.layout.trip_info_layout));
		m_Flipper.addView(addTextView(R.layout.trip_info_layout));
		m_Flipper.addView(addTextView(R.layout.trip_info_layout));
		// With no trips nothing is loaded, though the touch callback and placeholders are still
		// set up.
		if (TripActivity.trips.size() > 0) {
			Message msg = new Message();
			msg.arg1 = m_nNowPage;
			msg.what = HANDLER_MSG_ONE;
			m_NowPageTrip = TripActivity.trips.get(m_nNowPage);
			handler.sendMessage(msg);
			new GetDataTask().execute();
			new GetCommentTask().execute();
		}
		m_OnTouchUpCallback = new OnTouchUpCallback() {
			@Override
			public void onTouchUpToTurn(boolean bIsleft) {
				if (!m_bIsCanTurn) return;
				if (bIsleft) {
					// Past the last loaded trip the flipper shakes instead of turning.
					if (m_nNowPage+1<TripActivity.m_nMaxSize) {
						gestureTurnLeftCmd();
					}else {
						m_Flipper.startAnimation(AnimationUtils.loadAnimation(TripInfoActivity.this, R.anim.right_shake));
					}
					// Prefetches the next batch of trips. This happens only when the loaded count
					// is a whole number of batches, the last fetch returned trips, and the user is
					// within m_nCount of the end. m_nNowPage has already advanced here. With
					// m_nNowCount = 1 it fires at pages 3, 9, 15, 21 and so on.
					if (TripActivity.m_nMaxSize%TripActivity.m_nCount==0 && TripActivity.tripsize!=0 && TripActivity.m_nMaxSize<(m_nNowPage+TripActivity.m_nCount)) {//if Data has no End
						if (m_nNowPage==TripActivity.m_nNowCount*3) {
							new GetNewPartDataTask().execute();
						}else if(m_nNowPage>=TripActivity.m_nNowCount*9 && (m_nNowPage-TripActivity.m_nNowCount*3)%(TripActivity.m_nNowCount*6)==0){
							new GetNewPartDataTask().execute();
						}
					}
				}else {
					if (m_nNowPage != 0) {
						gestureTurnRightCmd();
					}else {
						m_Flipper.startAnimation(AnimationUtils.loadAnimation(TripInfoActivity.this, R.anim.left_shake));
					}
				}
			}

			@Override
			public void onTouchUpToClick() {
				// m_SelectedItemID comes from the base touch handling; trip_more uses the shared
				// touch listener set in addTextView rather than a click listener.
				switch (m_SelectedItemID) {
				case R.id.trip_more:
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
		};
		for (int i = 0; i < 3; i++) {
			m_ArrayBitmapQuote[i] = BitmapFactory.decodeResource(getResources(), R.drawable.content_loading); 
		}
	}
	/***
	 * @Method-gesturePull-left
	 */
	private void gestureTurnLeftCmd() {
		//base
		b_tvpoint = true;
		// m_bIsCanTurn is restored only in the out animation's end listener.
		m_bIsCanTurn = false;
        m_nRightCount = 0;
        if (m_nLeftCount+1<3) {
			m_nLeftCount++;
		}
        //add
		int index = m_Flipper.indexOfChild(m_Flipper.getCurrentView());	
		// On a repeated left swipe, the child at (index+2) mod 3, the one shown before this, is
		// replaced in place with a fresh layout. It is the child that comes into view on the next
		// left swipe. Removing and re-adding at the same position keeps the other children's
		// indices unchanged.
		if (m_nHistoryGesture==1) {
			if (index == 0) {
				m_Flipper.removeViewAt(2);
				removeViewIndex = 2;
			}else if (index == 1) {
				m_Flipper.removeViewAt(0);
				removeViewIndex = 0;
			}else if (index == 2) {
				m_Flipper.removeViewAt(1);
				removeViewIndex = 1;
			}
			// The fresh child starts at comment page 1, with size 1 so it is not treated as empty.
			m_commentPage[removeViewIndex] = 1;
			m_nComentsSize[removeViewIndex] = 1;
			//new
			m_Flipper.addView(addTextView(R.layout.trip_info_layout), removeViewIndex);
			// Tells bitmapMemoryRelease to recycle the replaced slot's bitmap once the turn
			// finishes.
			hadRemove = true;
		}else {
			hadRemove = false;
		}
		//turn
		m_Flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
		// Only the out animation gets the listener, so end-of-turn work runs once per swipe.
		m_Flipper.setOutAnimation(getAnimationTranslate(R.anim.push_left_out));
		if(index==2)
			m_Flipper.setDisplayedChild(0);
		else
			m_Flipper.setDisplayedChild(index+1);
		m_nHistoryGesture = 1;
		// Wraps to the first trip when the next index equals the list size.
		if (m_nNowPage+1!=TripActivity.trips.size())
			m_nNowPage = m_nNowPage+1;
		else 
			m_nNowPage = 0;

		// Shows the new trip's header at once and starts loading its content and image. Comments
		// are requested later, at animation end.
		Message msg = new Message();
		msg.arg1 = m_nNowPage;
		msg.what = HANDLER_MSG_ONE;
		m_NowPageTrip = TripActivity.trips.get(m_nNowPage);
		handler.sendMessage(msg);
		new GetDataTask().execute();
	}
	/***
	 * @Method-gesturePull-right
	 */
	private void gestureTurnRightCmd() {
		//base
		b_tvpoint = true;
		m_bIsCanTurn = false;
		m_nLeftCount = 0;
        if (m_nRightCount+1<3) {
			m_nRightCount++;
		}
        //add
		int index = m_Flipper.indexOfChild(m_Flipper.getCurrentView());
		// Mirror of the left case: from index, the child at (index+1) mod 3 is rebuilt, and the
		// view moves to (index+2) mod 3.
		if (m_nHistoryGesture==2) {
			if (index == 0) {
				m_Flipper.removeViewAt(1);
				removeViewIndex = 1;
			}else if (index == 1) {
				m_Flipper.removeViewAt(2);
				removeViewIndex = 2;
			}else if (index == 2) {
				m_Flipper.removeViewAt(0);
				removeViewIndex = 0;
			}
			LogUtil.i(TAG, "RIGHT=INDEX===" + index + " removeViewIndex===" + removeViewIndex);
			m_commentPage[removeViewIndex] = 1;
			m_nComentsSize[removeViewIndex] = 1;
			//new
			m_Flipper.addView(addTextView(R.layout.trip_info_layout), removeViewIndex);
			hadRemove = true;
		}else {
			hadRemove = false;
		}
		//turn
		m_Flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
		m_Flipper.setOutAnimation(getAnimationTranslate(R.anim.push_right_out));
		if(index==0)
			m_Flipper.setDisplayedChild(2);
		else
			m_Flipper.setDisplayedChild(index-1);
		m_nHistoryGesture = 2;
		// Wraps to the last trip when stepping back from index 0.
		if (m_nNowPage-1!=-1)
			m_nNowPage = m_nNowPage-1;
		else 
			m_nNowPage = TripActivity.trips.size()-1;
		
		Message msg = new Message();
		msg.arg1 = m_nNowPage;
		msg.what = HANDLER_MSG_ONE;
		m_NowPageTrip = TripActivity.trips.get(m_nNowPage);
		handler.sendMessage(msg);
		new GetDataTask().execute();
	}
	/***
	 * @Method Animation Listener
	 * @return Animation
	 */
	public Animation getAnimationTranslate(final int id) {
		Animation animation = null;
		animation = AnimationUtils.loadAnimation(this, id);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				// Records the child now displayed for GetDataTask.
				m_nCArrayIndex = m_Flipper.indexOfChild(m_Flipper.getCurrentView());
				// At most one of these two checks holds, since each swipe zeroes the opposite
				// count.
				if (m_nLeftCount==2) {
					new GetCommentTask().execute();
				}
				if (m_nRightCount==2) {
					new GetCommentTask().execute();
				}
				// Runs after the replaced child's turn is over, so its old bitmap is freed only
				// once the swipe has finished.
				bitmapMemoryRelease();
				
				m_bIsCanTurn = true;
			}
		});
		return animation;
	}
	/***
	 * @Method 释放bitmap内存
	 */
	private void bitmapMemoryRelease() {
		// removeViewIndex stays -1 until the first rebuild, but hadRemove is false then, so the
		// index is never used.
		int index = removeViewIndex;
		if (hadRemove && m_bitmapQuoteSign[index]==0) {
			m_BitmapQuote[index].recycle();
			m_bitmapQuoteSign[index] = 1;		
		}
	}
	/***
	 * @MRelease 释放所有空间
	 */
	static void releaseAllBitmap() {
		// Every slot marked 0 has its m_ArrayBitmapQuote entry recycled and its sign reset to 1.
		// The arrays are static and shared by every instance of this activity.
		for (int i = 0; i < 3; i++) {
			if (m_bitmapQuoteSign[i]==0) {
				m_ArrayBitmapQuote[i].recycle();
				m_bitmapQuoteSign[i] = 1;		
			}
		}
	}
	 /**
     *		Init-PopView
     */
    private void initPopView() {
    	// Built once and reused; a focusable, outside-touchable window with a background closes
    	// when the user taps outside it.
    	if (popView == null) {
    		popContentView = getLayoutInflater().inflate(R.layout.forward_layout, null);
    		popView = new PopupWindow(popContentView,dipToPixels(this, 180),dipToPixels(this, 100),true);
    		popView.setBackgroundDrawable(getResources().getDrawable(R.drawable.forward_bar_bg));
    		popView.setOutsideTouchable(true);
    		popView.setAnimationStyle(android.R.style.Animation_Dialog);
    		popView.update();
    		popView.setTouchable(true);
    		popView.setFocusable(true);
    		//Listener
    		popContentView.findViewById(R.id.forward_msg).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
					// Fills the share template from MyApplication.getShareInfo() index 3. A user
					// id of -1 (not logged in) leaves the invite code empty; otherwise the user id
					// is used as the invite code.
					if (MyApplication.getUserinfo().getUserid().intValue()==-1) {//Not Login
						intent.putExtra("sms_body", MyApplication.getShareInfo().get(3).getContext()
								.replace("$UID", ""+MyApplication.getUserinfo().getUserid())
								.replace("$TripID", ""+m_NowPageTrip.getTripid())
								.replace("$InviteCode", ""));//uid&tripid&invitecode
					}else {//Login
						intent.putExtra("sms_body", MyApplication.getShareInfo().get(3).getContext()
								.replace("$UID", ""+MyApplication.getUserinfo().getUserid())
								.replace("$TripID", ""+m_NowPageTrip.getTripid())
								.replace("$InviteCode", ""+MyApplication.getUserinfo().getUserid()));//uid&tripid&invitecode
					}
					startActivity(intent);
					forDismiss();
				}
			});
    		popContentView.findViewById(R.id.forward_sina_weibo).setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				// Posting through WeiboUpdater needs a user whose source is 1, a non-empty
    				// weibo id and the auth flag. Every other case goes to sinaWeiboAuthorize.
    				if (MyApplication.getUserinfo().getSource() == 1 
    						&& MyApplication.getUserinfo().getWeiboid()!=null 
    						&& !"".equals(MyApplication.getUserinfo().getWeiboid())) {//auth
    					if (TripActivity.trips.size() > 0 && MyApplication.getUserinfo().isWeiboAuth()) {//isAuth
    						Intent intent = new Intent(TripInfoActivity.this, WeiboUpdater.class);
    						Bundle bundle = new Bundle();
    						bundle.putInt("weiboCate", WeiboUpdater.UPDATE);
							bundle.putString("bundletxt", MyApplication.getShareInfo().get(3).getContext()
									.replace("$UID", ""+MyApplication.getUserinfo().getUserid())
									.replace("$TripID", ""+m_NowPageTrip.getTripid())
									.replace("$InviteCode", ""+MyApplication.getUserinfo().getUserid()));//uid&tripid&invitecode
    						intent.putExtras(bundle);
    						startActivity(intent);
    					}else if (TripActivity.trips.size() > 0){//notAuth
    						sinaWeiboAuthorize();
    					}
    				}else {
    					sinaWeiboAuthorize();	//noauth
    				}
    				forDismiss();
    			}
    		});
    	}
    	// Called just before showAtLocation in onClick, so an already showing popup is closed
    	// first.
    	if (popView.isShowing()) {
    		popView.dismiss();
		}
    }
    /***
     * @Method Dismiss
     */
    private void forDismiss() {
    	// Null-safe, because the share handlers can run only after initPopView has created the
    	// window.
    	if (popView!=null && popView.isShowing()) {
    		popView.dismiss();
		}
    }
	/**
	 * @param ID
	 * @return View
	 */
	private View addTextView(int ID) {
		
		RelativeLayout relativeLayout = new RelativeLayout(this);
		// Builds one flipper child. The title fields are overwritten on each call, so they always
		// point into the most recent child.
		RelativeLayout m_menu_bar = (RelativeLayout) getLayoutInflater().inflate( ID, null, false);
		top_title_zh = (TextView) m_menu_bar.findViewById(R.id.top_title_zh);
		top_title_eng = (TextView) m_menu_bar.findViewById(R.id.top_title_eng);
		top_title_zh.setText(R.string.home_trip);
		top_title_eng.setText(R.string.home_trip_eng);
		
		m_menu_bar.findViewById(R.id.bottom_menu_t_back).setOnClickListener(this);
		// trip_more gets the shared touch listener so its taps reach onTouchUpToClick, not
		// onClick.
		m_menu_bar.findViewById(R.id.trip_more).setOnTouchListener(m_OnTouchlistener);
		m_menu_bar.findViewById(R.id.bottom_menu_t_comments).setOnClickListener(this);
		m_menu_bar.findViewById(R.id.bottom_menu_t_forward).setOnClickListener(this);
		m_menu_bar.findViewById(R.id.bottom_menu_t_refresh).setOnClickListener(this);
		
		LinearLayout layout = (LinearLayout) m_menu_bar.findViewById(R.id.AdLinearLayout);
		
		return m_menu_bar;
	}
	/***
	 * @Method 下载图片并存储到SDcard
	 * @param tripinfo
	 */
	public void initImageData(Tripinfo tripinfo ,int nowPage,int listIndex) {
		// Downloads the trip picture into the cache as "<tripid>.dat", passing this activity's
		// handler along with the page and child index.
		new HttpDownLoadUtil(handler, null).downFiletoSDCard(
				tripinfo.getTrippicurl(), Def.PHOTO_TRIP_CACHE, 
				tripinfo.getTripid()+".dat", nowPage, -1, listIndex);
	}
	
	/**
	 * @Method 获取活动内容
	 * @param nNowPage
	 */
	public void initData(int nNowPage, int arrayIndex) {
		
		// Runs on GetDataTask's background thread: a blocking content fetch, then
		// HANDLER_MSG_THREE, then the image download for the current child. If the fetch throws,
		// the error is logged and the image is not requested.
		if (TripActivity.trips.size() > 0) {
			Message msg = new Message();
			m_NowPageTrip = TripActivity.trips.get(m_nNowPage);
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("tripid",TripActivity.trips.get(m_nNowPage).getTripid());
			try {
				m_sTripContent = TripDao.getTripInfoContent(param);
				
				msg.arg1 = nNowPage;
				msg.what = HANDLER_MSG_THREE;
				handler.sendMessage(msg);
				initImageData(m_NowPageTrip, nNowPage, m_Flipper.indexOfChild(m_Flipper.getCurrentView()));
			} catch (Exception e) {
				LogUtil.e(TAG, "initData-Error=" + e);
			}
		}
	}
	/***
	 * Get-Comment
	 * m_TripReplycomments
	 * @param nNowPage
	 */
	private void getComment(int nNowPage) {
		try {
			if (TripActivity.trips.size() > 0) {
				// The child index and page are captured before the network call, because the user
				// may swipe while it runs.
				final int index = m_Flipper.indexOfChild(m_Flipper.getCurrentView());
				final int nowpage = nNowPage;
				int tripid = TripActivity.trips.get(m_nNowPage).getTripid();//获取当前活动ID
				final Message msg = new Message();
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("tripid", tripid);
				param.put("page", m_commentPage[index]);
				param.put("count", m_nRequestCommentsCount);
				// Blocking call; this method runs inside GetCommentTask.doInBackground.
				final List<TripReplycomments> m_TripReplycomments = TripDao.getTripReplycommentsList(param);
				runOnUiThread(new Runnable() { public void run() {// 在界面线程更新评论并关闭加载框
				// Paging advances only if the user is still on the same trip, so a late batch does
				// not move another trip's page counter.
				if (m_nNowPage == nowpage) {
					m_commentPage[index]++;
					m_nComentsSize[index] = m_TripReplycomments.size();
				}
				m_bIsComment = true;

				m_TripInfoCommentsadapter = new TripInfoCommentsAdapter(TripInfoActivity.this, R.layout.listitem_tripinfo_layout, m_TripReplycomments);
				msg.arg1 = nowpage;
				msg.what = HANDLER_MSG_FOUR;
				handler.sendMessage(msg);
				// Closes the loading dialog that the refresh button opens.
				if (getPopViewDialog() != null && getPopViewDialog().isShowing()) {
					getPopViewDialog().dismiss();
				}
				} });
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "initData-Error=" + e);
			m_bIsComment = true;
			// On failure the "more" button comes back on whatever child is displayed, so the user
			// can retry.
			runOnUiThread(new Runnable() { public void run() {
				View view = m_Flipper.getCurrentView();
				view.findViewById(R.id.pbloadingbar).setVisibility(View.GONE);
				view.findViewById(R.id.tvmore).setVisibility(View.VISIBLE);
			} });
		}
	}
	/***
	 * @Method ResultOnReall
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the comment screen started from onClick. A null result, with no
		// comment posted, changes nothing.
		if (requestCode == 1) {
			if (data != null) {
				String m_strcommentsContent = data.getExtras().getString("m_strcommentsContent");
				List<TripReplycomments> m_TripReplycomments = new ArrayList<TripReplycomments>();
				TripReplycomments replycomments = new TripReplycomments();
				replycomments.setNickname(MyApplication.getUserinfo().getNickname());//用户昵称
				// Builds a single local entry for the comment just posted from the user's
				// nickname, comma-separated avatar ids and the text, timed "刚刚", without reloading
				// from the server.
				replycomments.setMacyids(MyApplication.getUserinfo().getMacyids().split(","));// 头像
				replycomments.setReplycontext(m_strcommentsContent);
				replycomments.setReplytime("刚刚");
				m_TripReplycomments.add(replycomments);
				m_TripInfoCommentsadapter = new TripInfoCommentsAdapter(this, R.layout.listitem_tripinfo_layout, m_TripReplycomments);
				View view = m_Flipper.getCurrentView();
				view.findViewById(R.id.tvpoint).setVisibility(View.INVISIBLE);
				MyLinearLayoutForList m_CommentLinearLayout = (MyLinearLayoutForList) view.findViewById(R.id.trip_info_comments_list);
				m_CommentLinearLayout.setAdapter(m_TripInfoCommentsadapter, true);
				m_TripInfoCommentsadapter.notifyDataSetChanged();
			}
		}
	}
	/***
	 * @Method Getdata
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		int arrayIndex = 0;
		
		@Override
		protected Void doInBackground(Void... params) {
			// Captured when the background work starts, which may be before the swipe animation
			// updates it.
			arrayIndex = TripInfoActivity.this.m_nCArrayIndex;
			setScrollView((MyScrollView)m_Flipper.getCurrentView().findViewById(R.id.trip_info_scrollview));
			initData(m_nNowPage,arrayIndex);
			return null;
		}
	}
	/***
	 * @Method Getcomment
	 */
	private class GetCommentTask extends AsyncTask<Void, Void, Void> {

		
		@Override
		protected Void doInBackground(Void... params) {	
			// m_nNowPage is read when the background work runs, not when execute was called.
			getComment(m_nNowPage);
			return null;
		}
	}
	/***
	 * @Method Getnewpartdata
	 */
	private class GetNewPartDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("page", TripActivity.m_nPage);// 页数
				param.put("count", TripActivity.m_nCount); // 条数
				// m_nPage advances only if the fetch returned without throwing, so a failed page
				// is requested again on the next trigger.
				TripActivity.tripsize = TripDao.getTripPartList(param, TripActivity.trips);
				TripActivity.m_nMaxSize = TripActivity.trips.size();
				TripActivity.m_nPage++;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	/***
	 * @Return Result
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
		// Returns the trip index the user ended on to the caller under result code 1.
		intent.putExtra("m_nNowPage", m_nNowPage);
		setResult(1, intent);
		releaseAllBitmap();
		super.finish();
	}

	@Override
	public void onDestroy() {
		// Frees the per-instance decoded images; nulling them keeps a second pass from recycling
		// them again.
		for (int i = 0; i < 3; i++) {
			if (m_BitmapQuote[i] != null) {
				m_BitmapQuote[i].recycle();
				m_BitmapQuote[i] = null;
			}
		}
		super.onDestroy();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_menu_t_back:
			finish();
			break;
		case R.id.bottom_menu_t_forward:
			initPopView();
			// Anchors the popup at the bottom center, shifted left by half the forward button's
			// width and raised by its height plus 22 dp.
			popView.showAtLocation((View) findViewById(R.id.bottom_menu_t_forward),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
					-(findViewById(R.id.bottom_menu_t_forward).getWidth()/2),
					findViewById(R.id.bottom_menu_t_forward).getHeight()+dipToPixels(this, 22));
			break;
		case R.id.bottom_menu_t_comments:
			m_Bundle = new Bundle();
			// With no trips or a logged-out user (id -1), the base handler shows a login prompt
			// instead of the comment screen.
			if (TripActivity.trips.size() <= 0 || MyApplication.getUserinfo().getUserid().intValue()==-1) {
				Message msg = new Message();
				msg.what = MESSAGE_DIALOG;
				msg.obj = getHomeLayout();
				m_Bundle = new Bundle();
				m_Bundle.putString("title", "请先登录");
				m_Bundle.putString("content", "您需要先登录才能完成操作");
				m_Bundle.putString("btn1","登录");
				m_Bundle.putString("btn2","取消");
				m_Bundle.putInt("action1", DIALOG_ACTION_LOGIN);
				msg.setData(m_Bundle);
				getHandler().sendMessage(msg);
			} else {
				int tripid = TripActivity.trips.get(m_nNowPage).getTripid();
				m_Intent = new Intent(TripInfoActivity.this, CommentsOtherActivity.class);
				m_Bundle.putInt("tripid", tripid);
				m_Bundle.putInt("type", CommentsOtherActivity.TYPE_TRIPCOMMENT);
				startActivityForResult(m_Intent, 1);
			}
			break;
		case R.id.bottom_menu_t_refresh:
			// Opens the loading dialog, which getComment closes, then restarts the current child's
			// comments at page 1 with an emptied list.
			if (NetworkUtil.checkNetwork(TripInfoActivity.this)) {
				Message msg = new Message();
				Bundle bundle_ = new Bundle();
				bundle_.putInt("action1", DIALOG_ACTION_LOADING);
				msg.what = MESSAGE_DIALOG;
				msg.obj = getHomeLayout();
				msg.setData(bundle_);
				getHandler().sendMessage(msg);
				m_commentPage[m_Flipper.indexOfChild(m_Flipper.getCurrentView())] = 1;
				View view = m_Flipper.getCurrentView();
				MyLinearLayoutForList m_CommentLinearLayout = (MyLinearLayoutForList) view.findViewById(R.id.trip_info_comments_list);
				m_CommentLinearLayout.clean();
				view.findViewById(R.id.trip_more).setVisibility(View.GONE);
				new GetCommentTask().execute();
			} else {
				Toast.makeText(this, getResources().getString(
						R.string.toast_network_idel), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
}
