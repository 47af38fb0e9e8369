/*
 * A plain ScrollView with the code and XML constructors, adding no behaviour of its own.
 */
package net.calmedor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 页面内容的滚动视图；BaseActivity 根据它的 getScrollY() 判断是否允许下滑关闭页面。
 */
public class MyScrollView extends ScrollView {

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
