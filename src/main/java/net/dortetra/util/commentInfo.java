/*
 * Holds one comment on a Weibo post as plain string fields, along with a WeiboInfo and a UserInfo
 * object created empty by the default constructor. getComments is separate from the stored fields:
 * it fetches a page of comments for a post id from the server and returns the raw response text.
 */
package net.dortetra.util;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.HttpManager;

import java.io.IOException;
import java.net.MalformedURLException;

import net.calmedor.util.Def;
import net.calmedor.vo.MyApplication;

public class commentInfo{
		public String profile_image_url;			//用户头像地址
		public String ID;							//评论ID
		public String text;						//评论内容
		public String commentUser;					//评论者
		public String creatTime;                    //评论时间

		public WeiboInfo commentWb ;
		public UserInfo commentUserInfo ;
		public commentInfo()
		{
			commentWb=new WeiboInfo();
			commentUserInfo= new UserInfo();
		}
		/**
		 * Copies each field, but commentWb and commentUserInfo are shared with com rather than
		 * duplicated, so changes made through either object show in both.
		 */
		public commentInfo(commentInfo com)
		{
			this.commentWb=com.commentWb;
			this.commentUserInfo=com.commentUserInfo;
			this.ID=com.ID;
			this.text=com.text;
			this.commentUser=com.commentUser;
			this.creatTime=com.creatTime;
			this.profile_image_url=com.profile_image_url;
		}
		
		public void setProfile_image_url(String string) {
			profile_image_url=string;
		}
		public String getProfile_image_url() {
			return profile_image_url;
		}
		public void setID(String id) {
			ID=id;
		}
		public String getID() {
			return ID;
		}
		
		public void setText(String t) {
			text=t;
		}
		public String getText() {
			return text;
		}
		public void setCommentUser(String t) {
			commentUser=t;
		}
		public String getCommentUser() {
			return commentUser;
		}
		public void setCreatTime(String ct) {
			creatTime=ct;
		}
		public String getCreatTime() {
			return creatTime;
		}
		
	
	/**
	 * Reads the access token from the application-wide user info before sending, then issues a GET
	 * and returns the response body unparsed; this object's fields are not changed.
	 */
	public String getComments(String wid,int count,int page) throws MalformedURLException, IOException, WeiboException {
		String url=Def.WEIBO_SERVER + "comments/show.json";
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", Def.WEIBO_APP_KEY);
		bundle.add("access_token", MyApplication.getUserinfo().getAccess_token());
		bundle.add("id", wid);
		// count and page are sent as decimal strings, so count 20 and page 2 become "20" and "2".
		bundle.add("count", Integer.toString(count));
		bundle.add("page", Integer.toString(page));
		return HttpManager.openUrl(url, "GET", bundle, "");
	}
}
