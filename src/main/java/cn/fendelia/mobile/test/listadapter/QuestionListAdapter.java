/*
 * Binds JSON question objects to rows showing title, content, account, follow count, reply count
 * and creation date, each read by key from the object. Every call inflates a fresh row. A null
 * entry yields a row with no fields set. Row clicks are not handled here.
 */
package cn.fendelia.mobile.test.listadapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.fendelia.mobile.test.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionListAdapter extends BaseAdapter implements
		View.OnClickListener {
	private static String tag = QuestionListAdapter.class.getName();
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<JSONObject> questionList;

	public QuestionListAdapter(Context context, ArrayList<JSONObject> questionList) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.questionList = questionList;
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
		JSONObject question = questionList.get(position);
		View view = null;
		// Both branches inflate the same layout; only non-null entries are filled in.
		if (question == null) {
			view = inflater.inflate(R.layout.question_cell, null);
		} else {
			view = inflater.inflate(R.layout.question_cell, null);
			
			try {
				
				// All six keys are read before any view is set, so one missing key leaves every
				// field of the row blank, though the row is still returned with a transparent
				// background.
				String content = question.getString("content");
				String title = question.getString("title");
				String createTime = question.getString("createTime");
				String rongkerAccount = question.getString("rongkerAccount");
				// getInt accepts a JSON number or a numeric string and throws JSONException
				// otherwise; the result is then turned into text.
				String readNum = question.getInt("readNum") + "";
				String replyNum = question.getInt("replyNum") + "";
				//标题
				TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
				txtTitle.setText(title);
				txtTitle.setTextSize(18);
				TextPaint tpaint = txtTitle.getPaint(); 
				tpaint.setFakeBoldText(true);
				//内容
				TextView txtContent = (TextView) view.findViewById(R.id.txtContent);
				txtContent.setText(content);
				txtContent.setTextSize(16);
				
				//账号
				TextView txtRongkerAccount = (TextView) view.findViewById(R.id.txtRongkerAccount);
				txtRongkerAccount.setText(rongkerAccount);
				
				TextView txtReadNum = (TextView) view.findViewById(R.id.txtReadNum);
				// For example, readNum 5 is shown as 关注(5).
				txtReadNum.setText("关注("+readNum+")");
				
				TextView txtReplyNum = (TextView) view.findViewById(R.id.txtReplyNum);
				txtReplyNum.setText("回复("+replyNum+")");
				
				//时间
				TextView txtCreateTime = (TextView) view.findViewById(R.id.txtCreateTime);
				// Keeps only the first ten characters of createTime; the value must have at least
				// ten, since only JSONException is caught here.
				txtCreateTime.setText(createTime.substring(0, 10));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

			//设置背景颜色
			view.setBackgroundColor(Color.TRANSPARENT);
		}

		return view;
	}

	/**
	 * Does nothing, as the rows of this adapter load no images.
	 */
	public void cancelUpdateImage() {
		
	}

	public void resumeUpdateImage() {
		
	}

	@Override
	public void onClick(View v) {
	}

}
