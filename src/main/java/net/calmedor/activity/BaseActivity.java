/*
 * Base class for the app's screens. On creation it picks a cache directory, fixes the orientation,
 * builds a root layout whose touch hook feeds a gesture recognizer, and installs a Handler that
 * other threads use to show toasts and dialogs. Much state is static and shared by all screens:
 * the current activity, the Handler, the single popup dialog and the display metrics, so the
 * screen created or resumed last owns them. Swipes turn pages through OnTouchUpCallback, and a
 * quick downward swipe closes the screen. Weibo sign-in runs through the SDK's SSO handler; a
 * worker thread then loads the profile, registers or binds it with the server, saves auto-login
 * data and reports back through Handler messages.
 */
package net.calmedor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageSwitcher;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.calmedor.dao.LoginRegisterDao;
import net.calmedor.util.Def;
import net.calmedor.util.LogUtil;
import net.calmedor.util.sinaWeiboAuthListener;
import net.calmedor.view.BaseLayout;
import net.calmedor.view.LinearLayoutC;
import net.calmedor.view.MyScrollView;
import net.calmedor.vo.MyApplication;
import net.calmedor.vo.UserInfo;
import net.dortetra.util.WeiboInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本项目全部Activity的基类，继承Activity。 提供共享的状态、对话框、触摸手势以及微博授权处理。
 */
public abstract class BaseActivity extends Activity {
    private final static String TAG = "BaseActivity";
    /**
     * Points at the screen that last ran onCreate or onResume, and finish sets it to null; the
     * gesture code uses it as the Context for dip conversion.
     */
    public static BaseActivity BASE_ACTIVITY;

    /**
     * 该部分为对话框的各项变量，
     */
    public static final int MESSAGE_TOAST = 9000;// Toast_MESSAGE
    /**
     * The Bundle for MESSAGE_DIALOG carries the int action1. For any action other than loading it
     * also carries the strings title, content, btn1 and btn2, and msg.obj must be the BaseLayout
     * to anchor the popup on.
     */
    public static final int MESSAGE_DIALOG = 9001;// 对话框MESSAGE

    /**
     * Values for the action1 key; they choose the dialog layout and what its two buttons do.
     */
    public static final int DIALOG_ACITON_BUY_SCORE = 8000;
    public static final int DIALOG_ACTION_LOADING = 8001;
    public static final int DIALOG_ACTION_LOGIN = 8002;
    public static final int DIALOG_ACTION_EXITAPP = 8003;
    public static final int DIALOG_ACTION_NETWORK_POINT = 8004;

    /**
     * Private what codes that the Weibo worker thread sends back, so toasts and navigation happen
     * on the Handler's thread.
     */
    private static final int MSG_WEIBO_NORMAL_LOGIN = 9002;
    private static final int MSG_WEIBO_NEWUSER_LOGIN = 9003;
    private static final int MSG_WEIBO_ERR = 9004;
    private final static int MSG_WEIBO_WEIBOLOGIN = 9005;
    private final static int MSG_WEIBO_BANG = 9006;

    /**
     * Filled only by the first onCreate in the process, since every later screen finds it
     * non-null.
     */
    public static DisplayMetrics DM;// 用来设置窗口大小无位置的参数
    public static Rect frameRect = new Rect(); // 定义矩形的宽高度,为了获取windows窗口
    /**
     * One popup shared by all screens; each MESSAGE_DIALOG replaces it with a new PopupWindow.
     */
    private static PopupWindow popViewDialog;
    /**
     * Error text that the worker thread stores before sending MSG_WEIBO_ERR, for the Handler to
     * show.
     */
    private static String m_ErrorMsg;

    private View popContentView;
    public ImageSwitcher m_Switcher = null;
    public ViewFlipper m_Flipper = null;
    /**
     * When set, a DOWN with this view scrolled to its top enables down-to-close, and any other
     * scroll position disables it.
     */
    private MyScrollView scrollView = null;
    /**
     * Id of the view last pressed, recorded by MenuListener; it is cleared to 0 after a tap is
     * recognized.
     */
    public static int m_SelectedItemID = 0;
    /**
     * Replaced in onCreate and onResume, so it wraps the screen that came forward last.
     */
    private static Handler m_Handler;

    public BaseLayout homeLayout;// 用来存储本布局
    public LinearLayoutC layoutC = null;

    /**
     * Receives the taps and page turns found by responseForTouchEvent; while it is null no gesture
     * is acted on, down-to-close included.
     */
    public OnTouchUpCallback m_OnTouchUpCallback = null;

