/*
 * Shows the questions of one test and sends the answers on to the result screen. onCreate shows a
 * loading layout and starts GetTestQuestionsTask with the id of the test from the "test" extra.
 * handler receives the task's bundle on the main thread and then either routes to ErrorActivity or
 * swaps in the question layout and fills it. onClick reads the answers back from the list adapter,
 * so the submit path relies on handler having installed that adapter first.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fendelia.mobile.test.R;
import cn.fendelia.mobile.test.asynctask.GetTestQuestionsTask;
import cn.fendelia.mobile.test.asynctask.ImageUpdateTask;
import cn.fendelia.mobile.test.business.api.TestManager;
import cn.fendelia.mobile.test.business.api.domain.Test;
import cn.fendelia.mobile.test.business.api.domain.TestQuestion;
import cn.fendelia.mobile.test.business.impl.TestManagerImpl;
import cn.fendelia.mobile.test.listadapter.TestQuestionListAdapter;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;

public class TestQuestionsActivity extends Activity implements View.OnClickListener {
	private static String tag = TestQuestionsActivity.class.getName();

	TestManager service = TestManagerImpl.getInstance();
	Test test;
	ArrayList<TestQuestion> questionList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading_screen);

		Intent intent = getIntent();
		Bundle b= intent.getExtras();
		// If "test" is missing, no task starts and the loading layout stays on screen.
		test = b.getParcelable("test");
		
		if (test != null) {
			GetTestQuestionsTask task = new GetTestQuestionsTask(handler);
			task.execute(test.getId());
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views; the task's result arrives under the key "testQuestions".
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			final TestQuestionsActivity activity = TestQuestionsActivity.this;
			Bundle b = msg.getData();
			questionList = b.getParcelableArrayList("testQuestions");
			// A null or empty list counts as failure: ErrorActivity gets this activity's original
			// intent wrapped in a PendingIntent under "source", and this screen finishes.
			if (questionList == null || questionList.size() == 0) {
				Intent intent = new Intent(TestQuestionsActivity.this,
						ErrorActivity.class);
				PendingIntent pi = PendingIntent.getActivity(activity, 0,
						activity.getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
				intent.putExtra("source", pi);
				startActivity(intent);
				activity.finish();
				return;
			}

			// The layout must be replaced before the findViewById calls below, which look only in
			// the question layout.
			setContentView(R.layout.new_test_questions_screen);

			ImageView iv_image = (ImageView) findViewById(R.id.iv_test_image);
			ImageUpdateTask task = new ImageUpdateTask(iv_image,
					test.getImage(), R.drawable.new_loading,
					R.drawable.new_loading, service);
			task.execute();

			TextView tv_test_name = (TextView) findViewById(R.id.tv_test_name);
			tv_test_name.setText(test.getName());
			TextView tv_test_count = (TextView) findViewById(R.id.tv_test_count);
			tv_test_count.setText(test.getCount());
			TextView tv_test_desc = (TextView) findViewById(R.id.tv_test_desc);
			tv_test_desc.setText(test.getDesc());

			// The list from the message is replaced by the one the manager returns for the same
			// id, and that list is what backs the adapter.
			questionList = service.getTestQuestionList(test.getId());

			ListView lv_test_question_list = (ListView) findViewById(R.id.lv_test_question_list);
			TestQuestionListAdapter adapter = new TestQuestionListAdapter(
					TestQuestionsActivity.this, questionList);
			lv_test_question_list.setAdapter(adapter);

			// Both buttons dispatch to onClick, which tells them apart by view id.
			findViewById(R.id.llBack).setOnClickListener(activity);
			findViewById(R.id.llSubmit).setOnClickListener(activity);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llBack:
			finish();
			break;
		case R.id.llSubmit:
			ListView lv_test_question_list = (ListView) findViewById(R.id.lv_test_question_list);
			// Dividers are removed before the answer check, so they stay removed even when the
			// check fails.
			lv_test_question_list.setDivider(null);
			lv_test_question_list.setDividerHeight(0);
			TestQuestionListAdapter adapter = (TestQuestionListAdapter) lv_test_question_list
					.getAdapter();
			// If any question is unanswered, a long toast is shown and the screen stays as it is.
			if (!adapter.isAllQuestionAnswered()) {
				Toast.makeText(TestQuestionsActivity.this,
						R.string.msg_test_question_notanswerd,
						Toast.LENGTH_LONG).show();
				break;
			}
			ArrayList<String> answers = adapter.getAnswers();
			Intent intent = new Intent(TestQuestionsActivity.this,
					TestResultActivity.class);
			intent.putExtra("test", test);
			intent.putExtra("answers", answers); // ArrayList<String>
			// finish takes this screen off the back stack, so pressing back on the result screen
			// does not return to the answered questions.
			startActivity(intent);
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
		// Statistics are reported with the lifecycle: each onResume report is paired with an
		// onPause report.
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
