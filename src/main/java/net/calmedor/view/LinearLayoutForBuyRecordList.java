/*
 * Adds each adapter item to this layout as a new child view. clean removes all children and resets
 * the index where appended batches go.
 */
package net.calmedor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 购买彩信息列表
 */
public class LinearLayoutForBuyRecordList extends LinearLayout {
	public BaseAdapter adapter;
	public OnClickListener mOnClickListener = null;
	private int lastCount = 0;// 以前存在的数据分组

	public LinearLayoutForBuyRecordList(Context context) {
		super(context);
	}

	public LinearLayoutForBuyRecordList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * isforst true puts item i at child index i. Otherwise items go at lastCount, which only this
	 * branch advances, so after clean, batches of 2 and 3 fill indexes 0-1 and then 2-4.
	 */
	public void bindLinearLayout(boolean isforst) {
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View v = adapter.getDropDownView(i, null, null);
			if (isforst) {
				addView(v, i);
			} else {
				addView(v, lastCount);
				lastCount = lastCount + 1;
			}
		}
	}

	/**
	 * 清空绑定的数据
	 */
	public void clean() {
		// Resetting here makes the next appended batch start at the top again.
		lastCount = 0;
		removeAllViews();
	}

	public BaseAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(BaseAdapter adapter, boolean isforst) {
		this.adapter = adapter;
		bindLinearLayout(isforst);
	}

	@Override
	public void setOnClickListener(OnClickListener mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
	}

	public OnClickListener getOnClickListener() {
		return mOnClickListener;
	}
}
