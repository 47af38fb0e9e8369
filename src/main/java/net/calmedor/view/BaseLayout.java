/*
 * Root layout that shows every touch event to an optional InterceptTouch before normal dispatch.
 */
package net.calmedor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 页面的根布局。每个触摸事件先交给 intercept（用于翻页、下滑关闭等手势），再照常分发给子控件。
 * 即使没有子控件处理按下事件，也会继续收到后面的移动和抬起事件。
 */
public class BaseLayout extends LinearLayout {

	public InterceptTouch intercept;

	public BaseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (intercept != null) {
			intercept.interceptRun(ev);
		}
		super.dispatchTouchEvent(ev);
		// Returning true whatever the children do keeps this view the target of the whole gesture.
		return true;
	}

	public static interface InterceptTouch {
		public void interceptRun(MotionEvent ev);
	}
}
