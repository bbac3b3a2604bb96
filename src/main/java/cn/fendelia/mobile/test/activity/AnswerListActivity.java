/*
 * Shows one problem followed by its answers in a pull-to-refresh list, paging answers from the
 * server by creation time. The problem passed in the starting intent sits at index 0 of
 * answerList, and the adapter shares that same list. Each refresh or load shows a spinner and runs
 * UpdateExListThread to fetch into answerListNew. It then posts to UpdateHandler on the main
 * looper, which merges the batch and notifies the list. Write opens a reply screen for logged-in
 * consultants, and a successful reply reloads the list from scratch.
 */
package cn.fendelia.mobile.test.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Toast;

import cn.fendelia.mobile.test.MyListView;
import cn.fendelia.mobile.test.MyListView.OnRefreshListener;
import cn.fendelia.mobile.test.R;
import cn.fendelia.mobile.test.XRNetwork;
import cn.fendelia.mobile.test.business.impl.UserImpl;
import cn.fendelia.mobile.test.listadapter.AnswerListAdapter;

import com.baidu.mobstat.StatService;

import java.sql.Timestamp;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表主Activity
 */
public class AnswerListActivity extends Activity {

	/** 服务注册器 */
	private Context context;

	/** UI更新事件的looper */
	private Looper looper = null;

	private MyListView list;
	/**
	 * Also written by the list's refresh callback and by the worker thread, which forces 1 when
	 * only the header row is present.
	 */
	private int freshType = 1;// 0为刷新，1为加载，－1为末页
	private int problemId = -1;

	/**
	 * Index 0 holds the problem header and answers follow; refresh pages from the row at index 1
	 * and load pages from the last row.
	 */
	private ArrayList<JSONObject> answerList = new ArrayList<JSONObject>();
	private ArrayList<JSONObject> answerListNew = new ArrayList<JSONObject>();
	private JSONObject problem = new JSONObject();

	private ProgressDialog progressDialog = null;

