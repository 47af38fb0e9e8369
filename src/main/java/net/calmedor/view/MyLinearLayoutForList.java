/*
 * Adds each adapter item to this layout as a row and makes the whole row clickable with one shared
 * listener. setOnClickListener stores the listener rather than attaching it to the layout, so it
 * must be set before setAdapter binds. clean removes all rows and resets the append index.
 */
package net.calmedor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class MyLinearLayoutForList extends LinearLayout {
	public BaseAdapter adapter;
	public OnClickListener mOnClickListener = null;
	private int lastCount = 0;// 以前存在的数据分组

	public MyLinearLayoutForList(Context context) {
		super(context);
	}

	public MyLinearLayoutForList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The listener is read at bind time, so rows bound earlier keep the old one. Appended batches
	 * start at lastCount, for example at 3 after an appended batch of 3.
	 */
	public void bindLinearLayout(boolean isforst) {
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View v = adapter.getDropDownView(i, null, null);
			v.setOnClickListener(mOnClickListener);
			if (isforst) {
				addView(v, i);
			} else {
				addView(v, lastCount);
				lastCount = lastCount + 1;
			}
		}
		Log.v("countTAG",  count+"");
	}

	/**
	 * 清空绑定的数据
	 */
	public void clean() {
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
