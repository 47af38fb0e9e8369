/*
 * Shows a ranking of flower counts for a video or an album, seven entries per page, in a
 * three-view flipper that the user swipes through. A background task fetches entries from
 * FlowerDao in batches of 42 and splits them into per-page lists kept in a shared linked list. The
 * UI thread then reads one page at a time to fill the flipper's current view. A swipe recycles a
 * flipper view and animates the turn, and the new page is drawn only when the outgoing animation
 * ends, which also re-enables turning. Swiping near the end of the loaded pages fetches the next
 * batch, and refresh clears all state and reloads from the first batch.
 */
package net.calmedor.activity;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.calmedor.dao.FlowerDao;
import net.calmedor.util.NetworkUtil;
import net.calmedor.vo.Flowerrank;

/**
 * the flower rank activity show ranking
 */

public class FlowerRankActivity extends BaseActivity {

	private TextView top_title_zh, top_title_eng;
	private Bundle m_bundle;
	public static final int RequestCode = 1;
	private List<Flowerrank> m_listPageInfo;
	public int m_nNowInfoPage = 0;
	private int m_nNowPage = 0;
	/**
	 * Rows per display page. It sizes resID and is the divisor for every page calculation; it is
	 * static and restored to 7 in onDestroy.
	 */
	public static int m_nNowCount = 7;
	public static int m_nMaxSize = 0;
	/**
	 * Total display pages over all loaded entries: ceil(m_nMaxSize / 7).
	 */
	private int m_nPagePart = 0;
	/**
	 * Running total of entries fetched across batches; the swipe handler uses it to decide whether
	 * another batch may exist.
	 */
	private int m_nCountPart = 0;

	/**
	 * One list per display page, in rank order. initData fills it on a worker thread while
	 * initNowPageText reads it on the UI thread, so both lock on this object.
	 */
	private LinkedList<List<Flowerrank>> m_listAllPageInfos = new LinkedList<List<Flowerrank>>();
	private int[] resID = new int[m_nNowCount];
	/**
	 * Five (flower image id, count text id) slots per row, filled left to right by
	 * initNowPageText.
	 */
	private int[][] resFID = new int[5][2];
	private int m_nLeftCount = 1;

	private int m_nRightCount = 0;

	/**
	 * 1 after a left turn, 2 after a right turn, -1 before any turn; a repeated direction triggers
	 * view recycling.
	 */
	public int m_nHistoryGesture = -1;

	private int removeViewIndex = -1;

	/**
	 * Cleared when a turn starts and set again when its outgoing animation ends, so a swipe during
	 * an animation is ignored.
	 */
	private boolean m_bIsCanTurn = true;

	/**
	 * Next server page to request; starts at 1 and rises by one on each fetch, so it is 2 right
	 * after the first batch.
	 */
	public static int m_nPage = 1;

	/**
	 * Entries per request; 42 is six display pages of seven.
	 */
	public static int m_nCount = 42;

	/**
	 * Size of the most recent batch; 0 stops any further prefetching.
	 */
	public static int flowersize = 0;

	/**
	 * Every loaded entry across batches. The list is static, so onDestroy clears it for the next
	 * instance.
	 */
	public static List<Flowerrank> flowerRanks = new ArrayList<Flowerrank>();;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(homeLayout);

		// Holds "type" and either "videoid" or "albid", which initData reads to pick the ranking.
		m_bundle = this.getIntent().getBundleExtra("bundle");
		setSupportTurnPage(true);
		initResid();
		// The flipper always holds exactly three page views that are reused as the user pages.
		m_Flipper.addView(addTextView(R.layout.flower_rank_layout));
		m_Flipper.addView(addTextView(R.layout.flower_rank_layout));
		m_Flipper.addView(addTextView(R.layout.flower_rank_layout));

