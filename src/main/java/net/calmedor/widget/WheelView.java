/*
 * Draws the adapter's items stacked vertically and clipped to the padded area, with the current
 * item centred and its neighbours above and below. The fractional scrollingOffset shifts every row
 * by part of a row during an animated spin. scroll drives a ValueAnimator whose value counts the
 * items passed; each frame moves currentItem through setCurrentItem, which notifies change
 * listeners, and keeps the fraction for drawing. The end callback settles on the target and
 * notifies scroll listeners. Item views come from the adapter per draw slot and are offered back
 * as the convert view on the next draw, so slot numbering must stay stable between draws.
 */
package net.calmedor.widget;

import java.util.ArrayList;
import java.util.List;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

/**
 * 轮盘（老虎机的转轮）：竖直排列适配器的各项，当前项在正中，上下各露出一项。
 * scroll 在给定时间内转过若干项，开始和结束时通知滚动监听，当前项每次改变时通知改变监听，
 * 结束时停在转到的那一项上。setCyclic(true) 时首尾相接。
 */
public class WheelView extends View {

	/** 可见的项数 */
	private static final int VISIBLE_ITEMS = 3;

	private WheelViewAdapter viewAdapter;

	private int currentItem = 0;

	private boolean isCyclic = false;

	/** 相对当前项的偏移，以项为单位，在 (-1, 1) 之间 */
	private float scrollingOffset = 0;

	private ValueAnimator animator;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	/** 适配器创建项时的父布局 */
	private LinearLayout itemsLayout;

	/** 复用的项视图，按绘制的位置存放 */
	private List<View> itemViews = new ArrayList<View>();

