/*
 * Registers an account by mobile number or by email. The radio buttons switch the name field's
 * keyboard, and show the check-code widgets only in mobile mode. getCheckCode and register
 * validate input on the UI thread, open a progress dialog, then call UserImpl on a new thread,
 * store the reply in dataParser and post a code to mHandler. The codes are -1 for no network,
 * 101/102 for a check-code reply or no reply, and 1/2 for a register reply or no reply. mHandler
 * reads "code" and "msg" from the reply, where "0" is success. A successful code request starts
 * CheckCodeWaitingTask, which counts down on the button and keeps isWaiting true until it ends.
 */
package cn.fendelia.mobile.test.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.Window;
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

import com.baidu.mobstat.StatService;

import org.json.JSONObject;

/**
 * 用户注册类,可以使用手机或者邮箱注册
 */
public class RegisterActivity extends Activity {
	/**
	 * Reply of the last UserImpl call. It is written by a worker thread just before that thread
	 * posts to mHandler, which then reads it.
	 */
	private JSONObject dataParser;

	private EditText editLoginName = null;

	private EditText editUserAccount = null;

	private EditText editPassword = null;

	private EditText editConfirmPassword = null;
	
	private EditText editCheckCode = null;
	
	private TextView txtCheckCode = null;
	
	private RadioButton radMobile = null;
	
	private RadioButton radEmail = null;
	
	private TextView txtLoginName = null;
	
	private Button btnCheckCode = null;
	
	private Button btnSave = null;
	
	private ImageView imgDivider0 = null;
	
	/**
	 * True from a confirmed code send until the countdown's onPostExecute resets it. While true,
	 * clicks on btnCheckCode do nothing.
	 */
	boolean isWaiting = false;// 判断是否是等待状体
	
