/*
 * Renders a question thread as list rows. Item 0 is the question, bound into question_cell. Every
 * later item is a reply bound into answer_cell, and its nested sub-replies are built in code into
 * ll_replylist. Each reply's button carries its row position as a tag. onClick reads that tag and
 * opens ReplyActivity for a result when UserImpl.hasLogin is set, or XRLoginActivity when it is
 * not. The context must be an AnswerListActivity, because onClick casts it to start those screens.
 */
package cn.fendelia.mobile.test.listadapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendelia.mobile.test.R;
import cn.fendelia.mobile.test.activity.AnswerListActivity;
import cn.fendelia.mobile.test.activity.ReplyActivity;
import cn.fendelia.mobile.test.activity.XRLoginActivity;
import cn.fendelia.mobile.test.business.impl.UserImpl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerListAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Held by reference, so rows always reflect the caller's list; element 0 is treated as the
	 * question and a null element is allowed.
	 */
	private ArrayList<JSONObject> answerList;
	private static String tag = AnswerListAdapter.class.getName();

	public AnswerListAdapter(Context context, ArrayList<JSONObject> answerList) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.answerList = answerList;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows rather than an exception.
		return answerList == null ? 0 : answerList.size();
	}

	@Override
	public Object getItem(int arg0) {
		// getItem and getItemId give null and 0 for every row; getView and onClick read answerList
		// directly instead.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh layout is inflated on every call and convertView is never reused, so no state
		// leaks between recycled rows.
		JSONObject answer = answerList.get(position);
		if (answer == null) {
			// A null element gets a bare answer_cell with no data bound and no transparent
			// background, since that is set only in the else branch.
			convertView = inflater.inflate(R.layout.answer_cell, null);
		} else {
			if (position == 0) {
				// 咨询
				convertView = inflater.inflate(R.layout.question_cell, null);
				try {
					String content = answer.getString("content");
					String title = answer.getString("title");
					String createTime = answer.getString("createTime");
					String rongkerAccount = answer.getString("rongkerAccount");
					// Both counts are read with getInt, so they must be numeric; any missing key
					// throws JSONException, the remaining fields keep their layout defaults, and
					// the inflated view is still returned.
					String readNum = String.valueOf(answer.getInt("readNum"));
					String replyNum = String.valueOf(answer.getInt("replyNum"));
					
					TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
					txtTitle.setText(title);
					txtTitle.setTextSize(18);
					TextPaint tpaint = txtTitle.getPaint();
					tpaint.setFakeBoldText(true);
					TextView txtContent = (TextView) convertView.findViewById(R.id.txtContent);
					txtContent.setText(content);
					txtContent.setTextSize(16);
					// Lifts any line limit from the layout so the whole question text shows.
					txtContent.setMaxLines(Integer.MAX_VALUE);
					TextView txtRongkerAccount = (TextView) convertView.findViewById(R.id.txtRongkerAccount);
					txtRongkerAccount.setText(rongkerAccount);
					TextView txtReadNum = (TextView) convertView.findViewById(R.id.txtReadNum);
					txtReadNum.setText("关注(" + readNum + ")");
					TextView txtReplyNum  = (TextView) convertView.findViewById(R.id.txtReplyNum);
					txtReplyNum.setText("回复(" + replyNum + ")");
					TextView txtCreateTime = (TextView) convertView.findViewById(R.id.txtCreateTime);
					// Keeps the first ten characters, so a value shaped like yyyy-MM-dd HH:mm:ss
					// shows only yyyy-MM-dd; a string shorter than ten throws
					// StringIndexOutOfBoundsException, which the JSONException handler does not
					// catch.
					txtCreateTime.setText(createTime.substring(0,10));
				    LinearLayout llTitle = (LinearLayout) convertView.findViewById(R.id.llTitle);
				    llTitle.setBackgroundColor(0xFFF5F5FA);
				    LinearLayout llContent = (LinearLayout) convertView.findViewById(R.id.llContent);
				    llContent.setBackgroundColor(0xFFF5F5FA);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			} else if (position > 0) {
				// 回复
				convertView = inflater.inflate(R.layout.answer_cell, null);
				try {
					String consultorName = answer.getString("consultorName");
					String content = answer.getString("content");
					String createTime = answer.getString("createTime");
					String cSpeciallevel = answer.getString("cSpeciallevel");
					// Each replyList entry is itself an array read by position: index 1 is the
					// content, 2 the date, 4 the replier and 5 the level; indexes 0 and 3 are
					// unused here.
					JSONArray data = answer.getJSONArray("replyList");
					int len = data.length();
					if (len > 0) {
						LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.ll_replylist);

						for (int j = 0; j < len; j++) {
							JSONArray ele = data.getJSONArray(j);
							String replyContent = ele.getString(1);
							String replyDate    = ele.getString(2);
							String consultant   = ele.getString(4);
							String speciallevel = ele.getString(5);
							// The level is appended only when non-empty: replier A with level B
							// shows A(B), and with an empty level shows plain A.
							if ( !speciallevel.equals("") )
							    consultant += "(" + speciallevel + ")";
							// Each sub-reply adds three children to ll_replylist in order: a
							// horizontal header row, the content text indented 15 px, and a
							// divider image.
							LinearLayout llConsultant = new LinearLayout(context);
							llConsultant.setOrientation(LinearLayout.HORIZONTAL);

							LinearLayout.LayoutParams paraTxt1 = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);							
							TextView txtReplier = new TextView(context);
							txtReplier.setGravity(Gravity.LEFT);
							txtReplier.setLayoutParams(paraTxt1);
							txtReplier.setTextColor(0xFF0000FF);
							txtReplier.setText(consultant);
                            
							TextView txtTime= new TextView(context);
						    // MATCH_PARENT width together with RIGHT gravity pushes the date to
						    // the far end of the header, after the wrap-content replier name.
						    LinearLayout.LayoutParams paraTxt2 = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);											    
							txtTime.setGravity(Gravity.RIGHT);
							txtTime.setLayoutParams(paraTxt2);
							txtTime.setTextColor(0xFF000000);
							txtTime.setText(replyDate.substring(0,10));
							llConsultant.addView(txtReplier);
							llConsultant.addView(txtTime);
							LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);	
							ll.addView(llConsultant,para);

							TextView tv = new TextView(context);
						    ll.addView(tv);
						    tv.setTextColor(0xFF000000);
						    tv.setText(replyContent);
						    tv.setPadding(15, 0, 0, 0);

							ImageView imgDivider = new ImageView(context);
							imgDivider.setBackgroundResource(R.drawable.divider_horizontal_line);
							ll.addView(imgDivider);
						}
					}

					TextView txtConsultant = (TextView) convertView.findViewById(R.id.txtConsultant);
					// Unlike the sub-replies, the parentheses are always added here, so an empty
					// cSpeciallevel shows name().
					txtConsultant.setText(consultorName + "(" + cSpeciallevel + ")");

					TextView txtCreateTime = (TextView) convertView.findViewById(R.id.txtCreateTime);
					txtCreateTime.setText(createTime.substring(0,10));

					TextView txtContent = (TextView) convertView.findViewById(R.id.txtContent);
					txtContent.setText(content);
					txtContent.setTextSize(16);

					Button btnReply = (Button) convertView.findViewById(R.id.btnReply);
					// onClick reads this position back to find the answer object.
					btnReply.setTag(position);
					btnReply.setOnClickListener(this);

				} catch (JSONException e) {
					e.printStackTrace();
				}
												
			}
			// Only non-null rows get a transparent background.
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}

	/**
	 * No-ops here; ConsultantListAdapter's versions of this pair stop and restart its image
	 * loading.
	 */
	public void cancelUpdateImage() {
	}

	public void resumeUpdateImage() {
	}

	@Override
	public void onClick(View view) {
		//针对回复进行回复
		Integer position = (Integer) view.getTag();
		JSONObject answer = answerList.get(position);
		try {
			if(UserImpl.hasLogin){
				// rankingNo is read only for logged-in users; if it is missing, JSONException is
				// caught and no screen starts.
				int rankingNo = answer.getInt("rankingNo");
				// Request code 0; the cast on the next line throws ClassCastException if context
				// is not an AnswerListActivity, and the generic handler below prints it.
				Intent intent = new Intent(context, ReplyActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("rankingNo", rankingNo);
				((AnswerListActivity)context).startActivityForResult(intent,0);
			}else{
				Intent intent = new Intent(context, XRLoginActivity.class);
				// Both branches use the same cast, so a login redirect also needs an
				// AnswerListActivity context.
				intent.putExtra("login_src", "login");
				((AnswerListActivity)context).startActivity(intent);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
