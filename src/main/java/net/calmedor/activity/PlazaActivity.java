/*
 * Shows a paged flower ranking, seven entries per screen, in the base class's view flipper, which
 * holds three recycled copies of the rank layout. GetDataTask and RefreshTask run initData off the
 * UI thread. initData fetches ranking batches of 42 from FlowerDao and cuts them into seven-entry
 * pages in m_listAllPageInfos, locking that list against initNowPageText on the UI thread. Swipes
 * reach onTouchUpToTurn, which moves m_nNowPage and starts a flipper animation; further turns are
 * blocked until the out-animation ends, when the new current view is filled and turning is allowed
 * again. Near the end of the loaded pages another batch is requested.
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

public class PlazaActivity extends BaseActivity implements android.view.View.OnClickListener {

	public static final int RequestCode = 1;
	
	/**
	 * These static fields outlive the activity, so onDestroy resets them and a later instance
	 * starts again from server page 1.
	 */
	public static int m_nMaxSize;
	/**
	 * Rows per page; the row id table and the page split in initData both assume seven.
	 */
	public static int m_nNowCount = 7;
	/**
	 * Next server page to request; initData increments it after each fetch, so it is 2 right after
	 * the first batch.
	 */
	public static int m_nPage = 1;
	/**
	 * Batch size asked of the server, fixed at class initialization as 6*7 = 42, i.e. six screens
	 * per request; resetting m_nNowCount in onDestroy does not recompute it.
	 */
	public static int m_nCount = 6*m_nNowCount;
	public int m_nNowInfoPage = 0;
	/**
	 * Entry count of the latest batch; zero stops further prefetching.
	 */
	public static int flowersize = 0;
	private List<Flowerrank> m_listPageInfo;
	private int m_nNowPage = 0; //m_nNowPage为0时显示m_listAllPageInfo中的第一个list，为1时显示第2个list……
	/**
	 * Number of pages loaded so far, ceil(total/7); a forward swipe can reach index m_nPagePart-1
	 * at most.
	 */
	private int m_nPagePart = 0;
	/**
	 * Running total of entries fetched; it stays a multiple of 42 only while every batch came back
	 * full.
	 */
	private int m_nCountPart = 0;
	private TextView top_title_zh;// 标题的文字
	private TextView top_title_eng;// 标题的圆圈“奖牌榜”
	
	/**
	 * Loaded pages in order, each up to seven entries, indexed by m_nNowPage; the fetch threads
	 * and the UI thread synchronize on this list.
	 */
	private LinkedList<List<Flowerrank>> m_listAllPageInfos = new LinkedList<List<Flowerrank>>();

	private int m_nLeftCount = 1;
	private int m_nRightCount = 0;
	public int m_nHistoryGesture = -1;	//记录翻页手势历史信息，-1，初始状态；1 左翻； 2 右翻
	private int removeViewIndex = -1;
	/**
	 * Cleared when a turn starts and set again when its out-animation ends, so a swipe during the
	 * animation is ignored.
	 */
	private boolean m_bIsCanTurn = true;
	public static List<Flowerrank> flowerRanks = new ArrayList<Flowerrank>();
	/**
	 * View ids of the seven rows, indexed by row position on the page.
	 */
	private int[] resID = new int[m_nNowCount];
	/**
	 * Five flower-count slots per row, each pair holding an image view id and its count text id;
	 * initNowPageText fills them left to right.
	 */
	private int[][] resFID = new int[5][2];
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(homeLayout);
		setSupportTurnPage(true);
		initResid();
		// Three identical rank views give the flipper a previous and a next child to rotate
		// through.
		m_Flipper.addView(addTextView(R.layout.flower_rank_layout));
		m_Flipper.addView(addTextView(R.layout.flower_rank_layout));
		m_Flipper.addView(addTextView(R.layout.flower_rank_layout));
		
		m_OnTouchUpCallback = new OnTouchUpCallback()
		{
			@Override
			public void onTouchUpToTurn(boolean bPageScrollNext) 
			{
				if (m_bIsCanTurn) 
				{
					if (bPageScrollNext)
					{
						// A forward swipe turns only while a later page is loaded; otherwise the
						// flipper shakes. Backward swipes likewise stop at page 0.
						if (m_nNowPage < m_nPagePart-1) {
							gestureTurnLeftCmd();
						}else{
							m_Flipper.startAnimation(AnimationUtils.loadAnimation(PlazaActivity.this, R.anim.right_shake));
						}
						System.out.println(m_nCountPart+"   "+m_nCount+"   "+flowersize);
						// Prefetch rule, checked after the turn has advanced m_nNowPage: every
						// batch so far must have been full, the last one non-empty, and the new
						// page index must be 4, 10, 16 and so on. With one batch of 42 loaded,
						// moving from page 3 to 4 gives (4+2)%6 == 0 and fetches server page 2
						// while pages 5 and 6 remain.
						if (m_nCountPart%m_nCount == 0 && flowersize!=0 && (m_nNowPage+2)%(m_nCount/m_nNowCount) == 0 ) {
							new GetDataTask().execute();
						}
					}else
					{
						if (m_nNowPage != 0) {
							gestureTurnRightCmd();
						}else{							
							m_Flipper.startAnimation(AnimationUtils.loadAnimation(PlazaActivity.this, R.anim.left_shake));
						}
					}
				}
			}
			
			@Override
			public void onTouchUpToClick() 
			{
				switch (m_SelectedItemID) 
				{
				default:break;
				}
				m_SelectedItemID = 0;
			}
		};
	
		// The first load is posted 50 ms later; when the network check passes, a loading dialog is
		// requested from the base handler before GetDataTask starts, and its onPostExecute
		// dismisses it.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (NetworkUtil.checkAndSetNetwork()) {
					Message msg = new Message();
					Bundle bundle_ = new Bundle();
					msg.what = MESSAGE_DIALOG;
					bundle_.putInt("action1",DIALOG_ACTION_LOADING);
					msg.obj = getHomeLayout();
					msg.setData(bundle_);
					getHandler().sendMessage(msg);
					new GetDataTask().execute();
				}else {
					Toast.makeText(PlazaActivity.this,"网络连接错误", Toast.LENGTH_SHORT).show();
				}
			}
		}, 50);
	}
	
	private void initResid(){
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

	private View addTextView(int nRes) {

		RelativeLayout mRelativeLayout = new RelativeLayout(this);
		RelativeLayout mRelativeLayout1 = (RelativeLayout) getLayoutInflater()
				.inflate(nRes, null, false);

		// These fields are reassigned on each inflation, so they point at the most recently
		// created page view.
		top_title_zh = (TextView) mRelativeLayout1
				.findViewById(R.id.top_title_zh);
		top_title_eng = (TextView) mRelativeLayout1
				.findViewById(R.id.top_title_eng);
		top_title_zh.setText(R.string.contribution_rank);
		top_title_eng.setText(R.string.flower_rank_eng);
		View back_img = mRelativeLayout1.findViewById(R.id.back_img);
		View refresh_img = mRelativeLayout1.findViewById(R.id.refresh_img);
		// Back and refresh go to onClick; row touches go to the base class listener.
		back_img.setOnClickListener(this);
		refresh_img.setOnClickListener(this);
		mRelativeLayout1.findViewById(R.id.flower_rank_itme_1).setOnTouchListener(m_OnTouchlistener);
		mRelativeLayout1.findViewById(R.id.flower_rank_itme_2).setOnTouchListener(m_OnTouchlistener);
		mRelativeLayout1.findViewById(R.id.flower_rank_itme_3).setOnTouchListener(m_OnTouchlistener);
		mRelativeLayout1.findViewById(R.id.flower_rank_itme_4).setOnTouchListener(m_OnTouchlistener);
		mRelativeLayout1.findViewById(R.id.flower_rank_itme_5).setOnTouchListener(m_OnTouchlistener);
		mRelativeLayout1.findViewById(R.id.flower_rank_itme_6).setOnTouchListener(m_OnTouchlistener);
		mRelativeLayout1.findViewById(R.id.flower_rank_itme_7).setOnTouchListener(m_OnTouchlistener);
		
		return mRelativeLayout1;
	}
	

	/**
	 * 向左翻页
	 */
	private void gestureTurnLeftCmd() 
	{
		// When the previous turn was also forward, the child before the current one (index 0 drops
		// 2, 1 drops 0, 2 drops 1) is replaced in place by a fresh layout; after showNext that
		// child is two turns ahead, so it is in its inflated state when reached. Re-inserting at
		// the same index keeps the current child's index valid.
		m_bIsCanTurn = false;
		m_nRightCount = 0;
		if (m_nLeftCount + 1 < 3)
			m_nLeftCount++;

		int index = m_Flipper.indexOfChild(m_Flipper.getCurrentView());

		if (m_nHistoryGesture == 1) 
		{
			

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
			m_Flipper.addView(addTextView(R.layout.flower_rank_layout),removeViewIndex);
		}

		m_Flipper.setInAnimation(AnimationUtils.loadAnimation(PlazaActivity.this,R.anim.push_left_in));
		m_Flipper.setOutAnimation(getAnimationTranslate(R.anim.push_left_out));

		m_Flipper.showNext();

		// Pins the display to index+1, wrapping 2 to 0, the child showNext targets.
		if (index == 2)
			m_Flipper.setDisplayedChild(0);
		else 
			m_Flipper.setDisplayedChild(index + 1);
	
		m_nHistoryGesture = 1;
		// The new view is filled only when the out-animation ends.
		m_nNowPage++;
	}

	/**
	 * 向右翻页.
	 */
	private void gestureTurnRightCmd() 
	{
		// Mirrors the forward turn: after two backward turns in a row the child after the current
		// one (0 drops 1, 1 drops 2, 2 drops 0) is replaced by a fresh layout before showPrevious.
		m_bIsCanTurn = false;
		m_nLeftCount = 0;
		if (m_nRightCount + 1 < 3)
			m_nRightCount++;

		int index = m_Flipper.indexOfChild(m_Flipper.getCurrentView());

		if (m_nHistoryGesture == 2) 
		{
			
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
			m_Flipper.addView(addTextView(R.layout.flower_rank_layout),removeViewIndex);
		}

		m_Flipper.setInAnimation(AnimationUtils.loadAnimation(PlazaActivity.this,R.anim.push_right_in));
		m_Flipper.setOutAnimation(getAnimationTranslate(R.anim.push_right_out));


		m_Flipper.showPrevious();

		if (index == 0)
			m_Flipper.setDisplayedChild(2);
		else 
			m_Flipper.setDisplayedChild(index - 1);
	
		m_nHistoryGesture = 2;
		m_nNowPage--;
	}
	

	
	/**
	 * doInBackground returns null; results reach the shared lists through initData.
	 */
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
		protected void onPostExecute(List<Flowerrank> data) {
		
			if (getPopViewDialog() != null&&getPopViewDialog().isShowing()) {
				getPopViewDialog().dismiss();
			}
			// m_nPage is 2 only after the first batch, so only that fetch paints the current view;
			// later batches just extend the page list that the next turn reads. If the first fetch
			// throws before m_nPage++, nothing is painted.
			if (m_nPage == 2) {
				initNowPageText();
			}
			
		}
	}
	
	private class RefreshTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params) 
		{
			// Counters and lists are reset under the lock initNowPageText takes, so the UI never
			// reads a half-cleared list; initData then loads server page 1 again.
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
		protected void onPostExecute(Void aVoid) 
		{
			/*移除*/
			m_nNowPage = 0;
			m_Flipper.removeAllViews();
			
			m_Flipper.addView(addTextView(R.layout.flower_rank_layout));
			m_Flipper.addView(addTextView(R.layout.flower_rank_layout));
			m_Flipper.addView(addTextView(R.layout.flower_rank_layout));
			m_nLeftCount = 1;
			m_nRightCount = 1;

			if (getPopViewDialog() != null&&getPopViewDialog().isShowing()) {
				getPopViewDialog().dismiss();
			}
			if (m_listAllPageInfos.size() > 0) {
				initNowPageText();
			}
			super.onPostExecute(aVoid);
		}
	}
	/**
	 * Fetches server page m_nPage with batch size m_nCount and cuts it into pages of seven. For 45
	 * entries part is 7: six pages of 7 and a last page of 45 - 6*7 = 3. m_nPagePart is then
	 * recomputed from the total across all batches. Any exception is printed and swallowed.
	 */
	private void initData(){
		try {
			Map<String,Object> param = new HashMap<String,Object>();
			param.put("page", m_nPage);
			param.put("count", m_nCount);
			List<Flowerrank> flowerlist = FlowerDao.getFlowerRankList(param);
			m_nPage++;
			int index = 0;
			flowersize = flowerlist.size();
			int part = 0;
			if (flowersize%m_nNowCount == 0) {
				part = flowersize/m_nNowCount;
			}else {
				part = flowersize/m_nNowCount+1;
			}
			m_nCountPart += flowersize;
			int count = m_nNowCount;
			synchronized (m_listAllPageInfos) {
			for (int i = 1;i<=part ;i++ ) {
				m_listPageInfo = new ArrayList<Flowerrank>();
				if (i == part) {
					count = flowersize - (part-1)*count;
				}
				for (int j = 0 ;j<count; j++) {
					Flowerrank flowerinfo = flowerlist.get(index);
					m_listPageInfo.add(flowerinfo);	
					flowerRanks.add(flowerinfo);
					index++;
				}
				m_listAllPageInfos.add(m_listPageInfo);	
				m_listPageInfo = null;
			}
			m_nMaxSize = flowerRanks.size();
			m_nPagePart = (m_nMaxSize%m_nNowCount == 0) ?(m_nMaxSize/m_nNowCount):(m_nMaxSize/m_nNowCount+1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void initNowPageText() {
		synchronized (m_listAllPageInfos) {
		if (m_listAllPageInfos.size() > 0) {
			
			View view = m_Flipper.getCurrentView();
			// Turns keep m_nNowPage within 0..m_nPagePart-1, so it indexes a loaded page.
			m_listPageInfo = m_listAllPageInfos.get(m_nNowPage);
			int pageSize = m_listPageInfo.size();
			// A partial page of 1 to 6 entries first hides all seven rows, and the loop then shows
			// only those it fills.
			if (pageSize>0 && pageSize <7) {
				for (int i = 0; i < 7; i++) {
					((RelativeLayout)view.findViewById(resID[i])).setVisibility(View.INVISIBLE);
				}
			}
			for (int i = 0; i < pageSize; i++) {
				Flowerrank flowerrank = m_listPageInfo.get(i);
				RelativeLayout flower_item = ((RelativeLayout)view.findViewById(resID[i]));
				flower_item.setVisibility(View.VISIBLE);
				if (i%2 ==0){
					flower_item.setBackgroundResource(R.color.item_alpha);
				}
				ImageView flower_rank_medal = (ImageView)flower_item.findViewById(R.id.flower_rank_medal);
				TextView flower_ranking = (TextView)flower_item.findViewById(R.id.flower_ranking);
				TextView nick_name_txt = (TextView)flower_item.findViewById(R.id.nick_name_txt);
				// On the first page rows 0-2 show medals instead of a number; other rows show the
				// overall rank m_nNowPage*7+i+1, e.g. page 2 row 3 shows 18.
				if (m_nNowPage == 0) {
					if (i == 0) {
						flower_rank_medal.setImageResource(R.drawable.gold_medal);
					}else if (i == 1){
						flower_rank_medal.setImageResource(R.drawable.silver_medal);
					}else if(i == 2){
						flower_rank_medal.setImageResource(R.drawable.bronze_medal);
					}else{
						flower_ranking.setText(""+(m_nNowPage*7+i+1));
					}
				}else {
					flower_ranking.setText(""+(m_nNowPage*7+i+1));
				}
				nick_name_txt.setText(flowerrank.getNickname());
				// s is the next free flower slot; each tier from five flowers down to one whose
				// count is not "0" takes the next slot, so a row with only three- and one-flower
				// counts uses slots 0 and 1.
				int s = 0;
				if (!"0".equals(flowerrank.getFiveflower())) {
					((ImageView)flower_item.findViewById(resFID[s][0])).setImageResource(R.drawable.rank_flower5);
					TextView textView = (TextView)flower_item.findViewById(resFID[s][1]);
					textView.setText(flowerrank.getFiveflower());
					s++;
				}
				if (!"0".equals(flowerrank.getFourflower())) {
					((ImageView)flower_item.findViewById(resFID[s][0])).setImageResource(R.drawable.rank_flower4);
					TextView textView = (TextView)flower_item.findViewById(resFID[s][1]);
					textView.setText(flowerrank.getFourflower());
					s++;
				}
				if (!"0".equals(flowerrank.getThreeflower())) {
					((ImageView)flower_item.findViewById(resFID[s][0])).setImageResource(R.drawable.rank_flower3);
					TextView textView = (TextView)flower_item.findViewById(resFID[s][1]);
					textView.setText(flowerrank.getThreeflower());
					s++;
				}
				if (!"0".equals(flowerrank.getTwoflower())) {
					((ImageView)flower_item.findViewById(resFID[s][0])).setImageResource(R.drawable.rank_flower2);
					TextView textView = (TextView)flower_item.findViewById(resFID[s][1]);
					textView.setText(flowerrank.getTwoflower());
					s++;
				}
				if (!"0".equals(flowerrank.getOneflower())) {
					((ImageView)flower_item.findViewById(resFID[s][0])).setImageResource(R.drawable.rank_flower1);
					TextView textView = (TextView)flower_item.findViewById(resFID[s][1]);
					textView.setText(flowerrank.getOneflower());
				}
					
			}
			TextView page_txt = (TextView) view.findViewById(R.id.page_txt);
			// One-based page over pages loaded, e.g. "3/7".
			page_txt.setText(m_nNowPage + 1 + "/" + m_nPagePart);

		}
		}
	}
	
	/**
	 * The returned out-animation's end paints the new current view and re-enables turning; both
	 * turn methods rely on it to finish a turn.
	 */
	private Animation getAnimationTranslate(int id) {
		Animation rotateAnimation = AnimationUtils.loadAnimation(this,id);
		rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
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
		return rotateAnimation;
	}

	@Override
	protected void onDestroy()
	{
		m_nNowInfoPage = 0;
		m_nNowPage = 0;
		m_nNowCount = 7;
		m_nMaxSize = 0;
		m_nPagePart = 0;
		m_nCountPart = 0;
		flowersize = 0;
		m_listAllPageInfos.clear(); 
		flowerRanks.clear();
		if (m_listPageInfo!=null) {
			m_listPageInfo.clear();
		}
		m_nPage = 1;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.refresh_img:
			// Refresh shows the loading dialog, then RefreshTask reloads from server page 1.
			if (NetworkUtil.checkNetwork(this)) {
				Message msg = new Message();
				Bundle bundle_ = new Bundle();
				msg.what = MESSAGE_DIALOG;
				bundle_.putInt("action1",DIALOG_ACTION_LOADING);
				msg.obj = getHomeLayout();
				msg.setData(bundle_);
				getHandler().sendMessage(msg);
				new RefreshTask().execute();
			}else {
				Toast.makeText(this, getResources().getString(R.string.toast_network_idel), Toast.LENGTH_SHORT).show();
			}

			break;
		}
	
	}


}
