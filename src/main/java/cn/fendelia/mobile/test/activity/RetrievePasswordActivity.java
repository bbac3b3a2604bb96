/*
 * Recovers a password in one of two modes chosen by radio buttons. In mobile mode the user
 * requests a check code and then submits it with a new password; in email mode only the address is
 * sent. Radio clicks swap the login field's input type and label and show or hide the check-code
 * and password rows. getCheckCode() and retrievePassword() validate input on the main thread, call
 * UserImpl on a worker thread, and post result codes to the shared mHandler, which reads the
 * response left in dataParser. A successful code request starts CheckCodeWaitingTask, whose
 * countdown blocks further requests through isWaiting.
 */
package cn.fendelia.mobile.test.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.fendelia.mobile.test.R;
import cn.fendelia.mobile.test.Util;
import cn.fendelia.mobile.test.XRNetwork;
import cn.fendelia.mobile.test.business.impl.UserImpl;

import org.json.JSONObject;

/**
 * 找回密码Activity
 *
 * Password recovery by mobile (check code plus new password) or by email (login name only).
 * The radio buttons switch which fields are shown.
 */
public class RetrievePasswordActivity extends Activity {
	/**
	 * Labels whose visibility or text follow the selected mode.
	 */
	private TextView txtLoginName, txtCheckCode, txtPassword, txtConfirmPassword;
	private EditText editLoginName, editCheckCode, editPassword, editConfirmPassword;
	private RadioButton radMobile, radEmail;
	private Button btnCheckCode, btnSave;
	/**
	 * Dividers that are hidden together with the mobile-only rows in email mode.
	 */
	private ImageView imgDivider0,imgDivider1,imgDivider2;
	
