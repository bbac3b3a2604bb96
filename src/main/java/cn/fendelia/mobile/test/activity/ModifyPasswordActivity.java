/*
 * Validates a form of old, new and confirmation passwords and submits the change on a background
 * thread, reporting the outcome through a main-thread Handler. The save button hides the soft
 * keyboard and calls modifyPassword, which checks the fields in a fixed order and shows only the
 * first failing rule as a toast. When every rule passes, a worker thread checks connectivity,
 * calls UserImpl.modifyPassword, stores the reply in dataParser and posts a code that mHandler
 * turns into a toast or a close of the screen.
 */
package cn.fendelia.mobile.test.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.fendelia.mobile.test.R;
import cn.fendelia.mobile.test.XRNetwork;
import cn.fendelia.mobile.test.business.impl.UserImpl;

import org.json.JSONObject;

/**
 * 修改用户登录密码处理类
 */
public class ModifyPasswordActivity extends Activity {

	private EditText editOldPassword;
	private EditText editNewPassword;
	private EditText editConfirmPassword;
	/**
	 * Last server reply. The worker thread writes it before sending message 1, and mHandler reads
	 * it only for that code.
	 */
	private JSONObject dataParser;
	private Button btnSave;

	/**
	 * 修改登录密码返回信息处理
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				String status;
				String responseMsg;
				// Codes come from the worker in modifyPassword: -1 means offline, 1 means a reply
				// arrived (success or not), and 2 means a null reply.
				switch (msg.what) {
				case -1:
					// 网络连接失败
					XRNetwork.showNetworkError(ModifyPasswordActivity.this);
					break;
				case 1:
					// Only code "0" counts as success. Any other code shows the server's own msg
					// text. A missing key throws a JSONException, which the outer catch only logs.
					status = dataParser.getString("code");
					responseMsg = dataParser.getString("msg");
					if (status.equals("0")) {
						Toast.makeText(ModifyPasswordActivity.this,
								R.string.msg_modifypassword_sucess,
								Toast.LENGTH_SHORT).show();
						// On success the screen closes, so the user lands back on the screen that
						// opened it.
						ModifyPasswordActivity.this.finish();
					} else {
						Toast.makeText(ModifyPasswordActivity.this,
								responseMsg, Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:
					// 登录密码修改失败
					Toast.makeText(ModifyPasswordActivity.this,
							R.string.msg_modifypassword_fail,
							Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 初始化窗体控件
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because Android rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xr_modifypassword);
		try {
			editOldPassword = (EditText) findViewById(R.id.editOldPassword);
			editNewPassword = (EditText) findViewById(R.id.editNewPassword);
			editConfirmPassword = (EditText) findViewById(R.id.editConfirmPassword);
			btnSave = (Button) findViewById(R.id.btnSave);
			btnSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hides the keyboard through each field's window token before validating, so
					// toasts and the progress dialog appear over an uncovered form.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							editOldPassword.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(
							editNewPassword.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(
							editConfirmPassword.getWindowToken(), 0);
					modifyPassword();
				}
			});

			Button btnBack = (Button) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ModifyPasswordActivity.this.finish();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改用户登录密码
	 */
	public void modifyPassword() {
		// The checks run in order and stop at the first failure: empty old password, empty new
		// password, bad length, then confirmation mismatch.
		if (editOldPassword.getText().toString() == null
				|| editOldPassword.getText().toString().equals("")) {
			Toast.makeText(this, R.string.msg_currentpassword_invalid,
					Toast.LENGTH_SHORT).show();
		} else if (editNewPassword.getText().toString() == null
				|| editNewPassword.getText().toString().equals("")) {
			Toast.makeText(this, R.string.msg_password_invalid,
					Toast.LENGTH_SHORT).show();
		} else if (editNewPassword.getText().toString().trim().length() < 6
				|| editNewPassword.getText().toString().trim().length() > 20) {
			Toast.makeText(this, R.string.msg_password_invalidformat,
					Toast.LENGTH_LONG).show();
		} else if (!editNewPassword.getText().toString().equals(
				editConfirmPassword.getText().toString())) {
			Toast.makeText(this, R.string.msg_confirmpassword_invalid,
					Toast.LENGTH_SHORT).show();
		} else {
			// This is an indeterminate, non-cancelable-by-design progress dialog. The worker
			// thread dismisses it once a result message is queued.
			final ProgressDialog dialog = ProgressDialog.show(this, "",
					getResources().getString(R.string.msg_updating), true);
			new Thread(new Runnable() {
				public void run() {
					// obtainMessage ties the message to mHandler, so sendToTarget delivers it on
					// the main thread where the UI can be touched.
					Message msg = mHandler.obtainMessage();
					if (!XRNetwork.isNetworkConnected(ModifyPasswordActivity.this)) {
						// 网络连接失败
						msg.what = -1;
						msg.sendToTarget();
					} else {
						dataParser = UserImpl.modifyPassword(editOldPassword
								.getText().toString().trim(), editNewPassword
								.getText().toString().trim());
						if (dataParser == null) {
							msg.what = 2;
							msg.sendToTarget();
						} else {
							msg.what = 1;
							msg.sendToTarget();
						}
					}
					// Reached in every branch, after the message has been queued.
					dialog.dismiss();
				}
			}).start();
		}
	}
}
