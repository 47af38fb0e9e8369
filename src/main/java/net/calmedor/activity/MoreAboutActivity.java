/*
 * Builds the about screen by inflating more_about_layout into BaseActivity's homeLayout and
 * setting the title; touches on the back button go through the shared m_OnTouchlistener, and the
 * callback assigned here switches on m_SelectedItemID to choose the action.
 */
package net.calmedor.activity;

import android.os.Bundle;
import android.widget.TextView;

import net.calmedor.view.LinearLayoutC;

/**
 * Shows more_about_layout with the about title; swipes do nothing and the top back button finishes
 * the activity.
 */
public class MoreAboutActivity extends BaseActivity 
{
	private TextView top_title;// 标题的文字
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(homeLayout);
		layoutC = (LinearLayoutC)getLayoutInflater().inflate(R.layout.more_about_layout, null, false);
		homeLayout.addView(layoutC);	
		
		top_title = (TextView) layoutC.findViewById(R.id.top_title);
		top_title.setText(R.string.more_set_item_about);
		// Only top_back is given the listener, so it is the only id the click callback can see.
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
