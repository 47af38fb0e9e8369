/*
 * Fetches news lists, album details, album comments and news comments from web service endpoints,
 * each by encoding the caller's map after DefMap, checking HTTP 200 and then a nested "code" of
 * "200". The news list keeps a local cache: a first-page reply is written whole to a file, and
 * jsonTrip later re-parses that file through the same item parser, so both paths yield identical
 * Newsinfo objects. Comment parsers split the "macyids" field on commas into arrays. Array parsers
 * swallow item errors and keep what they built, while errors in the outer request and top-level
 * parsing reach the caller.
 */
package net.calmedor.dao;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Map;

import net.calmedor.activity.BaseActivity;
import net.calmedor.util.Def;
import net.calmedor.util.HttpDownLoadUtil;
import net.calmedor.util.HttpUtil;
import net.calmedor.util.LogUtil;
import net.calmedor.vo.AlbumReplycomments;
import net.calmedor.vo.Albuminfo;
import net.calmedor.vo.NewsReplycomments;
import net.calmedor.vo.Newsinfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯访问操作Dao
 */
public class InformationDao extends PublicDao{
	/**日志TAG*/
	private static final String TAG = "InformationDao";
	/**
	 * 
	 * 方法功能说明：获取资讯列表，第一页时清空列表并写入本地缓存
	 * 参数：@param param
	 * 参数：@param news
	 * 参数：@return
	 * 参数：@throws Exception
	 * return：int
	 * 异常：throws Exception
	 * 
	 */
	public static int getInformationList(Map<String, Object> param,ArrayList<Newsinfo> news) throws Exception {
		// Counts only the items added by this call.
		int result = 0;
		DefMap(param);
		String from = HttpUtil.MapToParam(param);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from, "http://service.example/SolaService/newsinfo", "", "",
				BaseActivity.BASE_ACTIVITY);
		if (null != conn && conn.getResponseCode() == 200) {
			InputStream in = conn.getInputStream();
			String resultJson = HttpUtil.inputStreamString(in);
			JSONObject json1 = new JSONObject(resultJson);
			JSONObject json2 = new JSONObject(json1.getString("responseMap"));
			String code = json2.getString("code");
			if("200".equals(code)){
				// Concatenating with "" turns an Integer 1 or a String "1" into "1"; a missing
				// page becomes "null" and skips clearing.
				if("1".equals(param.get("page")+"")){
					// Only the first page clears the list, so later pages append after it, and
					// only the first page's raw reply (not parsed items) is cached for jsonTrip.
					news.clear();
					//添加本地缓存
					HttpDownLoadUtil.makeTxtFile(resultJson, Def.JSON_CACHE, Def.JSON_INFORMATION+".dat");
				}
				JSONArray jArr = (JSONArray) json2.get("newsinfolist");
				// This parser builds Newsinfo items from the news array despite its name.
				result = getPhotoSetList(jArr,news);
			}else{
				LogUtil.d(TAG, "server code : "+code);
			}
		}
		return result;
	}
	
	/**
	 * 
	 * 方法功能说明：解析存于本地缓存的json文件
	 * 参数：@param news
	 * 参数：@return
	 * return：int
	 * 
	 */
	public static int jsonTrip(ArrayList<Newsinfo> news){
		// Returns 0 when the cache file is missing or empty. Only JSONException is caught; a
		// ClassCastException from the cast below still reaches the caller.
		int result = 0;
		try{
			String str = HttpDownLoadUtil.getTxtFile(Def.JSON_CACHE, Def.JSON_INFORMATION+".dat");
			if(str != null && str.length() > 0)
			{
				
			JSONObject json1 = new JSONObject(str);
			JSONObject json2 = new JSONObject(json1.getString("responseMap"));
			
			JSONArray jArr = (JSONArray) json2.get("newsinfolist");
			// Appends to the caller's list without clearing it, as the network path does for later
			// pages.
			result = getPhotoSetList(jArr,news);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 
	 * 方法功能说明：解析资讯列表
	 * @param jArr
	 * @param news
	 * @return
	 * return：int
	 * 
	 */
	private static int getPhotoSetList(JSONArray jArr,ArrayList<Newsinfo> news) {
		int result = 0;
		try {
			if (jArr.length() > 0) {
				for (int i = 0; i < jArr.length(); i++) {
					JSONObject newsItem = jArr.getJSONObject(i);
					Newsinfo newsVo = new Newsinfo();
					String newspicurl = newsItem.getString("newspicurl").replace("\\", "");
					int newsid = newsItem.getInt("newsid");
					String newsname = newsItem.getString("newsname");
					String newstime = newsItem.getString("newstime");
					String source = newsItem.getString("source");
					newsVo.setNewsid(newsid);
					newsVo.setNewsname(newsname);
					newsVo.setNewspicurl(newspicurl);
					// Keeps the first ten characters with dashes turned to dots, e.g. "YYYY-MM-DD
					// hh:mm" becomes "YYYY.MM.DD". A shorter string throws, which the catch turns
					// into a stop at this item.
					newsVo.setNewstime(newstime.substring(0,10).replace("-", "."));
					newsVo.setSource(source);
					news.add(newsVo);
					result++;
				}
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 
	 * 方法功能说明：图集详情
	 * @param param
	 * @return Albuminfo
	 * @throws Exception
	 * return：Albuminfo
	 * 
	 */
	public static Albuminfo getPhotoSetInfoList(Map<String, Object> param) throws Exception {
		// Failures return this empty object with default field values instead of null, so callers
		// cannot tell failure from a real zero-valued album.
		Albuminfo result = new Albuminfo();
		DefMap(param);
		String from = HttpUtil.MapToParam(param);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from, "http://service.example/SolaService/picalbuminfo", "", "",
				BaseActivity.BASE_ACTIVITY);
		if (null != conn && conn.getResponseCode() == 200) {
 
			InputStream in = conn.getInputStream();
			String resultJson = HttpUtil.inputStreamString(in);
			JSONObject json1 = new JSONObject(resultJson);
			JSONObject json2 = new JSONObject(json1.getString("responseMap"));
			String code = json2.getString("code");
			if("200".equals(code)){
				// A missing or non-object "albuminfo" throws and reaches the caller, as do the
				// typed getters below.
				JSONObject photoSetInfo = (JSONObject) json2.get("albuminfo");
				String albtxt = photoSetInfo.getString("albtxt");
				int albumcount = photoSetInfo.getInt("albumcount");
				int flowersum = photoSetInfo.getInt("flowersum");
				boolean isbuy = photoSetInfo.getBoolean("isbuy");
				int piccount = photoSetInfo.getInt("piccount");
 
				int price = photoSetInfo.getInt("price");
				result.setAlbtxt(albtxt);
				result.setAlbumcount(albumcount);
				result.setFlowersum(flowersum);
				result.setIsbuy(isbuy);
				result.setPiccount(piccount);
				result.setPrice(price);
			}else{
				LogUtil.d(TAG, "server code : "+code);
			}
		}
		return result;
	}
	
	/**
	 * 
	 * 方法功能说明：图集评论列表
	 * @param param
	 * @param activity
	 * @return
	 * @throws Exception
	 * return：ArrayList<AlbumReplycomments>
	 * 
	 */
	public static ArrayList<AlbumReplycomments> getPhotoSetInfoCommentList(Map<String, Object> param,BaseActivity activity) throws Exception {
		// Unlike the other calls, a server code other than "200" is not logged here; it simply
		// returns the empty list.
		ArrayList<AlbumReplycomments> result = new ArrayList<AlbumReplycomments>();
		DefMap(param);
		String from = HttpUtil.MapToParam(param);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from, "http://service.example/SolaService/picalbumComments", "", "",
				BaseActivity.BASE_ACTIVITY);
		if (null != conn && conn.getResponseCode() == 200) {
			InputStream in = conn.getInputStream();
			String resultJson = HttpUtil.inputStreamString(in);
			JSONObject json1 = new JSONObject(resultJson);
			JSONObject json2 = new JSONObject(json1.getString("responseMap"));
			String code = json2.getString("code");
			if("200".equals(code)){
				JSONArray photoSetInfoCommentsArray = (JSONArray) json2.get("picalbumCommentslist");
				// The activity is passed through to the private parser unchanged.
				result = getPhotoSetInfoCommentList(photoSetInfoCommentsArray,activity);
			}
		}
		return result;
	}
	
	/**
	 * 
	 * 方法功能说明：解析图集评论列表
	 * @param jArr
	 * @param activity
	 * @return
	 * return：ArrayList<AlbumReplycomments>
	 * 
	 */
	private static ArrayList<AlbumReplycomments> getPhotoSetInfoCommentList(JSONArray jArr,BaseActivity activity) {
		// On an item error the items parsed before it are returned.
		ArrayList<AlbumReplycomments> result = new ArrayList<AlbumReplycomments>();
		try {
			if (jArr.length() > 0) {
				for (int i = 0; i < jArr.length(); i++) {
					JSONObject photoItem = jArr.getJSONObject(i);
					AlbumReplycomments photoSetCommentsVo = new AlbumReplycomments();
					int comid = photoItem.getInt("comid");
					String nickname = photoItem.getString("nickname");
					String comments = photoItem.getString("comments");
					String pubtime = photoItem.getString("pubtime");
					String fatherids = photoItem.getString("fatherids");
					int star  = photoItem.getInt("star");
					// Splits on commas, e.g. "3,7" gives ["3","7"], while an empty string gives a
					// one-element array holding "".
					String[] macyids = photoItem.getString("macyids").split(",");
					photoSetCommentsVo.setComid(comid);
					photoSetCommentsVo.setComments(comments);
					photoSetCommentsVo.setFatherids(fatherids);
					photoSetCommentsVo.setMacyids(macyids);
					photoSetCommentsVo.setNickname(nickname);
					photoSetCommentsVo.setPubtime(pubtime);
					photoSetCommentsVo.setStar(star);
					result.add(photoSetCommentsVo);
				}
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 
	 * 方法功能说明：资讯评论列表
	 * @param param
	 * @param activity
	 * @return
	 * @throws Exception
	 * return：ArrayList<NewsReplycomments>
	 * 
	 */
	public static ArrayList<NewsReplycomments> getInformationInfoCommentList(Map<String, Object> param,BaseActivity activity) throws Exception {

		ArrayList<NewsReplycomments> result = new ArrayList<NewsReplycomments>();
		DefMap(param);
		String from = HttpUtil.MapToParam(param);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from, "http://service.example/SolaService/newsreply", "", "",
				BaseActivity.BASE_ACTIVITY);
		if (null != conn && conn.getResponseCode() == 200) {

			InputStream in = conn.getInputStream();
			String resultJson = HttpUtil.inputStreamString(in);
			// Logs the whole raw reply at error level before parsing, on every call.
			LogUtil.e(TAG, "resultJson="+resultJson);
			JSONObject json1 = new JSONObject(resultJson);
			JSONObject json2 = new JSONObject(json1.getString("responseMap"));
			String code = json2.getString("code");
			if("200".equals(code)){
				JSONArray photoSetInfoCommentsArray = (JSONArray) json2.get("newsreplylist");
				result = getInformationInfoCommentList(photoSetInfoCommentsArray,activity);
			}
		}
		return result;
	}
	
	
	/**
	 * 
	 * 方法功能说明：解析资讯评论列表
	 * @param jArr
	 * @param activity
	 * @return
	 * return：ArrayList<NewsReplycomments>
	 * 
	 */
	private static ArrayList<NewsReplycomments> getInformationInfoCommentList(JSONArray jArr,BaseActivity activity) {
		// Same structure as the album comment parser, with reply fields and no star rating.
		ArrayList<NewsReplycomments> result = new ArrayList<NewsReplycomments>();
		try {
			if (jArr.length() > 0) {
				for (int i = 0; i < jArr.length(); i++) {
					JSONObject photoItem = jArr.getJSONObject(i);
					NewsReplycomments InformationCommentsVo = new NewsReplycomments();
					int nrepid = photoItem.getInt("nrepid");
					String nickname = photoItem.getString("nickname");
					String replycontext = photoItem.getString("replycontext");
					String replytime = photoItem.getString("replytime");
					String fatherids = photoItem.getString("fatherids");
					// Same comma split as album comments, so an empty field yields a single empty
					// string.
					String[] macyids = photoItem.getString("macyids").split(",");
					InformationCommentsVo.setNrepid(nrepid);
					InformationCommentsVo.setReplycontext(replycontext);
					InformationCommentsVo.setFatherids(fatherids);
					InformationCommentsVo.setMacyids(macyids);
					InformationCommentsVo.setNickname(nickname);
					InformationCommentsVo.setReplytime(replytime);
					result.add(InformationCommentsVo);
				}
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
