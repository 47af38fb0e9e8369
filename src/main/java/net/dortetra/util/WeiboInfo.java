package net.dortetra.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.HttpManager;

import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;

import net.calmedor.util.Def;
import net.calmedor.vo.MyApplication;

/*
 * 微博对象信息,保存微博的基本信息
 */
public class WeiboInfo implements Serializable {

	/**
	 * A fixed id stops Java serialization from deriving one from the class shape; changing it
	 * makes earlier serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;
	// 微博消息id
	public  String weiboID;
	// 被转发的微博消息id
	public  String RetweetWeiboID;
	// 用户id
	public  String userID;
	// 用户名
	public  String userName;
	// 被分享用户名
	public  String RetWeetUserName;
	// 用户头像链接
	public  String userHead;
	// 创建时间
	public  String creatTime;
	// 是否有微博图片
 	public boolean haveImage=false;
	// 是否有转发图片
	public boolean haveRetweetImage;
	// 是否有转发
	public boolean haveRetweet;
	// 内容
	public String text;
	// 转发数量
	public String transmitNum;
	//IMG参数
	public String wbImage;
	
	//IMG参数
	public String wbImage2;
	
	//IMG参数
	public String wbImage3;
	//微博评论数量
	public  String commentNum;
	// 被转发微博内容
	public  String RetweetText;
	// 来源
	public  String source;
	// 被转发微博图片参数
	public  String RetweetWbImage;
	/**
	 * Second and third image parameters of the reposted post, matching wbImage2 and wbImage3 for
	 * the post itself.
	 */
	public  String RetweetWbImage2;
	public  String RetweetWbImage3;
	

	public WeiboInfo() {

	}
    //微博消息id
	public void setWeiboID(String wID){
		this.weiboID=wID;
	}
	public String getWeiboID()
	{
		return this.weiboID;	
	}	
    //被转发的微博消息id
	public void setRetweetWeiboID(String rID){
		this.RetweetWeiboID=rID;
	}
	public String getRetweetWeiboID()
	{
		return this.RetweetWeiboID;
	}
    // 用户id
	public void setUserID(String uID) {
		this.userID = uID;
	}

	public String getUserID() {
		return this.userID;
	}
    //用户名字
	public void setUserName(String uName) {
		this.userName = uName;
	}

	public String getUserName() {
		return this.userName;
	}
     //如果有转发的话被转发用户的名字。
    public void setRetWeetUserName(String uName) {
		this.RetWeetUserName = uName;
	}

	public String getRetWeetUserName() {
		return this.RetWeetUserName;
	}
// 用户头像url
	public void setUserHead(String uHead) {
		this.userHead = uHead;
	}

	public String getUserHead() {
		return this.userHead;
	}

	public void setCreatTime(String cTime) {
		this.creatTime = cTime;
	}

	/**
	 * Pairs with setCreatTime; both use the creatTime field.
	 */
	public String getCreateTime() {
		return this.creatTime;
	}

	public void setHaveImage(boolean haveImage)
	{
		this.haveImage=haveImage;
	}
	public boolean getHaveImage() {
		return this.haveImage;
	}
	public void setRetweetHaveImage(boolean haveRetweetImage)
	{
		this.haveRetweetImage=haveRetweetImage;
	}
	public boolean getRetweetHaveImage() {
		return this.haveRetweetImage;
	}
	public void setRetweet(boolean haveRetweet)
	{
		this.haveRetweet=haveRetweet;
	}
	public boolean getRetweet() {

		return this.haveRetweet;
	}
	
	//正文
	public void setText(String t) {
		this.text = t;
	}

	public String getText() {
		return this.text;
	}
    //微博转发数
	public void setTransmit(String trans) {
		this.transmitNum = trans;
	}

	public String getTransmit() {
		return this.transmitNum;

	}
    //微博评论数
	public void setCommentNum(String com) {
		this.commentNum = com;
	}


	/**
	 * Pairs with setCommentNum and returns commentNum.
	 */
	public String getComment() {
		return this.commentNum;
	}
	 // 被分享用户正文内容
	public void setRetweetText(String t) {
		this.RetweetText = t;
	}
	
	public String getRetweetText() {
		return this.RetweetText;
	}
     //微博消息来源
	public void setSource(String s) {
		this.source = s;
	}

	public String getSource() {
		return this.source;
	}
	//微博图片参数
	public void setWbImage(String imgString) {
		this.wbImage = imgString;
	}

	public String getWbImage() {
		return this.wbImage;
	}
	//微博图片参数2
	public void setWbImage2(String imgString) {
		this.wbImage2 = imgString;
	}

	public String getWbImage2() {
		return this.wbImage2;
	}
	
	//微博图片参数3
	public void setWbImage3(String imgString) {
		this.wbImage3 = imgString;
	}

