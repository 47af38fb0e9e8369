/*
 * Full-screen viewer that pages through the picture list held in static fields of
 * PhotoSetBrowseActivity, showing one picture at a time in a flipper of three ImageView children
 * used as a ring. A page turn rotates to the next child, may swap an old child for a fresh
 * placeholder, moves m_nNowPage and posts message -1, which queues the picture on
 * DownloadTaskManager. Messages -2 (naming a cached file) and -3 arrive on that same handler and
 * change the current child only if the user is still on that page. The static arrays
 * m_ArrayBitmapQuote and m_bitmapQuoteSign hold each child's decoded bitmap, so the one swapped
 * out can be recycled when the out-animation ends. A bottom menu toggles on tap and offers back, a
 * favourite toggle and a crop-then-set-wallpaper flow.
 */
package net.calmedor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.calmedor.dao.CollectionDao;
import net.calmedor.dao.PhotoDao;
import net.calmedor.util.Def;
import net.calmedor.util.DownloadTaskManager;
import net.calmedor.util.MultiTouch;
import net.calmedor.vo.MyApplication;

public class ImageBrowseActivity extends BaseActivity implements ViewSwitcher.ViewFactory
, View.OnClickListener{
	private final String TAG = "ImageBrowseActivity";
	public Handler handler;
	public DownloadTaskManager taskManager;
	/**
	 * Index into PhotoSetBrowseActivity.pictures of the shown picture; read from the bundle's
	 * "index", moved by the turn commands and returned by finish.
	 */
	private int m_nNowPage = 0;
	private int m_nLeftCount = 1;
	private int m_nRightCount = 1;
	/**
	 * -1 before any turn, 1 after a left turn and 2 after a right turn; a second turn in the same
	 * direction triggers the child swap in the turn commands.
	 */
	public int m_nHistoryGesture = -1;
	/**
	 * Cleared at the start of each turn and set again in onAnimationEnd, so a new swipe is ignored
	 * until the previous animation has finished.
	 */
	private boolean m_bIsCanTurn = true;//是否可以响应左右滑动
	/**
	 * Set only after the current page's bitmap is decoded and shown; the wallpaper button checks
	 * it.
	 */
	private boolean isLoadComplete = false;//图片是否加载成功
	private PopupWindow popView;//弹出窗
	private View popContentView;//弹出窗的内容
	/**
	 * Taken from the bundle and passed with every addPhotoTask call.
	 */
	private boolean lock = true;
	private RelativeLayout switcher_bottom_menu;
	/**
	 * Mirrors switcher_bottom_menu's visibility, so a tap can toggle the menu without querying the
	 * view.
	 */
	private boolean switcher_bottom_menu_statu = true;
	@Override
	protected void onResume() {
		// The delayed release below reads this static flag 500 ms later; finish clears it, so the
		// release is skipped if the activity is closed in the meantime.
		isResume = true;
		if(this.getPopViewDialog() != null) {
			if(this.getPopViewDialog().isShowing()) {
				this.getPopViewDialog().dismiss();
			}
		}
		handler.postDelayed(new Runnable(){
			public void run() {
				if(isResume) {
					PhotoSetBrowseActivity.releaseAllBitmap();
				}
				
			}
			
		}, 500);
		super.onResume();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(homeLayout);
		initHandler();				
		// The launching intent must carry a "bundle" extra holding "lock" and "index"; both are
		// read before any view is set up.
		m_Bundle = this.getIntent().getBundleExtra("bundle");//get bundle information
		lock = m_Bundle.getBoolean("lock");
		m_nNowPage = m_Bundle.getInt("index");
		/*******************************************init View**********************************************/
		setSupportTurnPage(false);
		setSupportDownGesture(false);
		this.layoutC.findViewById(R.id.switcher_bottom_menu_back).setOnClickListener(this);
		this.layoutC.findViewById(R.id.switcher_bottom_menu_collection).setOnClickListener(this);
		this.layoutC.findViewById(R.id.switcher_bottom_menu_setwallpaper).setOnClickListener(this);
		switcher_bottom_menu = (RelativeLayout)this.layoutC.findViewById(R.id.switcher_bottom_menu);
		// Three loading placeholders make the ring that the turn commands rotate through by child
		// index 0, 1 and 2.
		m_Flipper.addView(addTextView());
		m_Flipper.addView(addTextView());
		m_Flipper.addView(addTextView());	
		// Loads the starting page now that the flipper has its children.
		handler.sendEmptyMessage(-1);
		m_OnTouchUpCallback = new OnTouchUpCallback()
		{
			//点击执行事件
			public void onTouchUpToClick() 
			{
				if(switcher_bottom_menu_statu)
				{
					switcher_bottom_menu_statu = false;
					switcher_bottom_menu.setVisibility(View.GONE);
				}else{
					switcher_bottom_menu_statu = true;
					switcher_bottom_menu.setVisibility(View.VISIBLE);
				}
			}
			
			//滑动执行事件
			public void onTouchUpToTurn(boolean value) 
			{
				if(switcher_bottom_menu_statu)
				{
					switcher_bottom_menu_statu = false;
					switcher_bottom_menu.setVisibility(View.GONE);
				}				
				// A turn is taken only when no turn animation is running and
				// MultiTouch.image_status is 0.
				if(m_bIsCanTurn && MultiTouch.image_status == 0)
				{
					//左翻页动画
					if(value)
					{
						// value true means the next page; on the last page the flipper only
						// shakes.
						if(m_nNowPage + 1 < PhotoSetBrowseActivity.m_nMaxSize)
						{
							gestureTurnLeftCmd();
						}else{
							m_Flipper.startAnimation(AnimationUtils.loadAnimation(ImageBrowseActivity.this, R.anim.right_shake));														
						}
							// Prefetch test, run after the turn has moved m_nNowPage: the list
							// size is a multiple of the page size, the last fetch returned
							// something, and fewer than a page remains ahead. With
							// m_nRequestPageCount 20, m_nMaxSize 40 and page 25, 40 < 45 passes.
							// Then, with m_nNowCount 5, a fetch starts at page 15 and afterwards
							// at 45, 75 and so on, since (45 - 15) % 30 == 0.
							if(PhotoSetBrowseActivity.m_nMaxSize%PhotoSetBrowseActivity.m_nRequestPageCount == 0 && PhotoSetBrowseActivity.m_nLastGetDataCount!= 0 && PhotoSetBrowseActivity.m_nMaxSize< (m_nNowPage + PhotoSetBrowseActivity.m_nRequestPageCount))
							{
								if(m_nNowPage == PhotoSetBrowseActivity.m_nNowCount*3)
								{
									new GetNewPartDataTask().execute();
								}else
								if(m_nNowPage >= PhotoSetBrowseActivity.m_nNowCount*9 && (m_nNowPage - PhotoSetBrowseActivity.m_nNowCount * 3)%(PhotoSetBrowseActivity.m_nNowCount * 6) == 0)
								{
									new GetNewPartDataTask().execute();
								}
							}
					}else{					
					//右翻页动画
					if(m_nNowPage != 0)
					{
						gestureTurnRightCmd();
					}else{
						m_Flipper.startAnimation(AnimationUtils.loadAnimation(ImageBrowseActivity.this, R.anim.left_shake));
					}
				}
				}				
			}	
		};
		// The slot flags are static and outlive any instance, so each new screen marks all three
		// slots as holding no bitmap.
		m_bitmapQuoteSign[0] = 1;
		m_bitmapQuoteSign[1] = 1;
		m_bitmapQuoteSign[2] = 1;
	}
	
	public static boolean isResume = false;
	private void initHandler()
	{
		handler = new Handler(new Handler.Callback(){
			@Override
			public boolean handleMessage(Message msg) {
				//加载当前页图片
				if(msg.what == -1 && PhotoSetBrowseActivity.pictures.size() > 0)
				{
					if(m_nNowPage <= PhotoSetBrowseActivity.m_nMaxSize - 1){
						int position = m_nNowPage;
						taskManager.addPhotoTask(PhotoSetBrowseActivity.pictures.get(position), position, lock);//下载队列添加
					}
					//更新收藏图标
					ImageView ivButtomCollection = (ImageView)findViewById(R.id.switcher_bottom_menu_collection);
						if(PhotoSetBrowseActivity.pictures.get(m_nNowPage).isIsfavorite())
						{
							ivButtomCollection.setImageResource(R.drawable.had_collection);
						}else{
							ivButtomCollection.setImageResource(R.drawable.collection);
						}
				}else if(msg.what == -3)
				{
					// -3 shows the lock drawable, but only if arg2 still names the page on screen.
					if(msg.arg2 == m_nNowPage)
					{
						ImageView imgView = (ImageView)m_Flipper.getCurrentView();
						imgView.setImageResource(R.drawable.lock);
						imgView.postInvalidate();
					}
				}else if(msg.what == -2)
				{
					// The current child's position in the ring is also its slot in the static
					// bitmap arrays.
					int index = m_Flipper.indexOfChild(m_Flipper.getCurrentView());
					// The picture is decoded only if it is still the shown page and its slot holds
					// no bitmap, so a repeated message does not decode it twice.
					if(msg.arg2 == m_nNowPage && m_bitmapQuoteSign[index] != 0)
					{
						Bitmap bitmap = null;
						try {
							String fileName = msg.getData().getString("fileName");
							File file = new File(Def.PHOTO_PICTURE_CACHE+"/"+fileName);
							InputStream is = new FileInputStream(file);
							synchronized(is)
							{
								BitmapFactory.Options opt = new BitmapFactory.Options();
								// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888,
								// halving memory for a full-screen photo.
								opt.inPreferredConfig = Bitmap.Config.RGB_565;
								opt.inInputShareable = true;
								opt.inPurgeable = true;
								bitmap = BitmapFactory.decodeStream(is, null, opt);
								try {
									is.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						// Whatever happens, the flipper's current child is looked up again. It
						// changes only when decoding produced a bitmap.
						ImageView imgView = (ImageView)m_Flipper.getCurrentView();
						if(bitmap != null)
						{
							imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
							imgView.setBackgroundResource(R.color.black);
		    				imgView.setImageBitmap(bitmap);	
		    				// MultiTouch gets the bitmap and a screen size to fit the image; the
		    				// view then switches to MATRIX scaling so the touch handler's matrix
		    				// decides placement.
		    				MultiTouch multiTouch = new MultiTouch(imgView);
			    			multiTouch.bitmap = bitmap;
			    			imgView.setOnTouchListener(multiTouch);
			    			imgView.setScaleType(ImageView.ScaleType.MATRIX);
			    			multiTouch.dm = new DisplayMetrics();
			    			multiTouch.dm.widthPixels = BaseActivity.DM.widthPixels; 
			    			Rect rect= new Rect();  
			    			m_Flipper.getWindowVisibleDisplayFrame(rect);  
			    			// The height leaves out the area above the visible frame, e.g. 1280 -
			    			// 50 = 1230 px when the frame's top is 50.
			    			multiTouch.dm.heightPixels = BaseActivity.DM.heightPixels-rect.top; 

			    			multiTouch.minZoom(0);
			    			multiTouch.center();  
			    			imgView.setImageMatrix(multiTouch.matrix);  			    			
			    			imgView.postInvalidate();
			    			// Recording the bitmap and flag 0 lets bitmapMemoryRelease recycle it
			    			// once this child is swapped out.
			    			m_ArrayBitmapQuote[index] = bitmap;
			    			m_bitmapQuoteSign[index] = 0;
							isLoadComplete = true;
						}						
					}
				}				
				if(msg.what == -4)
				{
					// -4 comes from the collection thread: arg2 1 marks a successful change and
					// arg1 is the new state, 0 not favourite, 1 favourite.
					if(msg.arg2 == 1)
					{
						ImageView ivButtomCollection = (ImageView)findViewById(R.id.switcher_bottom_menu_collection);
						if(msg.arg1 == 0)
						{
							ivButtomCollection.setImageResource(R.drawable.collection);
						}else{
							ivButtomCollection.setImageResource(R.drawable.had_collection);
						}
					}
				}
				// Returning false passes the message on to the Handler's own handleMessage, which
				// this Handler does not override.
				return false;
			}			
		});
		// The manager is built around this handler, so the handler must exist before init is
		// called.
		taskManager = DownloadTaskManager.getInstance(handler, this, 1);//初始化下载队列
		taskManager.init();
	}

	
	/**
	 * Both arrays are indexed by ring position 0 to 2; flag 1 means the slot holds no bitmap, 0
	 * means m_ArrayBitmapQuote holds a live one.
	 */
	public static Bitmap[] m_ArrayBitmapQuote = new Bitmap[3];//内存映像
	public static int[] m_bitmapQuoteSign = {1,1,1};//内存映像状态标志
	public static boolean hadRemove = false;
	/**
	 * Ring position replaced by the last turn; it is read only when hadRemove is true.
	 */
	private static int removeViewIndex = -1;//需要删除的索引
	/*
	 * 向左翻页操作
	 */
	private void gestureTurnLeftCmd()
	{
		isLoadComplete = false;
		m_bIsCanTurn = false;
		m_nRightCount = 0;
		if(m_nLeftCount + 1 < 3)
		{
			m_nLeftCount++;
		}
		int index = m_Flipper.indexOfChild(m_Flipper.getCurrentView());
		// On a second left turn in a row, the child behind the current one (index + 2 mod 3: 0 to
		// 2, 1 to 0, 2 to 1) is replaced by a fresh placeholder.
		if(m_nHistoryGesture == 1)
		{
			if(index == 0)
			{
				m_Flipper.removeViewAt(2);
				removeViewIndex = 2;
			}else if(index==1)
			{
				m_Flipper.removeViewAt(0);
				removeViewIndex = 0;
			}else if(index==2)
			{
				m_Flipper.removeViewAt(1);
				removeViewIndex = 1;
			}
			// The placeholder goes back in at the same position so ring order, and the index
			// arithmetic on it, stays the same.
			m_Flipper.addView(addTextView(), removeViewIndex);
			hadRemove = true;
		}else{
			hadRemove = false;
		}
		m_Flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
		// This animation's end callback recycles the swapped-out bitmap and re-enables turning.
		m_Flipper.setOutAnimation(getAnimationTranslate(R.anim.push_left_out));
		if(index == 2){
			m_Flipper.setDisplayedChild(0);
		}else{
			m_Flipper.setDisplayedChild(index + 1);
		}
		m_nHistoryGesture = 1;
		// The caller has already checked m_nMaxSize; past the last picture the page wraps to 0.
		if(m_nNowPage + 1 != PhotoSetBrowseActivity.pictures.size())
		{
			m_nNowPage++;
		}else{
			m_nNowPage = 0;
		}
		handler.sendEmptyMessage(-1);
	}
	
	/*
	 * 向右翻页操作
	 */
	private void gestureTurnRightCmd()
	{
		isLoadComplete = false;
		m_bIsCanTurn = false;
		m_nLeftCount = 0;
		if(m_nRightCount + 1 < 3)
		{
			m_nRightCount++;
		}
		int index = m_Flipper.indexOfChild(m_Flipper.getCurrentView());
		// On a second right turn in a row, the child ahead of the current one (index + 1 mod 3: 0
		// to 1, 1 to 2, 2 to 0) is replaced.
		if(m_nHistoryGesture == 2)
		{
			if(index == 0)
			{					
				m_Flipper.removeViewAt(1);
				removeViewIndex = 1;
			}else if(index==1)
			{
				m_Flipper.removeViewAt(2);
				removeViewIndex = 2;
			}else if(index==2)
			{
				m_Flipper.removeViewAt(0);
				removeViewIndex = 0;
			}
			m_Flipper.addView(addTextView(), removeViewIndex);
			hadRemove = true;
		}else{
			hadRemove = false;
		}
		m_Flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
		m_Flipper.setOutAnimation(getAnimationTranslate(R.anim.push_right_out));
		// Moving right wraps ring position 0 to 2, and page 0 wraps to the last picture.
		if(index == 0){
			m_Flipper.setDisplayedChild(2);
		}else{
			m_Flipper.setDisplayedChild(index - 1);
		}
		m_nHistoryGesture = 2;
		if(m_nNowPage - 1 != -1)
		{
			m_nNowPage--;
		}else{
			m_nNowPage = PhotoSetBrowseActivity.pictures.size() - 1;
		}
		handler.sendEmptyMessage(-1);
	}
	
	/**
	 * 添加显示加载中图片的ImageView
	 * @return
	 */
	private View addTextView()
	{		
		// A loading image, centred and unscaled, fills the child until the -2 message replaces it.
		ImageView imageView = new ImageView(this);
		LinearLayout.LayoutParams lp_Info = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		imageView.setLayoutParams(lp_Info);  
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		imageView.setImageResource(R.drawable.content_loading);
		return imageView;
	}
	
	public Animation getAnimationTranslate(int id)
	{
		Animation animation = AnimationUtils.loadAnimation(this, id);
		animation.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {				
			}

			// Memory is released before turning is re-enabled, so the next turn can't overwrite
			// removeViewIndex before the old slot is recycled.
			public void onAnimationEnd(Animation animation){
				bitmapMemoryRelease();
				m_bIsCanTurn = true;
			}			
		});
		return animation;
	}
	
	public static void bitmapMemoryRelease()
	{
		int index = removeViewIndex;
		// Because && short-circuits, the -1 that finish leaves in removeViewIndex is never used as
		// an index while hadRemove is false.
		if(hadRemove && m_bitmapQuoteSign[index]==0){				
				m_ArrayBitmapQuote[index].recycle();
				m_bitmapQuoteSign[index] = 1;
		}
	}

	public View makeView() {
		// Black background with FIT_CENTER, filling its FrameLayout parent.
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundResource(R.color.black);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		return imageView;
	}
	
	/*****************************************************************************************************************************************/
	/********************************************************壁纸设置***********************************************************************/
	/**
	 * 初始化弹出窗
	 */
	private void initPopView()
	{
		 // The popup and its listeners are built again on every wallpaper request.
		 popContentView = getLayoutInflater().inflate(R.layout.aoisola_dialog_layout, null);
		 popView = new PopupWindow(popContentView, 
                 LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
         // A background drawable is set so that touches outside the popup can dismiss it.
         popView.setBackgroundDrawable(new BitmapDrawable());
         popView.setOutsideTouchable(true);
         popView.setAnimationStyle(android.R.style.Animation_Dialog);  
         popView.update();
         popView.setTouchable(true);
         popView.setFocusable(true);
         TextView contextTv = (TextView)popContentView.findViewById(R.id.aoisola_dialog_context);
         contextTv.setText("确定设置为手机壁纸吗？");
         Button button1 = (Button)popContentView.findViewById(R.id.aoisola_dialog_btn1);
         button1.setText("确定");
         button1.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v) {
					if(popView.isShowing()) {
						popView.dismiss();
	            	}
					Uri uri = null;
					String temp_picture_url = PhotoSetBrowseActivity.pictures.get(m_nNowPage).getPicurl();
					int dot = temp_picture_url.lastIndexOf(".");
					// The name runs from the last "/" (kept) up to the last "." if one follows it.
					// For ".../p/pic.jpg" this gives "/pic", so the file is
					// Def.PHOTO_PICTURE_CACHE + "//pic.dat".
					String temp_picture_name = temp_picture_url.substring(temp_picture_url.lastIndexOf("/"), dot > temp_picture_url.lastIndexOf("/") ? dot : temp_picture_url.length());
					File temp = new File(Def.PHOTO_PICTURE_CACHE+"/"+temp_picture_name+".dat");
					uri = Uri.fromFile(temp);
					startPhotoZoom(uri);				
				}       	
            });
         Button button2 = (Button)popContentView.findViewById(R.id.aoisola_dialog_btn2);
         button2.setText("取消");
         button2.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v) {
					if(popView.isShowing()) {
						popView.dismiss();
	            	}					
				}       	
         });
	}
	
	/** 
     * 图片截取
     */  
	public void startPhotoZoom(Uri uri)
    {
	    Intent intent = new Intent("com.android.camera.action.CROP");  
	    intent.setDataAndType(uri, "image/*"); // crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
	    intent.putExtra("crop", "true"); // aspectX aspectY 是宽高的比例  
	    intent.putExtra("aspectX", 6);  
	    intent.putExtra("aspectY", 5);
	    // With "return-data" true, the cropped image comes back as the "data" parcelable extra
	    // that onActivityResult reads.
	    intent.putExtra("return-data", true);
	    // Request code 3 must match the check in onActivityResult. The 1.2 : 1 ratio is passed as
	    // int extras (6 : 5).
	    startActivityForResult(intent, 3);  

    } 
	/**
	 * Kept in a field so the wallpaper thread can reach the cropped bitmap.
	 */
	Bitmap bitmap_wall = null;
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 3 && data != null) 
 	    {  
            Bundle extras = data.getExtras();  
	        if (extras != null)
	        { 
		        Bitmap photo = (Bitmap) data.getParcelableExtra("data");  
		        bitmap_wall = photo;
				// setWallpaper runs off the main thread; the outcome is shown as a toast through
				// BaseActivity's handler.
				new Thread(new Runnable()
				{
					public void run()
					{
						try {
							BaseActivity.BASE_ACTIVITY.setWallpaper(bitmap_wall);
					        Message msg = new Message();
					        msg.what = MESSAGE_TOAST;
					        msg.obj = "设置壁纸成功";
					        BaseActivity.getHandler().sendMessage(msg);
						} catch (IOException e) {
					        Message msg = new Message();
					        msg.what = MESSAGE_TOAST;
					        msg.obj = "设置壁纸失败";
					        BaseActivity.getHandler().sendMessage(msg);
						}
					}					
				}).start();
	        }            
        }        
        // The superclass sees every result, including ones not handled here.
        super.onActivityResult(requestCode, resultCode, data);       
    }
	
	/*****************************************************************************************************************************************/
    /**
     * 获取下一部分数据
     */
    private class GetNewPartDataTask extends AsyncTask<Void, Void, Void>
    {
		@Override
		protected Void doInBackground(Void... params) {
			try{
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("page", PhotoSetBrowseActivity.m_nRequestPage);
				param.put("count", PhotoSetBrowseActivity.m_nRequestPageCount);
				param.put("albid", PhotoSetBrowseActivity.m_nRequestAlbid);
				param.put("userid", MyApplication.getUserinfo().getUserid());
				// The returned count is stored because the prefetch test needs it to be non-zero;
				// the list size becomes the new m_nMaxSize.
				PhotoSetBrowseActivity.m_nLastGetDataCount = PhotoDao.getPictureList(param, PhotoSetBrowseActivity.pictures);	
				PhotoSetBrowseActivity.m_nMaxSize = PhotoSetBrowseActivity.pictures.size();
				// The page number moves only after a successful fetch; an exception leaves all
				// counters as they were.
				PhotoSetBrowseActivity.m_nRequestPage++;
			}catch(Exception ex){
				ex.printStackTrace();
			}
			return null;
		}
    	
    }
    
	@Override
	public void finish() 
	{
		// Clearing the flag cancels a pending onResume release that has not yet run.
		isResume = false;
		if(taskManager != null)
		{
			taskManager.removeQueue();
			taskManager = null;
		}
		Intent intent = new Intent();
		intent.putExtra("m_nNowPage", m_nNowPage);
		// Result code 2 carries the page the user ended on back to the caller.
		setResult(2, intent);
		// These statics outlive the activity and are reset so a later screen does not recycle a
		// slot using stale state.
		hadRemove = false;
		removeViewIndex = -1;
		super.finish();
	}
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.switcher_bottom_menu_back:
			finish();
			break;
		case R.id.switcher_bottom_menu_collection:
			// With a user id other than -1, a background thread toggles the favourite; otherwise a
			// login dialog is requested.
			if(MyApplication.getUserinfo().getUserid()!=-1){
				new Thread(new Runnable() 
				{
					public void run() {
						int resid = PhotoSetBrowseActivity.pictures.get(m_nNowPage).getPicid();
						Map<String, Object> param = new HashMap<String, Object>();
						param.put("userid", MyApplication.getUserinfo().getUserid());
						param.put("ftype", 2);
						param.put("resid", resid);
						try{
							String[] result = CollectionDao.addCollection(param);
							// On "200" the local flag is flipped and -4 updates the icon;
							// result[1] is shown as a toast in every case.
							if("200".equals(result[0]))
							{
								Message message = new Message();
								message.what = -4;
								if(PhotoSetBrowseActivity.pictures.get(m_nNowPage).isIsfavorite())
								{
									PhotoSetBrowseActivity.pictures.get(m_nNowPage).setIsfavorite(false);
									message.arg1 = 0;
								}else{
									PhotoSetBrowseActivity.pictures.get(m_nNowPage).setIsfavorite(true);
									message.arg1 = 1;
								}
								message.arg2 = 1;
								handler.sendMessage(message);
							}				
							Message msg = new Message();
							msg.what = MESSAGE_TOAST;
							msg.obj = result[1];
							BaseActivity.getHandler().sendMessage(msg);
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}					
				}).start();
			}else{
				Message msg = new Message();
				msg.what = MESSAGE_DIALOG;
				msg.obj = this.getHomeLayout();
				m_Bundle = new Bundle();
				m_Bundle.putString("title", "请先登录");
				m_Bundle.putString("content", "您需要先登录才能完成操作");
				m_Bundle.putString("btn1", "登录");
				m_Bundle.putString("btn2", "取消");
				m_Bundle.putInt("action1", DIALOG_ACTION_LOGIN);
				msg.setData(m_Bundle);
				BaseActivity.getHandler().sendMessage(msg);
			}
			break;
		case R.id.switcher_bottom_menu_setwallpaper:
			// Wallpaper setting needs the current page fully decoded; otherwise message 9000 is
			// sent with a notice text.
			if(isLoadComplete)
			{
				initPopView();
				popView.showAtLocation(this.getHomeLayout(), Gravity.CENTER, 0, 0);	// 设置layout在PopupWindow中显示的位置
			}else{
				Message msg = new Message();
				msg.what = 9000;
				msg.obj = "还未加载成功或未购买";
				BaseActivity.getHandler().sendMessage(msg);
			}
			break;
		}
	}
}
