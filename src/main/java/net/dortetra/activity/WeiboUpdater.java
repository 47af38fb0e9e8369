/*
 * Runs the screen for composing a Weibo post, a repost or a comment; the mode comes from the
 * launching intent's extras and defaults to plain posting. onCreate reads the mode and sets the
 * title and the visible rows. The send button hands off to the handler, which hides the panels,
 * starts a worker thread running the matching network call, and closes the screen. The picture
 * picker, camera and crop results save the chosen image as a PNG under external storage, then set
 * m_imgPath and haveImg so updateWeibo uploads it. Text is capped at 140 characters, and unsent
 * text can be kept as a draft through WeiboDraft.
 */
package net.dortetra.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weibo.sdk.android.WeiboException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.calmedor.activity.BaseActivity;
import net.calmedor.activity.R;
import net.calmedor.dao.ShareDao;
import net.calmedor.vo.MyApplication;
import net.dortetra.util.AsyncDataLoader;
import net.dortetra.util.Face;
import net.dortetra.util.FaceAdapter;
import net.dortetra.util.TextUtil;
import net.dortetra.util.WeiboDraft;
import net.dortetra.util.WeiboInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发布新微博、评论、转发
 */
public class WeiboUpdater extends BaseActivity {


	/**
	 * Set true only after an image has been loaded in onActivityResult or setPicToView, and
	 * cleared by showPic; updateWeibo uses it to choose between the text-only and the image upload
	 * call.
	 */
	public boolean haveImg = false;
	/** 用于普通发布 */
	public static final int UPDATE = 0;
	/** 用于转发 */
	public static final int REDIRECT = 10;
	/** 用于评论 */
	public static final int COMMENT = 100;
	/** 存储该微博的ID */
	public static final String WEIBO_ID = "weiboId";
	/** 模式类别 */
	public static final String WEIBO_CATE = "weiboCate";
	/** 分享的文本 */
	public static final String WEIBO_SHARETXT = "bundletxt";
	private ImageView m_imageBack;
	private ImageView m_imageSend;
	/**
	 * Holds the message body; the TextWatcher in setListeners keeps it at 140 characters or fewer.
	 */
	private EditText m_edWeiboConetxt;
	private ImageView m_imageContentPic;
	private LinearLayout m_LinearLayoutDelete;
	private TextView m_tvContextnum;
	private ImageButton m_imageSelectPic;
	private ImageButton m_imageTopic;
	private ImageButton m_imageAt;
	private ImageButton m_imageFace;
	private ImageButton m_imageKeyboard;
	private ListView m_trendList;
	private ListView m_atList;
	private GridView m_graViewFace;
	private TextView m_tvTitleName;
	private TextView m_tvcomments;
	private LinearLayout m_linearLayoutSelect;
	private LinearLayout m_LinearLayoutbottomBar;
	private LinearLayout m_ListLayouttrend;
	private LinearLayout m_ListLayoutAt;
	private CheckBox m_checkBox;
	private LinearLayout m_LinearLayoutWeiboUpdater;
	/**
	 * Copied from the edit box on the UI thread when send is clicked, before the worker thread
	 * reads it.
	 */
	private String m_strContent;
	/**
	 * Id of the target weibo; used only in the REDIRECT and COMMENT modes.
	 */
	private String m_weiboid;
	/**
	 * Stays 0, which is UPDATE, when the intent carries no extras.
	 */
	private int mode;
	private WeiboInfo weiboInfo;
	/**
	 * Appended by plain string concatenation to the external storage directory, so both the
	 * leading and the trailing slash are needed.
	 */
	private String imagePhotoPath = "/aoisola/photo/";   //照片保存路径
	/**
	 * Location of the camera output file; request code 2 reads it when the camera returns no data
	 * intent.
	 */
	static Uri imageUri;
	
