/*
 * Shows one news item at a time from the shared InformationActivity.news list in a WebView, inside
 * a three-child flipper that is reused as a ring while the user swipes to the next or previous
 * item. A swipe runs gestureTurnLeftCmd or gestureTurnRightCmd, which may replace a child with a
 * fresh layout, move m_nNowPage and load the new item's page through initData and loadUrl. When a
 * page finishes without error, GetCommentTask calls getComment on a background thread, which posts
 * HANDLER_MSG_ONE back to the UI thread so the handler can bind the comments and set the "more"
 * controls. Per-child comment paging lives in m_commentPage and m_nComentsSize, indexed by flipper
 * child position. Swiping near the end of the list can also trigger GetNewPartDataTask to fetch
 * more news, and finish() reports the last viewed position to the caller.
 */
package net.calmedor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calmedor.adapter.InformationInfoCommentsAdapter;
import net.calmedor.dao.InformationDao;
import net.calmedor.util.EduInsListJSinterface;
import net.calmedor.util.LogUtil;
import net.calmedor.util.NetworkUtil;
import net.calmedor.view.MyLinearLayoutForList;
import net.calmedor.view.MyScrollView;
import net.calmedor.vo.MyApplication;
import net.calmedor.vo.NewsReplycomments;
import net.dortetra.activity.WeiboUpdater;

/**
 * Implements OnClickListener so that each child built by addTextView can route its bottom-menu
 * buttons to onClick.
 */
