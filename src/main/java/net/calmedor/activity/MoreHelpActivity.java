/*
 * Builds the help screen the same way as the about screen: more_help_layout is inflated into
 * homeLayout, two views share m_OnTouchlistener, and the callback set afterwards picks the action
 * from m_SelectedItemID.
 */
package net.calmedor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import net.calmedor.view.LinearLayoutC;

/**
 * Shows more_help_layout with the user guide title; help_top_guide opens the guide again (type 1) and the top
 * back button finishes the activity.
 */
public class MoreHelpActivity extends BaseActivity 
{
	private TextView top_title;// 标题的文字
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(homeLayout);
		layoutC = (LinearLayoutC)getLayoutInflater().inflate(R.layout.more_help_layout, null, false);
		homeLayout.addView(layoutC);	
		
		top_title = (TextView) layoutC.findViewById(R.id.top_title);
		top_title.setText(R.string.more_set_item_userguide);
		layoutC.findViewById(R.id.top_back).setOnTouchListener(m_OnTouchlistener);
		// A view that should react needs both this registration and a case in onTouchUpToClick
		// below.
		layoutC.findViewById(R.id.help_top_guide).setOnTouchListener(m_OnTouchlistener);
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
				case R.id.help_top_guide:// 再次查看新手引导
					m_Bundle = new Bundle();
					m_Bundle.putInt("type", 1);
					// This activity is not finished, so backing out of the guide returns to the
					// help screen.
					startActivity(new Intent(MoreHelpActivity.this, GuideActivity.class));
					break;
				default:break;
				}
			}
		};
	} // end -- onCreate()

}
