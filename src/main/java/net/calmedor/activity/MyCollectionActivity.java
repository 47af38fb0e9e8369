/*
 * Shows the signed-in user's favourite videos and favourite pictures as two paged lists on one
 * screen, and only one list is visible at a time. Each page is fetched by an AsyncTask that calls
 * CollectionDao in the background, with the user id, a page number and a page size of 10. Its
 * result is appended to a shared list in onPostExecute and shown through a newly built adapter. A
 * short page removes the list footer, so no further page is asked for. Touching a video row
 * fetches that video's details first and then starts the player. Touching a picture publishes the
 * whole picture list and starts the image browser at that index.
 */
package net.calmedor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calmedor.dao.CollectionDao;
import net.calmedor.dao.VideoDao;
import net.calmedor.util.AsyncBitmapLoader;
import net.calmedor.util.LogUtil;
import net.calmedor.util.PublicFunc;
import net.calmedor.view.LinearLayoutC;
import net.calmedor.vo.MyApplication;
import net.calmedor.vo.Pictures;
import net.calmedor.vo.Video;
import net.calmedor.vo.Videoinfo;
import net.dortetra.util.InfoListView;

/**
 * Serves as the load-more listener for both lists, so onLoadMore picks the list to extend from
 * m_nType; it also handles the back button through onClick.
 */
public class MyCollectionActivity extends BaseActivity implements InfoListView.IXListViewListener,View.OnClickListener{
	
	private static final String TAG = "MyCollectionActivity";
	private TextView top_title;
	Button button_photo;
	Button button_video;
    private CollectionPhotoAdapater m_PhotoAdapater;
    private CollectionVideoAdapater m_VideoAdapater;
    private InfoListView prlistView;
    private InfoListView prPhotolistView;
	/**
	 * Accumulates every loaded video page in order, so a row position in the video list is also an
	 * index into this list.
	 */
	private List<Video> data = new ArrayList<Video>();
	/**
	 * Accumulates every loaded picture page; the photo adapter lays this flat list out three per
	 * row.
	 */
	private List<Pictures> data_photo = new ArrayList<Pictures>();
    /**
     * The next video page to request; it only moves on after a successful fetch, so a failed page
     * is asked for again.
     */
    private int m_nPage = 1;//需要从服务端读取，默认传1
    private int m_nPhotoPage = 1;
    private int m_nPageCount = 10;//每页10个
    /**
     * Holds the size of the last video page; it equals m_nPageCount only when a full page came
     * back, or after an error, and that is what keeps load-more enabled.
     */
    private int pagecount = 0;//本次返回的数量
    private int pagecount_photo = 0;
    /**
     * The visible tab: 1 means videos and 2 means pictures. updateFilterButtonBackground is the
     * only method that changes it.
     */
    private int m_nType = 1;//默认是视频(1)，图片为2
    

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// homeLayout and layoutC are inherited from BaseActivity; the collection layout is
		// inflated into the base layout, and later lookups go through one or the other.
		setContentView(homeLayout);
		layoutC = (LinearLayoutC)getLayoutInflater().  
				  inflate(R.layout.my_collection_layout,null,false);
	    homeLayout.addView(layoutC);
	    
	    top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText(R.string.more_person_item_favorite);
	    
		layoutC.findViewById(R.id.top_back).setOnClickListener(this);
		
		button_video = (Button) layoutC.findViewById(R.id.filter_video);// 视频收藏
		// Both tab buttons share the inherited touch listener, which ends up in
		// m_OnTouchUpCallback, where m_SelectedItemID tells which button was touched.
		button_video.setOnTouchListener(m_OnTouchlistener);
        button_photo = (Button) layoutC.findViewById(R.id.filter_photo);// 图片收藏
        button_photo.setOnTouchListener(m_OnTouchlistener);
        
		// The video tab is the default, so its first page is requested at once; the list views are
		// set up below before onPostExecute can run on the UI thread.
		new GetVideoDataTask().execute();  //默认执行视频收藏请求
		
		//视频收藏列表
		prlistView = (InfoListView) findViewById(R.id.my_collection_list);
    	
