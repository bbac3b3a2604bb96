/*
 * Posts a consultant's reply to a problem identified by the "problemId" extra through
 * UserImpl.saveConsultantReply. A submit click refreshes an expired session with
 * UserImpl.autoLogin before calling reply(), which validates the text, hides the soft keyboard on
 * rejection, shows a progress dialog and sends the request on a worker thread. The worker leaves
 * the JSON response in dataParser and posts a status code to mHandler. The handler shows the
 * outcome on the main thread and, on success, closes the screen with RESULT_OK and an intent that
 * carries no extras.
 */
package cn.fendelia.mobile.test.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.fendelia.mobile.test.R;
import cn.fendelia.mobile.test.XRNetwork;
import cn.fendelia.mobile.test.business.impl.UserImpl;

import org.json.JSONObject;

public class ReplyProblemActivity extends Activity {
	private EditText editContent;
	
	/**
	 * Built by string concatenation, so a missing extra becomes the four-letter text "null" rather
	 * than a null reference.
	 */
	String problemId;
	/**
	 * Read with a default of 1, but not placed in the result intent below.
	 */
	Integer position;
	
    public void onCreate(Bundle savedInstanceState) {  
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.reply_problem);
        
        findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
        
        try {
        	Intent intent = getIntent();
        	position = intent.getIntExtra("position", 1);                // 获取bundle中，位置信息        	
        	problemId = "" + intent.getStringExtra("problemId");        	
        	        
			editContent = (EditText)findViewById(R.id.editContent);
			findViewById(R.id.llSubmit).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
					//判断session是否过期
	    			if (XRNetwork.isSessionTimeout()) {
						//尝试自动登录
	    				boolean isLoginSuccess = UserImpl.autoLogin(ReplyProblemActivity.this);
	    				// When auto-login fails, the request is skipped and only a fixed message
	    				// is shown.
	    				if (!isLoginSuccess) {						    				    	
			    			Toast.makeText(ReplyProblemActivity.this, "\u51fa\u73b0\u5f02\u5e38,\u8bf7\u91cd\u65b0\u767b\u5f55!", Toast.LENGTH_LONG).show();	    					
	    				}else {
	    					reply();
	    				}
	    			
	    			//没有过期,直接回复
	    			} else {
	    				reply();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /* 回复  */
	public void reply() {		
		// The keyboard is hidden before each rejection toast so the input method does not cover
		// the message.
		if (editContent.getText().toString() == null 
				|| editContent.getText().toString().trim().equals("")) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editContent.getWindowToken(), 0);	
			Toast.makeText(ReplyProblemActivity.this,R.string.msg_problemreply_content_invalid,Toast.LENGTH_LONG).show();
			return;
		}
		
		//内容长度须为1-500个字符
		if (editContent.getText().toString().trim().length() < 1 
				|| editContent.getText().toString().trim().length() > 500) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editContent.getWindowToken(), 0);	
		    Toast.makeText(ReplyProblemActivity.this,R.string.msg_consultant_problemreply_content_invalidformat,Toast.LENGTH_LONG).show();			
			return;
		}
				
		// The worker dismisses this dialog after it posts its message, for every outcome.
		final ProgressDialog dialog = ProgressDialog.show(ReplyProblemActivity.this, "", getResources().getString(R.string.msg_saving),true);			
		
		new Thread(new Runnable(){
			public void run() {       
				// Codes: -1 means no network, 1 means a JSON response arrived, and 2 means the
				// service returned null.
				Message msg = mHandler.obtainMessage();
				if (!XRNetwork.isNetworkConnected(ReplyProblemActivity.this)) {
					msg.what = -1;
					msg.sendToTarget();
				} else {		
					// The response is stored before sendToTarget, so case 1 in the handler sees
					// it.
					dataParser = UserImpl.saveConsultantReply(problemId, editContent.getText().toString().trim());					
					if (dataParser == null) {  //如果返回的JSON串为空,则说明回复保存不成功
						msg.what = 2;
						msg.sendToTarget();
					} else {
						msg.what = 1;
						msg.sendToTarget();
					}
				}				
				dialog.dismiss();
			}
		}).start();
	}
		
	private JSONObject dataParser;    	
	/**
	 * Bound to the main thread because the activity is constructed there; each code maps to one
	 * case below.
	 */
	Handler mHandler = new Handler() {        	
        public void handleMessage(Message msg) {  
        	try {
        		switch(msg.what) {
        		case -1:        			
        			XRNetwork.showNetworkError(ReplyProblemActivity.this);
        			break;
        		case 1:        			
        			// A missing "code" or "msg" raises JSONException, which the catch below
        			// handles, so the user sees nothing.
        			String status = dataParser.getString("code");				
    				String responseMsg = dataParser.getString("msg");
    				
    				// Only "0" means saved; any other code shows the server's msg and leaves the
    				// screen open.
    				if (status.equals("0")) {    				    				        						
    					Toast.makeText(ReplyProblemActivity.this,R.string.msg_problemreply_success,Toast.LENGTH_LONG).show();        									    				
    					
    					// 设置Intent
    					Intent intent = new Intent(ReplyProblemActivity.this, AnswerListActivity.class);    				    							   					
    							
    					// 设置返回数据
    					ReplyProblemActivity.this.setResult(RESULT_OK, intent);
    					
    					// 关闭ReplyProblemActivity
    					ReplyProblemActivity.this.finish();
    				}
    				else {        						
    					Toast.makeText(ReplyProblemActivity.this,responseMsg,Toast.LENGTH_LONG).show();
    				}
        			break;
        		case 2:
        			//隐藏软键盘
        			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        			// Only this failure case hides the keyboard; the network-error and
        			// server-error paths leave it as it is.
        			imm.hideSoftInputFromWindow(editContent.getWindowToken(), 0);	
        			Toast.makeText(ReplyProblemActivity.this,R.string.msg_problemreply_fail,Toast.LENGTH_SHORT).show();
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
}
