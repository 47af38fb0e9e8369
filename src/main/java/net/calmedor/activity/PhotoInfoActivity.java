/*
 * Shows one album's details in a three-slot flipper that the user swipes between, loading each
 * page's details, cover image and comments off the main thread and applying them through one
 * message handler, which drops most results whose page no longer matches m_nNowPage. Swipes move
 * m_nNowPage through the shared PhotoActivity.albums list, refresh a flipper slot for the page
 * ahead, and, near the end of the loaded list, fetch the next batch of albums. Buying an album and
 * sending flowers run through popups whose confirm steps call the data layer on background threads
 * and report back through this handler and the base class's handler. A turn blocks further turns
 * until its slide-out animation ends, and that end starts the cover download and, on repeated
 * turns in one direction, a comment fetch.
 */
package net.calmedor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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

import net.calmedor.adapter.PhotoSetInfoCommentsAdapter;
import net.calmedor.dao.FlowerDao;
import net.calmedor.dao.PhotoDao;
import net.calmedor.util.Def;
import net.calmedor.util.HttpDownLoadUtil;
import net.calmedor.util.LogUtil;
import net.calmedor.util.NetworkUtil;
import net.calmedor.util.PublicFunc;
import net.calmedor.view.MyLinearLayoutForList;
import net.calmedor.view.MyScrollView;
import net.calmedor.vo.Album;
import net.calmedor.vo.AlbumReplycomments;
import net.calmedor.vo.Albuminfo;
import net.calmedor.vo.MyApplication;
import net.dortetra.activity.WeiboUpdater;

public class PhotoInfoActivity extends BaseActivity implements OnClickListener {
	private final String TAG = "PhotoInfoActivity";
	/**
	 * Static, so other screens can read it without a reference to this activity: set in onResume
	 * and cleared in finish.
	 */
	public static boolean isResume = false;
	/**
	 * The four message codes are matched in handleMessage with separate if blocks, not else-if, so
	 * each message runs only the block for its own code.
	 */
	public static final int HANDLER_MSG_ONE = -2; // 送花或购买成功
	public static final int HANDLER_MSG_TWO = -1; // 显示图片
	public static final int HANDLER_MSG_THREE = 0; // 显示基本信息
	public static final int HANDLER_MSG_FOUR = 1; // 显示评论列表
	/**
	 * Single dispatcher for the background work; every view update from downloads, detail loads,
	 * comment loads, purchases and flower sends goes through it on the main thread.
	 */
	private Handler handler;
	/**
	 * Comment page size sent to the server; a reply with exactly this many items is taken to mean
	 * more may follow.
	 */
	private int m_nRequestCommentsCount = 10;
	/**
	 * One comment page counter per flipper slot, indexed by child position 0 to 2, starting at 1
	 * and advanced after each fetch for that slot.
	 */
	public int[] m_commentPage = { 1, 1, 1 };
	/**
	 * Size of the last comment reply per slot; it starts at 1, which is neither 0 nor the page
	 * size, so a slot shows no empty or more state until its first reply arrives.
	 */
	public int[] m_nComentsSize = { 1, 1, 1 };
	/**
	 * Details of the album on screen, replaced by each initData call and read by the buy flow and
	 * the price checks.
	 */
	private Albuminfo m_NowPageAlbum;
	PhotoSetInfoCommentsAdapter m_PhotoSetInfoCommentsadapter;

	/**
	 * Position in PhotoActivity.albums, not a flipper child index; the slot on screen is found
	 * with indexOfChild on the current view.
	 */
	private int m_nNowPage = 0; // 当前页面
	private int m_nCArrayIndex = 0;
	/**
	 * m_nLeftCount and m_nRightCount count consecutive turns in one direction, capped at 2; a turn
	 * in one direction resets the other count to 0. Both start at 1, so the very first turn in
	 * either direction reaches 2.
	 */
	private int m_nLeftCount = 1;
	private int m_nRightCount = 1;
	/**
	 * Direction of the previous turn, -1 before any turn; a repeat of the same direction makes the
	 * turn refresh a slot.
	 */
	public int m_nHistoryGesture = -1; // 1:左滑，2：右滑
	private boolean hadRemove = false;
	private int removeViewIndex = -1;
	/**
	 * Cleared when a turn starts and set again in the slide-out animation's end callback, so a
	 * second swipe during the slide is ignored.
	 */
	private boolean m_bIsCanTurn = true;
	/**
	 * Guards the load-more comments request so that a second tap before the current fetch finishes
	 * starts nothing; getComment sets it back on success and failure.
	 */
	private boolean m_bIsComment = true;
	/**
	 * Set on each turn so that the first comment result on the new page decides, once, whether the
	 * no-comments hint is shown.
	 */
	private boolean b_tvpoint = true;
	private PopupWindow popView;
	/**
	 * Holds either the flower chooser or the flower confirm popup, whichever was built last;
	 * setting it to null makes the next flower tap rebuild the chooser.
	 */
	private PopupWindow popViewForFlower;
	private PopupWindow popBuyView;
	/**
	 * Content view of the most recently inflated popup; PopViewListener finds the flower rows
	 * through it.
	 */
	private View popContentView;
	/**
	 * Makes the parent screen's bitmaps be released only once, on the first cover image that
	 * arrives.
	 */
	private boolean isRemoveParentBitmap = false;
	/**
	 * View id of the highlighted flower row, 0 while none is chosen; the send button refuses to
	 * continue while it is 0.
	 */
	private int m_nFlowerSelectedResID = 0;
	private int m_nFlowerSelectedResImgID = R.drawable.flower1;
	/**
	 * Index into PhotoActivity.flowers of the chosen flower, set alongside the row id and drawable
	 * by each choose case.
	 */
	private int m_nFlowerSelectedID = 0;
	private Animation scaleAnimation;
	private Intent intent;
	private int[] location = new int[2];
	private boolean m_bIsFirstTime = true;
	private Intent m_Intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(homeLayout);
		// The caller must pass a bundle under "bundle" holding "index", the start position in
		// PhotoActivity.albums.
		m_Bundle = getIntent().getBundleExtra("bundle");
		m_nNowPage = m_Bundle.getInt("index");

