/*
 * Fills a side-drawer list from JSON menu entries, each read for a "name" and a "value" string,
 * and turns a tap on a row into opening the test list for that value. getView styles rows whose
 * value is "1000" as bold category headings, indents the other rows, shades the row matching the
 * selected type, and stores the row position as the view tag. onClick reads that tag back to find
 * the menu entry. The context must be a TestsActivity, because a tap casts it to one and finishes
 * it after starting a new one.
 */
package cn.fendelia.mobile.test.listadapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendelia.mobile.test.R;
import cn.fendelia.mobile.test.SimpleSideDrawer;
import cn.fendelia.mobile.test.XRNetwork;
import cn.fendelia.mobile.test.activity.TestsActivity;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LeftDrawerListAdapter extends BaseAdapter implements
		View.OnClickListener {
	private static String tag = LeftDrawerListAdapter.class.getName();
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Compared as text against each menu's value to choose the shaded row; the constructor always
	 * replaces the initial 7.
	 */
	private int selectedTestType = 7;
	private ArrayList<JSONObject> settingMenus;
	private SimpleSideDrawer mNav;

	public LeftDrawerListAdapter(Context context,ArrayList<JSONObject> settingMenus,int selectedTestType,SimpleSideDrawer drawer) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.settingMenus = settingMenus;
		this.selectedTestType = selectedTestType;
		this.mNav = drawer;
	}

	@Override
	public int getCount() {
		return settingMenus == null ? 0 : settingMenus.size();
	}

	@Override
	public Object getItem(int position) {
		// No item lookup is offered; onClick reaches settingMenus through the row's position tag
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject settingMenu = settingMenus.get(position);
		
		// A new row is inflated on every call and convertView is never reused, so no styling from
		// a previously shown row can carry over.
		View view = inflater.inflate(R.layout.new_test_drawer_cell, null);

		try {
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_name.setText(settingMenu.getString("name"));
			
			//分类标题：字体加大、加粗、黑色
			String menuValue = settingMenu.getString("value");
			if(menuValue.equals("1000")){
				ImageView img = (ImageView) view.findViewById(R.id.imgArrow);
				img.setVisibility(View.GONE);
				tv_name.setTextSize(18);
				tv_name.setTextColor(Color.BLACK);
				tv_name.getPaint().setFakeBoldText(true);
				
			}else{
				ImageView img = (ImageView) view.findViewById(R.id.imgTestType);
				img.setVisibility(View.GONE);
				// The leading spaces indent ordinary items under their heading rows.
				tv_name.setText("       "+tv_name.getText());
			}
			
			// For example, selectedTestType 7 becomes "7" and shades only the row whose value is
			// "7".
			if(menuValue.equals(selectedTestType+"")){
				view.setBackgroundColor(Color.LTGRAY);
			}
			
		} catch (JSONException e) {
			// A missing "name" or "value" leaves the row partly filled, but it is still returned
			// and clickable.
			e.printStackTrace();
		}
		
		// onClick depends on this position tag to look the menu entry up again.
		view.setTag(position);
		view.setOnClickListener(this);
		return view;
	}

	public void cancelUpdateImage() {
		
	}

	public void resumeUpdateImage() {
		
	}

	// 点击页面对应的菜单进入主页面
	@Override
	public void onClick(View v) {
		try {
			Integer position = (Integer) v.getTag();
			JSONObject menu = settingMenus.get(position);
			
			String menuValue = menu.getString("value");
			// Heading rows do nothing when tapped.
			if (menuValue.equals("1000")) {
				
			} else if (!XRNetwork.isNetworkConnected(context)) {
				XRNetwork.showNetworkError(context);
			} else {
				
				//百度统计点击事件
				StatService.onEvent(context, "menuClick", menu.getString("name"));
				
				// Closes the drawer, then starts TestsActivity with the value as the "testType"
				// string extra and finishes the current activity.
				mNav.toggleLeftDrawer();
				
				Intent intent = new Intent(this.context,
						TestsActivity.class);
				intent.putExtra("testType", menuValue);
				this.context.startActivity(intent);
				((TestsActivity)this.context).finish();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

}
