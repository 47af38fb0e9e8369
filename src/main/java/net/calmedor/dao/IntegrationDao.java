/*
 * Sends the points-feature requests to the server and turns the JSON replies into objects or
 * string arrays. These requests list items with a price and a score, read a points record list,
 * start purchases through several payment routes and refresh the user's balance. Each public
 * method takes the same path: PublicDao.DefMap adds the shared fields to the caller's map,
 * HttpUtil turns the map into a parameter string and opens the connection, and only an HTTP 200
 * reply is read. The reply's responseMap is parsed as a second JSON object, and its code must be
 * "200" before any data field is read. List methods append to a list the caller owns and return
 * how many entries they added, while three methods also store the new score in the user info held
 * by MyApplication.
 */
package net.calmedor.dao;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import net.calmedor.activity.BaseActivity;
import net.calmedor.util.HttpUtil;
import net.calmedor.util.LogUtil;
import net.calmedor.vo.BuyIntegration;
import net.calmedor.vo.Integral;
import net.calmedor.vo.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntegrationDao extends PublicDao{
	private static final String TAG = "IntegrationDao";

	/**
	 * Appends each parsed item to buyintegrationlist and returns the count added. It returns 0
	 * when the connection is null, the HTTP status is not 200 or the server code is not "200".
	 * Malformed outer JSON throws out to the caller.
	 */
	public static int getBuyIntegrationList(Map<String, Object> map,List<BuyIntegration> buyintegrationlist) throws Exception{
		int result = 0;
		//设定一些默认的值
		DefMap(map);
		String from=HttpUtil.MapToParam(map);
		HttpURLConnection conn=HttpUtil.getHttpURLConnection(from,"http://api.gallery.example/Service/buyprops","","",BaseActivity.BASE_ACTIVITY);
		if(conn!=null&&conn.getResponseCode()==HttpURLConnection.HTTP_OK)
		{    
	        //得到输入流
			InputStream in = conn.getInputStream(); 
			String resultJson = HttpUtil.inputStreamString(in);
			JSONObject json1 = new JSONObject(resultJson);
			// responseMap is read as a string and parsed again, because the payload sits one level
			// down. The code inside it decides success, not the HTTP status.
			JSONObject json2= new JSONObject(json1.getString("responseMap"));
			String code = json2.getString("code");
			if("200".equals(code)){
				// The cast expects propslist to be a JSON array; any other type throws
				// ClassCastException out of this method.
				JSONArray jArr = (JSONArray)json2.get("propslist");
				result = getBuyIntegrationList(jArr,buyintegrationlist);
			}else{
				LogUtil.d(TAG, "server code : "+code);
			}
		}
		// On every connection or server-code failure result stays 0, so 0 does not tell an empty
		// list apart from a failed request.
		return result;
	}

	/**
	 * A missing or mistyped field ends the loop, and the exception is printed and swallowed. Items
	 * parsed before it stay in the list and are the only ones counted, so a failure at index 3
	 * returns 3.
	 */
	private static int getBuyIntegrationList(JSONArray jArr,List<BuyIntegration> buyintegrationlist) 
	{
		int result=0;
		try {
			if (jArr.length() > 0) 
			{ 
				for (int i = 0; i < jArr.length(); i++) 
				{ 	
					JSONObject codesItem = jArr.getJSONObject(i);
					BuyIntegration codesVo = new BuyIntegration();
					//读取item信息
					double  price=codesItem.getDouble("price");
					int  score=codesItem.getInt("score");
					int  propsid=codesItem.getInt("propsid");
					String  remark=codesItem.getString("remark");
					String  propsname=codesItem.getString("propsname");
					String productid1=codesItem.getString("productid1");
					String productid2=codesItem.getString("productid2");
					String productid3=codesItem.getString("productid3");
					//给vo赋值
					codesVo.setPrice(price);
					codesVo.setScore(score);
					codesVo.setPropsid(propsid);
					codesVo.setPropsname(propsname);
					codesVo.setRemark(remark);
					
					codesVo.setProductid1(productid1);
					codesVo.setProductid2(productid2);
					codesVo.setProductid3(productid3);
					//item加入list
					buyintegrationlist.add(codesVo);
					//list个数加一
					result++;
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Same flow as getBuyIntegrationList, but the caller supplies the endpoint in httpUrls and the
	 * array is read from integrallist.
	 */
	public static int getIntegrationRecordList(Map<String, Object> map,List<Integral> integrallist,String httpUrls) throws Exception{
		int result = 0;
		//设定一些默认的值
		DefMap(map);
		String from=HttpUtil.MapToParam(map);
		HttpURLConnection conn=HttpUtil.getHttpURLConnection(from,httpUrls,"","",BaseActivity.BASE_ACTIVITY);
		if(conn!=null&&conn.getResponseCode()==HttpURLConnection.HTTP_OK)
		{    
	        //得到输入流
			InputStream in = conn.getInputStream(); 
			String resultJson = HttpUtil.inputStreamString(in);
			JSONObject json1 = new JSONObject(resultJson);
			JSONObject json2= new JSONObject(json1.getString("responseMap"));
			String code = json2.getString("code");
			if("200".equals(code)){
				JSONArray jArr = (JSONArray)json2.get("integrallist");
				result = getIntegrationRecordList(jArr,integrallist);
			}
			else{
				LogUtil.d(TAG, "server code : "+code);
			}
		}
		return result;
	}
	/**
	 * As with the item parser, a bad element ends parsing early, and the returned count covers
	 * only the records already appended.
	 */
	private static int getIntegrationRecordList(JSONArray jArr,List<Integral> integrallist) 
	{
		int result=0;
		try {
			if (jArr.length() > 0) 
			{ 
				for (int i = 0; i < jArr.length(); i++) 
				{ 	
					JSONObject codesItem = jArr.getJSONObject(i);
					Integral integralVo = new Integral();
					//读取item信息
					int inteid=codesItem.getInt("inteid");
					int  scores=codesItem.getInt("scores");
					String etime=codesItem.getString("etime");
					String scorestype=codesItem.getString("scorestype");
					//给vo赋值
					integralVo.setEtime(etime);
					integralVo.setInteid(inteid);
					integralVo.setScores(scores);
					integralVo.setScorestype(scorestype);
					//item加入list
					integrallist.add(integralVo);
					//list个数加一
					result++;
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * On code "200" it returns {sign, signData}. Both slots stay null when the connection fails or
	 * the server code differs, so callers must check for null.
	 */
	public static String[] sendBuyIntegrationForAlipay(Map<String, Object> map)throws Exception{
		String[] result=new String[2];
		DefMap(map);
		String from=HttpUtil.MapToParam(map);
		HttpURLConnection conn=HttpUtil.getHttpURLConnection(from,"http://api.gallery.example/Service/buyAndroidVerific","","",BaseActivity.BASE_ACTIVITY);
		if(conn!=null&&conn.getResponseCode()==HttpURLConnection.HTTP_OK){
	        //得到输入流
			InputStream in = conn.getInputStream(); 
			String resultJson = HttpUtil.inputStreamString(in);
			JSONObject json1 = null;
			
				json1 = new JSONObject(resultJson);
			
			JSONObject json2= new JSONObject(json1.getString("responseMap"));
			String code = json2.getString("code");
			if("200".equals(code)){
			
				result[0] =json2.getString("sign");
				result[1] =json2.getString("signData");
			}else{
				LogUtil.d(TAG, "server code : "+code);
			}
		}
		return result;
	}
	
	/**
	 * Returns {code, payid, decoded codemsg}. The array starts with nulls, so any failure leaves
	 * three nulls, which the log lines below print as the text null.
	 */
	public static String[] sendBuyIntegrationForShenzhouPay(Map<String, Object> map)throws Exception{
		String[] result=new String[3];
		DefMap(map);
		String from=HttpUtil.MapToParam(map);
		HttpURLConnection conn=HttpUtil.getHttpURLConnection(from,"http://api.gallery.example/Service/shenzhoupay","","",BaseActivity.BASE_ACTIVITY);
		if(conn!=null&&conn.getResponseCode()==HttpURLConnection.HTTP_OK){
	        //得到输入流
			InputStream in = conn.getInputStream(); 
			String resultJson = HttpUtil.inputStreamString(in);
			JSONObject json1 = null;
			
				
				json1 = new JSONObject(resultJson);
			
			JSONObject json2= new JSONObject(json1.getString("responseMap"));
			String code = json2.getString("code");
			LogUtil.d(TAG, "code="+code);
			if("200".equals(code)){
			
				result[0] =json2.getString("code");
				result[1] =json2.getString("payid");
				// codemsg arrives URL-encoded, and decoding turns escapes and plus signs into
				// characters, so a%20b+c becomes "a b c".
				result[2] =URLDecoder.decode(json2.getString("codemsg"));
			}else{
				LogUtil.d(TAG, "server code : "+code);
			}
		}
		LogUtil.d(TAG, "result[0]="+result[0]);
		LogUtil.d(TAG, "result[1]="+result[1]);
		LogUtil.d(TAG, "result[2]="+result[2]);
		return result;
	}
	
	/**
	 * Same contract as the method above, except the array starts as three empty strings, so a
	 * failed call returns "" in each slot rather than null.
	 */
	public static String[] sendBuyIntegrationForYeePay(Map<String, Object> map)throws Exception{
		String[] result={"","",""};
		DefMap(map);
		String from=HttpUtil.MapToParam(map);
		HttpURLConnection conn=HttpUtil.getHttpURLConnection(from,"http://api.gallery.example/Service/buyYeepay","","",BaseActivity.BASE_ACTIVITY);
		System.out.println("json1=");
		if(conn!=null&&conn.getResponseCode()==HttpURLConnection.HTTP_OK){
	        //得到输入流
			InputStream in = conn.getInputStream(); 
			String resultJson = HttpUtil.inputStreamString(in);
			JSONObject json1 = null;
				json1 = new JSONObject(resultJson);
			JSONObject json2= new JSONObject(json1.getString("responseMap"));
			String code = json2.getString("code");
			System.out.println("json1="+json1);
			if("200".equals(code)){
				result[0] =json2.getString("code");
				result[1] =json2.getString("payid");
				result[2] =URLDecoder.decode(json2.getString("codemsg"));
			}else{
				LogUtil.d(TAG, "server code : "+code);
			}
		}
		LogUtil.d(TAG, "result[0]="+result[0]);
		LogUtil.d(TAG, "result[1]="+result[1]);
		LogUtil.d(TAG, "result[2]="+result[2]);
		return result;
	}
	
	/**
	 * On code "200" the score from the reply replaces the stored user score. Code and codemsg are
	 * returned whenever HTTP succeeds, even when code is not "200", so result[0] is what tells
	 * success. On connection failure both slots are null.
	 */
	public static String[] checkIntegrationinfo(Map<String, Object> map) throws Exception{
		String[] result=new String[2];
		DefMap(map);
		String from=HttpUtil.MapToParam(map);
		HttpURLConnection conn=HttpUtil.getHttpURLConnection(from,"http://api.gallery.example/Service/selpayment" ,"","",BaseActivity.BASE_ACTIVITY);
		if(conn!=null&&conn.getResponseCode()==HttpURLConnection.HTTP_OK){
	        //得到输入流
			InputStream in = conn.getInputStream(); 
			String resultJson = HttpUtil.inputStreamString(in);
			JSONObject json1 = new JSONObject(resultJson);
			JSONObject json2= new JSONObject(json1.getString("responseMap"));
			String code = json2.getString("code");
			LogUtil.d(TAG, "resultJson : "+resultJson);
			if("200".equals(code)){
				// The score is read before the result slots are filled, so a "200" reply without a
				// score throws out of the method and nothing is returned.
				MyApplication.getUserinfo().setScore(json2.getInt("score"));
			}
			result[0] =json2.getString("code");
			result[1] =json2.getString("codemsg");
		}
		return result;
	}
	
	/**
	 * Same shape as checkIntegrationinfo for another purchase route: the score is updated on
	 * "200", and code and codemsg are returned whenever the HTTP call succeeds.
	 */
	public static String[] sendBuyIntegrationForMMbilling(Map<String, Object> map)throws Exception{
		String[] result=new String[2];
		DefMap(map);
		String from=HttpUtil.MapToParam(map);
		HttpURLConnection conn=HttpUtil.getHttpURLConnection(from,"http://api.gallery.example/Service/buyMmbilling","","",BaseActivity.BASE_ACTIVITY);
		if(conn!=null&&conn.getResponseCode()==HttpURLConnection.HTTP_OK){
	        //得到输入流
			InputStream in = conn.getInputStream(); 
			String resultJson = HttpUtil.inputStreamString(in);
			JSONObject json1 = null;
					json1 = new JSONObject(resultJson);
			JSONObject json2= new JSONObject(json1.getString("responseMap"));
			String code = json2.getString("code");
			
			System.out.println("json1="+json1);
			if("200".equals(code)){
				MyApplication.getUserinfo().setScore(json2.getInt("score"));
			}
			result[0] =json2.getString("code");
			result[1] =json2.getString("codemsg");
		}
		return result;
	}
	
	/**
	 * Refreshes the stored score on code "200", with the same code/codemsg result rule as the two
	 * methods above.
	 */
	public static String[] checkIntegration(Map<String, Object> map) throws Exception{
		String[] result=new String[2];
		DefMap(map);
		String from=HttpUtil.MapToParam(map);
		HttpURLConnection conn=HttpUtil.getHttpURLConnection(from,"http://api.gallery.example/Service/myintegral","","",BaseActivity.BASE_ACTIVITY);
		if(conn!=null&&conn.getResponseCode()==HttpURLConnection.HTTP_OK){
	        //得到输入流
			InputStream in = conn.getInputStream(); 
			String resultJson = HttpUtil.inputStreamString(in);
			JSONObject json1 = new JSONObject(resultJson);
			JSONObject json2= new JSONObject(json1.getString("responseMap"));
			String code = json2.getString("code");
			if("200".equals(code)){
				MyApplication.getUserinfo().setScore(json2.getInt("score"));
			}
			result[0] =json2.getString("code");
			result[1] =json2.getString("codemsg");
		}
		return result;
	}
}