	/**
	 * Countdown started after a check code is sent; a new task is created for each successful
	 * request because an AsyncTask can be executed only once.
	 */
	CheckCodeWaitingTask task;    	
	/**
	 * True from a successful check-code request until the countdown ends; while it is set,
	 * check-code clicks do nothing.
	 */
	boolean isWaiting = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android throws if a window feature is requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.xr_retrievepassword);
        
        try {
			txtLoginName = (TextView)findViewById(R.id.txtLoginName);
			// The screen starts in mobile mode: fixed label, mobile radio checked and a numeric
			// keyboard, matching the state that the mobile radio click restores.
			txtLoginName.setText("\u624b\u673a\u53f7\u7801");
			editLoginName = (EditText)findViewById(R.id.editLoginName);
			editPassword = (EditText)findViewById(R.id.editPassword);
			editConfirmPassword = (EditText)findViewById(R.id.editConfirmPassword);
			txtPassword = (TextView)findViewById(R.id.txtPassword);
			txtConfirmPassword = (TextView)findViewById(R.id.txtConfirmPassword);
			editCheckCode = (EditText)findViewById(R.id.editCheckCode);		
			txtCheckCode = (TextView)findViewById(R.id.txtCheckCode);		
			radMobile = (RadioButton)findViewById(R.id.radMobile);
			radMobile.setChecked(true);
			editLoginName.setInputType(InputType.TYPE_CLASS_NUMBER);
			radEmail = (RadioButton) findViewById(R.id.radEmail);
			btnSave = (Button)findViewById(R.id.btnSave);
			btnCheckCode = (Button)findViewById(R.id.btnCheckCode);
			
			 imgDivider0 = (ImageView) findViewById(R.id.imgDivider0);
			 imgDivider1 = (ImageView) findViewById(R.id.imgDivider1);
			 imgDivider2 = (ImageView) findViewById(R.id.imgDivider2);

			
			// Mobile mode shows every row that email mode hides and switches back to a numeric
			// keyboard.
			radMobile.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {					
					editLoginName.setInputType(InputType.TYPE_CLASS_NUMBER);
					
					txtCheckCode.setVisibility(View.VISIBLE);
				    editCheckCode.setVisibility(View.VISIBLE);
				    btnCheckCode.setVisibility(View.VISIBLE);
				    txtPassword.setVisibility(View.VISIBLE);
				    txtConfirmPassword.setVisibility(View.VISIBLE);		
					editPassword.setVisibility(View.VISIBLE);
					editConfirmPassword.setVisibility(View.VISIBLE);
					imgDivider0.setVisibility(View.VISIBLE);
					imgDivider1.setVisibility(View.VISIBLE);
					imgDivider2.setVisibility(View.VISIBLE);
					
					txtLoginName.setText("\u624b\u673a\u53f7\u7801");
				}
			});
			
			// Email mode needs only the address, so the check-code, password and divider rows are
			// removed from the layout with GONE rather than just made invisible.
			radEmail.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {					
					editLoginName.setInputType(InputType.TYPE_CLASS_TEXT);
					
					txtCheckCode.setVisibility(View.GONE);
					editCheckCode.setVisibility(View.GONE);
					btnCheckCode.setVisibility(View.GONE);
					txtPassword.setVisibility(View.GONE);
					txtConfirmPassword.setVisibility(View.GONE);
					editPassword.setVisibility(View.GONE);
					editConfirmPassword.setVisibility(View.GONE);
					imgDivider0.setVisibility(View.GONE);
					imgDivider1.setVisibility(View.GONE);
					imgDivider2.setVisibility(View.GONE);
					
					txtLoginName.setText("\u90ae\u7bb1");
				}
			});
			
			btnCheckCode.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {					
					if (!isWaiting) {    					
    					// Hides the keyboard from each field before the progress dialog appears.
    					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    					imm.hideSoftInputFromWindow(editLoginName.getWindowToken(), 0);
    					imm.hideSoftInputFromWindow(editPassword.getWindowToken(), 0);
    					imm.hideSoftInputFromWindow(editConfirmPassword.getWindowToken(), 0);
    					imm.hideSoftInputFromWindow(editCheckCode.getWindowToken(), 0);					
    					
    					getCheckCode();
					}						
				}
			});
			
			btnSave.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					// Only the login field's keyboard is hidden here.
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editLoginName.getWindowToken(), 0);
					
					retrievePassword();
	        	}
	        });
			
			Button btnBack = (Button) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}  
    }
    
    /* 获取验证码  */
	public void getCheckCode() {			
		//判断用户手机号码是否正确
		if (!Util.isMobileNO(editLoginName.getText().toString())) {
			Toast.makeText(RetrievePasswordActivity.this,R.string.msg_mobile_invalid,Toast.LENGTH_SHORT).show();
			return;
		}
				
		// Reached only with a number that Util.isMobileNO accepts; the worker dismisses this
		// dialog after posting its message.
		final ProgressDialog dialog = ProgressDialog.show(RetrievePasswordActivity.this, "", getResources().getString(R.string.msg_checkcode_fetching),true);			
		
		new Thread(new Runnable(){
			public void run() {       
				// Codes for this request: -1 means no network, 101 means a JSON response arrived,
				// and 102 means the service returned null. 101 and 102 stay clear of 1 and 2,
				// which the password request uses on this same handler.
				Message msg = mHandler.obtainMessage();
				if (!XRNetwork.isNetworkConnected(RetrievePasswordActivity.this)) {
					msg.what = -1;
					msg.sendToTarget();
				} else {		
					dataParser = UserImpl.getMobileCheckCode(editLoginName.getText().toString().trim(), "2");					
					if (dataParser == null) {  //如果返回的JSON串为空,则说明获取验证码不成功
						msg.what = 102;
						msg.sendToTarget();
					} else {
						msg.what = 101;
						msg.sendToTarget();
					}
				}								
				dialog.dismiss();
			}
		}).start();	
	}
	
	/* 找回密码  */
	public void retrievePassword() {		
		// Mobile mode checks, in order: number format, non-empty check code, non-empty password,
		// trimmed password length of 6 to 20, and equality with the confirmation. The first
		// failure shows its toast and returns.
		if (radMobile.isChecked()) {			
			//判断用户手机号码是否正确
			if (!Util.isMobileNO(editLoginName.getText().toString())) {
				Toast.makeText(RetrievePasswordActivity.this,R.string.msg_mobile_invalid,Toast.LENGTH_SHORT).show();
				return;
			}
			
			//判断验证码是否正确
			if (editCheckCode.getText().toString() == null ||editCheckCode.getText().toString().equals("")) {
				Toast.makeText(RetrievePasswordActivity.this,R.string.msg_checkcode_invalid,Toast.LENGTH_SHORT).show();
				return;
			}
			
			//判断密码是否正确
			if (editPassword.getText().toString() == null ||editPassword.getText().toString().equals("")) {
				Toast.makeText(RetrievePasswordActivity.this,R.string.msg_password_invalid,Toast.LENGTH_SHORT).show();
				return;
			}
			
			//要求密码长度6~20
			if (editPassword.getText().toString().trim().length() < 6 || editPassword.getText().toString().trim().length() > 20) {
				Toast.makeText(RetrievePasswordActivity.this,R.string.msg_password_invalidformat,Toast.LENGTH_SHORT).show();
				return;
			}
			
			//两次密码必须一致
			if (!editPassword.getText().toString().equals(editConfirmPassword.getText().toString())) {
				Toast.makeText(RetrievePasswordActivity.this,R.string.msg_confirmpassword_invalid,Toast.LENGTH_SHORT).show();
				return;			
			}
		}	
				
		// Email format is checked only in email mode; mobile mode has already validated the number
		// above.
		if (radEmail.isChecked() && !Util.isEmail(editLoginName.getText().toString())) {
			Toast.makeText(RetrievePasswordActivity.this,R.string.msg_email_invalid,Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Applies to both modes as a final guard on the login name before any request.
		if (editLoginName.getText().toString() == null ||editLoginName.getText().toString().equals("")) {
			Toast.makeText(RetrievePasswordActivity.this,R.string.msg_loginname_invalid,Toast.LENGTH_SHORT).show();
			return;
		}
				
		final ProgressDialog dialog = ProgressDialog.show(RetrievePasswordActivity.this, "", getResources().getString(R.string.msg_password_retrieving),true);			
		
		new Thread(new Runnable(){
			public void run() {       
				// Codes: -1 means no network, 1 or 2 a mobile-mode response or null, and 103 or
				// 104 an email-mode response or null.
				Message msg = mHandler.obtainMessage();
				if (!XRNetwork.isNetworkConnected(RetrievePasswordActivity.this)) {
					msg.what = -1;
					msg.sendToTarget();
				} else {
					//如果是手机方式
					if (radMobile.isChecked()) {
						dataParser = UserImpl.retrievePasswordWithCheckCode(editCheckCode.getText().toString().trim(),editPassword.getText().toString().trim(),editLoginName.getText().toString().trim());
						if (dataParser == null) {  //如果返回的JSON串为空,则表示找回密码失败
							msg.what = 2;
							msg.sendToTarget();
						} else {								    				
							msg.what = 1;
							msg.sendToTarget();
						}					
					}else { //邮箱方式
						// The email address is sent untrimmed, unlike the mobile-mode fields.
						dataParser = UserImpl.retrievePasswordWithEmail(editLoginName.getText().toString());
						if (dataParser == null) {  //如果返回的JSON串为空,则表示发送邮箱失败
							msg.what = 104;
							msg.sendToTarget();
						} else {
							msg.what = 103;
							msg.sendToTarget();
						}					
					}					
				}				
				dialog.dismiss();
			}
		}).start();
	}
	
	/**
	 * Written by whichever worker ran last and read by the handler; both requests share it.
	 */
	private JSONObject dataParser;    	
	/**
	 * Created on the main thread with the activity, so each case runs there and may touch views
	 * and start the AsyncTask.
	 */
	Handler mHandler = new Handler() {        	
        public void handleMessage(Message msg) {  
        	try {
        		switch(msg.what) {
        		case -1:        			
        			XRNetwork.showNetworkError(RetrievePasswordActivity.this);
        			break;
        		case 1:        			
        			// A response without "code" or "msg" throws JSONException, which the catch
        			// below handles, so no toast is shown for it.
        			String status = dataParser.getString("code");				
    				String responseMsg = dataParser.getString("msg");
    				
    				if (status.equals("0")) {    				    				    						
    					Toast.makeText(RetrievePasswordActivity.this,R.string.msg_password_retrieving_success,Toast.LENGTH_SHORT).show();
    				} else {
    					Toast.makeText(RetrievePasswordActivity.this,responseMsg,Toast.LENGTH_SHORT).show();
					}
        			break;
        		case 101:        			
        			// Reuses the variables declared in case 1: Java scopes them to the whole
        			// switch block, but each case must assign them before use.
        			status = dataParser.getString("code");				
    				responseMsg = dataParser.getString("msg");
    				
    				if (status.equals("0")) {    				    
    					// Set before the task starts, so a quick second click cannot request
    					// another code.
    					isWaiting = true;
    					// 获取验证码成功后,启动倒计时
    					task = new CheckCodeWaitingTask();
    					// The argument is ignored by doInBackground.
    					task.execute("");
    					    					    					
    					Toast.makeText(RetrievePasswordActivity.this,R.string.msg_checkcode_sending_success,Toast.LENGTH_SHORT).show();
    				} else {
    					Toast.makeText(RetrievePasswordActivity.this,responseMsg,Toast.LENGTH_SHORT).show();
					}
        			break;
        		case 2:        			        		
        			Toast.makeText(RetrievePasswordActivity.this,R.string.msg_password_retrieving_fail,Toast.LENGTH_SHORT).show();
        			break;
        		case 102:        			
        			Toast.makeText(RetrievePasswordActivity.this,R.string.msg_checkcode_sending_fail,Toast.LENGTH_SHORT).show();
        			break;
        		case 103:        			
        			status = dataParser.getString("code");				
    				responseMsg = dataParser.getString("msg");
    				
    				if (status.equals("0")) {    				    				    						
    					Toast.makeText(RetrievePasswordActivity.this,R.string.msg_email_sending_success,Toast.LENGTH_SHORT).show();        						
    				} else {
    					Toast.makeText(RetrievePasswordActivity.this,responseMsg,Toast.LENGTH_SHORT).show();
					}
        			break;
        		case 104:        			        		
        			Toast.makeText(RetrievePasswordActivity.this,R.string.msg_email_sending_fail,Toast.LENGTH_SHORT).show();
        			break;        		
        		default:
        			break;
        		}        	
			} catch (Exception e) {
				e.printStackTrace();
			}
            super.handleMessage(msg);  
        }  
	};	
	
	
	/**
	 * Countdown shown on the check-code button after a code is sent. It ticks every 500 ms for 40
	 * steps, about 20 seconds, then restores the button label and clears isWaiting.
	 */
	class CheckCodeWaitingTask extends AsyncTask<String, Integer, String> {
		
		/**
		 * Runs on the main thread before the background work starts; the initial 40 matches the
		 * first value that doInBackground publishes.
		 */
		@Override
		protected void onPreExecute() {
			//设置倒计时初值40
			btnCheckCode.setText("40");
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			int nTime = 40;
			for (int i = 0; i < nTime; i++) {
				// A cancel request stops the loop before the next tick; AsyncTask then calls
				// onCancelled instead of onPostExecute, and that override only calls super.
				if (isCancelled()) {
					break;
				}
				try {
					// Publishes roughly 40 - i, truncated to an int: i = 0 gives 40 and i = 20
					// gives 20, falling by about one per step.
					this.publishProgress((int) (((nTime - i) / (float) nTime) * nTime));
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return "";
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the main thread for each published value.
			btnCheckCode.setText(values[0] + "");
		}

		@Override
		protected void onPostExecute(String result) {
			// Restores a fixed label and re-enables check-code requests.
			btnCheckCode.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
			isWaiting = false;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