	// 页面初始化
	public void onCreate(Bundle savedInstanceState) {
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.answerlist);
		findViewById(R.id.btnCloud).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AnswerListActivity.this, ConsultantListActivity.class);
				intent.putExtra("queryType", "cloud");
				intent.putExtra("queryValue", "");
				intent.putExtra("queryName", "电话云咨询");
				startActivity(intent);
				
			}
		});
		
		findViewById(R.id.llBack).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		findViewById(R.id.llWrite).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (UserImpl.hasLogin) {
					// With an expired session an auto-login is tried first; the user is told to
					// log in again only if that also fails.
					if (XRNetwork.isSessionTimeout() && !UserImpl.autoLogin(context)) {
						Toast.makeText(AnswerListActivity.this, "出现异常,请重新登录!", Toast.LENGTH_LONG).show();
					} else {
						if (UserImpl.userProfile.getIsConsultor().equals("1")) {
							Intent intent = new Intent(AnswerListActivity.this, ReplyProblemActivity.class);
							// Request code 1 makes onActivityResult reload the whole list when the
							// reply screen returns RESULT_OK.
							intent.putExtra("problemId", problemId + "");
							startActivityForResult(intent, 1);
						} else {
							Toast.makeText(AnswerListActivity.this, "只有咨询师才能直接回复!", Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Intent intent = new Intent(AnswerListActivity.this, XRLoginActivity.class);
					intent.putExtra("login_src", "questionWrite");
					startActivity(intent);
				}				
			}
		});
		
		looper = Looper.getMainLooper();// UI更新事件的looper
		
		context = this.getApplicationContext();
		list = (MyListView) findViewById(R.id.answerList);
		AnswerListAdapter slAdapter = new AnswerListAdapter(this, answerList);
		list.setAdapter(slAdapter);

		list.setOnRefreshListener(new OnRefreshListener() {
			public void onRefresh(int updown) {
				freshType = updown;
				updateListView();
			}
		});

		try {
			problem.put("problemId", getIntent().getIntExtra("problemId", -1));
			problem.put("title", getIntent().getStringExtra("title"));
			problem.put("content", getIntent().getStringExtra("content"));
			problem.put("createTime", getIntent().getStringExtra("createTime"));
			problem.put("rongkerAccount", getIntent().getStringExtra("rongkerAccount"));
			problem.put("replyNum", getIntent().getIntExtra("replyNum", 0));
			problem.put("readNum", getIntent().getIntExtra("readNum", 0));

			problemId = getIntent().getIntExtra("problemId", -1);
			// 显示信息列表
			updateListView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (resultCode == Activity.RESULT_OK) {
				// Request code 0 puts a new reply row first in the replyList of the answer at
				// position, shifts the old replies up one index, then passes position to
				// onRefreshComplete.
				if (requestCode == 0) {
					String content = data.getStringExtra("content");
					String time = data.getStringExtra("time");
					Integer position = data.getIntExtra("position", 1);

					JSONArray ele = new JSONArray();
					ele.put(0, 1000);
					ele.put(1, content);
					ele.put(2, time);
					ele.put(3, time);
					ele.put(4, UserImpl.userProfile.getUserAccount());
					ele.put(5, "");

					JSONArray replyList = new JSONArray();
					replyList.put(0, ele);

					JSONArray oldList = answerList.get(position).getJSONArray("replyList");

					int len = oldList.length();
					for (int j = 0; j < len; j++) {
						JSONArray oldData = oldList.getJSONArray(j);
						replyList.put(j + 1, oldData);
					}

					answerList.get(position).put("replyList", replyList);
					list.onRefreshComplete(position);
				} else if (requestCode == 1) {
					// Starting over: clearing answerList leaves it empty, so the worker falls back
					// to loading down from the default time and the handler re-inserts the header.
					freshType = 0;
					answerList.clear();
					updateListView();
					list.onRefreshComplete(1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 重新刷新评论列表 */
	private void updateListView() {
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading), true);
		progressDialog.setCancelable(true);
		new Thread(new AnswerListActivity.UpdateExListThread()).start();
	}

	/** 更新线程 */
	class UpdateExListThread implements Runnable {
		public void run() {
			String direction;

			if (freshType == 0) {
				direction = "up";
			} else {
				direction = "down";
			}

			// Default cursor one hour ahead of now (3,600,000 ms); it is kept when only the header
			// is present or when a createTime fails to parse.
			Timestamp time = new Timestamp(System.currentTimeMillis() + 1000 * 60 * 60);
			
			// More than one row means at least one answer besides the header. Refresh pages up
			// from the first answer's createTime at index 1, and load pages down from the last
			// row's. A createTime not in Timestamp's yyyy-mm-dd hh:mm:ss[.f] form throws
			// IllegalArgumentException and leaves the default cursor.
			if (answerList.size() > 1) {
				try {
					if (freshType == 0) {
						time = Timestamp.valueOf(answerList.get(1).getString("createTime"));
					} else {
						time = Timestamp.valueOf(answerList.get(answerList.size() - 1).getString("createTime"));
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			} else {
				freshType = 1;
				direction = "down";
			}
			
			answerListNew = UserImpl.getAnswerList(direction, time.toString(), problemId);
			// A new handler bound to the main looper, so the list and the adapter's data are
			// changed only on the UI thread.
			new UpdateHandler(looper).sendEmptyMessage(0);
		}
	}

	/** UI更新handler */
	private class UpdateHandler extends Handler {

		public UpdateHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message message) {
			// Re-adds the header whenever the list is empty, which happens on the first load and
			// after a reload clears it.
			if (answerList == null || answerList.size() == 0) {
				answerList.add(0, problem);
			}

			if (answerListNew == null || answerListNew.size() == 0) {
				// An empty batch on load passes -1 to mark the last page; an empty refresh just
				// completes with type 0.
				if (freshType != 0) {
					list.onRefreshComplete(-1);
				} else {
					list.onRefreshComplete(freshType);
				}
			} else {
				if (freshType == 0) {
					// The header comes off first so the new answers land ahead of the old ones,
					// then goes back on top at index 0.
					answerList.remove(0);
					answerList.addAll(0, answerListNew);
					answerList.add(0, problem);
				} else {
					answerList.addAll(answerListNew);
				}

				list.onRefreshComplete(freshType);
			}

			progressDialog.cancel();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reports page resume and pause to the Baidu mobile statistics service.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		StatService.onPause(this);
	}
}
