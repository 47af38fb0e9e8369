/*
 * Downloads remote files over HTTP into local directories, and also reads and writes small text
 * files. downFiletoDecive streams a whole response straight into a file under Def.ROOT_PATH.
 * downFiletoSDCard checks its arguments and passes them to a downloader overload, which resumes
 * into a ".t" temporary file through makefile and renames it to the final name once complete.
 * Completion is reported by posting a Message to the handler given to the constructor, with
 * MsgWhat in what, the key in arg1 and a list index or mainId in obj. After each attempt, an
 * optional queue manager's getPhotoSetTask is called. Failures are logged and never thrown to the
 * caller.
 */
package net.calmedor.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import net.calmedor.activity.BaseActivity;

/**
 * 
 * 下载文件工具类
 *
 */
public class HttpDownLoadUtil {
	
	/**
	 * Log tag used only by the outer catch blocks of the two downFiletoDecive overloads.
	 */
	private static final String TAG = "HttpDownLoadUtil";

	private Context c;
	
	/**
	 * Overwritten by every getinputStream call and read nowhere else, so it only holds the last
	 * requested address.
	 */
	private URL connectURL;
	
	/**
	 * Stays null with the no-argument constructor, and then every download completes without
	 * posting any message.
	 */
	private Handler handler = null;
	
	/**
	 * When non-null, its getPhotoSetTask is called at the end of each download attempt, whether or
	 * not the file was fetched.
	 */
	DownloadTaskManager mQueueManage;
	
	public static String ERROTAG = "DownLoadUtilError";
	
	/**
	 * Leaves handler and mQueueManage null, so results can only be seen by checking the file
	 * system afterwards.
	 */
	public HttpDownLoadUtil() {
		this.c = BaseActivity.BASE_ACTIVITY;
	}
	
	/**
	 * 不传入handler调用的方法无法使用消息机制，得到结果后无法通知页面
	 */
	public HttpDownLoadUtil(Handler handler,DownloadTaskManager mQueueManage){
		this.c = BaseActivity.BASE_ACTIVITY;
		this.handler = handler;
		this.mQueueManage = mQueueManage;
	}
	
