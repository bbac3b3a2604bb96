/*
 * Shows call-record JSON objects as list rows. Each row inflates xr_cardtalklist_cell and sets the
 * call start, end, calling number and called number under Chinese labels. Null entries become
 * xr_empty_cell.
 */
package cn.fendelia.mobile.test.listadapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.fendelia.mobile.test.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CardTalkListAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<JSONObject> cardTalkList;
	private static String tag = CardTalkListAdapter.class.getName();

	public CardTalkListAdapter(Context context, ArrayList<JSONObject> cardTalkList) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.cardTalkList = cardTalkList;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return cardTalkList == null ? 0 : cardTalkList.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Both return fixed values; rows read cardTalkList directly.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject cardTalk = cardTalkList.get(position);
		if (cardTalk == null) {
			// Null entries are left untinted, since only bound rows get the transparent
			// background.
			convertView = inflater.inflate(R.layout.xr_empty_cell, null);
		} else {	
			// A new view is inflated on every call; convertView is not reused.
			convertView = inflater.inflate(R.layout.xr_cardtalklist_cell, null);
            try {
				TextView tv_callintime = (TextView)convertView.findViewById(R.id.tv_callintime);
				// A missing key throws JSONException at that field, so the later fields keep their
				// layout defaults.
				tv_callintime.setText("通话时间:  " + cardTalk.getString("callInTime")); 
				TextView tv_callendtime = (TextView) convertView.findViewById(R.id.tv_callendtime);
				tv_callendtime.setText("结束时间:  " + cardTalk.getString("callEndTime")); 
				TextView tv_callingno = (TextView) convertView.findViewById(R.id.tv_callingno);
				tv_callingno.setText("主叫号码:  " + cardTalk.getString("callingNo")); 
				TextView tv_calledno = (TextView) convertView.findViewById(R.id.tv_calledno);
				tv_calledno.setText("被叫号码:  " + cardTalk.getString("calledNo")); 
			} catch (JSONException e) {
				e.printStackTrace();
			}		
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}

	public void cancelUpdateImage() {
	}

	public void resumeUpdateImage() {
	}

	/**
	 * Empty, and this adapter never registers it on any view.
	 */
	@Override
	public void onClick(View view) {
	}

}
