/*
 * A LinearLayout with only the two standard constructors, adding no behaviour of its own.
 */
package net.calmedor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 放置页面内容的布局，各页面布局文件的根元素。
 */
public class LinearLayoutC extends LinearLayout {

	public LinearLayoutC(Context context) {
		super(context);
	}

	public LinearLayoutC(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