	/**
	 * Local file path that is uploaded with the post when haveImg is true.
	 */
	private String m_imgPath;   //上传到微博的图片路径
	public String m_bundletxt;
	/**
	 * Created during activity construction, so it handles messages on the main thread; any message
	 * triggers a send, whatever its what value.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			gone();

			// The network call runs on its own thread so it does not block the UI; finish()
			// follows at once and does not wait for it.
			new Thread(runnable).start();
			finish();
		}
	};

	/**
	 * Chooses the network call from mode; any other mode value does nothing.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (mode == UPDATE) {
				updateWeibo();
			} else if (mode == REDIRECT) {
				redirectWeibo(m_weiboid);
			} else if (mode == COMMENT) {
				commentWeibo(m_weiboid);
			}
		}
	};
	/**
	 * Draft text loaded in onCreate; back() compares against it to decide whether the content
	 * changed.
	 */
	private String m_strDraft;
	
	
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_updater);
		getViews();
		setViews();
		setListeners();
		weiboInfo = new WeiboInfo();

		// Offers to restore a saved draft whenever the stored draft is non-empty, whatever the
		// mode.
		m_strDraft = getDraft();
		if (m_strDraft != null && !"".equals(m_strDraft)) {
			showDialog(DIALOG_READ_DRAFT);
		}

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			m_weiboid = bundle.getString(WEIBO_ID);
			mode = bundle.getInt(WEIBO_CATE);
			m_bundletxt = bundle.getString(WEIBO_SHARETXT);
		}
		// Each mode sets the title; only UPDATE shows the picture button, and only REDIRECT and
		// COMMENT show the checkbox row with its mode-specific label.
		switch (mode) {
		case UPDATE:
			// Pre-fills text shared from another screen; m_bundletxt is also checked later in
			// updateWeibo to record the share.
			if(!"".equals(m_bundletxt) && m_bundletxt!= null){
				m_edWeiboConetxt.setText(m_bundletxt);		
			}
			
			m_tvTitleName.setText(R.string.updateWeibo);
			m_linearLayoutSelect.setVisibility(View.GONE);
			m_imageSelectPic.setVisibility(View.VISIBLE);
			break;
		case REDIRECT:
			m_tvTitleName.setText(R.string.redirectWeibo);
			m_linearLayoutSelect.setVisibility(View.VISIBLE);
			m_tvcomments.setText(R.string.rt_sametime_comment);
			m_imageSelectPic.setVisibility(View.GONE);
			break;
		case COMMENT:
			m_tvTitleName.setText(R.string.commentWeibo);
			m_linearLayoutSelect.setVisibility(View.VISIBLE);
			m_tvcomments.setText(R.string.comment_sametime_update);
			m_imageSelectPic.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Run just before sending so no selection panel stays on screen while the activity closes.
	 */
	private void gone() {
		// 隐藏底部栏及各选择面板
		m_ListLayouttrend.setVisibility(View.GONE);
		m_ListLayoutAt.setVisibility(View.GONE);
		m_graViewFace.setVisibility(View.GONE);
		m_imageKeyboard.setVisibility(View.GONE);
		m_imageFace.setVisibility(View.GONE);
		m_LinearLayoutbottomBar.setVisibility(View.GONE);
	}

	/**
	 * Back first closes whichever panel is open, one per press; only when none is shown does it go
	 * to back() and the draft prompt.
	 */
	@Override
	public void onBackPressed() {
		if (m_ListLayouttrend.isShown()) {
			m_ListLayouttrend.setVisibility(View.GONE);
			m_LinearLayoutbottomBar.setVisibility(View.VISIBLE);
		} else if (m_ListLayoutAt.isShown()) {
			m_ListLayoutAt.setVisibility(View.GONE);
			m_LinearLayoutbottomBar.setVisibility(View.VISIBLE);
		} else if (m_graViewFace.isShown()) {
			m_graViewFace.setVisibility(View.GONE);
			// Closing the face grid swaps the keyboard button back to the face button but leaves
			// the bottom bar as it is.
			m_imageFace.setVisibility(View.VISIBLE);
			m_imageKeyboard.setVisibility(View.GONE);
		} else {
			back();
		}
	}

	/**
	 * Must run before setListeners, which dereferences every view found here.
	 */
	private void getViews() {
		m_imageBack = (ImageView) findViewById(R.id.weiboUpdater_title_back);
		m_tvTitleName = (TextView) findViewById(R.id.weiboUpdater_title_name);

		m_imageSend = (ImageView) findViewById(R.id.weiboUpdater_title_send);
		m_edWeiboConetxt = (EditText) findViewById(R.id.weiboUpdater_edit);
		m_imageContentPic = (ImageView) findViewById(R.id.updater_content_pic);
		m_LinearLayoutDelete = (LinearLayout) findViewById(R.id.weiboUpdater_del);
		m_tvContextnum = (TextView) findViewById(R.id.weiboUpdater_del_num);
		m_linearLayoutSelect = (LinearLayout) findViewById(R.id.weiboUpdater_rtAndComment);
		m_checkBox = (CheckBox) findViewById(R.id.weiboUpdater_check);
		m_tvcomments = (TextView) findViewById(R.id.weiboUpdater_rtAndComment_tv);

		m_imageSelectPic = (ImageButton) findViewById(R.id.weiboUpdater_bottom_pic);
		m_imageTopic = (ImageButton) findViewById(R.id.weiboUpdater_bottom_topic);
		m_imageAt = (ImageButton) findViewById(R.id.weiboUpdater_bottom_at);
		m_imageFace = (ImageButton) findViewById(R.id.weiboUpdater_bottom_face);
		m_imageKeyboard = (ImageButton) findViewById(R.id.weiboUpdater_bottom_keyboard);
		m_LinearLayoutbottomBar = (LinearLayout) findViewById(R.id.updater_bottomBar);
		m_ListLayouttrend = (LinearLayout) findViewById(R.id.updater_trendsList_layout);
		m_trendList = (ListView) findViewById(R.id.updater_trendsList);
		m_ListLayoutAt = (LinearLayout) findViewById(R.id.updater_atList_layout);
		m_atList = (ListView) findViewById(R.id.updater_atList);
		m_graViewFace = (GridView) findViewById(R.id.updater_faceGrid);
		// Looks up the same view id as m_linearLayoutSelect, so a click on that row reaches the
		// weiboUpdater_rtAndComment case and toggles the checkbox.
		m_LinearLayoutWeiboUpdater = (LinearLayout) findViewById(R.id.weiboUpdater_rtAndComment);

	}

	private void setViews() {
	}

	private void setListeners() {
		m_imageBack.setOnClickListener(clickListener);
		m_imageSend.setOnClickListener(clickListener);
		m_imageContentPic.setOnClickListener(clickListener);
		m_LinearLayoutDelete.setOnClickListener(clickListener);

		m_imageSelectPic.setOnClickListener(clickListener);
		m_imageTopic.setOnClickListener(clickListener);
		m_imageAt.setOnClickListener(clickListener);
		m_imageFace.setOnClickListener(clickListener);
		m_imageKeyboard.setOnClickListener(clickListener);
		m_LinearLayoutWeiboUpdater.setOnClickListener(clickListener);

		// Enforces the 140-character limit and keeps the remaining-count label up to date.
		m_edWeiboConetxt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: pasting text that brings the length to 150 deletes characters 140 to
				// 150, and setText fires this watcher again with 140, so the counter shows 0.
				int num = s.toString().length();
				if (num > 140) {
					s.delete(140, s.toString().length());
					m_edWeiboConetxt.setText(s);
					// setText moves the cursor to the start, so it is put back at the end of the
					// text.
					m_edWeiboConetxt.setSelection(m_edWeiboConetxt.getText()
							.length());
				} else {
					m_tvContextnum.setText("" + (140 - num));
				}

			}
		});

		m_trendList.setOnItemClickListener(itemClickListener);
		m_atList.setOnItemClickListener(itemClickListener);
		m_graViewFace.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Leaves at once when the box is empty or still equals the loaded draft; otherwise it asks
	 * whether to save a draft.
	 */
	protected void back() {
		String content = m_edWeiboConetxt.getText().toString();
		if (content.equals("") || content.equals(m_strDraft)) {
			finish();
		} else {
			showDialog(DIALOG_SAVE);
		}
	}

	/**
	 * 单击事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.weiboUpdater_title_back:
				back();
				break;
			case R.id.weiboUpdater_title_send:
				// Reads the text on the UI thread so the worker thread gets a fixed string.
				m_strContent = m_edWeiboConetxt.getText().toString();
				
				// A repost may be empty, so it gets a default text; for the other modes empty text
				// is refused with a toast.
				if(mode == REDIRECT && "".equals(m_strContent) ) {
					m_strContent = "转发微博";
				}
				if ("".equals(m_strContent )) {
					Toast.makeText(WeiboUpdater.this, "请输入评论信息",		Toast.LENGTH_SHORT).show();
				} else {
					// The message content is ignored; the handler only uses it as the signal to
					// send.
					handler.sendEmptyMessage(0);
				}
				break;
			case R.id.weiboUpdater_del:
				clean();
				break;
			case R.id.weiboUpdater_rtAndComment:
				selCheckBox();
				break;
			case R.id.weiboUpdater_bottom_pic:
				showPic();
				break;
			case R.id.weiboUpdater_bottom_topic:
				showTopic();
				break;
			case R.id.weiboUpdater_bottom_at:
				showAt();
				break;
			case R.id.weiboUpdater_bottom_face:
				showFace();
				break;
			case R.id.weiboUpdater_bottom_keyboard:
				showKeyboard();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs on the worker thread; results are reported through the BaseActivity handler as
	 * MESSAGE_TOAST messages, not by direct UI calls.
	 */
	private void updateWeibo() {
		Intent intent = new Intent();
		try {
			if(haveImg){
				weiboInfo.updateStatus(m_strContent, m_imgPath);
			}else{
				weiboInfo.updateStatus(m_strContent);
			}
			Message msg = new Message();
			msg.obj = "发布成功";
			msg.what = MESSAGE_TOAST;
			getHandler().sendMessage(msg);
			
			// Records the share through ShareDao only when the text came in through the share
			// extra; a failure there is logged and does not change the success toast.
			if(!("".equals(m_bundletxt) || m_bundletxt == null)){
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("userid", MyApplication.getUserinfo().getUserid());
				param.put("stype", 1);
				param.put("context",m_strContent);
				try {
					ShareDao.Sharesuccess(param);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (WeiboException e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = "发布失败";
			msg.what = MESSAGE_TOAST;
			getHandler().sendMessage(msg);
			
		} finally {
			// In the finally block, so an intent with no action is broadcast on success and
			// failure alike.
			sendBroadcast(intent);
		}
	}

	private void redirectWeibo(String weiboId) {
		Intent intent = new Intent();
		// Tells the catch block whether the exception came from the repost or from the follow-up
		// comment.
		boolean reposted = false;
		try {
			weiboInfo.repost(weiboId, m_strContent, "1");
			reposted = true;
			Message msg = new Message();
			msg.obj = "转发成功";
			msg.what = MESSAGE_TOAST;
			getHandler().sendMessage(msg);
			
			// The comment is sent only after the repost succeeds. A failed comment posts no
			// failure message, since the repost already succeeded.
			if (m_checkBox.isChecked()) {
				weiboInfo.updateComment(weiboId, m_strContent, "1");
			}
			
		} catch (WeiboException e) {
			e.printStackTrace();
			// Reports a failure only when the repost itself failed.
			if (!reposted){
				Message msg = new Message();
				msg.obj = "转发失败";
				msg.what = MESSAGE_TOAST;
				getHandler().sendMessage(msg);
			}
		} finally {
			sendBroadcast(intent);
		}
	}

	/**
	 * Comments first and then, if the checkbox is ticked, reposts; an exception from either call
	 * shows the failure toast, even when the comment already went through.
	 */
	private void commentWeibo(String weiboId) {
		Intent intent = new Intent();
		try {
			weiboInfo.updateComment(weiboId, m_strContent, "1");
			if (m_checkBox.isChecked()) {
				weiboInfo.repost(weiboId, m_strContent, "1");
			}
			Message msg = new Message();
			msg.obj = "评论成功";
			msg.what = MESSAGE_TOAST;
			getHandler().sendMessage(msg);
		} catch (WeiboException e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = "评论失败";
			msg.what = MESSAGE_TOAST;
			getHandler().sendMessage(msg);
		} finally {
			sendBroadcast(intent);
		}
	}

	/**
	 * Flips the checkbox; called when the checkbox row is tapped.
	 */
	private void selCheckBox() {
		if (m_checkBox.isChecked()) {
			m_checkBox.setChecked(false);
		} else {
			m_checkBox.setChecked(true);
		}
	}

	/**
	 * Asks for confirmation only when there is text to clear.
	 */
	private void clean() {
		if (!m_edWeiboConetxt.getText().toString().equals("")) {
			showDialog(DIALOG_CLEAN);
		}
	}

	/**
	 * Ids passed to showDialog and handled in onCreateDialog.
	 */
	private static final int DIALOG_SAVE = 0;
	private static final int DIALOG_CLEAN = 1;
	private static final int DIALOG_READ_DRAFT = 3;

	/**
	 * Clears haveImg before choosing, so the flag turns true again only once a new image has
	 * loaded.
	 */
	private void showPic() {
		haveImg = false;
		ShowDialog();

	}

	//显示图片方式
	private void ShowDialog() {
		// Item 0 opens the gallery with request code 1; item 1 opens the camera with request code
		// 2.
		new AlertDialog.Builder(this)
				.setTitle("选择图片")
				.setItems(
						new String[] { "从相册选择", "拍照" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									dialog.dismiss();
									Intent picIntent = new Intent();
									picIntent.setType("image/*");
									picIntent
											.setAction(Intent.ACTION_GET_CONTENT);
									startActivityForResult(picIntent, 1);

									break;
								case 1:

									dialog.dismiss();
									Intent getImageByCamera = new Intent(
											"android.media.action.IMAGE_CAPTURE");

									 //指定调用相机拍照后照片的储存的路径
									File photo = new File(Environment.getExternalStorageDirectory(), "pic1.jpg");
									getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(photo));
									// Kept for onActivityResult, because some camera apps return
									// no data intent when EXTRA_OUTPUT is given.
									imageUri=Uri.fromFile(photo);

									startActivityForResult(getImageByCamera, 2);
							}

							}
						}).show();
	}

	/**
	 * 调用系统图库程序返回图片调用
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the camera branch checks resultCode. The gallery branch relies on null data to detect a cancel.
		System.out.println("requestCode="+requestCode);
		// Request 1 is the gallery, 2 is the camera and 3 is the crop started by startPhotoZoom.
		switch (requestCode) {
		case 1:
			// 取消选择时没有返回数据
			if (data == null) {
				break;
			}
			Uri uri = data.getData();
			System.out.println("uri="+uri);
			// Downscaled so neither side is over 400 pixels; returns null when the image can't be
			// opened or decoded.
			Bitmap bitmap=getBitmap(uri,400);
			if (bitmap == null) {
				break;
			}
			// A fixed name, so every picked image overwrites the same temp.png.
			String name ="temp";
			try {
				//将图片保存到内存卡
				 m_imgPath=saveMyBitmap(bitmap, name);
				 System.out.println("imgPath="+m_imgPath);
			} catch (IOException e1) {
				e1.printStackTrace();
				break;
			}
			// Preview and flag are set only after the file was saved, so haveImg never points at a
			// missing path in this branch.
			m_imageContentPic.setImageBitmap(bitmap);
			haveImg = true;
			break;

		case 2:
			if (resultCode != RESULT_OK) {
				break;
			}
			Bitmap photo = null;
			Uri uri2 = null;
			// Camera apps differ: some return a URI to a file, others return a small bitmap in the
			// extras under "data", and others return no intent at all.
			if (data != null) {
				uri2 = data.getData();
				if (uri2 != null) {
					// Uses the URI's path directly as a file path; if decoding fails, the extras
					// thumbnail is tried next.
					photo = BitmapFactory.decodeFile(uri2.getPath());
					if (photo != null) {
						m_imgPath = uri2.getPath();
					}
				}
				if (photo == null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						photo = (Bitmap) bundle.get("data");
					} else {
						// Returns without calling super.onActivityResult when neither a URI image
						// nor extras exist.
						return;
					}
					try {
						m_imgPath = saveMyBitmap(photo, "temp");
					} catch (Exception e1) {
						e1.printStackTrace();
						break;
					}
					m_imageContentPic.setImageBitmap(photo);
				}
			} else {
				// With no data intent, the photo is taken to be in the EXTRA_OUTPUT file; it is
				// decoded at half size (inSampleSize 2) just for the preview, and the full file is
				// what gets uploaded.
				m_imgPath =  imageUri.getPath();
				BitmapFactory.Options options=new BitmapFactory.Options();
				options.inSampleSize=2;
				options.inDither=true;
				photo=BitmapFactory.decodeFile(m_imgPath,options);
				m_imageContentPic.setImageBitmap(photo);
			}
			haveImg = true;
			break;
			case 3:
				// Crop results carry the bitmap in the extras, read by setPicToView.
				if (data != null) {
					setPicToView(data);
				}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
	
	/** 
     * 调用系统版画工具裁切图片 
     *  
     * @param uri 
     */  
    public void startPhotoZoom(Uri uri) {  
        // 截图  
        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, "image/*");  
        intent.putExtra("crop", "true");  

        // 数据  
        intent.putExtra("return-data", true);  
        startActivityForResult(intent, 3);  
    }  
    
    /** 
     * 接收版画的图片并存储 
     *  
     * @param picdata 
     */  
    private void setPicToView(Intent picdata) {  
        // A null extras bundle means nothing was returned, and then nothing is changed.
        Bundle extras = picdata.getExtras();  
        System.out.println("extras="+extras);
        
        if (extras != null) {  
            Bitmap photo = extras.getParcelable("data");  
            Drawable drawable = new BitmapDrawable(photo);  
            String userName ="temp";
			// Saved under the same temp.png name as the gallery image, replacing it.
			try {
				//将图片保存到内存卡
				 m_imgPath=saveMyBitmap(photo, userName);
				 System.out.println("imgPath="+m_imgPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
            // Shown as the view's background, not through setImageBitmap as the other branches do.
            m_imageContentPic.setBackgroundDrawable(drawable);   
            
            haveImg = true;
        }  
    } 
	
	/**
	 * Decodes in two passes: the first reads only the dimensions, and the second decodes with a
	 * power-of-two sample size so both sides fit targetwidth.
	 */
	private Bitmap getBitmap(Uri uri,int targetwidth) {
		Bitmap bitmap = null;
		
		try {
			InputStream temp = getContentResolver().openInputStream(uri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// 这里设置为true,只加载图片边框大小
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, decodeStream returns no bitmap and only fills outWidth
			// and outHeight, so the stream is reopened for the real decode.
			BitmapFactory.decodeStream(temp, null, options);
			// 关闭流
			temp.close();
			int i = 0;
			// 求出使宽高都不超过目标尺寸的缩放级数
			while (true) {	
				
				// Finds the smallest shift i at which both sides fit; example: 1600x1200 with
				// target 400 gives 800x600 at i=1 and 400x300 at i=2, so inSampleSize is 4.
				if ((options.outWidth >> i <= targetwidth)
						&& (options.outHeight >> i <= targetwidth)) {
					break;
				}
				i += 1;
			}
	
			temp = getContentResolver().openInputStream(uri);
			// Math.pow(2, i) equals 1 << i, matching the shift used in the loop.
			options.inSampleSize = (int) Math.pow(2.0D, i);
			options.inJustDecodeBounds = false;
			// May return null if the stream is not a decodable image; an IOException also leaves
			// the result null.
			bitmap = BitmapFactory.decodeStream(temp, null, options);
			temp.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	/**
	 * Writes bm as a PNG to external storage under imagePhotoPath plus bitName plus ".png",
	 * creating the directories if needed and replacing an existing file, and returns that full
	 * path.
	 */
	private String saveMyBitmap(Bitmap bm, String bitName) throws IOException {
		String imgFilePath = Environment.getExternalStorageDirectory()+ imagePhotoPath;
		File dir = new File(imgFilePath);
		//判断文件目录是否存在
		if (!dir.exists())
			dir.mkdirs();
		File f = new File(imgFilePath+bitName+".png");
		 f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Rethrown so callers skip setting the preview and path when the file can't be opened.
			throw e;
		}
		// PNG is lossless, so the quality value 100 has no effect.
		bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return imgFilePath+bitName+".png";
	}

	/**
	 * Shows the topic list in place of the bottom bar and loads it only on the first open, once no
	 * adapter is set yet.
	 */
	private void showTopic() {
		m_LinearLayoutbottomBar.setVisibility(View.GONE);
		m_ListLayoutAt.setVisibility(View.GONE);
		m_graViewFace.setVisibility(View.GONE);

		m_imageKeyboard.setVisibility(View.GONE);
		m_imageFace.setVisibility(View.VISIBLE);
		m_ListLayouttrend.setVisibility(View.VISIBLE);
		if (m_trendList.getAdapter() == null) {
			new AsyncDataLoader(trendListCallback).execute();
		}
	}

	/**
	 * Same as showTopic but for the @-mention list, loaded from the friends query.
	 */
	private void showAt() {
		m_LinearLayoutbottomBar.setVisibility(View.GONE);
		m_ListLayouttrend.setVisibility(View.GONE);
		m_graViewFace.setVisibility(View.GONE);

		m_imageKeyboard.setVisibility(View.GONE);
		m_imageFace.setVisibility(View.VISIBLE);
		m_ListLayoutAt.setVisibility(View.VISIBLE);
		if (m_atList.getAdapter() == null) {
			new AsyncDataLoader(atListCallback).execute();
		}
	}

	/**
	 * Swaps the face button for the keyboard button so the user can switch back; the face adapter
	 * is built once from Face.faceNames.
	 */
	private void showFace() {
		m_ListLayouttrend.setVisibility(View.GONE);
		m_ListLayoutAt.setVisibility(View.GONE);

		m_graViewFace.setVisibility(View.VISIBLE);
		m_imageFace.setVisibility(View.GONE);
		m_imageKeyboard.setVisibility(View.VISIBLE);
		if (m_graViewFace.getAdapter() == null) {
			m_graViewFace.setAdapter(new FaceAdapter(this, Face.faceNames));
		}
	}

	/**
	 * Hides all panels and shows the face button again, returning to plain text input.
	 */
	private void showKeyboard() {

		m_ListLayouttrend.setVisibility(View.GONE);
		m_ListLayoutAt.setVisibility(View.GONE);
		m_graViewFace.setVisibility(View.GONE);

		m_imageKeyboard.setVisibility(View.GONE);
		m_imageFace.setVisibility(View.VISIBLE);
	}

	/**
	 * One listener for all three panels, told apart by the AdapterView id; arg2 is the tapped
	 * position.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			switch (arg0.getId()) {
			case R.id.updater_trendsList:
				String trend = (String) m_trendList.getAdapter().getItem(arg2);
				// Topics are appended wrapped in #...# and mentions as @name followed by a space,
				// both formatted by TextUtil before they are added.
				m_edWeiboConetxt.append(TextUtil.formatContent(
						"#" + trend + "#", WeiboUpdater.this));

				// Closes the list panel and brings back the bottom bar, the same way the back key
				// does.
				onBackPressed();

				break;
			case R.id.updater_atList:
				String at = (String) m_atList.getAdapter().getItem(arg2);
				m_edWeiboConetxt.append(TextUtil.formatContent("@" + at + " ",
						WeiboUpdater.this));

				onBackPressed();

				break;
			case R.id.updater_faceGrid:

				// Guards against positions past the face name array in case the grid shows more
				// cells.
				if (arg2 < Face.faceNames.length) {
					m_edWeiboConetxt.append(TextUtil.formatImage("["
							+ Face.faceNames[arg2] + "]", WeiboUpdater.this));
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * onStart fetches and parses the weekly topics; onFinish builds the list adapter from whatever
	 * names were collected.
	 */
	private AsyncDataLoader.Callback trendListCallback = new AsyncDataLoader.Callback() {

		ArrayList<String> trendNames;

		@Override
		public void onStart() {
			try {
				// Created first, so onFinish gets a list, empty or partial, even if the request or
				// parsing fails.
				trendNames = new ArrayList<String>();

				String jsonString = weiboInfo.getTrendsWeekly();

				// The response is expected as a "trends" object whose keys each map to an array of
				// objects with a "name" field; names from every key are merged in iteration order.
				JSONObject trendsJson = new JSONObject(jsonString)
						.getJSONObject("trends");
				Iterator<?> iterator = trendsJson.keys();

				while (iterator.hasNext()) {
					String key = (String) iterator.next();
					JSONArray array = trendsJson.getJSONArray(key);
					for (int i = 0; i < array.length(); i++) {
						String name = array.getJSONObject(i)
								.getString("name");
						trendNames.add(name);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(WeiboUpdater.this, "话题列表获取失败",
						Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		public void onPrepare() {

		}

		@Override
		public void onFinish() {
			ArrayAdapter<String> topicAdapter = new ArrayAdapter<String>(
					WeiboUpdater.this, R.layout.weibo_textview, R.id.textview_tv,
					trendNames);
			m_trendList.setAdapter(topicAdapter);
		}
	};

	/**
	 * Fills the mention list with the screen_name of each user in the friends response.
	 */
	private AsyncDataLoader.Callback atListCallback = new AsyncDataLoader.Callback() {

		ArrayList<String> names;

		@Override
		public void onStart() {
			// Created outside the try so onFinish gets a list even if the request throws.
			names = new ArrayList<String>();
			try {
				String jsonString = weiboInfo.getFriendsStatuses();
				JSONArray trendsJson = new JSONObject(jsonString)
						.getJSONArray("users");

				for (int i = 0; i < trendsJson.length(); i++) {
					JSONObject wb = trendsJson.getJSONObject(i);
					if (wb != null) {
						names.add(wb.getString("screen_name"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onPrepare() {

		}

		@Override
		public void onFinish() {
			ArrayAdapter<String> atAdapter = new ArrayAdapter<String>(
					WeiboUpdater.this, R.layout.weibo_textview, R.id.textview_tv,
					names);
			m_atList.setAdapter(atAdapter);
		}
	};

	/**
	 * Saves the current text as the draft before leaving; the negative button leaves without
	 * saving.
	 */
	DialogInterface.OnClickListener saveListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			saveDraft(m_edWeiboConetxt.getText().toString());
			finish();
		}
	};

	DialogInterface.OnClickListener dontSaveListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			finish();
		}
	};

	/**
	 * Empties the box; the watcher then resets the counter to 140.
	 */
	DialogInterface.OnClickListener cleanListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			m_edWeiboConetxt.setText("");
		}
	};

	/**
	 * Opens the gallery with request code 0.
	 */
	DialogInterface.OnClickListener picListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			Intent picIntent = new Intent();
			picIntent.setType("image/*");
			picIntent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(picIntent, 0);
		}
	};

	/**
	 * Loads the draft into the box and puts the cursor at its end.
	 */
	private DialogInterface.OnClickListener showDraftListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			m_edWeiboConetxt.setText(m_strDraft);
			m_edWeiboConetxt.setSelection(m_strDraft.length());
		}
	};
	/**
	 * Removes the stored draft; the box stays as it is.
	 */
	private DialogInterface.OnClickListener deleteDraftListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			deleteDraft();
		}
	};

	/**
	 * Builds the three dialogs used by showDialog; unknown ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_SAVE:
			dialog = new AlertDialog.Builder(this).setTitle(R.string.note)
					.setMessage(R.string.isSave)
					.setPositiveButton(R.string.ok, saveListener)
					.setNegativeButton(R.string.cancel2, dontSaveListener)
					.create();
			break;
		case DIALOG_CLEAN:
			dialog = new AlertDialog.Builder(this).setTitle(R.string.note)
					.setMessage(R.string.clean)
					.setPositiveButton(R.string.ok, cleanListener)
					.setNegativeButton(R.string.cancel2, null).create();
			break;
		// Offers load, delete or cancel for a saved draft; cancel keeps it stored.
		case DIALOG_READ_DRAFT:
			dialog = new AlertDialog.Builder(this).setTitle(R.string.note)
					.setMessage(R.string.doYouWantToLoadDraft)
					.setPositiveButton(R.string.ok, showDraftListener)
					.setNeutralButton(R.string.delete, deleteDraftListener)
					.setNegativeButton(R.string.cancel2, null).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Each draft helper makes a new WeiboDraft bound to this context; the store itself is kept
	 * inside WeiboDraft.
	 */
	private void saveDraft(String text) {
		new WeiboDraft(this).save(text);
	}

	private String getDraft() {
		return new WeiboDraft(this).get();
	}

	private void deleteDraft() {
		new WeiboDraft(this).delete();
	}

}
