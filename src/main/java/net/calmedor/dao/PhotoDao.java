/*
 * Loads gallery data from the server: album lists, album details, album comments and the pictures
 * in an album, and also sends a purchase request for an album. Each network call adds the shared
 * fields with DefMap, sends the map through HttpUtil and, on HTTP 200, reads the nested
 * responseMap, whose code must be "200". Album lists are the only cached result: the raw reply for
 * the first page is written to a file, and jsonPhoto reads it back when a later first-page request
 * gets no usable HTTP reply. List loaders append to lists the caller owns and return counts, while
 * details and comments return new objects.
 */
package net.calmedor.dao;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.calmedor.activity.BaseActivity;
import net.calmedor.util.Def;
import net.calmedor.util.HttpDownLoadUtil;
import net.calmedor.util.HttpUtil;
import net.calmedor.util.LogUtil;
import net.calmedor.vo.Album;
import net.calmedor.vo.AlbumReplycomments;
import net.calmedor.vo.Albuminfo;
import net.calmedor.vo.MyApplication;
import net.calmedor.vo.Pictures;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoDao extends PublicDao{
	private static final String TAG = "PhotoDao";

	/**获得图册列表集合 */
	public static int getPhotoSetList(Map<String, Object>map,List<Album> photoSetList)throws Exception{
		// page is compared as text, so an Integer 1 and the string "1" both count as the first
		// page. A missing page becomes "null", which turns off both caching and the cache
		// fallback.
		int result=0;
		//设定一些默认的值
		DefMap(map);
		String from=HttpUtil.MapToParam(map);
		HttpURLConnection conn=HttpUtil.getHttpURLConnection(from,"http://api.gallery.example/Service/picalbum","","",BaseActivity.BASE_ACTIVITY);
		if(conn!=null&&conn.getResponseCode()==HttpURLConnection.HTTP_OK){
			//得到输入流
			InputStream in = conn.getInputStream(); 
			String resultJson = HttpUtil.inputStreamString(in);
			JSONObject json1 = new JSONObject(resultJson);
			JSONObject json2= new JSONObject(json1.getString("responseMap"));
			String code = json2.getString("code");
			if("200".equals(code)){
				// The whole raw reply is saved so jsonPhoto can parse it the same way. It is
				// written before parsing, so a reply that later fails to parse is still cached.
				if("1".equals(""+map.get("page"))) HttpDownLoadUtil.makeTxtFile(resultJson, Def.JSON_CACHE, Def.JSON_PHOTO+".dat");
				JSONArray jArr = (JSONArray)json2.get("picalbumlist");
				result = getPhotoSetList(jArr,photoSetList);
			}else{
				LogUtil.d(TAG, "server code : "+code);
			}
		}else{
			// The fallback runs only when the connection is null or not HTTP 200. A server code
			// other than "200" returns 0 without touching the cache.
			if("1".equals(""+map.get("page"))) result=jsonPhoto(photoSetList);
		}
		return result;
	}

	/**从cache读取图册数据 @param photoSetList */
	public static int jsonPhoto(List<Album> photoSetList) {
		// A missing or empty cache file gives 0. Any parse error, including the RuntimeException
		// from the parser, is printed and also gives 0.
		int result=0;
		try {
			String str=HttpDownLoadUtil.getTxtFile(Def.JSON_CACHE,Def.JSON_PHOTO+".dat");
			if(str!=null&&str.length()>0){
				JSONObject json1 = new JSONObject(str);
				JSONArray jArr = (JSONArray)new JSONObject(json1.getString("responseMap")).get("picalbumlist");;
				result = getPhotoSetList(jArr,photoSetList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**解析图册数据 */
	private static int getPhotoSetList(JSONArray jArr,List<Album> photoSetList) {
		// On failure it first removes what this call added by clearing the last result entries,
		// then rethrows. For example, if the list reaches size 10 after 4 additions, indexes 6 to
		// 9 are dropped, leaving the caller's original 6.
		int result=0;
		try {
			if (jArr.length() > 0) { 
				for (int i = 0; i < jArr.length(); i++) { 	
					JSONObject photoItem = jArr.getJSONObject(i);
					Album photoSetVo = new Album();
					//读取item信息
					String albiconurl = photoItem.getString("albiconurl").replace("\\", "");
					int albid=photoItem.getInt("albid");
					String albname=photoItem.getString("albname");
					boolean ishot=photoItem.getBoolean("ishot");
					boolean isnew=photoItem.getBoolean("isnew");
					//给vo赋值
					photoSetVo.setAlbiconurl(albiconurl);
					photoSetVo.setAlbid(albid);
					photoSetVo.setAlbname(albname);
					photoSetVo.setHot(ishot);
					photoSetVo.setNew(isnew);
					//item加入list
					photoSetList.add(photoSetVo);
					//list个数加一
					result++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			photoSetList.subList(photoSetList.size() - result, photoSetList.size()).clear();//出错时去掉本次已加入的部分数据
			throw new RuntimeException(e);
		}
		return result;
	}
	
	
	
	/**用于获取图册详情
	 * */
	public static Albuminfo getPhotoSetInfoList(Map<String, Object>map)throws Exception{
		// Returns a filled Albuminfo on code "200" and an unfilled one when the server code
		// differs. It returns null only when the connection fails, so null and an empty object
		// mean different failures.
		Albuminfo photoSetInfoVo = new Albuminfo();
		DefMap(map);
		String from=HttpUtil.MapToParam(map);
		HttpURLConnection conn=HttpUtil.getHttpURLConnection(from,"http://api.gallery.example/Service/picalbuminfo","","",BaseActivity.BASE_ACTIVITY);
		if(conn!=null&&conn.getResponseCode()==HttpURLConnection.HTTP_OK){
			//得到输入流
			InputStream in = conn.getInputStream(); 
			String resultJson = HttpUtil.inputStreamString(in);
			JSONObject json1 = new JSONObject(resultJson);
			JSONObject json2= new JSONObject(json1.getString("responseMap"));
			String code = json2.getString("code");
			if("200".equals(code)){
				JSONObject photoSetInfo = (JSONObject)json2.get("albuminfo");
				String albtxt = photoSetInfo.getString("albtxt");
				int albumcount = photoSetInfo.getInt("albumcount");
				int flowersum  = photoSetInfo.getInt("flowersum");
				boolean isbuy = photoSetInfo.getBoolean("isbuy");
				int piccount = photoSetInfo.getInt("piccount");
				int price = photoSetInfo.getInt("price");
				
				photoSetInfoVo.setAlbtxt(albtxt);
				photoSetInfoVo.setAlbumcount(albumcount);
				photoSetInfoVo.setFlowersum(flowersum);
				photoSetInfoVo.setIsbuy(isbuy);
				photoSetInfoVo.setPiccount(piccount);
				photoSetInfoVo.setPrice(price);
			}else{
				//错误码信息
				LogUtil.d(TAG, "server code : "+code);
			}
		}else{
			//异常
			photoSetInfoVo = null;
		}
		return photoSetInfoVo;
	}
	
	/**用于获取图册评论
	 * 集合中存放评论
	 * */
	public static ArrayList<AlbumReplycomments> getPhotoSetInfoCommentList(Map<String, Object>map,BaseActivity activity)throws Exception{
		// Returns an empty list, never null, when the request or the server code fails. On success
		// the returned list is the one the parser builds, not the one created here.
		ArrayList<AlbumReplycomments> photoSetCommentsList = new ArrayList<AlbumReplycomments>();
		DefMap(map);
		String from=HttpUtil.MapToParam(map);
		HttpURLConnection conn=HttpUtil.getHttpURLConnection(from,"http://api.gallery.example/Service/picalbumComments","","",BaseActivity.BASE_ACTIVITY);
		if(conn!=null&&conn.getResponseCode()==HttpURLConnection.HTTP_OK){
			//得到输入流
			InputStream in = conn.getInputStream(); 
			String resultJson = HttpUtil.inputStreamString(in);
			JSONObject json1 = new JSONObject(resultJson);
			JSONObject json2= new JSONObject(json1.getString("responseMap"));
			String code = json2.getString("code");
			if("200".equals(code)){
				JSONArray photoSetInfoCommentsArray = (JSONArray)json2.get("picalbumCommentslist");
				photoSetCommentsList = getPhotoSetInfoCommentList(photoSetInfoCommentsArray,activity);
			}
		}
		return photoSetCommentsList;
	}
	
	/**
	 * Unlike the album and picture parsers, this one keeps no partial result. Any bad element is
	 * rethrown as a RuntimeException, so the caller gets no list at all.
	 */
	private static ArrayList<AlbumReplycomments> getPhotoSetInfoCommentList(JSONArray jArr,BaseActivity activity){
		ArrayList<AlbumReplycomments> list = new ArrayList<AlbumReplycomments>();
		try {
			if (jArr.length() > 0) { 
				for (int i = 0; i < jArr.length(); i++) { 	
					JSONObject photoItem = jArr. getJSONObject(i);
					AlbumReplycomments photoSetCommentsVo = new AlbumReplycomments();
					//读出item信息
					int comid = photoItem.getInt("comid");
					String nickname = photoItem.getString("nickname");
					String comments = photoItem.getString("comments");
					String pubtime = photoItem.getString("pubtime");
					String fatherids = photoItem.getString("fatherids");
					int star = photoItem.getInt("star");
					// macyids arrives as one comma-separated string, so 3,8,12 becomes three
					// strings; they are not converted to numbers.
					String [] macyids= photoItem.getString("macyids").split(",");
					//给vo赋值
					photoSetCommentsVo.setComid(comid);
					photoSetCommentsVo.setComments(comments);
					photoSetCommentsVo.setFatherids(fatherids);
					photoSetCommentsVo.setMacyids(macyids);
					photoSetCommentsVo.setNickname(nickname);
					photoSetCommentsVo.setPubtime(pubtime);
					photoSetCommentsVo.setStar(star);
					//加入到list
					list.add(photoSetCommentsVo);
				}
			}
		} catch (Exception e){
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return list;
	}
	
	/***
	 * 用于获取图册里面图片
	 * */
	public static int getPictureList(Map<String, Object> map,List<Pictures> pictures)throws Exception{
		// Appends the album's pictures to the caller's list and returns how many were added, or 0
		// when the connection or the server code fails.
		int result = 0;
		DefMap(map);
		String from=HttpUtil.MapToParam(map);
		HttpURLConnection conn=HttpUtil.getHttpURLConnection(from,"http://api.gallery.example/Service/albumpictures","","",BaseActivity.BASE_ACTIVITY);
		if(conn!=null&&conn.getResponseCode()==HttpURLConnection.HTTP_OK){
			//输入流
			InputStream in= conn.getInputStream();
			String resultJson=HttpUtil.inputStreamString(in);
			JSONObject json1 = new JSONObject(resultJson);
			JSONObject json2 = new JSONObject(json1.getString("responseMap"));
			String code = json2.getString("code");
			if("200".equals(code)){
				JSONArray picturesArray = (JSONArray)json2.get("pictureslist");
				result = getPictureList(picturesArray, pictures);
			}
		}
		return result;
	}

	/***
	 * 获取图片数据
	 * */
	private static int getPictureList(JSONArray jArr,List<Pictures> pictures) {
		// Errors are printed and swallowed, so pictures parsed before a bad element remain in the
		// list and are counted.
		int result = 0;
		try {
			if (jArr.length() > 0) { 
				for (int i = 0; i < jArr.length(); i++) { 	
					JSONObject photoItem = jArr.getJSONObject(i);
					Pictures pictureVo = new Pictures();
					//获取item信息
					int billstatus = photoItem.getInt("billstatus");
					boolean isfavorite = photoItem.getBoolean("isfavorite");
					String piciconurl = photoItem.getString("piciconurl");
					int picid = photoItem.getInt("picid");
					String picurl = photoItem.getString("picurl");
					//给vo赋值
					pictureVo.setBillstatus(billstatus);
					pictureVo.setIsfavorite(isfavorite);
					pictureVo.setPiciconurl(piciconurl);
					pictureVo.setPicid(picid);
					pictureVo.setPicurl(picurl);
					//加入list
					pictures.add(pictureVo);
					//list个数加一
					result++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Sends an album purchase; on code "200" the score from the reply is stored in the user info
	 * held by MyApplication. result[0] holds the server code and result[1] its message whenever
	 * HTTP succeeds, and both stay null on connection failure.
	 */
	public static String[] buyPhoto(Map<String, Object> map) throws Exception{
		String[] result=new String[2];
		DefMap(map);
		String from=HttpUtil.MapToParam(map);
		HttpURLConnection conn=HttpUtil.getHttpURLConnection(from,"http://api.gallery.example/Service/bugAlbum","","",BaseActivity.BASE_ACTIVITY);
		if(conn!=null&&conn.getResponseCode()==HttpURLConnection.HTTP_OK){
	        //得到输入流
			InputStream in = conn.getInputStream(); 
			String resultJson = HttpUtil.inputStreamString(in);
			JSONObject json1 = new JSONObject(resultJson);
			JSONObject json2= new JSONObject(json1.getString("responseMap"));
			String code = json2.getString("code");
			if("200".equals(code)){
				// The score is read before the result is filled, so a "200" reply without a score
				// throws and nothing is returned.
				MyApplication.getUserinfo().setScore(json2.getInt("score"));
			}
			result[0] =code;
			result[1] =json2.getString("codemsg");
		}
		return result;
	}
}
