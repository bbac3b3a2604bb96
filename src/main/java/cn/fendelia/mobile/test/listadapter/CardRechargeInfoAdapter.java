/*
 * Shows recharge-order JSON objects as list rows. Each row inflates xr_cardrechargeinfo_cell and
 * fills it with the order id, minutes, amount due in yuan and creation time under Chinese labels.
 * Null entries become an xr_empty_cell.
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

public class CardRechargeInfoAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<JSONObject> cardRecharges;
	private static String tag = CardRechargeInfoAdapter.class.getName();

	public CardRechargeInfoAdapter(Context context, ArrayList<JSONObject> cardRecharges) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.cardRecharges = cardRecharges;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return cardRecharges == null ? 0 : cardRecharges.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Both return fixed values; rows are read straight from cardRecharges.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject cardRecharge = cardRecharges.get(position);
		if (cardRecharge == null) {
			// Null entries stay untinted, since the transparent background is set only for bound
			// rows.
			convertView = inflater.inflate(R.layout.xr_empty_cell, null);
		} else {	
			// A new view is inflated every call; convertView is not reused.
			convertView = inflater.inflate(R.layout.xr_cardrechargeinfo_cell, null);
            try {
				TextView tv_orderid = (TextView)convertView.findViewById(R.id.tv_orderid);
				// Every value is read with getString, so a missing key throws JSONException, and
				// the fields after it keep their layout text.
				tv_orderid.setText("订单号:  " + cardRecharge.getString("ORDER_ID")); 
				TextView tv_minute = (TextView) convertView.findViewById(R.id.tv_minute);
				tv_minute.setText("充值分钟数:  " + cardRecharge.getString("MINUTE")); 
				TextView tv_money = (TextView) convertView.findViewById(R.id.tv_money);
				tv_money.setText("应付金额:  " + cardRecharge.getString("MONEY") + " 元"); 
				TextView tv_createtime = (TextView) convertView.findViewById(R.id.tv_createtime);
				tv_createtime.setText("充值时间:  " + cardRecharge.getString("CREATE_TIME")); 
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
	 * Empty, and no view in this adapter registers it as a listener.
	 */
	@Override
	public void onClick(View view) {
	}

}
