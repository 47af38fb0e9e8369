/*
 * Collects a prepaid card's serial, password, carrier and face value, submits a purchase in the
 * background, and then polls for the result. A submit click posts message 9001 to the shared
 * BaseActivity handler, sets m_bIsRun and sends message 0 to the local handler. That handler
 * starts DoTask, whose onPostExecute either starts CheckThread with the returned pay id or
 * forwards the server text as message 9000, then finishes the activity. CheckThread waits two
 * seconds, queries the status, and if it gets 201 retries up to five more times, reporting each
 * outcome through message 9000.
 */
package net.calmedor.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import net.calmedor.dao.IntegrationDao;
import net.calmedor.util.LogUtil;
import net.calmedor.view.LinearLayoutC;
import net.calmedor.view.MyScrollView;
import net.calmedor.vo.MyApplication;

public class ShenZhouPayActivity extends BaseActivity {
	private final String TAG="ShenZhouPayActivity";
	
	/**
	 * Read from the "propsid" intent extra, defaulting to -100, and sent unchanged with the
	 * purchase request.
	 */
	private int propsid;
	
	private TextView top_title;
	private EditText shenzhou_account;
	private EditText shenzhou_password;
	private Spinner shenzhou_denomination;
	ArrayAdapter<String> adapter;

	private RadioGroup radioGroup;
	/**
	 * Starts at 10, the first face value in the carrier 0 row, so it matches the list before the
	 * user picks anything.
	 */
	private int selected_Denomination=10;
	/**
	 * Row index into res: 0, 1 or 2, set by the radio group.
	 */
	private int selected_Type=0;
	private String res[][]={{"10元","20元","30元","50元","100元","300元","500元"},
			{"20元","30元","50元","100元","300元","500元"},{"10元","20元","30元","50元","100元"}};
	
	/**
	 * Once true, further submit clicks are ignored; the shown code never sets it back to false.
	 */
	private boolean m_bIsRun=false;
	
	private Handler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(homeLayout);
		layoutC=(LinearLayoutC) getLayoutInflater().inflate(R.layout.shenzhoufu_layout,null,false);
		homeLayout.addView(layoutC);
		
		setScrollView((MyScrollView)layoutC.findViewById(R.id.shenzhou_scrollview));
		propsid=getIntent().getIntExtra("propsid",-100);
		top_title=(TextView)layoutC.findViewById(R.id.top_title);
		top_title.setText(R.string.payway_shenzhoufu);
		layoutC.findViewById(R.id.top_back).setOnTouchListener(m_OnTouchlistener);
		shenzhou_account=(EditText) layoutC.findViewById(R.id.shenzhou_account);
		shenzhou_account.setOnTouchListener(m_OnTouchlistener);
		shenzhou_password=(EditText) layoutC.findViewById(R.id.shenzhou_password);
		shenzhou_password.setOnTouchListener(m_OnTouchlistener);
		shenzhou_denomination=(Spinner) layoutC.findViewById(R.id.shenzhou_denomination);
		

