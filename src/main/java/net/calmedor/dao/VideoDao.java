/*
 * Loads the video catalogue, one video's details and its comments, and records purchases and play
 * counts, each through the same request pattern: the param map goes through DefMap and MapToParam,
 * HttpUtil opens the connection, and the reply's responseMap string is parsed again to read a
 * string code. The catalogue's first page is cached raw under JSON_CACHE and jsonVideo parses that
 * file; getVideoSetList falls back to it by itself when page one cannot be fetched. buyVideo
 * writes the returned score into the shared user record held by MyApplication.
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
import net.calmedor.vo.MyApplication;
import net.calmedor.vo.Video;
import net.calmedor.vo.VideoReplycomments;
import net.calmedor.vo.Videoinfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDao extends PublicDao {

	private static final String TAG = "VideoDao";

	/**
	 * Appends parsed videos to the caller's list and returns how many were added, so successive
	 * pages can fill one list.
	 */
	public static int getVideoSetList(Map<String, Object> param,
			ArrayList<Video> videos) throws Exception {
		int result = 0;
		DefMap(param);
		String from = net.calmedor.util.HttpUtil.MapToParam(param);
		HttpURLConnection conn = HttpUtil
				.getHttpURLConnection(from,
						"http://server.example/SolaService/videolist", "",
						"", BaseActivity.BASE_ACTIVITY);
		if ((conn != null) && (conn.getResponseCode() == 200)) {
			InputStream in = conn.getInputStream();
			String resultJson = net.calmedor.util.HttpUtil
					.inputStreamString(in);
			JSONObject json1 = new JSONObject(resultJson);
			JSONObject json2 = new JSONObject(json1.getString("responseMap"));
			String code = json2.getString("code");
			if ("200".equals(code)) {
				// Only page one is cached, which keeps the stored copy to the head of the
				// catalogue; joining with "" turns both 1 and "1" into "1".
				if ("1".equals("" + param.get("page"))) {
					HttpDownLoadUtil.makeTxtFile(resultJson, Def.JSON_CACHE,
							Def.JSON_VIDEO + ".dat");
				}
				JSONArray jArr = (JSONArray) json2.get("videolist");
				result = getVideoSetList(jArr, videos);
			} else {
				LogUtil.d(TAG, "server code : " + code);
			}
		} else if ("1".equals("" + param.get("page"))) {
			// Reached only for page one when the connection is null or the HTTP status is not 200;
			// the cached list is appended instead. A server code other than "200" does not come
			// here, so that case returns 0 without touching the cache.
			result = jsonVideo(videos);
		}
		return result;
	}

	/**
	 * Parses the page-one file written by getVideoSetList into videos and returns the count added;
	 * a null or empty file adds nothing and returns 0.
	 */
	public static int jsonVideo(List<Video> videos) {
		int result = 0;
		try {
			String str = HttpDownLoadUtil.getTxtFile(Def.JSON_CACHE,
					Def.JSON_VIDEO + ".dat");
			if (str != null && str.length() > 0) {
				JSONObject json1 = new JSONObject(str);
				JSONArray jArr = (JSONArray) new JSONObject(
						json1.getString("responseMap")).get("videolist");
				result = getVideoSetList(jArr, videos);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Each element must carry videopic, videoid, videoname, ishot and isnew; a missing or mistyped
	 * key ends the loop through the catch, leaving earlier videos in the list and counted in the
	 * result.
	 */
	private static int getVideoSetList(JSONArray jArr, List<Video> videos) {
		int result = 0;

		try {
			if (jArr.length() > 0) {
				for (int i = 0; i < jArr.length(); i++) {
					JSONObject photoItem = jArr.getJSONObject(i);
					Video VideoSetVo = new Video();
					// Every backslash is stripped from the picture path, so a value read as
					// img\cover.jpg becomes imgcover.jpg.
					String videopic = photoItem.getString("videopic").replace(
							"\\", "");
					int videoid = photoItem.getInt("videoid");
					String videoname = photoItem.getString("videoname");
					boolean ishot = photoItem.getBoolean("ishot");
					boolean isnew = photoItem.getBoolean("isnew");

					VideoSetVo.setVideopic(videopic);
					VideoSetVo.setVideoid(videoid);
					VideoSetVo.setVideoname(videoname);
					VideoSetVo.setHot(ishot);
					VideoSetVo.setNew(isnew);
					videos.add(VideoSetVo);
					result++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static Videoinfo getVideoSetInfoList(Map<String, Object> param)
			throws Exception {

		// Three outcomes: null when the connection is missing or the HTTP status is not 200, a
		// Videoinfo with unset fields when the server code is not "200", and a filled one
		// otherwise. A missing key throws to the caller, since this method has no catch.
		Videoinfo result = new Videoinfo();

		DefMap(param);
		String from = HttpUtil.MapToParam(param);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,
				"http://server.example/SolaService/videoinfo",
				"", "", BaseActivity.BASE_ACTIVITY);

		if ((conn != null) && (conn.getResponseCode() == 200)) {
			InputStream in = conn.getInputStream();

			String resultJson = HttpUtil.inputStreamString(in);

			JSONObject json1 = new JSONObject(resultJson);

			JSONObject json2 = new JSONObject(json1.getString("responseMap"));

			String code = json2.getString("code");

			if ("200".equals(code)) {
				JSONObject videoSetInfo = (JSONObject) json2.get("videoinfo");
				String videourl = videoSetInfo.getString("videourl");// 视频地址
				String videopreviewurl = videoSetInfo
						.getString("videopreviewurl");// 预览地址
				double videosize = videoSetInfo.getDouble("videosize"); // 视频大小
				int videotime = videoSetInfo.getInt("videotime");// 视频时长
				int videocount = videoSetInfo.getInt("videocount");// 播放次数
				int price = videoSetInfo.getInt("price");// 视频价格
				String picurl1 = videoSetInfo.getString("picurl1");// 图片一
				String picurl2 = videoSetInfo.getString("picurl2");// 图片二
				String picurl3 = videoSetInfo.getString("picurl3");// 图片三
				String picurl4 = videoSetInfo.getString("picurl4");// 图片四
				String picurl5 = videoSetInfo.getString("picurl5");// 图片五
				boolean isbuy = videoSetInfo.getBoolean("isbuy");// 是否已买
				boolean isfavorite = videoSetInfo.getBoolean("isfavorite");// 是否已收藏
				int flowersum = videoSetInfo.getInt("flowersum");// 喜欢数量

				result.setFlowersum(flowersum);
				result.setIsbuy(isbuy);
				result.setIsfavorite(isfavorite);
				// Only non-empty picture slots are kept, in slot order, so picurl1 "a", picurl2 ""
				// and picurl3 "c" give [a, c]; the list holds zero to five entries.
				result.setPicurl(new ArrayList<String>());
				if (!"".equals(picurl1)) {
					result.getPicurl().add(picurl1);
				}
				if (!"".equals(picurl2)) {
					result.getPicurl().add(picurl2);
				}
				if (!"".equals(picurl3)) {
					result.getPicurl().add(picurl3);
				}
				if (!"".equals(picurl4)) {
					result.getPicurl().add(picurl4);
				}
				if (!"".equals(picurl5)) {
					result.getPicurl().add(picurl5);
				}
				result.setPrice(price);
				result.setVideocount(videocount);
				result.setVideopreviewurl(videopreviewurl);
				result.setVideosize(videosize);
				result.setVideotime(videotime);
				result.setVideourl(videourl);
			} else {
				LogUtil.d(TAG, "server code : " + code);
			}
		} else {
			result = null;
		}

		return result;
	}

	public static ArrayList<VideoReplycomments> getVideoSetInfoCommentList(
			Map<String, Object> param, BaseActivity activity) throws Exception {
		// An empty list comes back for any failure, including a server code other than "200",
		// which is not logged here.
		ArrayList<VideoReplycomments> result = new ArrayList<VideoReplycomments>();

		DefMap(param);
		String from = HttpUtil.MapToParam(param);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,
				"http://server.example/SolaService/videoComments",
				"", "", BaseActivity.BASE_ACTIVITY);

		if ((conn != null) && (conn.getResponseCode() == 200)) {
			InputStream in = conn.getInputStream();

			String resultJson = HttpUtil.inputStreamString(in);

			JSONObject json1 = new JSONObject(resultJson);

			JSONObject json2 = new JSONObject(json1.getString("responseMap"));

			String code = json2.getString("code");

			if ("200".equals(code)) {
				JSONArray photoSetInfoCommentsArray = (JSONArray) json2
						.get("videoCommentslist");
				result = getVideoSetInfoCommentList(photoSetInfoCommentsArray,
						activity);
			}
		}

		return result;
	}

	/**
	 * Resolves as the JSONArray overload. Reads each comment's id, nickname, text, time, raw
	 * fatherids and star rating; macyids is split on commas, so an empty value gives a one-element
	 * array holding an empty string. A bad element stops parsing and earlier comments are kept.
	 */
	private static ArrayList<VideoReplycomments> getVideoSetInfoCommentList(
			JSONArray jArr, BaseActivity activity) {
		ArrayList<VideoReplycomments> result = new ArrayList<VideoReplycomments>();
		try {
			if (jArr.length() > 0) {
				for (int i = 0; i < jArr.length(); i++) {
					JSONObject photoItem = jArr.getJSONObject(i);

					VideoReplycomments videoSetCommentsVo = new VideoReplycomments();

					int comid = photoItem.getInt("comid");// 评论ID
					String nickname = photoItem.getString("nickname");// 用户昵称
					String comments = photoItem.getString("comments");// 评论内容
					String pubtime = photoItem.getString("pubtime");// 创建时间
					String fatherids = photoItem.getString("fatherids");// 父级ID
																		// ，不存在表示主贴
					int star = photoItem.getInt("star");// 评级
					String[] macyids = photoItem.getString("macyids").split(",");// 点赞
																					// 用户ID

					videoSetCommentsVo.setComid(comid);
					videoSetCommentsVo.setComments(comments);
					videoSetCommentsVo.setFatherids(fatherids);
					videoSetCommentsVo.setMacyids(macyids);
					videoSetCommentsVo.setNickname(nickname);
					videoSetCommentsVo.setPubtime(pubtime);
					videoSetCommentsVo.setStar(star);

					result.add(videoSetCommentsVo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static String[] buyVideo(Map<String, Object> param) throws Exception {
		// Returns [code, codemsg] whenever the HTTP call succeeds, whatever the server code, so
		// callers can show the server's message; both slots stay null if the connection is missing
		// or the HTTP status is not 200.
		String[] result = new String[2];
		DefMap(param);
		String from = HttpUtil.MapToParam(param);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,
				"http://server.example/SolaService/bugVideo", "",
				"", BaseActivity.BASE_ACTIVITY);
		if ((conn != null) && (conn.getResponseCode() == 200)) {
			InputStream in = conn.getInputStream();
			String resultJson = HttpUtil.inputStreamString(in);
			JSONObject json1 = new JSONObject(resultJson);

			JSONObject json2 = new JSONObject(json1.getString("responseMap"));

			String code = json2.getString("code");

			if ("200".equals(code)) {
				// On success the score sent back replaces the score on the user record from
				// MyApplication.getUserinfo(), so anything reading that record sees the new value.
				MyApplication.getUserinfo().setScore(json2.getInt("score"));
			}

			result[0] = code;
			result[1] = json2.getString("codemsg");
		}
		return result;
	}

	public static void addVideoPlayTimes(Map<String, Object> param)
			throws Exception {
		DefMap(param);
		String from = HttpUtil.MapToParam(param);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,
				"http://server.example/SolaService/updateVideocount",
				"", "", BaseActivity.BASE_ACTIVITY);
		if ((conn != null) && (conn.getResponseCode() == 200)) {
			// The body is read to the end and discarded; nothing in it is checked, so the caller
			// learns nothing of the server's code.
			InputStream in = conn.getInputStream();
			HttpUtil.inputStreamString(in);
		}
	}

}
