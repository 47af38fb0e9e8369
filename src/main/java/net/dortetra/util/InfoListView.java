/*
 * Extends ListView with a pull-down refresh header and a load-more footer, both driven by its own
 * touch and scroll handling. Pulling at the top grows the header container's layout height by the
 * finger distance divided by 1.8. Releasing past the measured content height calls onRefresh and
 * holds the header open until stopRefresh. The footer calls onLoadMore when tapped, or when
 * scrolling stops with the last row visible, but only while it is added, enabled by both setFoot
 * and setPullLoadEnable, and not already loading; stopLoadMore allows the next load.
 */
package net.dortetra.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.calmedor.activity.R;

/*
 * 下拉刷新、加载更多的列表
 * 头部(setHead)：下拉超过头部高度后松开，调用onRefresh
 * 底部(setFoot、setPullLoadEnable)：点击或滚动到底部时，调用onLoadMore
 */
public class InfoListView extends ListView implements AbsListView.OnScrollListener {

	public static interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final static int STATE_NORMAL = 0;
	private final static int STATE_READY = 1;
	private final static int STATE_LOADING = 2;
	// 手指移动距离与头部展开高度之比
	private final static float OFFSET_RADIO = 1.8f;

	private IXListViewListener m_Listener;
	private float m_fLastY = -1;
	private int m_nScrollState = SCROLL_STATE_IDLE;

	// 头部：m_HeaderView加入列表，改变m_HeaderContainer的高度来展开
	private LinearLayout m_HeaderView;
	private View m_HeaderContainer;
	private ImageView m_HeaderArrow;
	private ProgressBar m_HeaderProgressBar;
	private TextView m_HeaderHint;
	private TextView m_HeaderTime;
	private int m_nHeaderHeight;
	private int m_nHeaderState = STATE_NORMAL;
	private boolean m_bHeadAdded = false;
	private boolean m_bRefreshing = false;

	// 底部
	private View m_FooterView;
	private View m_FooterContent;
	private ProgressBar m_FooterProgressBar;
	private TextView m_FooterHint;
	private boolean m_bFootAdded = false;
	private boolean m_bFoot = false;
	private boolean m_bPullLoad = false;
	private boolean m_bLoading = false;
	// 底部提示是否为“松开加载”，只在变化时改文字（布局中改文字会再次请求布局）
	private boolean m_bFooterReady = false;

	public InfoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		// Inflated without a parent and wrapped in a LinearLayout, so the header's height can be
		// changed through LinearLayout.LayoutParams.
		m_HeaderContainer = inflater.inflate(R.layout.listview_header, null);
		m_HeaderArrow = (ImageView) m_HeaderContainer.findViewById(R.information.listview_header_arrow);
		m_HeaderProgressBar = (ProgressBar) m_HeaderContainer.findViewById(R.information.xlistview_header_progressbar);
		m_HeaderHint = (TextView) m_HeaderContainer.findViewById(R.information.listview_header_hint_textview);
		m_HeaderTime = (TextView) m_HeaderContainer.findViewById(R.information.listview_header_time);
		m_HeaderView = new LinearLayout(context);
		// 初始高度为0，头部不可见
		m_HeaderView.addView(m_HeaderContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// 展开到内容的高度时松开即刷新
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		View headerContent = m_HeaderContainer.findViewById(R.information.listview_header_content);
		// Measured once with no constraints; the inner content's natural height becomes the pull
		// distance that arms a refresh, while the container itself starts at height 0.
		m_HeaderContainer.measure(unspecified, unspecified);
		m_nHeaderHeight = headerContent.getMeasuredHeight();

		m_FooterView = inflater.inflate(R.layout.listview_footer, null);
		m_FooterContent = m_FooterView.findViewById(R.information.listview_footer_content);
		m_FooterProgressBar = (ProgressBar) m_FooterView.findViewById(R.information.listview_footer_progressbar);
		m_FooterHint = (TextView) m_FooterView.findViewById(R.information.listview_footer_hint_textview);
		m_FooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Hides the footer content at once, since loading starts disabled.
		updateFooter();

		// Registers the list for its own scroll callbacks, which switch the footer hint and start
		// loading at the bottom.
		super.setOnScrollListener(this);
	}

	/**
	 * 是否显示下拉刷新的头部
	 */
	public void setHead(boolean head) {
		if (head && !m_bHeadAdded) {
			// Added as a non-selectable header; the flag keeps the same view from being added
			// twice.
			addHeaderView(m_HeaderView, null, false);
			m_bHeadAdded = true;
		} else if (!head && m_bHeadAdded) {
			removeHeaderView(m_HeaderView);
			m_bHeadAdded = false;
		}
	}

	/**
	 * true加入加载更多的底部；false时底部不再加载(removeFoot把它移出列表)
	 */
	public void setFoot(boolean foot) {
		// setFoot(false) only disables loading and hides the footer content; the view stays in the
		// list until removeFoot.
		m_bFoot = foot;
		if (foot && !m_bFootAdded) {
			addFooterView(m_FooterView, null, false);
			m_bFootAdded = true;
		}
		updateFooter();
	}

	/**
	 * 把底部移出列表
	 */
	public void removeFoot() {
		if (m_bFootAdded) {
			removeFooterView(m_FooterView);
			m_bFootAdded = false;
		}
	}