public class InformationInfoActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * The message code getComment sends once comments are ready; arg1 carries the news position
	 * the fetch was made for.
	 */
	public static final int HANDLER_MSG_ONE = 1;
	private final String TAG = "InformationInfoActivity";
	/**
	 * Index into InformationActivity.news of the item now shown; it starts from the launch
	 * bundle's "index" and is changed only by the two turn methods.
	 */
	private int m_nNowPage = 0;// 现在在第几个页面了：NewPage
	/**
	 * Comment page size sent with each request; the handler treats a result of exactly this many
	 * as "more may exist".
	 */
	private int m_nRequestCommentsCount = 10;
	private Handler handler;
	/**
	 * Next comment page to request for each of the three flipper children; reset to 1 when a child
	 * is replaced or refreshed.
	 */
	public int[] m_commentPage = new int[] { 1, 1, 1 };// 请求评论的页数
	/**
	 * Size of the last comment result for each child; the initial 1 is neither 0 nor a full page,
	 * so the "more" row stays hidden until a fetch arrives.
	 */
	public int[] m_nComentsSize = new int[] { 1, 1, 1 };// 最近一次请求到的评论条数
	/**
	 * Counts consecutive turns in one direction, capped at 2, and reset to 0 by a turn the other
	 * way.
	 */
	private int m_nLeftCount = 1;
	private int m_nRightCount = 1;
	/**
	 * Direction of the last turn: -1 before any turn, 1 after a left swipe (next item), 2 after a
	 * right swipe (previous item).
	 */
	public int m_nHistoryGesture = -1;
	private boolean hadRemove = false;
	private int removeViewIndex = -1;
	private TextView top_title_zh;
	private TextView top_title_eng;

	public static boolean isResume = false;
	InformationInfoCommentsAdapter m_InformationInfoCommentsAdapter;
	private Intent m_Intent;
	/**
	 * Cleared at the start of a turn and set again only when the out animation ends, so a second
	 * swipe cannot start mid-animation.
	 */
	private boolean m_bIsCanTurn = true;
	/**
	 * Blocks a second "more" load while one is running; getComment sets it back on both success
	 * and failure.
	 */
	private boolean m_bIsComment = true;
	/**
	 * Set on every turn so that the handler changes the tvpoint hint only once per shown item.
	 */
	private boolean b_tvpoint = true;
	private PopupWindow popView;
	private View popContentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(homeLayout);
		setSupportTurnPage(true);

		// The launching intent must carry a "bundle" extra; if it is missing, getBundleExtra
		// returns null and the getInt call throws.
		m_Bundle = getIntent().getBundleExtra("bundle");
		m_nNowPage = m_Bundle.getInt("index");
		// Created on the main thread, so the callback runs there; it handles only HANDLER_MSG_ONE,
		// sent from getComment.
		handler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case InformationInfoActivity.HANDLER_MSG_ONE:
					// A fetch started for an item the user has since swiped away from has a stale
					// arg1 and is dropped here.
					if (msg.arg1 == m_nNowPage) {
						View view = m_Flipper.getCurrentView();
						MyLinearLayoutForList m_CommentLinearLayout = (MyLinearLayoutForList) view
								.findViewById(R.id.information_info_comments_list);

						int index = m_Flipper.indexOfChild(m_Flipper
								.getCurrentView());

						// A full page (10 of 10) shows the "more" text and hides the spinner. An
						// empty page leaves the row visible but hides its text and spinner, and
						// shows tvpoint the first time. Any count from 1 to 9 hides the row, since
						// no further page exists.
						if (m_nComentsSize[index] == m_nRequestCommentsCount) {
							view.findViewById(R.id.pbloadingbar).setVisibility(
									View.GONE);
							view.findViewById(R.id.tvmore).setVisibility(
									View.VISIBLE);
							view.findViewById(R.id.information_more)
									.setVisibility(View.VISIBLE);
							if (b_tvpoint) {
								b_tvpoint = false;
								view.findViewById(R.id.tvpoint).setVisibility(
										View.GONE);
							}
						} else if (m_nComentsSize[index] == 0) {
							view.findViewById(R.id.information_more)
									.setVisibility(View.VISIBLE);
							view.findViewById(R.id.tvmore).setVisibility(
									View.GONE);
							view.findViewById(R.id.pbloadingbar).setVisibility(
									View.GONE);
							if (b_tvpoint) {
								b_tvpoint = false;
								view.findViewById(R.id.tvpoint).setVisibility(
										View.VISIBLE);
							}
						} else {
							if (b_tvpoint) {
								b_tvpoint = false;
								view.findViewById(R.id.tvpoint).setVisibility(
										View.GONE);
							}
							view.findViewById(R.id.information_more)
									.setVisibility(View.GONE);
						}

						m_CommentLinearLayout.setAdapter(
								m_InformationInfoCommentsAdapter, false);
						m_InformationInfoCommentsAdapter
								.notifyDataSetChanged();
					}
					break;
				}
				// Returning false lets Handler.handleMessage also run, which does nothing by
				// default.
				return false;
			}
		});

		// After 50 ms on the main thread, this shows the loading dialog when online, builds the
		// three ring children and loads the current item into the displayed one.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (NetworkUtil.checkAndSetNetwork()) {
					Message msg = new Message();
					Bundle bundle_ = new Bundle();
					// The loading dialog opened here is closed by onPageFinished or by
					// getComment's UI step.
					bundle_.putInt("action1", DIALOG_ACTION_LOADING);
					msg.what = MESSAGE_DIALOG;
					msg.obj = getHomeLayout();
					msg.setData(bundle_);
					BaseActivity.getHandler().sendMessage(msg);
				} else {
					Toast.makeText(InformationInfoActivity.this, "网络连接错误",
							Toast.LENGTH_SHORT).show();
				}

				// The three children are built even when offline, but addTextView configures their
				// WebViews only when the network is available.
				m_Flipper.addView(addTextView(R.layout.information_info_layout));
				m_Flipper.addView(addTextView(R.layout.information_info_layout));
				m_Flipper.addView(addTextView(R.layout.information_info_layout));

				setScrollView((MyScrollView) m_Flipper.getCurrentView()
						.findViewById(R.id.information_scrollview));
				initData(m_nNowPage);
			}
		}, 50);

		// m_OnTouchlistener is attached to information_more in addTextView, so a tap on "more"
		// arrives here with m_SelectedItemID set to that view.
		m_OnTouchUpCallback = new OnTouchUpCallback() {
			@Override
			public void onTouchUpToClick() {
				switch (m_SelectedItemID) {
				case R.id.information_more:
					if (m_bIsComment) {
						m_bIsComment = false;
						View view = m_Flipper.getCurrentView();
						view.findViewById(R.id.pbloadingbar).setVisibility(
								View.VISIBLE);
						view.findViewById(R.id.tvmore).setVisibility(View.GONE);
						// Requests the next page for the current child; the spinner stays visible
						// until the handler or the failure path in getComment changes it.
						new GetCommentTask().execute();
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onTouchUpToTurn(boolean bIsLeft) {
				if (m_bIsCanTurn) {
					if (InformationActivity.news.size()>0) {
						if (bIsLeft) {
							if (m_nNowPage + 1 < InformationActivity.news
									.size()) {
								if (NetworkUtil.checkAndSetNetwork()) {
									Message msg = new Message();
									Bundle bundle_ = new Bundle();
									bundle_.putInt("action1", DIALOG_ACTION_LOADING);
									msg.what = MESSAGE_DIALOG;
									msg.obj = getHomeLayout();
									msg.setData(bundle_);
									BaseActivity.getHandler()
											.sendMessage(msg);
									gestureTurnLeftCmd();
								} else {
									Toast.makeText(InformationInfoActivity.this,
											"网络连接错误", Toast.LENGTH_SHORT).show();
								}
							} else {
								m_Flipper
										.startAnimation(AnimationUtils
												.loadAnimation(
														InformationInfoActivity.this,
														R.anim.right_shake));
							}

							// Prefetch check, run after every left swipe whether or not the turn
							// happened; m_nNowPage has already advanced if it did. The last news
							// page must have been full, must not have been empty, and the list end
							// must lie within one request page. Example: m_nNowCount 1, page count
							// 10, max size 10, last count 10: a fetch happens at positions 3, 9,
							// 15, 21 and so on.
							if (InformationActivity.m_nMaxSize
									% InformationActivity.m_nRequestPageCount == 0
									&& InformationActivity.m_nLastGetDataCount != 0
									&& InformationActivity.m_nMaxSize < m_nNowPage
											+ InformationActivity.m_nRequestPageCount) {
								if (m_nNowPage == InformationActivity.m_nNowCount * 3) {
									new GetNewPartDataTask().execute();
								} else if (m_nNowPage >= InformationActivity.m_nNowCount * 9
										&& ((m_nNowPage - InformationActivity.m_nNowCount * 3) % (InformationActivity.m_nNowCount * 6)) == 0) {
									new GetNewPartDataTask().execute();
								}
							}
						} else {
							if (m_nNowPage != 0) {
								if (NetworkUtil.checkAndSetNetwork()) {
									Message msg = new Message();
									Bundle bundle_ = new Bundle();
									bundle_.putInt("action1", DIALOG_ACTION_LOADING);
									msg.what = MESSAGE_DIALOG;
									msg.obj = getHomeLayout();
									msg.setData(bundle_);
									BaseActivity.getHandler()
											.sendMessage(msg);
									gestureTurnRightCmd();
								} else {
									Toast.makeText(InformationInfoActivity.this,
											"网络连接错误", Toast.LENGTH_SHORT).show();
								}
							} else {
								m_Flipper
										.startAnimation(AnimationUtils
												.loadAnimation(
														InformationInfoActivity.this,
														R.anim.left_shake));
							}
						}
					}
				}
			}
		};
	}

	/**
	 * Moves to the next item. If the previous turn was also to the left, the child at (index + 2)
	 * % 3 is replaced by a fresh layout with its comment counters reset; removing and re-adding at
	 * the same index keeps the current child's index unchanged.
	 */
	private void gestureTurnLeftCmd() {
		b_tvpoint = true;
		m_bIsCanTurn = false;
		m_nRightCount = 0;

		if (m_nLeftCount + 1 < 3) {
			m_nLeftCount++;
		}

		int index = m_Flipper.indexOfChild(m_Flipper.getCurrentView());

		if (m_nHistoryGesture == 1) {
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
			m_Flipper.addView(addTextView(R.layout.information_info_layout),
					removeViewIndex);
			hadRemove = true;
		} else {
			hadRemove = false;
		}

		m_Flipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_in));
		m_Flipper.setOutAnimation(getAnimationTranslate(R.anim.push_left_out));
		// Index 2 wraps to child 0, so the three children are used as a ring.
		if (index == 2) {
			m_Flipper.setDisplayedChild(0);
		} else {
			m_Flipper.setDisplayedChild(index + 1);
		}
		m_nHistoryGesture = 1;

		// Wraps to 0 at the end of the list, although the swipe handler only calls this when a
		// next item exists.
		if ((m_nNowPage + 1) != InformationActivity.news.size()) {
			m_nNowPage++;
		} else {
			m_nNowPage = 0;
		}
		// initData loads into whichever child is displayed, so the child shown after the switch
		// receives the new item's page.
		setScrollView((MyScrollView) m_Flipper.getCurrentView().findViewById(
				R.id.information_scrollview));
		initData(m_nNowPage);
	}

	/**
	 * Mirror of gestureTurnLeftCmd: after two right turns in a row, the child at (index + 1) % 3
	 * is replaced; display then moves to index - 1, with child 0 wrapping to child 2.
	 */
	private void gestureTurnRightCmd() {
		b_tvpoint = true;
		m_bIsCanTurn = false;
		m_nLeftCount = 0;

		if (m_nRightCount + 1 < 3) {
			m_nRightCount++;
		}

		int index = m_Flipper.indexOfChild(m_Flipper.getCurrentView());

		if (m_nHistoryGesture == 2) {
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
			m_Flipper.addView(addTextView(R.layout.information_info_layout),
					removeViewIndex);
			hadRemove = true;
		} else {
			hadRemove = false;
		}

		m_Flipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_right_in));
		m_Flipper
				.setOutAnimation(getAnimationTranslate(R.anim.push_right_out));
		if (index == 0) {
			m_Flipper.setDisplayedChild(2);
		} else {
			m_Flipper.setDisplayedChild(index - 1);
		}
		m_nHistoryGesture = 2;
		// Going back from item 0 wraps to the last item.
		if ((m_nNowPage - 1) != -1) {
			m_nNowPage--;
		} else {
			m_nNowPage = InformationActivity.news.size() - 1;
		}
		setScrollView((MyScrollView) m_Flipper.getCurrentView().findViewById(
				R.id.information_scrollview));

		initData(m_nNowPage);
	}

	/**
	 * Used only for the out animations of the two turn methods; its end listener re-enables
	 * turning.
	 */
	public Animation getAnimationTranslate(int layoutId) {
		Animation animation = AnimationUtils.loadAnimation(this, layoutId);
		animation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				m_bIsCanTurn = true;
			}
		});
		return animation;
	}

	@Override
	protected void onResume() {
		isResume = true;
		// Closes any dialog from getPopViewDialog that is still open when the activity returns to
		// the foreground.
		if (getPopViewDialog() != null && getPopViewDialog().isShowing()) {
			getPopViewDialog().dismiss();
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 500);
		super.onResume();
	}

	/**
	 * Builds the share popup once, 180 by 100 dp, focusable, and closed by touches outside it.
	 * Later calls only hide it if it is showing, so onClick can show it again.
	 */
	private void initPopView() {
		if (popView == null) {
			popContentView = getLayoutInflater().inflate(
					R.layout.forward_layout, null);
			popView = new PopupWindow(popContentView,
					dipToPixels(this, 180), dipToPixels(this, 100), true);
			popView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.forward_bar_bg));// 设置PopupWindow的背景
			popView.setOutsideTouchable(true); // 设置允许在外点击消失
			popView.setAnimationStyle(android.R.style.Animation_Dialog);
			popView.update();
			popView.setTouchable(true); // 设置PopupWindow可触摸
			popView.setFocusable(true); // 设置PopupWindow获取焦点

			popContentView.findViewById(R.id.forward_msg).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Builds the SMS text from share template 4, replacing $Uid and
							// $NewsID. With user id -1, the value onClick treats as needing login,
							// $InviteCode becomes empty and $Uid becomes "-1"; otherwise both
							// carry the user id.
							if (InformationActivity.news.size()>0) {
								// ACTION_SENDTO with an empty "smsto:" address opens a message
								// composer with no recipient.
								Intent mmsIntent = new Intent(
										Intent.ACTION_SENDTO, Uri
												.parse("smsto:"));
								
								if(MyApplication.getUserinfo().getUserid()==-1){
									mmsIntent
									.putExtra(
											"sms_body",
											MyApplication
													.getShareInfo()
													.get(4)
													.getContext()
													.replace(
															"$Uid",
															""
																	+ MyApplication
															.getUserinfo()
															.getUserid())
													.replace(
															"$NewsID",
															""
																	+ InformationActivity.news
																			.get(m_nNowPage)
																			.getNewsid()).replace(
																	"$InviteCode", ""));
								}else{
									mmsIntent
									.putExtra(
											"sms_body",
											MyApplication
													.getShareInfo()
													.get(4)
													.getContext()
													.replace(
															"$Uid",
															""
																	+ MyApplication
															.getUserinfo()
															.getUserid())
													.replace(
															"$NewsID",
															""
																	+ InformationActivity.news
																			.get(m_nNowPage)
																			.getNewsid()).replace(
																					"$InviteCode",
																			""
																					+ MyApplication
																							.getUserinfo()
																							.getUserid()));
								}
								 
								startActivity(mmsIntent);
								forDismiss();
							}
						}
					});
			popContentView.findViewById(R.id.forward_sina_weibo)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Goes to WeiboUpdater with the same filled template only if the
							// account source is 1, a non-empty weibo id exists and weibo auth is
							// set. Otherwise it calls sinaWeiboAuthorize. The popup is closed in
							// every case.
							if (MyApplication.getUserinfo().getSource() == 1
									&& MyApplication.getUserinfo()
											.getWeiboid() != null
									&& !"".equals(MyApplication.getUserinfo()
											.getWeiboid())) {
								// 授权
								if (MyApplication.getUserinfo().isWeiboAuth()) {
									if (InformationActivity.news.size()>0) {
										Intent in = new Intent(
												InformationInfoActivity.this,
												WeiboUpdater.class);
										Bundle bun = new Bundle();
										bun.putInt("weiboCate", WeiboUpdater.UPDATE);
										bun.putString(
												"bundletxt",
												MyApplication
														.getShareInfo()
														.get(4)
														.getContext()
														.replace(
																"$Uid",
																""
																		+ MyApplication
																				.getUserinfo()
																				.getUserid())
														.replace(
																"$NewsID",
																""
																		+ InformationActivity.news
																				.get(m_nNowPage)
																				.getNewsid()).replace(
																		"$InviteCode",
																		""
																				+ MyApplication
																						.getUserinfo()
																						.getUserid()));
										in.putExtras(bun);
										startActivity(in);
									}
								} else {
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
			popView.dismiss(); // 关闭显示
		}
	}

	/**
	 * Hides the popup only if it was built and is showing, so it can be called at any time.
	 */
	private void forDismiss() {
		if (popView != null && popView.isShowing()) {
			popView.dismiss(); // 关闭显示
		}
	}

	/**
	 * Inflates one ring child, sets its titles and wires its bottom menu and "more" row. The
	 * WebView client is installed only when the network check passes at build time, so only those
	 * children go on to start comment fetches.
	 */
	private View addTextView(int layoutId) {
		new RelativeLayout(this);
		RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(
				layoutId, null, false);

		top_title_zh = (TextView) layout
				.findViewById(R.id.top_title_zh);
		top_title_eng = (TextView) layout
				.findViewById(R.id.top_title_eng);
		top_title_zh.setText(R.string.home_information);
		top_title_eng.setText(R.string.home_information_eng);
	
		layout.findViewById(R.id.bottom_menu_t_back).setOnClickListener(this);
		layout.findViewById(R.id.information_more).setOnTouchListener(
				m_OnTouchlistener);
		layout.findViewById(R.id.bottom_menu_t_comments)
				.setOnClickListener(this);
		layout.findViewById(R.id.bottom_menu_t_forward).setOnClickListener(
				this);
		layout.findViewById(R.id.bottom_menu_t_refresh).setOnClickListener(
				this);

		if (NetworkUtil.checkAndSetNetwork()) {
			final WebView mWebView = (WebView) layout
					.findViewById(R.id.webview_information_info);
			mWebView.setScrollbarFadingEnabled(true);

			mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setAllowFileAccess(true);
			mWebView.getSettings().setBuiltInZoomControls(true);
			mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
			mWebView.getSettings().setSupportZoom(false);
			// With no cache, every load of an item goes to the network.
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			// Exposes EduInsListJSinterface to page script under the name "CellCen".
			mWebView.addJavascriptInterface(
					new EduInsListJSinterface(this), "CellCen");
			mWebView.setWebViewClient(new WebViewClient() {
				// Counts load errors since the last onPageStarted; onPageFinished continues only
				// when it is still 0.
				int isOk;

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					isOk = 0;
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// Handle the error
					mWebView.setVisibility(View.GONE);
					isOk++;
					super.onReceivedError(view, errorCode, description,
							failingUrl);
				}

				public void onPageFinished(WebView view, String url) {
					if (isOk == 0) {
						if (getPopViewDialog() != null
								&& getPopViewDialog().isShowing()) {
							getPopViewDialog().dismiss();
						}
						// A clean finish closes the loading dialog and starts the first comment
						// fetch for this child.
						new GetCommentTask().execute();
						mWebView.setVisibility(View.VISIBLE);
					}
				}
			});
		}

		LinearLayout AdLinearLayout = (LinearLayout) layout
				.findViewById(R.id.AdLinearLayout);

		return layout;
	}

	/**
	 * Builds the content URL from the news id at m_nNowPage, which every caller passes anyway.
	 * Errors such as an index outside the list are logged and the load is skipped.
	 */
	public void initData(int nNowPage) {
		try {
			if (InformationActivity.news.size()>0) {
				int newsid = InformationActivity.news.get(m_nNowPage)
						.getNewsid();

				StringBuilder url = new StringBuilder("");
				url.append("http://console.example/SolaConsole/ShowContent?conSultid=")
						.append(newsid);
				loadUrl(url.toString());
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "initData-Error=" + e);
		}
	}

	/**
	 * Loads into the displayed child's WebView and then reloads it; nothing happens if that child
	 * has no such view.
	 */
	public void loadUrl(String url) {
		WebView mWebView = (WebView) m_Flipper.getCurrentView().findViewById(
				R.id.webview_information_info);
		if (mWebView != null) {
			mWebView.loadUrl(url);
			mWebView.reload();
		}
	}

	/**
	 * Runs on the GetCommentTask thread. It records the child index and item position before the
	 * blocking InformationDao call, so the result is filed against the child it was requested for,
	 * even if the user swipes during the fetch.
	 */
	private void getComment(int nNowPage) {
		try {
			if (InformationActivity.news.size()>0) {
				final int index = m_Flipper.indexOfChild(m_Flipper.getCurrentView());

				final int nowpage = nNowPage;
				int newsid = InformationActivity.news.get(m_nNowPage)
						.getNewsid();
				LogUtil.e(TAG, "newsid=" + newsid);
				final Message msg = new Message();

				Map<String, Object> param = new HashMap<String, Object>();
				param.put("newsid", newsid);
				param.put("page", m_commentPage[index]);
				param.put("count", m_nRequestCommentsCount);
				final ArrayList<NewsReplycomments> m_AlbumReplyComments = InformationDao
						.getInformationInfoCommentList(param, this);

				runOnUiThread(new Runnable() { public void run() {// 在界面线程更新评论并关闭加载框
				// Paging advances only if the same item is still shown. Example: a fetch for item
				// 4 that returns after a swipe to item 5 leaves item 5's counters untouched, and
				// the handler then drops the message because arg1 is 4.
				if (m_nNowPage == nowpage) {
					m_commentPage[index]++;
					m_nComentsSize[index] = m_AlbumReplyComments.size();
				}
				m_bIsComment = true;
				m_InformationInfoCommentsAdapter = new InformationInfoCommentsAdapter(
						InformationInfoActivity.this, R.layout.listitem_tripinfo_layout,
						m_AlbumReplyComments);

				msg.arg1 = nowpage;
				msg.what = HANDLER_MSG_ONE;
				handler.sendMessage(msg);
				if (getPopViewDialog() != null
						&& getPopViewDialog().isShowing()) {
					getPopViewDialog().dismiss();
				}
				} });
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "initData-Error=" + e);
			// On failure it re-arms the "more" guard and restores the "more" text so the user can
			// try again.
			runOnUiThread(new Runnable() { public void run() {
				m_bIsComment = true;
				View view = m_Flipper.getCurrentView();
				view.findViewById(R.id.pbloadingbar).setVisibility(View.GONE);
				view.findViewById(R.id.tvmore).setVisibility(View.VISIBLE);
			} });
		}

	}

	/**
	 * Request code 1 comes from the comments button. The text returned by CommentsOtherActivity is
	 * shown straight away as a single local entry with the user's nickname, comma-split macyids
	 * and a fixed "just now" time, without fetching again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 根据上面发送过去的请求码来区别
		if (requestCode == 1 && data != null) {
			String m_strcommentsContent = data.getExtras().getString(
					"m_strcommentsContent");
			List<NewsReplycomments> m_NewsReplycomments = new ArrayList<NewsReplycomments>();

			NewsReplycomments replycomments = new NewsReplycomments();
			replycomments.setNickname(MyApplication.getUserinfo()
					.getNickname());
			replycomments.setMacyids(MyApplication.getUserinfo().getMacyids()
					.split(","));
			replycomments.setReplycontext(m_strcommentsContent);
			replycomments.setReplytime("刚刚");
			m_NewsReplycomments.add(replycomments);
			m_InformationInfoCommentsAdapter = new InformationInfoCommentsAdapter(
					this, R.layout.listitem_tripinfo_layout,
					m_NewsReplycomments);

			View view = m_Flipper.getCurrentView();
			// Hides the tvpoint hint now that the item has at least one comment.
			view.findViewById(R.id.tvpoint).setVisibility(View.INVISIBLE);
			MyLinearLayoutForList m_CommentLinearLayout = (MyLinearLayoutForList) view
					.findViewById(R.id.information_info_comments_list);
			m_CommentLinearLayout.setAdapter(
					m_InformationInfoCommentsAdapter, true);
			m_InformationInfoCommentsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Result code 1 with the last position lets the caller sync to the item the user ended on.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("m_nNowPage", m_nNowPage);
		this.setResult(1, intent);
		super.finish();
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
			// width and up by its height plus 22 dp.
			popView.showAtLocation((View) findViewById(R.id.bottom_menu_t_forward),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -findViewById(R.id.bottom_menu_t_forward)
							.getWidth() / 2, findViewById(
							R.id.bottom_menu_t_forward).getHeight()
							+ dipToPixels(this, 22));
			break;
		case R.id.bottom_menu_t_comments:
			// Opening the comment screen needs at least one news item and a user id other than -1;
			// otherwise a login dialog is sent through the BaseActivity handler.
			if (InformationActivity.news.size()>0
					&& MyApplication.getUserinfo().getUserid() != -1) {
				int newsid = InformationActivity.news.get(m_nNowPage)
						.getNewsid();

				m_Intent = new Intent(this,
						CommentsOtherActivity.class);
				m_Bundle = new Bundle();
				m_Bundle.putInt("newsid", newsid);
				m_Bundle.putInt("type",
						CommentsOtherActivity.TYPE_INFORMATIONCOMMENT);
				startActivityForResult(m_Intent, 1);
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
				BaseActivity.getHandler().sendMessage(msg);
			}
			break;
		case R.id.bottom_menu_t_refresh:
			// Refresh uses checkNetwork(this) rather than checkAndSetNetwork. It restarts the
			// current child at comment page 1, clears its list and hides "more" before fetching.
			if (NetworkUtil.checkNetwork(this)) {
				Message msg = new Message();
				Bundle bundle_ = new Bundle();
				bundle_.putInt("action1", DIALOG_ACTION_LOADING);
				msg.what = MESSAGE_DIALOG;
				msg.obj = getHomeLayout();
				msg.setData(bundle_);
				BaseActivity.getHandler().sendMessage(msg);

				m_commentPage[m_Flipper.indexOfChild(m_Flipper
						.getCurrentView())] = 1;
				View view = m_Flipper.getCurrentView();
				MyLinearLayoutForList m_CommentLinearLayout = (MyLinearLayoutForList) view
						.findViewById(R.id.information_info_comments_list);
				m_CommentLinearLayout.clean();
				view.findViewById(R.id.information_more).setVisibility(
						View.GONE);
				new GetCommentTask().execute();
			} else {
				Toast.makeText(
						this,
						getResources()
								.getString(R.string.toast_network_idel),
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Keeps the blocking fetch in getComment off the main thread; the UI updates are posted back
	 * by getComment itself.
	 */
	private class GetCommentTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			getComment(m_nNowPage);
			return null;
		}

	}

	/**
	 * Passes the shared news list to InformationDao.getInformationList for page m_nRequestPage,
	 * and records the returned count in m_nLastGetDataCount. It then sets m_nMaxSize from the list
	 * size and advances the page, which feeds the prefetch check in onTouchUpToTurn. Errors are
	 * only printed.
	 */
	private class GetNewPartDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if (InformationActivity.news.size()>0) {
					Map<String, Object> param = new HashMap<String, Object>();
					param.put("page", InformationActivity.m_nRequestPage);
					param.put("count",
							InformationActivity.m_nRequestPageCount);

					InformationActivity.m_nLastGetDataCount = InformationDao
							.getInformationList(param, InformationActivity.news);

					InformationActivity.m_nMaxSize = InformationActivity.news
							.size();

					InformationActivity.m_nRequestPage++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}
}