		radioGroup=(RadioGroup) layoutC.findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A checked id outside the three cases leaves selected_Type as it was, and the
				// list is still rebuilt.
				switch (checkedId) {
				case R.id.chinaMobile:
					selected_Type=0;
					break;

				case R.id.chinaUnicom:
					selected_Type=1;
					break;
					
				case R.id.chinaTelecom:
					selected_Type=2;
					break;
				}
				// Rebuilds the spinner for the new row, because positions from the old row may not
				// exist in the new one.
				initAdapter();
			}
		});
		adapter =new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		initAdapter();
		
	     //添加事件Spinner事件监听    
		shenzhou_denomination.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// ArrayAdapter returns the position as the item id, so arg3 indexes the current
				// row. For example, with carrier 1 and position 0, "20元" loses its last character
				// and parses to 20.
				selected_Denomination=Integer.valueOf(res[selected_Type][(int) arg3].substring(0, res[selected_Type][(int) arg3].length()-1));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		
		layoutC.findViewById(R.id.shenzhou_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m_bIsRun)
					return;

				// Checks only that each field is non-blank after trimming; the untrimmed text is
				// what DoTask sends.
				if ("".equals(shenzhou_account.getText().toString().trim())) {
					Toast.makeText(ShenZhouPayActivity.this, "请输入序列号", Toast.LENGTH_SHORT).show();
				}else if ("".equals(shenzhou_password.getText().toString().trim())) {
					Toast.makeText(ShenZhouPayActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
				} else {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putInt("action1", 8001);

					msg.what = 9001;
					msg.obj = getHomeLayout();
					msg.setData(bundle);
					// The shared handler gets this message before the local handler starts the
					// network task.
					BaseActivity.getHandler().sendMessage(msg);
					m_bIsRun = true;
					// handler is assigned later in onCreate, but clicks can only arrive after
					// onCreate returns, so it is set by then.
					handler.sendEmptyMessage(0);
				}
			}
		});
		m_OnTouchUpCallback = new OnTouchUpCallback() {
			@Override
			public void onTouchUpToTurn(final boolean bNext) {
			}

			@Override
			public void onTouchUpToClick() {
				switch (m_SelectedItemID) {
				case R.id.top_back:
					ShenZhouPayActivity.this.finish();
					break;
				default:
					break;
				}
			}
		};
        handler=new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what){
                    case 0:
                        DoTask doTask=new DoTask();
                        doTask.execute();
                        break;
                }
                // Returning false lets the Handler's own handleMessage also run.
                return false;
            }
        });
	}
	
	/**
	 * Clears and refills the shared adapter from the current row, then attaches it again so the
	 * spinner shows the new entries.
	 */
	private void initAdapter() {
		adapter.clear();
		for (int i = 0; i < res[selected_Type].length; i++) {
			adapter.add(res[selected_Type][i]);
		}
		shenzhou_denomination.setAdapter(adapter);
	}

	private class DoTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			Map<String,Object> param=new HashMap<String,Object>();
			param.put("userid", MyApplication.getUserinfo().getUserid());
			param.put("propsid",propsid);
			// Puts the EditText contents in the map, read on the background thread.
			param.put("cardsn", shenzhou_account.getText());
			param.put("cardpwd", shenzhou_password.getText());
			param.put("cardmoney",selected_Denomination);
			param.put("cardtypecombine",selected_Type);
			// If the call throws, info stays three nulls. onPostExecute then shows a failure
			// toast and finishes.
			String info[]=new String[3];
			try {
				info=IntegrationDao.sendBuyIntegrationForShenzhouPay(param);
			} catch (Exception e) {
                e.printStackTrace();

			}
			return info;
		}

		@Override
		protected void onPostExecute(final String[] result) {
            if(getPopViewDialog().isShowing())
                getPopViewDialog().dismiss();
			// Both the status code and the pay id must be non-null and non-empty, or only the
			// failure toast is shown.
			if(result[0]!=null&&result[1]!=null&&!"".equals(result[0])&&!"".equals(result[1])){
				// Code 200 means a pay id came back to poll. Any other code forwards result[2] as
				// the message text.
				if(Integer.valueOf(result[0])==200){
					CheckThread thread=new CheckThread(result[1]);
					thread.start();
				}else {
                    Message msg1 = new Message();
                    msg1.what = 9000;
                    msg1.obj = result[2];
                    BaseActivity.getHandler().sendMessage(msg1);
				}
			}else{
				Toast.makeText(ShenZhouPayActivity.this, "支付请求失败", Toast.LENGTH_SHORT).show();
			}
			// The activity finishes in every branch, so CheckThread keeps polling after the screen
			// is gone and reports only through BaseActivity's handler.
			ShenZhouPayActivity.this.finish();
			super.onPostExecute(result);
		}

	}
private class CheckThread extends Thread{
	String payid="";
	
	public CheckThread(String payid) {
			this.payid=payid;
			LogUtil.d(TAG, "payid="+payid);
	}
	@Override
	public void run() {
		try {
			// Waits two seconds before the first status query, even if the sleep is interrupted.
			sleep(2000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		Map<String,Object> param=new HashMap<String,Object>();
		param.put("userid", MyApplication.getUserinfo().getUserid());
		param.put("payid",payid);
		param.put("buytype", 2);
		try {
			String[] result = IntegrationDao.checkIntegrationinfo(param);
			// An empty status code sends no message at all.
			if(!"".equals(result[0])){
				// 201 hands off to a new thread that polls five more times, one second apart, so
				// this thread ends at once.
				if("201".equals(result[0])){
					// 仍在处理中，最多再查询5次
					new Thread(new Runnable() {
						@Override
						public void run() {
							int reTryTime=0;
							try{
							// Each 201 adds one to the count. Any other code sends result[1] and
							// stops, so at most one message leaves this loop.
							while(reTryTime<5){
                                    sleep(1000);
                                    Map<String,Object> param=new HashMap<String,Object>();
                                    param.put("userid", MyApplication.getUserinfo().getUserid());
                                    param.put("payid",payid);
                                    param.put("buytype", 2);
                                    String[] result=null;
                                    result = IntegrationDao.checkIntegrationinfo(param);
                                    // If all five tries return 201, the loop ends and no message
                                    // is sent.
                                    if("201".equals(result[0])){
                                        reTryTime++;
                                    }else{
                                        //充值消息
                                        Message msg1 = new Message();
                                        msg1.what = 9000;
                                        msg1.obj =result[1];
                                        BaseActivity.getHandler().sendMessage(msg1);
                                        break;
                                    }
                                }
							} catch (InterruptedException e) {
								
							} catch (Exception e) {

							}
						}
					}).start();
				}else{
					//充值消息
					Message msg1 = new Message();
					msg1.what = 9000;
					msg1.obj =result[1];
					BaseActivity.getHandler().sendMessage(msg1);
				}
			}
		} catch (Exception e) {

			// A failed first query is reported to the user through message 9000 with a fixed
			// failure text.
			LogUtil.e(TAG, "e="+e);
			Message msg1 = new Message();
			msg1.what = 9000;
			msg1.obj = "支付结果查询失败";
			BaseActivity.getHandler().sendMessage(msg1);
		}
	}
}
}
