/*
 * Shows a login form pre-filled from the "LOGIN" shared preferences, checks the name and password
 * locally, then runs the login request on a worker thread. The worker stores the parsed reply in
 * dataParser and posts a result code to mHandler, which reads that reply on the activity's thread,
 * saves the login state and closes the screen. The other buttons open the registration or
 * password-retrieval screens or just close this one. onDestroy sets firstLogin to "NO", which
 * hides the anonymous button when this screen is next opened.
 */
package cn.fendelia.mobile.test.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import cn.fendelia.mobile.test.R;
import cn.fendelia.mobile.test.XRNetwork;

import org.json.JSONObject;

public class XRLoginActivity extends Activity {
	private EditText editLoginName;
	private EditText editPassword;
	private CheckBox chkPasswordRemembered;
	private Button btnRegister;
	private Button btnRetrieve;
	private Button btnSave;
	private Button btnNoLogin;

	/**
	 * Written by the worker thread in login() just before it sends code 1, and read by mHandler
	 * for that code; it is null when the login call returned nothing.
	 */
	private JSONObject dataParser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xr_login);

		// 从配置文件中初始化值
		try {
			editLoginName = (EditText) findViewById(R.id.editLoginName);
			editPassword = (EditText) findViewById(R.id.editPassword);
			chkPasswordRemembered = (CheckBox) findViewById(R.id.chkPasswordRemembered);

			// 初始化注册按钮
			btnRegister = (Button) findViewById(R.id.btnRegister);
			btnRegister.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(XRLoginActivity.this,
							RegisterActivity.class);
					startActivity(intent);
				}
			});

			// 初始化找回密码按钮
			btnRetrieve = (Button) findViewById(R.id.btnRetrieve);
			btnRetrieve.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(XRLoginActivity.this,
							RetrievePasswordActivity.class);
					startActivity(intent);
				}
			});

			// 初始化保存按钮
			btnSave = (Button) findViewById(R.id.btnSave);
			btnSave.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							editLoginName.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(editPassword.getWindowToken(),
							0);
					login();
				}
			});

			// 初始化匿名按钮
			btnNoLogin = (Button) findViewById(R.id.btnNoLogin);
			btnNoLogin.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					XRLoginActivity.this.finish();
				}
			});

			// 初始化返回按钮
			Button btnBack = (Button) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					XRLoginActivity.this.finish();
				}
			});

			// 读取已保存的登录信息
			SharedPreferences preferences = getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
			String username = preferences.getString("username", "");
			String password = preferences.getString("password", "");
			String passwordRemembered = preferences.getString(
					"passwordRemembered", "");
			String firstLogin = preferences.getString("firstLogin", "");

			editLoginName.setText(username);
			// Only the exact value "NO" clears the box; a missing key reads as "", which leaves it
			// checked and fills the password field with the saved password, also "" in that case.
			if (passwordRemembered.equals("NO")) {
				chkPasswordRemembered.setChecked(false);
			} else {
				chkPasswordRemembered.setChecked(true);
				editPassword.setText(password);
			}

			// The anonymous button appears only when firstLogin is exactly "YES"; onDestroy writes
			// "NO", so it stays hidden after the first close unless other code writes "YES" again.
			if (firstLogin.equals("YES")) {
				btnNoLogin.setVisibility(View.VISIBLE);
			} else {
				btnNoLogin.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登录
	 */
	public void login() {
		// Checks stop at the first failure with one toast: empty name, then empty password, then a
		// length outside 6 to 20 characters inclusive, so 5 characters fail and 20 pass. The
		// length is measured on the untrimmed text, while the request sends trimmed values.
		if (editLoginName.getText().toString() == null
				|| editLoginName.getText().toString().equals("")) {
			Toast.makeText(this, R.string.msg_loginname_invalid,
					Toast.LENGTH_SHORT).show();
		} else if (editPassword.getText().toString() == null
				|| editPassword.getText().toString().equals("")) {
			Toast.makeText(this, R.string.msg_password_invalid,
					Toast.LENGTH_SHORT).show();
		} else if (editPassword.getText().toString().length() < 6
				|| editPassword.getText().toString().length() > 20) {
			Toast.makeText(this, R.string.msg_password_invalidformat,
					Toast.LENGTH_SHORT).show();
		} else {
			final ProgressDialog dialog = ProgressDialog
					.show(this,
							"",
							getResources().getString(R.string.msg_logining),
							true);

			new Thread(new Runnable() {
				public void run() {
					// Codes for mHandler: 1 means a reply was parsed into dataParser, 2 means the
					// login call returned null, -1 means no connection was detected and no request
					// was made.
					Message msg = mHandler.obtainMessage();
					if (XRNetwork.isNetworkConnected(XRLoginActivity.this)) {
						dataParser = XRNetwork.login(editLoginName.getText()
								.toString().trim(), editPassword.getText()
								.toString().trim()); // 登录
						if (dataParser == null) {
							msg.what = 2;
							msg.sendToTarget();
						} else {
							msg.what = 1;
							msg.sendToTarget();
						}
					} else {
						msg.what = -1;
						msg.sendToTarget();
					}
					dialog.dismiss();
				}
			}).start();
		}
	}

	/**
	 * Runs on the thread that created the activity, so toasts, preference edits and finish()
	 * happen there rather than on the worker.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1:
					// Reply code "0" counts as success; any other code shows the reply's "msg". A
					// missing key throws, and the catch below only prints it.
					String status = dataParser.getString("code");
					String responseMsg = dataParser.getString("msg");
					if (status.equals("0")) {
						SharedPreferences preferences = getSharedPreferences(
								"LOGIN", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();
						// hasLogin and username are saved on every success; the password is kept
						// only when the box is checked, otherwise it is removed and
						// passwordRemembered becomes "NO", which onCreate reads to leave the box
						// unchecked.
						editor.putString("hasLogin", "YES");
						editor.putString("username",
								editLoginName.getText().toString().trim());
						if (chkPasswordRemembered.isChecked()) {
							editor.putString("password",
									editPassword.getText().toString().trim());
							editor.putString("passwordRemembered", "YES");
						} else {
							editor.remove("password");
							editor.putString("passwordRemembered", "NO");
						}
						editor.commit();

						// With login_src "myquestion" the caller receives RESULT_OK before the
						// screen closes; any other source closes it with the default result.
						if ("myquestion".equals(getIntent().getStringExtra(
								"login_src"))) {
							Intent intentQuestion = new Intent(
									XRLoginActivity.this,
									QuestionListActivity.class);
							setResult(RESULT_OK, intentQuestion);
							XRLoginActivity.this.finish();
						} else {
							XRLoginActivity.this.finish();
						}
					} else {
						Toast.makeText(XRLoginActivity.this, responseMsg,
								Toast.LENGTH_SHORT).show();
					}

					break;
				case 2:
					Toast.makeText(XRLoginActivity.this,
							R.string.msg_login_fail, Toast.LENGTH_SHORT).show();
					break;
				case -1:
					XRNetwork.showNetworkError(XRLoginActivity.this);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs on every close, including after a successful login.
		SharedPreferences preferences = getSharedPreferences("LOGIN",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("firstLogin", "NO");
		editor.commit();
	}
}
