/*
 * Shows the result computed for a test from the test and the answers that the question screen
 * passed in. onCreate shows the loading layout and starts GetTestResultTask with both. handler
 * receives "testResult" on the main thread and either routes to ErrorActivity or fills the result
 * layout. The header views and the back and consult buttons are set up before the result text, so
 * they are present even when that text is skipped.
 */
package cn.fendelia.mobile.test.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendelia.mobile.test.R;
import cn.fendelia.mobile.test.asynctask.GetTestResultTask;
import cn.fendelia.mobile.test.asynctask.ImageUpdateTask;
import cn.fendelia.mobile.test.business.api.TestManager;
import cn.fendelia.mobile.test.business.api.domain.Test;
import cn.fendelia.mobile.test.business.api.domain.TestResult;
import cn.fendelia.mobile.test.business.impl.TestManagerImpl;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;

/**
 * Test result
 *
 * Shows the result for one test and its answers, both read from the intent extras.
 */
public class TestResultActivity extends Activity implements View.OnClickListener {
	private static String tag = TestResultActivity.class.getName();

	private TestManager service = TestManagerImpl.getInstance();
	private Test test;
	private ArrayList<String> answers;
	private TestResult testResult    = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading_screen);

		Intent intent = getIntent();
		Bundle b= intent.getExtras();
		test = b.getParcelable("test");			
		answers = b.getStringArrayList("answers");
		// If either extra is missing, no task starts and the loading layout stays on screen.
		if (test != null && answers != null) {
			GetTestResultTask task = new GetTestResultTask(handler);
			task.execute(test, answers);
		}
	}

	/**
	 * Created on the main thread during construction, so handleMessage may update views directly.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			final TestResultActivity activity = TestResultActivity.this;
			Bundle b = msg.getData();
			testResult = b.getParcelable("testResult");

			// A null result routes to ErrorActivity with this activity's original intent wrapped
			// in a PendingIntent under "source", and then this screen finishes.
			if (testResult == null) {
				Intent intent = new Intent(TestResultActivity.this, ErrorActivity.class);
				PendingIntent pi = PendingIntent.getActivity(activity, 0, activity.getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
				intent.putExtra("source", pi);
				startActivity(intent);
				activity.finish();
			} else {
				// The result layout must be set before any findViewById below, because those ids
				// exist only in it.
				setContentView(R.layout.new_test_result_screen);
				
				ImageView iv_image = (ImageView) findViewById(R.id.iv_test_image);
				ImageUpdateTask task = new ImageUpdateTask(iv_image, test.getImage(), R.drawable.new_loading, R.drawable.new_loading, service);
				task.execute();
				
				TextView tv_test_name = (TextView) findViewById(R.id.tv_test_name);
				tv_test_name.setText(test.getName());
				TextView tv_test_count = (TextView) findViewById(R.id.tv_test_count);
				tv_test_count.setText(test.getCount());
				TextView tv_test_desc = (TextView) findViewById(R.id.tv_test_desc);
				tv_test_desc.setText(test.getDesc());
				findViewById(R.id.llBack).setOnClickListener(activity);
				// Opens the consultant list with query type "cloud", an empty query value and a
				// fixed display name.
				findViewById(R.id.btnCloud).setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						Intent intent = new Intent(TestResultActivity.this, ConsultantListActivity.class);
						intent.putExtra("queryType","cloud");
				        intent.putExtra("queryValue","");
				        intent.putExtra("queryName","电话云咨询");
				        startActivity(intent);	
					}});

				// Returns before the result fields are filled when there are no answers, leaving
				// them as the layout defines them.
				if (answers == null || answers.size() <= 0)
					return;

				TextView tvResult = (TextView) findViewById(R.id.tv_test_result);
				tvResult.setText(testResult.getResult());
				TextView tvResultDesc = (TextView) findViewById(R.id.tv_test_result_desc);
				tvResultDesc.setText(testResult.getResultDetail());
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llBack:
			// Only the back button is registered with this listener.
			finish();
			break;
		}
	}

	/*
	 * MobStat
	 */
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