	public String getWbImage3() {
		return this.wbImage3;
	}
	
	// 被转发微博图片参数
	public void setRetweetWbImage(String imgString) {
		this.RetweetWbImage = imgString;
	}

	/**
	 * Pairs with setRetweetWbImage despite the different capitalisation; the same holds for the 2
	 * and 3 variants below.
	 */
	public String getRetWeetWbImage() {
		return this.RetweetWbImage;
	}
    // 被转发微博图片参数2
	public void setRetweetWbImage2(String imgString) {
		this.RetweetWbImage2 = imgString;
	}

	public String getRetWeetWbImage2() {

		return this.RetweetWbImage2;
	}
    
    // 被转发微博图片参数3
	public void setRetweetWbImage3(String imgString) {
		this.RetweetWbImage3 = imgString;
	}

	public String getRetWeetWbImage3() {

		return this.RetweetWbImage3;
	}
	
 //使用授权码获取access token
	public String getAuthorize(String token)
			throws MalformedURLException, IOException, WeiboException {
		// Exchanges an authorization code for a token: posts the app key, secret and redirect
		// constants from Def with the code, and returns the server's reply as text, which the
		// caller must parse to get the token.
		String url = "https://api.weibo.com/oauth2/access_token";
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("client_id", Def.WEIBO_APP_KEY);
		bundle.add("client_secret", Def.WEIBO_APP_SECRET);
		bundle.add("grant_type", "authorization_code");
		bundle.add("code", token);
		bundle.add("redirect_uri", Def.WEIBO_REDIRECT_URL);
		bundle.add("username", "");
		bundle.add("password", "");
		return HttpManager.openUrl(url, "POST", bundle, "");
	}
   //获取用户id
	public String getUserid(String tokenb)
			throws MalformedURLException, IOException, WeiboException {
		String rlt = "";
		String url = Def.WEIBO_SERVER + "account/get_uid.json";
		WeiboParameters bundle = new WeiboParameters();
		// Only the given token is sent; the reply text holds the user id.
		bundle.add("access_token", tokenb);
		rlt = HttpManager.openUrl(url, "GET", bundle, "");
		return rlt;
	}
     //获取用户信息
	public String getUserDate(Context con, Weibo weibo, String uid, String tokenb)
			throws MalformedURLException, IOException, WeiboException {
		String rlt = "";
		String url = Def.WEIBO_SERVER + "users/show.json";
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("access_token", tokenb);
		// Uses the token passed in rather than the stored one, so it works before the
		// application's user info is filled.
		bundle.add("uid", uid);
		rlt = HttpManager.openUrl(url, "GET", bundle, "");
		return rlt;
	}
  //微博主页获取微博列表
	public String getFriendTimeline(int pageSize, int nowPage,String since_id)
			throws MalformedURLException, IOException, WeiboException {
		String rlt = "";
		String url = Def.WEIBO_SERVER + "statuses/friends_timeline.json";
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", Def.WEIBO_APP_KEY);
		bundle.add("access_token",MyApplication.getUserinfo().getAccess_token());
		// Paging values are sent as decimal strings, e.g. pageSize 20 and nowPage 2 become
		// count=20 and page=2; since_id is passed through as given.
		bundle.add("count", Integer.toString(pageSize));
		bundle.add("page", Integer.toString(nowPage));
		bundle.add("since_id", since_id);
		rlt = HttpManager.openUrl(url, "GET", bundle, "");
		return rlt;
	}
    //获取用户@信息
	public String getMentions(int count, int nowPage)
			throws MalformedURLException, IOException, WeiboException {
		String rlt = "";
		String url = Def.WEIBO_SERVER + "statuses/mentions.json";
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", Def.WEIBO_APP_KEY);
		bundle.add("access_token",MyApplication.getUserinfo().getAccess_token());
		// Same paging scheme as getFriendTimeline, without since_id.
		bundle.add("count", Integer.toString(count));
		bundle.add("page", Integer.toString(nowPage));
		rlt = HttpManager.openUrl(url, "GET", bundle, "");
		return rlt;
	}
    //获取用户微博列表
	public String getUserTimeline(String user_id,int count, int nowPage)
			throws MalformedURLException, IOException, WeiboException {
		String rlt = "";
		String url = Def.WEIBO_SERVER + "statuses/user_timeline.json";
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", Def.WEIBO_APP_KEY);
		bundle.add("access_token",MyApplication.getUserinfo().getAccess_token());
		bundle.add("uid", user_id);
		bundle.add("count", Integer.toString(count));
		bundle.add("page", Integer.toString(nowPage));
		rlt = HttpManager.openUrl(url, "GET", bundle, "");
		return rlt;
	}
	
