/*
 * Shows two timelines of posts in pull-to-refresh lists: a fixed account's posts (m_nChooseWeibo
 * 0) and the user's friend timeline (m_nChooseWeibo 1), switched from a popup menu. On start, and
 * the first time the second list is opened, jsonWeibo shows the cached JSON for that timeline,
 * then a WeiboHomeTask thread fetches from the network. The thread reads the shared static flags
 * m_step and m_nChooseWeibo to pick a full load (0), newer posts (1) or the next page (2), and
 * gets its list through getPageWeiboInfos and getWeibo. It passes the result to handler, which
 * sets the adapter or inserts rows on the main thread. HomeAdapater draws each post, loading
 * avatars and pictures through AsyncImageLoader, and a tapped picture opens a popup built by
 * initPopBuyView.
 */
package net.dortetra.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import net.calmedor.activity.BaseActivity;
import net.calmedor.activity.R;
import net.calmedor.dao.WeiboDao;
import net.calmedor.util.AsyncImageLoader;
import net.calmedor.util.AsyncImageLoader.ImageCallback;
import net.calmedor.util.Def;
import net.calmedor.util.HttpDownLoadUtil;
import net.calmedor.util.NetworkUtil;
import net.calmedor.util.PublicFunc;
import net.calmedor.view.LinearLayoutC;
import net.calmedor.vo.MyApplication;
import net.dortetra.util.InfoListView;
import net.dortetra.util.InfoListView.IXListViewListener;
import net.dortetra.util.WeiboInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both list views register this activity as their IXListViewListener, so onRefresh and onLoadMore
 * serve both lists and act on whichever one m_nChooseWeibo currently selects.
 */