    /**
     * Set by setSupportTurnPage and read on each touch event by the layout hook.
     */
    public boolean m_bSupportTurnPage = false;
    private boolean m_bSupportDownGesture = true;
    /**
     * When false, the back key no longer finishes the screen.
     */
    private boolean m_bSupportKeyBackFinish = true;

    /**
     * Extras forwarded under the key bundle by startActivity and startActivityForResult.
     */
    public Bundle m_Bundle = null;

    /**
     * Read only in onCreate, so a subclass must call setM_bLockScreenVertical before
     * super.onCreate for landscape to apply.
     */
    private boolean m_bLockScreenVertical = true;

    public static MenuListener m_OnTouchlistener;// 定义本类使用的触摸监听

    /*********************************************************/
    private SsoHandler mSsoHandler;
    private Weibo mWeibo;
    private Bundle m_bundleWeiboAuth;// 保存认证的信息

    /**
     * Static, so the latest Weibo token stays available across screens.
     */
    public static Oauth2AccessToken m_oauth2AccessToken;
    private String m_sWeibo_Nickname;
    private String m_sWeibo_Gender;
    private String m_sWeibo_Description;
    private String m_sWeibo_Location;
    private String m_sWeibo_Uid;
    /**
     * These defaults go to the server if the profile fetch failed before they were set.
     */
    private String m_sWeibo_Accesstoken = "";
    private String m_sWeibo_EexpiresIn = "0";
    /**
     * Parsed to the int 2 and sent as distinguish; m_source is sent as source.
     */
    private final String m_strDistinguish = "2";
    private final String m_source = "1";

    private float move_X, move_Y;// 移动的相对距离
    private float down_X, down_Y;// DOWN时候的触点坐标
    private float up_X, up_Y;// UP时候的触点坐标
    /**
     * True from the first DOWN until the next UP, so repeated DOWN events don't move the start
     * point.
     */
    private boolean downFlag;
    /**
     * Action of the dialog built last; the button listeners read it when clicked, not when
     * created.
     */
    private int action;
    private long down_time, up_time;// DOWN时候的时间，UP时候的时间

    /**
     * Cleared once a swipe has turned a page, so the rest of that gesture can't turn again, tap or
     * close; UP sets it back.
     */
    private boolean m_bControlOneTime = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before any content view is set, which is why this
        // comes right after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去标题
        setTitle(R.string.app_name);

