/*
 * Shows a list of consultation questions that can be switched between all questions and the user's
 * own, loaded in batches around a time cursor. Every load goes through updateListView, which opens
 * a progress dialog and runs UpdateExListThread on a new thread. That thread reads showType,
 * freshType and the ends of consultationList, fetches a batch into consultationListNew, and posts
 * to UpdateHandler on the main looper, which merges the batch and ends the refresh. Callers set
 * showType and freshType, and clear the list when the view changes, before calling updateListView.
 */
package cn.fendelia.mobile.test.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fendelia.mobile.test.MyListView;
import cn.fendelia.mobile.test.R;
import cn.fendelia.mobile.test.XRNetwork;
import cn.fendelia.mobile.test.business.impl.UserImpl;
import cn.fendelia.mobile.test.listadapter.QuestionListAdapter;

import com.baidu.mobstat.StatService;

import java.sql.Timestamp;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  问题列表类
 */
public class QuestionListActivity extends Activity {
	//显示类型,如果为99则是显示所有,如果是100,则显示我的
	private String showType="99";
	//刷新方向
	private int freshType = 1;
	
	/**
	 * Captured so the worker thread can build a Handler that runs its callback on the UI thread.
	 */
	private Looper looper = null;
	
	/**
	 * Application context, passed to UserImpl.autoLogin.
	 */
	private Context context;
	
	//异步加载问题列表对象
	private ArrayList<JSONObject> consultationListNew = new ArrayList<JSONObject>();
	/**
	 * Same list object given to the adapter. UpdateHandler adds batches to it, and its first and
	 * last createTime values are the cursors for the next fetch.
	 */
	private ArrayList<JSONObject> consultationList = new ArrayList<JSONObject>();
	
	private TextView txtSubTitle;
	
	private ProgressDialog progressDialog = null;
	
