/*
 * Shows multiple-choice test questions, each with a list of option cells, and tracks which option
 * is chosen per question. The constructor indexes every option by question id and option id,
 * storing the same TestQuestionOption objects that the question list holds, so a selection changed
 * through the index shows when rows are rebound. onClick toggles an option, clearing the other
 * options of that question when one is selected, and redraws. isAllQuestionAnswered then checks
 * each question and fills answers, which getAnswers returns.
 */
package cn.fendelia.mobile.test.listadapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendelia.mobile.test.R;
import cn.fendelia.mobile.test.business.api.domain.TestQuestion;
import cn.fendelia.mobile.test.business.api.domain.TestQuestionOption;

import java.util.ArrayList;
import java.util.HashMap;

public class TestQuestionListAdapter extends BaseAdapter implements
		View.OnClickListener {
	private static String tag = TestQuestionListAdapter.class.getName();
	private LayoutInflater inflater;
	private ArrayList<TestQuestion> questionList;
	/**
	 * Null until isAllQuestionAnswered runs; each call replaces it with a new list.
	 */
	ArrayList<String> answers = null;
	/**
	 * Maps question id to a map of option id to option. A repeated option id within one question
	 * keeps only the last option, and a repeated question id replaces the earlier question's map.
	 */
	HashMap<String, HashMap<String, TestQuestionOption>> options = new HashMap<String, HashMap<String, TestQuestionOption>>();

	public TestQuestionListAdapter(Context context,
			ArrayList<TestQuestion> questionList) {
		this.inflater = LayoutInflater.from(context);
		this.questionList = questionList;
		// questionList must not be null here, as it is iterated directly.
		for (TestQuestion testQuestion : questionList) {
			HashMap<String, TestQuestionOption> optionMap = new HashMap<String, TestQuestionOption>();
			for (TestQuestionOption testQuestionOption : testQuestion
					.getOptions()) {
				optionMap.put(testQuestionOption.getId(), testQuestionOption);
			}
			options.put(testQuestion.getId(), optionMap);
		}
	}

	@Override
	public int getCount() {
		return questionList == null ? 0 : questionList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused, so the option cells are cleared below before being rebuilt.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.new_test_question_cell,
					null);
		}
		TestQuestion testQuestion = questionList.get(position);

		// question
		TextView tv_test_question_position = (TextView) convertView
				.findViewById(R.id.tv_test_question_position);
		tv_test_question_position.setText((position + 1) + ".");
		TextView tv_test_question_name = (TextView) convertView
				.findViewById(R.id.tv_test_question_name);
		tv_test_question_name.setText(testQuestion.getName());

		// option
		LinearLayout ll_options = (LinearLayout) convertView
				.findViewById(R.id.ll_options);
		// Without this, a reused row would also keep the option cells of the question it showed
		// before.
		ll_options.removeAllViews();

		String questionId = testQuestion.getId();

		HashMap<String, TestQuestionOption> optionMap = options.get(questionId);
		for (TestQuestionOption testQuestionOption : testQuestion.getOptions()) {
			String optionId = testQuestionOption.getId();

			View option_cell = inflater.inflate(
					R.layout.new_test_question_option_cell, null);

			CheckBox cb_test_question_option_lable = (CheckBox) option_cell
					.findViewById(R.id.cb_test_question_option_lable);
			cb_test_question_option_lable.setText(testQuestionOption.getLable());
			cb_test_question_option_lable.setChecked(testQuestionOption
					.getSelected());
			// Both the box and the label carry "questionId|optionId" so onClick can find the
			// option; neither id may contain a bar.
			cb_test_question_option_lable.setTag(questionId + "|" + optionId);
			cb_test_question_option_lable.setOnClickListener(this);
			// Also turns the box on when the option indexed under this id is selected.
			if (optionMap.containsKey(optionId)
					&& optionMap.get(optionId).getSelected()) {
				cb_test_question_option_lable.setChecked(true);
			}

			TextView tv_test_question_option_name = (TextView) option_cell
					.findViewById(R.id.tv_test_question_option_name);
			tv_test_question_option_name.setText(testQuestionOption.getName());
			tv_test_question_option_name.setTag(questionId + "|" + optionId);
			tv_test_question_option_name.setOnClickListener(this);

			ll_options.addView(option_cell);
		}

		return convertView;

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cb_test_question_option_lable
				|| v.getId() == R.id.tv_test_question_option_name) {

			// TextUtils.split takes a regular expression, hence the escaped bar; "q1|o2" gives
			// ["q1", "o2"].
			String[] ids = TextUtils.split((String) v.getTag(), "\\|");
			String questionId = ids[0];
			String optionId = ids[1];
			HashMap<String, TestQuestionOption> optionMap = options
					.get(questionId);
			TestQuestionOption option = optionMap.get(optionId);

			// Tapping a selected option clears it and leaves the question unanswered; selecting an
			// option clears every other option of the same question.
			if (option.getSelected()) {
				option.setSelected(false);
			} else {
				option.setSelected(true);
				for (String key : optionMap.keySet()) {
					if (optionId.equals(key) == false) {
						optionMap.get(key).setSelected(false);
					}
				}
			}
			// Rebinds every row so the boxes show the new state, including siblings just cleared.
			this.notifyDataSetChanged();
		}
	}

	public ArrayList<String> getAnswers() {
		return answers;
	}

	/**
	 * Questions are visited in HashMap order, not list order, and for each one the first selected
	 * option found is added to answers.
	 */
	public boolean isAllQuestionAnswered() {
		answers = new ArrayList<String>();

		// Logs every option's state at error level before the check.
		for (String questionId : options.keySet()) {
			Log.e(tag, "questionId: " + questionId);
			HashMap<String, TestQuestionOption> optionMap = options
					.get(questionId);
			for (String optionId : optionMap.keySet()) {
				TestQuestionOption option = optionMap.get(optionId);
				Log.e(tag, "optionId: " + optionId + " | isChecked = "
						+ option.getSelected());
			}
		}

		for (String questionId : options.keySet()) {

			HashMap<String, TestQuestionOption> optionMap = options
					.get(questionId);
			Boolean isAnswered = false;
			for (String optionId : optionMap.keySet()) {
				TestQuestionOption option = optionMap.get(optionId);
				if (option.getSelected()) {
					answers.add(optionId);
					isAnswered = true;
					break;
				}
			}
			// Returns at the first unanswered question, leaving answers with only the ids gathered
			// so far.
			if (isAnswered == false) {
				return false;
			}
		}
		// With no questions this returns true and answers stays empty.
		return true;
	}
}
