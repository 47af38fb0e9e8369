/*
 * Lets a logged-in user bind an email address and password to the account. Leaving the email field
 * starts a background availability check, and its result is kept in isemail. Pressing OK validates
 * the input and hashes the password with md5. A worker thread then either rejects an email that is
 * already registered or calls the bind service, saving the email and hash to MyApplication's user
 * info and to shared preferences. Worker threads never touch views; they post MSG_OK, MSG_ERR or
 * MSG_EMAIL_EXIST to MyHandler, which acts on the UI thread.
 */
package net.calmedor.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import net.calmedor.dao.LoginRegisterDao;
import net.calmedor.util.PublicFunc;
import net.calmedor.view.LinearLayoutC;
import net.calmedor.vo.MyApplication;

public class BindingEmailActivity extends BaseActivity implements OnClickListener,
	OnCheckedChangeListener,OnFocusChangeListener{
	private static final int MSG_OK = 100;
	private static final int MSG_ERR = 101;
	private static final int MSG_EMAIL_EXIST = 103;//email yi jing cun zai!
	private TextView tvTopTitle;
	private EditText edtEmail;
	private EditText edtPassword;
	private Button btnOK;
	private Button btnCancel;
	private CheckBox chbShowPwd;
	private Map<String, Object> m_param;
    private String m_strEmail;
    private String m_strPasswd;
	/**
	 * Static so the static MyHandler can read the text a worker thread wrote just before sending
	 * its message; each worker resets it to empty first.
	 */
	private static String m_ErrorMsg;
	/**
	 * Set by the focus-loss check, and true only when the last checkEmail call found the address
	 * free. If it is still false when OK is pressed, the bind thread runs the check again first.
	 */
	private boolean isemail=false;
	/**
	 * Holds the activity only weakly, so a pending message does not keep a finished activity in
	 * memory.
	 */
	private MyHandler m_Handler;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(homeLayout);
		layoutC = (LinearLayoutC) getLayoutInflater().inflate(R.layout.user_binding_email_layout, null, false);
		homeLayout.addView(layoutC);
		layoutC.findViewById(R.id.top_back).setOnTouchListener(m_OnTouchlistener);
		// Only the back arrow uses this touch callback; OK and Cancel use ordinary click
		// listeners.
		m_OnTouchUpCallback = new OnTouchUpCallback(){
			@Override
			public void onTouchUpToTurn(boolean left) {}
			@Override
			public void onTouchUpToClick() {
				switch(m_SelectedItemID){
					case R.id.top_back:
						finish();
						break;
				}
			}
		};

    	m_Handler=new MyHandler(this);
		InitUI();

	}
	private void InitUI()
	{
		tvTopTitle = (TextView) findViewById(R.id.top_title);
		tvTopTitle.setText(R.string.userinfo_mbindinguser_text);
		edtEmail = (EditText) findViewById(R.id.edittext_email);
		edtEmail.setOnFocusChangeListener(this);
		edtPassword = (EditText) findViewById(R.id.edittext_password);
		chbShowPwd= (CheckBox) findViewById(R.id.checkbox_showPassword);
		chbShowPwd.setOnCheckedChangeListener(this);		
		btnOK = (Button) findViewById(R.id.ButtonOK);
		btnOK.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.ButtonCancel);
		btnCancel.setOnClickListener(this);

	}
	 @Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()) {
			case R.id.checkbox_showPassword: 
				// Switching between the visible and hidden password variations toggles whether the
				// typed password is shown.
				if (chbShowPwd.isChecked() ){ //显示明密码
					edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{	//不显示明密码
				    edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				break;
			default:
				break;
		}

	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.ButtonOK:
				updatePassword();
				break;
			case R.id.ButtonCancel:
				finish();
				break;
		}
	}
	private void updatePassword(){
		m_strEmail=edtEmail.getText().toString().trim();
		m_strPasswd=edtPassword.getText().toString().trim();
		// Checks run in order and stop at the first failure, each with its own toast: empty email,
		// bad format, empty password, fewer than 6 characters, then text that
		// PublicFunc.isNuberandEng rejects. For example, a 5-character password stops at the
		// length check.
		if("".equals(m_strEmail)){
			Toast.makeText(BindingEmailActivity.this, "请输入邮箱地址", Toast.LENGTH_SHORT).show();
		}else if(!PublicFunc.isEmail(m_strEmail)){
			Toast.makeText(BindingEmailActivity.this, "请输入正确的邮箱地址.", Toast.LENGTH_SHORT).show();
		}else if("".equals(m_strPasswd)){
			Toast.makeText(BindingEmailActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
		}else if(6>m_strPasswd.length()){
			Toast.makeText(BindingEmailActivity.this, "密码至少6位", Toast.LENGTH_SHORT).show();
		}else if(!PublicFunc.isNuberandEng(m_strPasswd)){
			Toast.makeText(BindingEmailActivity.this, "请输入正确的密码(字母和数字)", Toast.LENGTH_SHORT).show();
		}else{
			// Stays disabled until the worker posts MSG_ERR, which re-enables it, or MSG_OK, which
			// finishes the activity, so a second tap can't start a parallel request.
			btnOK.setEnabled(false);
			// Captured now because the worker may run after a later focus check changes isemail.
			final boolean checked=isemail;
			final Map<String, Object> checkParam= new HashMap<String, Object>();
			checkParam.put("email", m_strEmail);
			m_param= new HashMap<String, Object>();
			
			m_param.put("userid", MyApplication.getUserinfo().getUserid());
			m_param.put("email", m_strEmail);
			// The hash replaces the plain text in m_strPasswd, so the request and the stored
			// preferences both carry the md5 value, not the typed password.
			m_strPasswd=PublicFunc.md5Encrypt(m_strPasswd);
			m_param.put("updatecode", m_strPasswd);
			
			Thread thread = new Thread(new Runnable() {  
				  
	            @Override  
	            public void run() {  
					m_ErrorMsg="";
					try {
						// checkEmail returning false means the address is taken; the check is
						// skipped when the earlier focus-loss check already found it free.
						if(!checked && !LoginRegisterDao.checkEmail(checkParam)){
							m_ErrorMsg="该账号已注册，请更换其他邮箱注册";
							m_Handler.sendEmptyMessage(MSG_ERR);
						}else if(LoginRegisterDao.bindingEmail(m_param)){
							MyApplication.getUserinfo().setEmail(m_strEmail);
							MyApplication.getUserinfo().setPassword(m_strPasswd);
							SharedPreferences.Editor mEditor = getSharedPreferences(
									"AoisolaRMS", 0).edit();
							// Old values are removed and then replaced; commit writes
							// synchronously on this worker thread, before MSG_OK is sent.
							mEditor.remove("userEmail");
							mEditor.putString("userEmail", m_strEmail);
							mEditor.remove("userPWD");
							mEditor.putString("userPWD", m_strPasswd);
							mEditor.commit();
							m_Handler.sendEmptyMessage(MSG_OK);
						}else{
							m_Handler.sendEmptyMessage(MSG_ERR);
						}
					} catch (Exception e) {
						// Exceptions report their message through the same MSG_ERR path that
						// re-enables the OK button.
						m_ErrorMsg=e.getMessage();
						m_Handler.sendEmptyMessage(MSG_ERR);
					}
	            }  
	  
	        });  
	          
	        thread.start();  
			
		}
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only losing focus on the email field starts a check; gaining focus does nothing.
		if(!hasFocus){
			switch(v.getId()){
			case R.id.edittext_email:
				CheckEmailAccount();
				break;
			}
		}
	}
	private void CheckEmailAccount(){
		m_strEmail=edtEmail.getText().toString().trim();
		// An empty field is ignored here; updatePassword reports it when the user submits.
		if(!m_strEmail.equals("")){
			if(!PublicFunc.isEmail(m_strEmail)){
				Toast.makeText(BindingEmailActivity.this, "请输入正确的邮箱地址.", Toast.LENGTH_SHORT).show();
			}else{
				final Map<String, Object> param= new HashMap<String, Object>();
				param.put("email", m_strEmail);
				Thread thread = new Thread(new Runnable() {
					@Override
		            public void run() {  
						m_ErrorMsg="";
						try {
							if(!LoginRegisterDao.checkEmail(param)){
								m_ErrorMsg="该账号已注册，请直接登录或更换其他邮箱。";
								m_Handler.sendEmptyMessage(MSG_EMAIL_EXIST);
								isemail=false;
							}else{
								isemail=true;
							}
						} catch (Exception e) {
							m_ErrorMsg=e.getMessage();
							// On an exception, isemail keeps its previous value and the user sees
							// the exception message.
							m_Handler.sendEmptyMessage(MSG_EMAIL_EXIST);
						}
					}  
		        });  
		          
		        thread.start();  
			}
		}
	}
	static class MyHandler extends Handler {
        WeakReference<BindingEmailActivity> mActivity;

        MyHandler(BindingEmailActivity activity) {
        	mActivity = new WeakReference<BindingEmailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
        	BindingEmailActivity theActivity = mActivity.get();
        	// The activity may already have been collected
        	if (theActivity == null) {
        		return;
        	}
            switch (msg.what) {
	        	case MSG_OK:
	        		Toast.makeText(theActivity, "邮箱已绑定", Toast.LENGTH_SHORT).show();

	        		theActivity.finish();
					break;
		        case MSG_ERR:
		        	Toast.makeText(theActivity, m_ErrorMsg, Toast.LENGTH_SHORT).show();
					theActivity.btnOK.setEnabled(true);
					break;

	        	case MSG_EMAIL_EXIST:
	    			Toast.makeText(theActivity, m_ErrorMsg, Toast.LENGTH_SHORT).show();
	    			// Focus goes back to the email field, so leaving it again runs the
	    			// availability check again.
	    			theActivity.edtEmail.requestFocus();
	    			break;
			}
        
        super.handleMessage(msg);
        }
    }
}