 //刷新用户列表通过since_id
	public String getNewUserTimeline(String user_id,String since_id)
			throws MalformedURLException, IOException, WeiboException {
		String rlt = "";
		String url = Def.WEIBO_SERVER + "statuses/user_timeline.json";
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", Def.WEIBO_APP_KEY);
		bundle.add("access_token",MyApplication.getUserinfo().getAccess_token());
		bundle.add("uid", user_id);
		// Same endpoint as getUserTimeline but sends since_id in place of count and page.
		bundle.add("since_id", since_id);
		rlt = HttpManager.openUrl(url, "GET", bundle, "");
		return rlt;
	}
  //获取评论数/转发数等
	public String getCounts(String wbID) throws MalformedURLException,
			IOException, WeiboException {
		String rlt = "";
		String url = Def.WEIBO_SERVER + "statuses/counts.json";
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", Def.WEIBO_APP_KEY);
		bundle.add("access_token",MyApplication.getUserinfo().getAccess_token());
		// wbID is sent unchanged as the ids value.
		bundle.add("ids", wbID);
		rlt = HttpManager.openUrl(url, "GET", bundle, "");
		return rlt;
	}
	//获取用户关注列表
	public String getFriendsStatuses() throws WeiboException {
		String rlt = "";
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", Def.WEIBO_APP_KEY);
		bundle.add("access_token",MyApplication.getUserinfo().getAccess_token());
		bundle.add("uid", MyApplication.getUserinfo().getWeiboid());
		// The user id comes from the stored user info and the page size is fixed at 200.
		bundle.add("count", "200");

		try {
			rlt = HttpManager.openUrl(
					"https://api.weibo.com/2/friendships/friends.json", "GET",
					bundle, "");
		} catch (WeiboException e) {
			// Any WeiboException from the request is rethrown wrapped in a new WeiboException; the
			// same pattern appears in the methods below.
			throw new WeiboException(e);
		}
		return rlt;
	}
	//获取热门话题
		public String getTrendsWeekly() throws WeiboException {
			String rlt = "";
			WeiboParameters bundle = new WeiboParameters();
			bundle.add("source", Def.WEIBO_APP_KEY);
			bundle.add("access_token",MyApplication.getUserinfo().getAccess_token());
			// base_app is sent as a fixed 0.
			bundle.add("base_app", "0");

			try {
				rlt = HttpManager.openUrl(
						"https://api.weibo.com/2/trends/weekly.json", "GET", bundle, "");
			} catch (WeiboException e) {
				throw new WeiboException(e);
			}
			
			return rlt;
		}
   //微博内容评论
	public String updateComment(String ID, String comment, String is_comment)
			throws WeiboException {
		String rlt = "";
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("access_token",MyApplication.getUserinfo().getAccess_token());
		bundle.add("id", ID);
		bundle.add("comment", comment);
		// comment_ori is always sent as 0.
		bundle.add("comment_ori", "0");
		String s = Def.WEIBO_SERVER + "comments/create.json";

		try {
			rlt = HttpManager.openUrl(s, "POST", bundle, "");
		} catch (WeiboException e) {
			throw new WeiboException(e);
		}

		return rlt;
	}

   //微博转发
	public String repost(String ID, String status, String is_comment)
			throws WeiboException {
		String rlt = "";
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("access_token",MyApplication.getUserinfo().getAccess_token());
		bundle.add("id", ID);
		bundle.add("status", status);
		// is_comment is passed through unchanged to the repost call.
		bundle.add("is_comment", is_comment);
		String s = Def.WEIBO_SERVER + "statuses/repost.json";

		try {
			rlt = HttpManager.openUrl(s, "POST", bundle, "");
		} catch (WeiboException e) {
			throw new WeiboException(e);
		}

		return rlt;
	}
	//更新微博
	public String updateStatus(String status) throws WeiboException {
		String rlt = "";
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("access_token",MyApplication.getUserinfo().getAccess_token());
		bundle.add("status", status);
		String s = Def.WEIBO_SERVER + "statuses/update.json";

		try {
			rlt = HttpManager.openUrl(s, "POST", bundle, "");
		} catch (WeiboException e) {
			throw new WeiboException(e);
		}

		return rlt;
	}
	//发表带图片微博
	public String updateStatus(String status, String imgPath)
			throws WeiboException {
		String rlt = "";
		// 新建一个Bundle
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("access_token",MyApplication.getUserinfo().getAccess_token());
		bundle.add("status", status);
		// Unlike the other posts, this goes to the upload host and passes imgPath both as the pic
		// parameter and as the last openUrl argument.
		bundle.add("pic", imgPath);

		try {
			rlt = HttpManager.openUrl(
					"https://upload.api.weibo.com/2/statuses/upload.json",
					"POST", bundle, imgPath);
		} catch (WeiboException e) {
			throw new WeiboException(e);
		}
		return rlt;
	}
    
