/*
 * Shows one picture, named by the "wbimageurl" extra, with touch handling, plus a back image that
 * closes the screen. onCreate posts a delayed task that measures the top bar and then asks
 * AsyncImageLoader for the bitmap. If the bitmap comes back at once the view is set up right away;
 * otherwise a placeholder is shown and the load callback does the same setup later. Setup fills
 * MultiTouch's bitmap and display metrics, calls minZoom with the bar height and then center, and
 * applies the resulting matrix.
 */
package net.dortetra.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import net.calmedor.activity.BaseActivity;
import net.calmedor.activity.R;
import net.calmedor.util.AsyncImageLoader;
import net.calmedor.util.MultiTouch;

public class WeiboImageActivity extends BaseActivity {

	private ImageView m_weibo_back = null;

	private RelativeLayout weibo_image_top = null;

	private ImageView m_weibo_image = null;

	private ProgressBar weibo_loadingbar = null;

	private String imageurl = "";

	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	private int top_height = 30;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_context_imageview);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getString yields null when the key is absent, so imageurl can end up null; with no
			// extras at all it keeps its initial value.
			imageurl = bundle.getString("wbimageurl");
		}

		m_weibo_back = (ImageView) findViewById(R.id.weibo_title_back);
		m_weibo_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 使用延迟加载方式
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				weibo_image_top = (RelativeLayout) findViewById(R.id.weibo_image_top);
				// The runnable runs 30 ms after onCreate so the bar has a chance to be laid out
				// first; a view that is not yet laid out reports a height of 0, and that value
				// would then reach minZoom.
				top_height = weibo_image_top.getHeight();
				System.out.println("top_height=" + top_height);
				m_weibo_image = (ImageView) findViewById(R.id.weibo_imageview);
				weibo_loadingbar = (ProgressBar) findViewById(R.id.weibo_loadingbar);
				final MultiTouch multiTouch = new MultiTouch(m_weibo_image);
				// General way to be in a thread to read the Internet pictures
				Bitmap weibo_imageDrawable = asyncImageLoader.loadDrawable(imageurl,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl) {
								m_weibo_image.setImageBitmap(imageDrawable);
								weibo_loadingbar.setVisibility(View.INVISIBLE);
								multiTouch.bitmap = imageDrawable;
								m_weibo_image.setOnTouchListener(multiTouch);
								// ImageView Display Size and display characteristics
								m_weibo_image.setScaleType(ImageView.ScaleType.MATRIX);
								multiTouch.dm = new DisplayMetrics();
								getWindowManager().getDefaultDisplay().getMetrics(
										multiTouch.dm);
								// Set the minimum zoom
								multiTouch.minZoom(top_height);
								// At the center of the picture
								multiTouch.center();
								m_weibo_image.setImageMatrix(multiTouch.matrix);
							}
						});
				// A null result means the bitmap is not ready yet: the placeholder is shown, the
				// loading bar stays visible and no touch listener is attached until imageLoaded
				// runs. That callback repeats the else branch's setup, so the two must be changed
				// together.
				if (weibo_imageDrawable == null) {
					multiTouch.bitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.detail_pic_loading);
					m_weibo_image.setImageDrawable(getResources().getDrawable(
							R.drawable.detail_pic_loading));
				} else {
					m_weibo_image.setImageBitmap(weibo_imageDrawable);
					weibo_loadingbar.setVisibility(View.INVISIBLE);
					multiTouch.bitmap = weibo_imageDrawable;
					m_weibo_image.setOnTouchListener(multiTouch);
					// ImageView Display Size and display characteristics
					m_weibo_image.setScaleType(ImageView.ScaleType.MATRIX);
					multiTouch.dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(
							multiTouch.dm);
					// Set the minimum zoom
					multiTouch.minZoom(top_height);
					// At the center of the picture
					multiTouch.center();
					m_weibo_image.setImageMatrix(multiTouch.matrix);
				}
			}
		}, 30);
	}

}
