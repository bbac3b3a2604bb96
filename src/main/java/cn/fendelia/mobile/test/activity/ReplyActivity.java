/*
 * Lets the user write a reply for an item identified by the "rankingNo" extra and saves it through
 * UserImpl.saveReply. A submit click first refreshes an expired session with UserImpl.autoLogin,
 * then reply() validates the text, shows a blocking progress dialog and calls the service on a
 * worker thread. The worker stores the JSON result in dataParser and posts a status code to
 * mHandler. The handler runs on the main thread and turns that code into a toast or, on success,
 * into a RESULT_OK result that carries the new reply back to the caller.
 */
package cn.fendelia.mobile.test.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import cn.fendelia.mobile.test.R;
import cn.fendelia.mobile.test.XRNetwork;
import cn.fendelia.mobile.test.business.impl.UserImpl;

import java.sql.Timestamp;

import org.json.JSONObject;

public class ReplyActivity extends Activity {
	private EditText editTitle;
	private EditText editContent;
	
	/**
	 * Kept as text because it is passed on as a string; a missing extra becomes "-1".
	 */
	String rankingNo;
	/**
	 * Row index from the caller, echoed back unchanged in the result intent so the caller can tell
	 * which item received the reply; defaults to 1.
	 */
	Integer position;
	
    public void onCreate(Bundle savedInstanceState) {  
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.reply);
        
        findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
        
        try {
        	Intent intent = getIntent();
        	position = intent.getIntExtra("position", 1);                // 获取bundle中，位置信息        	
        	rankingNo = "" + intent.getIntExtra("rankingNo", -1);        	
        	        
			editTitle = (EditText)findViewById(R.id.editTitle);		
			editContent = (EditText)findViewById(R.id.editContent);
			findViewById(R.id.llSubmit).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//判断session是否过期
					if (XRNetwork.isSessionTimeout()) {						
						// Runs in the click handler before any request is made; if it fails,
						// nothing is sent and only a fixed message is shown.
						boolean isLoginSuccess = UserImpl.autoLogin(ReplyActivity.this);          //尝试自动登录
	    				if (!isLoginSuccess) {						    				    	
			    			Toast.makeText(ReplyActivity.this, "\u51fa\u73b0\u5f02\u5e38,\u8bf7\u91cd\u65b0\u767b\u5f55!", Toast.LENGTH_LONG).show();
	    				}else {
	    					reply();
	    				}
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
		// Empty or whitespace-only text is rejected before the length rule, so the user sees the
		// more specific message.
		if (editContent.getText().toString() == null 
				|| editContent.getText().toString().trim().equals("")) {
			Toast.makeText(ReplyActivity.this,R.string.msg_problemreply_content_invalid,Toast.LENGTH_LONG).show();
			return;
		}
		
		// Trimmed length must be 5 to 500 inclusive: "abcd" (4 characters) and a 501-character
		// text are both refused, while "hello" passes.
		if (editContent.getText().toString().trim().length() < 5 
				|| editContent.getText().toString().trim().length() > 500) {
			Toast.makeText(ReplyActivity.this,R.string.msg_problemreply_content_invalidformat,Toast.LENGTH_LONG).show();
			return;
		}
				
		// Indeterminate, non-cancelable dialog; the worker dismisses it after posting its message,
		// whatever the outcome.
		final ProgressDialog dialog = ProgressDialog.show(ReplyActivity.this, "", getResources().getString(R.string.msg_saving),true);			
		
		new Thread(new Runnable(){
			public void run() {       
				// Message codes: -1 means no network, 1 means a JSON response arrived (its content
				// is not yet checked), and 2 means the service returned null.
				Message msg = mHandler.obtainMessage();
				if (!XRNetwork.isNetworkConnected(ReplyActivity.this)) {
					msg.what = -1;
					msg.sendToTarget();
				} else {		
					// dataParser is assigned before the message is sent, so the handler reads this
					// response when it handles code 1.
					dataParser = UserImpl.saveReply(rankingNo, editContent.getText().toString().trim());					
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
		
	/**
	 * Handoff from the worker to the handler; it holds only the latest response, so each case 1
	 * reads whatever the most recent request stored.
	 */
	private JSONObject dataParser;    	
	/**
	 * Created with the activity, so messages are handled on the main thread, where toasts and
	 * finish() may be called.
	 */
	Handler mHandler = new Handler() {        	
        public void handleMessage(Message msg) {  
        	try {
        		switch(msg.what) {
        		case -1:        			
        			XRNetwork.showNetworkError(ReplyActivity.this);
        			break;
        		case 1:        			
        			// A response missing "code" or "msg" throws JSONException, which the catch
        			// below prints, so no toast appears.
        			String status = dataParser.getString("code");				
    				String responseMsg = dataParser.getString("msg");
    				
    				// Only code "0" counts as saved; any other code shows the server's own msg
    				// text and keeps the screen open for another try.
    				if (status.equals("0")) {    				    				        						
    					Toast.makeText(ReplyActivity.this,R.string.msg_problemreply_success,Toast.LENGTH_LONG).show();        									
    					
    					// 获取当前的日期时间
    					Timestamp time = new Timestamp(System.currentTimeMillis());
    					
    					// 设置Intent
    					Intent intent = new Intent(ReplyActivity.this, AnswerListActivity.class);
    					// The caller receives these three extras through onActivityResult;
    					// AnswerListActivity is only the intent's component and is not started
    					// here. The time value uses Timestamp.toString, in the form yyyy-mm-dd
    					// hh:mm:ss.fffffffff.
    					intent.putExtra("position", position);						
    					intent.putExtra("time", time.toString());
    					// Re-reads the field, so the returned content matches the trimmed text
    					// that was sent unless the user edited it meanwhile.
    					intent.putExtra("content", editContent.getText().toString().trim());
    							
    					// 设置返回数据
    					ReplyActivity.this.setResult(RESULT_OK, intent);
    					
    					// 关闭ReplyActivity
    					ReplyActivity.this.finish();
    				}
    				else {        						
    					Toast.makeText(ReplyActivity.this,responseMsg,Toast.LENGTH_LONG).show();
    				}
        			break;
        		case 2:        			        		
        			Toast.makeText(ReplyActivity.this,R.string.msg_problemreply_fail,Toast.LENGTH_SHORT).show();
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