		if (PhotoActivity.photo_taskManager != null) { // 判断是否需要删除队列
			PhotoActivity.photo_taskManager.removeQueue();
		}
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Flower and purchase results: arg2 1 is a sent flower and arg2 2 a completed
				// purchase.
				if (msg.what == HANDLER_MSG_ONE) {
					if (msg.arg2 == 1) {
						// arg1 carries the album id the flower went to; the effect runs only if
						// the user is still on that album.
						if (PhotoActivity.albums.size() > 0
								&& msg.arg1 == PhotoActivity.albums.get(
										m_nNowPage).getAlbid()) {
							Bundle bundle = msg.getData();
							int resid = bundle.getInt("resid");
							ImageView imageView = (ImageView) m_Flipper
									.getCurrentView().findViewById(
											R.id.effect_folwer);
							imageView.setImageResource(resid);

							// Window position of the rank icon; the flying flower's target offset
							// is computed from it.
							int[] location = new int[2];
							m_Flipper
									.getCurrentView()
									.findViewById(R.id.photo_flower_rank_img)
									.getLocationInWindow(location);

							AnimationSet animationSet = new AnimationSet(true);
							animationSet.addAnimation(getScalAnimation());
							// Moves from the screen centre towards the rank icon, 15 dip right of
							// its left edge, for 1000 ms after a 1000 ms delay. Example: icon at x
							// 400 on a 720 px wide screen gives a target x of 400 - 360 + 15 dip.
							// The end listener hides the image and closes the flower popup.
							animationSet.addAnimation(getAnimationTranslate(0,
									0, location[0] - DM.widthPixels / 2
											+ dipToPixels(
													PhotoInfoActivity.this,
													13 + 2), location[1]
											- DM.heightPixels / 2, 0, 1000,
									1000));
							imageView.setVisibility(View.VISIBLE);
							imageView.startAnimation(animationSet);

							TextView tvFlowerCount = (TextView) m_Flipper
									.getCurrentView().findViewById(
											R.id.photo_info_flower_count);
							// Updates the shown count locally by parsing the current text and
							// adding one, without reloading details from the server.
							tvFlowerCount.setText(""
									+ (Integer.valueOf(tvFlowerCount.getText()
											.toString()) + 1));
						}
					} else if (msg.arg2 == 2) {
						// A purchase swaps the buy button to the browse image and opens the album
						// browser unlocked.
						ImageView view = (ImageView) m_Flipper
								.getCurrentView().findViewById(
										R.id.photo_info_buy_btn);
						view.setImageResource(R.drawable.browse_up_btn);

						if (PhotoActivity.albums.size() > 0) {
							Intent m_Intent = new Intent(PhotoInfoActivity.this,
									PhotoSetBrowseActivity.class);
							m_Bundle = new Bundle();
							m_Bundle.putInt("albid", PhotoActivity.albums.get(
									m_nNowPage).getAlbid());
							m_Bundle.putBoolean("lock", false);
							m_Intent.putExtra("bundle", m_Bundle);
							startActivity(m_Intent);
						}
					}
				}
				// Cover image ready: data holds "fileName" under Def.PHOTO_CACHE and arg1 the page
				// it was requested for.
				if (msg.what == HANDLER_MSG_TWO) {
					if (PhotoActivity.albums.size() > 0) {
						if (!isRemoveParentBitmap) {
							isRemoveParentBitmap = true;
							PhotoActivity.releaseAllBitmap();
						}
						// Drops an image for a page the user has already left.
						if (msg.arg1 == m_nNowPage) {
							Bitmap bitmap = null;
							try {
								TextView tvTopTextView = (TextView) m_Flipper
										.getCurrentView().findViewById(
												R.id.photo_info_topic);
								tvTopTextView.setText(PhotoActivity.albums
										.get(m_nNowPage).getAlbname());
								Bundle b = msg.getData();
								String name = b.getString("fileName");
								File file = new File(Def.PHOTO_CACHE + "/"
										+ name);
								// Decoded as RGB_565, two bytes per pixel instead of four for
								// ARGB_8888, with purgeable input to cut memory use.
								InputStream is = new FileInputStream(file);
								synchronized (is) {
									BitmapFactory.Options opt = new BitmapFactory.Options();
									opt.inPreferredConfig = Config.RGB_565;
									opt.inInputShareable = true;
									opt.inPurgeable = true;
									bitmap = BitmapFactory.decodeStream(is,
											null, opt);
								}
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}

							ImageView imgView = (ImageView) m_Flipper
									.getCurrentView().findViewById(
											R.id.photo_info_front_cover);
							if (bitmap != null) {
								// Before layout the view has no size to crop to, so the full
								// bitmap is shown and the handler returns early.
								if (imgView.getWidth() == 0
										|| imgView.getHeight() == 0) {
									// Not laid out yet, so the whole bitmap is shown without
									// cropping.
									imgView.setScaleType(ScaleType.FIT_CENTER);
									imgView.setBackgroundResource(R.color.black);
									imgView.setImageBitmap(bitmap);
									return false;
								}
								// Crops the bitmap to the view's aspect ratio from its top-left
								// corner. Landscape 800x600 into a 480x800 view: W = 600 * 0.6 =
								// 360, H stays 600, so a 360x600 area is cut. Portrait 600x800
								// into a 480x320 view: H = 600 / 1.5 = 400, so 600x400 is cut.
								int W = bitmap.getWidth();
								int H = bitmap.getHeight();

								if (bitmap.getWidth() > bitmap.getHeight()) {
									W = (int) (H * ((float) imgView.getWidth() / (float) imgView
											.getHeight()));
								} else {
									H = (int) (W / ((float) imgView.getWidth() / (float) imgView
											.getHeight()));
								}

								Bitmap bitmap1;
								// When the computed crop is larger than the bitmap, as with
								// 800x600 into a 1200x600 view where W becomes 1200, cropping is
								// impossible and the image is scaled to the view size instead.
								if (bitmap.getWidth() >= W
										&& bitmap.getHeight() >= H) {
									bitmap1 = Bitmap.createBitmap(bitmap, 0, 0,
											W, H);
								} else {
									bitmap1 = PublicFunc.zoomImage(bitmap,
											imgView.getWidth(),
											imgView.getHeight());
								}

								imgView.setScaleType(ScaleType.FIT_CENTER);
								imgView.setBackgroundResource(R.color.black);
								imgView.setImageBitmap(bitmap1);
								imgView.postInvalidate();
								// createBitmap can return the source itself when the crop covers
								// the whole bitmap, so the original is recycled only when a new
								// bitmap was made, keeping the shown one alive.
								if (bitmap1 != bitmap) {
									bitmap.recycle();
								}
							}
						}
					}
				}
				// Detail messages are ignored until initData has stored an album.
				if (m_NowPageAlbum != null) {
					if (msg.what == HANDLER_MSG_THREE) {
						// Only the current page's details are written, into the slot on screen.
						if (msg.arg1 == m_nNowPage) {
							TextView tvIntroduceContent = (TextView) m_Flipper
									.getCurrentView().findViewById(
											R.id.photo_info_introduce_content);
							tvIntroduceContent.setText(m_NowPageAlbum
									.getAlbtxt());

							TextView tvIntegrationPrice = (TextView) m_Flipper
									.getCurrentView().findViewById(
											R.id.photo_info_integration_pay);
							tvIntegrationPrice.setText(""
									+ m_NowPageAlbum.getPrice());

							TextView tvBrowseCount = (TextView) m_Flipper
									.getCurrentView().findViewById(
											R.id.photo_info_browse_count);
							tvBrowseCount.setText(""
									+ m_NowPageAlbum.getAlbumcount());

							TextView tvPhotoCount = (TextView) m_Flipper
									.getCurrentView().findViewById(
											R.id.photo_info_page_count);
							tvPhotoCount.setText(m_NowPageAlbum.getPiccount()
									+ getResources().getString(
											R.string.color_info_page));

							TextView tvFlowerCount = (TextView) m_Flipper
									.getCurrentView().findViewById(
											R.id.photo_info_flower_count);
							tvFlowerCount.setText(""
									+ m_NowPageAlbum.getFlowersum());

							// The buy button shows the browse image when the album is already
							// bought or free; otherwise it keeps the image from the layout.
							ImageView view = (ImageView) m_Flipper
									.getCurrentView().findViewById(
											R.id.photo_info_buy_btn);
							if (m_NowPageAlbum != null) {
								if (m_NowPageAlbum.isIsbuy()
										|| m_NowPageAlbum.getPrice() == 0) {
									view.setImageResource(R.drawable.browse_up_btn);
								}
							}
						}
					}
				}
				// Comment page ready; the adapter was built by getComment just before this message
				// was sent.
				if (msg.what == HANDLER_MSG_FOUR) {
					if (msg.arg1 == m_nNowPage) {
						View view = m_Flipper.getCurrentView();
						MyLinearLayoutForList m_CommentLinearLayout = (MyLinearLayoutForList) view
								.findViewById(R.id.photo_info_comments_list);
						// Uses the slot on screen to look up the last reply size for that slot.
						int index = m_Flipper.indexOfChild(m_Flipper
								.getCurrentView());
						// A full page of replies shows the more row with its text and hides the
						// spinner, since more comments may exist.
						if (m_nComentsSize[index] == m_nRequestCommentsCount) {
							view.findViewById(R.id.pbloadingbar)
									.setVisibility(View.GONE);
							view.findViewById(R.id.tvmore).setVisibility(
									View.VISIBLE);
							view.findViewById(R.id.photo_more)
									.setVisibility(View.VISIBLE);
							if (b_tvpoint) {
								b_tvpoint = false;
								view.findViewById(R.id.tvpoint)
										.setVisibility(View.GONE);
							}
						} else {
							// An empty reply shows the more row without its text or spinner and,
							// on the first reply for this page, the no-comments hint.
							if (m_nComentsSize[index] == 0) {
								view.findViewById(R.id.photo_more)
										.setVisibility(View.VISIBLE);
								view.findViewById(R.id.tvmore)
										.setVisibility(View.GONE);
								view.findViewById(R.id.pbloadingbar)
										.setVisibility(View.GONE);
								if (b_tvpoint) {
									b_tvpoint = false;
									view.findViewById(R.id.tvpoint)
											.setVisibility(View.VISIBLE);
								}
							} else {
								// A partial page means nothing more to load, so the more row is
								// hidden.
								if (b_tvpoint) {
									b_tvpoint = false;
									view.findViewById(R.id.tvpoint)
											.setVisibility(View.GONE);
								}
								view.findViewById(R.id.photo_more)
										.setVisibility(View.GONE);
							}
						}
						// Re-binds the list to the adapter holding only the latest reply page.
						m_CommentLinearLayout.setAdapter(
								m_PhotoSetInfoCommentsadapter, false);
						m_PhotoSetInfoCommentsadapter
								.notifyDataSetChanged();
					}
				}
				return false;
			}
		});

		setSupportTurnPage(true);
		// Three slots are used as a ring: a turn moves to the next or previous slot, wrapping
		// between 0 and 2.
		m_Flipper.addView(addTextView(R.layout.photo_info_layout));
		m_Flipper.addView(addTextView(R.layout.photo_info_layout));
		m_Flipper.addView(addTextView(R.layout.photo_info_layout));
		// Initial loads: details and comments for the start page; GetDataTask also starts the
		// first cover download.
		new GetDataTask().execute();
		new GetCommentTask().execute();
		setScalAnimation();

		// Receives taps and swipes resolved from the touch listener that addTextView gives the buy
		// button, rank layout and more row.
		m_OnTouchUpCallback = new OnTouchUpCallback() {
			@Override
			public void onTouchUpToClick() {
				switch (m_SelectedItemID) {
				case R.id.photo_info_buy_btn:
					// Unbought paid albums open the buy popup for logged-in users, with a user id
					// of -1 meaning not logged in; free or bought albums open the browser
					// unlocked.
					if (m_NowPageAlbum != null) {
						if (!m_NowPageAlbum.isIsbuy()
								&& m_NowPageAlbum.getPrice() != 0) {
							if (MyApplication.getUserinfo().getUserid() != -1) {
								initPopBuyView(m_nNowPage);
								popBuyView.showAtLocation(getHomeLayout(),
										Gravity.CENTER, 0, 0);
							} else {
								// Asks the base handler with code 9001 to show a login dialog
								// whose first button carries action 8002.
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
								BaseActivity.getHandler().sendMessage(msg);
							}
						} else {
							if (PhotoActivity.albums.size() > 0) {
								m_Intent = new Intent(PhotoInfoActivity.this,
										PhotoSetBrowseActivity.class);
								m_Bundle = new Bundle();
								m_Bundle.putInt("albid", PhotoActivity.albums
										.get(m_nNowPage).getAlbid());
								m_Bundle.putBoolean("lock", false);
								m_Intent.putExtra("bundle", m_Bundle);
								startActivity(m_Intent);
							}
						}
					}
					break;
				case R.id.photo_flower_rank_layout:
					m_Flipper
							.getCurrentView()
							.findViewById(R.id.photo_flower_rank_img)
							.startAnimation(scaleAnimation);
					// The bundle built here carries the album id and type 2 for the flower rank
					// screen.
					if (PhotoActivity.albums.size() > 0) {
						intent = new Intent(PhotoInfoActivity.this,
								FlowerRankActivity.class);
						m_Bundle = new Bundle();
						m_Bundle.putInt("albid", PhotoActivity.albums.get(
								m_nNowPage).getAlbid());
						m_Bundle.putInt("type", 2);
						startActivity(intent);
					}
					break;
				case R.id.photo_more:
					// Shows the spinner in place of the more text until getComment reports back.
					if (m_bIsComment) {
						m_bIsComment = false;
						View view = m_Flipper.getCurrentView();
						view.findViewById(R.id.pbloadingbar).setVisibility(
								View.VISIBLE);
						view.findViewById(R.id.tvmore).setVisibility(View.GONE);
						new GetCommentTask().execute();
					}
					break;
				}
			}

			@Override
			public void onTouchUpToTurn(boolean left) {
				// Swipes during a slide are ignored until the animation end re-enables turning.
				if (!m_bIsCanTurn)
					return;

				if (left) { // 页面左滑
					// At the last loaded album the flipper shakes instead of turning.
					if (m_nNowPage + 1 < PhotoActivity.albums.size()) {
						gestureTurnLeftCmd();
					} else {
						m_Flipper.startAnimation(AnimationUtils.loadAnimation(
								PhotoInfoActivity.this, R.anim.right_shake));
					}
					// Fetches the next album batch when the list length is a whole number of
					// batches, the last batch was not empty and the current page is within one
					// batch of the end. Example with m_nNowCount 1, batch 10 and 20 albums: page
					// 15 passes since 20 < 25 and 15 >= 9 with (15 - 3) % 6 == 0.
					if (PhotoActivity.m_nMaxSize
							% PhotoActivity.m_nRequestPageCount == 0) {
						if (PhotoActivity.m_nLastGetDataCount != 0) {
							if (PhotoActivity.m_nMaxSize < m_nNowPage
									+ PhotoActivity.m_nRequestPageCount) {
								if (m_nNowPage == PhotoActivity.m_nNowCount * 3) {
									new GetNewPartDataTask().execute();
								} else {
									if (m_nNowPage >= PhotoActivity.m_nNowCount * 9) {
										if ((m_nNowPage - PhotoActivity.m_nNowCount * 3)
												% (PhotoActivity.m_nNowCount * 6) == 0) {
											new GetNewPartDataTask().execute();
										}
									}
								}
							}
						}
					}
				} else {
					// Turning right from the first album shakes instead of wrapping.
					if (m_nNowPage != 0) {
						gestureTurnRightCmd();
					} else {
						m_Flipper.startAnimation(AnimationUtils.loadAnimation(
								PhotoInfoActivity.this, R.anim.left_shake));
					}
				}
			}
		};
	}

	/**
	 * The rank-icon tap animation is loaded once and reused for each tap.
	 */
	private void setScalAnimation() {
		scaleAnimation = AnimationUtils
				.loadAnimation(PhotoInfoActivity.this, R.anim.scal);
		scaleAnimation.setFillEnabled(true);
	}

	@Override
	protected void onResume() {
		isResume = true;
		// Closes the base class's dialog when returning to this screen.
		if (getPopViewDialog() != null) {
			if (getPopViewDialog().isShowing()) getPopViewDialog().dismiss();
		}
		super.onResume();
	}

	/**
	 * Moves one page forward. After two left turns in a row, the slot just behind the current one
	 * is replaced with a fresh layout, which becomes the slot after the new current one, ready for
	 * the next left turn. Example: from slot 0, slot 2 is rebuilt and slot 1 shown.
	 */
	private void gestureTurnLeftCmd() {
		b_tvpoint = true;
		m_bIsCanTurn = false;
		m_nRightCount = 0;
		// Reaching 2 here makes the animation end fetch comments for the new page.
		if (m_nLeftCount + 1 < 3) m_nLeftCount++;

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

			// A rebuilt slot starts its comment paging again from page 1 with the initial size
			// marker.
			m_commentPage[removeViewIndex] = 1;
			m_nComentsSize[removeViewIndex] = 1;
			m_Flipper.addView(addTextView(R.layout.photo_info_layout),
					removeViewIndex);
			hadRemove = true;
		} else {
			hadRemove = false;
		}
		// The out animation carries the listener that ends the turn, so it must be set before the
		// displayed child changes.
		m_Flipper.setInAnimation(AnimationUtils.loadAnimation(
				PhotoInfoActivity.this, R.anim.push_left_in));
		m_Flipper.setOutAnimation(getAnimationTranslate(R.anim.push_left_out));
		if (index == 2) {
			m_Flipper.setDisplayedChild(0);
		} else {
			m_Flipper.setDisplayedChild(index + 1);
		}
		m_nHistoryGesture = 1;
		// Advances the list position; it wraps to 0 only if already on the last album.
		if (m_nNowPage + 1 != PhotoActivity.albums.size()) {
			m_nNowPage += 1;
		} else {
			m_nNowPage = 0;
		}
		// Loads details for the new page; its cover is requested later, by the animation end.
		new GetDataTask().execute();
	}

	/**
	 * Mirror of gestureTurnLeftCmd moving one page back: after two right turns in a row the slot
	 * just ahead of the current one is rebuilt, becoming the slot before the new current one.
	 * Example: from slot 0, slot 1 is rebuilt and slot 2 shown.
	 */
	private void gestureTurnRightCmd() {
		b_tvpoint = true;
		m_bIsCanTurn = false;
		m_nLeftCount = 0;
		if (m_nRightCount + 1 < 3) m_nRightCount++;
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
			m_Flipper.addView(addTextView(R.layout.photo_info_layout),
					removeViewIndex);
			hadRemove = true;
		} else {
			hadRemove = false;
		}
		m_Flipper.setInAnimation(AnimationUtils.loadAnimation(
				PhotoInfoActivity.this, R.anim.push_right_in));
		m_Flipper.setOutAnimation(getAnimationTranslate(R.anim.push_right_out));
		if (index == 0) {
			m_Flipper.setDisplayedChild(2);
		} else {
			m_Flipper.setDisplayedChild(index - 1);
		}
		m_nHistoryGesture = 2;
		// Wraps to the last album only when already on the first.
		if (m_nNowPage - 1 != -1) {
			m_nNowPage -= 1;
		} else {
			m_nNowPage = PhotoActivity.albums.size() - 1;
		}
		new GetDataTask().execute();
	}

	/**
	 * 动画
	 *
	 * @param id
	 * @return
	 */
	public Animation getAnimationTranslate(int id) {
		// 获取要设置的动画Id
		Animation animation = AnimationUtils.loadAnimation(this, id);
		// 设置这个动画监听事件
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// After the slide the displayed child is final, so its index is stored and used
				// for the cover download and for GetDataTask.
				m_nCArrayIndex = m_Flipper.indexOfChild(m_Flipper
						.getCurrentView());
				new GetImageTask(m_nCArrayIndex).execute();
				// Comments are fetched only on the second same-direction turn in a row; after a
				// change of direction the page returned to still holds its earlier comments.
				if (m_nLeftCount == 2) {
					new GetCommentTask().execute();
				}
				if (m_nRightCount == 2) {
					new GetCommentTask().execute();
				}
				// Turning is re-enabled only once all work for this turn has been started.
				m_bIsCanTurn = true;
			}
		});
		// 然后就返回这个封装好的动画
		return animation;
	}

	private void initPopViewForFlower() {
		// The chooser is built only once flowers are loaded and is reused until popViewForFlower
		// is cleared. It reads flower entries 0 to 4, so the list must hold at least five.
		if (PhotoActivity.flowers.size() > 0) {
			if (popViewForFlower == null) {
				popContentView = getLayoutInflater().inflate(
						R.layout.flowers_layout, null);

				final HorizontalScrollView scrollView = (HorizontalScrollView) popContentView
						.findViewById(R.id.choose_flower_scrollView);
				final LinearLayout layout = (LinearLayout) popContentView
						.findViewById(R.id.choose_flower_linearlayout);
				final ImageView left_img = (ImageView) popContentView
						.findViewById(R.id.flower_choose_left);
				left_img.setVisibility(View.GONE);
				final ImageView right_img = (ImageView) popContentView
						.findViewById(R.id.flower_choose_right);
				// Shows the left and right arrows by scroll position: left hidden at 0, right
				// hidden at the maximum offset, which is the row width minus the visible width.
				scrollView.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						if (scrollView.getScrollX() == 0) {
							left_img.setVisibility(View.GONE);
							right_img.setVisibility(View.VISIBLE);
						} else if (scrollView.getScrollX() == (layout.getWidth() - scrollView
								.getWidth())) {
							left_img.setVisibility(View.VISIBLE);
							right_img.setVisibility(View.GONE);
						} else {
							left_img.setVisibility(View.VISIBLE);
							right_img.setVisibility(View.VISIBLE);
						}
						return false;
					}
				});

				// The background drawable with outside touch lets a touch outside the popup
				// dismiss it.
				popViewForFlower = new PopupWindow(popContentView,
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				popViewForFlower.setBackgroundDrawable(new BitmapDrawable());
				popViewForFlower.setOutsideTouchable(true);
				popViewForFlower
						.setAnimationStyle(android.R.style.Animation_Dialog);
				popViewForFlower.update();
				popViewForFlower.setTouchable(true);
				popViewForFlower.setFocusable(true);
				TextView view = (TextView) popContentView
						.findViewById(R.id.status_flower_1);
				view.setText("("
						+ PhotoActivity.flowers.get(0).getPrice() + "空空币)");
				TextView view1 = (TextView) popContentView
						.findViewById(R.id.name_flower_1);
				view1.setText(PhotoActivity.flowers.get(0).getFlowername());
				TextView view2 = (TextView) popContentView
						.findViewById(R.id.status_flower_2);
				view2.setText("("
						+ PhotoActivity.flowers.get(1).getPrice() + "空空币)");
				TextView view3 = (TextView) popContentView
						.findViewById(R.id.name_flower_2);
				view3.setText(PhotoActivity.flowers.get(1).getFlowername());
				TextView view4 = (TextView) popContentView
						.findViewById(R.id.status_flower_3);
				view4.setText("("
						+ PhotoActivity.flowers.get(2).getPrice() + "空空币)");
				TextView view5 = (TextView) popContentView
						.findViewById(R.id.name_flower_3);
				view5.setText(PhotoActivity.flowers.get(2).getFlowername());
				TextView view6 = (TextView) popContentView
						.findViewById(R.id.status_flower_4);
				view6.setText("("
						+ PhotoActivity.flowers.get(3).getPrice() + "空空币)");
				TextView view7 = (TextView) popContentView
						.findViewById(R.id.name_flower_4);
				view7.setText(PhotoActivity.flowers.get(3).getFlowername());
				TextView view8 = (TextView) popContentView
						.findViewById(R.id.status_flower_5);
				view8.setText("("
						+ PhotoActivity.flowers.get(4).getPrice() + "空空币)");
				TextView view9 = (TextView) popContentView
						.findViewById(R.id.name_flower_5);
				view9.setText(PhotoActivity.flowers.get(4).getFlowername());

				// Every close, send and choose control shares one listener type that switches on
				// the view id.
				popContentView.findViewById(R.id.flowers_close)
						.setOnClickListener(new PopViewListener());
				popContentView.findViewById(R.id.send_flower_btn)
						.setOnClickListener(new PopViewListener());
				popContentView.findViewById(R.id.r_choose_flower_1)
						.setOnClickListener(new PopViewListener());
				popContentView.findViewById(R.id.r_choose_flower_2)
						.setOnClickListener(new PopViewListener());
				popContentView.findViewById(R.id.r_choose_flower_3)
						.setOnClickListener(new PopViewListener());
				popContentView.findViewById(R.id.r_choose_flower_4)
						.setOnClickListener(new PopViewListener());
				popContentView.findViewById(R.id.r_choose_flower_5)
						.setOnClickListener(new PopViewListener());
			}
		}
		// The caller shows the popup right after this returns.
		if (popViewForFlower != null) {
			if (popViewForFlower.isShowing()) popViewForFlower.dismiss();
		}
	}

	/**
	 * Builds a new buy popup on each call; pageindex records the page the purchase started on.
	 */
	private void initPopBuyView(final int pageindex) {
		popContentView = getLayoutInflater().inflate(
				R.layout.aoisola_dialog_layout, null);
		popBuyView = new PopupWindow(popContentView,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		popBuyView.setBackgroundDrawable(new BitmapDrawable());
		popBuyView.setOutsideTouchable(true);
		popBuyView.setAnimationStyle(android.R.style.Animation_Dialog);
		popBuyView.update();
		popBuyView.setTouchable(true);
		popBuyView.setFocusable(true);
		TextView textView = (TextView) popContentView
				.findViewById(R.id.aoisola_dialog_context);
		// The confirm text shows m_NowPageAlbum's price, so details must already be loaded.
		textView.setText("你确定使用" + m_NowPageAlbum.getPrice() + "空空币购买吗？");
		Button button1 = (Button) popContentView
				.findViewById(R.id.aoisola_dialog_btn1);
		button1.setText("确定");
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The purchase runs on a plain thread because buyPhoto is a blocking call, and
				// results are sent back as messages.
				if (popBuyView.isShowing()) popBuyView.dismiss();
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (PhotoActivity.albums.size() > 0) {
							// Code 9001 with action 8001 asks the base handler for a dialog while
							// the purchase runs; the calls to runOnUiThread below close it when a
							// reply or an error comes back.
							Message msg = new Message();
							Bundle bundle_ = new Bundle();
							bundle_.putInt("action1", 8001);
							msg.what = 9001;
							msg.obj = getHomeLayout();
							msg.setData(bundle_);
							BaseActivity.getHandler().sendMessage(msg);
							Map<String, Object> param = new HashMap<String, Object>();
							param.put("userid", MyApplication.getUserinfo()
									.getUserid());
							param.put("albid", PhotoActivity.albums.get(
									m_nNowPage).getAlbid());
							param.put("price", m_NowPageAlbum.getPrice());
							try {
								String result[] = PhotoDao.buyPhoto(param);
								runOnUiThread(new Runnable() { public void run() { // a popup is closed on its own thread
								if (getPopViewDialog() != null) {
									if (getPopViewDialog().isShowing()) getPopViewDialog().dismiss();
								}
								} });
								// Code "103" opens a dialog whose first button carries action
								// 8000, with the server text from result[1] as content.
								if ("103".equals(result[0])) {
									Message msg1 = new Message();
									msg1.what = 9001;
									msg1.obj = getHomeLayout();
									Bundle _bundle = new Bundle();
									_bundle.putString("title", "请购买空空币");
									_bundle.putString("content", result[1]);
									_bundle.putString("btn1", "充值");
									_bundle.putString("btn2", "取消");
									_bundle.putInt("action1", 8000);
									msg1.setData(_bundle);
									BaseActivity.getHandler()
											.sendMessage(msg1);
								} else if ("200".equals(result[0])
										|| "201".equals(result[0])) {
									// Marks the album bought only if the user is still on the page
									// where the purchase started.
									if (pageindex == m_nNowPage) {
										m_NowPageAlbum.setIsbuy(true);
									}
									// arg2 2 makes the handler switch the button and open the
									// browser unlocked.
									Message message = new Message();
									message.arg2 = 2;
									message.what = HANDLER_MSG_ONE;
									handler.sendMessage(message);
									Message msg1 = new Message();
									msg1.what = 9000;
									msg1.obj = result[1];
									BaseActivity.getHandler()
											.sendMessage(msg1);
								} else {
									// Any other code only shows result[1] as a short message
									// through code 9000.
									Message msg1 = new Message();
									msg1.what = 9000;
									msg1.obj = result[1];
									BaseActivity.getHandler()
											.sendMessage(msg1);
								}
							} catch (Exception e) {
								// Any failure, network included, closes the dialog and shows a
								// fixed connection error text.
								e.printStackTrace();
								runOnUiThread(new Runnable() { public void run() {
								if (getPopViewDialog() != null) {
									if (getPopViewDialog().isShowing()) getPopViewDialog().dismiss();
								}
								} });
								Message msg1 = new Message();
								msg1.what = 9000;
								msg1.obj = "网络连接错误";
								BaseActivity.getHandler().sendMessage(msg1);
							}
						}
					}
				}).start();
			}
		});
		Button button2 = (Button) popContentView
				.findViewById(R.id.aoisola_dialog_btn2);
		button2.setText("预览");
		// The preview button opens the browser with lock set to true, unlike the unlocked open
		// after purchase or for free albums.
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popBuyView.isShowing()) popBuyView.dismiss();
				if (PhotoActivity.albums.size() > 0) {
					m_Intent = new Intent(PhotoInfoActivity.this,
							PhotoSetBrowseActivity.class);
					m_Bundle = new Bundle();
					m_Bundle.putInt("albid", PhotoActivity.albums.get(
							m_nNowPage).getAlbid());
					m_Bundle.putBoolean("lock", true);
					m_Intent.putExtra("bundle", m_Bundle);
					startActivity(m_Intent);
				}
			}
		});
		ImageView imageView = (ImageView) popContentView
				.findViewById(R.id.dialog_space_line);
		imageView.setVisibility(View.VISIBLE);
		ImageView imageView1 = (ImageView) popContentView
				.findViewById(R.id.dialog_close);
		imageView1.setVisibility(View.VISIBLE);
		imageView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popBuyView.isShowing()) popBuyView.dismiss();
			}
		});
	}

	/**
	 * Replaces popViewForFlower with a confirm popup showing the chosen flower image, price and
	 * name; the chooser is rebuilt after this one is cleared.
	 */
	private void initPopViewForBuyFlower() {
		popContentView = getLayoutInflater().inflate(
				R.layout.flowers_buy_point_layout, null);
		popViewForFlower = new PopupWindow(popContentView,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		popViewForFlower.setBackgroundDrawable(new BitmapDrawable());
		popViewForFlower.setOutsideTouchable(true);
		popViewForFlower.setAnimationStyle(android.R.style.Animation_Dialog);
		popViewForFlower.update();
		popViewForFlower.setTouchable(true);
		popViewForFlower.setFocusable(true);

		ImageView imageView = (ImageView) popContentView
				.findViewById(R.id.buy_flower_point_img);
		imageView.setImageResource(m_nFlowerSelectedResImgID);
		TextView textView = (TextView) popContentView
				.findViewById(R.id.buy_flower_point_txt);
		// Price and name come from the entry chosen by m_nFlowerSelectedID.
		if (PhotoActivity.flowers.size() > 0) {
			textView.setText("确定使用"
					+ PhotoActivity.flowers.get(m_nFlowerSelectedID).getPrice()
					+ "空空币购买"
					+ PhotoActivity.flowers.get(m_nFlowerSelectedID)
							.getFlowername() + "吗？");
		}

		popContentView.findViewById(R.id.buy_flower_btn1).setOnClickListener(
				new PopViewListener());
		popContentView.findViewById(R.id.buy_flower_btn2).setOnClickListener(
				new PopViewListener());
		// The caller shows the popup right after this returns.
		if (popViewForFlower.isShowing()) popViewForFlower.dismiss();
	}

	private void initPopView() {
		// The share popup, 180 by 100 dip, is built once and reused.
		if (popView == null) {
			popContentView = getLayoutInflater().inflate(
					R.layout.forward_layout, null);
			popView = new PopupWindow(popContentView, dipToPixels(this, 180),
					dipToPixels(this, 100));
			popView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.forward_bar_bg));
			popView.setOutsideTouchable(true);
			popView.setAnimationStyle(android.R.style.Animation_Dialog);
			popView.update();
			popView.setTouchable(true);
			popView.setFocusable(true);
			popContentView.findViewById(R.id.forward_msg).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Shares by SMS with template entry 1 from the share info, filling the
							// title, user id and album id placeholders. Logged-out users get an
							// empty invite code, logged-in ones their user id.
							Intent intent = new Intent(
									Intent.ACTION_SENDTO,
									Uri.parse("smsto:"));
							if (MyApplication.getUserinfo().getUserid() == -1) {
								intent.putExtra(
										"sms_body",
										MyApplication.getShareInfo().get(1)
												.getContext()
												.replace(
														"$TITLENAME",
														PhotoActivity.albums
																.get(m_nNowPage)
																.getAlbname())
												.replace(
														"$Uid",
														""
																+ MyApplication
																		.getUserinfo()
																		.getUserid())
												.replace(
														"$AlbumID",
														""
																+ PhotoActivity.albums
																		.get(m_nNowPage)
																		.getAlbid())
												.replace("$Image", "")
												.replace("$InviteCode", ""));
							} else {
								intent.putExtra(
										"sms_body",
										MyApplication.getShareInfo().get(1)
												.getContext()
												.replace(
														"$TITLENAME",
														PhotoActivity.albums
																.get(m_nNowPage)
																.getAlbname())
												.replace(
														"$Uid",
														""
																+ MyApplication
																		.getUserinfo()
																		.getUserid())
												.replace(
														"$AlbumID",
														""
																+ PhotoActivity.albums
																		.get(m_nNowPage)
																		.getAlbid())
												.replace("$Image", "")
												.replace(
														"$InviteCode",
														""
																+ MyApplication
																		.getUserinfo()
																		.getUserid()));
							}
							startActivity(intent);
							forDismiss();
						}
					});

			popContentView.findViewById(R.id.forward_sina_weibo)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Posts directly only for users whose source is 1 with a non-empty
							// weibo id and a valid authorisation; every other case starts
							// sinaWeiboAuthorize.
							if (MyApplication.getUserinfo().getSource() == 1) {
								if (MyApplication.getUserinfo().getWeiboid() != null
										&& !"".equals(MyApplication.getUserinfo()
												.getWeiboid())) {
									if (MyApplication.getUserinfo()
											.isWeiboAuth()) {
										Intent intent = new Intent(
												PhotoInfoActivity.this,
												WeiboUpdater.class);
										Bundle bundle = new Bundle();
										bundle.putInt("weiboCate", WeiboUpdater.UPDATE);
										bundle.putString(
												"bundletxt",
												MyApplication
														.getShareInfo()
														.get(1)
														.getContext()
														.replace(
																"$TITLENAME",
																PhotoActivity.albums
																		.get(m_nNowPage)
																		.getAlbname())
														.replace(
																"$Uid",
																""
																		+ MyApplication
																				.getUserinfo()
																				.getUserid())
														.replace(
																"$AlbumID",
																""
																		+ PhotoActivity.albums
																				.get(m_nNowPage)
																				.getAlbid())
														.replace("$Image", "")
														.replace(
																"$InviteCode",
																""
																		+ MyApplication
																				.getUserinfo()
																				.getUserid()));
										intent.putExtras(bundle);
										startActivity(intent);
									} else {
										sinaWeiboAuthorize();
									}
								} else {
									sinaWeiboAuthorize();
								}
							} else {
								sinaWeiboAuthorize();
							}
							// The popup is closed after either choice.
							forDismiss();
						}
					});
		}
		if (popView.isShowing()) popView.dismiss();
	}

	// 添加父view
	private View addTextView(int id) {
		new RelativeLayout(this); // 父view
		RelativeLayout layout;
		// Each page slot is a fresh inflation of the layout id, so the three slots never share
		// views.
		layout = (RelativeLayout) getLayoutInflater().inflate(id, null, false);
		// Click-handled controls go to onClick; the buy button, browse button, rank layout and
		// more row get the base touch listener instead.
		layout.findViewById(R.id.photo_info_front_cover)
				.setOnClickListener(this);
		layout.findViewById(R.id.photo_info_browse_btn).setOnTouchListener(
				m_OnTouchlistener);
		layout.findViewById(R.id.photo_info_buy_btn).setOnTouchListener(
				m_OnTouchlistener);
		layout.findViewById(R.id.bottom_menu_back_photo).setOnClickListener(
				this);
		layout.findViewById(R.id.bottom_menu_comments_photo)
				.setOnClickListener(this);
		layout.findViewById(R.id.bottom_menu_forward_photo).setOnClickListener(
				this);
		layout.findViewById(R.id.bottom_menu_flower_photo).setOnClickListener(
				this);
		layout.findViewById(R.id.photo_flower_rank_layout).setOnTouchListener(
				m_OnTouchlistener);
		layout.findViewById(R.id.photo_more)
				.setOnTouchListener(m_OnTouchlistener);

		LinearLayout layout1 = (LinearLayout) layout
				.findViewById(R.id.AdLinearLayout);
		return layout;
	}

	/**
	 * 关闭popdialog
	 */
	private void forDismiss() {
		if (popView != null) {
			if (popView.isShowing()) popView.dismiss();
		}
		if (popViewForFlower != null) {
			if (popViewForFlower.isShowing()) popViewForFlower.dismiss();
		}
	}

	/**
	 * The cache name is the URL's text between the last '/' and the last '.', leading slash kept,
	 * with ".dat" added. For example "a/b/c.jpg" saves as "/c.dat". With no '.' after the last
	 * '/', the name runs to the end of the URL.
	 */
	public void initImageData(final Album albuminfo, final int nowPage,
			final int listIndex) {
		// Downloads the album cover into Def.PHOTO_CACHE under a ".dat" name, passing the page and
		// slot so the handler can match the result.
		int page = nowPage;
		String url = albuminfo.getAlbiconurl();
		int dot = url.lastIndexOf(".");
		String name = url.substring(url.lastIndexOf("/"),
				dot > url.lastIndexOf("/") ? dot : url.length());

		new HttpDownLoadUtil(handler, null).downFiletoSDCard(
				albuminfo.getAlbiconurl(), Def.PHOTO_CACHE, name + ".dat",
				page, -1, listIndex);
	}

	/**
	 * Runs on a background thread. The album id is read from m_nNowPage while arg1 carries
	 * nNowPage; the handler writes details only while arg1 still equals m_nNowPage, so details for
	 * a page already left are dropped.
	 */
	public void initData(final int nNowPage, final int arrayIndex) {
		Message msg = new Message();
		Map<String, Object> param = new HashMap<String, Object>();
		if (PhotoActivity.albums.size() != 0) {
			int albid = PhotoActivity.albums.get(m_nNowPage).getAlbid();
			param.put("userid", MyApplication.getUserinfo().getUserid());
			param.put("albid", albid);
			try {
				// Blocking call; on failure m_NowPageAlbum keeps the previous album and nothing is
				// sent.
				m_NowPageAlbum = PhotoDao.getPhotoSetInfoList(param);
				msg.arg1 = nNowPage;
				msg.what = HANDLER_MSG_THREE;
				handler.sendMessage(msg);
			} catch (Exception e) {
				LogUtil.e(TAG, "initData-Error=" + e);
			}
		}
	}

	/**
	 * 获取评论信息
	 *
	 * @param nNowPage
	 */
	@SuppressWarnings("unchecked")
	private void getComment(final int nNowPage) {
		// Runs on a background thread. The slot index and page are taken before the request, so a
		// reply is tied to where it was asked for.
		if (PhotoActivity.albums.size() != 0) {
			try {
				final int index = m_Flipper.indexOfChild(m_Flipper.getCurrentView());
				final int nowpage = nNowPage;
				int albid = PhotoActivity.albums.get(m_nNowPage).getAlbid();
				final Message msg = new Message();
				new HashMap<String, Object>();
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("albid", albid);
				// Asks for the slot's current page of m_nRequestCommentsCount items.
				param.put("page", m_commentPage[index]);
				param.put("count", m_nRequestCommentsCount);
				final List<AlbumReplycomments> m_AlbumReplyComments = PhotoDao
						.getPhotoSetInfoCommentList(param, PhotoInfoActivity.this);
				// Counters are touched on the main thread, and only if the user is still on the
				// page the request was for; otherwise page and size stay as they were.
				runOnUiThread(new Runnable() { public void run() {// 在界面线程更新评论
				if (m_nNowPage == nowpage) {
					m_commentPage[index] += 1;
					m_nComentsSize[index] = m_AlbumReplyComments.size();
				}
				// Allows the next load-more tap whether or not the page changed.
				m_bIsComment = true;
				m_PhotoSetInfoCommentsadapter = new PhotoSetInfoCommentsAdapter(
						PhotoInfoActivity.this,
						R.layout.listitem_information_info_layout,
						m_AlbumReplyComments);
				msg.arg1 = nNowPage;
				msg.what = HANDLER_MSG_FOUR;
				handler.sendMessage(msg);
				} });
			} catch (Exception e) {
				// On failure the spinner is replaced by the more text so the user can try again.
				m_bIsComment = true;
				LogUtil.e(TAG, "initData-Error=" + e);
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
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the comment screen started from onClick; its result carries the
		// comment text and star rating.
		if (requestCode == 1) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				String m_strcommentsContent = bundle
						.getString("m_strcommentsContent");
				// Builds a one-item list from the current user's profile and the returned text,
				// with a fixed just-posted time label, and binds it in place of the loaded
				// comments.
				int star = bundle.getInt("star");
				List<AlbumReplycomments> m_AlbumReplycomments = new ArrayList<AlbumReplycomments>();
				AlbumReplycomments replycomments = new AlbumReplycomments();
				replycomments.setNickname(MyApplication.getUserinfo()
						.getNickname());
				replycomments.setMacyids(MyApplication.getUserinfo()
						.getMacyids().split(","));
				replycomments.setComments(m_strcommentsContent);
				replycomments.setPubtime("刚刚");
				replycomments.setStar(star);
				m_AlbumReplycomments.add(replycomments);
				m_PhotoSetInfoCommentsadapter = new PhotoSetInfoCommentsAdapter(
						PhotoInfoActivity.this,
						R.layout.listitem_information_info_layout,
						m_AlbumReplycomments);
				View view = m_Flipper.getCurrentView();
				view.findViewById(R.id.tvpoint).setVisibility(View.INVISIBLE);
				MyLinearLayoutForList m_CommentLinearLayout = (MyLinearLayoutForList) view
						.findViewById(R.id.photo_info_comments_list);
				m_CommentLinearLayout.setAdapter(m_PhotoSetInfoCommentsadapter,
						true);
				m_PhotoSetInfoCommentsadapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void finish() {
		isResume = false;
		Intent intent = new Intent();
		// Returns the last shown position with result code 1 so the caller can sync its own
		// position.
		intent.putExtra("m_nNowPage", m_nNowPage);
		setResult(1, intent);
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Same buy or browse choice as the buy button in onTouchUpToClick.
		case R.id.photo_info_front_cover:
			if (m_NowPageAlbum != null) {
				if (!m_NowPageAlbum.isIsbuy()
						&& m_NowPageAlbum.getPrice() != 0) {
					if (MyApplication.getUserinfo().getUserid() != -1) {
						initPopBuyView(m_nNowPage);
						popBuyView.showAtLocation(getHomeLayout(),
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
						BaseActivity.getHandler().sendMessage(msg);
					}
				} else {
					if (PhotoActivity.albums.size() > 0) {
						m_Intent = new Intent(PhotoInfoActivity.this,
								PhotoSetBrowseActivity.class);
						m_Bundle = new Bundle();
						m_Bundle.putInt("albid", PhotoActivity.albums.get(
								m_nNowPage).getAlbid());
						m_Bundle.putBoolean("lock", false);
						m_Intent.putExtra("bundle", m_Bundle);
						startActivity(m_Intent);
					}
				}
			}
			break;
		case R.id.bottom_menu_back_photo:
			finish();
			break;
		case R.id.bottom_menu_flower_photo:
			if (MyApplication.getUserinfo().getUserid() != -1) {
				// The chooser opens only for logged-in users with a network connection; otherwise
				// a login dialog or a connection error toast is shown.
				if (NetworkUtil.checkAndSetNetwork()) {
					initPopViewForFlower();
					if (popViewForFlower != null) {
						popViewForFlower.showAtLocation(
								(View) findViewById(R.id.bottom_menu_flower_photo),
								Gravity.CENTER, 0, 0);
					}
				} else {
					Toast.makeText(PhotoInfoActivity.this, "网络连接错误",
							Toast.LENGTH_SHORT).show();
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
				BaseActivity.getHandler().sendMessage(msg);
			}
			break;
		case R.id.bottom_menu_forward_photo:
			initPopView();
			// Anchored at the bottom, shifted right by half the forward button's width and up by
			// its height plus 22 dip.
			popView.showAtLocation((View) findViewById(R.id.bottom_menu_forward_photo),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
					findViewById(R.id.bottom_menu_forward_photo).getWidth() / 2,
					findViewById(R.id.bottom_menu_forward_photo).getHeight()
							+ dipToPixels(this, 22));
			break;
		case R.id.bottom_menu_comments_photo:
			if (MyApplication.getUserinfo().getUserid() != -1) {
				if (PhotoActivity.albums.size() > 0) {
					int albid = PhotoActivity.albums.get(m_nNowPage).getAlbid();
					m_Intent = new Intent(PhotoInfoActivity.this,
							CommentsActivity.class);
					m_Bundle.putInt("albid", albid);
					m_Bundle.putInt("type", CommentsActivity.TYPE_PHOTOCOMMENT);
					// Request code 1 must match the check in onActivityResult.
					startActivityForResult(m_Intent, 1);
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
				BaseActivity.getHandler().sendMessage(msg);
			}
			break;
		}
	}

	/**
	 * Builds a translate animation that stays at its end position. The end listener closes and
	 * clears the flower popup, so the next flower tap rebuilds the chooser, and hides the flying
	 * flower image.
	 */
	public Animation getAnimationTranslate(float from_x, float from_y,
			float to_x, float to_y, int repeat, long time, long startTime) {
		Animation animation = new TranslateAnimation(from_x, to_x, from_y, to_y);

		animation.setDuration(time);
		animation.setRepeatCount(repeat);
		animation.setStartOffset(startTime);
		animation.setFillAfter(true);
		animation.setFillEnabled(true);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The popup is still open here after a successful send, since SendFlowerTask
				// leaves it alone when m_bSent is true.
				if (popViewForFlower.isShowing()) {
					popViewForFlower.dismiss();
					popViewForFlower = null;
				}
				ImageView imageView = (ImageView) m_Flipper.getCurrentView()
						.findViewById(R.id.effect_folwer);
				imageView.setVisibility(View.GONE);
			}
		});

		return animation;
	}

	/**
	 * Appends the next batch of albums to the shared list, then updates the size and next page
	 * fields that onTouchUpToTurn checks.
	 */
	private class GetNewPartDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("page", PhotoActivity.m_nRequestPage);
				param.put("count", PhotoActivity.m_nRequestPageCount);
				// The count returned is stored as m_nLastGetDataCount; 0 stops later batch
				// requests.
				PhotoActivity.m_nLastGetDataCount = PhotoDao.getPhotoSetList(
						param, PhotoActivity.albums);
				PhotoActivity.m_nMaxSize = PhotoActivity.albums.size();
				PhotoActivity.m_nRequestPage += 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Loads one comment page for the current position; all view work is handed back to the main
	 * thread inside getComment.
	 */
	private class GetCommentTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			getComment(m_nNowPage);
			return null;
		}
	}

	/**
	 * Handles the flower chooser and confirm popups by view id.
	 */
	class PopViewListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.flowers_close:
				if (popViewForFlower.isShowing()) popViewForFlower.dismiss();
				break;
			case R.id.send_flower_btn:
				// Sending needs a chosen flower; without one, a short message asks the user to
				// pick one.
				if (m_nFlowerSelectedResID != 0) {
					if (popViewForFlower.isShowing()) popViewForFlower.dismiss();
					initPopViewForBuyFlower();
					popViewForFlower.showAtLocation(
							(View) findViewById(R.id.bottom_menu_flower_photo),
							Gravity.CENTER, 0, 0);
				} else {
					Message message = new Message();
					message.what = 9000;
					message.obj = "请选择花的类型";
					BaseActivity.getHandler().sendMessage(message);
				}
				break;
			// Shows the base dialog with action 8001, hides the popup content so only the effect
			// stays visible, and sends in the background.
			case R.id.buy_flower_btn1:
				Message msg = new Message();
				Bundle bundle_ = new Bundle();
				bundle_.putInt("action1", 8001);
				msg.what = 9001;
				msg.obj = getHomeLayout();
				msg.setData(bundle_);
				BaseActivity.getHandler().sendMessage(msg);
				popContentView.setVisibility(View.INVISIBLE);
				new SendFlowerTask().execute();
				break;
			// Cancel clears the field so the chooser is rebuilt next time.
			case R.id.buy_flower_btn2:
				if (popViewForFlower.isShowing()) {
					popViewForFlower.dismiss();
					popViewForFlower = null;
				}
				break;
			// Flower Choose
			case R.id.r_choose_flower_1:
				// Removes the highlight from the previous choice before highlighting the new row,
				// so at most one row is marked.
				if (m_nFlowerSelectedResID != 0) {
					popContentView
							.findViewById(m_nFlowerSelectedResID)
							.setBackgroundColor(
									getResources().getColor(
											R.color.transparent));
				}
				m_nFlowerSelectedResID = R.id.r_choose_flower_1;
				m_nFlowerSelectedResImgID = R.drawable.flower1;
				m_nFlowerSelectedID = 0;
				popContentView
						.findViewById(R.id.r_choose_flower_1)
						.setBackgroundColor(
								getResources()
										.getColor(R.color.flowerselected));
				break;
			case R.id.r_choose_flower_2:
				if (m_nFlowerSelectedResID != 0) {
					popContentView
							.findViewById(m_nFlowerSelectedResID)
							.setBackgroundColor(
									getResources().getColor(
											R.color.transparent));
				}
				m_nFlowerSelectedResID = R.id.r_choose_flower_2;
				m_nFlowerSelectedResImgID = R.drawable.flower2;
				m_nFlowerSelectedID = 1;
				popContentView
						.findViewById(R.id.r_choose_flower_2)
						.setBackgroundColor(
								getResources()
										.getColor(R.color.flowerselected));
				break;
			case R.id.r_choose_flower_3:
				if (m_nFlowerSelectedResID != 0) {
					popContentView
							.findViewById(m_nFlowerSelectedResID)
							.setBackgroundColor(
									getResources().getColor(
											R.color.transparent));
				}
				m_nFlowerSelectedResID = R.id.r_choose_flower_3;
				m_nFlowerSelectedResImgID = R.drawable.flower3;
				m_nFlowerSelectedID = 2;
				popContentView
						.findViewById(R.id.r_choose_flower_3)
						.setBackgroundColor(
								getResources()
										.getColor(R.color.flowerselected));
				break;
			case R.id.r_choose_flower_4:
				if (m_nFlowerSelectedResID != 0) {
					popContentView
							.findViewById(m_nFlowerSelectedResID)
							.setBackgroundColor(
									getResources().getColor(
											R.color.transparent));
				}
				m_nFlowerSelectedResID = R.id.r_choose_flower_4;
				m_nFlowerSelectedResImgID = R.drawable.flower4;
				m_nFlowerSelectedID = 3;
				popContentView
						.findViewById(R.id.r_choose_flower_4)
						.setBackgroundColor(
								getResources()
										.getColor(R.color.flowerselected));
				break;
			case R.id.r_choose_flower_5:
				if (m_nFlowerSelectedResID != 0) {
					popContentView
							.findViewById(m_nFlowerSelectedResID)
							.setBackgroundColor(
									getResources().getColor(
											R.color.transparent));
				}
				m_nFlowerSelectedResID = R.id.r_choose_flower_5;
				m_nFlowerSelectedResImgID = R.drawable.flower5;
				m_nFlowerSelectedID = 4;
				popContentView
						.findViewById(R.id.r_choose_flower_5)
						.setBackgroundColor(
								getResources()
										.getColor(R.color.flowerselected));
				break;
			}
		}
	}

	/**
	 * Sends the chosen flower to the current album and, on success, starts the flying flower
	 * effect through the handler.
	 */
	private class SendFlowerTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Tells onPostExecute whether the popup should be left for the flower animation to close.
		 */
		private boolean m_bSent = false;
		@Override
		protected Void doInBackground(Void... params) {
			if (PhotoActivity.flowers.size() > 0) {
				if (PhotoActivity.albums.size() > 0) {
					// The album id serves both as resid in the request and as arg1, which the
					// handler compares against the album on screen.
					int resid = PhotoActivity.albums.get(m_nNowPage).getAlbid();
					Map<String, Object> param = new HashMap<String, Object>();
					param.put("userid", MyApplication.getUserinfo().getUserid());
					param.put("flowerid", PhotoActivity.flowers.get(
							m_nFlowerSelectedID).getFlowerid());
					param.put("price", PhotoActivity.flowers.get(
							m_nFlowerSelectedID).getPrice());
					param.put("ftype", 2);
					param.put("resid", resid);
					try {
						String[] result = FlowerDao.sendFlower(param);
						LogUtil.d("PhotoInfoActivity", "tude---result=" + result);
						// Code "103" closes the base dialog and opens a dialog whose first button
						// carries action 8000.
						if ("103".equals(result[0])) {
							if (getPopViewDialog() != null) {
								if (getPopViewDialog().isShowing()) 
									getPopViewDialog().dismiss();
							}
							LogUtil.d("PhotoInfoActivity", "tude---103");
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
							BaseActivity.getHandler().sendMessage(msg);
						} else {
							// Only "200" marks the send as done and starts the effect with the
							// chosen flower's drawable.
							if ("200".equals(result[0])) {
								m_bSent = true;
								Message msg = new Message();
								msg.what = HANDLER_MSG_ONE;
								msg.arg1 = resid;
								msg.arg2 = 1;
								Bundle bundle = new Bundle();
								bundle.putInt("resid", m_nFlowerSelectedResImgID);
								msg.setData(bundle);
								handler.sendMessage(msg);
							}
							// Every non-"103" reply, including success, shows result[1] as a short
							// message.
							Message msg = new Message();
							msg.what = 9000;
							msg.obj = result[1];
							BaseActivity.getHandler().sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (getPopViewDialog() != null) {
				if (getPopViewDialog().isShowing()) 
					getPopViewDialog().dismiss();
			}
			// On failure nothing will close the popup later, so it is closed and cleared here.
			if (!m_bSent && popViewForFlower != null) {
				if (popViewForFlower.isShowing()) popViewForFlower.dismiss();
				popViewForFlower = null;
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Loads details for the current position in the background; only its first run also starts the
	 * cover download, and later covers are started by the turn's animation end.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Reads the slot index stored by the last animation end, 0 before any turn.
			int arrayIndex = m_nCArrayIndex;
			setScrollView((MyScrollView) m_Flipper.getCurrentView()
					.findViewById(R.id.photo_info_scrollview));
			initData(m_nNowPage, arrayIndex);
			if (m_bIsFirstTime) {
				m_bIsFirstTime = false;
				new GetImageTask(arrayIndex).execute();
			}
			return null;
		}
	}

	private class GetImageTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Flipper slot the cover is meant for, passed through to the download.
		 */
		private int listIndex;

		public GetImageTask(int listIndex) {
			this.listIndex = listIndex;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Fetches the cover for whatever m_nNowPage is when the task runs.
			if (PhotoActivity.albums.size() > 0) {
				if (PhotoActivity.albums.size() != 0) {
					initImageData(PhotoActivity.albums.get(m_nNowPage),
							m_nNowPage, listIndex);
				}
			}
			return null;
		}
	}

	/**
	 * Loads a new flower scale animation for each send and keeps it at its end state, since it is
	 * combined with the translate in one set.
	 */
	private Animation getScalAnimation() {
		Animation scaleAnimation = AnimationUtils.loadAnimation(
				PhotoInfoActivity.this, R.anim.send_scal);
		scaleAnimation.setFillAfter(true);
		scaleAnimation.setFillEnabled(true);
		return scaleAnimation;
	}
}
