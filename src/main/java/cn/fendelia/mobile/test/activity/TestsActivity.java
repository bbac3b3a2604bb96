/*
 * Lists the tests of one type and hosts the side drawer menu. onCreate reads the type from the
 * "testType" extra, shows a loading layout and starts GetTestsTask. handler gets the list on the
 * main thread and routes to ErrorActivity when the list is empty; otherwise it builds the test
 * list, the drawer, the drawer's shortcut icons and the menu list. The drawer has to exist before
 * fetchMenuItems runs, because the menu adapter receives mNav. Tapping a test passes it to
 * TestQuestionsActivity, and back asks for confirmation before closing.
 */
package cn.fendelia.mobile.test.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.fendelia.mobile.test.R;
import cn.fendelia.mobile.test.SimpleSideDrawer;
import cn.fendelia.mobile.test.Util;
import cn.fendelia.mobile.test.asynctask.GetTestsTask;
import cn.fendelia.mobile.test.business.api.domain.Test;
import cn.fendelia.mobile.test.listadapter.LeftDrawerListAdapter;
import cn.fendelia.mobile.test.listadapter.TestListAdapter;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Group tests by testType
 *
 * Lists the tests of one type and hosts the left side drawer menu; back asks for confirmation
 * before closing.
 */
public class TestsActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	private static String tag = TestsActivity.class.getName();

	/**
	 * Filled by handler and indexed by onItemClick, so its order matches the adapter's positions.
	 */
	ArrayList<Test> tests;
	private ListView lv_test_list;
	private SimpleSideDrawer mNav;
	
	//Fields
	private ArrayList<JSONObject> newMenus = new ArrayList<JSONObject>();
	/**
	 * Default type, kept when the extra is absent or not a number.
	 */
	int testType = 7;

	private LeftDrawerListAdapter drawerAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any failure here, such as a missing extras bundle or a non-numeric value, is ignored and
		// the default type is kept.
		try {
			Intent intent = getIntent();
			Bundle b = intent.getExtras();
			String strTestType = b.getString("testType");
			if (strTestType != null) {
				testType = Integer.parseInt(strTestType);
			}
		} catch (Exception ex) {
			// do nothing
		}

		setContentView(R.layout.activity_loading_screen);
		GetTestsTask task = new GetTestsTask(handler);
		// The type goes to the task as a string; for example, the default 7 is sent as "7".
		task.execute(Integer.toString(testType));
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			final TestsActivity activity = TestsActivity.this;
			Bundle b = msg.getData();
			tests = b.getParcelableArrayList("tests");

			// A null or empty list routes to ErrorActivity with this activity's original intent
			// wrapped in a PendingIntent under "source", and this screen finishes.
			if (tests == null || tests.size() == 0) {
				Intent intent = new Intent(TestsActivity.this,
						ErrorActivity.class);
				PendingIntent pi = PendingIntent.getActivity(activity, 0,
						activity.getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
				intent.putExtra("source", pi);
				startActivity(intent);
				activity.finish();
				return;
			}
				
				// The test layout replaces the loading layout before any lookup below, since the
				// list, drawer ids and title live in it.
				activity.setContentView(R.layout.new_tests_screen);
				
				lv_test_list = (ListView) activity.findViewById(R.id.lv_test_list);
				TestListAdapter adapter = new TestListAdapter(
						TestsActivity.this, tests);
				lv_test_list.setAdapter(adapter);
				lv_test_list.setOnItemClickListener(activity);
				// The listener reads mNav only when it is clicked; mNav is assigned just below.
				findViewById(R.id.llMenu).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mNav.openLeftSide();
					}
				});

				// Created before fetchMenuItems, which hands it to the menu adapter.
				mNav = new SimpleSideDrawer(TestsActivity.this);
				mNav.setLeftBehindContentView(R.layout.left_drawer);

				Display display = getWindowManager().getDefaultDisplay(); 
		        
		        // The menu width is the display width scaled by Util.menuRatio and truncated to
		        // whole pixels; it is set on ll_menu with full height.
		        int menuWidth = (int)(display.getWidth()*Util.menuRatio);
		  		
		  		LinearLayout menuLayout = (LinearLayout)findViewById(R.id.ll_menu);
		  		LinearLayout.LayoutParams menuParams=new LinearLayout.LayoutParams(menuWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		  		menuLayout.setLayoutParams(menuParams);

				ImageView imgConsultation = (ImageView) findViewById(R.id.imgConsultation);
				imgConsultation.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						Intent intent = new Intent(TestsActivity.this, QuestionListActivity.class);						
						startActivity(intent);
					}});
				
				ImageView imgCloud = (ImageView) findViewById(R.id.imgCloud);
				imgCloud.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						Intent intent = new Intent(TestsActivity.this, ConsultantListActivity.class);
						intent.putExtra("queryType","cloud");
				        intent.putExtra("queryValue","");
				        intent.putExtra("queryName","电话云咨询");
				        startActivity(intent);	
					}});				
				
				ImageView imgSetting = (ImageView) findViewById(R.id.imgSetting);
				imgSetting.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						Intent intent = new Intent(TestsActivity.this, MoreListActivity.class);						
						startActivity(intent);
					}});
				
				fetchMenuItems();
				// Drawable alpha runs from 0 to 255, so 150 leaves the top bar background about
				// 59% opaque.
				findViewById(R.id.knowledge_page_topbar).getBackground().setAlpha(150);
				
				TextView txtTitle = (TextView)TestsActivity.this.findViewById(R.id.txtTitle);
				// The title text comes from Util for the current type.
				txtTitle.setText(Util.getTestType(testType));						
			}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes tests directly because the adapter was built from the same list.
		Test test = tests.get(position);
		Intent intent = new Intent(TestsActivity.this,
				TestQuestionsActivity.class);
		intent.putExtra("test", test); //put object
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onBackPressed() {
		// Back never finishes the activity directly; only the dialog's confirm button does.
		exitDialog();
	}
	
	private void exitDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.choice_exit);
		builder.setTitle(R.string.dialog_tip);
		// Confirm closes the dialog and then the activity; cancel only closes the dialog.
		builder.setPositiveButton(R.string.btn_confirm,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
		});
		builder.setNegativeButton(R.string.btn_cancel,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
		});
		builder.create().show();
	}

	/**
	 * Builds the drawer menu from Util.getMenuList; a null or empty list leaves lv_menu_list
	 * without an adapter. It must run after the tests layout is set and mNav is created, because
	 * it looks up lv_menu_list and passes mNav and testType to the adapter.
	 */
	public void fetchMenuItems() {
		ArrayList<JSONObject> menus = Util.getMenuList();
		if(menus==null||menus.size()==0){
			return;
		}
		for(JSONObject menu:menus){
			newMenus.add(menu);
		}

		ListView listView = (ListView) findViewById(R.id.lv_menu_list);		
		
		drawerAdapter = new LeftDrawerListAdapter(this,
				newMenus, testType, mNav);
		listView.setAdapter(drawerAdapter);

	}
	
	/*
	 * MobStat
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Statistics calls pair each pause with the resume below.
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