		m_OnTouchUpCallback = new OnTouchUpCallback() {
			@Override
			public void onTouchUpToTurn(boolean bIsToLeft) {
				if (m_bIsCanTurn) {
					if (bIsToLeft) {
						// A left swipe shows the next page; on the last loaded page the flipper
						// shakes instead.
						if (m_nNowPage < m_nPagePart - 1) {
							gestureTurnLeftCmd();
						} else {
							m_Flipper.startAnimation(AnimationUtils.loadAnimation(FlowerRankActivity.this,R.anim.right_shake));
						}
						System.out.println(m_nCountPart+"   "+m_nCount+"   "+flowersize);
						// load the next batch shortly before the pages already loaded run out
						if (m_nCountPart % m_nCount == 0 && flowersize!= 0) {
							// m_nNowPage has already advanced inside gestureTurnLeftCmd. With 42
							// per batch this gives 42 / 7 = 6, so reaching page index 4 makes (4 +
							// 2) % 6 == 0 and fetches the next batch one page before the loaded
							// ones run out; index 10 does the same for the second batch.
							if((m_nNowPage + 2) % (m_nCount/m_nNowCount)==0){
								new GetDataTask().execute();
							}
						}
					} else {
						if (m_nNowPage != 0) {
							gestureTurnRightCmd();
						} else {
							m_Flipper.startAnimation(AnimationUtils.loadAnimation(FlowerRankActivity.this,R.anim.left_shake));
						}
					}
				}
			}

			@Override
			public void onTouchUpToClick() {

				switch (m_SelectedItemID) {
				case R.id.back_img:
					finish();
					break;
				case R.id.refresh_img:
					// Refresh shows the loading dialog through the base handler and reloads only
					// when a network is available.
					if (NetworkUtil.checkNetwork(FlowerRankActivity.this)) {
						Message msg = new Message();
						Bundle bundle_ = new Bundle();
						bundle_.putInt("action1", DIALOG_ACTION_LOADING);
						msg.what = MESSAGE_DIALOG;
						msg.obj = getHomeLayout();
						msg.setData(bundle_);
						getHandler().sendMessage(msg);
						new RefreshTask().execute();
					} else {
						Toast.makeText(FlowerRankActivity.this, getResources().getString(R.string.toast_network_idel),Toast.LENGTH_SHORT).show();
						
					}
					break;
				}

				// Cleared so that a later touch-up is not handled as a click on the same item.
				m_SelectedItemID = 0;
			}
		};