public class WeiBoHomeActivity extends BaseActivity implements
		IXListViewListener {

	/**
	 * List for timeline 0. It is visible by default, and selCheckBox toggles it against
	 * m_myWeiboListView.
	 */
	private InfoListView m_aoisolaWeiboListView;

	private InfoListView m_myWeiboListView;

	/**
	 * Adapter for timeline 0. Each full load replaces it, on the worker thread or in jsonWeibo,
	 * and it is only attached to the list when handler receives megID1.
	 */
	private HomeAdapater m_aoisolaHomeAdapater;

	private HomeAdapater m_myHomeAdapater;

	/**
	 * Page number for timeline 0. It starts at 1, refresh resets it, and onLoadMore raises it only
	 * when rows already exist.
	 */
	public int m_nAoisolaPage = 1;

	/**
	 * Page size passed to every page request.
	 */
	public int m_nWeiboSize = 20;

	/**
	 * Page number for timeline 1, kept the same way as m_nAoisolaPage.
	 */
	public int m_nMyPage = 1;

    // 微博类型弹出框
    private PopupWindow m_titlePopView;
    // 弹出的view
    private View m_popContentView;

    /**
     * Title text that selCheckBox sets to the name of the selected timeline.
     */
    private TextView m_TitleTypetv;
    // 微博类型图标
    private ImageView m_aoisolaSelectedImageView;

    /**
     * Check icon for timeline 1 in the popup. Like the timeline 0 icon, it is only assigned once
     * initPopView has run, and selCheckBox is only reached from that popup's rows.
     */
    private ImageView m_mySelectedImageView;
    // 微博类型选择, 0 是本应用账号的微博 1是自己的微博
    private static int m_nChooseWeibo = 0;
    // 微博语句
    private LinkedList<HashMap<String, WeiboInfo>> m_AoisolaLinkedList = new LinkedList<HashMap<String, WeiboInfo>>();

    /**
     * Posts of timeline 1. It starts empty, and selCheckBox uses that emptiness to trigger the
     * first load of this timeline.
     */
    private LinkedList<HashMap<String, WeiboInfo>> m_myLinkeList = new LinkedList<HashMap<String, WeiboInfo>>();

    private Weibo mWeibo;

    /**
     * Handler codes. megID1 attaches the freshly built adapter, megID2 puts newer posts at the
     * top, and megID3 appends a further page.
     */
    private final int megID1 = 299;

    private final int megID2 = 300;

    private final int megID3 = 301;

    /**
     * Request mode read by WeiboHomeTask.run and failed(): 0 is a full load, 1 fetches posts newer
     * than those shown, 2 fetches the next page. Every caller sets it just before starting a new
     * thread.
     */
    public static int m_step = 0;

    /**
     * Token built by initload. It is only replaced when a non-empty token string is found.
     */
    public static Oauth2AccessToken accessToken;

    /**
     * The most recently started loader thread. Each request creates and starts a new one.
     */
    private WeiboHomeTask weiboTask;

    // 图片异步加载
    private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

    /**
     * Inflates the screen into BaseActivity's homeLayout, wires both lists and the buttons, then
     * queues the first load 50 ms later through handler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(homeLayout);
        layoutC = (LinearLayoutC)getLayoutInflater().inflate(R.layout.weibohome, null, false);
        homeLayout.addView(layoutC);
        mWeibo = Weibo.getInstance(Def.WEIBO_APP_KEY, Def.WEIBO_REDIRECT_URL);
        m_aoisolaWeiboListView = (InfoListView) layoutC.findViewById(R.information.aoisolainfolist);
        m_myWeiboListView = (InfoListView) layoutC.findViewById(R.information.myinfolist);
        // Header and footer plus pull-load let the list call onRefresh (pull down) and onLoadMore
        // (pull up) on this activity.
        m_aoisolaWeiboListView.setHead(true);
        m_aoisolaWeiboListView.setFoot(true);
        m_aoisolaWeiboListView.setPullLoadEnable(true);
        m_aoisolaWeiboListView.setXListViewListener(this);
        // Opens WeiboItemActivity for the tapped post. The row id is used as the index because
        // getItemId returns the data position, and m_AoisolaLinkedList is the same list object the
        // adapter fills, so rows inserted by handler stay aligned.
        m_aoisolaWeiboListView.setOnItemClickListener(new OnItemClickListener() {

        			@Override
        			public void onItemClick(AdapterView<?> arg0, View arg1,
        					int pos, long arg3) {
        				if (m_AoisolaLinkedList != null) {
        					Intent seeWeiboInfo = new Intent(
        							WeiBoHomeActivity.this, WeiboItemActivity.class);
        					Bundle wbBundle = new Bundle();
        					WeiboInfo tempWeiboInfo = (m_AoisolaLinkedList.get((int)arg3))
        							.get("wbInfo");
        					wbBundle.putSerializable("wbInfo", tempWeiboInfo);
        					seeWeiboInfo.putExtras(wbBundle);
        					startActivity(seeWeiboInfo);
        				}
        			}
        		});

        m_myWeiboListView.setHead(true);
        m_myWeiboListView.setFoot(true);
        m_myWeiboListView.setPullLoadEnable(true);
        m_myWeiboListView.setXListViewListener(this);
        // Same detail view for timeline 1. It indexes m_myLinkeList, which is the list object
        // handed to m_myHomeAdapater.
        m_myWeiboListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				Intent seeWeiboInfo = new Intent(
						WeiBoHomeActivity.this, WeiboItemActivity.class);
				Bundle wbBundle = new Bundle();
				WeiboInfo tempWeiboInfo = (m_myLinkeList.get((int)arg3))
						.get("wbInfo");
				wbBundle.putSerializable("wbInfo", tempWeiboInfo);
				seeWeiboInfo.putExtras(wbBundle);
				startActivity(seeWeiboInfo);
			}
		});
        // The select, back, refresh and send buttons all go through the one clickListener, which
        // dispatches on view id.
        m_TitleTypetv = (TextView) layoutC.findViewById(R.id.weibo_bottom_type);
        m_TitleTypetv.setTextColor(getResources().getColor(R.color.textcolor_top_bar_title_zh)); 
        layoutC.findViewById(R.id.weibo_bottom_select).setOnClickListener(clickListener);
        layoutC.findViewById(R.id.weibo_back).setOnClickListener(clickListener);
        layoutC.findViewById(R.id.weibo_refresh).setOnClickListener(clickListener);
        layoutC.findViewById(R.id.weibo_bottom_menu_send).setOnClickListener(clickListener);

        // Runs on the main thread via handler. It resets to timeline 0 in full-load mode, shows
        // any cached posts first, and then fetches fresh ones if the network is up.
        handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				m_nChooseWeibo = 0;
				m_step = 0;
				int status = jsonWeibo();
				if (NetworkUtil.checkAndSetNetwork() == true) {
					weiboTask = new WeiboHomeTask();
					weiboTask.start();

					// The loading dialog is requested only when the cache gave nothing (status 0),
					// so cached posts stay usable while the thread runs.
					if (status == 0) {

						// Asks BaseActivity's shared handler to show its loading state over the
						// home layout. The same message is built before every network load in this
						// class.
						Message msg = new Message();
						Bundle bundle_ = new Bundle();
						bundle_.putInt("action1", DIALOG_ACTION_LOADING);
						msg.what = MESSAGE_DIALOG;
						msg.obj = getHomeLayout();
						msg.setData( bundle_ );

						BaseActivity.getHandler().sendMessage(msg);

					}
				} else {
					// With no network only the toast appears, and whatever jsonWeibo put on screen
					// stays.
					Toast.makeText(WeiBoHomeActivity.this, "网络连接错误",
							Toast.LENGTH_SHORT).show();
				}

			}
		}, 50);


    }


    @Override
    protected void onResume() {
        // Records this screen as BaseActivity.BASE_ACTIVITY each time it comes to the foreground,
        // before the superclass runs its own resume.
        BaseActivity.BASE_ACTIVITY = this;
        super.onResume();
    }

    /**
     * Finds a token: first the one stored in user info, otherwise one from WeiboDao.getToken with
     * an empty parameter map, which is then stored back. It is called only from WeiboHomeTask.run,
     * so that lookup runs off the main thread. A thrown exception is printed and leaves sToken
     * null.
     */
    private void initload() {
        String sToken = null;
        if (MyApplication.getUserinfo().getAccess_token() != null && !"".equals(MyApplication.getUserinfo().getAccess_token())) {
            sToken = MyApplication.getUserinfo().getAccess_token();
        } else {
            Map<String, Object> param = new HashMap<String, Object>();
            try {
                sToken = WeiboDao.getToken(param);
                MyApplication.getUserinfo().setAccess_token(sToken);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With a null or empty token, accessToken keeps whatever value it already held.
        if (sToken != null && !"".equals(sToken)) {
            accessToken = new Oauth2AccessToken(sToken, "10000");
        }
    }

    private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.weibo_back:
				finish();
				break;
			case R.id.weibo_bottom_select:
				// initPopView builds the menu only once. The popup sits below the button at twice
				// its height plus 10 px; for a 48 px button that gives y = 106.
				initPopView();
				m_titlePopView.showAtLocation(v, Gravity.TOP | Gravity.CENTER,
						0, v.getHeight() * 2 + 10);
				break;
			// Switching to timeline 1 needs user source 1, a non-empty weibo id and isWeiboAuth().
			// Any other case starts sinaWeiboAuthorize instead of switching.
			case R.id.weibo_my_layout:
				if (MyApplication.getUserinfo().getSource() == 1
						&& MyApplication.getUserinfo().getWeiboid() != null
						&& !"".equals(MyApplication.getUserinfo().getWeiboid())) {
					if (MyApplication.getUserinfo().isWeiboAuth()) {
						selCheckBox(v.getId());
					} else {
						sinaWeiboAuthorize();
					}
				} else {
					sinaWeiboAuthorize();
				}
				break;
			case R.id.weiboaoisola_layout:
				selCheckBox(v.getId());
				break;
			// Shows the loading state, then refresh() reloads the selected timeline from page 1.
			case R.id.weibo_refresh:
				if (NetworkUtil.checkAndSetNetwork() == true) {

					Message msg = new Message();
					Bundle bundle_ = new Bundle();
					bundle_.putInt("action1", DIALOG_ACTION_LOADING);
					msg.what = MESSAGE_DIALOG;
					msg.obj = getHomeLayout();
					msg.setData( bundle_ );

					BaseActivity.getHandler().sendMessage(msg);
					refresh();
				} else {
					Toast.makeText(WeiBoHomeActivity.this, "网络连接错误",
							Toast.LENGTH_SHORT).show();
				}
				break;

			// Composing needs the same binding as timeline 1, except that the source check is
			// absent. It opens WeiboUpdater with weiboCate set to WeiboUpdater.UPDATE.
			case R.id.weibo_bottom_menu_send:

				if (MyApplication.getUserinfo().getWeiboid() != null
						&& !"".equals(MyApplication.getUserinfo().getWeiboid())) {
					if (MyApplication.getUserinfo().isWeiboAuth()) {//1.校验是否绑定微博
						Intent intent = new Intent(WeiBoHomeActivity.this, WeiboUpdater.class);
						Bundle bundle = new Bundle();
						bundle.putInt("weiboCate", WeiboUpdater.UPDATE);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						sinaWeiboAuthorize();
					}
				} else {
					sinaWeiboAuthorize();
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Creates the 200×200 dp menu popup once and reuses it afterwards. It wires the two rows to
	 * clickListener and keeps their check icons for selCheckBox. It ends hidden, so the caller's
	 * showAtLocation starts from a dismissed popup.
	 */
	private void initPopView() {
		if (m_titlePopView == null) {

            // 加载弹出框的布局
            m_popContentView = getLayoutInflater().inflate(
                    R.layout.weibo_select_layout, null);

            m_titlePopView = new PopupWindow(m_popContentView, dipToPixels(
                    WeiBoHomeActivity.this, 200), dipToPixels(
                    WeiBoHomeActivity.this, 200));

            // 设置背景
            m_titlePopView.setBackgroundDrawable(getResources().getDrawable(R.drawable.weibo_title_menu_bg_night));

			m_titlePopView.setOutsideTouchable(true);
			m_titlePopView.setAnimationStyle(android.R.style.Animation_Dialog);

			m_titlePopView.update();

			// 使其聚集
			m_titlePopView.setTouchable(true);

			// 设置允许在外点击消失
			m_titlePopView.setFocusable(true);

			m_popContentView.findViewById(R.id.weiboaoisola_layout)
					.setOnClickListener(clickListener);
			m_popContentView.findViewById(R.id.weibo_my_layout)
					.setOnClickListener(clickListener);

			m_aoisolaSelectedImageView = (ImageView) m_popContentView
					.findViewById(R.id.weibo_aoisola_check);
			m_mySelectedImageView = (ImageView) m_popContentView
					.findViewById(R.id.weibo_my_check);

		}

		if (m_titlePopView.isShowing()) {
			m_titlePopView.dismiss();
		}

	}

	/**
	 * 刷新
	 */
	private void refresh() {
		// Only the selected timeline's page goes back to 1. With m_step 0 the thread replaces the
		// whole list and rewrites that timeline's cache file.
		if (m_nChooseWeibo == 0) {
			m_nAoisolaPage = 1; // 当前页面
		} else {
			m_nMyPage = 1;
		}
		m_step = 0;
		weiboTask = new WeiboHomeTask();
		weiboTask.start();
	}

	/**
	 * 切换微博类型
	 */
	private void selCheckBox(int id) {
		// Selecting timeline 0 only swaps visibility, icons and title. Selecting timeline 1 also
		// loads it, but only while m_myLinkeList is empty, so later switches keep the rows already
		// shown.
		if (id == R.id.weiboaoisola_layout) {
			m_nChooseWeibo = 0;
			m_aoisolaSelectedImageView
					.setBackgroundResource(R.drawable.was_chosen);
			m_mySelectedImageView.setBackgroundResource(R.drawable.no_chosen);
			m_TitleTypetv.setText(R.string.aoisolaweibo);
			m_myWeiboListView.setVisibility(View.GONE);
			m_aoisolaWeiboListView.setVisibility(View.VISIBLE);
		} else {
			m_nChooseWeibo = 1;
			m_aoisolaSelectedImageView
					.setBackgroundResource(R.drawable.no_chosen);
			m_mySelectedImageView
					.setBackgroundResource(R.drawable.was_chosen);
			m_TitleTypetv.setText(R.string.myweibo);
			m_myWeiboListView.setVisibility(View.VISIBLE);
			m_aoisolaWeiboListView.setVisibility(View.GONE);
			if (m_myLinkeList != null && m_myLinkeList.size() == 0) {
				// m_nChooseWeibo is already 1 at this point, so jsonWeibo reads the timeline 1
				// cache.
				int status = jsonWeibo();
				m_step = 0;
				if (NetworkUtil.checkAndSetNetwork() == true) {
					weiboTask = new WeiboHomeTask();
					weiboTask.start();
					if (status == 0) {

						Message msg = new Message();
						Bundle bundle_ = new Bundle();
						bundle_.putInt("action1", DIALOG_ACTION_LOADING);
						msg.what = MESSAGE_DIALOG;
						msg.obj = getHomeLayout();
						msg.setData( bundle_ );

						BaseActivity.getHandler().sendMessage(msg);

					}
				} else {
					Toast.makeText(WeiBoHomeActivity.this, "网络连接错误",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
		// Closes the menu after either choice.
		m_titlePopView.dismiss();
	}

	/**
	 * 得到微博语句,type==0按页加载，其他值加载比已有微博更新的微博
	 */
	private LinkedList<HashMap<String, WeiboInfo>> getPageWeiboInfos(int type) {
		String jsonString = null;
		try {
			if (type == 0) {
				if (m_nChooseWeibo == 0) {
					// User timeline for the fixed account id written in this call.
					jsonString = new WeiboInfo().getUserTimeline("1739928273",
							m_nWeiboSize, m_nAoisolaPage);
					// Only a full load writes the cache, so pages fetched by onLoadMore (m_step 2)
					// never overwrite the first page that jsonWeibo reads back.
					if (m_step == 0) {
						HttpDownLoadUtil.makeTxtFile(jsonString, Def.JSON_CACHE,
								Def.JSON_AOISOLAWEIBO + ".dat");
					}
				} else {
					// Friend timeline page; page loads pass "0" as the third argument.
					jsonString = new WeiboInfo().getFriendTimeline(m_nWeiboSize,
							m_nMyPage, "0");
					if (m_step == 0) {
						HttpDownLoadUtil.makeTxtFile(jsonString, Def.JSON_CACHE,
								Def.JSON_MYWEIBO + ".dat");
					}
				}
			} else {
				// wid starts at 0, so an empty list sends "0". For ids 105, 230 and 190 the loop
				// keeps 230 and the request uses "230".
				long wid = 0;
				if (m_nChooseWeibo == 0) {

					if (m_AoisolaLinkedList != null) {
						for (int i = 0; i < m_AoisolaLinkedList.size(); i++) {
							long id = Long.parseLong(m_AoisolaLinkedList.get(i)
									.get("wbInfo").getWeiboID());
							if (id > wid) {
								wid = id;
							}
						}
						// 最新的微博id
						String weiboid = wid + "";
						jsonString = new WeiboInfo().getNewUserTimeline(
								"1739928273", weiboid);
					} else {
						jsonString = new WeiboInfo().getUserTimeline(
								"1739928273", m_nWeiboSize, m_nAoisolaPage);
					}
				} else {
					String weiboid = wid + "";
					if (m_myLinkeList != null) {
						for (int i = 0; i < m_myLinkeList.size(); i++) {
							long id = Long.parseLong(m_myLinkeList.get(i)
									.get("wbInfo").getWeiboID());
							if (id > wid) {
								wid = id;
							}
						}
						// 最新的微博id
						weiboid = wid + "";
					}

					// Always page 1, with the largest shown id (or "0") as the third argument, so
					// only posts newer than the list come back.
					jsonString = new WeiboInfo().getFriendTimeline(m_nWeiboSize,
							1, weiboid);
				}
			}

			// 解析出来放入微博中及头像
			return getWeibo(jsonString);

		} catch (MalformedURLException e) {
			e.printStackTrace();
			return failed();

		} catch (IOException e) {
			e.printStackTrace();
			return failed();

		} catch (JSONException e) {
			/**
			 * 隐藏前一个progressdialog
			 */
			if (getPopViewDialog() != null && getPopViewDialog().isShowing()) {
				getPopViewDialog().dismiss();
			}
			return failed();

		} catch (WeiboException e) {
			return failed();
		}
	}

	/**
	 * A call that failed is told. A full load (m_step 0) then keeps the posts shown; newer posts or a next page add
	 * nothing.
	 */
	private LinkedList<HashMap<String, WeiboInfo>> failed() {
		// The toast goes through BaseActivity's handler, so failed() can be called from the worker
		// thread.
		Message msg = new Message();
		msg.obj = "加载失败";
		msg.what = MESSAGE_TOAST;
		getHandler().sendMessage(msg);
		if (m_step != 0) {
			return null;
		}
		return m_nChooseWeibo == 0 ? m_AoisolaLinkedList : m_myLinkeList;
	}

	/**
	 * Created on the main thread, so every case may touch views. Each message first hides the
	 * loading dialog left by the request that produced it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			/**
			 * 隐藏前一个progressdialog
			 */
			if (getPopViewDialog() != null && getPopViewDialog().isShowing()) {
				getPopViewDialog().dismiss();
			}

			switch (msg.what) {
			// A full load finished: the new adapter, built around the new list, replaces the old
			// one on the visible list.
			case megID1:

				if (m_nChooseWeibo == 0) {
					m_aoisolaWeiboListView.setAdapter(m_aoisolaHomeAdapater);
				} else {
					m_myWeiboListView.setAdapter(m_myHomeAdapater);
				}
				break;
			// Newer posts are inserted at index i, which keeps their newest-first order on top:
			// [n1, n2] into [a, b] gives [n1, n2, a, b]. A null list, from failed() or a short
			// response, changes nothing.
			case megID2:
				addheadlinkedlist = (LinkedList<HashMap<String, WeiboInfo>>) msg.obj;
				if (addheadlinkedlist != null) {
					if (m_nChooseWeibo == 0) {
						for (int i = 0; i < addheadlinkedlist.size(); i++) {
							if (m_aoisolaHomeAdapater != null
									&& m_aoisolaHomeAdapater.wList != null) {
								m_aoisolaHomeAdapater.wList.add(i,addheadlinkedlist.get(i));
							}
						}
						m_aoisolaHomeAdapater.notifyDataSetChanged();
					} else {
						for (int i = 0; i < addheadlinkedlist.size(); i++) {
							if (m_myHomeAdapater != null
									&& m_myHomeAdapater.wList != null) {
								m_myHomeAdapater.wList.add(i,addheadlinkedlist.get(i));
							}
						}
						m_myHomeAdapater.notifyDataSetChanged();
					}
				}
				break;
			// A further page is appended at the end. A null list adds nothing, but the page
			// counter raised in onLoadMore stays raised.
			case megID3:
				addlinkedlist = (LinkedList<HashMap<String, WeiboInfo>>) msg.obj;
				if (addlinkedlist != null) {
					if (m_nChooseWeibo == 0) {
						for (int i = 0; i < addlinkedlist.size(); i++) {
							if (m_aoisolaHomeAdapater != null
									&& m_aoisolaHomeAdapater.wList != null) {
								m_aoisolaHomeAdapater.wList.add(addlinkedlist.get(i));
							}
						}
						m_aoisolaHomeAdapater.notifyDataSetChanged();
					} else {
						for (int i = 0; i < addlinkedlist.size(); i++) {
							if (m_myHomeAdapater != null
									&& m_myHomeAdapater.wList != null) {
								m_myHomeAdapater.wList.add(addlinkedlist.get(i));
							}
						}
						m_myHomeAdapater.notifyDataSetChanged();
					}
				}
				break;

			default:
				break;
			}

		}
	};

	/**
	 * 加载缓存中的微博信息
	 *
	 * @return 是否成功加载
	 */
	private int jsonWeibo() {

		int status = 0; // 默认失败
		LinkedList<HashMap<String, WeiboInfo>> buffer = new LinkedList<HashMap<String, WeiboInfo>>();
		try {
			String s = null;
			if (m_nChooseWeibo == 0) {
				s = HttpDownLoadUtil.getTxtFile(Def.JSON_CACHE,
						Def.JSON_AOISOLAWEIBO + ".dat");
			} else {
				s = HttpDownLoadUtil.getTxtFile(Def.JSON_CACHE,
						Def.JSON_MYWEIBO + ".dat");
			}
			// The first parse decides the status. A JSONException here jumps to the catch and
			// returns 0 without touching the list or the adapter.
			if (s != null && s.length() > 0) {
				buffer = getWeibo(s);
				status = 1;
			} else {
				status = 0;
				return status;
			}

			if (m_nChooseWeibo == 0) {
				m_AoisolaLinkedList = getWeibo(s);
				m_aoisolaHomeAdapater = new HomeAdapater(this,m_AoisolaLinkedList);
			} else {
				m_myLinkeList = getWeibo(s);
				m_myHomeAdapater = new HomeAdapater(this, m_myLinkeList);
			}
			// megID1 is queued even when this runs on the main thread, so the adapter is attached
			// only after the current call returns.
			handler.sendEmptyMessage(megID1);
		} catch (JSONException e) {

			/**
			 * 隐藏前一个progressdialog
			 */
			if (getPopViewDialog() != null && getPopViewDialog().isShowing()) {
				getPopViewDialog().dismiss();
			}

			return status;
		}
		return status;

	}

	/**
	 * Turns a timeline response into rows, each a map holding its WeiboInfo under the key
	 * "wbInfo", which the adapter and the click handlers look up. A response under 300 characters
	 * gives null rather than an empty list. A missing required field throws JSONException and
	 * drops the whole batch.
	 */
	private LinkedList<HashMap<String, WeiboInfo>> getWeibo(String jsonString)
			throws JSONException {

		if (jsonString.length() < 300) {
			return null;
		}
		LinkedList<HashMap<String, WeiboInfo>> buffer = new LinkedList<HashMap<String, WeiboInfo>>();
		JSONObject jsobj = new JSONObject(jsonString);
		JSONArray wbArray = jsobj.getJSONArray("statuses");

		for (int i = 0; i < wbArray.length(); i++) {
			JSONObject wb = wbArray.getJSONObject(i);
			if (wb != null) {
				JSONObject user = wb.getJSONObject("user");
				// 微博的基本信息
				WeiboInfo wbInfo = new WeiboInfo();
				// A repost keeps the reposted text, id, author name and, if any of the three
				// picture fields exists, all three picture URLs.
				if (wb.has("retweeted_status")) {
					JSONObject rs = wb.getJSONObject("retweeted_status");
					wbInfo.setRetweet(true);
					wbInfo.setRetweetText(rs.getString("text")); // 获得内容
					wbInfo.setRetweetWeiboID(rs.getString("id"));// 微博id
					JSONObject usr = rs.getJSONObject("user");

					wbInfo.setRetWeetUserName(usr.getString("screen_name"));
					if (rs.has("thumbnail_pic") || rs.has("bmiddle_pic")
							|| rs.has("original_pic")) {
						wbInfo.setRetweetHaveImage(true);
						wbInfo.setRetweetWbImage(rs.getString("thumbnail_pic"));// 微博缩略图
						wbInfo.setRetweetWbImage2(rs.getString("bmiddle_pic"));// 微博中等图
						wbInfo.setRetweetWbImage3(rs.getString("original_pic"));// 微博原图
					}
				}

				wbInfo.setWeiboID(wb.getString("id"));// 微博id
				wbInfo.setTransmit(wb.getString("reposts_count"));// 转发量
				wbInfo.setCommentNum(wb.getString("comments_count")); // 评论数
				wbInfo.setUserName(user.getString("screen_name")); // 生成微博的昵称
				wbInfo.setUserID(user.getString("id")); // 生成微博用户id
				wbInfo.setUserHead(user.getString("profile_image_url")); // 微博头像--缩略图
				wbInfo.setText(wb.getString("text")); // 获得内容
				// Keeps the link text of the source HTML. For <a href="x">Phone</a>, the index
				// after the last quote-bracket is the start of "Phone", and length - 4 cuts off
				// "</a>".
				wbInfo.setSource(wb.getString("source").substring(
						wb.getString("source").lastIndexOf("\">") + 2,
						wb.getString("source").length() - 4)); // 来源，取 <a> 标签中的文字
				wbInfo.setCreatTime(PublicFunc.getGreenTime(wb
						.getString("created_at").toString())); // 创建时间
				if (wb.has("thumbnail_pic") || wb.has("bmiddle_pic")
						|| wb.has("original_pic")) {
					wbInfo.setHaveImage(true);
					wbInfo.setWbImage(wb.getString("thumbnail_pic"));// 微博缩略图
					wbInfo.setWbImage2(wb.getString("bmiddle_pic"));// 微博中等图
					wbInfo.setWbImage3(wb.getString("original_pic"));// 微博原图
				}

				HashMap<String, WeiboInfo> map = new HashMap<String, WeiboInfo>();

				map.put("wbInfo", wbInfo);
				buffer.add(map);

			} // if (wb != null)
		} // for (int i = 0;

		return buffer;
	}

	/**
	 * 图片显示
	 */
	private View popContentView;
	// 弹出框
	private PopupWindow popView;

	/**
	 * Builds a new full-screen popup on every call. It shows the medium picture with a progress
	 * bar, and its button opens WeiboImageActivity with the original picture's URL. The caller
	 * shows the popup right after this returns.
	 */
	private void initPopBuyView(String image_url, final String big_image_url) {
		// 加载弹出框的布局
		popContentView = getLayoutInflater().inflate(
				R.layout.weibo_popimageview, null);
		popView = new PopupWindow(popContentView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		// setBackgroundDrawable(new BitmapDrawable())实现点击屏幕关闭popwindowsd
		popView.setBackgroundDrawable(new BitmapDrawable());

		popView.setOutsideTouchable(true);
		popView.setAnimationStyle(android.R.style.Animation_Dialog);

		popView.update();

		// 使其聚集
		popView.setTouchable(true);

		// 设置允许在外点击消失
		popView.setFocusable(true);
		final ImageView image = (ImageView) popContentView
				.findViewById(R.id.imageview_iv);

		final ProgressBar weibo_loadingbar = ((ProgressBar) popContentView
				.findViewById(R.id.weibo_loadingbar));
		// A non-null return is drawn at once. Null leaves the loading picture in place until the
		// callback sets the bitmap and hides the bar.
		Bitmap wbImageDrawable = asyncImageLoader.loadDrawable(image_url,
				new ImageCallback() {

					public void imageLoaded(Bitmap imageDrawable,
							String imageUrl) {
						image.setImageBitmap(imageDrawable);
						weibo_loadingbar.setVisibility(View.INVISIBLE);
					}
				});

		if (wbImageDrawable == null) {
			image.setImageDrawable(getResources().getDrawable(
					R.drawable.detail_pic_loading));
		} else {
			image.setImageBitmap(wbImageDrawable);
			weibo_loadingbar.setVisibility(View.INVISIBLE);
		}

		// 点击查看原图的点击事件
		Button toLargeImage = (Button)popContentView.findViewById(R.id.toLargeImage);
		// Closes the popup before starting the full-size viewer, so it is not left open behind it.
		toLargeImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					if (popView.isShowing()) {
							popView.dismiss();
						}
						Intent wbBigImageIntent = new Intent(WeiBoHomeActivity.this, WeiboImageActivity.class);
						Bundle wbImageBundle = new Bundle();
						wbImageBundle.putString("wbimageurl", big_image_url);
						wbBigImageIntent.putExtras(wbImageBundle);
						startActivity(wbBigImageIntent);
			}
		});
        // 点击图片的点击事件
		popContentView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popView.isShowing()) {
					popView.dismiss();
				}
			}
		});
		if (popView.isShowing()) {
			popView.dismiss();
		}
	}

	/**
	 * Stops the pull indicators of the visible list and stamps the time. Callers run it right
	 * after starting the thread, so the indicators stop before the data arrives.
	 */
	private void onLoad() {
		if (m_nChooseWeibo == 0) {
			m_aoisolaWeiboListView.stopRefresh();
			m_aoisolaWeiboListView.stopLoadMore();
			m_aoisolaWeiboListView.setRefreshTime(getRefreshTime(System
					.currentTimeMillis() / 1000));
		} else {
			m_myWeiboListView.stopRefresh();
			m_myWeiboListView.stopLoadMore();
			m_myWeiboListView.setRefreshTime(getRefreshTime(System
					.currentTimeMillis() / 1000));
		}
	}

	/**
	 * 转换时间
	 */
	public static String getRefreshTime(long timestamp) {
		String format = "yyyy年MM月dd日 HH:mm";
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date date = new Date(timestamp * 1000);
		sdf.format(date);
		return sdf.format(date);
	}

	// 刷新
	public void onRefresh() {
		m_step = 1;
		weiboTask = new WeiboHomeTask();
		weiboTask.start();
		onLoad();
	}

	// 下一页
	public void onLoadMore() {

		if (NetworkUtil.checkAndSetNetwork()) {
			Message msg = new Message();
			Bundle bundle_ = new Bundle();
			bundle_.putInt("action1", DIALOG_ACTION_LOADING);
			msg.what = MESSAGE_DIALOG;
			msg.obj = getHomeLayout();
			msg.setData( bundle_ );

			BaseActivity activity = BaseActivity.BASE_ACTIVITY;
			BaseActivity.getHandler().sendMessage(msg);

			HomeAdapater current = m_nChooseWeibo == 0 ? m_aoisolaHomeAdapater : m_myHomeAdapater;
			if (current != null && current.wList != null && current.wList.size() > 0) {
				if (m_nChooseWeibo == 0) {
					m_nAoisolaPage++;
				} else {
					m_nMyPage++;
				}
			}
			m_step = 2;
			weiboTask = new WeiboHomeTask();
			weiboTask.start();
		} else {
			Toast.makeText(WeiBoHomeActivity.this, "网络连接错误", Toast.LENGTH_SHORT)
					.show();
		}

		onLoad();

	}

	/** 微博数据 **/
	LinkedList<HashMap<String, WeiboInfo>> addlinkedlist;

	/**
	 * Last lists handed to handler by megID2 and by megID3 (addlinkedlist).
	 */
	LinkedList<HashMap<String, WeiboInfo>> addheadlinkedlist;

	/**
	 * One thread per request. It reads m_step and m_nChooseWeibo when it runs, fetches, and passes
	 * its result to handler so that views change only on the main thread.
	 */
	private class WeiboHomeTask extends Thread {
		public WeiboHomeTask() {
		}

		@Override
		public void run() {

			// A full load builds a new adapter here, but leaves attaching it to megID1. Only
			// timeline 0 looks up the token first.
			if (m_step == 0) {
				if (m_nChooseWeibo == 0) {
					initload();
					m_AoisolaLinkedList = getPageWeiboInfos(0);
					m_aoisolaHomeAdapater = new HomeAdapater(WeiBoHomeActivity.this, m_AoisolaLinkedList);
				} else {
					m_myLinkeList = getPageWeiboInfos(0);
					m_myHomeAdapater = new HomeAdapater(WeiBoHomeActivity.this, m_myLinkeList);
				}
				handler.sendEmptyMessage(megID1);
			} else if (m_step == 1) {
				LinkedList<HashMap<String, WeiboInfo>> headList = getPageWeiboInfos(1);
				handler.obtainMessage(megID2, headList).sendToTarget();
			} else if (m_step == 2) {
				LinkedList<HashMap<String, WeiboInfo>> pageList = getPageWeiboInfos(0);
				handler.obtainMessage(megID3, pageList).sendToTarget();
			}
		}
	}

	/**
	 * ListView的适配器
	 */
	public class HomeAdapater extends BaseAdapter {

		/**
		 * Context passed to WeiboInfo.setColor when post text is styled.
		 */
		public Context context;

		/**
		 * Holds the list given to the constructor, not a copy, so handler's inserts into wList
		 * also land in the activity's list and keep item clicks aligned.
		 */
		public LinkedList<HashMap<String, WeiboInfo>> wList;

		public HomeAdapater(Context con,
				LinkedList<HashMap<String, WeiboInfo>> wbList) {

			context = con;

			wList = wbList;

		}

		@Override
		public int getCount() {

			// getWeibo can yield null, and a null list then shows as zero rows.
			return wList != null ? wList.size() : 0;

		}

		@Override
		public Object getItem(int pos) {
			return wList == null ? "" : wList.get(pos);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, which the item-click handlers use to index the post
			// lists.
			return position;
		}

		/**
		 * Rows reuse views through WeiboHolder. Each image view is tagged with its URL before
		 * loading, and a callback draws only if the tag still matches, so a recycled row does not
		 * show a bitmap arriving late for its previous post.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup par) {
			final WeiboHolder holder;

			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.weibo_item, null);

				holder = new WeiboHolder();
				holder.creatTime = (TextView) convertView
						.findViewById(R.id.creatTime);
				holder.userName = (TextView) convertView
						.findViewById(R.id.userName);
				holder.wbContent = (TextView) convertView
						.findViewById(R.id.wbContent);
				holder.userHead = (ImageView) convertView
						.findViewById(R.id.userHead);
				holder.source = (TextView) convertView.findViewById(R.id.source);

				holder.forwarding = (TextView) convertView
						.findViewById(R.id.forwarding);
				holder.comment = (TextView) convertView
						.findViewById(R.id.comment);

				convertView.setTag(holder);
			} else {
				holder = (WeiboHolder) convertView.getTag();
			}

			// 获得hash中的微博
			final WeiboInfo wbShow = wList.get(position).get("wbInfo");
			// A map without "wbInfo" returns the view as it is, including whatever a recycled row
			// last showed.
			if (wbShow == null) {
				return convertView;
			}

			holder.creatTime.setText(wbShow.getCreateTime()); // 设置创建时间
			holder.userName.setText(wbShow.getUserName()); // 设置昵称
			holder.source.setText("来自：" + wbShow.getSource());

			// 设置微博内容
			holder.wbContent.setText(new WeiboInfo().setColor(context,
					wbShow.getText(), getResources().getColor(
							R.color.weibo_conetxt_for)));

			// 设置转发数和评论数
			holder.forwarding.setText(wbShow.getTransmit());
			holder.comment.setText(wbShow.getComment());

			// 用户头像异步加载
			holder.userHead.setTag(wbShow.getUserHead());
			Bitmap userHeadBitmap = asyncImageLoader.loadDrawable(wbShow
					.getUserHead(), new ImageCallback() {

				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {

					if (wbShow.getUserHead().equals(holder.userHead.getTag())) {
						holder.userHead.setImageBitmap(imageDrawable);
					}
				}
			});
			if (userHeadBitmap == null) {
				holder.userHead.setImageDrawable(convertView.getResources()
						.getDrawable(R.drawable.usrhead));
			} else {
				holder.userHead.setImageBitmap(userHeadBitmap);
			}

			// 如何有图
			if (wbShow.getHaveImage()) {
				holder.wbImage = (ImageView) convertView
						.findViewById(R.id.wbImage);
				holder.wbImage.setVisibility(View.VISIBLE);
				holder.wbImage.setTag(wbShow.getWbImage());

				// 微博内容图片异步加载
				Bitmap wbImageBitmap = asyncImageLoader.loadDrawable(wbShow
						.getWbImage(), new ImageCallback() {

					@Override
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {

						if (wbShow.getWbImage().equals(holder.wbImage.getTag())) {
							holder.wbImage.setImageBitmap(imageDrawable);
						}

					}
				});
				if (wbImageBitmap == null) {
					holder.wbImage.setImageDrawable(convertView.getResources()
							.getDrawable(R.drawable.preview_pic_loading));
				} else {
					holder.wbImage.setImageBitmap(wbImageBitmap);
				}

			} else {
				holder.wbImage = (ImageView) convertView
						.findViewById(R.id.wbImage);
				holder.wbImage.setVisibility(View.GONE);
			}

			// 点击图片加载图片
			holder.wbImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// 弹出显示大图
					initPopBuyView(wbShow.getWbImage2(), wbShow
							.getWbImage3());

					popView.showAtLocation(homeLayout,
							Gravity.CENTER, 0, 0);
				}
			});


			// 是否转发微博
			if (wbShow.getRetweet()) {

				holder.retweet_content = (TextView) convertView
						.findViewById(R.id.retweet_name_content);

				holder.retweetLayout = (LinearLayout) convertView
						.findViewById(R.id.linearLayout2);
				holder.retweetLayout.setVisibility(View.VISIBLE);

				holder.retweet_content.setVisibility(View.VISIBLE);
				holder.retweet_content.setText(new WeiboInfo().setColor(
								context,
								"@" + wbShow.getRetWeetUserName() + ":"
										+ wbShow.getRetweetText(),
								getResources()
										.getColor(R.color.weibo_conetxt_for)));

				// 是否转发的微博中有图片
				if (wbShow.getRetweetHaveImage()) {
					holder.retweetWbImage = (ImageView) convertView
							.findViewById(R.id.retweet_wbImage);
					holder.retweetWbImage.setVisibility(View.VISIBLE);
					holder.retweetWbImage.setTag(wbShow.getRetWeetWbImage());

					// 微博内容图片异步加载
					Bitmap retweetImageDrawable = asyncImageLoader
							.loadDrawable(wbShow
									.getRetWeetWbImage(),
									new ImageCallback() {

										public void imageLoaded(
												Bitmap imageDrawable,
												String imageUrl) {
											if (wbShow.getRetWeetWbImage().equals(holder.retweetWbImage.getTag())) {
												holder.retweetWbImage
														.setImageBitmap(imageDrawable);
											}
										}
									});
					if (retweetImageDrawable == null) {
						holder.retweetWbImage.setImageDrawable(convertView
								.getResources().getDrawable(
										R.drawable.preview_pic_loading));
					} else {
						holder.retweetWbImage
								.setImageBitmap(retweetImageDrawable);
					}
					// 点击图片加载图片
					holder.retweetWbImage
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// 弹出显示大图
									initPopBuyView(wbShow
											.getRetWeetWbImage2(),wbShow
											.getRetWeetWbImage3());

									popView.showAtLocation(homeLayout,

									Gravity.CENTER, 0, 0);
								}
							});
				} else {
					holder.retweetWbImage = (ImageView) convertView
							.findViewById(R.id.retweet_wbImage);
					holder.retweetWbImage.setVisibility(View.GONE);
				}
			} else {
				// Rows that are not reposts hide the repost block that a recycled view may still
				// show.
				holder.retweetLayout = (LinearLayout) convertView
						.findViewById(R.id.linearLayout2);
				holder.retweetLayout.setVisibility(View.GONE);
			}

			return convertView;
		}

	}

	/**
	 * 每条微博的资源
	 */
	public class WeiboHolder {

		public TextView creatTime; // 微博创建时间

		public TextView userName; // 昵称

		public TextView wbContent; // 微博内容

		public ImageView userHead; // 头像

		/**
		 * This field, retweetWbImage and retweetLayout are looked up in getView on each bind
		 * rather than when the holder is created.
		 */
		public ImageView wbImage; // 微博默认图片

		public TextView source; // 来源

		// 下面是关于转发微博的资源
		public TextView retweet_content; // 转发微博内容

		public ImageView retweetWbImage; // 转发的微博中的默认图片

		public LinearLayout retweetLayout; // 转发的微博布局

		// 下面关于评论，转发
		public TextView forwarding; // 转发

		public TextView comment; // 评论

	}

}