	public WheelView(Context context) {
		super(context);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		itemViews.clear();
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项；循环时序号按项数取模，不循环时超出范围的序号不处理
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		if (isCyclic) {
			// Keeps the index in 0..count-1 for negative values too: with count 5, index -2 gives
			// ((-2 % 5) + 5) % 5 = 3, and index 7 gives 2.
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		// Listeners fire only on a real change, so animation frames that land on the same item
		// send nothing.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/**
	 * 在 time 毫秒内转过 itemsToScroll 项（负数向上转），结束时当前项为开始时的项加 itemsToScroll
	 * （循环时取模，不循环时限制在首尾之间）。正在转动时先把上一次转动直接转到终点。
	 */
	public void scroll(final int itemsToScroll, int time) {
		// Ending the previous animator runs its end callback, which moves the wheel to that spin's
		// target before this spin reads currentItem as its start.
		if (animator != null) {
			animator.end();
		}
		final int start = currentItem;
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingStarted(this);
		}
		// The animated value runs from 0 to itemsToScroll items; the decelerating interpolator
		// passes items quickly at first and slowly near the end.
		animator = ValueAnimator.ofFloat(0f, itemsToScroll);
		animator.setDuration(time);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				// The whole part is the number of items already passed, truncated toward zero: 2.6
				// gives 2 and -1.4 gives -1.
				int passed = (int) value;
				moveTo(start + passed);
				// The fraction is kept only when the wheel really reached start + passed; a
				// non-cyclic wheel held at an end gets offset 0, so it does not drift past its
				// first or last item.
				scrollingOffset = isCyclic || currentItem == start + passed ? value - passed : 0;
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Cleared first so a later scroll does not end an animator that has already
				// finished; moveTo then leaves the wheel resting exactly on the target item.
				animator = null;
				scrollingOffset = 0;
				moveTo(start + itemsToScroll);
				invalidate();
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(WheelView.this);
				}
			}
		});
		animator.start();
	}

	/** 转到某项，不循环时限制在首尾之间 */
	private void moveTo(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		if (!isCyclic) {
			// Clamps a non-cyclic target: with 10 items, 12 becomes 9 and -3 becomes 0, where
			// setCurrentItem would otherwise ignore it.
			index = Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, index));
		}
		setCurrentItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0, height = 0;
		// Measuring uses item 0 in slot 0, which also stores that view as slot 0's convert view
		// for the next draw.
		View item = getItemView(0, 0);
		if (item != null) {
			measureItem(item, 0);
			width = item.getMeasuredWidth();
			// Three rows tall: a 40-pixel item gives 120 pixels before the vertical padding is
			// added.
			height = item.getMeasuredHeight() * VISIBLE_ITEMS;
		}
		width += getPaddingLeft() + getPaddingRight();
		height += getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		if (itemHeight <= 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// Fractional position of the centre row: currentItem 4 with offset 0.3 gives 4.3, and base
		// is 4.
		float position = currentItem + scrollingOffset;
		int base = (int) Math.floor(position);
		// Half the rows that fit, plus two, covers the rows partly visible at both edges while
		// scrolling. With 120 pixels of content and 40-pixel rows this gives 3, so items base-3 to
		// base+3 are drawn.
		int range = contentHeight / itemHeight / 2 + 2;
		float centerY = getPaddingTop() + contentHeight / 2f;

		canvas.save();
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + contentWidth,
				getPaddingTop() + contentHeight);
		int slot = 0;
		for (int i = base - range; i <= base + range; i++) {
			int index = i;
			// A cyclic wheel wraps the index as setCurrentItem does; a non-cyclic wheel asks for
			// the empty item (index -1) outside 0..count-1.
			if (isCyclic) {
				index = ((i % count) + count) % count;
			} else if (i < 0 || i >= count) {
				index = -1;
			}
			// Slots count from 0 on every draw, so each screen row reuses the view it got on the
			// previous draw.
			View item = getItemView(index, slot++);
			if (item == null) {
				continue;
			}
			measureItem(item, itemHeight);
			item.layout(0, 0, item.getMeasuredWidth(), item.getMeasuredHeight());
			canvas.save();
			canvas.translate(getPaddingLeft() + (contentWidth - item.getMeasuredWidth()) / 2f,
					centerY - itemHeight / 2f + (i - position) * itemHeight);
			item.draw(canvas);
			canvas.restore();
		}
		canvas.restore();
	}

	/** 一项的高度：项视图指定的高度，否则为可见高度的三分之一 */
	private int getItemHeight() {
		// Measured without a forced height, so the item's own positive layout height wins.
		View item = getItemView(0, 0);
		if (item != null) {
			measureItem(item, 0);
			if (item.getMeasuredHeight() > 0) {
				return item.getMeasuredHeight();
			}
		}
		// Fallback when the item has no height: with 150 pixels of content each row is 50.
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / VISIBLE_ITEMS;
	}

	/**
	 * 取得第 index 项的视图（index 为 -1 时取空白项），复用第 slot 个位置上次的视图
	 */
	private View getItemView(int index, int slot) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return null;
		}
		// The view this slot returned before, or null the first time, is offered to the adapter
		// for reuse.
		View cached = slot < itemViews.size() ? itemViews.get(slot) : null;
		View view = index < 0 ? viewAdapter.getEmptyItem(cached, itemsLayout)
				: viewAdapter.getItem(index, cached, itemsLayout);
		if (view != null) {
			// Pads the list with nulls so the slot can be set even when it lies beyond the current
			// size.
			while (itemViews.size() <= slot) {
				itemViews.add(null);
			}
			itemViews.set(slot, view);
		}
		return view;
	}

	/** 按项视图的布局参数测量；height 大于 0 时使用该高度 */
	private void measureItem(View item, int height) {
		ViewGroup.LayoutParams lp = item.getLayoutParams();
		int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int widthSpec;
		// Width comes from the item's fixed layout width, else the full content width, else stays
		// unconstrained while the wheel has no width yet.
		if (lp != null && lp.width > 0) {
			widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
		} else if (contentWidth > 0) {
			widthSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY);
		} else {
			widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		int heightSpec;
		// A positive height forces every row to the same height; otherwise the item's layout
		// height is used, else whatever height the item asks for.
		if (height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		} else if (lp != null && lp.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		item.measure(widthSpec, heightSpec);
	}
}