	/**
	 * 获取返回路径参数的输入流
	 * @param url
	 * @return
	 */
	private InputStream getinputStream(String url){
		// Returns null on any connection failure instead of throwing, so every caller must be
		// ready for a null stream.
		InputStream in = null;
		try {
			connectURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) connectURL.openConnection();
			// Sends a POST with an empty body and a read timeout of 1000 ms; a server that only
			// answers GET may fail here.
			conn.setRequestMethod("POST");
			conn.setReadTimeout(1000);
			in = conn.getInputStream();
		} catch (MalformedURLException e) {
			Log.e(ERROTAG, "请确认输入的地址正确或符合标准格式（http://）并确认权限是否添加");
			e.printStackTrace();
		} catch (IOException e) {
			toasterror("连接失败");
			Log.w(ERROTAG, "请求的路径异常！");
			e.printStackTrace();
		}
		return in;
	}
	
	/**
	 * 通过url返回流文件中的内容
	 * @param url
	 * @return
	 */
	public String gettextfilestring (String url) {
		// Returns "" when the connection fails. readLine strips line breaks, so a body of "a\nb"
		// comes back as "ab", decoded with the platform default charset.
		InputStream in = getinputStream(url);
		StringBuffer b = new StringBuffer("");
		if(in==null){
			return b.toString();
		}
	    BufferedReader bfr = new BufferedReader( new InputStreamReader(in));
	    try {
	    	String line;
			while ((line = bfr.readLine()) != null) {
				b.append(line);
			}
		} catch (IOException e) {
			toasterror("流文件读写错误");
			e.printStackTrace();
		}finally{
			try {
				bfr.close();
			} catch (IOException e) {
				toasterror("流文件未能正常关闭");
				e.printStackTrace();
			}
		}
		return b.toString();
	}
	
	/**
	 * 文件下载到设备内存（基于文件读写）
	 * @param urlpath  下载文件路径
	 * @param filename 文件名
	 * @param key 下载后返回的key值
	 * @param MsgWhat 下载结束后发送的what消息
	 */
	public void downFiletoDecive(String urlpath,String path,String filename, int key, int MsgWhat) {
		// Both urlpath and filename must be non-null and non-empty; otherwise nothing is written
		// or posted, and only the log at the end runs.
		if(urlpath!=null&&!"".equals(urlpath)&&filename!=null&&!"".equals(filename)){
			/** 此处需要判断设备上要存放下载文件的位置存在情况 */
			File dir = new File(Def.ROOT_PATH+path);  
			try {
				if(!dir.exists()){
					// The mkdirs result is not checked; if the directory cannot be made, opening
					// the output stream below fails instead.
					dir.mkdirs();
				}
				/** 判断文件是否已经存在于该位置 */
				if(!fileexits(Def.ROOT_PATH+path+"/"+filename)){//下号文件存放位置前 先判断是否存在文件
					InputStream in = getinputStream(urlpath);
					FileOutputStream outStream = null;
					try {
						/** 写入上面检查的目录 */
						outStream = new FileOutputStream(new File(dir, filename));
						byte[] data = new byte[1024];
						int temp = 0;
						// If getinputStream returned null, this read throws a
						// NullPointerException. The inner catches do not match it, so after the
						// finally it reaches the outer catch, and both the message and
						// getPhotoSetTask are skipped.
						while((temp = in.read(data))!=-1){
							outStream.write(data,0,temp);
						}
					} catch (FileNotFoundException e) {
						toasterror("请传入正确的上下文");
						e.printStackTrace();
					} catch (IOException e) {
						toastemessage("读写错误");
						e.printStackTrace();
					}finally{
						try {
							if(outStream!=null){
								outStream.flush();
								outStream.close();
							}
						} catch (IOException e) {
							toasterror("流文件未能正常关闭");
							e.printStackTrace();
						}
						try {
							if(in!=null){
								in.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Runs after the finally even when a read or write IOException was caught
					// above, so the message reports that the attempt ended, not that it succeeded.
					if(handler!=null){
						Message message = new Message();
						message.arg1 = key;
						message.what = MsgWhat;
						handler.sendMessage(message);
					}
				}else{//下号文件存放位置前 判断为存在文件则直接返回
					if(handler!=null){
						Message message = new Message();
						message.arg1 = key;
						message.what = MsgWhat;
						handler.sendMessage(message);
					}
				}
				
				
				if(mQueueManage!=null){
					mQueueManage.getPhotoSetTask();
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "无SD.mkdirs()Exception:"+e.getMessage());
			}
		}
		// Logged on every call, including when the arguments were rejected or the download failed.
		toastemessage("下载成功");
	}
	
	/**
	 * 文件下载到设备内存（基于文件读写）
	 * @param urlpath  下载文件路径
	 * @param filename 文件名
	 * @param key 下载后返回的key值
	 * @param MsgWhat 下载结束后发送的what消息
	 *  @param ListIndex 下载任务所在列表索引
	 */
	public void downFiletoDecive(String urlpath,String path,String filename, int key, int MsgWhat, int ListIndex) {
		// Same flow as the five-argument overload, except that each posted message also carries
		// ListIndex in obj.
		if(urlpath!=null&&!"".equals(urlpath)&&filename!=null&&!"".equals(filename)){
			/** 此处需要判断设备上要存放下载文件的位置存在情况 */
			File dir = new File(Def.ROOT_PATH+path);  
			try {
				if(!dir.exists()){
					dir.mkdirs();
				}
				/** 判断文件是否已经存在于该位置 */
				if(!fileexits(Def.ROOT_PATH+path+"/"+filename)){//下号文件存放位置前 先判断是否存在文件
					InputStream in = getinputStream(urlpath);
					FileOutputStream outStream = null;
					try {
						/** 写入上面检查的目录 */
						outStream = new FileOutputStream(new File(dir, filename));
						byte[] data = new byte[1024];
						int temp = 0;
						while((temp = in.read(data))!=-1){
							outStream.write(data,0,temp);
						}
					} catch (FileNotFoundException e) {
						toasterror("请传入正确的上下文");
						e.printStackTrace();
					} catch (IOException e) {
						toastemessage("读写错误");
						e.printStackTrace();
					}finally{
						try {
							if(outStream!=null){
								outStream.flush();
								outStream.close();
							}
						} catch (IOException e) {
							toasterror("流文件未能正常关闭");
							e.printStackTrace();
						}
						try {
							if(in!=null){
								in.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(handler!=null){
						Message message = new Message();
						message.arg1 = key;
						message.what = MsgWhat;
						// ListIndex is autoboxed, so the receiver reads obj as an Integer.
						message.obj = ListIndex;
						handler.sendMessage(message);
					}
				}else{//下号文件存放位置前 判断为存在文件则直接返回
					if(handler!=null){
						Message message = new Message();
						message.arg1 = key;
						message.what = MsgWhat;
						message.obj = ListIndex;
						handler.sendMessage(message);
					}
				}
				
				
				if(mQueueManage!=null){
					mQueueManage.getPhotoSetTask();
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "无SD.mkdirs()Exception:"+e.getMessage());
			}
		}
		toastemessage("下载成功");
	}
	
	/**
	 * 文件下载到SD卡（基于远程文件分段下载）
	 * @param urlpath  下载文件路径
	 * @param filename 文件名
	 * @param key 下载后返回的key值
	 * @param MsgWhat 下载结束后发送的what消息
	 */
	public void downFiletoSDCard(String urlpath,String path,String filename, int key, int MsgWhat) {
		// path only has to be non-null. An empty path is accepted, and downloader then builds
		// "/"+filename, which is a path at the file system root.
		if(urlpath!=null&&!"".equals(urlpath)&&path!=null&&filename!=null&&!"".equals(filename)){
			downloader(urlpath,path,filename,key,MsgWhat);
		}else{
			// Each bad argument is logged separately, and nothing is posted to the handler in this
			// branch.
			if(urlpath==null||"".equals(urlpath)){
				toasterror("url不能为空或为");
			}
			if(path==null){
				toasterror("path不能为空");
			}
			if(filename==null||"".equals(filename)){
				toasterror("filename不能为空");
			}
		}
	}
	
	/**
	 * 文件下载到SD卡（基于远程文件分段下载）
	 * @param urlpath  下载文件路径
	 * @param filename 文件名
	 * @param mainId 下载后返回的mainId
	 * @param MsgWhat 下载结束后发送的what消息
	 */
	public void downFiletoSDCard(String urlpath,String path,String filename, String mainId, int MsgWhat) {
		// Same checks as the key-based overload; only the value passed on for the completion
		// message differs.
		if(urlpath!=null&&!"".equals(urlpath)&&path!=null&&filename!=null&&!"".equals(filename)){
			downloader(urlpath,path,filename,mainId,MsgWhat);
		}else{
			if(urlpath==null||"".equals(urlpath)){
				toasterror("url不能为空或为");
			}
			if(path==null){
				toasterror("path不能为空");
			}
			if(filename==null||"".equals(filename)){
				toasterror("filename不能为空");
			}
		}
	}
	
	/**
	 * 文件下载到SD卡（基于远程文件分段下载）
	 * @param urlpath  下载文件路径
	 * @param filename 文件名
	 * @param key 下载后返回的key值
	 * @param MsgWhat 下载结束后发送的what消息
	 *  @param ListIndex 下载任务所在列表索引
	 */
	public void downFiletoSDCard(String urlpath,String path,String filename, int key, int MsgWhat, int ListIndex) {
		// Same checks again, and ListIndex is passed through so the message can identify the list
		// row.
		if(urlpath!=null&&!"".equals(urlpath)&&path!=null&&filename!=null&&!"".equals(filename)){
			downloader(urlpath,path,filename,key,MsgWhat,ListIndex);
		}else{
			if(urlpath==null||"".equals(urlpath)){
				toasterror("url不能为空或为“”");
			}
			if(path==null){
				toasterror("path不能为空");
			}
			if(filename==null||"".equals(filename)){
				toasterror("filename不能为空");
			}
		}
	}
	
	/**
	 * 程序出错弹出提示信息
	 * @param e
	 */
	private void toasterror(String e) {
		// The exception is thrown and caught here only so that a stack trace of this point is
		// printed. The message text travels inside the exception, while the LogUtil line itself is
		// fixed text.
		try{
			throw new Exception(e);
		}catch(Exception ex){
			LogUtil.e(ERROTAG,"未能捕获所有异常");
			ex.printStackTrace();
		}
	}

	/**
	 * 提示信息
	 * @param e
	 */
	private void toastemessage(String e) {
		// Only writes a debug log; no toast is shown.
		LogUtil.d(ERROTAG,"toastemessage()-->"+e);
	}
	
	/**
	 * Has three cases: the final file exists, so it only notifies; no temporary file exists, so it
	 * downloads from byte 0; or a temporary file exists, so it compares sizes and renames or
	 * resumes. If NetworkUtil.checkNetwork fails in the third case, nothing is posted, but
	 * getPhotoSetTask still runs.
	 */
	private void downloader(String url,String uripath,String filename, int key, int MsgWhat){
		// For example, "a.jpg" becomes "a.t" and "data" becomes "data.t". Because of this, "a.jpg"
		// and "a.png" in the same directory share one temporary file.
		String tempName = tempNameOf(filename);
		/** 判断根目录名是否存在 */
		if(!dirsexits(uripath)){
			creatdir(uripath);
		}
		/** 设置创建下载过程的存储文件（.t）*/
		File file = new File(uripath+"/"+tempName);
		/** 首先判断此文件在目录中是否存在 */
		if(!fileexits(uripath+"/"+filename)){
			/**
			 * 不存在文件的话  判断是否存在未下载完成的文件 
			 * 此处需要判断文件的内容是否下载完成
			 * */
			if(!fileexits(uripath+"/"+tempName)){
				makefile(url,uripath,filename,0);
				// The message is sent only if makefile managed to rename the temporary file to
				// filename, so a failed download posts nothing.
				if(handler!=null&&fileexits(uripath+"/"+filename)){
					Message message = new Message();
					message.arg1 = key;
					message.what = MsgWhat;
					Bundle bundle=new Bundle();
					bundle.putString("fileName", filename);
					message.setData(bundle);
					handler.sendMessage(message);
				}
			}else{
				/** 
				 * 大小相等(下号完整)文件重命名为filename(.t文件)->(最终文件名).
				 * 否则应该继续下载文件
				 * */
				if(NetworkUtil.checkNetwork(BaseActivity.BASE_ACTIVITY)){
					/** 比较当前下载完成的文件(.t)大小和远程文件的大小 */
					long targetsize = getRemoteFileSzie(url);
					long nPos = 0;
					long tempsize = file.length();
					// Equal sizes mean the earlier attempt got every byte, so the file is renamed
					// without downloading again. For example, with a temporary file of 500 and a
					// remote size of 500, only the rename happens.
					if(tempsize==targetsize){
						file.renameTo(new File(uripath+"/"+filename));
						if(handler!=null){
							Message message = new Message();
							message.arg1 = key;
							message.what = MsgWhat;
							Bundle bundle=new Bundle();
							bundle.putString("fileName", filename);
							message.setData(bundle);
							handler.sendMessage(message);
						}
					}else{
						// For example, with a temporary file of 300 and a remote size of 1000,
						// nPos becomes 300 and makefile asks for bytes from 300 onward. A
						// temporary file larger than the remote size is deleted and the download
						// starts again at 0.
						if(tempsize<targetsize){
							nPos = tempsize;
						}else{
							file.delete();
							try {
								file.createNewFile();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						makefile(url,uripath,filename,nPos);
						if(handler!=null&&fileexits(uripath+"/"+filename)){
							Message message = new Message();
							message.arg1 = key;
							message.what = MsgWhat;
							Bundle bundle=new Bundle();
							bundle.putString("fileName", filename);
							message.setData(bundle);
							handler.sendMessage(message);
						}
					}
				}
			}
		}else{
			if(handler!=null){
				Message message = new Message();
				message.arg1 = key;
				message.what = MsgWhat;
				Bundle bundle=new Bundle();
				bundle.putString("fileName", filename);
				message.setData(bundle);
				handler.sendMessage(message);
			}
		}
		// Runs on every path through this method, including when the network check fails.
		if(mQueueManage!=null){
			mQueueManage.getPhotoSetTask();
		}
	}	
	
	/**
	 * Same flow as the key-based overload, but the message carries mainId in obj, with no arg1 and
	 * no Bundle.
	 */
	private void downloader(String url,String uripath,String filename,  String mainId,  int MsgWhat){
		String tempName = tempNameOf(filename);
		/** 判断根目录名是否存在 */
		if(!dirsexits(uripath)){
			creatdir(uripath);
		}
		/** 设置创建下载过程的存储文件（.t）*/
		File file = new File(uripath+"/"+tempName);
		/** 首先判断此文件在目录中是否存在 */
		if(!fileexits(uripath+"/"+filename)){
			/**
			 * 不存在文件的话  判断是否存在未下载完成的文件 
			 * 此处需要判断文件的内容是否下载完成
			 * */
			if(!fileexits(uripath+"/"+tempName)){
				makefile(url,uripath,filename,0);
				if(handler!=null&&fileexits(uripath+"/"+filename)){
					Message message = new Message();
					message.obj= mainId;
					message.what = MsgWhat;
					handler.sendMessage(message);
				}
			}else{
				/** 
				 * 大小相等(下号完整)文件重命名为filename(.t文件)->(最终文件名).
				 * 否则应该继续下载文件
				 * */
				if(NetworkUtil.checkNetwork(BaseActivity.BASE_ACTIVITY)){
					/** 比较当前下载完成的文件(.t)大小和远程文件的大小 */
					long targetsize = getRemoteFileSzie(url);
					long nPos = 0;
					long tempsize = file.length();
					if(tempsize==targetsize){
						file.renameTo(new File(uripath+"/"+filename));
						if(handler!=null){
							Message message = new Message();
							message.obj = mainId;
							message.what = MsgWhat;
							handler.sendMessage(message);
						}
					}else{
						if(tempsize<targetsize){
							nPos = tempsize;
						}else{
							file.delete();
							try {
								file.createNewFile();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						makefile(url,uripath,filename,nPos);
						if(handler!=null&&fileexits(uripath+"/"+filename)){
							Message message = new Message();
							message.obj = mainId;
							message.what = MsgWhat;
							handler.sendMessage(message);
						}
					}
				}
			}
		}else{
			if(handler!=null){
				Message message = new Message();
				message.obj = mainId;
				message.what = MsgWhat;
				handler.sendMessage(message);
			}
		}
		if(mQueueManage!=null){
			mQueueManage.getPhotoSetTask();
		}
	}	
	
	/**
	 * Differs from the other overloads in one way: after a makefile call, the message is posted
	 * even if the final file was not produced. The receiver therefore has to check that the file
	 * exists itself.
	 */
	private void downloader(String url,String uripath,String filename, int key, int MsgWhat, int listindex){
		String tempName = tempNameOf(filename);
		/** 判断根目录名是否存在 */
		if(!dirsexits(uripath)){
			creatdir(uripath);
		}
		/** 设置创建下载过程的存储文件（.t）*/
		File file = new File(uripath+"/"+tempName);
		/** 首先判断此文件在目录中是否存在 */
		if(!fileexits(uripath+"/"+filename)){
			/**
			 * 不存在文件的话  判断是否存在未下载完成的文件 
			 * 此处需要判断文件的内容是否下载完成
			 * */
			if(!fileexits(uripath+"/"+tempName)){
				makefile(url,uripath,filename,0);
				if(handler!=null){
					Message message = new Message();
					message.arg1 = key;
					message.what = MsgWhat;
					message.obj = listindex;
					Bundle bundle=new Bundle();
					bundle.putString("fileName", filename);
					message.setData(bundle);
					handler.sendMessage(message);
				}
			}else{
				/** 
				 * 大小相等(下号完整)文件重命名为filename(.t文件)->(最终文件名).
				 * 否则应该继续下载文件
				 * */
				if(NetworkUtil.checkNetwork(BaseActivity.BASE_ACTIVITY)){
					/** 比较当前下载完成的文件(.t)大小和远程文件的大小 */
					long targetsize = getRemoteFileSzie(url);
					long nPos = 0;
					long tempsize = file.length();
					if(tempsize==targetsize){
						file.renameTo(new File(uripath+"/"+filename));
						if(handler!=null){
							Message message = new Message();
							message.arg1 = key;
							message.what = MsgWhat;
							message.obj = listindex;
							Bundle bundle=new Bundle();
							bundle.putString("fileName", filename);
							message.setData(bundle);
							handler.sendMessage(message);
						}
					}else{
						// Equal sizes were already handled above, so <= here behaves the same as <
						// in the other overloads.
						if(tempsize<=targetsize){
							nPos = tempsize;
						}else{
							file.delete();
							try {
								file.createNewFile();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						makefile(url,uripath,filename,nPos);
						if(handler!=null){
							Message message = new Message();
							message.arg1 = key;
							message.what = MsgWhat;
							message.obj = listindex;
							Bundle bundle=new Bundle();
							bundle.putString("fileName", filename);
							message.setData(bundle);
							handler.sendMessage(message);
						}
					}
				}
			}
		}else{
			if(handler!=null){
				Message message = new Message();
				message.arg1 = key;
				message.what = MsgWhat;
				message.obj = listindex;
				Bundle bundle=new Bundle();
				bundle.putString("fileName", filename);
				message.setData(bundle);
				handler.sendMessage(message);
			}
		}
		
		if(mQueueManage!=null){
			mQueueManage.getPhotoSetTask();
		}
	}	
	/**
	 * Cuts at the last dot, so "x.tar.gz" becomes "x.tar.t". A null filename throws here, which is
	 * why the callers check it before downloading.
	 */
	private static String tempNameOf(String filename){
		int dot = filename.lastIndexOf(".");
		return (dot < 0 ? filename : filename.substring(0, dot)) + ".t";
	}
	/**
	 * Uses a GET with no Range header and reads only the Content-Length. getContentLength gives -1
	 * when the length is missing or too large for an int, and the catch leaves 0.
	 */
	public static long getRemoteFileSzie(String url){
		long size=0;
		try{
			URL mUrl = new URL(url);
			HttpURLConnection conn=(HttpURLConnection) mUrl.openConnection();
			size = conn.getContentLength();
			conn.disconnect();
		}catch(Exception e){
			e.printStackTrace();
		}
		return size;
	}
	/**
	 * 判断文件夹是否存在
	 * @param path
	 * @return
	 */
	public static boolean dirsexits(String path){
		// Also works for plain files, since File.exists does not tell them apart; this is why
		// fileexits just delegates here. Every check is logged at info level.
		File file = new File(path);
		Log.i(ERROTAG,"文件" + path + "存在情况为："+ file.exists());
		return file.exists();
	}
	/**
	 * 判断文件是否存在
	 * @param path
	 * @return
	 */
	public static boolean fileexits(String path){
		return dirsexits(path);
	}
	/**
	 * 创建目录
	 * @param path
	 */
	public static void creatdir(String path){
		// mkdirs also creates missing parent directories; its boolean result is ignored.
		File file = new File(path);
		file.mkdirs();
	}
	/**
	 * 从nPos处续传远程文件到临时文件(.t)，完成后重命名为最终文件名
	 */
	private void makefile(String url,String uripath,String filename,long nPos) {
		
		if (url != null && url != "") {
			BufferedInputStream bis = null;
			RandomAccessFile rndFile = null;
			try {
				
				String tempName = tempNameOf(filename);
				
				URL url22 = new URL(url);
				
				HttpURLConnection httpURLConnection = (HttpURLConnection) url22.openConnection();
				
				httpURLConnection.setRequestProperty("User-Agent", "Net");
				
				// Asks the server for the bytes from nPos to the end. With nPos 300, the header is
				// "bytes=300-".
				httpURLConnection.setRequestProperty("Range", "bytes=" + nPos + "-");
				
				bis = new BufferedInputStream( httpURLConnection.getInputStream());
				
				// Mode "rw" creates the temporary file if it is missing and keeps any existing
				// content, which lets the seek below append after a partial download.
				rndFile = new RandomAccessFile(uripath + "/" +tempName, "rw");
				
				// Positions the write at nPos, so new bytes follow the 300 bytes already on disk
				// in the resume example. With nPos 0, writing starts at the beginning.
				rndFile.seek(nPos);
				
				int i = 0;
				
				byte[] buf = new byte[1024];
				
				int size = 0;
				
				// Copies in chunks of up to 1024 bytes until the stream ends.
				while ((size = bis.read(buf)) != -1) {
					
					rndFile.write(buf, 0, size);
					
					i++;
				}
				
				// The file is closed before the rename below. The finally block closes it again,
				// which has no effect on an already closed stream.
				rndFile.close();
				
				bis.close();
				
				httpURLConnection.disconnect();
				
				File file = new File(uripath+"/"+tempName);
				
				// Reached only when the whole body was read without an exception. On failure, the
				// partial ".t" file stays in place for the next resume attempt.
				file.renameTo(new File(uripath+"/"+filename));
			} catch (FileNotFoundException e) {
				// Exceptions are only logged, so callers learn of success only by checking whether
				// the final file exists.
				toasterror("创建文件失败");
			} catch (IOException e) {
				toasterror("读写错误");
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				try {
					if (rndFile != null) {
						rndFile.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					if (bis != null) {
						bis.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		}
	}

	/**
	 * 创建保存用户编辑的内容到sd卡 文件
	 * @param content
	 * @param path
	 * @param name
	 */
	public static void makeTxtFile(String content,String path,String name){
		// Always leaves the file holding exactly content, encoded with the platform default
		// charset, whether or not the file existed before.
		String realpath = path;
		if(!dirsexits(realpath)){
			creatdir(realpath);
		}
		/** 判断文件是否存在 */
		if(!fileexits(realpath+"/"+name)){
			/**
			 * 不存在文件的话    
			 * */
			File file = new File(realpath+"/"+name);
			OutputStream os = null;
			
				try {
					os = new FileOutputStream(file);
					os.write(content.getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
		
		}else{//存在则删除重新创建
			// Deletes any existing file first, then writes it again from scratch.
			new File(realpath+"/"+name).delete();
			File file = new File(realpath+"/"+name);
			OutputStream os = null;
			try {
				os = new FileOutputStream(file);
				os.write(content.getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * 文件不存在时才创建并记录文件内容
	 * @param content
	 * @param path
	 * @param name
	 */
	public static void makeTxtLogFile(String content,String path,String name){
		// Writes content only when the file does not exist yet. An existing file is left
		// unchanged, and content is then ignored.
		String realpath = path;
		if(!dirsexits(realpath)){
			creatdir(realpath);
		}
		/** 判断文件是否存在 */
		if(!fileexits(realpath+"/"+name)){
			/**
			 * 不存在文件的话    
			 * */
			File file = new File(realpath+"/"+name);
			OutputStream os = null;
			
				try {
					os = new FileOutputStream(file);
					os.write(content.getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
		
		}
	}
	
	/**
	 * 获取文本文件内容
	 * @param path
	 * @param name
	 * @return
	 */
	public static String getTxtFile(String path,String name){
		// Returns null when the file is missing or a read fails. Otherwise it returns the whole
		// file decoded with the platform default charset, read in 128-byte chunks.
		String result = null;
		String realpath = path;
		File file;
		try {
			if(fileexits(realpath+"/"+name)){
				file = new File(realpath+"/"+name);
				ByteArrayOutputStream bos=new ByteArrayOutputStream();
				FileInputStream in=new FileInputStream(file);
				try {
					byte[] buf =new byte[128];
					int len=-1;
					while((len=in.read(buf))!=-1){
						bos.write(buf, 0, len);
					}
				} finally {
					// Closes the input stream even when a read throws; the IOException still
					// reaches the outer catch, so null is returned.
					in.close();
				}
				result = bos.toString();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