	private MyListView list;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.questionlist);

		looper = getMainLooper();

		context = getApplicationContext();
		
		list = (MyListView) findViewById(R.id.consultationlist);
		TextView listTitle = (TextView) findViewById(R.id.listname);
		txtSubTitle = (TextView)findViewById(R.id.txtSubTitle);
		
		// The adapter receives the same consultationList instance that later clear and add calls
		// change.
		QuestionListAdapter slAdapter = new QuestionListAdapter(this,consultationList);
		list.setAdapter(slAdapter);
		
		list.setOnRefreshListener(new MyListView.OnRefreshListener() {
			// updown is stored in freshType only after the login checks pass. In "my" mode with no
			// login, the refresh ends and the login screen opens instead of a fetch.
			public void onRefresh(int updown) {
				if (UserImpl.hasLogin) {
					if (XRNetwork.isSessionTimeout()) {
						if (!UserImpl.autoLogin(context)) {
							Toast.makeText(QuestionListActivity.this, "出现异常,请重新登录!", Toast.LENGTH_LONG).show();
							list.onRefreshComplete(freshType);
							return;
						}
					}
				}
				else
				{
					if(showType.equals("100"))
					{
						list.onRefreshComplete(freshType);
						Intent intent = new Intent(QuestionListActivity.this, XRLoginActivity.class);
			            intent.putExtra("login_src", "login");
			            startActivity(intent);
			            return;
					}
				}
				// 0 fetches newer items above the first row and prepends them; any other value
				// fetches older items after the last row and appends them.
				freshType = updown;
				updateListView();
			}
		});

		// 标题
		listTitle.setText(R.string.main_consultation);
		
		// 咨询列表点击触发事件
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				try {
					Intent intent = new Intent(QuestionListActivity.this,
							AnswerListActivity.class);
					
					// Indexes with position - 1, so clicked row 1 reads element 0. A missing JSON
					// key or an out-of-range index is caught below, and no screen opens.
					intent.putExtra("problemId",consultationList.get(position - 1).getInt("problemId"));
					intent.putExtra("title",consultationList.get(position - 1).getString("title"));
					intent.putExtra("content",consultationList.get(position - 1).getString("content"));
					intent.putExtra("createTime",consultationList.get(position - 1).getString("createTime"));
					intent.putExtra("rongkerAccount",consultationList.get(position - 1).getString("rongkerAccount"));
					intent.putExtra("readNum",consultationList.get(position - 1).getInt("readNum"));
					intent.putExtra("replyNum",consultationList.get(position - 1).getInt("replyNum"));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		//如果点击我要咨询
		findViewById(R.id.llWrite).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(UserImpl.hasLogin)
				{
					//session时效性验证
					if (XRNetwork.isSessionTimeout()) {
						if (!UserImpl.autoLogin(context)) {
							Toast.makeText(QuestionListActivity.this, "出现异常,请重新登录!", Toast.LENGTH_LONG).show();
						}
						else
						{
							Intent intent = new Intent(QuestionListActivity.this,AddProblemActivity.class);
							// Request code 0 is handled in onActivityResult, which switches back
							// to the all view and reloads.
							startActivityForResult(intent, 0);
						}
					}
					else
					{
						Intent intent = new Intent(QuestionListActivity.this,AddProblemActivity.class);
						startActivityForResult(intent, 0);
					}
				}
				else
				{
					//跳到登录
					Intent intent = new Intent(QuestionListActivity.this, XRLoginActivity.class);
		            intent.putExtra("login_src", "login");
		            startActivity(intent);
				}
			}
					
		});
		
		//返回按钮
		findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ImageView imgSecretTypeMore = (ImageView)findViewById(R.id.imgSecretTypeMore);
				
		imgSecretTypeMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeConsultationType();
			}
		});
		
		findViewById(R.id.txtSubTitle).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeConsultationType();
			}
		});
		
		updateListView();
	}
	
	//如果点击右上角三角
	private void changeConsultationType()
	{
		//联网错误验证
		if(!XRNetwork.isNetworkConnected(this))
		{
			XRNetwork.showNetworkError(this);
		}
		else
		{
			// Index 0 is the all view and index 1 is the user's view, which matches the item == 1
			// test below.
			final CharSequence[] items = {"所有咨询","我的咨询"};
			//生成选择对话框
			AlertDialog dlg = new AlertDialog.Builder(this)
					.setTitle("选择分类")
					.setItems(items,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							//如果选择我的咨询
							if(item == 1)
							{
								if (UserImpl.hasLogin) {
									if (XRNetwork.isSessionTimeout()) {
										if (!UserImpl.autoLogin(context)) {
											Toast.makeText(QuestionListActivity.this, "出现异常,请重新登录!", Toast.LENGTH_LONG).show();
										}
										else
										{
											// Clearing the list makes the next fetch start from
											// the default cursor, because UpdateExListThread
											// treats an empty list as a fresh downward load.
											showType = "100";
											freshType = 1;
											consultationList.clear();
											txtSubTitle.setText(items[item]);
											updateListView();
										}
									}
									else
									{
										showType = "100";
										freshType = 1;
										consultationList.clear();
										txtSubTitle.setText(items[item]);
										updateListView();
									}
									
								}
								else
								{
									//重新登录
									reLogin();
								}			
							}
							else
							{	
								showType = "99";
								freshType = 1;
								consultationList.clear();
								txtSubTitle.setText(items[item]);
								updateListView();
							}
							
						}
					}).create();
			// Anchors the menu to the top right, with its window y offset set to 30.
			Window w = dlg.getWindow();
	        dlg.getWindow().setGravity(Gravity.TOP | Gravity.RIGHT);
	        WindowManager.LayoutParams lp = w.getAttributes();
	        lp.y = 30;
	        dlg.onWindowAttributesChanged(lp);
	        dlg.show();
		}
	}
	
	/**
	 * Uses request code 1, so a successful login comes back through onActivityResult and switches
	 * to the user's view.
	 */
	private void reLogin()
	{
		Intent intent = new Intent(QuestionListActivity.this, XRLoginActivity.class);
        intent.putExtra("login_src", "myquestion");
        startActivityForResult(intent, 1);  
	}
	
	/**
	 * Results are acted on only for RESULT_OK. Code 0 (after writing a question) shows all, code 1
	 * (after reLogin) shows the user's own, and any other code reloads the current view from
	 * scratch.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try{
			// 如果意图处理结果为成功
			if (resultCode == RESULT_OK) {
				// 我要咨询返回
				if (requestCode == 0) {
					showType = "99";
					freshType = 1;
					consultationList.clear();
					txtSubTitle.setText("所有咨询");
					updateListView();
				}
				else if (requestCode == 1) {
					showType = "100";
					freshType = 1;
					consultationList.clear();
					txtSubTitle.setText("我的咨询");
					updateListView();
				}
				else
				{
					freshType = 1;
					consultationList.clear();
					updateListView();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens a new dialog on every call. UpdateHandler cancels it once the batch is handled.
	 */
	private void updateListView() {
		//进度条等待,每次更新前调用
		progressDialog = ProgressDialog.show(QuestionListActivity.this, "", getResources()
                .getString(R.string.loading), true);
		progressDialog.setCancelable(true);
		new Thread(new UpdateExListThread()).start();
	}

	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	//获取问题列表进程
	class UpdateExListThread implements Runnable {
		@Override
		public void run() {
			// Example: with rows dated 10:00 (first) to 08:00 (last), a pull at the top sends
			// ("up", 10:00) and a pull at the bottom sends ("down", 08:00).
			Timestamp time;
			String direction;
			if(freshType == 0)
				direction = "up";
			else
				direction = "down";
			// Default cursor is one hour after now. It is used when the list is empty, and it is
			// kept if createTime cannot be parsed, since Timestamp.valueOf throws
			// IllegalArgumentException for text outside its yyyy-mm-dd hh:mm:ss[.f] form.
			time = new Timestamp(System.currentTimeMillis() + 3600000);
			if(consultationList.size() != 0)
			{
				try {
					if(freshType == 0)
						time =Timestamp.valueOf(consultationList.get(0).getString("createTime")); 
					else
						time =Timestamp.valueOf(consultationList.get(consultationList.size() - 1).getString("createTime")); 
				}catch (IllegalArgumentException e) { 
					e.printStackTrace(); 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else
			{
				// An empty list always loads downward, even if the user pulled at the top.
				freshType = 1;
				direction = "down";
			}
			// The third argument is "" for all questions and "1" for the user's own. Any other
			// showType leaves consultationListNew holding the previous batch.
			if(showType.equals("99"))
			{
				consultationListNew = UserImpl.getConsultationList(direction,time.toString(),"");
			}
			else if(showType.equals("100"))
			{
				consultationListNew = UserImpl.getConsultationList(direction,time.toString(),"1");
			}
			// A new Handler on the main looper each run, so handleMessage runs on the UI thread
			// and can touch the list and the dialog.
			UpdateHandler updateHandler = new UpdateHandler(looper);
			updateHandler.sendEmptyMessage(0);
		}
	}
	
	private class UpdateHandler extends Handler {
		public UpdateHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// An empty or null batch ends the refresh with -1 for downward loads, or with 0 for
			// upward loads.
			if (consultationListNew == null || consultationListNew.size() == 0) {
				if(freshType != 0)
					list.onRefreshComplete(-1);
				else
					list.onRefreshComplete(freshType);
			} else {
				// Upward batches are inserted one by one at index 0, so batch [a, b, c] ends up as
				// c, b, a ahead of the old rows. Downward batches keep their order at the end.
				for (JSONObject consultation : consultationListNew){
					if(freshType == 0)
						consultationList.add(0,consultation);
					else
						consultationList.add(consultation);
				}
				list.onRefreshComplete(freshType);
			}
			// Runs on both branches, so the dialog opened by updateListView is always closed here.
			progressDialog.cancel();
		}
	}

}
