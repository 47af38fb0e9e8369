/*
 * Shows a paged list of news items, six per page, in a three-view flipper that the user swipes
 * through. Items collect in the static news list, first from a cached load at start and then from
 * background GetDataTask and RefreshTask runs. getInfomation, and matching loops in
 * onActivityResult and RefreshTask, split that list into m_listAllPageInfos. A swipe moves
 * m_nNowPage, recycles one flipper child with a randomly chosen layout, and posts HANDLER_MSG_ONE
 * so the main-thread handler fills the visible view. When the out animation ends, GetImageTask
 * passes the page's top picture to HttpDownLoadUtil with code 2 (HANDLER_MSG_FOUR). Static
 * counters are reset in onDestroy because they outlive the activity instance.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.calmedor.dao.InformationDao;
import net.calmedor.dao.LoginRegisterDao;
import net.calmedor.util.Def;
import net.calmedor.util.HttpDownLoadUtil;
import net.calmedor.util.LogUtil;
import net.calmedor.util.NetworkUtil;
import net.calmedor.vo.MyApplication;
import net.calmedor.vo.Newsinfo;

/**
 * Handles every tap on the inflated pages through onClick, since addTextView registers this
 * activity as the listener for the back, refresh and six item views of each page it builds.
 */
public class InformationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created in onCreate on the main thread, so messages sent from AsyncTask background threads
     * are handled on the main thread, where views can be touched.
     */
    private Handler handler;
    private TextView top_title_zh, top_title_eng;
    private TextView m_tvNowPageInfo;
    private final String TAG = "InformationActivity";
    private Random random = new Random();

    //資訊每页显示数目
    public static int m_nNowCount = 6;
    /**
     * Top item of the current page, at index m_nNowPage * 6 of news. GetImageTask reads it when it
     * downloads the page picture.
     */
    private Newsinfo imageNewsinfo = null;    //最上面的一筆
    /**
     * Cleared after the first GetDataTask that finds items, so only that run starts the first
     * picture download from inside GetDataTask.
     */
    private boolean m_bFirstIn = true;      //第一次進入
    private int m_nNowPage = 0;                //資訊目前頁面
    /**
     * Page count. It is ceil(m_nMaxSize / m_nNowCount), so 14 items give 3 and 12 give 2. It is 0
     * when news is empty.
     */
    private int m_nPagePart = 1;              //資訊總頁數
    private int m_NowSetIndex = 0;           //設置目前頁碼

    /**
     * Shared between the main thread and AsyncTask threads. Code that rebuilds or reads it mostly
     * synchronizes on this list object.
     */
    public List<List<Newsinfo>> m_listAllPageInfos = new ArrayList<>();  //資訊全部的資料

    public List<Newsinfo> m_listPageInfo = new ArrayList<>();        //資訊單个的資料

    /**
     * Used as the what of messages to handler. HANDLER_MSG_ONE and HANDLER_MSG_FOUR carry the
     * target page in arg1, and the handler drops them when that page is no longer current.
     */
    public static final int HANDLER_MSG_ONE = -1;    //完成页码的设置
    public static final int HANDLER_MSG_TWO = 0;    //完成资讯的设置
    public static final int HANDLER_MSG_THREE = 1;
    public static final int HANDLER_MSG_FOUR = 2;    //完成首页图片的设置
    public static final int HANDLER_MSG_FIVE = -100;    //刷新資料
    public static final int HANDLER_MSG_SIX = -200;    //无法取得资讯数据

    /**
     * Left and right swipe counters. Each swipe caps its own counter at 2 and zeroes the other.
     * onActivityResult and RefreshTask set both back to 1.
     */
    private int m_nLeftCount = 1;
    private int m_nRightCount = 1;
    /**
     * Direction of the previous turn: 1 for left, 2 for right, and -1 before any swipe. A turn
     * recycles a flipper child only when it repeats the previous direction.
     */
    public int m_nHistoryGesture = -1;
    private boolean hadRemove = false;
    private int removeViewIndex = -1;
    /**
     * False while a page-turn animation runs. The out animation's end listener sets it true again,
     * so only one turn can be in progress.
     */
    private boolean m_bIsCanTurn = true;
    /**
     * True from a touch-up swipe until its animation ends. onClick ignores item taps while it is
     * set, so a swipe is not also read as a tap.
     */
    private boolean turn = false;

    //返回request
    public static final int RequestCode = 1;

    //下一次向服务器请求的页码
    public static int m_nRequestPage = 1;
    //向服务器请求的资料每一页有多少笔
    public static int m_nRequestPageCount = 36;
    //前一次向服务器请求的过程中实际获得了多少笔资料
    public static int m_nLastGetDataCount = 0;

    //后台返回的JSON转换成的Newsinfo数据集合
    public static ArrayList<Newsinfo> news = new ArrayList<Newsinfo>();

    /**
     * Filled with the content_loading placeholder in onCreate, one per flipper slot.
     */
    public static Bitmap[] m_ArrayBitmapQuote = new Bitmap[3];
    //保存图的下载状态
    public static int[] m_bitmapQuoteSign = {1, 1, 1};

    //目前资讯的总笔数
    public static int m_nMaxSize = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // homeLayout, m_Flipper, m_OnTouchUpCallback, getHandler and the dialog constants come
        // from BaseActivity. setContentView runs before the flipper gets children.
        setContentView(homeLayout);

        setSupportTurnPage(true);
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Read once per message. By the time a page message arrives, the gesture methods
                // have already switched the displayed child, so this is the view of the new page.
                View view = m_Flipper.getCurrentView();

                //完成页码的设置
                if (msg.what == HANDLER_MSG_ONE) {
                    // Drops stale messages. If the user swiped again before this message ran, arg1
                    // no longer equals m_nNowPage and nothing is redrawn for the old page.
                    if (msg.arg1 == m_nNowPage) {
                        m_tvNowPageInfo = (TextView) view.findViewById(R.id.page_txt);
                        // Builds the one-based "current/total" label. For example, page index 1 of
                        // 3 pages shows "2/3".
                        m_tvNowPageInfo.setText(new StringBuilder(String.valueOf(m_nNowPage + 1)).append("/")
                                .append(m_nPagePart).toString());

                        // 设置资讯文字
                        synchronized (m_listAllPageInfos) {
                        // Guards against a page index past the built list, such as when news is
                        // still empty and only one empty page exists.
                        if (m_nNowPage <= m_listAllPageInfos.size() - 1) {
                            m_listPageInfo = m_listAllPageInfos.get(m_nNowPage);
                            initNowPageInfo(m_nNowPage);
                        }

                        try {
                            if (news.size() > 0) {
                                // First item of the page. The catch covers an index past the end,
                                // for example a trailing empty page when the item count is a
                                // multiple of six.
                                imageNewsinfo = news.get(m_nNowPage * 6);
                            }
                        } catch (Exception e) {
                            LogUtil.e("InformationActivity", "E=" + e);
                        }
                        }

                    }
                }

                //完成资讯的设置
                if (msg.what == HANDLER_MSG_TWO) {
                    // Updates only the page label, without rebinding item text.
                    m_tvNowPageInfo = (TextView) m_Flipper.getCurrentView().findViewById(R.id.page_txt);
                    m_tvNowPageInfo.setText(new StringBuilder(String.valueOf(m_nNowPage + 1)).append("/")
                            .append(m_nPagePart).toString());
                }

                if (msg.what == HANDLER_MSG_THREE) {
                    int position = msg.arg1;
                }

                //完成首页图片的设置
                if (msg.what == HANDLER_MSG_FOUR) {

                    if (msg.arg1 == m_nNowPage) {
                        if (msg.arg1 == m_nNowPage) {
                            int tempPosition;
                            // Both branches give m_nNowPage modulo 3; page 4, for example, maps to
                            // slot 1.
                            if (m_nNowPage <= 2) {
                                tempPosition = m_nNowPage;
                            } else {
                                tempPosition = m_nNowPage % 3;
                            }
                            if (m_bitmapQuoteSign[tempPosition] != 0) {
                                InputStream bit = null;
                                Bitmap bitmap = null;
                                try {

                                    // The file name comes from the message data under "fileName".
                                    // initImageData saves the download under
                                    // Def.PHOTO_INFORMATION_CACHE.
                                    String fileName = msg.getData().getString("fileName");

                                    File file = new File(Def.PHOTO_INFORMATION_CACHE + File.separator + fileName);
                                    bit = new FileInputStream(file);

                                    synchronized (bit) {
                                        BitmapFactory.Options opt = new BitmapFactory.Options();
                                        // RGB_565 stores two bytes per pixel instead of four,
                                        // which halves the memory of the decoded picture.
                                        opt.inPreferredConfig = Bitmap.Config.RGB_565;
                                        opt.inInputShareable = true;
                                        opt.inPurgeable = true;
                                        bitmap = BitmapFactory.decodeStream(bit, null, opt);
                                        bit.close();
                                    }

                                } catch (IOException e) {
                                    // A missing or unreadable cache file only logs a trace. bitmap
                                    // stays null, so the image view keeps what it showed before.
                                    e.printStackTrace();
                                }

                                final ImageView imgView = (ImageView) view.findViewById(R.id.info1_image);
                                if (bitmap != null) {
                                    final Bitmap bitmap_ = bitmap;
                                    //显示为中心裁剪
                                    imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    //设置背景颜色(黑色)
                                    imgView.setBackgroundResource(R.color.black);
                                    imgView.setImageBitmap(bitmap_);
                                    imgView.postInvalidate();
                                }
                            }

                        }
                    }
                }

                //刷新資料
                if (msg.what == HANDLER_MSG_FIVE) {
                    // Asks BaseActivity's handler to show the loading dialog over the home layout.
                    // RefreshTask's onPostExecute dismisses it.
                    Message msg_ = new Message();
                    Bundle bundle_ = new Bundle();
                    bundle_.putInt("action1", DIALOG_ACTION_LOADING);
                    msg_.what = MESSAGE_DIALOG;
                    msg_.obj = getHomeLayout();
                    msg_.setData(bundle_);
                    getHandler().sendMessage(msg_);

                    // RefreshTask must run after the dialog request is queued, since its
                    // onPostExecute dismisses whatever dialog is showing.
                    new RefreshTask().execute();
                }

                //无法取得资讯数据
                if (msg.what == HANDLER_MSG_SIX) {
                    // Shows the same loading dialog when the cache gave no items. No task starts
                    // here. GetDataTask, started at the end of onCreate, dismisses the dialog
                    // through dismissPopViewDialogLater.
                    Message msg_ = new Message();
                    Bundle bundle_ = new Bundle();
                    bundle_.putInt("action1", DIALOG_ACTION_LOADING);
                    msg_.what = MESSAGE_DIALOG;
                    msg_.obj = getHomeLayout();
                    msg_.setData(bundle_);
                    getHandler().sendMessage(msg_);
                }

                // Returning false lets the Handler run its own handleMessage after this callback.
                // The plain Handler used here has no override, so nothing more happens.
                return false;
            }
        });

        //添加三屏
        m_Flipper.addView(addTextView(R.layout.information_layout), 0);
        // Starts with three child views so the flipper can always show the next and previous page
        // in a view other than the current one.
        m_Flipper.addView(addTextView(R.layout.information_layout2), 1);
        m_Flipper.addView(addTextView(R.layout.information_layout), 2);

        // Runs on touch-up after a swipe. left means a swipe toward the next page. At the first or
        // last page it plays a shake animation instead of turning, and its end listener clears
        // turn.
        m_OnTouchUpCallback = new OnTouchUpCallback() {

            @Override
            public void onTouchUpToTurn(final boolean left) {
                InformationActivity.this.turn = true;

                // While an animation is still running, the swipe is dropped and only turn is
                // cleared.
                if (m_bIsCanTurn) {
                    // 如果向左滑动
                    if (left == true) {
                        // 如果不是最后一页
                        if (m_nNowPage + 1 < m_nPagePart) {
                            gestureTurnLeftCmd();
                        }
                        // 如果是最后一页
                        else {

                            final Animation animation = AnimationUtils.loadAnimation(InformationActivity.this,
                                    R.anim.right_shake);
                            animation.setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    InformationActivity.this.turn = false;
                                }
                            });
                            m_Flipper.startAnimation(animation);
                        }

						/*==加载新增的数据==*/

                        //每次请求的笔数/每页的笔数=每几页就要重新拉取資料
                        if (m_nMaxSize % m_nRequestPageCount == 0 && m_nLastGetDataCount != 0 &&
                                (m_nNowPage + 2) % (m_nRequestPageCount / m_nNowCount) == 0) {
                            new GetDataTask().execute();
                        }
                    }

                    // 向右滑动
                    // 如果不是第一页
                    else if (m_nNowPage != 0) {
                        gestureTurnRightCmd();
                    }
                    // 如果是第一页
                    else {
                        //左边抖动
                        final Animation animation = AnimationUtils.loadAnimation(InformationActivity.this,R.anim.left_shake);
                        animation.setAnimationListener(new Animation.AnimationListener() {

                            public void onAnimationStart(Animation animation) {
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }

                            public void onAnimationEnd(Animation animation)
                            {//将标记置为false
                                InformationActivity. this .turn = false ;
                            }
                        });

                        m_Flipper.startAnimation(animation);
                    }

                } else {
                    //将标记置为false
                    InformationActivity. this .turn = false ;
                }

            }

            @Override
            public void onTouchUpToClick() {

            }
        };

        // Placeholder bitmaps for the three slots until a real picture is decoded.
        for (int i = 0; i < 3; i++) {

            m_ArrayBitmapQuote[i] = BitmapFactory.decodeResource(getResources(), R.drawable.content_loading);
        }

        // The cached news is paged and shown first; GetDataTask then fetches in the background and
        // posts its own page message when it finishes.
        InformationDao.jsonTrip(news);

        // With cached items, page them at once and draw page 0. Without any, show the loading
        // dialog until the network fetch finishes.
        if (news.size() > 0) {
            getInfomation();

            if (m_nNowPage == 0) {
                Message message = new Message();

                message.arg1 = m_nNowPage;
                message.what = HANDLER_MSG_ONE;
                handler.sendMessage(message);
            } else {
                handler.sendEmptyMessage(HANDLER_MSG_TWO);
            }
        } else {
            handler.sendEmptyMessage(HANDLER_MSG_SIX);
        }

        // Always fetches server page m_nRequestPage after the cached display. GetDataTask then
        // posts its own page message for whatever page is current.
        new GetDataTask().execute();
    }

    //gesture向左滑动傳遞命令
    private void gestureTurnLeftCmd() {

        // Blocks further turns until the out animation from getAnimationTranslate ends.
        m_bIsCanTurn = false;

        m_nRightCount = 0;

        if (m_nLeftCount + 1 < 3) {
            m_nLeftCount++;
        }

        // 获取已显示屏幕的序号
        int index = m_Flipper.indexOfChild(m_Flipper.getCurrentView());

        //滑动转换画面
        if (m_nHistoryGesture == 1) {
            // On a second left turn in a row, the child at (index + 2) % 3 is replaced: the one
            // just behind the current view, which the next step will not show. A new layout is
            // inserted in its place.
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
            int r;

			synchronized (m_listAllPageInfos) {
			// A page with fewer than three items always gets information_layout. Otherwise one of
			// the three layouts is picked at random. If the page is not built yet, any layout can
			// be picked.
			if(m_nNowPage + 1 <= m_listAllPageInfos.size()-1){
				if (m_listAllPageInfos.get(m_nNowPage + 1).size() < 3) {
					r = 0;
				} else {
					r = random.nextInt(3);
				}
            }else{
				r = random.nextInt(3);
            }
			}

            switch (r) {
                case 0:
                    m_Flipper.addView(addTextView(R.layout.information_layout), removeViewIndex);
                    break;
                case 1:
                    m_Flipper.addView(addTextView(R.layout.information_layout2), removeViewIndex);
                    break;
                case 2:
                    m_Flipper.addView(addTextView(R.layout.information_layout3), removeViewIndex);
                    break;
            }
            hadRemove = true;
        } else {
            hadRemove = false;
        }

        m_Flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
        m_Flipper.setOutAnimation(getAnimationTranslate(R.anim.push_left_out));

        // Moves forward around the ring: 2 wraps to 0, otherwise index + 1.
        if (index == 2) {
            m_Flipper.setDisplayedChild(0);
        } else {
            m_Flipper.setDisplayedChild(index + 1);
        }

        // Records the direction so the next left turn knows to recycle a child.
        m_nHistoryGesture = 1;

        //設置資訊內容
        if (m_nNowPage + 1 != news.size()) {
            m_nNowPage++;

        } else {
            m_nNowPage = 0;
        }

        // arg1 is the new page, so the handler fills the view just displayed. A further swipe
        // before the message runs makes it stale, and the handler drops it.
        Message message = new Message();

        message.arg1 = m_nNowPage;
        message.what = HANDLER_MSG_ONE;
        handler.sendMessage(message);

    }

    //gesture向右滑动傳遞命令
    private void gestureTurnRightCmd() {
        m_bIsCanTurn = false;

        m_nLeftCount = 0;

        // Mirror of gestureTurnLeftCmd for the previous page. It keeps its own counter and history
        // value 2.
        if (m_nRightCount + 1 < 3) {
            m_nRightCount++;
        }

        // 获取已显示屏幕的序号
        int index = m_Flipper.indexOfChild(m_Flipper.getCurrentView());

        //滑动转换画面
        if (m_nHistoryGesture == 2) {
            // On a second right turn in a row, the child at (index + 1) % 3 is replaced: the one
            // ahead of the current view, which the backward step does not show.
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
            int r;

			synchronized (m_listAllPageInfos) {
			if(m_nNowPage - 1 <= m_listAllPageInfos.size()-1){
				if (m_listAllPageInfos.get(m_nNowPage - 1).size() < 3)
				{
					r = 0;
				} else
				{
					r = random.nextInt(3);
				}
            }else{
				r = random.nextInt(3);
            }
			}

            switch (r) {
                case 0:
                    m_Flipper.addView(addTextView(R.layout.information_layout), removeViewIndex);
                    break;
                case 1:
                    m_Flipper.addView(addTextView(R.layout.information_layout2), removeViewIndex);
                    break;
                case 2:
                    m_Flipper.addView(addTextView(R.layout.information_layout3), removeViewIndex);
                    break;
            }
            hadRemove = true;
        } else {
            hadRemove = false;
        }

        m_Flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
        m_Flipper.setOutAnimation(getAnimationTranslate(R.anim.push_right_out));

        // Moves backward around the ring: 0 wraps to 2, otherwise index - 1.
        if (index == 0) {
            m_Flipper.setDisplayedChild(2);
        } else {
            m_Flipper.setDisplayedChild(index - 1);
        }

        m_nHistoryGesture = 2;

        //设置资讯内容
        if (m_nNowPage - 1 != -1) {
            m_nNowPage--;

        } else {
            m_nNowPage = news.size() - 1;
        }

        Message message = new Message();

        message.arg1 = m_nNowPage;
        message.what = HANDLER_MSG_ONE;
        handler.sendMessage(message);


    }

    //滑动动画结束后拉取图片并允许再次翻页
    public Animation getAnimationTranslate(int layoutId) {
        Animation result = AnimationUtils.loadAnimation(this, layoutId);

        result.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                GetImageTask getImageTask = new GetImageTask();
                getImageTask.execute();
                m_bIsCanTurn = true;
                turn = false;
            }
        });

        return result;
    }

    /*
    * requestCode ：请求码，即调用startActivityForResult()传递过去的值
    * resultCode：结果码
    * data：一个 Intent 对象，带有返回的数据
    * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Compares resultCode, not requestCode, with RequestCode. Only a returning screen that
        // sets result code 1 and an "m_nNowPage" extra triggers the jump.
        if (resultCode == RequestCode) {
            // The extra holds an item index, not a page. It becomes a page by dividing by
            // m_nNowCount: item 14 lands on page 2.
            m_NowSetIndex = data.getExtras().getInt("m_nNowPage");
            m_listAllPageInfos.clear();

            m_nMaxSize = news.size();

            // Same paging as getInfomation, but without the lock. It runs on the main thread in
            // the result callback.
            int nums = news.size() / m_nNowCount + 1;

            for (int i = 0, j = m_nNowCount; i < nums; i++) {
                m_listPageInfo = new ArrayList<Newsinfo>();

                //最后一页只放剩余的笔数
                if (i + 1 == nums) {
                    j = m_nMaxSize - m_nMaxSize / m_nNowCount * m_nNowCount;
                }

                for (int k = 0; k < j; k++) {
                    Newsinfo temp = news.get(k + i * m_nNowCount);
                    m_listPageInfo.add(temp);
                }

                m_listAllPageInfos.add(m_listPageInfo);
                m_listPageInfo = null;

            }

            //总页数
            m_nPagePart = m_nMaxSize % m_nNowCount == 0 ? m_nMaxSize / m_nNowCount
                    : m_nMaxSize / m_nNowCount + 1;
            //拉到第几页
            m_nNowPage = m_NowSetIndex / m_nNowCount;
            // Throws if the returned index lies beyond the built pages. The index is assumed to
            // refer to an item in news.
            m_listPageInfo = m_listAllPageInfos.get(m_nNowPage);
            //删除所有的屏
            m_Flipper.removeAllViews();
            //重新添加3个view
            m_Flipper.addView(addTextView(R.layout.information_layout), 0);
            m_Flipper.addView(addTextView(R.layout.information_layout), 1);
            m_Flipper.addView(addTextView(R.layout.information_layout), 2);

            m_nLeftCount = 1;
            m_nRightCount = 1;

            //设置资讯文字
            initNowPageInfo(m_nNowPage);


            // Empty messages carry arg1 0, so the HANDLER_MSG_ONE branch acts only when the
            // selected page is 0. HANDLER_MSG_TWO updates the page label whatever the page.
            handler.sendEmptyMessage(HANDLER_MSG_ONE);
            handler.sendEmptyMessage(HANDLER_MSG_TWO);
            imageNewsinfo = news.get(m_nNowPage * m_nNowCount);
            //拉取最上面的图
            GetImageTask getImageTask = new GetImageTask();
            getImageTask.execute();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    //加载layout并绑定按钮(变量为layout的id)
    private View addTextView(int layoutId) {
        // Inflates one page view, sets its fixed title text and registers this activity for the
        // back, refresh and six item taps. The flipper uses it both for its first children and for
        // each recycled child.
        RelativeLayout testRelativeLayout = new RelativeLayout(this);
        testRelativeLayout = (RelativeLayout) getLayoutInflater().inflate(layoutId, null, false);

        top_title_zh = (TextView) testRelativeLayout.findViewById(R.id.top_title_zh);
        top_title_eng = (TextView) testRelativeLayout.findViewById(R.id.top_title_eng);

        top_title_zh.setText(R.string.home_information);
        top_title_eng.setText(R.string.home_information_eng);

        //返回按钮
        testRelativeLayout.findViewById(R.id.back_img).setOnClickListener(this);
        //刷新按钮
        testRelativeLayout.findViewById(R.id.refresh_img).setOnClickListener(this);
        //资讯1~6
        testRelativeLayout.findViewById(R.id.information_1).setOnClickListener(this);
        testRelativeLayout.findViewById(R.id.information_2).setOnClickListener(this);
        testRelativeLayout.findViewById(R.id.information_3).setOnClickListener(this);
        testRelativeLayout.findViewById(R.id.information_4).setOnClickListener(this);
        testRelativeLayout.findViewById(R.id.information_5).setOnClickListener(this);
        testRelativeLayout.findViewById(R.id.information_6).setOnClickListener(this);

        return testRelativeLayout;
    }

    /*设置资讯内容*/
    private void initNowPageInfo(int page) {
        // Fills the displayed view, so it must run after the flipper has switched to the page's
        // child. Slots beyond the page's item count keep the text they were inflated with.
        synchronized (m_listAllPageInfos) {
        if (m_listAllPageInfos.size() != 0) {
            View view = m_Flipper.getCurrentView();
            List<Newsinfo> temp = new ArrayList<>();

            temp = m_listAllPageInfos.get(page);

            int nowInfoCount = temp.size();

            // Slot 1 gets only a title. The layouts bind a date only for slots 2 to 6.
            if (nowInfoCount >= 1) {
                TextView tvInfo1 = (TextView) view.findViewById(R.id.info1_title);
                tvInfo1.setText(temp.get(0).getNewsname());
            }

            if (nowInfoCount >= 2) {
                TextView tvInfo2 = (TextView) view.findViewById(R.id.info2_title);
                tvInfo2.setText(temp.get(1).getNewsname());
                TextView tvInfo2Date = (TextView) view.findViewById(R.id.info2_date);
                tvInfo2Date.setText(temp.get(1).getNewstime());
            }

            if (nowInfoCount >= 3) {
                TextView tvInfo3 = (TextView) view.findViewById(R.id.info3_title);
                tvInfo3.setText(temp.get(2).getNewsname());
                TextView tvInfo3Date = (TextView) view.findViewById(R.id.info3_date);
                tvInfo3Date.setText(temp.get(2).getNewstime());
            }

            if (nowInfoCount >= 4) {
                TextView tvInfo4 = (TextView) view.findViewById(R.id.info4_title);
                tvInfo4.setText(temp.get(3).getNewsname());
                TextView tvInfo4Date = (TextView) view.findViewById(R.id.info4_date);
                tvInfo4Date.setText(temp.get(3).getNewstime());
            }

            if (nowInfoCount >= 5) {
                TextView tvInfo5 = (TextView) view.findViewById(R.id.info5_title);
                tvInfo5.setText(temp.get(4).getNewsname());
                TextView tvInfo5Date = (TextView) view.findViewById(R.id.info5_date);
                tvInfo5Date.setText(temp.get(4).getNewstime());
            }

            if (nowInfoCount >= 6) {
                TextView tvInfo6 = (TextView) view.findViewById(R.id.info6_title);
                tvInfo6.setText(temp.get(5).getNewsname());
                TextView tvInfo6Date = (TextView) view.findViewById(R.id.info6_date);
                tvInfo6Date.setText(temp.get(5).getNewstime());
            }
        }
        }
    }

    /*按标题长度冒泡排序*/
    public static void sortList(List<Newsinfo> list) {
        int n = list.size();
        Boolean didSwap = false;

        for (int i = 0; i < n; i++) {
            didSwap = false;
            for (int j = n - 2; j >= i; j--) {
                if (list.get(j + 1).getNewsname().length() < list.get(j).getNewsname().length()) {
                    Newsinfo temp = list.get(j + 1);
                    list.set(j + 1, list.get(j));
                    list.set(j, temp);
                    didSwap = true;
                }
            }
            if (!didSwap) {
                return;
            }
        }
    }

    //初始化资讯的数据
    public void initData() {
        try {
            Map<String, Object> inputMap = new HashMap<>();

            inputMap.put("page", m_nRequestPage);
            inputMap.put("count", m_nRequestPageCount);

            // The returned count is kept for the refill check in the swipe callback. A return of 0
            // stops further refills there.
            m_nLastGetDataCount = InformationDao.getInformationList(inputMap, news);

            // Advanced only after the call returns. If the DAO throws, the catch skips this, and
            // the next call asks for the same page.
            m_nRequestPage++;

            getInfomation();

            // Share info is loaded only while the application does not hold it yet.
            if (MyApplication.getShareInfo() == null) {
                inputMap.clear();
                LoginRegisterDao.getShareInfo(inputMap);
            }

        } catch (Exception e) {
            LogUtil.e(TAG, "initData-Error=" + e);
        }
    }

    //将资讯分页
    private void getInfomation() {
        synchronized (m_listAllPageInfos) {
        m_listAllPageInfos.clear();

        m_nMaxSize = news.size();

        int nums = news.size() / m_nNowCount + 1;

        for (int i = 0, j = m_nNowCount; i < nums; i++) {
            m_listPageInfo = new ArrayList<Newsinfo>();

            //最后一页只放剩余的笔数
            if (i + 1 == nums) {
                j = m_nMaxSize - m_nMaxSize / m_nNowCount * m_nNowCount;
            }

            for (int k = 0; k < j; k++) {
                Newsinfo temp = news.get(k + i * m_nNowCount);
                m_listPageInfo.add(temp);
            }

            m_listAllPageInfos.add(m_listPageInfo);
            m_listPageInfo = null;

        }

        //总页数
        m_nPagePart = m_nMaxSize % m_nNowCount == 0 ? m_nMaxSize / m_nNowCount
                : m_nMaxSize / m_nNowCount + 1;
        }

    }

    //下载首页图片
    public void initImageData(Newsinfo temp, int page) {

        final int m_Page = page;

        // Throws if the item has no picture URL. That happens on the GetImageTask thread.
        String temp_ = temp.getNewspicurl();
        // This keeps the text from the last "/" (inclusive) up to the last "." (exclusive). For
        // example, ".../img/abc.jpg" gives "/abc", saved as "/abc.dat". With no "." after its
        // last "/", the name runs to the end of the URL.
        int dot = temp_.lastIndexOf(".");
        String fileName = temp_.substring(temp_.lastIndexOf("/"), dot > temp_.lastIndexOf("/") ? dot : temp_.length());
        //(下载图片路径,放图路径,档名,页码,消息类型)
        HttpDownLoadUtil httpDownLoadUtil = new HttpDownLoadUtil(handler, null);
        httpDownLoadUtil.downFiletoSDCard(temp.getNewspicurl(), Def.PHOTO_INFORMATION_CACHE,
                fileName + ".dat", m_Page, 2);

    }

    @Override
    protected void onDestroy() {
        // The static fields live as long as the process, so they go back to their starting values
        // here. A later instance then requests page 1 again and starts with empty news.
        m_nRequestPage = 1;
        m_nRequestPageCount = 36;
        m_nLastGetDataCount = 0;

        if (news != null) {
            news.clear();
        }

        m_bitmapQuoteSign[0] = 1;
        m_bitmapQuoteSign[1] = 1;
        m_bitmapQuoteSign[2] = 1;

        m_nMaxSize = 0;

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // A fresh bundle per click. Item taps put the tapped item's index in it under "index".
        m_Bundle = new Bundle();

        switch (v.getId()) {
            //返回按钮close页面
            case R.id.back_img:
                finish();
                break;

            //刷新按钮
            case R.id.refresh_img:

                // Refresh runs only with a network. Otherwise a short toast is shown.
                if (NetworkUtil.checkNetwork(this)) {
                    // HANDLER_MSG_FIVE starts RefreshTask.
                    handler.sendEmptyMessage(HANDLER_MSG_FIVE);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.toast_network_idel),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            //点选资讯1
            case R.id.information_1:
                // Taps during a swipe are ignored. An item opens only if its index exists in news;
                // the index is page * 6 + slot offset, so slot 4 on page 2 is item 15.
                if (turn != true) {
                    if (news.size() > 0 && m_nNowPage * 6 < news.size()) {
                        Intent intent = new Intent(this, InformationInfoActivity.class);
                        m_Bundle.putInt("index", m_nNowPage * 6);
                        startActivityForResult(intent, RequestCode);

                    }
                }

                break;
            //点选资讯2
            case R.id.information_2:
                if (turn != true) {
                    if (news.size() > 0 && m_nNowPage * 6 + 1 < news.size()) {

                        Intent intent = new Intent(this, InformationInfoActivity.class);
                        m_Bundle.putInt("index", m_nNowPage * 6 + 1);
                        startActivityForResult(intent, RequestCode);

                    }
                }
                break;
            //点选资讯3
            case R.id.information_3:
                if (turn != true) {
                    if (news.size() > 0 && m_nNowPage * 6 + 2 < news.size()) {

                        Intent intent = new Intent(this, InformationInfoActivity.class);
                        m_Bundle.putInt("index", m_nNowPage * 6 + 2);
                        startActivityForResult(intent, RequestCode);

                    }
                }
                break;
            //点选资讯4
            case R.id.information_4:
                if (turn != true) {
                    if (news.size() > 0 && m_nNowPage * 6 + 3 < news.size()) {

                        Intent intent = new Intent(this, InformationInfoActivity.class);
                        m_Bundle.putInt("index", m_nNowPage * 6 + 3);
                        startActivityForResult(intent, RequestCode);

                    }
                }
                break;
            //点选资讯5
            case R.id.information_5:
                if (turn != true) {
                    if (news.size() > 0 && m_nNowPage * 6 + 4 < news.size()) {

                        Intent intent = new Intent(this, InformationInfoActivity.class);
                        m_Bundle.putInt("index", m_nNowPage * 6 + 4);
                        startActivityForResult(intent, RequestCode);

                    }
                }
                break;
            //点选资讯6
            case R.id.information_6:
                if (turn != true) {
                    if (news.size() > 0 && m_nNowPage * 6 + 5 < news.size()) {

                        Intent intent = new Intent(this, InformationInfoActivity.class);
                        m_Bundle.putInt("index", m_nNowPage * 6 + 5);
                        startActivityForResult(intent, RequestCode);

                    }
                }

                break;

            default:
                break;
        }

    }

    //拉取资讯数据
    private class GetDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            initData();

            if (m_bFirstIn == true && news.size() > 0) {
                m_bFirstIn = false;
                // Reads the top item of the current page under the m_bFirstIn flag. The flag makes
                // this happen once per activity instance.
                imageNewsinfo = news.get(m_nNowPage * 6);

                GetImageTask getImageTask = new GetImageTask();
                getImageTask.execute();
            }

            // Same choice as in onCreate. Page 0 gets a full redraw through HANDLER_MSG_ONE. Any
            // other page gets only its label updated through HANDLER_MSG_TWO.
            if (m_nNowPage == 0) {
                Message message = new Message();

                message.arg1 = m_nNowPage;
                message.what = HANDLER_MSG_ONE;
                handler.sendMessage(message);
            } else {
                handler.sendEmptyMessage(HANDLER_MSG_TWO);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // dismissPopViewDialogLater comes from BaseActivity. It is called on the main thread
            // after the fetch, which closes the loading dialog shown when the cache was empty.
            dismissPopViewDialogLater();

            super.onPostExecute(result);
        }
    }

    /**
     * Reads imageNewsinfo and m_nNowPage on a worker thread and starts the download for that page.
     * It does nothing when no top item is set yet.
     */
    private class GetImageTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            if (imageNewsinfo != null) {
                initImageData(imageNewsinfo, m_nNowPage);
            }

            return null;
        }

    }

    //刷新
    private class RefreshTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            // Resetting the request page and clearing news under the lock keeps the handler's page
            // branch, which reads news under the same lock, from seeing them halfway.
            synchronized (m_listAllPageInfos) {
            m_nRequestPage = 1;
            news.clear();
            }
            initData();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // With no items after the refresh, the old pages and views stay as they were, and only
            // the dialog is closed.
            if (news.size() > 0) {
                m_listAllPageInfos.clear();
                m_nMaxSize = news.size();
                int nums = news.size() / m_nNowCount + 1;

                for (int i = 0, j = m_nNowCount; i < nums; i++) {
                    m_listPageInfo = new ArrayList<Newsinfo>();

                    //最后一页只放剩余的笔数
                    if (i + 1 == nums) {
                        j = m_nMaxSize - m_nMaxSize / m_nNowCount * m_nNowCount;
                    }

                    for (int k = 0; k < j; k++) {
                        Newsinfo temp = news.get(k + i * m_nNowCount);
                        m_listPageInfo.add(temp);
                    }

                    m_listAllPageInfos.add(m_listPageInfo);

                    m_listPageInfo = null;

                }

                //总页数
                m_nPagePart = m_nMaxSize % m_nNowCount == 0 ? m_nMaxSize /
                        m_nNowCount : m_nMaxSize / m_nNowCount + 1;

                //回到第一页
                m_nNowPage = 0;
                m_listPageInfo = m_listAllPageInfos.get(m_nNowPage);
                //删除所有的屏
                m_Flipper.removeAllViews();
                //重新添加3个view
                m_Flipper.addView(addTextView(R.layout.information_layout), 0);
                m_Flipper.addView(addTextView(R.layout.information_layout), 1);
                m_Flipper.addView(addTextView(R.layout.information_layout), 2);

                m_nLeftCount = 1;
                m_nRightCount = 1;

                //设置资讯文字
                initNowPageInfo(m_nNowPage);


                // An empty message has arg1 0, which matches page 0, so the handler redraws the
                // label and item text of the new first page.
                handler.sendEmptyMessage(HANDLER_MSG_ONE);
                imageNewsinfo = news.get(m_nNowPage * 6);

                GetImageTask getImageTask = new GetImageTask();
                getImageTask.execute();
            }

            // Closes the loading dialog that the HANDLER_MSG_FIVE branch opened, whether or not
            // any items came back.
            if (getPopViewDialog() != null && getPopViewDialog().isShowing()) {
                getPopViewDialog().dismiss();
            }

            super.onPostExecute(result);

        }
    }

}
