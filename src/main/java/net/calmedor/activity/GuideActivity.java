/*
 * Shows a swipeable series of guide images in a ViewFlipper, with one dot indicator per image
 * below it. onCreate inflates the layout and calls init, which adds one page and one dot for each
 * entry of imgRes. The touch-up callback turns pages through gestureTurnLeftCmd or
 * gestureTurnRightCmd, which keep m_nNowPage in step with the flipper. When a turn's outgoing
 * animation ends, the dot of the shown page is lit and the old one cleared. The "type" value in
 * the intent's "bundle" extra selects first-run mode (0) or viewing mode (1).
 */
package net.calmedor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import net.calmedor.view.LinearLayoutC;

public class GuideActivity extends BaseActivity {
	
	
	/**
	 * Index of the page on screen, from 0 to m_nMaxSize - 1; only the two turn methods change it.
	 */
	private int m_nNowPage = 0;
	private int m_nMaxSize = 1;
	/**
	 * Dot lit last; the animation-end listener clears this dot before lighting the new one.
	 */
	private int historyIndex = 0;
	public int[] imgRes = { R.drawable.guide_one, R.drawable.guide_two,R.drawable.guide_three, R.drawable.guide_four,
			R.drawable.guide_five };
	
	private Bundle  m_Bundle;
	private LinearLayout layout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(homeLayout);
		m_Bundle = getIntent().getBundleExtra("bundle");
		// In first-run mode, back-key finish and the down gesture are switched off, while viewing
		// mode enables the down gesture.
		if(m_Bundle.getInt("type") == 0)
		{
			setbSupportKeyBackFinish(false);
			setSupportDownGesture(false);
		}
		else
		{
			setSupportDownGesture(true);
		}
		setSupportTurnPage(true);
		layoutC = (LinearLayoutC) getLayoutInflater().inflate(R.layout.guide_main_layout, null,false);		
		homeLayout.addView(layoutC);		
		
		m_Flipper = (ViewFlipper) layoutC.findViewById(R.id.guide_fliper);
		layout =  (LinearLayout) layoutC.findViewById(R.id.guide_point);
		init();
		
		
		
		m_OnTouchUpCallback = new OnTouchUpCallback()
		{
			@Override
			public void onTouchUpToTurn(boolean bNext) {
				if(bNext){
					// A forward swipe turns only while a later page exists: with five images,
					// pages 0 to 3 turn forward and page 4 plays a shake.
					if(m_nNowPage + 1 < m_nMaxSize)
					{
						gestureTurnLeftCmd();
					}
					else
					{
						m_Flipper.startAnimation(AnimationUtils.loadAnimation(GuideActivity.this, R.anim.right_shake));
					}
				}
				else {
					// On the first page, a backward swipe shakes the flipper instead of turning.
					if(m_nNowPage != 0)
					{
						gestureTurnRightCmd();
					}
					else
					{
						m_Flipper.startAnimation(AnimationUtils.loadAnimation(GuideActivity.this, R.anim.left_shake));	
					}
				}
			}

			@Override
			public void onTouchUpToClick() {}
			
		};
		
	}
	
	private void init()
	{
		m_nMaxSize = imgRes.length;		
		for(int i=0;i<m_nMaxSize;i++)
		{
			// Only the last image gets the visible exit button.
			if(i != m_nMaxSize-1)
			{
				m_Flipper.addView(addTextView(R.layout.guide_bg_layout,imgRes[i],false));					
			}
			else
			{
				m_Flipper.addView(addTextView(R.layout.guide_bg_layout,imgRes[i],true));						
			}
			layout.addView(getPointImageView());
		}
		// Lights the first dot to match page 0.
		ImageView view = (ImageView) layout.getChildAt(0);
		view.setImageResource(R.drawable.guide_hadfocur);
	}
	
	private View getPointImageView()
	{
		ImageView view = new ImageView(GuideActivity.this);
		LinearLayout.LayoutParams lp_Info = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp_Info.leftMargin = dipToPixels(GuideActivity.this, 5);
		view.setLayoutParams(lp_Info);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setImageResource(R.drawable.guide_notfocur);
		return view;
	}
	
	private void gestureTurnLeftCmd()
	{
		m_Flipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.push_left_in));
		// The out animation carries the listener that moves the lit dot, so the dots update only
		// after the turn's animation ends.
		m_Flipper.setOutAnimation(getAnimationTranslate(R.anim.push_left_out));
		m_Flipper.showNext();		
		m_nNowPage ++;	
	}
	
	private void gestureTurnRightCmd()
	{		
		m_Flipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.push_right_in));
		m_Flipper.setOutAnimation(getAnimationTranslate(R.anim.push_right_out));
		m_Flipper.showPrevious();
		m_nNowPage --;
	}
	
	public Animation getAnimationTranslate(int id)
	{
		Animation myAnimation_Alpha =  AnimationUtils.loadAnimation(this,id);
		myAnimation_Alpha.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Reads the shown page from the flipper rather than m_nNowPage; after turning from
				// page 1 to 2, dot 1 is cleared and dot 2 lit.
				int index = m_Flipper.indexOfChild(m_Flipper.getCurrentView());
				
				ImageView historyView = (ImageView) layout.getChildAt(historyIndex);
				historyView.setImageResource(R.drawable.guide_notfocur);
				
				ImageView view = (ImageView) layout.getChildAt(index);
				view.setImageResource(R.drawable.guide_hadfocur);
				
				historyIndex = index;
			}
		});
		return myAnimation_Alpha;		
	}
	
	private View addTextView(int id,int imgId,boolean bEnd)
	{
		RelativeLayout layout = new RelativeLayout(this);
		layout = (RelativeLayout) getLayoutInflater().inflate(id, null,false);
		ImageView bgView = (ImageView)layout.findViewById(R.id.guide_img);
		bgView.setImageResource(imgId);
		if(bEnd){
			Button btn = (Button)layout.findViewById(R.id.guide_go_btn);
			// Viewing mode relabels the button; first-run mode keeps the layout's own text.
			if(m_Bundle.getInt("type") == 1)//查看
				btn.setText("知道了");
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// First run opens HomeActivity before finishing; viewing mode just closes the
					// guide.
					if(m_Bundle.getInt("type") == 0){//first
						Intent intent = new Intent(GuideActivity.this,HomeActivity.class);
						startActivity(intent);
						finish();
					}
					else{
						finish();
					}
				}
			});
		}
		return layout;
	}
}