	CheckCodeWaitingTask task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.xr_register);
		try {
			txtLoginName = (TextView)findViewById(R.id.txtLoginName);
			txtLoginName.setText("手机号码");
			editLoginName = (EditText) this.findViewById(R.id.editLoginName);
			editPassword = (EditText) this.findViewById(R.id.editPassword);
			editConfirmPassword = (EditText) this.findViewById(R.id.editConfirmPassword);
			editCheckCode = (EditText) this.findViewById(R.id.editCheckCode);
			txtCheckCode = (TextView) this.findViewById(R.id.txtCheckCode);
			radMobile = (RadioButton)this.findViewById(R.id.radMobile);
			// Mobile is the default mode, which matches the label set above and the numeric
			// keyboard set next.
			radMobile.setChecked(true);
			editLoginName.setInputType(InputType.TYPE_CLASS_NUMBER);
			radEmail = (RadioButton)this.findViewById(R.id.radEmail);
			btnSave = (Button) this.findViewById(R.id.btnSave);
			btnCheckCode = (Button) this.findViewById(R.id.btnCheckCode);
			editUserAccount = (EditText) this.findViewById(R.id.editLUserAccount);
			imgDivider0 = (ImageView)this.findViewById(R.id.imgDivider0);
			// Mobile mode shows the check-code label, field, button and divider. Email mode below
			// hides them with GONE, so they take no layout space.
			radMobile.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					editLoginName.setInputType(InputType.TYPE_CLASS_NUMBER);
					txtCheckCode.setVisibility(View.VISIBLE);
					editCheckCode.setVisibility(View.VISIBLE);
					btnCheckCode.setVisibility(View.VISIBLE);
					imgDivider0.setVisibility(View.VISIBLE);
					txtLoginName.setText("手机号码");
				}
			});
			radEmail.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					editLoginName.setInputType(InputType.TYPE_CLASS_TEXT);
					txtCheckCode.setVisibility(View.GONE);
					editCheckCode.setVisibility(View.GONE);
					btnCheckCode.setVisibility(View.GONE);
					imgDivider0.setVisibility(View.GONE);
					txtLoginName.setText("邮箱");
				}
			});
			// 获取验证码响应
			btnCheckCode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {// 判断是否处于等待状态
					if(!isWaiting) {
						// 手机号码检测并获取验证码
						getCheckCode();
					}
				}
			});

			// 注册响应
			btnSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//密码检测和注册
					register();
				}
			});

			Button btnBack = (Button) this.findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					RegisterActivity.this.finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 获取手机验证码
	public void getCheckCode() {
		// 检测手机号码
		if (!Util.isMobileNO(editLoginName.getText().toString())) {
			Toast.makeText(RegisterActivity.this, R.string.msg_mobile_invalid,
					Toast.LENGTH_LONG).show();
		}
		// 调用短发验证码接口
		else {
			// 初始化等待对话框
			final ProgressDialog dialog = ProgressDialog.show(RegisterActivity.this, "",
					getResources().getString(R.string.msg_waiting), true);

			// Runs the network check and the request off the UI thread. The message is obtained
			// from mHandler so sendToTarget delivers it there.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 初始化消息对象
					Message msg = mHandler.obtainMessage();

					// 判断网络是否连接
					if (!XRNetwork.isNetworkConnected(RegisterActivity.this)) {
						// -1 makes mHandler show the network error.
						msg.what = -1;
						msg.sendToTarget();
					} else {

						// 调用获取验证码接口
						dataParser = UserImpl.getMobileCheckCode(
								editLoginName.getText().toString().trim(), "1");

						// 错误判断
						if (dataParser == null) {
							// No reply at all gives 102. A reply gives 101, and mHandler then
							// decides success from its "code" field.
							msg.what = 102;
							msg.sendToTarget();
						} else {
							msg.what = 101;
							msg.sendToTarget();
						}
					}

					// 关闭等待对话框
					dialog.dismiss();
				}
			}).start();
		}
	}

	// 注册动作触发
	public void register() {
		// 检测手机号是否有效
		if (radMobile.isChecked()) {
			// 验证手机号
			if (!Util.isMobileNO(editLoginName.getText().toString())) {
				Toast.makeText(RegisterActivity.this, R.string.msg_mobile_invalid,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// 验证是否填写了验证码
			if (editCheckCode.getText().toString() == null || "".equals(editCheckCode.getText().toString())) {
				// Only mobile mode requires a check code. In email mode the field is hidden, but
				// its text is still passed to UserImpl.register.
				Toast.makeText(RegisterActivity.this, R.string.msg_checkcode_invalid,
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		// 如果是邮箱注册
		if (radEmail.isChecked()) {
			// 验证邮箱地址
			if (!Util.isEmail(editLoginName.getText().toString())) {
				Toast.makeText(RegisterActivity.this, R.string.msg_email_invalid,
						Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// 校验loginName是否有效
		if (editLoginName.getText().toString() == null
				|| editLoginName.getText().toString().equals("")) {
			// Runs after the mode check. Each mode first rejects a name that fails the phone or
			// email format test.
			Toast.makeText(RegisterActivity.this, R.string.msg_loginname_invalid,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// 校验用户名是否有效
		if (editUserAccount.getText().toString() == null
				|| editUserAccount.getText().toString().trim().equals("")) {
			Toast.makeText(RegisterActivity.this, R.string.msg_username_invalid,
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		// 校验用户名格式
		if(!Util.isAccount(editUserAccount.getText().toString().trim()))
		{
			// The account is trimmed before the format test, and the trimmed value is what gets
			// sent.
			Toast.makeText(RegisterActivity.this, R.string.msg_username_invalidformat,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// 校验密码
		if (editPassword.getText().toString() == null
				|| editPassword.getText().toString().trim().equals("")) {
			Toast.makeText(RegisterActivity.this, R.string.msg_password_invalid,
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		// 校验密码格式
		if (editPassword.getText().toString().trim().length() < 6
				|| editPassword.getText().toString().trim().length() > 20) {
			// Length is measured after trimming and must be 6 to 20. For example, "abc12" (5) is
			// rejected and "abc123" passes. The confirm check below compares the untrimmed texts,
			// while the trimmed password is sent.
			Toast.makeText(RegisterActivity.this, R.string.msg_password_invalidformat,
					Toast.LENGTH_LONG).show();
			return;
		}

		// 校验确认密码
		if (!editPassword.getText().toString().equals(
				editConfirmPassword.getText().toString())) {
			Toast.makeText(RegisterActivity.this,
					R.string.msg_confirmpassword_invalid, Toast.LENGTH_SHORT).show();
			return;
		}

		// 初始化进度等待框
		final ProgressDialog dialog = ProgressDialog.show(RegisterActivity.this, "",
				getResources().getString(R.string.msg_registering), true);

		// Registration runs on a new thread. The dialog is dismissed there after the message is
		// posted.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 初始化消息
				Message msg = mHandler.obtainMessage();

				// 判断网络是否连接
				if (!XRNetwork.isNetworkConnected(RegisterActivity.this)) {
					msg.what = -1;
					msg.sendToTarget();
				} else {
					// 调用注册接口
					dataParser = UserImpl.register(editLoginName.getText()
							.toString().trim(), editUserAccount.getText()
							.toString().trim(), editPassword.getText()
							.toString().trim(), editCheckCode.getText()
							.toString().trim());

					// 2 means no reply. 1 means a reply whose "code" decides success.
					if (dataParser == null) {
						msg.what = 2;
						msg.sendToTarget();
					} else {
						msg.what = 1;
						msg.sendToTarget();
					}
				}

				// 关闭对话框
				dialog.dismiss();
			}
		}).start();
	}

	/**
	 * Created during construction on the UI thread, so it handles messages on the main looper. A
	 * reply missing "code" or "msg" throws JSONException, which is caught below, so no toast
	 * appears.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// 处理后台线程返回的结果
				switch (msg.what) {
				case 1:
					// "0" means success. Any other code shows the server's own msg text.
					String status = dataParser.getString("code");
					String responseMsg = dataParser.getString("msg");
					if(status.equals("0"))
					{
						Toast.makeText(RegisterActivity.this,
								R.string.msg_register_success,Toast.LENGTH_SHORT)
								.show();
						StatService.onEvent(RegisterActivity.this, "buttonClick", "成功注册");
					}
					else
					{
						Toast.makeText(RegisterActivity.this, responseMsg, Toast.LENGTH_SHORT)
						.show();
					}
					break;
				case 2:
					Toast.makeText(RegisterActivity.this,
							R.string.msg_register_fail, Toast.LENGTH_SHORT)
							.show();
					break;
				case 101:
					status = dataParser.getString("code");
					responseMsg = dataParser.getString("msg");
					if(status.equals("0")) {
			            // The countdown starts only after the server confirms the send, so a
			            // failed send allows an immediate retry.
			            isWaiting = true;   // 进入等待状态
			            task = new CheckCodeWaitingTask();  // 开始一个等待任务
			            task.execute("");       
						Toast.makeText(RegisterActivity.this,
								R.string.msg_checkcode_sending_success,Toast.LENGTH_SHORT)
								.show();
					}
					else
					{
						Toast.makeText(RegisterActivity.this, responseMsg, Toast.LENGTH_SHORT)
						.show();
					}
					break;
				case 102:
					Toast.makeText(RegisterActivity.this,
							R.string.msg_checkcode_sending_fail, Toast.LENGTH_SHORT)
							.show();
					break;
				case -1:
					XRNetwork.showNetworkError(RegisterActivity.this);
					break;
		        }

			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};
	
	// 再次发送验证码等待任务
	class CheckCodeWaitingTask extends AsyncTask<String, Integer, String> {
	    /**
	     * 40 ticks of 0.5 s each, so the button stays blocked for about 20 s.
	     */
	    final int TIME = 40;    // 倒计时次数,每次0.5秒
		// 执行前的准备
	    @Override            
	    protected void onPreExecute() {
	    	// Shows the full count at once, before the first progress update arrives.
	    	btnCheckCode.setText(""+TIME);
	        try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	    }
	    
	    @Override
	    protected String doInBackground(String... params) {
	        int count = 0;
	        // Each pass publishes one value and sleeps 500 ms. The loop also stops if the task is
	        // cancelled.
	        while (count < TIME && !isCancelled()){
	            try {
	                // Works out to about TIME - count, so the button shows 40, 39, … down to 1.
	                publishProgress((int) ((TIME - count) / (float) TIME * TIME));   // 更新进度
	                Thread.sleep(500);      // 休眠减缓进度
	            } catch (InterruptedException e) {
	                e.printStackTrace();
	            }
	            count ++;
	        }
	        return "";
	    }
	    
	    @Override
	    protected void onProgressUpdate(Integer... values) {
	    	btnCheckCode.setText("" + values[0]);
	    }
	    
	    @Override
	    protected void onPostExecute(String result) {
	    	// Restores the button label and clears isWaiting, so a new code can be requested.
	    	btnCheckCode.setText("获取验证码");
	        isWaiting = false;
	    }

	    @Override
	    protected void onCancelled() {
	        super.onCancelled();
	    }
	}
}
