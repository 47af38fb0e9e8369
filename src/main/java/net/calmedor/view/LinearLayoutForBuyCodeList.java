/*
 * Shows each adapter item as a fixed-height row inside this layout and wires every row's buy
 * button to one shared click listener. setOnClickListener only stores the listener, so call it
 * before setAdapter, which binds at once. clean removes all rows and resets the insertion index
 * for appended batches.
 */
package net.calmedor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import net.calmedor.activity.BaseActivity;
import net.calmedor.activity.R;

/**
 * 购买号码信息列表
 */
public class LinearLayoutForBuyCodeList extends LinearLayout {
	public BaseAdapter adapter;
	public OnClickListener mOnClickListener = null;
	private int lastCount = 0;// 以前存在的数据分组

	public LinearLayoutForBuyCodeList(Context context) {
		super(context);
	}

	public LinearLayoutForBuyCodeList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * With isforst true, item i goes at child index i. Otherwise it goes at lastCount, which then
	 * grows, so after clean, batches of 3 and then 2 land at 0-2 and 3-4.
	 */
	public void bindLinearLayout(boolean isforst) {
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			// Passing null as the convert view means every row is a new view.
			View v = adapter.getDropDownView(i, null, null);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, BaseActivity
							.dipToPixels(BaseActivity.BASE_ACTIVITY, 60.0F));
			layoutParams.topMargin = BaseActivity.dipToPixels(
					BaseActivity.BASE_ACTIVITY, 10.0F);
			v.setLayoutParams(layoutParams);
			// Each item layout must contain btn_buy. The tag is the index within this batch, not
			// within the whole layout.
			Button button = (Button) v.findViewById(R.id.btn_buy);
			button.setOnClickListener(mOnClickListener);
			button.setTag(i);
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
