/*
 * Turns touch events on an ImageView into a transform matrix: one finger pans an enlarged image,
 * two fingers scale it around their midpoint. Each gesture starts again from the matrix saved at
 * its first touch, so changes are not added up. After every event the scale is clamped between the
 * fit-to-screen minimum and 4, the image is re-centred and the matrix is pushed to the view.
 */
package net.calmedor.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 图片的双指缩放和单指拖动。调用顺序：设置 bitmap、dm，然后 minZoom、center，再把 matrix 设给 ImageView。
 * image_status 在拖动放大后的图片或双指缩放时不为 0，此时页面不响应滑动翻页。
 */
public class MultiTouch implements View.OnTouchListener {

	public static final int NONE = 0;
	public static final int DRAG = 1;
	public static final int ZOOM = 2;

	/** 当前手势：NONE、DRAG 或 ZOOM */
	public static int image_status = NONE;

	private static final float MAX_SCALE = 4f;

	public Bitmap bitmap;
	public DisplayMetrics dm;
	public Matrix matrix = new Matrix();

	private ImageView m_imageView;
	private Matrix m_savedMatrix = new Matrix();
	private PointF m_start = new PointF();
	private PointF m_mid = new PointF();
	private float m_oldDist = 1f;
	private float m_minScale = 1f;
	private int m_topOffset = 0;

	public MultiTouch(ImageView imageView) {
		m_imageView = imageView;
		// The static status is shared by all instances, so a new one starts from NONE.
		image_status = NONE;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Until bitmap and dm are set, events are not consumed.
		if (bitmap == null || dm == null) {
			return false;
		}
		// ACTION_MASK strips the pointer index bits so a second finger's down is seen as
		// ACTION_POINTER_DOWN.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			m_savedMatrix.set(matrix);
			m_start.set(event.getX(), event.getY());
			// 只有放大后的图片才能拖动，否则单指滑动留给翻页
			image_status = getScale() > m_minScale * 1.01f ? DRAG : NONE;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			m_oldDist = spacing(event);
			// Fingers closer than 10 pixels start no zoom, which also avoids dividing by a
			// near-zero distance later.
			if (m_oldDist > 10f) {
				m_savedMatrix.set(matrix);
				m_mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				image_status = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (image_status == DRAG) {
				matrix.set(m_savedMatrix);
				matrix.postTranslate(event.getX() - m_start.x, event.getY() - m_start.y);
			} else if (image_status == ZOOM && event.getPointerCount() >= 2) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(m_savedMatrix);
					// The ratio is taken against the distance at the second finger's down; fingers
					// moving from 100 to 150 pixels apart give 1.5 times the saved matrix.
					float scale = newDist / m_oldDist;
					matrix.postScale(scale, scale, m_mid.x, m_mid.y);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			image_status = NONE;
			break;
		}
		checkScale();
		center();
		m_imageView.setImageMatrix(matrix);
		return true;
	}

	/**
	 * 按屏幕（减去顶部 topOffset）计算能完整显示图片的最小缩放比例，并缩放到该比例（不放大小图）
	 */
	public void minZoom(int topOffset) {
		m_topOffset = topOffset;
		// A 1000x2000 bitmap on a 720x1280 screen with offset 80 gives ratios 0.72 and 0.6, so the
		// minimum is 0.6; a bitmap smaller than the area stays at 1.
		float scale = Math.min((float) dm.widthPixels / bitmap.getWidth(),
				(float) (dm.heightPixels - topOffset) / bitmap.getHeight());
		m_minScale = scale < 1f ? scale : 1f;
		matrix.setScale(m_minScale, m_minScale);
	}

	/**
	 * 图片比显示区域小的方向上居中，大的方向上不留空白
	 */
	public void center() {
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		matrix.mapRect(rect);
		float width = rect.width();
		float height = rect.height();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels - m_topOffset;
		float dx = 0, dy = 0;
		if (height < screenHeight) {
			dy = (screenHeight - height) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < screenHeight) {
			dy = screenHeight - rect.bottom;
		}
		if (width < screenWidth) {
			dx = (screenWidth - width) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < screenWidth) {
			dx = screenWidth - rect.right;
		}
		matrix.postTranslate(dx, dy);
	}

	/** 缩放限制在最小比例和最大比例之间 */
	private void checkScale() {
		float scale = getScale();
		if (scale < m_minScale) {
			// setScale also drops any translation; center() afterwards moves the image back into
			// place.
			matrix.setScale(m_minScale, m_minScale);
		} else if (scale > MAX_SCALE) {
			matrix.postScale(MAX_SCALE / scale, MAX_SCALE / scale, m_mid.x, m_mid.y);
		}
	}

	private float getScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		// Reading only the X scale is enough because every scale applied here is uniform.
		return values[Matrix.MSCALE_X];
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
