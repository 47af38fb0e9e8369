/*
 * Shows one weibo post passed in the intent as a serialized WeiboInfo, with its author, text,
 * pictures and an optional retweeted post, and loads its comments one page at a time. Each page is
 * fetched on a WeiboComentsTask thread through getPageCommentInfos, which advances the shared page
 * number and fetched count only after a full parse. The task builds an adapter and messages
 * handler, which dismisses the loading dialog, decides whether the more row stays, attaches the
 * adapter and re-enables the more button. Clicks open the full-size image, forward or comment
 * through WeiboUpdater (or authorize first), close the screen, or restart paging from page 1.
 */
package net.dortetra.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import net.calmedor.activity.BaseActivity;
import net.calmedor.activity.R;
import net.calmedor.util.AsyncImageLoader;
import net.calmedor.util.NetworkUtil;
import net.calmedor.util.PublicFunc;
import net.calmedor.view.LinearLayoutC;
import net.calmedor.view.MyLinearLayoutForList;
import net.calmedor.view.MyScrollView;
import net.calmedor.vo.MyApplication;
import net.dortetra.util.AdapterWeibocomment;
import net.dortetra.util.WeiboInfo;
import net.dortetra.util.commentInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboItemActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Holds only the page fetched last, because each task run replaces it with the list
	 * getPageCommentInfos returns.
	 */
	public ArrayList<commentInfo> m_commentList = new ArrayList<commentInfo>();
	private MyLinearLayoutForList m_CommentLinearLayout;
	private AdapterWeibocomment adapterWeibocomment;
	private WeiboInfo wbInfo;
	private TextView m_tvMore;
	private RelativeLayout m_RelativeLayoutCommentMore;
	private ImageView m_imageRefresh;
	private ImageView m_imageComments;
	private ImageView m_imageForward;
	private ImageView m_imageBack;
	public TextView m_tvReatTime;
	public TextView m_tvUserName;
	public TextView m_tvContent;
	public ImageView m_imageUserHead;
	public ImageView m_imagePictures;
	public TextView m_tvTransmitNum;
	public TextView m_tvCommentNum;
	public TextView m_tvWeiboSource;
	public LinearLayout m_RelativeLayoutRetweet;
	public TextView m_tvRetweetcontent;
	public ImageView m_imageRetweetPictures;
	private ProgressBar m_pbloadingbar;
	/**
	 * Page size passed as the count argument of each comment request.
	 */
	private int m_nCommentsSize=20;
	/**
	 * Next 1-based page to request; refresh puts it back to 1.
	 */
	private int m_nCommentsPage=1;
	/**
	 * Comment total taken from wbInfo, 0 when that string is null or empty; compared with
	 * m_countAddComment to decide the more row.
	 */
	private int m_countComment=0;
	/**
	 * Comments fetched since the screen opened or since the last refresh.
	 */
	private int m_countAddComment=0;
	/**
	 * Last started page load; refresh checks isAlive on it so two loads do not overlap from that
	 * button.
	 */
	private WeiboComentsTask comentsTask;
	public String m_weiboid;
	public String m_weiboContent;
	public String m_retweetWeiboid;
	public String m_retweetWeiboContent;
	/**
	 * Sent by the task as message what; handleMessage does not read it, so every message it gets
	 * is handled the same way.
	 */
	private final int megID=301;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(homeLayout);
		//////////////////////////////////加载Layout视图//////////////////////////////////////
		layoutC = (LinearLayoutC) getLayoutInflater().inflate(
				R.layout.weibo_context, null, false);
		// The inflated layout must be added before the findViewById calls below, since they search
		// the activity's attached views.
		homeLayout.addView(layoutC);
		this.setScrollView((MyScrollView) layoutC.findViewById(R.id.weibo_info_scrollview));

		//////////////////////////////////加载Layout视图数据//////////////////////////////////////
		wbInfo = (WeiboInfo)this.getIntent().getExtras().getSerializable("wbInfo");
		m_weiboid=wbInfo.getWeiboID();
		m_weiboContent=wbInfo.getText();
		m_retweetWeiboid=wbInfo.getRetweetWeiboID();
		m_retweetWeiboContent=wbInfo.getRetweetText();
		String count=wbInfo.getComment();
		// A non-numeric count string makes Integer.parseInt throw NumberFormatException here.
		if(count==null||"".equals(count))
			m_countComment=0;
		else
			m_countComment=Integer.parseInt(count);

		m_CommentLinearLayout=(MyLinearLayoutForList) findViewById(R.id.weibo_info_comments_list);
		m_tvMore=(TextView) findViewById(R.id.tvmore);
		m_pbloadingbar=(ProgressBar) findViewById(R.id.pbloadingbar);
		m_RelativeLayoutCommentMore=(RelativeLayout) findViewById(R.id.weibo_more);
		m_RelativeLayoutCommentMore.setOnClickListener(this);
		///////////////////////////////////////////////////////////
		m_OnTouchUpCallback = new OnTouchUpCallback() {
			@Override
			public void onTouchUpToTurn(boolean bIsTurnToRight) {
			}
			@Override
			public void onTouchUpToClick() {
				int iID = m_SelectedItemID;
			}
		};
		// showWeiboInfo must run first: it assigns the four bottom-menu image fields that
		// setListeners dereferences.
		showWeiboInfo();
		setListeners();	         
		//开启任务获取微博相关评论
		handler.postDelayed(new Runnable() {
			public void run() {
				if (NetworkUtil.checkAndSetNetwork()) {
					comentsTask = new WeiboComentsTask();
					comentsTask.start();
					//////////////////////////////////弹出“等待视图”/////////////
					Message msg = new Message();
					Bundle bundle_ = new Bundle();
					bundle_.putInt("action1", DIALOG_ACTION_LOADING);
					msg.what = MESSAGE_DIALOG;
					msg.obj = getHomeLayout();
					msg.setData(bundle_);
					BASE_ACTIVITY.getHandler().sendMessage(msg);
				} else {
					Toast.makeText(WeiboItemActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
				}
			}
		}, 50);
	}
	private void setListeners() {
		m_imageBack.setOnClickListener(this);
		m_imageForward.setOnClickListener(this);
		m_imageComments.setOnClickListener(this);
		m_imageRefresh.setOnClickListener(this);
	}
	/**
	 * Fills the header views from wbInfo, loads the head and picture images, and shows or hides
	 * the retweet block.
	 */
	private void showWeiboInfo() {
		//初始化所有视图元素
		m_imageBack=(ImageView) findViewById(R.id.weibo_bottom_menu_back);
		m_imageForward=(ImageView) findViewById(R.id.weibo_bottom_menu_forward);
		m_imageComments=(ImageView) findViewById(R.id.weibo_bottom_menu_comments);
		m_imageRefresh=(ImageView) findViewById(R.id.weibo_bottom_menu_refresh);
		m_tvReatTime=(TextView) findViewById(R.id.creatTime);
		m_tvUserName=(TextView) findViewById(R.id.userName);
		m_tvContent=(TextView) findViewById(R.id.wbContent);
		m_imageUserHead=(ImageView) findViewById(R.id.userHead);
		m_imagePictures=(ImageView) findViewById(R.id.wbImage);
		m_tvTransmitNum=(TextView) findViewById(R.id.forwarding);
		m_tvCommentNum=(TextView) findViewById(R.id.comment);
		m_tvWeiboSource=(TextView) findViewById(R.id.source);
		//设置初始化的值
		m_tvTransmitNum.setText(wbInfo.getTransmit());
		m_tvCommentNum.setText(wbInfo.getComment());
		m_tvReatTime.setText(wbInfo.getCreateTime());
		m_tvUserName.setText(wbInfo.getUserName());
		m_tvWeiboSource.setText("来自："+wbInfo.getSource());
		WeiboInfo wbinfo=new WeiboInfo();
		// The text is styled by setColor of a separate, fresh WeiboInfo, using the
		// weibo_conetxt_for color.
		CharSequence sStr = wbinfo.setColor(WeiboItemActivity.this, wbInfo.getText(),getResources().getColor(R.color.weibo_conetxt_for));
		m_tvContent.setText(sStr);
		/////////////////用户头像///////////////////////////////////////////
		Bitmap headImageDrawable = asyncImageLoader.loadDrawable(wbInfo.getUserHead(), new AsyncImageLoader.ImageCallback(){
			@Override
			public void imageLoaded(Bitmap imageDrawable,String imageUrl) {
				m_imageUserHead.setImageBitmap(imageDrawable);
			}
		});
		if(headImageDrawable == null){
			m_imageUserHead.setImageDrawable(getResources().getDrawable(R.drawable.usrhead));
		}else{
			m_imageUserHead.setImageBitmap(headImageDrawable);
		}
		/////////////////////微博图片///////////////////////////////////////
		if(wbInfo.getHaveImage()){
			m_imagePictures.setVisibility(View.VISIBLE);
			Bitmap wbImageDrawable = asyncImageLoader.loadDrawable(wbInfo.getWbImage2(), new AsyncImageLoader.ImageCallback(){
				@Override
				public void imageLoaded(Bitmap imageDrawable,String imageUrl) {
					m_imagePictures.setImageBitmap(imageDrawable);
				}
			});
			if(wbImageDrawable == null){
				m_imagePictures.setImageDrawable(getResources().getDrawable(R.drawable.preview_pic_loading));
			}else{
				m_imagePictures.setImageBitmap(wbImageDrawable);
			}
			m_imagePictures.setOnClickListener(this);
		}else{
			m_imagePictures.setVisibility(View.GONE);
		}
		//转发的微博///////////////////////////////////////////////////////////
		if (wbInfo.getRetweet()) {
			m_tvRetweetcontent=(TextView) findViewById(R.id.retweet_name_content);
			m_imageRetweetPictures=(ImageView) findViewById(R.id.retweet_wbImage);
			m_RelativeLayoutRetweet =(LinearLayout)findViewById(R.id.linearLayout2);
			m_RelativeLayoutRetweet.setVisibility(View.VISIBLE);
			m_tvRetweetcontent.setVisibility(View.VISIBLE);
			WeiboInfo retWeetWeiboinfo=new WeiboInfo();
			// Builds the retweet line as "@" + retweeted user name + ":" + retweeted text before
			// styling it.
			CharSequence sStrRetWeet = retWeetWeiboinfo.setColor(WeiboItemActivity.this,"@"+ wbInfo.getRetWeetUserName()+":"+wbInfo.getRetweetText(),getResources().getColor(R.color.weibo_conetxt_for));
			m_tvRetweetcontent.setText(sStrRetWeet);
			if (wbInfo.getRetweetHaveImage()) {
				m_imageRetweetPictures.setVisibility(View.VISIBLE);
				//获取已转发的图片
				Bitmap RetweetWbImageDrawable = asyncImageLoader.loadDrawable(wbInfo.getRetWeetWbImage2(), new AsyncImageLoader.ImageCallback(){
					@Override
					public void imageLoaded(Bitmap imageDrawable,String imageUrl) {
						m_imageRetweetPictures.setImageBitmap(imageDrawable);
					}
				});
				if(RetweetWbImageDrawable == null){
					m_imageRetweetPictures.setImageDrawable(getResources().getDrawable(R.drawable.preview_pic_loading));
				}else{
					m_imageRetweetPictures.setImageBitmap(RetweetWbImageDrawable);
				}
				m_imageRetweetPictures.setOnClickListener(this);
			} else {
				m_imageRetweetPictures.setVisibility(View.GONE);
			}
		} else {
			// The retweet container is looked up in both branches so it can be hidden here.
			m_RelativeLayoutRetweet=(LinearLayout) findViewById(R.id.linearLayout2);
			m_RelativeLayoutRetweet.setVisibility(View.GONE);
		}
	}
	/**
	 * Runs on the worker thread. It asks for m_nCommentsSize (20) comments of page
	 * m_nCommentsPage. On the caught exceptions it returns an empty list, so the failed page is
	 * shown once when it is fetched again. Other runtime exceptions are not caught here.
	 */
	public ArrayList<commentInfo> getPageCommentInfos()
	{
		ArrayList<commentInfo> comList=new ArrayList<commentInfo>();
		try {
			String jsonString=new commentInfo().getComments(m_weiboid, m_nCommentsSize, m_nCommentsPage);
			JSONObject json_comments = new JSONObject(jsonString); // 获取评论
			JSONArray comments = json_comments.getJSONArray("comments");
			// Any missing key in any comment throws JSONException and jumps to the catch, so items
			// already parsed from this page are dropped with it.
			for (int i = 0; i < comments.length(); i++) {
				// 循环评论列表
				JSONObject comment_ = comments.getJSONObject(i); // 第i条评论
				JSONObject json2= comment_.getJSONObject("user"); // 第i条评论的用户
				commentInfo comInfo = new commentInfo();
				comInfo.setID(comment_.getString("id"));
				comInfo.setText(comment_.getString("text"));
				comInfo.setProfile_image_url(json2.getString("profile_image_url"));
				comInfo.setCommentUser(comment_.getJSONObject("user").getString("screen_name"));
				String str = comment_.getString("created_at");
				// created_at is converted by PublicFunc.getGreenTime before it is stored.
				String time = PublicFunc.getGreenTime(str);
				comInfo.setCreatTime(time);
				comList.add(comInfo);
			}
			// The count and the page advance only after the whole page parsed, so a failed page is
			// requested again next time.
			this.m_countAddComment+=comments.length();
			m_nCommentsPage++;
			return comList ;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (WeiboException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new ArrayList<commentInfo>();
	}
	/**
	 * Created in a field initializer, so it is bound to the thread that builds the activity and
	 * its handleMessage runs there rather than on the worker.
	 */
	Handler handler=new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			if(getPopViewDialog().isShowing())
			{
				getPopViewDialog().dismiss();
			}
			// The more button stays only while the comment total from wbInfo exceeds the running
			// count of fetched comments. Every fetched page adds to that count, and refresh resets it.
			if(m_countComment>m_countAddComment){
				m_pbloadingbar.setVisibility(View.GONE);
				m_tvMore.setVisibility(View.VISIBLE);
				m_RelativeLayoutCommentMore.setVisibility(View.VISIBLE);
			}else {
				m_RelativeLayoutCommentMore.setVisibility(View.GONE);
			}
			// Attaches the adapter the task just built over the latest page, with false as the
			// second argument.
			m_CommentLinearLayout.setAdapter(adapterWeibocomment, false);
			adapterWeibocomment.notifyDataSetChanged();
			// Allows the more row to start another load now that this one has finished.
			m_bIsComment=true;
		}
	};
	/**
	 * Background page load: fetch and parse on this thread, then hand the result to handler for
	 * the view changes.
	 */
	private class WeiboComentsTask extends Thread{
		@SuppressLint("HandlerLeak")
		@Override
		public void run() {
			// The old list is emptied and then the field is pointed at the fresh list, so the new
			// adapter sees only this page.
			m_commentList.clear();
			m_commentList=getPageCommentInfos();
			adapterWeibocomment=new AdapterWeibocomment(WeiboItemActivity.this, R.layout.weibo_comment, m_commentList);
			handler.sendEmptyMessage(megID);
		}
	}
	/**
	 * Guards the more row against starting a second load before handleMessage sets it back to
	 * true.
	 */
	private boolean m_bIsComment=true;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weibo_more:
			// The progress bar replaces the more text until handleMessage swaps them back.
			if (m_bIsComment) {
				m_bIsComment=false;
				m_pbloadingbar.setVisibility(View.VISIBLE);//进度条
				m_tvMore.setVisibility(View.GONE);//停用
				comentsTask=new WeiboComentsTask();
				comentsTask.start();
			}
			break;
		case R.id.wbImage:
			// Opens the large version of the post's own picture.
			Intent intent = new Intent(this, WeiboImageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("wbimageurl", wbInfo.getWbImage3());
			intent.putExtras(bundle);
			this.startActivity(intent);
			break;
		case R.id.retweet_wbImage:
			// Opens the large version of the retweeted post's picture.
			Intent intent2 = new Intent(this, WeiboImageActivity.class);
			Bundle bundle2 = new Bundle();
			bundle2.putString("wbimageurl", wbInfo.getRetWeetWbImage3());
			intent2.putExtras(bundle2);
			this.startActivity(intent2);
			break;
		case R.id.weibo_bottom_menu_back:
			finish();
			break;
		case R.id.weibo_bottom_menu_forward:
			// Forwarding needs a user whose source is 1, with a non-empty weibo id and valid
			// authorization; any other case starts sinaWeiboAuthorize instead.
			if (MyApplication.getUserinfo().getSource() == 1 && MyApplication.getUserinfo().getWeiboid() != null&& !"".equals(MyApplication.getUserinfo().getWeiboid())) {
				if (MyApplication.getUserinfo().isWeiboAuth()) {
					// REDIRECT tells WeiboUpdater to forward this post, identified by m_weiboid.
					Intent intent_forward = new Intent(this,WeiboUpdater.class);
					Bundle bundle_forward = new Bundle();
					bundle_forward.putInt("weiboCate", WeiboUpdater.REDIRECT);
					bundle_forward.putString("weiboId", m_weiboid);
					intent_forward.putExtras(bundle_forward);
					this.startActivity(intent_forward);
				} else {
					sinaWeiboAuthorize();
				}
			}else{
				sinaWeiboAuthorize();		
			}
			break;
		case R.id.weibo_bottom_menu_comments:
			// Same account checks as forwarding; only a fully authorized user with source 1 and a
			// weibo id reaches the comment editor.
			if (MyApplication.getUserinfo().getSource() == 1&& MyApplication.getUserinfo().getWeiboid() != null
					&& !"".equals(MyApplication.getUserinfo().getWeiboid())) {
				if (MyApplication.getUserinfo().isWeiboAuth()) {
					Intent intentcomments = new Intent(this,WeiboUpdater.class);
					Bundle bundlecomments = new Bundle();
					// COMMENT tells WeiboUpdater to write a comment on m_weiboid.
					bundlecomments.putInt("weiboCate", WeiboUpdater.COMMENT);
					bundlecomments.putString("weiboId", m_weiboid);
					intentcomments.putExtras(bundlecomments);
					this.startActivity(intentcomments);
				} else {
					sinaWeiboAuthorize();
				}
			} else {
				sinaWeiboAuthorize();
			}
			break;
		case R.id.weibo_bottom_menu_refresh:
			// Refresh restarts from page 1, clears the shown comments and hides the more button
			// until the handler decides again. It is ignored while a page load is still running.
			if (comentsTask != null && comentsTask.isAlive()) {
				break;
			}
			// Page and count are reset before the task starts, since getPageCommentInfos reads the
			// page number on the worker thread.
			m_nCommentsPage= 1;
			m_countAddComment = 0;
			m_CommentLinearLayout.clean();
			m_RelativeLayoutCommentMore.setVisibility(View.GONE);
			comentsTask=new WeiboComentsTask();
			comentsTask.start();
			break;
		}
	}

}
