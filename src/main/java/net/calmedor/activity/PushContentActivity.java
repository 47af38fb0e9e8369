/*
 * Shows a web page in a WebView placed inside the base class's home layout, under a title bar. The
 * back control's touches go to the base class listener, and the click callback finishes the
 * activity when the selected id is the back control.
 */
package net.calmedor.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import net.calmedor.view.LinearLayoutC;

public class PushContentActivity extends BaseActivity 
{
	private WebView mWebView;
	private TextView tvTopTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(homeLayout);
		layoutC = (LinearLayoutC)getLayoutInflater().inflate(R.layout.push_content_layout, null, false);
		// The inflated layout is added to homeLayout, the content view, before the lookups, so the
		// activity-wide findViewById below can find the web view.
		homeLayout.addView(layoutC);	
		
		/** 初始化控件(design自定) */
		mWebView = (WebView)findViewById(R.id.webviewPushDateil);
		/** 加载HTML页面 */
		mWebView.loadUrl("http://www.baidu.com");
		mWebView.reload();
		mWebView.setVisibility(View.VISIBLE);
		
		/** 初始化layout */
		tvTopTitle = (TextView) layoutC.findViewById(R.id.top_title);
		tvTopTitle.setText(R.string.more_set_item_push_detail);
		layoutC.findViewById(R.id.top_back).setOnTouchListener(m_OnTouchlistener);
		
		
		m_OnTouchUpCallback = new OnTouchUpCallback()
		{
			
			@Override
			public void onTouchUpToTurn(boolean bPageScrollNext){}

			@Override
			public void onTouchUpToClick() 
			{
				switch (m_SelectedItemID) 
				{
				case R.id.top_back:
					finish();
					break;
				default:break;
				}
			}

		};
	} // end -- onCreate()


}