		// The first load is posted 50 ms after onCreate, and the loading dialog is shown before
		// the fetch starts.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (NetworkUtil.checkAndSetNetwork()) {
					Message msg = new Message();
					Bundle bundle_ = new Bundle();
					bundle_.putInt("action1", DIALOG_ACTION_LOADING);
					msg.what = MESSAGE_DIALOG;
					msg.obj = getHomeLayout();
					msg.setData(bundle_);
					getHandler().sendMessage(msg);
					new GetDataTask().execute();
				} else {
					Toast.makeText(FlowerRankActivity.this, "网络连接错误",
							Toast.LENGTH_SHORT).show();
				}

			}

		}, 50);
	}

	/**
	 * initial view
	 */
	private void initResid() {

		// Row ids in display order; index i is the i-th entry of a page.
		resID[0] = R.id.flower_rank_itme_1;
		resID[1] = R.id.flower_rank_itme_2;
		resID[2] = R.id.flower_rank_itme_3;
		resID[3] = R.id.flower_rank_itme_4;
		resID[4] = R.id.flower_rank_itme_5;
		resID[5] = R.id.flower_rank_itme_6;
		resID[6] = R.id.flower_rank_itme_7;

		resFID[0][0] = R.id.image1;
		resFID[0][1] = R.id.flower1_count;
		resFID[1][0] = R.id.image2;
		resFID[1][1] = R.id.flower2_count;
		resFID[2][0] = R.id.image3;
		resFID[2][1] = R.id.flower3_count;
		resFID[3][0] = R.id.image4;
		resFID[3][1] = R.id.flower4_count;
		resFID[4][0] = R.id.image5;
		resFID[4][1] = R.id.flower5_count;
	}

	/**
	 * initial data
	 */
	@SuppressWarnings("unchecked")
	private void initData() {
		
		try {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("page", m_nPage);
			param.put("count", m_nCount);
			List<Flowerrank> flowerlist = null;

			// Type 1 requests the video ranking keyed by "videoid"; any other type requests the
			// album ranking keyed by "albid".
			if (m_bundle.getInt("type") == 1) {
				param.put("videoid", m_bundle.getInt("videoid")+"");
				flowerlist  = FlowerDao.getFlowerVideoRankList(param);
			}else{
				param.put("albid", m_bundle.getInt("albid")+"");
				flowerlist = FlowerDao.getFlowerPhotoRankList(param);
			}
			// The page counter advances before the list is used, so a failed or null result still
			// moves on to the next server page.
			m_nPage++;
			flowersize= flowerlist.size();
			int pages = 0;
			// Page count is ceil(flowersize / 7); for example, 20 entries give 3 pages.
			if(flowersize % m_nNowCount ==0){
				pages = flowersize /m_nNowCount;
			}else{
				pages = flowersize /m_nNowCount +1 ;
			}
			m_nCountPart+= flowersize;
			int count = m_nNowCount;
			int index = 0;
			
			synchronized (m_listAllPageInfos) {
			// Each batch is appended as whole pages. Only the last page of a batch can be short:
			// with 20 entries it gets 20 - 2 * 7 = 6.
			for(int i = 1;i<=pages;i++){
				m_listPageInfo = new ArrayList<Flowerrank>();
				if(i==pages){
					count = flowersize - (pages-1)* count;
				}
				for (int j = 0; j < count ; j++) {
						Flowerrank flowerinfo = flowerlist.get(index);
						m_listPageInfo.add(flowerinfo);
						flowerRanks.add(flowerinfo);
						index++;
				}
				m_listAllPageInfos.add(m_listPageInfo);
				m_listPageInfo = null;
			}
				m_nMaxSize  = flowerRanks.size();
			
				// Recomputed from the total of all batches, so page indexes keep counting across
				// batches.
				m_nPagePart = m_nMaxSize % m_nNowCount == 0 ? m_nMaxSize / m_nNowCount : m_nMaxSize / m_nNowCount + 1;
			}
			} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the flipper's current view with page m_nNowPage and sets the "current/total" label; it
	 * must run after m_nNowPage has been updated.
	 */
	private void initNowPageText() {

		synchronized (m_listAllPageInfos) {
		if (m_listAllPageInfos.size() > 0) {
			View view = m_Flipper.getCurrentView();
			m_listPageInfo = m_listAllPageInfos.get(m_nNowPage);
			int pageSize = m_listPageInfo.size();
			// On a short page all seven rows are hidden first, and the loop below shows only the
			// filled ones; a full page shows all seven, so no hiding is needed.
			if(pageSize > 0 && pageSize < 7){
				for (int j = 0; j < 7; j++) {
					RelativeLayout itemView = (RelativeLayout) view.findViewById(resID[j]);
					itemView.setVisibility(View.INVISIBLE);
				}
			}
			for (int i = 0; i < pageSize ; i++) {
				int s = 0;
				Flowerrank flowerrank = m_listPageInfo.get(i);
				RelativeLayout itemView = (RelativeLayout) view.findViewById(resID[i]);
				itemView.setVisibility(View.VISIBLE);
				
				// Rows 1, 3, 5 and 7 of each page get the translucent background.
				if(i%2 == 0){
					itemView.setBackgroundResource(R.color.item_alpha);
				}
				ImageView medal_img = (ImageView) itemView.findViewById(R.id.flower_rank_medal); // 奖章
				TextView ranking_txt_ = (TextView) itemView.findViewById(R.id.flower_ranking); // 排名
				TextView nick_name_txt_ = (TextView) itemView.findViewById(R.id.nick_name_txt); // 名称
				
				// On the first page, the first three rows show gold, silver and bronze medals
				// instead of a number. Other rows show the global rank m_nNowPage * 7 + i + 1; for
				// example, page index 2, row i = 2 shows 17.
				if(m_nNowPage ==0){
					if(i==0){
						medal_img.setImageResource(R.drawable.gold_medal);
					}else if(i == 1){
						medal_img.setImageResource(R.drawable.silver_medal);
					}else if(i==2){
						medal_img.setImageResource(R.drawable.bronze_medal);
					}else{
						ranking_txt_.setText((m_nNowPage * 7 + i + 1) + "");
					}
				}else{
					
					ranking_txt_.setText((m_nNowPage * 7 + i + 1) + "");
				}
				
				nick_name_txt_.setText(flowerrank.getNickname());

				// Each non-"0" flower count takes the next free slot s, from five flowers down to
				// one, so the shown counts are packed left with no gaps.
				if (!"0".equals(flowerrank.getFiveflower())) {
					ImageView flower_img = (ImageView) itemView.findViewById(resFID[s][0]);
					flower_img.setImageResource(R.drawable.rank_flower5);
					TextView flowercount_txt = (TextView) itemView.findViewById(resFID[s][1]);
					flowercount_txt.setText(flowerrank.getFiveflower());
					s++;
				}
				if (!"0".equals(flowerrank.getFourflower())) {
					ImageView flower_img = (ImageView) itemView.findViewById(resFID[s][0]);
					flower_img.setImageResource(R.drawable.rank_flower4);
					TextView flowercount_txt = (TextView) itemView.findViewById(resFID[s][1]);
					flowercount_txt.setText(flowerrank.getFourflower());
					s++;
				}
				if (!"0".equals(flowerrank.getThreeflower())) {
					ImageView flower_img = (ImageView) itemView.findViewById(resFID[s][0]);
					flower_img.setImageResource(R.drawable.rank_flower3);
					TextView flowercount_txt = (TextView) itemView.findViewById(resFID[s][1]);
					flowercount_txt.setText(flowerrank.getThreeflower());
					s++;
				}
				if (!"0".equals(flowerrank.getTwoflower())) {
					ImageView flower_img = (ImageView) itemView.findViewById(resFID[s][0]);
					flower_img.setImageResource(R.drawable.rank_flower2);
					TextView flowercount_txt = (TextView) itemView.findViewById(resFID[s][1]);
					flowercount_txt.setText(flowerrank.getTwoflower());
					s++;
				}
				if (!"0".equals(flowerrank.getOneflower())) {
					ImageView flower_img = (ImageView) itemView.findViewById(resFID[s][0]);
					flower_img.setImageResource(R.drawable.rank_flower1);
					TextView flowercount_txt = (TextView) itemView.findViewById(resFID[s][1]);
					flowercount_txt.setText(flowerrank.getOneflower());
					s++;
				}

			}

			TextView page_txt = (TextView) view.findViewById(R.id.page_txt);
			// For example, the third page of six reads "3/6".
			page_txt.setText((m_nNowPage + 1) + "/" + m_nPagePart);
		}
		}
	}

	/**
	 * Inflates one ranking page, sets its titles, and attaches the inherited touch listener to
	 * back, refresh and the seven rows, which feeds onTouchUpToClick.
	 */
	private View addTextView(int resourceId) {
		RelativeLayout totalLayout = new RelativeLayout(this);
		totalLayout = (RelativeLayout) getLayoutInflater().inflate(resourceId,null, false);
		top_title_zh = (TextView) totalLayout.findViewById(R.id.top_title_zh);
		top_title_eng = (TextView) totalLayout.findViewById(R.id.top_title_eng);
		top_title_zh.setText(R.string.contribution_rank);
		top_title_eng.setText(R.string.flower_rank_eng);
		totalLayout.findViewById(R.id.back_img).setOnTouchListener(m_OnTouchlistener);
		totalLayout.findViewById(R.id.refresh_img).setOnTouchListener(m_OnTouchlistener);
		totalLayout.findViewById(R.id.flower_rank_itme_1).setOnTouchListener(m_OnTouchlistener);
		totalLayout.findViewById(R.id.flower_rank_itme_2).setOnTouchListener(m_OnTouchlistener);
		totalLayout.findViewById(R.id.flower_rank_itme_3).setOnTouchListener(m_OnTouchlistener);
		totalLayout.findViewById(R.id.flower_rank_itme_4).setOnTouchListener(m_OnTouchlistener);
		totalLayout.findViewById(R.id.flower_rank_itme_5).setOnTouchListener(m_OnTouchlistener);
		totalLayout.findViewById(R.id.flower_rank_itme_6).setOnTouchListener(m_OnTouchlistener);
		totalLayout.findViewById(R.id.flower_rank_itme_7).setOnTouchListener(m_OnTouchlistener);

		return totalLayout;
	}

	private void gestureTurnLeftCmd() {
		m_bIsCanTurn = false;
		m_nRightCount = 0;
		if (m_nLeftCount + 1 < 3) {
			m_nLeftCount++;
		}
		int m_nCurrViewIndex = m_Flipper.indexOfChild(m_Flipper.getCurrentView());
		// When a left turn repeats, the view behind the current one ((current + 2) % 3) is
		// replaced with a freshly inflated page at the same index. The index is read before
		// removal, and the flipper keeps three children.
		if (m_nHistoryGesture == 1) {
			if (m_nCurrViewIndex == 0) {
				m_Flipper.removeViewAt(2);
				removeViewIndex = 2;
			} else if (m_nCurrViewIndex == 1) {
				m_Flipper.removeViewAt(0);
				removeViewIndex = 0;
			} else if (m_nCurrViewIndex == 2) {
				m_Flipper.removeViewAt(1);
				removeViewIndex = 1;
			}
			m_Flipper.addView(addTextView(R.layout.flower_rank_layout),removeViewIndex);
		}
		m_Flipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.push_left_in));
		m_Flipper.setOutAnimation(getAnimationTranslate(R.anim.push_left_out));
		m_Flipper.showNext();
		// Displays (current + 1) % 3, wrapping from view 2 to view 0.
		if (m_nCurrViewIndex == 2) {
			m_Flipper.setDisplayedChild(0);
		} else {
			m_Flipper.setDisplayedChild(m_nCurrViewIndex + 1);
		}
		m_nHistoryGesture = 1;
		m_nNowPage++;
	}

	private void gestureTurnRightCmd() {
		m_bIsCanTurn = false;
		m_nLeftCount = 0;
		if (m_nRightCount + 1 < 3) {
			m_nRightCount++;
		}
		int m_nCurrViewIndex = m_Flipper.indexOfChild(m_Flipper.getCurrentView());
		// When a right turn repeats, the view at (current + 1) % 3 is replaced with a fresh page
		// at the same index.
		if (m_nHistoryGesture == 2) {
			if (m_nCurrViewIndex == 0) {
				m_Flipper.removeViewAt(1);
				removeViewIndex = 1;
			} else if (m_nCurrViewIndex == 1) {
				m_Flipper.removeViewAt(2);
				removeViewIndex = 2;
			} else if (m_nCurrViewIndex == 2) {
				m_Flipper.removeViewAt(0);
				removeViewIndex = 0;
			}
			m_Flipper.addView(addTextView(R.layout.flower_rank_layout),removeViewIndex);
		}
		m_Flipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.push_right_in));
		m_Flipper.setOutAnimation(getAnimationTranslate(R.anim.push_right_out));
		m_Flipper.showPrevious();
		// Displays (current + 2) % 3, wrapping from view 0 to view 2.
		if (m_nCurrViewIndex == 0) {
			m_Flipper.setDisplayedChild(2);
		} else {
			m_Flipper.setDisplayedChild(m_nCurrViewIndex - 1);
		}
		m_nHistoryGesture = 2;
		m_nNowPage--;
	}

	public class GetDataTask extends AsyncTask<Void, Void, List<Flowerrank>> {
		@Override
		protected void onPreExecute() {
			

		}

		@Override
		protected List<Flowerrank> doInBackground(Void... params) {
			initData();
			return null;
		}

		@Override
		protected void onPostExecute(List<Flowerrank> allItems) {
			if (getPopViewDialog() != null && getPopViewDialog().isShowing()) {
				getPopViewDialog().dismiss();

			}
			// m_nPage is 2 only after the first batch, so only the first load draws a page here;
			// later batches are drawn when the user turns to them.
			if(m_nPage==2){
				initNowPageText();			
			}
		}
	}

	private class RefreshTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// State is reset under the page-list lock so that a concurrent draw never sees
			// counters and lists that do not match.
			synchronized (m_listAllPageInfos) {
			m_nPage = 1;
			m_nCountPart = 0;
			flowerRanks.clear();
			m_listAllPageInfos.clear();
			}
			
			 initData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The flipper is rebuilt with three fresh views and reset to the first page before
			// drawing.
			m_nNowPage = 0;
			m_Flipper.removeAllViews();
			m_Flipper.addView(addTextView(R.layout.flower_rank_layout));
			m_Flipper.addView(addTextView(R.layout.flower_rank_layout));
			m_Flipper.addView(addTextView(R.layout.flower_rank_layout));
			m_nLeftCount = 1;
			m_nRightCount = 1;
			if (getPopViewDialog() != null && getPopViewDialog().isShowing()) {
				getPopViewDialog().dismiss();
			}
			if (m_listAllPageInfos.size() > 0) {
				initNowPageText();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Get animation effects
	 */
	private Animation getAnimationTranslate(int animId) {
		Animation animation = AnimationUtils.loadAnimation(this, animId);
		// Only the outgoing animation carries this listener, so the new page is drawn and turning
		// is re-enabled once the old view has slid out.
		animation.setAnimationListener(new Animation.AnimationListener() {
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
			}
		});
		return animation;
	}

	@Override
	protected void onDestroy() {
		// The static counters and the shared list outlive this activity, so they are reset here
		// for the next instance.
		m_nNowInfoPage = 0;
		m_nNowPage = 0;
		m_nNowCount = 7;
		m_nMaxSize = 0;
		m_nPagePart = 0;
		m_nCountPart = 0;
		flowersize = 0;
		m_listAllPageInfos.clear();
		flowerRanks.clear();
		if(m_listPageInfo!=null){
			m_listPageInfo.clear();
		}

			
		m_nPage = 1;

		super.onDestroy();
	}
}