        // Set before the layout and Handler are built, since the gesture code uses it as its
        // Context.
        BASE_ACTIVITY = this;
        /** 判断是否安装SD卡,如果有SD卡,则使用SD卡作为缓存,否则使用手机内存作为缓存 */
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The card path is used only when external storage reports MEDIA_MOUNTED.
            Def.APP_CACHE_ROOT = Def.SDCARD_CACHE_PATH;// 缓存根目录指向SD卡
            Def.ROOT_CACHE_PATH = Def.SDCard_ROOT_CACHE_PATH;
        } else {
            // Otherwise the cache falls back to a fixed path in device storage.
            Def.APP_CACHE_ROOT = "/cache/data/net.calmedor.activity/files/cache";// 缓存根目录指向手机内存
            Def.ROOT_CACHE_PATH = Def.Decive_ROOT_CACHE_PATH;
        }
        // Orientation is requested only when it differs, so no request is made when the current
        // one already matches.
        if (m_bLockScreenVertical) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (DM == null) {
            DM = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(DM);
            // 设置windows屏幕宽高
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frameRect);
            LogUtil.d(TAG, "DM.widthPixels=" + DM.widthPixels + " DM.heightPixels=" + DM.heightPixels);
        }

        // One shared MenuListener serves every screen.
        if (m_OnTouchlistener == null) m_OnTouchlistener = new MenuListener();// 实例触摸监听

        // Built here so setSupportTurnPage and the dialog messages have a root view to work with.
        if (homeLayout == null) {
            homeLayout = new BaseLayout(this, null);// 实例化主布局
            homeLayout.setBackgroundColor(getResources().getColor(R.color.black));
            homeLayout.setOrientation(1);
            // The hook passes each event on with the current values of the two support fields,
            // read anew for every event.
            homeLayout.intercept = new BaseLayout.InterceptTouch() {
                @Override
                public void interceptRun(MotionEvent ev) {
                    responseForTouchEvent(ev, m_bSupportDownGesture, m_bSupportTurnPage);
                }
            };
        }

        // The new Handler replaces the shared one; messages already queued on the previous one are
        // still handled by that one.
        m_Handler = new MyHandler(this);

        MyApplication.addActivity(this);
    }

    /**
     * Null until the first MESSAGE_DIALOG has been handled.
     */
    public PopupWindow getPopViewDialog() {
        return popViewDialog;
    }

    /**
     * Closes the loading dialog once the messages already queued have run, so also a dialog that one of them is
     * still to show: a list screen asks for it with a message of its own, and its first batch may come back first.
     */
    public void dismissPopViewDialogLater() {
        m_Handler.post(new Runnable() {
            public void run() {
                if (getPopViewDialog() != null && getPopViewDialog().isShowing()) {
                    getPopViewDialog().dismiss();
                }
            }
        });
    }

    public BaseLayout getHomeLayout() {
        return homeLayout;
    }

    /**
     * @Method: initPopViewr
     * @Description: 请求一个int action1 的参数，初始化对话框布局
     * @param bundle
     */
    private void initPopViewr(Bundle bundle) {
        // Any action other than loading gets the two-button dialog; loading gets the plain loading
        // layout.
        if (bundle.getInt("action1") != DIALOG_ACTION_LOADING) {
            LogUtil.d(TAG, "tude---!=DIALOG_ACTION_LOADING");
            popContentView = getLayoutInflater().inflate(R.layout.aoisola_dialog_layout, null);
            // Full-screen and focusable, with outside touches off, so the user has to pick a
            // button.
            popViewDialog = new PopupWindow(popContentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            popViewDialog.setBackgroundDrawable(new BitmapDrawable());
            popViewDialog.setOutsideTouchable(false);
            popViewDialog.setAnimationStyle(android.R.style.Animation_Dialog);
            popViewDialog.update();
            popViewDialog.setTouchable(true);
            popViewDialog.setFocusable(true);

            TextView tv = (TextView) popContentView.findViewById(R.id.aoisola_dialog_context);
            tv.setText(bundle.getString("content"));

            TextView tv1 = (TextView) popContentView.findViewById(R.id.aoisola_dialog_title);
            tv1.setText(bundle.getString("title"));

            Button btn1 = (Button) popContentView.findViewById(R.id.aoisola_dialog_btn1);
            btn1.setText(bundle.getString("btn1"));
            // Kept in the field so both listeners below see the action of this dialog.
            action = bundle.getInt("action1");

            btn1.setOnClickListener(new View.OnClickListener() {// 第一个按钮的单击响应
                        Intent intent;

                        @Override
                        public void onClick(View v) {
                            switch (action) {
                                // Each case dismisses the popup first, so it doesn't stay over the
                                // screen that opens next.
                                case DIALOG_ACITON_BUY_SCORE:
                                    if (popViewDialog != null && popViewDialog.isShowing()) popViewDialog.dismiss();
                                    intent = new Intent(BaseActivity.this, MyIntegrationActivity.class);
                                    startActivity(intent);
                                    break;
                                case DIALOG_ACTION_LOGIN:
                                    if (popViewDialog != null && popViewDialog.isShowing()) popViewDialog.dismiss();
                                    intent = new Intent(BaseActivity.this, UserLoginActivity.class);
                                    // NEW_TASK is set here; the startActivity override then adds
                                    // REORDER_TO_FRONT and forwards m_Bundle.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    break;
                                case DIALOG_ACTION_EXITAPP:
                                    if (popViewDialog != null && popViewDialog.isShowing()) popViewDialog.dismiss();
                                    // finish dismisses the popup and unregisters this screen, then
                                    // System.exit ends the whole process.
                                    finish();
                                    System.exit(0);
                                    break;
                                case DIALOG_ACTION_NETWORK_POINT:
                                    if (popViewDialog != null && popViewDialog.isShowing()) popViewDialog.dismiss();
                                    // Opens the system wireless settings so the user can turn on a
                                    // network.
                                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

            );
            // 第二个按钮的单击响应
            Button btn2 = (Button) popContentView.findViewById(R.id.aoisola_dialog_btn2);
            btn2.setText(bundle.getString("btn2"));
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (action) {
                        // For the network prompt the second button closes the screen, and finish
                        // also dismisses the popup.
                        case DIALOG_ACTION_NETWORK_POINT:
                            finish();
                            break;
                        case DIALOG_ACITON_BUY_SCORE:
                        // For these actions the second button only closes the dialog.
                        case DIALOG_ACTION_LOGIN:
                        case DIALOG_ACTION_EXITAPP:
                            if (popViewDialog != null && popViewDialog.isShowing()) popViewDialog.dismiss();
                            if (getPopViewDialog() != null && getPopViewDialog().isShowing()) getPopViewDialog()
                                    .dismiss();
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            // The loading dialog has no texts or buttons, and outside touches are allowed.
            popContentView = getLayoutInflater().inflate(R.layout.min_loading_layout, null);
            popViewDialog = new PopupWindow(popContentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            popViewDialog.setBackgroundDrawable(new BitmapDrawable());
            popViewDialog.setOutsideTouchable(true);
            popViewDialog.setAnimationStyle(android.R.style.Animation_Dialog);
            popViewDialog.update();
            popViewDialog.setTouchable(true);
            popViewDialog.setFocusable(true);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // The screen's own m_Bundle is attached only when the caller has not already put one under
        // bundle.
        if (intent.getBundleExtra("bundle") == null)// 判断是否携带Bundle
            if (m_Bundle != null) {
                intent.putExtra("bundle", m_Bundle);
            }
        // REORDER_TO_FRONT brings an existing instance of the target to the top instead of
        // starting another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        super.startActivity(intent);
        // The transition override has to follow the start call to apply to this transition.
        overridePendingTransition(R.anim.up_in, R.anim.a_to_b_of_out_1);// 给跳转动画设定动画，使平滑
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Unlike startActivity, this replaces any bundle the caller already put in.
        if (m_Bundle != null) intent.putExtra("bundle", m_Bundle);
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.up_in, R.anim.a_to_b_of_out_1);
    }

    /**
     * @Method: setSupportTurnPage
     * @Description: boolean isFlipperView：为真时执行第一项，为假时执行第二项(两种不同布局，翻页方式略有不同)
     * @param isFlipperView
     */
    public void setSupportTurnPage(boolean isFlipperView) {
        // Enables swipe page turns; call it after onCreate, because homeLayout is built there.
        m_bSupportTurnPage = true;
        if (isFlipperView) {
            layoutC = (LinearLayoutC) getLayoutInflater().inflate(R.layout.flipper_main_layout, null, false);
            homeLayout.addView(layoutC);
            m_Flipper = (ViewFlipper) layoutC.findViewById(R.id.ViewFlipper);
            m_Flipper.setFlipInterval(1);// 间隔为1毫秒
        } else {
            layoutC = (LinearLayoutC) getLayoutInflater().inflate(R.layout.switcher_main_layout, null, false);
            homeLayout.addView(layoutC);
            // The switcher layout's view is also cast to ViewFlipper, and both branches store it
            // in m_Flipper.
            m_Flipper = (ViewFlipper) layoutC.findViewById(R.id.switcher);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false reports the key as not handled, whether or not the screen was finished.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (m_bSupportKeyBackFinish) finish();
        }
        return false;
    }

    protected void onResume() {
        // Takes back the shared static state when this screen returns to the front, so Handler
        // messages and the dialog target it.
        BASE_ACTIVITY = this;
        m_Handler = new MyHandler(this);
        super.onResume();
    }

    public synchronized void finish() {
        // The shared popup is dismissed so it doesn't outlive the screen.
        if (popViewDialog != null && popViewDialog.isShowing()) popViewDialog.dismiss();
        BASE_ACTIVITY = null;
        // The key removed is the class's toString, for example class
        // net.calmedor.activity.UserLoginActivity.
        MyApplication.activityList.remove(getClass()+"");
        super.finish();
        // Closing animation, the counterpart of the opening one set in startActivity.
        overridePendingTransition(R.anim.a_back_b_of_in_smalltobig, R.anim.bottom_out);
    }

    /**
     * @ClassName: OnTouchUpCallback
     * @Description: 回调 点界面触发
     */
    public interface OnTouchUpCallback {
        /**
         * Called on UP when the finger moved less than 50 dip on both axes.
         */
        public abstract void onTouchUpToClick();

        /**
         * turnNext is true for a left swipe and false for a right swipe.
         */
        public abstract void onTouchUpToTurn(boolean turnNext);
    }

    /**
     * @Method: responseForTouchEvent
     * @Description: 感应触摸移动滑动
     * @param event 触摸动作
     * @param isSupportDownGesture 是否支持下滑手势
     * @param isSupportTurnPage 是否支持滑动翻页
     */
    private void responseForTouchEvent(MotionEvent event, boolean isSupportDownGesture, boolean isSupportTurnPage) {
        // Only single-finger events take part; multi-touch events are ignored entirely, including
        // their UP.
        if (event.getPointerCount() == 1) {// 确定为单触
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (scrollView != null) {
                    // Down-to-close is allowed only when the scroll view is at its top; the new
                    // field value reaches this method from the next event on, because the hook
                    // reads the field for each event.
                    if (scrollView.getScrollY() == 0) {
                        m_bSupportDownGesture = true;
                    } else {
                        m_bSupportDownGesture = false;
                    }
                }

                // Only the first DOWN of a gesture sets the start point and time.
                if (!downFlag) {
                    down_Y = event.getRawY();
                    down_X = event.getRawX();
                    down_time = event.getDownTime();
                    downFlag = true;
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {// 提高效率，触摸移动时控制中过程也只能执行一次跳转
                // Checked on every MOVE until one turn fires; the thresholds scale with screen
                // density.
                if (m_OnTouchUpCallback != null && m_bControlOneTime) {
                    move_Y = event.getRawY();
                    move_X = event.getRawX();

                    if (isSupportTurnPage) {
                        // Vertical drift must stay under 75 dip. At density 2 that is 150 px, and
                        // a move from x=100 to x=200 is 100 px, more than the 90 px of 45 dip, so
                        // it turns to the previous page.
                        if (Math.abs(move_Y - down_Y) < dipToPixels(BASE_ACTIVITY, 75)) {
                            if (move_X - down_X > dipToPixels(BASE_ACTIVITY, 45)) {// 确定右滑位移大于45
                                m_bControlOneTime = false;
                                m_OnTouchUpCallback.onTouchUpToTurn(false);
                            } else if (move_X - down_X < -dipToPixels(BASE_ACTIVITY, 75)) {// 确定左滑位移大于75
                                m_bControlOneTime = false;
                                m_OnTouchUpCallback.onTouchUpToTurn(true);
                            }
                        }
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {

                up_Y = event.getRawY();
                up_X = event.getRawX();
                // getEventTime minus the DOWN's getDownTime gives the gesture's length in
                // milliseconds.
                up_time = event.getEventTime();

                if (m_OnTouchUpCallback != null && m_bControlOneTime) {
                    boolean bIsClick;
                    // A tap moves less than 50 dip on both axes; at density 1.5 that is under 75
                    // px.
                    if (Math.abs(up_Y - down_Y) < dipToPixels(BASE_ACTIVITY, 50)
                            && Math.abs(up_X - down_X) < dipToPixels(BASE_ACTIVITY, 50)) {
                        bIsClick = true;
                    } else {
                        bIsClick = false;
                    }

                    if (bIsClick) {
                        m_OnTouchUpCallback.onTouchUpToClick();
                        m_SelectedItemID = 0;// 清掉头部触点标志
                    } else {
                        checkScrollView(isSupportDownGesture);
                        // Down-to-close needs the flag, a downward move of more than 120 dip and
                        // less than 450 ms. At density 2, moving 300 px down in 300 ms closes the
                        // screen; the same move in 500 ms doesn't.
                        if (isSupportDownGesture) if (up_Y - down_Y > dipToPixels(BASE_ACTIVITY, 120))// 确定向下滑位移大于120
                        {
                            if (up_time - down_time < 450) finish();
                        }
                    }
                }
                // Reset here so the next DOWN records a new start point.
                downFlag = false;
                m_bControlOneTime = true;// 恢复重置标志变量
            }
        }
    }

    private void checkScrollView(boolean isSupportDownGesture) {
        if (scrollView != null && (isSupportDownGesture == true)) if (scrollView.getScrollY() != 0) {
        }
    }

    /**
     * The cast truncates: 75 dip at density 1.5 is 112.5, giving 112 px.
     */
    public static int dipToPixels(Context context, float dip) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale);
    }

    /**
     * responseForTouchEvent overwrites this on each DOWN while a scroll view is set.
     */
    public void setSupportDownGesture(boolean isSupportDownGesture) {
        m_bSupportDownGesture = isSupportDownGesture;
    }

    /**
     * Sets the view whose scroll position decides down-to-close.
     */
    public void setScrollView(MyScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void setM_bLockScreenVertical(boolean lockScreenVertical) {
        m_bLockScreenVertical = lockScreenVertical;
    }

    /**
     * Static so worker threads and other classes can post to the current screen without a
     * reference to it.
     */
    public static Handler getHandler() {
        return m_Handler;
    }

    /**
     * Holds the screen only weakly, so queued messages don't keep a closed screen in memory.
     * Messages run on the thread that created the Handler, which is the UI thread in onCreate and
     * onResume.
     */
    class MyHandler extends Handler {
        WeakReference<BaseActivity> wrActivity;

        MyHandler(BaseActivity activity) {
            wrActivity = new WeakReference<BaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseActivity activity = wrActivity.get();
            BaseLayout baseLayout;
            Bundle bundle;
            switch (msg.what) {
                case MESSAGE_TOAST:
                    // Concatenating with an empty string turns any object, or null, into text.
                    Toast.makeText(activity, "" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_DIALOG:
                    LogUtil.d(TAG, "tude---MESSAGE_DIALOG");
                    bundle = msg.getData();
                    baseLayout = (BaseLayout) msg.obj;
                    // Builds the popup for this message, then shows it centered over the
                    // BaseLayout passed as obj.
                    activity.initPopViewr(bundle);
                    popViewDialog.showAtLocation(baseLayout, Gravity.CENTER, 0, 0);
                    LogUtil.d(TAG, "tude---showAtLocation");
                    break;
                case MSG_WEIBO_NORMAL_LOGIN:
                    // Closes the loading popup shown by the worker thread before reporting the
                    // result.
                    if (getPopViewDialog().isShowing()) getPopViewDialog().dismiss();
                    Toast.makeText(activity, "微博授权成功", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_WEIBO_NEWUSER_LOGIN:
                    if (getPopViewDialog().isShowing()) getPopViewDialog().dismiss();
                    Toast.makeText(activity, "请进一步完善你的个人资料", Toast.LENGTH_SHORT).show();
                    // The message's data is passed on as extras to the profile completion screen.
                    bundle = new Bundle();
                    bundle = msg.getData();
                    Intent intent = new Intent(activity, UserInfoAdditionalActivity.class);
                    intent.putExtra("bundle", bundle);
                    activity.startActivity(intent);
                    break;
                case MSG_WEIBO_ERR:
                    if (getPopViewDialog().isShowing()) getPopViewDialog().dismiss();
                    Toast.makeText(activity, "异常：" + m_ErrorMsg, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_WEIBO_WEIBOLOGIN:
                    if (getPopViewDialog().isShowing()) getPopViewDialog().dismiss();
                    Toast.makeText(activity, "注册成功!", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_WEIBO_BANG:
                    if (getPopViewDialog().isShowing()) getPopViewDialog().dismiss();
                    Toast.makeText(activity, "绑定微博成功!", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /*********************************************************************************************************/
    /******************************* 通过新浪微博SDK 来完成处理微博登录、注册、绑定帐号 *****************************/
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Passes the SSO result back to the SDK so it can call the AuthDialogListener; the handler
        // exists only after a sinaWeiboAuthorize call.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 自定义微博授权，完成登录和注册绑定
     *
     * @param listener
     */
    public void sinaWeiboAuthorize(sinaWeiboAuthListener listener) {
        // 创建授权工具
        mWeibo = Weibo.getInstance(Def.WEIBO_APP_KEY, Def.WEIBO_REDIRECT_URL);
        // Kept in a field because onActivityResult needs it to deliver the SSO result.
        mSsoHandler = new SsoHandler(this, mWeibo);
        // With this variant the caller's listener is told of success, failure or error.
        mSsoHandler.authorize(new AuthDialogListener(listener));
    }

    /**
     * 系统自带微博授权，完成登录和注册绑定
     */
    public void sinaWeiboAuthorize() {
        // 创建授权工具
        mWeibo = Weibo.getInstance(Def.WEIBO_APP_KEY, Def.WEIBO_REDIRECT_URL);
        mSsoHandler = new SsoHandler(this, mWeibo);
        // No caller listener here, so results show only as toasts and Handler messages.
        mSsoHandler.authorize(new AuthDialogListener());
    }

    /**
     * Receives the SDK's authorization outcome; only onComplete goes on to the server flow.
     */
    class AuthDialogListener implements WeiboAuthListener {
        sinaWeiboAuthListener listener = null;

        /**
         * 重写一个无参构造，兼容使用系统自带微博授权注册
         */
        public AuthDialogListener() {
            super();
        }

        public AuthDialogListener(sinaWeiboAuthListener listener) {
            super();
            this.listener = listener;
        }

        @Override
        public void onComplete(Bundle values) {
            // Kept in the field so the worker thread can read the token, expiry and uid.
            m_bundleWeiboAuth = values;
            String token = m_bundleWeiboAuth.getString("access_token");
            String expires_in = m_bundleWeiboAuth.getString("expires_in");

            LogUtil.d(TAG, "values==" + m_bundleWeiboAuth.keySet());
            m_oauth2AccessToken = new Oauth2AccessToken(token, expires_in);
            // An invalid session stops here, with no dialog and no listener call.
            if (m_oauth2AccessToken.isSessionValid()) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                Date date = new Date(m_oauth2AccessToken.getExpiresTime());
                String format = formatter.format(date);
                LogUtil.d(TAG, "认证成功: \r\n" + "expires_in: " + expires_in + "\r\n"
                        + "有效期：" + format);

                // The profile fetch and registration use the network, so they run off the UI
                // thread.
                new WeiboLoginThread().start();// 开启进度条和获取微博用户信息线程
            }
        }

        @Override
        public void onError(WeiboDialogError e) {
            // The listener is told before the toast; the no-argument constructor leaves it null.
            if (listener != null) listener.onError();
            Toast.makeText(getApplicationContext(), "Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
            // A cancel is reported to the listener as onFail.
            if (listener != null) listener.onFail();
            Toast.makeText(getApplicationContext(), "微博授权失败", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // Only a toast; the listener isn't called here.
            Toast.makeText(getApplicationContext(), "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        /**
         * @ClassName: WeiboLoginThread
         * @Description: 异步实现自动登录以及展示对话框
         */
        private class WeiboLoginThread extends Thread {
            @Override
            public void run() {
                Message msg;
                Bundle bundle_;// 对话框参数
                msg = new Message();
                bundle_ = new Bundle();
                // Sent first, so the loading popup is shown on the Handler's thread while the
                // blocking calls below run.
                bundle_.putInt("action1", DIALOG_ACTION_LOADING);
                msg.what = MESSAGE_DIALOG;
                msg.obj = getHomeLayout();
                msg.setData(bundle_);
                getHandler().sendMessage(msg);

                // Must come before registration, which reads the fields this call fills.
                getWeiboUserInfo(m_bundleWeiboAuth);
                RegistrationWeibo();// 注册
            }

            /**
             * @Method: getWeiboUserInfo
             * @Description: 获得微博的用户信息
             * @param bundle 来自用户信息封装
             */
            private void getWeiboUserInfo(Bundle bundle) {
                String token = bundle.getString("access_token");
                String expires = bundle.getString("expires_in");
                // Rebuilt from the bundle; its token goes with the uid into the profile request.
                m_oauth2AccessToken = new Oauth2AccessToken(token, expires);
                try {
                    String s = new WeiboInfo().getUserDate(BaseActivity.this, mWeibo, bundle.getString("uid"),
                            m_oauth2AccessToken.getToken());
                    JSONObject jsStr = new JSONObject(s);
                    m_sWeibo_Nickname = jsStr.getString("screen_name");
                    m_sWeibo_Location = jsStr.getString("location");
                    m_sWeibo_Gender = jsStr.getString("gender");

                    // The gender codes m and f become 1 and 2, and any other value becomes 0.
                    if ("m".equals(m_sWeibo_Gender)) {
                        m_sWeibo_Gender = "1";// 性别为男1
                    } else if ("f".equals(m_sWeibo_Gender)) {
                        m_sWeibo_Gender = "2";// 性别为女2
                    } else {
                        m_sWeibo_Gender = "0";
                    }
                    m_sWeibo_Description = jsStr.getString("description");
                    // Set only after every JSON read has succeeded. A failed fetch leaves the uid
                    // as it was, null on a fresh screen, and registration then reports an error.
                    m_sWeibo_Uid = bundle.getString("uid");

                    m_sWeibo_Accesstoken = token;
                    m_sWeibo_EexpiresIn = expires;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (WeiboException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            /**
             * @Method: RegistrationWeibo
             * @Description: 微博注册
             */
            private void RegistrationWeibo() {
                // Rejects null, the literal text null and the empty string.
                if (m_sWeibo_Uid != null && !"null".equals(m_sWeibo_Uid) && !"".equals(m_sWeibo_Uid)) {
                    Map<String, Object> param;
                    Map<String, Object> mp;
                    try {
                        param = new HashMap<String, Object>();
                        // A user whose Weibo id is empty sends their own userid, so the Weibo
                        // account is bound to that user.
                        if ("".equals(MyApplication.getUserinfo().getWeiboid())) param.put("userid",
                                MyApplication.getUserinfo().getUserid());
                        else// 已有微博id时userid为-1
                        {
                            param.put("userid", -1);
                        }
                        param.put("weiboid", m_sWeibo_Uid);// 微博授权id
                        param.put("source", m_source);// 登录来源(1:新浪微博)
                        param.put("access_token", m_sWeibo_Accesstoken);// 访问微博API用户认证
                        param.put("expires_in", m_sWeibo_EexpiresIn);// 访问微博API授权失效期
                        param.put("nickname", m_sWeibo_Nickname);// 微博的昵称
                        param.put("location", m_sWeibo_Location);// 微博的地点
                        param.put("gender", m_sWeibo_Gender);// 微博性别
                        param.put("introduction", m_sWeibo_Description);// 微博的个性签名
                        param.put("distinguish", Integer.parseInt(m_strDistinguish));// 用户区分标识
                        param.put("longitude", MyApplication.getLongitude());// 经度
                        param.put("latitude", MyApplication.getLatitude());// 纬度

                        // Blocking server call; the result map holds a UserInfo under userinfo and
                        // a status text under code.
                        mp = LoginRegisterDao.registerWeiBo(param);
                        UserInfo u = (UserInfo) mp.get("userinfo");
                        String code = (String) mp.get("code");
                        // Without a UserInfo nothing is saved and no result message is sent.
                        if (u != null) {
                            MyApplication.setUserinfo(u);
                            // 保存本地登录信息
                            AutoLoginDataSave();

                            // Going by the toasts each message shows, 200 is an existing login,
                            // 201 a new registration and 202 a binding; any other code sends no
                            // message.
                            if ("200".equals(code)) {
                                m_Handler.sendEmptyMessage(MSG_WEIBO_NORMAL_LOGIN);// 登录成功
                            } else if ("201".equals(code)) m_Handler
                                    .sendEmptyMessage(MSG_WEIBO_WEIBOLOGIN);
                            else if ("202".equals(code)) m_Handler.sendEmptyMessage(MSG_WEIBO_BANG);
                        }
                        // 通知监听授权完成
                        if (listener != null) runOnUiThread(new Runnable() { public void run() { listener.onSuccess(); } });
                    } catch (Exception e) {
                        // Any failure while building the request or during the server call lands
                        // here. The Handler shows the error text, while the listener's onError
                        // runs on this worker thread.
                        m_ErrorMsg = e.getMessage();
                        m_Handler.sendEmptyMessage(MSG_WEIBO_ERR);
                        if (listener != null) listener.onError();
                        LogUtil.e(TAG, "微博登录注册异常：" + e.getMessage());
                    }
                } else {
                    // No uid means the profile fetch did not succeed; onFail runs on this worker
                    // thread.
                    m_ErrorMsg = "微博授权失败";
                    m_Handler.sendEmptyMessage(MSG_WEIBO_ERR);
                    if (listener != null) listener.onFail();
                }
            }

            /**
             * @Method: AutoLoginDataSave
             * @Description: 自动登录的数据保存
             */
            private void AutoLoginDataSave() {
                // Saves the logged-in user for auto-login in the private AoisolaRMS preferences;
                // commit writes them before returning.
                SharedPreferences.Editor AoisolaRMSedit = getSharedPreferences("AoisolaRMS", Context.MODE_PRIVATE)
                        .edit();
                AoisolaRMSedit.remove("userEmail");
                AoisolaRMSedit.putString("userEmail", MyApplication.getUserinfo().getEmail());// 帐号Email
                AoisolaRMSedit.remove("userPWD");
                AoisolaRMSedit.putString("userPWD", MyApplication.getUserinfo().getPassword());
                AoisolaRMSedit.remove("AutoSave");
                AoisolaRMSedit.putString("AutoSave", "TRUE");
                AoisolaRMSedit.remove("AutoLogin");
                AoisolaRMSedit.putString("AutoLogin", "TRUE");

                AoisolaRMSedit.remove("USERID");
                // Concatenation stores the user id as text, whatever its type.
                AoisolaRMSedit.putString("USERID", "" + MyApplication.getUserinfo().getUserid());
                AoisolaRMSedit.commit();
            }
        }
    }

    /*********************************************************************************************************/
    public class MenuListener implements View.OnTouchListener {
        MenuListener() {
        }

        public boolean onTouch(View v, MotionEvent event) {
            // Returning false lets the view still handle the touch itself.
            if (event.getAction() == MotionEvent.ACTION_DOWN) m_SelectedItemID = v.getId();// 按下时记录被触摸的控件ID
            return false;
        }
    }

    public boolean isbSupportKeyBackFinish() {
        return m_bSupportKeyBackFinish;
    }

    public void setbSupportKeyBackFinish(boolean bSupportKeyBackFinish) {
        this.m_bSupportKeyBackFinish = bSupportKeyBackFinish;
    }

}