	/**
	 * 是否可以加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		m_bPullLoad = enable;
		updateFooter();
	}

	public void setXListViewListener(IXListViewListener listener) {
		m_Listener = listener;
	}

	/**
	 * 刷新结束，收起头部
	 */
	public void stopRefresh() {
		if (m_bRefreshing) {
			m_bRefreshing = false;
			setHeaderVisibleHeight(0);
		}
	}

	/**
	 * 加载更多结束
	 */
	public void stopLoadMore() {
		if (m_bLoading) {
			m_bLoading = false;
			updateFooter();
		}
	}

	/**
	 * 上次更新时间
	 */
	public void setRefreshTime(String time) {
		m_HeaderTime.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Takes the first position from the current event when no DOWN was recorded, so the first
		// MOVE does not jump.
		if (m_fLastY == -1) {
			m_fLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			m_fLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - m_fLastY;
			m_fLastY = ev.getRawY();
			int visible = getHeaderVisibleHeight();
			// 在列表顶部下拉(或已展开时上推)改变头部高度
			if (m_bHeadAdded && !m_bRefreshing && getFirstVisiblePosition() == 0
					&& (visible > 0 || deltaY > 0)) {
				// Finger movement is damped: 90 pixels of pull opens 50 pixels of header.
				setHeaderVisibleHeight((int) (visible + deltaY / OFFSET_RADIO));
				// Keeps the list pinned at the top while the header grows.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			m_fLastY = -1;
			if (m_bHeadAdded && !m_bRefreshing) {
				// Only a real release past the content height starts a refresh; a cancel or a
				// short pull folds the header back to 0.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP
						&& getHeaderVisibleHeight() > m_nHeaderHeight) {
					startRefresh();
				} else {
					setHeaderVisibleHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		m_nScrollState = scrollState;
		// 滚动停在底部时加载更多
		if (scrollState == SCROLL_STATE_IDLE && isFooterShown()) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The hint shows the ready text while a finger drags with the footer visible and the
		// normal text otherwise; comparing with m_bFooterReady keeps the text from being set on
		// every scroll frame.
		if (!m_bLoading && m_bFoot && m_bPullLoad) {
			boolean ready = m_nScrollState == SCROLL_STATE_TOUCH_SCROLL && isFooterShown();
			if (ready != m_bFooterReady) {
				m_bFooterReady = ready;
				m_FooterHint.setText(ready ? R.string.listview_footer_hint_ready
						: R.string.listview_footer_hint_normal);
			}
		}
	}

	private boolean isFooterShown() {
		// getCount includes header and footer rows, so with the footer added the last position is
		// the footer itself.
		return m_bFootAdded && getCount() > 0
				&& getLastVisiblePosition() == getCount() - 1;
	}

	private void startRefresh() {
		m_bRefreshing = true;
		setHeaderState(STATE_LOADING);
		setHeaderVisibleHeight(m_nHeaderHeight);
		if (m_Listener != null) {
			m_Listener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Blocks a second request while one is running, and any request while the footer is absent
		// or disabled.
		if (m_bFootAdded && m_bFoot && m_bPullLoad && !m_bLoading) {
			m_bLoading = true;
			updateFooter();
			if (m_Listener != null) {
				m_Listener.onLoadMore();
			}
		}
	}

	private int getHeaderVisibleHeight() {
		// The visible height is the container's layout height, not its measured height.
		return m_HeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		// Upward pulls past fully closed are clamped to 0.
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) m_HeaderContainer.getLayoutParams();
		lp.height = height;
		m_HeaderContainer.setLayoutParams(lp);
		// During a refresh the LOADING state is kept, so opening the header to its content height
		// does not turn it back to NORMAL.
		if (!m_bRefreshing) {
			setHeaderState(height > m_nHeaderHeight ? STATE_READY : STATE_NORMAL);
		}
	}

	private void setHeaderState(int state) {
		// An unchanged state returns early, so the arrow and hint are not reset on every move
		// event.
		if (state == m_nHeaderState) {
			return;
		}
		m_nHeaderState = state;
		if (state == STATE_LOADING) {
			m_HeaderArrow.setVisibility(View.INVISIBLE);
			m_HeaderProgressBar.setVisibility(View.VISIBLE);
			m_HeaderHint.setText(R.string.listview_header_hint_loading);
		} else {
			m_HeaderProgressBar.setVisibility(View.INVISIBLE);
			m_HeaderArrow.setVisibility(View.VISIBLE);
			// 箭头朝下：下拉刷新；朝上：松开刷新
			m_HeaderArrow.setRotation(state == STATE_READY ? 180f : 0f);
			m_HeaderHint.setText(state == STATE_READY ? R.string.listview_header_hint_ready
					: R.string.listview_header_hint_normal);
		}
	}

	// 底部：不能加载时隐藏内容，加载中显示进度条
	private void updateFooter() {
		// With either flag off the content is hidden, but the footer view keeps its place in the
		// list.
		if (!m_bFoot || !m_bPullLoad) {
			m_FooterContent.setVisibility(View.GONE);
			return;
		}
		m_FooterContent.setVisibility(View.VISIBLE);
		if (m_bLoading) {
			m_FooterHint.setVisibility(View.INVISIBLE);
			m_FooterProgressBar.setVisibility(View.VISIBLE);
		} else {
			m_FooterProgressBar.setVisibility(View.INVISIBLE);
			m_FooterHint.setVisibility(View.VISIBLE);
			m_FooterHint.setText(R.string.listview_footer_hint_normal);
			// Resetting the flag lets onScroll switch the hint to ready again on the next drag.
			m_bFooterReady = false;
		}
	}
}
