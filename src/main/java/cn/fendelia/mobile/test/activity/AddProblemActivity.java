/*
 * Lets a user write a new problem with a title and a body, checks both lengths locally, then posts
 * them on a background thread and reports back through mHandler on the main thread. The worker
 * stores the server reply in dataParser and sends code -1 for no network, 2 for no reply, or 1 for
 * a reply; the handler then reads code and msg from that reply. On success the title, the body and
 * the incoming position go back to the caller as a RESULT_OK intent, and the screen closes.
 */
package cn.fendelia.mobile.test.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.fendelia.mobile.test.R;
import cn.fendelia.mobile.test.XRNetwork;
import cn.fendelia.mobile.test.business.impl.UserImpl;

import org.json.JSONObject;

public class AddProblemActivity extends Activity {

	/**
	 * 解析Json字符串
	 */
	private JSONObject dataParser;

	/**
	 * Taken from the starting intent with a default of 1, and only echoed back in the result
	 * intent.
	 */
	Integer position;

	private EditText editTitle;
	private EditText editContent;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case -1:
					XRNetwork.showNetworkError(AddProblemActivity.this);
					break;
				case 1:
					// A reply code of "0" means saved; any other code shows the server's msg text
					// and leaves the form open for another try.
					String status = dataParser.getString("code");
					String responseMsg = dataParser.getString("msg");

					if (status.equals("0")) {
						Toast.makeText(AddProblemActivity.this,
								R.string.msg_problemadd_success,
								Toast.LENGTH_LONG).show();

						Intent intent = new Intent(AddProblemActivity.this,
								QuestionListActivity.class);
						intent.putExtra("position", position);
						intent.putExtra("title",
								editTitle.getText().toString());
						intent.putExtra("content", editContent.getText()
								.toString());
						setResult(RESULT_OK, intent);
						finish();
					} else {
						Toast.makeText(AddProblemActivity.this, responseMsg,
								Toast.LENGTH_LONG).show();
					}
					break;
				case 2:
					hideKeyboard();
					Toast.makeText(AddProblemActivity.this,
							R.string.msg_problemadd_fail, Toast.LENGTH_SHORT)
							.show();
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_problem);

		findViewById(R.id.llBack).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		try {
			position = getIntent().getIntExtra("position", 1);
			editTitle = (EditText) findViewById(R.id.editTitle);
			editContent = (EditText) findViewById(R.id.editContent);

			findViewById(R.id.llSubmit).setOnClickListener(
					new OnClickListener() {
						public void onClick(View v) {
							// Checked before any validation, so an expired session blocks
							// submission with a toast and sends nothing.
							if (XRNetwork.isSessionTimeout()) {
								Toast.makeText(AddProblemActivity.this,
										R.string.msg_session_timeout,
										Toast.LENGTH_LONG).show();
							} else {
								addProblem();
							}

						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops at the first failing rule: title first, then content, each checked after trimming. A
	 * title must be 4 to 30 characters and content 50 to 500, both inclusive, so a 3-character
	 * title or a 49-character body is rejected.
	 */
	public void addProblem() {
		if (editTitle.getText().toString() == null
				|| editTitle.getText().toString().trim().equals("")) {
			hideKeyboard();
			Toast.makeText(this, R.string.msg_problem_title_invalid,
					Toast.LENGTH_LONG).show();
			return;
		} else if ((editTitle.getText().toString().trim().length() < 4)
				|| (editTitle.getText().toString().trim().length() > 30)) {
			hideKeyboard();
			Toast.makeText(this, R.string.msg_problem_title_invalidformat,
					Toast.LENGTH_LONG).show();
			return;
		}

		if (editContent.getText().toString() == null
				|| editContent.getText().toString().trim().equals("")) {
			hideKeyboard();
			Toast.makeText(this, R.string.msg_problem_content_invalid,
					Toast.LENGTH_LONG).show();
			return;
		} else if ((editContent.getText().toString().trim().length() < 50)
				|| (editContent.getText().toString().trim().length() > 500)) {
			hideKeyboard();
			Toast.makeText(this, R.string.msg_problem_content_invalidformat,
					Toast.LENGTH_LONG).show();
			return;
		}

		// Non-cancelable spinner; the worker dismisses it after posting its message, whatever the
		// outcome.
		final ProgressDialog dialog = ProgressDialog.show(AddProblemActivity.this,
				"", getResources().getString(R.string.msg_saving), true);
		// 开线程向服务端发送请求
		new Thread(new Runnable() {
			public void run() {
				Message msg = mHandler.obtainMessage();
				if (!XRNetwork.isNetworkConnected(AddProblemActivity.this)) {
					msg.what = -1;
					msg.sendToTarget();
				} else {
					// Sends the trimmed text, the same values that addProblem checked; the result
					// intent built in the handler carries the untrimmed field text.
					dataParser = UserImpl.addProblem(
							editTitle.getText().toString().trim(),
							editContent.getText().toString().trim());
					if (dataParser == null) {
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
	 * Asks the input method to hide the keyboard for the windows of both edit fields; called on
	 * each validation failure and on a failed save.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editTitle.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(editContent.getWindowToken(), 0);		
	}

}