	//微博内容中表情和网址格式化
	 public SpannableStringBuilder setColor(Context context,String string, int color) {
	        final SpannableStringBuilder spannable = new SpannableStringBuilder(string);
	        int start = 0;// @事件开始位置
	        int end = 0;// @事件结束位置
			int s;
			int m,n,h,k,j,temp;
			int a[];
	        int i = 0;
	        while (i < string.length())
	        {
	            if (string.indexOf("@", start) != -1) 
	            {
	                start = string.indexOf("@", start);//取到第一次@出现的下标
	                end=-1;
	                
	                // Each character that can end an @name is searched from the @ onward: colon,
	                // ASCII space, no-break space, ideographic comma and full-width comma; -1
	                // marks one that does not occur.
	                m=string.indexOf(":", start);
	                n=string.indexOf(" ", start);
	                h=string.indexOf("\u00a0", start);//不间断空格
	                k=string.indexOf("\u3001", start);
	                j=string.indexOf("\uff0c", start);
	                a=new int[]{m,n,h,k,j};
	                // 降序排列各分隔符下标
	                for(int ii=0;ii<a.length;ii++)
	                {
	                	for(int ij=1;ij<a.length;ij++)
	               	 		{
	                		 for(int x=a.length-1;x>=ij;x--)
	                		  {
	                	         if(a[x-1]<a[x])
	                	        	 {
	                	        	 temp=a[x-1];
	                	        	 a[x-1]=a[x];
	                	        	 a[x]=temp;
	                	        	 }
	                	        }
	               	 		}
	                }
	                // Scanning from the back skips the -1 entries and stops at the smallest real
	                // index, the nearest delimiter. Example: in "@ab:c d" with @ at 0, m=3 and
	                // n=5, the rest -1; sorted it is {5,3,-1,-1,-1}, so end=3 and "@ab" is
	                // coloured.
	                for(s=a.length-1;s>=0;s--)
	               {
	            	   if(a[s]!=-1)
	            	   {
	            		   end = a[s];//@结束位置取各分隔符下标中的最小值
	            		   break;
	            	   }
	               }
	                // With no delimiter after the @, end stays -1 and the colour runs to the end
	                // of the text.
	                if (end == -1||end==0) 
	                {
	                    end = string.length();
	                }
	                
	                if (start >= 0 && end > start) 
	                {

	                    spannable.setSpan(new ForegroundColorSpan(color), start,
	                            end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
	                  
	                }
	
	                // Searching on from the delimiter finds the next @; setting i to end also
	                // stops the loop once end reaches the string length.
	                start = end;
	                i = end;
	                end += 1;
	            } else 
	            {
	                // With no @ left, each pass only moves i forward by one until the loop ends;
	                // no more spans are added.
	                start += 1;
	                end += 1;
	                i = end;
	            }
	        }
	        start=0;
	        end=0;
	        i=0;
			//		链接网址判断
	        while (i<string.length())
	        {
	     	   if(string.indexOf("http://", start)!=-1)
	     	   	{   
	     		   start=string.indexOf("http://", start);
	     		   end=string.indexOf(" ", start+"http://".length());
	     		   end = end + " ".length();// 空格
	     		   if (end == 0) 
	     			   {
	     			    end = string.length();
	     			   }
	     		   // usr is the exact text of the range, trailing space included when one was
	     		   // found, and becomes the URLSpan target.
	     		   final String usr=string.substring(start, end);
	     		   
	     		    if (start >= 0 && end > start)
	  				{
	     			    spannable.setSpan(new ForegroundColorSpan(color), start,
	  	                        end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
	  				   spannable.setSpan(new URLSpan(usr), start,
	  					   end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	  				}
	                
	                start =end;
	                i = end;
	                end += 1;
	     	   }
	     else
	     {
	         start += 1;
	         end += 1;
	         i = end;
	     }
	        }
	        
			start = 0;// @事件开始位置
			end = 0;// @事件结束位置
			i = 0;
			// 		对表情格式化处理
			while (i < string.length()) {
				// Both a [ and a ] after it must exist; an unmatched [ leaves only the else
				// branch, which steps i forward until the loop ends.
				if ((string.indexOf("[", start) != -1) && (string.indexOf("]", string.indexOf("[", start)) != -1)) {
					start = string.indexOf("[", start);
					end = string.indexOf("]", start);
					// phrase keeps both brackets, e.g. "[abc]" for the range start to end+1, and
					// the result of TextUtil.formatImage for it replaces that range in spannable.
					String phrase = string.substring(start, end + 1);
					//将表情文字替换为表情图片
					spannable.replace(start, end + 1, TextUtil.formatImage(phrase,context));
					// Restarting from the ] lets the next search find a [ that comes after it.
					start = end;
					i = end;
					end += 1;
				} else {
					start += 1;
					end += 1;
					i = end;
				}
			}
		return spannable;
	    }

}
