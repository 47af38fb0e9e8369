/*
 * Shows album covers as a paged grid on a three-view flipper, seven slots per page, and opens a
 * detail screen when a cover is tapped. Background tasks fetch albums in batches of 42 into the
 * static albums list. They rebuild m_listAllPageInfos, one ordered list of DownloadListItem per
 * page, while holding a lock on that list, and the UI thread reads it under the same lock. A page
 * turn rotates the flipper's three children. When the turn's out-animation ends, the current, next
 * and previous pages are handed to the download manager as one list. Messages carrying an image
 * view id and a cached file name come back to the same handler, which crops the file into its slot
 * and records the bitmap in a static 21-entry cache so that pages leaving the ring can be
 * recycled.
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
import java.lang.reflect.Array;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.calmedor.dao.FlowerDao;
import net.calmedor.dao.LoginRegisterDao;
import net.calmedor.dao.PhotoDao;
import net.calmedor.util.Def;
import net.calmedor.util.DownloadTaskManager;
import net.calmedor.util.LogUtil;
import net.calmedor.util.NetworkUtil;
import net.calmedor.util.PublicFunc;
import net.calmedor.vo.Album;
import net.calmedor.vo.DownloadListItem;
import net.calmedor.vo.Flower;
import net.calmedor.vo.MyApplication;

public class PhotoActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Log tag passed to LogUtil for the page-count and ordering traces.
     */
    private final String TAG = "PhotoActivity";

    /**
     * Picks one of three banner drawables for each page layout built by addTextView.
     */
    private Random random = new Random();

    /**
     * Runs on the main thread because it is created from onCreate; it receives the three control
     * messages and the per-image messages.
     */
    public Handler handler;
    /**
     * Page counter label of whichever flipper child is current; it is looked up again on every
     * HANDLER_MSG_TWO.
     */
    private TextView m_tvNowPageInfo;

    /**记录当前设置的主页面，用于上下左右,查询页信息*/
    public int m_nNowSetPage = 0;

    /**当前分页总数*/
    private int m_nPagePart = 1;

    /**从选择详细页之后返回点击的图片的页面索引*/
    private int m_NowSetIndex = 0;

    /**所有分页 相册信息*/
    public List<List<DownloadListItem>> m_listAllPageInfos = new ArrayList<List<DownloadListItem>>();

    /**只存一页的 相册信息*/
    public List<DownloadListItem> m_listPageInfo = new ArrayList<DownloadListItem>();

    /**页面管理器 向左翻页计数*/
    private int m_nLeftCount = 1;

    /**程序进入活动 加入页面管理器 向右翻页计数*/
    private int m_nRightCount = 0;

    //放置图片的ID
    private int resID[][] = new int[7][2];

    /**
     * hadRemove is set by a turn that replaced a flipper child, and removeViewIndex is that
     * child's position (0 to 2). bitmapMemoryRelease reads both to pick the block of seven cache
     * entries to free.
     */
    private boolean hadRemove = false;
    private int removeViewIndex = -1;

    /**
     * Banner view of the most recently built page layout; each call to addTextView overwrites it.
     */
    private ImageView m_ivlogoBar;

    /**
     * Turned off when a page turn starts and back on when its out-animation ends, so touches that
     * arrive mid-animation are dropped.
     */
    private boolean m_bIsCanTurn = true;

    /**
     * True from a touch-up until the animation (turn or shake) finishes. While it is set, taps are
     * ignored and HANDLER_MSG_ONE does not queue downloads.
     */
    private boolean turn = true;
    /**
     * Turned off once a detail screen is launched and on again when it returns with result 1.
     * While it is off, arriving images are not drawn.
     */
    private boolean m_bIsCanShow = true;

    private int m_nNext = 1;

    public PhotoActivity() {
        // Allocates resID as a 7 by 2 int array through java.lang.reflect.Array. Row k is filled
        // in onCreate with slot k's image view id and label id.
        int [] is = {7, 2};
        resID = (int [][])Array.newInstance(int.class, is);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // homeLayout and m_Flipper come from BaseActivity; the flipper needs its three children
        // before any message is handled.
        setContentView(homeLayout);
        initHandler();
        setSupportTurnPage(true);

        // Three identical page layouts form a ring: the current page plus one on each side. Turns
        // rotate through them, so the children are reused and not added per page.
        m_Flipper.addView(addTextView(R.layout.vg_layout));
        m_Flipper.addView(addTextView(R.layout.vg_layout));
        m_Flipper.addView(addTextView(R.layout.vg_layout));

        // Only queued; it is handled after onCreate returns, by which time resID is filled, so the
        // RefreshTask it starts sees the slot ids.
        handler.sendEmptyMessage(HANDLER_MSG_THREE);

        // Loads the flower list into the static flowers list in the background, independent of the
        // album paging.
        new GetFlowerTask().execute();

        // Called by the base class on touch-up. A left gesture moves to the next page and a right
        // gesture to the previous page.
        m_OnTouchUpCallback = new OnTouchUpCallback() {
            public void onTouchUpToClick() {
            }

            public void onTouchUpToTurn(final boolean left) {
                // Marks a gesture in progress before anything else, so taps and download requests
                // wait until an animation end clears it.
                turn = true;
                if (m_bIsCanTurn) {
                    if (left) {
                        // Example: with 3 pages, a left gesture on page 1 turns to page 2, while
                        // on page 2 it plays the shake animation and only resets turn when the
                        // shake ends.
                        if (m_nNowSetPage + 1 < m_nPagePart) {
                            gestureTurnLeftCmd();
                        }else{
                            Animation animation = AnimationUtils.loadAnimation(
                                    PhotoActivity.this, R.anim.right_shake);
                            animation
                                    .setAnimationListener(new Animation.AnimationListener() {

                                        public void onAnimationStart(
                                                Animation animation) {
                                        }

                                        public void onAnimationRepeat(
                                                Animation animation) {
                                        }

                                        public void onAnimationEnd(
                                                Animation animation) {
                                            turn = false;
                                        }
                                    });
                            m_Flipper.startAnimation(animation);
                        }

                        // Decides whether to prefetch the next batch, using m_nNowSetPage after
                        // any advance above. It fires only if the album count is a whole number of
                        // 42-album batches and the last request returned something. A batch is 42
                        // / 7 = 6 pages, so (page + 2) % 6 == 0 fires on landing on pages 4, 10,
                        // 16 and so on, one page before each batch's last page.
                        if (m_nMaxSize % m_nRequestPageCount == 0 && m_nLastGetDataCount != 0) {
                            if ((m_nNowSetPage + 2) % (m_nRequestPageCount / m_nNowCount) == 0) {
                                new GetDataTask().execute();
                            }
                        }
                    } else {
                        // Page 0 has no previous page, so a right gesture there only shakes the
                        // flipper.
                        if (m_nNowSetPage != 0) {
                            gestureTurnRightCmd();
                        } else{
                            Animation animation = AnimationUtils.loadAnimation(PhotoActivity.this, R.anim.left_shake);
                            animation.setAnimationListener(new Animation.AnimationListener() {

                                public void onAnimationStart(
                                        Animation animation) {
                                }

                                public void onAnimationRepeat(
                                        Animation animation) {
                                }

                                public void onAnimationEnd(
                                        Animation animation) {
                                    turn = false;
                                }
                            });
                            m_Flipper.startAnimation(animation);
                        }

                    }
                } else {
                    // Turning is still blocked by an animation in progress. The gesture is
                    // dropped, and turn is cleared so taps keep working.
                    turn = false;
                    return;
                }
            }
        };

        // Slot k's image view and label ids. Page building assigns resID[k][0] to the k-th item of
        // each ordered page, and lastPageCmd blanks slots by the same ids.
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

    /**页面管理器 响应图片左翻动事件，向左翻页
     * m_nLeftCount
     * m_nRightCount
     * */
    private void gestureTurnLeftCmd() {
        //防止瞬间点击两次橫向滑动的响应，过滤此理由
        m_bIsCanTurn = false;

        // m_nLeftCount counts consecutive left turns, capped at 2, and a left turn zeroes the
        // right counter. From onCreate (1) or a rebuild (1), the first left turn already reaches 2
        // and replaces a child.
        m_nRightCount = 0;
        if (m_nLeftCount + 1 < 3) {
            m_nLeftCount++;
        }

        // Position (0 to 2) of the page on screen before the turn.
        int index = m_Flipper
                .indexOfChild(m_Flipper.getCurrentView());

        // Replaces the child two places ahead in the ring, which is the one behind the current
        // page: current 0 drops 2, 1 drops 0, 2 drops 1. A fresh layout takes its position, so the
        // ring again has three children and the old page's images can be freed at the animation
        // end.
        if (m_nLeftCount == 2) {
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
            m_Flipper.addView(addTextView(R.layout.vg_layout), removeViewIndex);
            hadRemove = true;
        } else
            hadRemove = false;

        // Only the out-animation carries the listener from getAnimationTranslate, so the
        // end-of-turn work runs once per turn.
        m_Flipper.setInAnimation(AnimationUtils.loadAnimation(this,
                R.anim.push_left_in));
        m_Flipper.setOutAnimation(getAnimationTranslate(R.anim.push_left_out));
        // Shows the next child in the ring, wrapping from 2 to 0.
        if (index == 2) {
            m_Flipper.setDisplayedChild(0);
        } else {
            m_Flipper.setDisplayedChild(index + 1);
        }
        // Advances the page index before the page text message is handled, so the label shows the
        // new page, e.g. "3/5" after moving from the second page.
        m_nNowSetPage++;

        // Refreshes the labels and page counter at once; images for the new page are requested
        // only after the animation ends.
        handler.sendEmptyMessage(HANDLER_MSG_TWO);

        m_nNext = 1;
    }

    /**页面管理器 响应图片右翻动事件，向右翻页
     * m_nLeftCount
     * m_nRightCount
     * */
    private void gestureTurnRightCmd() {
        //防止瞬间点击两次橫向滑动的响应，过滤此理由
        m_bIsCanTurn = false;

        // Mirror of the left turn: consecutive right turns are counted up to 2 and the left
        // counter is zeroed.
        m_nLeftCount = 0;
        if (m_nRightCount + 1 < 3) {
            m_nRightCount++;
        }

        int index = m_Flipper
                .indexOfChild(m_Flipper.getCurrentView());

        // Replaces the child one place ahead, which holds the next page and drops out when moving
        // back: current 0 drops 1, 1 drops 2, 2 drops 0.
        if (m_nRightCount == 2) {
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
            m_Flipper.addView(addTextView(R.layout.vg_layout), removeViewIndex);
            hadRemove = true;
        } else {
            hadRemove = false;
        }

        m_Flipper.setInAnimation(AnimationUtils.loadAnimation(this,
                R.anim.push_right_in));
        m_Flipper.setOutAnimation(getAnimationTranslate(R.anim.push_right_out));
        // Shows the previous child, wrapping from 0 to 2.
        if (index == 0) {
            m_Flipper.setDisplayedChild(2);
        } else {
            m_Flipper.setDisplayedChild(index - 1);
        }

        // Moves the page index back before the counter refresh, as in the left turn.
        m_nNowSetPage--;

        handler.sendEmptyMessage(HANDLER_MSG_TWO);

        m_nNext = -1;
    }

    private void initHandler() {

        // Dispatches on msg.what. The negative constants are control messages, and every other
        // value is treated as the id of an image view whose file is ready.
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // Builds and queues the image requests for the current page and its neighbours.
                if (msg.what == HANDLER_MSG_ONE) {
                    // Locked because initData rebuilds this list on a background thread.
                    synchronized (m_listAllPageInfos) {
                    // Runs only when no gesture or animation is pending and the current page has
                    // been built.
                    if(turn==false&&m_nNowSetPage<=m_listAllPageInfos.size()-1){
                        boolean hadMiddlePage = false;
                        m_listPageInfo = m_listAllPageInfos.get(m_nNowSetPage);

                        // Copies the page items so that the padding added below does not change
                        // the stored page.
                        List<DownloadListItem> info = new ArrayList<DownloadListItem>();
                        for(DownloadListItem downloadListItem : m_listPageInfo){
                            info.add(downloadListItem);
                        }

                        LogUtil.d(TAG, "TUDE---info.size()="+info.size());

                        // Pads the current page to m_nNowCount entries with items whose IDEL flag
                        // is false. Example: a last page of 2 albums gets 5 placeholders, so
                        // positions 0 to 6 always belong to the current page.
                        while (info.size() != m_nNowCount) {
                            DownloadListItem item = new DownloadListItem();
                            item.setIDEL(false);
                            info.add(item);
                        }

                        // If a next page exists, its items fill positions 7 to 13, padded the same
                        // way, and hadMiddlePage tells the manager that this block is present.
                        if(m_nNowSetPage+1<m_listAllPageInfos.size()){
                            List<DownloadListItem> temp_list1 = m_listAllPageInfos.get(m_nNowSetPage + 1);
                            for(DownloadListItem downloadListItem : temp_list1){
                                info.add(downloadListItem);
                            }
                            while(info.size()!=(m_nNowCount * 2)){
                                DownloadListItem item = new DownloadListItem();
                                item.setIDEL(false);
                                info.add(item);
                            }
                            hadMiddlePage = true;
                        }

                        // The previous page is appended last without padding; it takes positions 7
                        // to 13 when there is no next page and 14 onward otherwise.
                        if(m_nNowSetPage-1>=0){
                            List<DownloadListItem> temp_list2 = m_listAllPageInfos.get(m_nNowSetPage - 1);
                            for(DownloadListItem downloadListItem : temp_list2){
                                info.add(downloadListItem);
                            }
                        }

                        // Page number handed to the manager; image messages carry a page number in
                        // arg2, which is compared with m_nNowSetPage.
                        int nowPage = m_nNowSetPage;

                        if("null".equals(photo_taskManager) || "null".equals(info)){
                            return false;
                        }

                        photo_taskManager.addPhotoSetTask(info, nowPage, false, hadMiddlePage);
                    }
                    }
                } else if (msg.what == HANDLER_MSG_TWO) {
                    // Page text: fills the current page's labels, then shows the one-based page
                    // over the total, e.g. 0 and 3 give "1/3".
                    initNowPageText();
                    m_tvNowPageInfo = (TextView) m_Flipper.getCurrentView().findViewById(R.id.page_txt);
                    m_tvNowPageInfo.setText((m_nNowSetPage + 1) + "/" + m_nPagePart);
                } else if (msg.what == HANDLER_MSG_THREE) {
                    // Refresh: asks the base handler to show the loading dialog, then reloads from
                    // the first batch. RefreshTask's onPostExecute dismisses the dialog.
                    Message msg_ = new Message();
                    Bundle bundle_ = new Bundle();
                    bundle_.putInt("action1", DIALOG_ACTION_LOADING);
                    msg_.what = MESSAGE_DIALOG;
                    msg_.obj = getHomeLayout();
                    msg_.setData(bundle_);
                    getHandler().sendMessage(msg_);

                    new RefreshTask().execute();
                } else {

                    // Any image message closes the loading dialog, whether or not the image is
                    // drawn.
                    if(getPopViewDialog()!=null&&getPopViewDialog().isShowing()){
                        getPopViewDialog().dismiss();
                    }

                    // Draws only when images may be shown and no turn is running, the message's
                    // page (arg2) is the current page or a neighbour, and cache entry obj holds no
                    // bitmap yet (flag 1). Entries marked 0 already own a shown bitmap.
                    if (m_bIsCanShow && m_bIsCanTurn && msg.arg2 >= m_nNowSetPage - 1
                            && msg.arg2 <= m_nNowSetPage + 1
                            && m_bitmapQuoteSign[(Integer)msg.obj] != 0) {

                        Bitmap bitmap = null;
                        try {
                            Bundle b = msg.getData();
                            String fileName = b.getString("fileName");
                            // The file name comes from the message data and is read from
                            // Def.PHOTO_CACHE; a failed open or read is printed and leaves bitmap
                            // null, so nothing is drawn.
                            File file = new File(Def.PHOTO_CACHE + "/" + fileName);
                            InputStream is = new FileInputStream(file);
                            synchronized (is) {
                                BitmapFactory.Options opt = new BitmapFactory.Options();
                                // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888,
                                // halving memory for cover images that need no alpha.
                                opt.inPreferredConfig = Bitmap.Config.RGB_565;
                                opt.inInputShareable = true;
                                opt.inPurgeable = true;
                                bitmap = BitmapFactory.decodeStream(is, null, opt);
                                is.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // The current page's view of the same id gives the slot size; all three
                        // children are inflated from the same layout.
                        ImageView ref_imageView = null;
                        ref_imageView = (ImageView) m_Flipper.getCurrentView()
                                .findViewById(msg.what);
                        ImageView imgView = null;
                        int index = m_Flipper.indexOfChild(m_Flipper
                                .getCurrentView());
                        // Finds the target view: the current child for the current page, the child
                        // after it in the ring for the next page, and the one before it for the
                        // previous page.
                        if (msg.arg2 == m_nNowSetPage) {
                            imgView = (ImageView) m_Flipper.getCurrentView()
                                    .findViewById(msg.what);
                        } else {
                            int page = msg.arg2;
                            if (page == m_nNowSetPage + 1) {
                                if (index == 0) {
                                    imgView = (ImageView) m_Flipper.getChildAt(1)
                                            .findViewById(msg.what);
                                } else if (index == 1) {
                                    imgView = (ImageView) m_Flipper.getChildAt(2)
                                            .findViewById(msg.what);
                                } else if (index == 2) {
                                    imgView = (ImageView) m_Flipper.getChildAt(0)
                                            .findViewById(msg.what);
                                }
                            } else if (page == m_nNowSetPage - 1) {
                                // Previous page: the child one position back in the ring, wrapping
                                // from 0 to 2.
                                if (index == 0) {
                                    imgView = (ImageView) m_Flipper.getChildAt(2)
                                            .findViewById(msg.what);
                                } else if (index == 1) {
                                    imgView = (ImageView) m_Flipper.getChildAt(0)
                                            .findViewById(msg.what);
                                } else if (index == 2) {
                                    imgView = (ImageView) m_Flipper.getChildAt(1)
                                            .findViewById(msg.what);
                                }
                            }

                        }

                        // Crops the bitmap from its top-left corner to the slot's aspect ratio. A
                        // landscape image keeps its height and takes width H * viewW / viewH; any
                        // other keeps its width and takes height W / (viewW / viewH). Example:
                        // 800x400 into a 300x300 slot gives W = 400, so a 400x400 region is cut. A
                        // 400x800 image into 400x300 gives H = 300.
                        if (bitmap!=null) {
                            Bitmap bitmap1;

                            int W = bitmap.getWidth();
                            int H = bitmap.getHeight();

                            if (bitmap.getWidth() > bitmap.getHeight()) {
                                W = (int) ((float) H
                                        * ((float) ref_imageView
                                        .getWidth() / (float) ref_imageView
                                        .getHeight()));
                            } else {
                                H = (int) ((float) W
                                        / ((float) ref_imageView
                                        .getWidth() / (float) ref_imageView
                                        .getHeight()));
                            }
                            // Before layout the slot is 0x0; float division then yields a
                            // non-finite ratio instead of throwing, and this branch shows the
                            // bitmap uncropped.
                            if (ref_imageView.getWidth() == 0 || ref_imageView.getHeight() == 0) {// 未布局时不裁剪，直接显示
                                bitmap1 = bitmap;
                            } else if (bitmap.getWidth() >= W
                                    && bitmap.getHeight() >= H) {
                                // If the computed region does not fit inside the image, e.g.
                                // 600x500 into a 400x200 slot needs W = 1000, the image is scaled
                                // to the slot size instead.
                                bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, W, H);
                            } else
                                bitmap1 = PublicFunc.zoomImage(bitmap, ref_imageView.getWidth(),
                                        ref_imageView.getHeight());
                            imgView
                                    .setScaleType(ImageView.ScaleType.FIT_CENTER);
                            imgView.setBackgroundResource(R.color.black);
                            imgView.setImageBitmap(bitmap1);
                            imgView.postInvalidate();

                            // Records the shown bitmap in cache entry obj and marks it 0, so
                            // bitmapMemoryRelease or releaseAllBitmap will recycle it later.
                            m_linkedListBitmapQuote[(Integer)msg.obj] = bitmap1;
                            m_bitmapQuoteSign[(Integer)msg.obj] = 0;

                            // createBitmap can return the source itself when the region covers it
                            // whole, so the source is recycled only when a separate bitmap is
                            // shown.
                            if (bitmap1 != bitmap) {
                                bitmap.recycle();
                            }
                        }
                    }
                }
                return false;
            }
        });

        // The manager is given this handler and a page size of 7, and init must run before tasks
        // are added.
        photo_taskManager = DownloadTaskManager.getInstance(handler, PhotoActivity.this, 7);
        photo_taskManager.init();
    }

    /**
     * Request code for the detail screen started from onClick.
     */
    public final static int RequestCode = 1;

    /**
     * Return from the detail screen. Only result code 1 rebuilds the grid, positioned on the page
     * holding the album index returned in the extra "m_nNowPage".
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        if(resultCode==1){
            // The loading dialog is shown only when a network is available. The image messages
            // that follow dismiss it.
            if(NetworkUtil.checkNetwork(this)){
                Message msg = new Message();
                Bundle bundle_ = new Bundle();
                bundle_.putInt("action1", DIALOG_ACTION_LOADING);
                msg.what = MESSAGE_DIALOG;
                msg.obj = getHomeLayout();
                msg.setData(bundle_);
                getHandler().sendMessage(msg);
            }

            // Re-enables image display and clears turn so that the HANDLER_MSG_ONE sent below
            // builds its download list.
            m_bIsCanShow = true;
            turn = false;

            // With result code 1 the returned intent must carry extras; they are read without a
            // null check.
            Bundle bundle = data.getExtras();
            m_NowSetIndex = bundle.getInt("m_nNowPage");
            // Rebuilds the pages from albums exactly as initData does, but no new batch is
            // fetched.
            m_listAllPageInfos.clear();
            m_nMaxSize = albums.size();

            // Pages are cut from albums in order, each album used once. Example: 16 albums give 7,
            // 7 and 2. With 14 albums the loop still runs three times and the last page is empty,
            // so the list holds one more page than m_nPagePart (2). With no albums there is a
            // single empty page.
            int size1 = albums.size() / m_nNowCount + 1;
            int size2 = m_nNowCount;
            DownloadListItem item;
            Album album;
            String url;
            int p = 0;
            int s=0;
            for(int i=0;i<size1;i++){
                m_listPageInfo = new ArrayList<DownloadListItem> ();
                if(i+1==size1){
                    size2 =m_nMaxSize-((m_nMaxSize/m_nNowCount)*m_nNowCount);
                }
                int newLength = 0;
                for(int j=0;j<size2;j++){
                    item = new DownloadListItem();
                    album = albums.get(p);
                    url = album.getAlbiconurl();
                    // The name keeps the leading "/" and drops the extension, so ".../b12.jpg"
                    // becomes "/b12" and then "/b12.dat". With no "." after the last "/", the
                    // name runs to the end of the URL.
                    int dot = url.lastIndexOf(".");
                    String name = url.substring(url.lastIndexOf("/"), dot > url.lastIndexOf("/") ? dot : url.length());
                    item.setFileName(name+".dat");
                    item.setID(album.getAlbid());
                    item.setPath(Def.PHOTO_CACHE);
                    item.setUrl(url);
                    // Set here by position and overwritten after reordering below, where each item
                    // gets the id of the slot it ends up in.
                    item.setResID(resID[j][0]);
                    item.setHot(album.isHot());
                    item.setNew(album.isNew());
                    if(album.isNew()){
                        newLength++;
                    }
                    item.setAlbname(album.getAlbname());
                    m_listPageInfo.add(item);
                    p++;
                }

                List<DownloadListItem> pageInfo = new ArrayList<DownloadListItem>();
                LogUtil.d(TAG, "TUDE---newLength="+newLength);

                // No new albums: hot albums first, then the rest, each group in album order.
                // Example: plain, hot, plain, hot becomes hot1, hot3, plain0, plain2.
                if (newLength == 0) {
                    for(s=0;s<m_listPageInfo.size();s++){
                        if(m_listPageInfo.get(s).isHot()){
                            pageInfo.add(m_listPageInfo.get(s));
                        }
                    }

                    for(s=0;s<m_listPageInfo.size();s++){
                        if(!m_listPageInfo.get(s).isHot()){
                            pageInfo.add(m_listPageInfo.get(s));
                        }
                    }
                } else if (newLength == 1) {
                    // One new album: the page's first item keeps slot 0 whether or not it is the
                    // new one, then hot items, then the others.
                    pageInfo.add(m_listPageInfo.get(0));
                    for(s=1;s<m_listPageInfo.size();s++){
                        if(m_listPageInfo.get(s).isHot()){
                            pageInfo.add(m_listPageInfo.get(s));
                        }
                    }
                    for(s=1;s<m_listPageInfo.size();s++){
                        if(!m_listPageInfo.get(s).isHot()){
                            pageInfo.add(m_listPageInfo.get(s));
                        }
                    }
                } else if (newLength > 1) {
                    // Several new albums: item 0 first, then the first hot item after it. If a hot
                    // item exists, new items follow, then the remaining hot ones, then items
                    // neither new nor hot. Example: new, plain, hot, new, hot becomes 0, 2, 3, 4,
                    // 1. With no hot item the order is unchanged.
                    pageInfo.add(m_listPageInfo.get(0));
                    boolean b = false;
                    int in=0;
                    for(s=1;s<m_listPageInfo.size();s++){
                        if(m_listPageInfo.get(s).isHot()){
                            b = true;
                            in = s;
                            pageInfo.add(m_listPageInfo.get(s));
                            break;
                        }
                    }
                    if(b){
                        LogUtil.d(TAG, "TUDE---IN="+in);
                        for(s=1;s<m_listPageInfo.size();s++){
                            if(m_listPageInfo.get(s).isNew()){
                                pageInfo.add(m_listPageInfo.get(s));
                            }else if(m_listPageInfo.get(s).isHot()){
                                if(s==in)
                                    continue;
                                pageInfo.add(m_listPageInfo.get(s));
                            }
                        }
                        for(s=1;s<m_listPageInfo.size();s++){
                            if(!m_listPageInfo.get(s).isNew()){
                                if(!m_listPageInfo.get(s).isHot()){
                                    pageInfo.add(m_listPageInfo.get(s));
                                }
                            }

                        }
                    }else{
                        for(s=1;s<m_listPageInfo.size();s++){
                            pageInfo.add(m_listPageInfo.get(s));
                        }
                    }
                }

                // Slot ids follow the final order, so pageInfo[j] is drawn in image view
                // resID[j][0].
                for(int j=0;j<pageInfo.size();j++){
                    pageInfo.get(j).setResID(resID[j][0]);
                }

                m_listAllPageInfos.add(pageInfo);
                m_listPageInfo = null;
            }

            // Page count rounded up: 16 albums at 7 per page give 3, and 14 give 2.
            m_nPagePart = (m_nMaxSize % m_nNowCount == 0) ? (m_nMaxSize / m_nNowCount) : (m_nMaxSize / m_nNowCount + 1);
            // Album index to page, e.g. index 16 with 7 per page gives page 2.
            m_nNowSetPage = m_NowSetIndex / m_nNowCount;
            m_listPageInfo = m_listAllPageInfos.get(m_nNowSetPage);

            // Fresh layouts replace the ring so that no old images or labels remain.
            m_Flipper.removeAllViews();
            m_Flipper.addView(addTextView(R.layout.vg_layout));
            m_Flipper.addView(addTextView(R.layout.vg_layout));
            m_Flipper.addView(addTextView(R.layout.vg_layout));

            // Both counters at 1 make the first turn in either direction replace a child.
            m_nLeftCount = 1;
            m_nRightCount = 1;

            // A new manager for the current page size, initialised before the requests queued
            // below.
            photo_taskManager = DownloadTaskManager.getInstance(handler, PhotoActivity.this, m_nNowCount);
            photo_taskManager.init();
            // Text is refreshed first, then downloads for the current page and its neighbours are
            // queued; both run after this method returns.
            handler.sendEmptyMessage(HANDLER_MSG_TWO);

            handler.sendEmptyMessage(HANDLER_MSG_ONE);

            // Runs at once on the current child so that empty slots on a short last page show the
            // blank background.
            lastPageCmd();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 在初始化过程中,将获取到的内容赋值给当前页的textView显示
     */
    private void initNowPageText() {
        // Locked against a rebuild in initData; if the current page is not built yet, the labels
        // are left untouched.
        synchronized (m_listAllPageInfos) {

        if (m_listAllPageInfos.size() < m_nNowSetPage + 1) {
            return;
        }

        // 根据当前主页面设置 获取 需要相应的页面信息
        View view = m_Flipper.getCurrentView();
        List<DownloadListItem> currentPageInfo = new ArrayList<DownloadListItem>();

        currentPageInfo = m_listAllPageInfos.get(m_nNowSetPage);

        // Sets labels only for slots that have an item. Slots beyond pageSize keep whatever text
        // their layout already had.
        int pageSize = currentPageInfo.size();
        if (pageSize >= 1) {
            TextView textView = (TextView) view.findViewById(R.id.imageView1_txt);
            textView.setText(currentPageInfo.get(0).getAlbname());
        }
        if (pageSize >= 2) {
            TextView textView = (TextView) view.findViewById(R.id.imageView2_txt);
            textView.setText(currentPageInfo.get(1).getAlbname());
        }
        if (pageSize >= 3) {
            TextView textView = (TextView) view.findViewById(R.id.imageView3_txt);
            textView.setText(currentPageInfo.get(2).getAlbname());
        }
        if (pageSize >= 4) {
            TextView textView = (TextView) view.findViewById(R.id.imageView4_txt);
            textView.setText(currentPageInfo.get(3).getAlbname());
        }
        if (pageSize >= 5) {
            TextView textView = (TextView) view.findViewById(R.id.imageView5_txt);
            textView.setText(currentPageInfo.get(4).getAlbname());
        }
        if (pageSize >= 6) {
            TextView textView = (TextView) view.findViewById(R.id.imageView6_txt);
            textView.setText(currentPageInfo.get(5).getAlbname());
        }
        if (pageSize >= 7) {
            TextView textView = (TextView) view.findViewById(R.id.imageView7_txt);
            textView.setText(currentPageInfo.get(6).getAlbname());
        }
        }
    }

    /**
     * 加载翻页动画，动画结束后刷新页面并释放移出页面的图片
     */
    public Animation getAnimationTranslate(int id) {

        // Loads the out-animation for a turn; its end finishes the turn.
        Animation animation = AnimationUtils.loadAnimation(this, id);
        animation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // Blanks the empty slots of a short last page once the new child is on screen.
                lastPageCmd();

                // 本轮动画已经完成，对最后下载完成事件做响应
                turn = false;

                // turn is cleared first because HANDLER_MSG_ONE does nothing while a gesture is
                // pending.
                handler.sendEmptyMessage(HANDLER_MSG_ONE);

                // 释放已经被使用过的 对像 里面的 内在对象
                bitmapMemoryRelease();

                // Re-enables gestures only after the old page's bitmaps have been released.
                m_bIsCanTurn = true;
            }
        });

        return animation;
    }

    /**
     * 图片移动完成之后，清除移动页面图片对应的m_linkedListBitmapQuote成员变量 指向的对象
     */
    private synchronized void bitmapMemoryRelease() {
        // Frees only after a turn that replaced a child. Cache entries removeViewIndex * 7 to
        // removeViewIndex * 7 + 6 that are marked 0 are recycled and marked 1, which lets later
        // images fill them again.
        if (hadRemove) {
            if (removeViewIndex == 0) {
                for (int i = 0; i < 7; i++) {
                    if (m_bitmapQuoteSign[i] == 0) {
                        if (!m_linkedListBitmapQuote[i].isRecycled()) {
                            m_linkedListBitmapQuote[i].recycle();
                        }
                        m_bitmapQuoteSign[i] = 1;
                    }
                }
            } else {
                if (removeViewIndex == 1) {
                    for (int i = 7; i < 7 * 2; i++) {
                        if (m_bitmapQuoteSign[i] == 0) {
                            if (!m_linkedListBitmapQuote[i].isRecycled()) {
                                m_linkedListBitmapQuote[i].recycle();
                            }
                            m_bitmapQuoteSign[i] = 1;
                        }
                    }
                } else if (removeViewIndex == 2) {
                    for (int i = 7 * 2; i < 7 * 3; i++) {
                        if (m_bitmapQuoteSign[i] == 0) {
                            if (!m_linkedListBitmapQuote[i].isRecycled()) {
                                m_linkedListBitmapQuote[i].recycle();
                            }
                            m_bitmapQuoteSign[i] = 1;
                        }
                    }
                }
            }
        }
    }

    /**
     * 当程序回收时，清除所有m_linkedListBitmapQuote成员变量 指向的对象
     */
    static synchronized void releaseAllBitmap() {
        // Recycles every cache entry marked 0 and marks it 1. Entries marked 1 are skipped,
        // including the loading placeholders set in initData.
        for (int i = 0; i < 7 * 3; i++) {
            if (m_bitmapQuoteSign[i] == 0) {
                if (!m_linkedListBitmapQuote[i].isRecycled()) {
                    m_linkedListBitmapQuote[i].recycle();
                }
                m_bitmapQuoteSign[i] = 1;
            }
        }
    }

    /**
     * 翻页至最后一页时,将多余的图片位置显示为空白背景
     */
    private void lastPageCmd() {
        // Works only on the last page, and only when pages exist.
        synchronized (m_listAllPageInfos) {

        if (m_nNowSetPage + 1 == m_nPagePart
                && m_listAllPageInfos.size() != 0) {

            // Blanks slots from lastPageCount up to 6. Example: 4 albums blank slots 4, 5 and 6.
            // Slot 0 is never blanked here.
            int lastPageCount = m_listAllPageInfos.get(m_nNowSetPage).size();
            View v = m_Flipper.getCurrentView();

            if (lastPageCount <= 6) {
                ImageView imageView = (ImageView) v.findViewById(resID[6][0]);

                imageView
                        .setImageResource(R.drawable.photo_null_bg);
            }
            if (lastPageCount <= 5) {
                ImageView imageView = (ImageView) v.findViewById(resID[5][0]);

                imageView
                        .setImageResource(R.drawable.photo_null_bg);
            }
            if (lastPageCount <= 4) {
                ImageView imageView = (ImageView) v.findViewById(resID[4][0]);

                imageView
                        .setImageResource(R.drawable.photo_null_bg);
            }
            if (lastPageCount <= 3) {
                ImageView imageView = (ImageView) v.findViewById(resID[3][0]);

                imageView
                        .setImageResource(R.drawable.photo_null_bg);
            }
            if (lastPageCount <= 2) {
                ImageView imageView = (ImageView) v.findViewById(resID[2][0]);

                imageView
                        .setImageResource(R.drawable.photo_null_bg);
            }
            if (lastPageCount <= 1) {
                ImageView imageView = (ImageView) v.findViewById(resID[1][0]);

                imageView
                        .setImageResource(R.drawable.photo_null_bg);
            }
        }
        }
    }

    private Intent intent;
    /**
     * Control message codes for the handler. They are negative so they do not clash with image
     * view ids, which arrive in msg.what.
     */
    public static final int HANDLER_MSG_ONE = -1;
    public static final int HANDLER_MSG_TWO = -2;
    public static final int HANDLER_MSG_THREE = -100;
    /**
     * Number of albums in the static albums list when the pages were last built.
     */
    public static int m_nMaxSize;

    /**
     * Static paging state persists across activity instances, so onDestroy restores the defaults.
     */
    public static int m_nRequestPage = 1;//请求的页码
    public static int m_nRequestPageCount = 42;//每次请求的数量
    public static int m_nLastGetDataCount = 0;//上次请求获取的数量

    /**
     * Shared download manager, created in initHandler and again in onActivityResult; onDestroy
     * clears its queue and nulls it.
     */
    public static DownloadTaskManager photo_taskManager;

    /**
     * Items per page; page building and padding use it, while onClick and shownIndex use a literal
     * 7.
     */
    public static int m_nNowCount = 7;//每页显示的图片数目

    public static List<Flower> flowers = new ArrayList<Flower>();
    public static List<Album> albums = new ArrayList<Album>();

    /**
     * 21-entry cache, three blocks of seven, one block per flipper position as used by
     * bitmapMemoryRelease. A flag of 1 means the entry is free to receive an image, and 0 means it
     * holds a shown bitmap to recycle.
     */
    public static Bitmap m_linkedListBitmapQuote[] = new Bitmap[7 * 3];
    public static int m_bitmapQuoteSign[] = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};

    /**
     * Runs on a background thread from GetDataTask and RefreshTask. It fetches the next batch,
     * then rebuilds every page from the full albums list.
     */
    private void initData() {
        try {
            Map<String, Object> param = new HashMap<String, Object>();
            // Request parameters: batch number (1-based) and batch size 42.
            param.put("page", m_nRequestPage);
            param.put("count", m_nRequestPageCount);
            // The DAO's return is kept as the count from the last request, which the prefetch
            // check in the gesture callback requires to be non-zero. albums is not cleared here;
            // only RefreshTask clears it before calling.
            m_nLastGetDataCount = PhotoDao.getPhotoSetList(param, albums);
            // Advanced only after a successful call. If the DAO throws, the same batch is
            // requested next time and the pages are not rebuilt.
            m_nRequestPage++;

            // Rebuilt under the lock so that the UI thread never reads a half-built page list.
            synchronized (m_listAllPageInfos) {
            m_listAllPageInfos.clear();
            m_nMaxSize = albums.size();

            // Same page cutting as in onActivityResult; each album is used once in order.
            int size1 = albums.size() / m_nNowCount + 1;
            int size2 = m_nNowCount;
            DownloadListItem item;
            Album album;
            String url;
            int p = 0;
            int s;
            for(int i=0;i<size1;i++){
                m_listPageInfo = new ArrayList<DownloadListItem> ();
                if(i+1==size1){
                    size2 =m_nMaxSize-((m_nMaxSize/m_nNowCount)*m_nNowCount);
                }
                int newLength = 0;
                for(int j=0;j<size2;j++){
                    item = new DownloadListItem();
                    album = albums.get(p);
                    url = album.getAlbiconurl();
                    int dot = url.lastIndexOf(".");
                    String name = url.substring(url.lastIndexOf("/"), dot > url.lastIndexOf("/") ? dot : url.length());
                    item.setFileName(name+".dat");
                    item.setID(album.getAlbid());
                    item.setPath(Def.PHOTO_CACHE);
                    item.setUrl(url);
                    item.setHot(album.isHot());
                    item.setNew(album.isNew());
                    if(album.isNew()){
                        newLength++;
                    }
                    item.setAlbname(album.getAlbname());
                    m_listPageInfo.add(item);
                    p++;
                }


                // Same ordering rules as in onActivityResult: new and hot albums first.
                List<DownloadListItem> pageInfo = new ArrayList<DownloadListItem> ();
                LogUtil.d(TAG, "TUDE---newLength="+newLength);
                if (newLength == 0) {
                    for(s=0;s<m_listPageInfo.size();s++){
                        if(m_listPageInfo.get(s).isHot()){
                            pageInfo.add(m_listPageInfo.get(s));
                        }
                    }

                    for(s=0;s<m_listPageInfo.size();s++){
                        if(!m_listPageInfo.get(s).isHot()){
                            pageInfo.add(m_listPageInfo.get(s));
                        }
                    }
                } else if (newLength == 1) {
                    pageInfo.add(m_listPageInfo.get(0));
                    for(s=1;s<m_listPageInfo.size();s++){
                        if(m_listPageInfo.get(s).isHot()){
                            pageInfo.add(m_listPageInfo.get(s));
                        }
                    }
                    for(s=1;s<m_listPageInfo.size();s++){
                        if(!m_listPageInfo.get(s).isHot()){
                            pageInfo.add(m_listPageInfo.get(s));
                        }
                    }
                } else if (newLength > 1) {
                    pageInfo.add(m_listPageInfo.get(0));
                    boolean b = false;
                    int in = 0;
                    for(s=1;s<m_listPageInfo.size();s++){
                        if(m_listPageInfo.get(s).isHot()){
                            b = true;
                            in = s;
                            pageInfo.add(m_listPageInfo.get(s));
                            break;
                        }
                    }

                    if(b){
                        LogUtil.d(TAG, "TUDE---IN="+in);
                        for(s=1;s<m_listPageInfo.size();s++){
                            if(m_listPageInfo.get(s).isNew()){
                                pageInfo.add(m_listPageInfo.get(s));
                            }else if(m_listPageInfo.get(s).isHot()&&s!=in){
                                pageInfo.add(m_listPageInfo.get(s));
                            }
                        }
                        for(s=1;s<m_listPageInfo.size();s++){
                            if(!m_listPageInfo.get(s).isNew()){
                                if(!m_listPageInfo.get(s).isHot()){
                                    pageInfo.add(m_listPageInfo.get(s));
                                }
                            }

                        }
                    }else{
                        for(s=1;s<m_listPageInfo.size();s++){
                            pageInfo.add(m_listPageInfo.get(s));
                        }
                    }
                }

                // Slot ids follow the reordered positions.
                for(int j=0;j<pageInfo.size();j++){
                    pageInfo.get(j).setResID(resID[j][0]);
                }

                m_listAllPageInfos.add(pageInfo);
                m_listPageInfo = null;
            }

            m_nPagePart = (m_nMaxSize % m_nNowCount == 0) ? (m_nMaxSize / m_nNowCount) : (m_nMaxSize / m_nNowCount + 1);
            }

            // Fills all 21 cache entries with a decoded loading drawable. Their flags stay 1, so
            // images may replace them and the release methods do not recycle them.
            for (int i = 0; i < 7 * 3; i++) {
                m_linkedListBitmapQuote[i] = BitmapFactory.decodeResource(
                        getResources(), R.drawable.content_loading);
            }

            // Fetches share info only if the application does not already hold it.
            if(MyApplication.getShareInfo()==null){
                param.clear();
                LoginRegisterDao.getShareInfo(param);
            }
        } catch (UnknownHostException ue) {
            // An unknown host is logged as info without a stack trace; other failures are logged
            // and printed.
            LogUtil.i(TAG, "ue="+ue);
        } catch (Exception e) {
            LogUtil.i(TAG, "e="+e);
            e.printStackTrace();
        }
    }

    /**
     * Inflates one page layout for the flipper, with a randomly chosen banner and this activity as
     * click listener for back, refresh and the seven image views.
     */
    private View addTextView(int layoutID) {
        RelativeLayout vg_layout = new RelativeLayout(this);
        RelativeLayout vg_layout_temp = (RelativeLayout) getLayoutInflater().inflate(layoutID, null, false);
        vg_layout = vg_layout_temp;

        m_ivlogoBar = (ImageView)vg_layout.findViewById(R.id.imageView8);

        // nextInt(3) returns 0, 1 or 2, so one of the three banners is always set.
        int r = random.nextInt(3);
        switch(r){
            case 0:
                m_ivlogoBar.setImageResource(R.drawable.photo_bg1);
                break;
            case 1:
                m_ivlogoBar.setImageResource(R.drawable.photo_bg2);
                break;
            case 2:
                m_ivlogoBar.setImageResource(R.drawable.photo_bg3);
                break;
        }

        vg_layout.findViewById(R.id.back_img).setOnClickListener(this);
        vg_layout.findViewById(R.id.refresh_img).setOnClickListener(this);
        vg_layout.findViewById(R.id.imageView1).setOnClickListener(this);
        vg_layout.findViewById(R.id.imageView2).setOnClickListener(this);
        vg_layout.findViewById(R.id.imageView3).setOnClickListener(this);
        vg_layout.findViewById(R.id.imageView4).setOnClickListener(this);
        vg_layout.findViewById(R.id.imageView5).setOnClickListener(this);
        vg_layout.findViewById(R.id.imageView6).setOnClickListener(this);
        vg_layout.findViewById(R.id.imageView7).setOnClickListener(this);

        return vg_layout;

    }


    @Override
    protected void onDestroy() {
        // photo_taskManager is static and shared, so its queue is emptied and the reference
        // dropped when this screen is destroyed.
        photo_taskManager.removeQueue();
        photo_taskManager = null;

        // Resets static paging fields to their declared defaults and recycles cached bitmaps.
        // albums itself is left for RefreshTask to clear on the next start.
        m_listAllPageInfos.clear();
        m_nRequestPage = 1;
        m_nRequestPageCount = 42;
        releaseAllBitmap();
        flowers.clear();
        m_nLastGetDataCount = 0;
        m_nNowCount = 7;
        m_nMaxSize = 0;

        super.onDestroy();
    }

    /**
     * Loads the next batch when the gesture callback sees the user nearing the end of the loaded
     * pages.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            initData();
            // Runs on the background thread; the handler messages are delivered on the main
            // thread.
            turn = false;
            handler.sendEmptyMessage(HANDLER_MSG_TWO);

            LogUtil.d(TAG, "TUDE--m_nNowSetPage="+m_nNowSetPage);

            // On page 0 no animation end will follow, so downloads are requested here. On other
            // pages the next turn's animation end requests them.
            if (m_nNowSetPage == 0) {
                handler.sendEmptyMessage(HANDLER_MSG_ONE);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after the rebuild, so a last page that has become shorter or
            // longer gets its blank slots updated.
            lastPageCmd();
            super.onPostExecute(result);
        }

    }

    /**
     * The index in albums of the album shown in slot k of the current page. A page shows its new and hot albums
     * first, so slot k need not hold album page * 7 + k.
     */
    private int shownIndex(int k) {
        // Searches albums from page * 7 onward for the slot item's id and returns the first match.
        // If none is found, it falls back to page * 7 + k. Example: on page 1, if slot 0 holds the
        // album stored at index 9, it returns 9 and not 7.
        int id = m_listAllPageInfos.get(m_nNowSetPage).get(k).getID();
        for (int i = m_nNowSetPage * 7; i < albums.size(); i++) {
            if (albums.get(i).getAlbid() == id) {
                return i;
            }
        }
        return m_nNowSetPage * 7 + k;
    }

    public void onClick(View v) {
        // A new bundle per click carries the album index chosen below.
        m_Bundle = new Bundle();
        switch (v.getId()) {
            case R.id.imageView1:
                // The tap is ignored during a gesture, before any page exists, or when the slot's
                // position lies beyond the loaded albums. Example: 16 albums on page 2 allow only
                // slots 0 and 1 (14 and 15).
                if(turn || m_listAllPageInfos.size()==0 || m_nNowSetPage*7 >= albums.size()){
                    break;
                }
                // Stops image drawing while the detail screen is open; onActivityResult turns it
                // back on when it returns with result 1.
                m_bIsCanShow = false;
                Message msg = new Message();
                Bundle bundle_ = new Bundle();
                bundle_.putInt("action1", DIALOG_ACTION_LOADING);
                msg.what = MESSAGE_DIALOG;
                msg.obj = getHomeLayout();
                msg.setData(bundle_);
                getHandler().sendMessage(msg);

                intent = new Intent(this, PhotoInfoActivity.class);
                // The index is the album's position in albums as found by shownIndex. The screen
                // returns an index in "m_nNowPage", which onActivityResult uses to choose the
                // page.
                m_Bundle.putInt("index", shownIndex(0));
                startActivityForResult(intent,RequestCode);

                break;
            case R.id.imageView2:
                // Slots 2 to 7 repeat the slot 1 logic with offsets 1 to 6.
                if(turn || m_listAllPageInfos.size()==0 || (m_nNowSetPage*7+1) >= albums.size()){
                    break;
                }
                m_bIsCanShow = false;

                Message msg1 = new Message();
                Bundle bundle1_ = new Bundle();
                bundle1_.putInt("action1", DIALOG_ACTION_LOADING);
                msg1.what = MESSAGE_DIALOG;
                msg1.obj = getHomeLayout();
                msg1.setData(bundle1_);
                getHandler().sendMessage(msg1);

                intent = new Intent(this, PhotoInfoActivity.class);
                m_Bundle.putInt("index", shownIndex(1));
                startActivityForResult(intent,RequestCode);
                break;
            case R.id.imageView3:
                if(turn || m_listAllPageInfos.size()==0 || (m_nNowSetPage*7+2) >= albums.size()){
                    break;
                }
                m_bIsCanShow = false;
                Message msg2 = new Message();
                Bundle bundle2_ = new Bundle();
                bundle2_.putInt("action1", DIALOG_ACTION_LOADING);
                msg2.what = MESSAGE_DIALOG;
                msg2.obj = getHomeLayout();
                msg2.setData(bundle2_);
                getHandler().sendMessage(msg2);

                intent = new Intent(this, PhotoInfoActivity.class);
                m_Bundle.putInt("index", shownIndex(2));
                startActivityForResult(intent,RequestCode);
                break;
            case R.id.imageView4:
                if(turn || m_listAllPageInfos.size()==0 || (m_nNowSetPage*7+3) >= albums.size()){
                    break;
                }
                m_bIsCanShow = false;

                Message msg3 = new Message();
                Bundle bundle3_ = new Bundle();
                bundle3_.putInt("action1", DIALOG_ACTION_LOADING);
                msg3.what = MESSAGE_DIALOG;
                msg3.obj = getHomeLayout();
                msg3.setData(bundle3_);
                getHandler().sendMessage(msg3);

                intent = new Intent(this, PhotoInfoActivity.class);
                m_Bundle.putInt("index", shownIndex(3));
                startActivityForResult(intent,RequestCode);
                break;
            case R.id.imageView5:
                if(turn || m_listAllPageInfos.size()==0 || (m_nNowSetPage*7+4) >= albums.size()){
                    break;
                }
                m_bIsCanShow = false;

                Message msg4 = new Message();
                Bundle bundle4_ = new Bundle();
                bundle4_.putInt("action1", DIALOG_ACTION_LOADING);
                msg4.what = MESSAGE_DIALOG;
                msg4.obj = getHomeLayout();
                msg4.setData(bundle4_);
                getHandler().sendMessage(msg4);

                intent = new Intent(this, PhotoInfoActivity.class);
                m_Bundle.putInt("index", shownIndex(4));
                startActivityForResult(intent,RequestCode);
                break;
            case R.id.imageView6:
                if(turn || m_listAllPageInfos.size()==0 || (m_nNowSetPage*7+5) >= albums.size()){
                    break;
                }
                m_bIsCanShow = false;

                Message msg5 = new Message();
                Bundle bundle5_ = new Bundle();
                bundle5_.putInt("action1", DIALOG_ACTION_LOADING);
                msg5.what = MESSAGE_DIALOG;
                msg5.obj = getHomeLayout();
                msg5.setData(bundle5_);
                getHandler().sendMessage(msg5);

                intent = new Intent(this, PhotoInfoActivity.class);
                m_Bundle.putInt("index", shownIndex(5));
                startActivityForResult(intent,RequestCode);
                break;
            case R.id.imageView7:
                if(turn || m_listAllPageInfos.size()==0 || (m_nNowSetPage*7+6) >= albums.size()){
                    break;
                }
                m_bIsCanShow = false;

                Message msg6 = new Message();
                Bundle bundle6_ = new Bundle();
                bundle6_.putInt("action1", DIALOG_ACTION_LOADING);
                msg6.what = MESSAGE_DIALOG;
                msg6.obj = getHomeLayout();
                msg6.setData(bundle6_);
                getHandler().sendMessage(msg6);

                intent = new Intent(this, PhotoInfoActivity.class);
                m_Bundle.putInt("index", shownIndex(6));
                startActivityForResult(intent,RequestCode);

                break;
            // Refresh goes through HANDLER_MSG_THREE, which shows the loading dialog and starts
            // RefreshTask; without a network only a toast is shown.
            case R.id.refresh_img:
                // 点“刷新”没有网络时提示
                if(NetworkUtil.checkNetwork(this)){
                    handler.sendEmptyMessage(HANDLER_MSG_THREE);
                }else{
                    Toast.makeText(this, this.getResources().getString(R.string.toast_network_idel), Toast.LENGTH_SHORT).show();
                }

                break;
            // finish() leads to onDestroy, which resets the static state.
            case R.id.back_img:
                finish();
                break;
        }
    }

    /**
     * Reloads from the first batch and rebuilds the grid on page 0.
     */
    private class RefreshTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Batch counter and album list restart so that initData loads batch 1 into an empty
            // list.
            m_nRequestPage = 1;
            albums.clear();
            initData();
            turn = false;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The grid is rebuilt whenever any page list exists. With no albums it is a single
            // empty page.
            if (m_listAllPageInfos.size() != 0) {
                m_nNowSetPage = 0;
                m_listPageInfo = m_listAllPageInfos.get(m_nNowSetPage);
                // A fresh ring of layouts, with every cached bitmap recycled, so that nothing from
                // before the refresh remains.
                m_Flipper.removeAllViews();
                m_Flipper.addView(addTextView(R.layout.vg_layout));
                m_Flipper.addView(addTextView(R.layout.vg_layout));
                m_Flipper.addView(addTextView(R.layout.vg_layout));
                releaseAllBitmap();
                // Both counters at 1 so that the first turn replaces a child, as after
                // onActivityResult.
                m_nLeftCount = 1;
                m_nRightCount = 1;
                handler.sendEmptyMessage(HANDLER_MSG_TWO);

                // Same request building as HANDLER_MSG_ONE, but done here without waiting for turn
                // or an animation end. On page 0 there is no previous page, so the list holds at
                // most 14 entries.
                if(m_nNowSetPage<=m_listAllPageInfos.size()-1){
                    boolean hadMiddlePage = false;
                    m_listPageInfo = m_listAllPageInfos.get(m_nNowSetPage);

                    List<DownloadListItem> info = new ArrayList<DownloadListItem>();
                    for(DownloadListItem downloadListItem : m_listPageInfo){
                        info.add(downloadListItem);
                    }

                    while (info.size() != m_nNowCount) {
                        DownloadListItem item = new DownloadListItem();
                        item.setIDEL(false);
                        info.add(item);
                    }

                    if(m_nNowSetPage+1<m_listAllPageInfos.size()){
                        List<DownloadListItem> temp_list1 = m_listAllPageInfos.get(m_nNowSetPage + 1);
                        for(DownloadListItem downloadListItem : temp_list1){
                            info.add(downloadListItem);
                        }
                        while(info.size()!=(m_nNowCount * 2)){
                            DownloadListItem item = new DownloadListItem();
                            item.setIDEL(false);
                            info.add(item);
                        }
                        hadMiddlePage = true;
                    }

                    if(m_nNowSetPage-1>=0){
                        List<DownloadListItem> temp_list2 = m_listAllPageInfos.get(m_nNowSetPage - 1);
                        for(DownloadListItem downloadListItem : temp_list2){
                            info.add(downloadListItem);
                        }
                    }

                    int nowPage = m_nNowSetPage;

                    // Downloads are queued only while the static manager still exists, which it
                    // does not after onDestroy has nulled it.
                    if(!"null".equals(photo_taskManager) && !"null".equals(info)
                            && photo_taskManager!=null)
                        photo_taskManager.addPhotoSetTask(info, nowPage, false, hadMiddlePage);

                }
                // Blanks unused slots if page 0 is also the last page.
                lastPageCmd();
            }

            // Always closes the loading dialog shown for the refresh, even when no pages were
            // built.
            if(getPopViewDialog()!=null&&getPopViewDialog().isShowing()){
                getPopViewDialog().dismiss();
            }

            super.onPostExecute(result);
        }
    }

    private class GetFlowerTask extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... params) {
            Map<String, Object> param = new HashMap<String, Object>();
            try {
                // Errors are printed and leave the flowers list as the DAO left it.
                FlowerDao.getFlowerSetList(param, flowers);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