    	// Pull-to-refresh stays off (no header), while pull-up load-more uses the footer and calls
    	// onLoadMore on this activity.
    	prlistView.setPullLoadEnable(true);
    	prlistView.setXListViewListener(this);
    	prlistView.setHead(false);
    	prlistView.setFoot(true);
    	prlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//跳转到收藏视频播放界面
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
            	// The id comes from CollectionVideoAdapater.getItemId, which returns the position,
            	// so it indexes data directly; the player can only start after the details fetch
            	// ends.
            	new GetVideoInfoDataTask((int)id).execute();//获得视频播放地址以及当前播放视频的视频id
            }
        });
    	
    	//图片收藏列表
    	prPhotolistView  = (InfoListView) findViewById(R.id.my_collection_photo_list);
    	prPhotolistView.setPullLoadEnable(true);
    	prPhotolistView.setXListViewListener(this);
    	prPhotolistView.setHead(false);
    	prPhotolistView.setFoot(true);
    	prPhotolistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
            	
            }
        });
    	
		// Tab switching happens when a touch is released; turning pages is ignored.
		m_OnTouchUpCallback = new OnTouchUpCallback() {

            @Override
            public void onTouchUpToTurn(boolean isNext) {
            }

            @Override
            public void onTouchUpToClick() {
                switch (m_SelectedItemID)
                {
                    case R.id.filter_video:
                        //点击视频按钮，进入视频收藏
                    	if(m_nType == 2){  //待切换
                    		prlistView.setVisibility(View.VISIBLE);
                    		prPhotolistView.setVisibility(View.GONE);
	                        updateFilterButtonBackground(R.id.filter_video);
	                        // A tab's first page is fetched only while its list is still empty, so
	                        // moving back and forth between tabs does not reload data already
	                        // shown.
	                        if(data.isEmpty()) new GetVideoDataTask().execute();
                    	}
                        break;
                    case R.id.filter_photo:
                    	//点击图片按钮，进入图片收藏
                    	if(m_nType == 1){  //待切换
                    		prPhotolistView.setVisibility(View.VISIBLE);
                    		prlistView.setVisibility(View.GONE);
	                        updateFilterButtonBackground(R.id.filter_photo);
	                        // Same rule for pictures: the first switch to this tab starts the
	                        // first photo request, and later switches only change visibility.
	                        if(data_photo.isEmpty()) new GetPhotoDataTask().execute();
                    	}
                        break;
                    default:
                        break;
                }
            }};
            
	}
	
	/**
	 * 通过videoid 加载用户对该视频所有视频集详细信息
	 * @param arrayIndex 视频在列表中的位置
	 * @return 视频详细信息，出错时为null
	 */
	public Videoinfo initData(int arrayIndex) {
		
		Map<String, Object> param = new HashMap<String, Object>();
		// The index must be valid; this lookup is outside the try, so a bad index throws instead
		// of returning null.
		int videoid = data.get(arrayIndex).getVideoid();
		param.put("userid", MyApplication.getUserinfo().getUserid());//从个人信息获得用户id
		param.put("videoid", videoid);
		// Stays null when the DAO call throws, and GetVideoInfoDataTask reads null as "do not open
		// the player".
		Videoinfo m_NowPageVideo = null;
		try {
			m_NowPageVideo = VideoDao.getVideoSetInfoList(param);
		} catch (Exception e) {
			LogUtil.e(TAG, "initData-Error=" + e);
		}
		return m_NowPageVideo;
	}
	
	 /**
     * 通过点击界面更新下面按钮的背景
     * 
     * @param viewID
     */
    private void updateFilterButtonBackground(int viewID)
    {
        // Records the selected tab in m_nType and gives the selected button the plain drawable
        // with white text, while the other gets the "_c" drawable with dark text.
        switch (viewID) {
        case R.id.filter_video:
            m_nType = 1;
            button_video.setBackgroundResource(R.drawable.collection_left);
            button_photo.setBackgroundResource(R.drawable.collection_right_c);
            button_video.setTextColor(getResources().getColor(R.color.white));
            button_photo.setTextColor(getResources().getColor(R.color.black90));
            break;
        case R.id.filter_photo:
        	 m_nType = 2;
            button_video.setBackgroundResource(R.drawable.collection_left_c);
            button_photo.setBackgroundResource(R.drawable.collection_right);
            button_photo.setTextColor(getResources().getColor(R.color.white));
            button_video.setTextColor(getResources().getColor(R.color.black90));
            break;
        }
    }
	
	/**
	 * Adapter that shows the picture list as rows of three thumbnails, with row r covering indexes
	 * 3r, 3r+1 and 3r+2.
	 */
	public class CollectionPhotoAdapater extends BaseAdapter {

		public Context context; // 上下文
		public List<Pictures> data;
		
		private AsyncBitmapLoader asyncBitmapLoader;
		public CollectionPhotoAdapater(Context con,
				List<Pictures> data) {
			context = con;
			this.data = data;
			asyncBitmapLoader = new AsyncBitmapLoader();//初始化异步图片加载
		}

		public int getCount() {
			// Rounds up to whole rows: 7 pictures give 7/3 = 2 with remainder 1, so 3 rows, and
			// the last row shows only index 6.
			return data.size()%3 == 0 ? data.size()/3:data.size()/3+1;
		}

		/**
		 * Returns the first picture of the row.
		 */
		public Object getItem(int position) {
			return data.get(position*3);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Fills the first slot on every row and fills the second and third only when such indexes
		 * exist; in any other case it hides them so a reused row shows no stale image.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			PhotoCollectionHolder photoHolder = null;
			// The three ImageViews are looked up once per new row view and kept in its tag, so
			// recycled rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater
						.from(getApplicationContext())
						.inflate(R.layout.listitem_collection_photo_layout, null);
				photoHolder = new PhotoCollectionHolder();
				photoHolder.collection_img1 = (ImageView)convertView.findViewById(R.id.collection_img1);
				photoHolder.collection_img1.setScaleType(ImageView.ScaleType.CENTER);
				photoHolder.collection_img2 = (ImageView)convertView.findViewById(R.id.collection_img2);
				photoHolder.collection_img2.setScaleType(ImageView.ScaleType.CENTER);
				photoHolder.collection_img3 = (ImageView)convertView.findViewById(R.id.collection_img3);
				photoHolder.collection_img3.setScaleType(ImageView.ScaleType.CENTER);
				convertView.setTag(photoHolder);

			} else {
				photoHolder = (PhotoCollectionHolder) convertView.getTag();
			}
			
			//异步下载图片
			Pictures picturesCollect = data.get(position*3);
			if(picturesCollect!=null){
    			final PhotoCollectionHolder holder = photoHolder;
    			// The slot's tag is set to the URL being loaded; the callback compares the two, so
    			// a late image cannot land in a row already reused for another picture.
    			holder.getCollection_img1().setTag(picturesCollect.getPicurl());
    			asyncBitmapLoader.loadBitmap(
    					picturesCollect.getPicurl(),
    					picturesCollect.getPicid(),
    					2, new AsyncBitmapLoader.ImageCallback() {
    						public void imageLoaded(Bitmap bitmap, String imageUrl) {
    							int new_h=0,new_w=0;
    							ImageView imgView = holder.getCollection_img1();
    							if(!imageUrl.equals(imgView.getTag())){return;}//行已复用给别的图片
        						// Without a measured size the aspect ratio below would divide by
        						// zero, so the bitmap is shown unchanged and fitted.
        						if(imgView.getWidth()==0||imgView.getHeight()==0){imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);imgView.setImageBitmap(bitmap);return;}//未布局时直接显示
        						new_w = bitmap.getWidth();
        						new_h = bitmap.getHeight();
        						// Keeps the source's short side and cuts the long side to the
        						// view's aspect ratio. For a 300x400 bitmap and a 200x100 view the
        						// ratio is 2.0, so new_h = 300/2 = 150 and a 300x150 area is
        						// cropped from the top-left.
        						if(bitmap.getWidth()>bitmap.getHeight()){//宽>高，按高计算宽
        							// For a 400x300 bitmap and a 200x100 view, new_w = 300*2.0 =
        							// 600, which is wider than the source, so the scaling branch
        							// below is taken instead of the crop.
        							new_w = (int)(new_h*(((float)imgView.getWidth())/imgView.getHeight()));
        						}else{//高>宽，按宽计算高
        							new_h = (int)(new_w/(((float)imgView.getWidth())/imgView.getHeight()));
        						}
        						holder.getCollection_img1().setScaleType(ImageView.ScaleType.FIT_CENTER);
        						Bitmap bitmap1 = null;
    							// Crops from the top-left corner when the computed region fits
    							// inside the source; otherwise it scales the whole bitmap to the
    							// view's exact size.
    							if(bitmap.getWidth()>=new_w && bitmap.getHeight()>=new_h){//范围内，裁剪
        							bitmap1= Bitmap.createBitmap(bitmap, 0, 0, new_w, new_h);
        						}else{//超出范围，拉伸裁剪
        							bitmap1 = PublicFunc.zoomImage(bitmap, imgView.getWidth(), imgView.getHeight());
        						}
    							holder.getCollection_img1().setBackgroundResource(R.color.black);
    							holder.getCollection_img1().setImageBitmap(bitmap1);
    							holder.getCollection_img1().postInvalidate();
    							// Bitmap.createBitmap can return the source itself when the region
    							// covers all of it, so the original is recycled only when a
    							// separate bitmap now holds the pixels.
    							if(bitmap1!=bitmap){
    								bitmap.recycle();
    							}
    						}
    					});
			}	
			// Index 3r+1 exists only when it is at most size-1; with 7 pictures, row 2 checks 7 <=
			// 6, which is false, so this slot is hidden.
			if(position*3+1<=data.size()-1){//该位置有图片时才显示
				photoHolder.getCollection_img2().setVisibility(View.VISIBLE);
    			picturesCollect = data.get(position*3+1);
    			if(picturesCollect!=null){
    				final PhotoCollectionHolder holder = photoHolder;
        			holder.getCollection_img2().setTag(picturesCollect.getPicurl());
        			asyncBitmapLoader.loadBitmap(
        					picturesCollect.getPicurl(),
        					picturesCollect.getPicid(),
        					2, new AsyncBitmapLoader.ImageCallback() {
        						public void imageLoaded(Bitmap bitmap, String imageUrl) {
        							int new_h=0,new_w=0;
        							ImageView imgView = holder.getCollection_img2();
        							if(!imageUrl.equals(imgView.getTag())){return;}//行已复用给别的图片
            						if(imgView.getWidth()==0||imgView.getHeight()==0){imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);imgView.setImageBitmap(bitmap);return;}//未布局时直接显示
            						new_w = bitmap.getWidth();
            						new_h = bitmap.getHeight();
            						if(bitmap.getWidth()>bitmap.getHeight()){//宽>高，按高计算宽
            							new_w = (int)(new_h*(((float)imgView.getWidth())/imgView.getHeight()));
            						}else{//高>宽，按宽计算高
            							new_h = (int)(new_w/(((float)imgView.getWidth())/imgView.getHeight()));
            						}
            						holder.getCollection_img2().setScaleType(ImageView.ScaleType.FIT_CENTER);
            						Bitmap bitmap1 = null;
        							if(bitmap.getWidth()>=new_w && bitmap.getHeight()>=new_h){//范围内，裁剪
            							bitmap1= Bitmap.createBitmap(bitmap, 0, 0, new_w, new_h);
            						}else{//超出范围，拉伸裁剪
            							bitmap1 = PublicFunc.zoomImage(bitmap, imgView.getWidth(), imgView.getHeight());
            						}
        							holder.getCollection_img2().setBackgroundResource(R.color.black);
        							holder.getCollection_img2().setImageBitmap(bitmap1);
        							holder.getCollection_img2().postInvalidate();
        							if(bitmap1!=bitmap){
        								bitmap.recycle();
        							}
        						}
        					});
    			}
			}else{//隐藏显示该图片位置
				photoHolder.getCollection_img2().setVisibility(View.GONE);
			}
			if(position*3+2<=data.size()-1){//该位置有图片时才显示
				photoHolder.getCollection_img3().setVisibility(View.VISIBLE);
    			picturesCollect = data.get(position*3+2);
    			if(picturesCollect!=null){
    				final PhotoCollectionHolder holder = photoHolder;
        			holder.getCollection_img3().setTag(picturesCollect.getPicurl());
        			asyncBitmapLoader.loadBitmap(
        					picturesCollect.getPicurl(),
        					picturesCollect.getPicid(),
        					2, new AsyncBitmapLoader.ImageCallback() {
        						public void imageLoaded(Bitmap bitmap, String imageUrl) {
        							int new_h=0,new_w=0;
        							ImageView imgView = holder.getCollection_img3();
        							if(!imageUrl.equals(imgView.getTag())){return;}//行已复用给别的图片
            						if(imgView.getWidth()==0||imgView.getHeight()==0){imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);imgView.setImageBitmap(bitmap);return;}//未布局时直接显示
            						new_w = bitmap.getWidth();
            						new_h = bitmap.getHeight();
            						if(bitmap.getWidth()>bitmap.getHeight()){//宽>高，按高计算宽
            							new_w = (int)(new_h*(((float)imgView.getWidth())/imgView.getHeight()));
            						}else{//高>宽，按宽计算高
            							new_h = (int)(new_w/(((float)imgView.getWidth())/imgView.getHeight()));
            						}
            						holder.getCollection_img3().setScaleType(ImageView.ScaleType.FIT_CENTER);
            						Bitmap bitmap1 = null;
        							if(bitmap.getWidth()>=new_w && bitmap.getHeight()>=new_h){//范围内，裁剪
            							bitmap1= Bitmap.createBitmap(bitmap, 0, 0, new_w, new_h);
            						}else{//超出范围，拉伸裁剪
            							bitmap1 = PublicFunc.zoomImage(bitmap, imgView.getWidth(), imgView.getHeight());
            						}
        							holder.getCollection_img3().setBackgroundResource(R.color.black);
        							holder.getCollection_img3().setImageBitmap(bitmap1);
        							holder.getCollection_img3().postInvalidate();
        							if(bitmap1!=bitmap){
        								bitmap.recycle();
        							}
        						}
        					});
    			}
			}else{//隐藏显示该图片位置
				photoHolder.getCollection_img3().setVisibility(View.GONE);
			}
			//添加点击事件setOnClickListener
			photoHolder.collection_img1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickImage(position*3);
				}
			});
			photoHolder.collection_img2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickImage(position*3+1);
				}
			});
			photoHolder.collection_img3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickImage(position*3+2);
				}
			});
			
	        return convertView;

		}

	}
	/**
	 * 图片收藏列表一行的三个图片控件
	 */
	public class PhotoCollectionHolder {
        private ImageView collection_img1;
        private ImageView collection_img2;
        private ImageView collection_img3;
		/**
		 * @return the collection_img1
		 */
		public ImageView getCollection_img1() {
			return collection_img1;
		}
		/**
		 * @param collection_img1 the collection_img1 to set
		 */
		public void setCollection_img1(ImageView collection_img1) {
			this.collection_img1 = collection_img1;
		}
		/**
		 * @return the collection_img2
		 */
		public ImageView getCollection_img2() {
			return collection_img2;
		}
		/**
		 * @param collection_img2 the collection_img2 to set
		 */
		public void setCollection_img2(ImageView collection_img2) {
			this.collection_img2 = collection_img2;
		}
		/**
		 * @return the collection_img3
		 */
		public ImageView getCollection_img3() {
			return collection_img3;
		}
		/**
		 * @param collection_img3 the collection_img3 to set
		 */
		public void setCollection_img3(ImageView collection_img3) {
			this.collection_img3 = collection_img3;
		}
		
    }

	//视频收藏适配器
    public class CollectionVideoAdapater extends BaseAdapter {

		public Context context; // 上下文
		public List<Video> data;
		
		private AsyncBitmapLoader asyncBitmapLoader;
		public CollectionVideoAdapater(Context con,
				List<Video> data) {
			context = con;
			this.data = data;
			asyncBitmapLoader = new AsyncBitmapLoader();//初始化异步图片加载
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			VideoCollectionHolder videoHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater
						.from(getApplicationContext())
						.inflate(R.layout.listitem_mycollection_video_layout, null);
				videoHolder = new VideoCollectionHolder();
				videoHolder.collection_video_img = (ImageView)convertView.findViewById(R.id.collection_video_img);
				videoHolder.collection_video_img.setScaleType(ImageView.ScaleType.CENTER);
				videoHolder.collection_video_name = (TextView)convertView.findViewById(R.id.collection_video_name);
				videoHolder.collection_video_time = (TextView)convertView.findViewById(R.id.collection_video_time);
				convertView.setTag(videoHolder);

			} else {
				videoHolder = (VideoCollectionHolder) convertView.getTag();
			}
			// A null entry leaves the reused row's old name, time and image in place.
			Video videoCollect = data.get(position);
			if(videoCollect!=null){
				videoHolder.collection_video_name.setText(videoCollect.getVideoname());
				int length = videoCollect.getVideotime();
				// Formats whole seconds as minutes:seconds with two digits each: 125 gives minutes
				// 2 as "0"+"2" and seconds 5 as "0"+"5", so "02:05"; past 99 minutes, the tens
				// part grows, so 6000 seconds give "100:00".
				videoHolder.collection_video_time.setText(""+length/60/10 +(length/60%10) +":"+ length%60/10 +(length%60%10));
    			final VideoCollectionHolder holder = videoHolder;
    			// Same tag guard as in the photo adapter; loader type 1 is passed here and 2 for
    			// pictures, and the crop-or-scale steps that follow are the same.
    			holder.getCollection_video_img().setTag(videoCollect.getVideopic());
    			asyncBitmapLoader.loadBitmap(
    					videoCollect.getVideopic(),
    					videoCollect.getVideoid(),
    					1, new AsyncBitmapLoader.ImageCallback() {
    						public void imageLoaded(Bitmap bitmap, String imageUrl) {
    							
    							int new_h=0,new_w=0;
    							ImageView imgView = holder.getCollection_video_img();
    							if(!imageUrl.equals(imgView.getTag())){return;}//行已复用给别的图片
        						if(imgView.getWidth()==0||imgView.getHeight()==0){imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);imgView.setImageBitmap(bitmap);return;}//未布局时直接显示
        						new_w = bitmap.getWidth();
        						new_h = bitmap.getHeight();
        						if(bitmap.getWidth()>bitmap.getHeight()){//宽>高，按高计算宽
        							new_w = (int)(new_h*(((float)imgView.getWidth())/imgView.getHeight()));
        						}else{//高>宽，按宽计算高
        							new_h = (int)(new_w/(((float)imgView.getWidth())/imgView.getHeight()));
        						}
        						holder.getCollection_video_img().setScaleType(ImageView.ScaleType.FIT_CENTER);
        						Bitmap bitmap1 = null;
    							if(bitmap.getWidth()>=new_w && bitmap.getHeight()>=new_h){//范围内，裁剪
        							bitmap1= Bitmap.createBitmap(bitmap, 0, 0, new_w, new_h);
        						}else{//超出范围，拉伸裁剪
        							bitmap1 = PublicFunc.zoomImage(bitmap, imgView.getWidth(), imgView.getHeight());
        						}
    							holder.getCollection_video_img().setBackgroundResource(R.color.black);
    							holder.getCollection_video_img().setImageBitmap(bitmap1);
    							holder.getCollection_video_img().postInvalidate();
    							if(bitmap1!=bitmap){
    								bitmap.recycle();
    							}
    						}
    					});
			}
	        return convertView;

		}

	}
    /**
	 * 视频收藏列表一行的控件
	 */
	public class VideoCollectionHolder {

		 private ImageView collection_video_img;
		 private TextView collection_video_name;
		 private TextView collection_video_time;
		 
		/**
		 * @return the collection_video_name
		 */
		public TextView getCollection_video_name() {
			return collection_video_name;
		}

		/**
		 * @param collection_video_name the collection_video_name to set
		 */
		public void setCollection_video_name(TextView collection_video_name) {
			this.collection_video_name = collection_video_name;
		}

		/**
		 * @return the collection_video_time
		 */
		public TextView getCollection_video_time() {
			return collection_video_time;
		}

		/**
		 * @param collection_video_time the collection_video_time to set
		 */
		public void setCollection_video_time(TextView collection_video_time) {
			this.collection_video_time = collection_video_time;
		}
		 
		/**
		 * @return the collection_video_img
		 */
		public ImageView getCollection_video_img() {
			return collection_video_img;
		}

		/**
		 * @param collection_video_img the collection_video_img to set
		 */
		public void setCollection_video_img(ImageView collection_video_img) {
			this.collection_video_img = collection_video_img;
		}

	}
	
    /**
     * Hands the loaded picture list to PhotoSetBrowseActivity through its static fields, so the
     * browser sees the same list object as this screen.
     */
    private void clickImage(int index) {
    	PhotoSetBrowseActivity.pictures = data_photo;
    	PhotoSetBrowseActivity.m_nMaxSize = data_photo.size();
    	//发送通知
        Message msg = new Message();
        Bundle bundle_ = new Bundle();
        bundle_.putInt("action1", DIALOG_ACTION_LOADING);
        msg.what = MESSAGE_DIALOG;
        msg.obj = getHomeLayout();
        msg.setData(bundle_);
        BaseActivity.getHandler().sendMessage(msg);
        
        Intent intent = new Intent(MyCollectionActivity.this,ImageBrowseActivity.class);
        // m_Bundle is an inherited field; the tapped index and an unlocked flag are stored in it.
        m_Bundle = new Bundle();
        m_Bundle.putInt("index", index);
        m_Bundle.putBoolean("lock", false);
        startActivity(intent);
    }

		//刷新列表
	 	private void onLoad() {
	 		// Ends any refresh or load-more animation on the video list and stamps it with the
	 		// current time.
	 		prlistView.stopRefresh();
	 		prlistView.stopLoadMore();
	 		prlistView.setRefreshTime(getRefreshTime(System.currentTimeMillis()/1000));
	 	}
	 	
	 	/**
	 	 * Does the same as onLoad, but for the picture list.
	 	 */
	 	private void onLoadPhot() {
	 		prPhotolistView.stopRefresh();
	 		prPhotolistView.stopLoadMore();
	 		prPhotolistView.setRefreshTime(getRefreshTime(System.currentTimeMillis()/1000));
	 	}
	 	
	 	
		/**
		 * Takes a time in seconds, which is why it is multiplied by 1000 before building the Date,
		 * and formats it with a Chinese year-month-day pattern followed by hours and minutes, in
		 * the default time zone.
		 */
		public static String getRefreshTime(long time) {
	 		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
			Date date =new Date(time*1000);
	 		sdf.format(date);
			return sdf.format(date);
			
		}

		@Override
		public void onRefresh() {
		}

		/**
		 * Runs when the user pulls past the bottom of either list; m_nType picks the tab, and the
		 * matching page counter picks whether to load or end.
		 */
		@Override
		public void onLoadMore() {
			//如果当前为视频
			if(m_nType == 1){
				// A full last page means more may follow, so the next page is requested; the
				// footer animation is stopped at once while the task runs on.
				if(pagecount==m_nPageCount){//返回数据不足一页则加载结束
					new GetVideoDataTask().execute();
					onLoad();
				}else{
					// A short last page means the end was reached, so the footer is switched off
					// and removed, and pulling up no longer loads anything.
					prlistView.setFoot(false);
					prlistView.removeFoot();
				}
			}else{//当前为图片界面
				if(pagecount_photo==m_nPageCount){//返回数据不足一页则加载结束
					new GetPhotoDataTask().execute();
					onLoadPhot();
				}else{
					prPhotolistView.setFoot(false);
					prPhotolistView.removeFoot();
				}
			}
		}
		
	 /**
	  * Fetches the next picture page off the UI thread and appends it on the UI thread; it shares
	  * m_nPhotoPage and pagecount_photo with onLoadMore.
	  */
	 public class GetPhotoDataTask extends AsyncTask<Void, Void, List<Pictures>>{
			
			@Override
			protected List<Pictures> doInBackground(Void... params) {
				List<Pictures> page = new ArrayList<Pictures>();
				try{
					Map<String, Object> param = new HashMap<String, Object>();
					param.put("userid", MyApplication.getUserinfo().getUserid());//从个人信息获得用户id
					param.put("page", m_nPhotoPage);
					param.put("count", m_nPageCount);
					// The DAO fills this page's own list and returns how many items it brought.
					// That count is later compared with m_nPageCount to decide whether another
					// page may follow.
					pagecount_photo = CollectionDao.getCollectionPhotoList(param,page);
					LogUtil.d(TAG, "pagecount="+pagecount_photo+" userid="+MyApplication.getUserinfo().getUserid());
					// Advances only after a successful fetch; on an exception it stays put, so the
					// next load-more asks for the same page again.
					m_nPhotoPage++;
				}catch(Exception e){
					e.printStackTrace();
					// Setting a full-page count on error stops onPostExecute and onLoadMore from
					// treating the failure as the end of the list.
					pagecount_photo = m_nPageCount;//出错时保留加载更多，可重试本页
				}
				return page;
			}
			
			@Override  
	        protected void onPostExecute(final List<Pictures> data_photo) {  
	            // 更新Adapter 
				if(pagecount_photo!=m_nPageCount){//返回数据不足一页则加载结束
					// The footer is removed before the page is appended, so a final short page
					// still gets shown.
					prPhotolistView.setFoot(false);
					prPhotolistView.removeFoot();
	        	}
				// The parameter shadows the outer data_photo field, so the qualified name is
				// needed to append this page to the shared list.
				MyCollectionActivity.this.data_photo.addAll(data_photo);
				// A new adapter is built over the whole shared list and set on each page load,
				// instead of the existing one being updated.
				m_PhotoAdapater = new CollectionPhotoAdapater(MyCollectionActivity.this, MyCollectionActivity.this.data_photo); 
				prPhotolistView.setAdapter(m_PhotoAdapater); 
				m_PhotoAdapater.notifyDataSetChanged();
				super.onPostExecute(data_photo);
	        } 
	 }
	
	 //视频收藏List item信息
		public class GetVideoDataTask extends AsyncTask<Void, Void, List<Video>>{
			
			/**
			 * Fetches the next video page in the background; it shares m_nPage and pagecount with
			 * onLoadMore, and on failure it resets pagecount and leaves m_nPage unchanged, the
			 * same as the picture task.
			 */
			@Override
			protected List<Video> doInBackground(Void... params) {
				List<Video> page = new ArrayList<Video>();
				try{
					Map<String, Object> param = new HashMap<String, Object>();
					param.put("userid", MyApplication.getUserinfo().getUserid());//从个人信息获得用户id
					param.put("page", m_nPage);
					param.put("count", m_nPageCount);
					LogUtil.e(TAG, "data.size()="+data.size());
					pagecount = CollectionDao.getCollectionVideoList(param,page);
					m_nPage++;
				}catch(Exception e){
					e.printStackTrace();
					pagecount = m_nPageCount;//出错时保留加载更多，可重试本页
				}
				return page;
			}
			
			@Override  
	        protected void onPostExecute(final List<Video> data) {  
	            // 更新Adapter 
				if(pagecount!=m_nPageCount){//返回数据不足一页则加载结束
    				// With a short page, load-more is turned off for the video list, and this page
    				// is still appended below.
    				prlistView.setFoot(false);
    				prlistView.removeFoot();
            	}
				// The qualified name is needed because the parameter named data hides the shared
				// video list.
				MyCollectionActivity.this.data.addAll(data);
				LogUtil.e(TAG, "data.size()="+MyCollectionActivity.this.data.size());
				// The adapter keeps a reference to the shared list, so rows read whatever has been
				// appended to it so far.
				m_VideoAdapater = new CollectionVideoAdapater(MyCollectionActivity.this, MyCollectionActivity.this.data); 
				prlistView.setAdapter(m_VideoAdapater); 
				m_VideoAdapater.notifyDataSetChanged();
				super.onPostExecute(data);
	        } 
	      }
		
		/**
			 * 获得列表选中即获得当前视频，通过视频id获得当前视频所有信息也就是VideoInfo对象集合
			 */
			private class GetVideoInfoDataTask extends AsyncTask<Void, Void, Videoinfo> {
				/**
				 * The video's index in data, taken from the clicked row's id and read again in
				 * onPostExecute to get the name and id.
				 */
				private int arrayIndex;
				
				public GetVideoInfoDataTask(int arrayIndex){
					this.arrayIndex=arrayIndex;
				}
				 
				@Override
				protected Videoinfo doInBackground(Void... params) {
					// The network lookup runs here, off the UI thread, because initData calls the
					// DAO synchronously.
					return initData(arrayIndex);
				}
		 
				@Override
				protected void onPostExecute(Videoinfo result) {
					// A null result means initData failed, so the screen stays where it is.
					if(result==null){//加载失败，不跳转
						super.onPostExecute(result);
						return;
					}
					Intent intent = new Intent(MyCollectionActivity.this,
							VideoPlayerActivity.class);
					// The video name, the playback URL and the video id are stored in the
					// inherited m_Bundle before the player activity is started.
					m_Bundle = new Bundle();
					m_Bundle.putString("videoName", data.get(arrayIndex).getVideoname());
					m_Bundle.putString("CHOOSE_URL", result.getVideourl());//直接放入播放视频资源地址
					m_Bundle.putInt("videoid", data.get(arrayIndex).getVideoid());//放入当前视频id
					// Resets VideoPlayerActivity's static flag before each start from this screen.
					VideoPlayerActivity.hadAddCount = false;
					startActivity(intent);
					super.onPostExecute(result);
				}
		
			}

		@Override
		public void onClick(View v) {
			
			// Only the top back button is handled here, and it closes this screen; the tab buttons
			// use the touch callback instead.
			switch (v.getId()) {
			case R.id.top_back:
				finish();
				break;
			default:
				break;
			}
		}
		
}
