/*
 * Shows a card's status plus two lists loaded on demand, recharge records and call records, under
 * three tabs. onCreate binds the views, hides both lists and starts fetchCardInfo. That method's
 * worker thread stores the reply in cardInfo and posts a code to mHandler, which fills the status
 * fields. Tapping a tab resets all three tab styles, highlights the tapped one and shows its
 * panel. The first tap on a list tab while online sets that tab's flag and loads its data on a
 * worker thread, which builds the adapter back on the UI thread. The scroll and item-click
 * callbacks are empty.
 */
package cn.fendelia.mobile.test.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fendelia.mobile.test.R;
import cn.fendelia.mobile.test.XRNetwork;
import cn.fendelia.mobile.test.business.impl.UserImpl;
import cn.fendelia.mobile.test.listadapter.CardRechargeInfoAdapter;
import cn.fendelia.mobile.test.listadapter.CardTalkListAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户个人通信卡信息查询类
 */
public class MyCardActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener {
	
	/**
	 * Set by the worker thread in fetchCardInfo before it posts code 1. mHandler reads it only for
	 * that code.
	 */
	private JSONObject cardInfo;

	private TextView txtIntroduction;
	private TextView txtRechargeInfoList;
	private TextView txtTalkList;
	private TextView txtCardNo;
	private TextView txtStartTime;
	private TextView txtStatus;
	private TextView txtPoints;
	private ListView lstCardRechargeInfo;
	private ListView lstCardTalkInfo;
	private ScrollView srvIntro;
	public String queryType = "consultant";
	/**
	 * Each flag becomes true just before its first load starts, so later taps on that tab reuse
	 * whatever the list already shows.
	 */
	private boolean rechargeInfoListInitialized = false;
	private boolean talkListInitialized = false;

	/**
	 * 通信卡信息返回处理
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case -1:
					// 网络连接失败
					XRNetwork.showNetworkError(MyCardActivity.this);
					break;
				// Codes come from fetchCardInfo: -1 means offline, 1 means a reply arrived, and 2
				// means a null reply.
				case 1:
					try {
						// 显示卡状态信息
						txtCardNo.setText(cardInfo.getString("cardNo"));
						txtStartTime.setText(cardInfo.getString("startTime"));
						txtStatus.setText(cardInfo.getString("voiceStatus"));
						// cardPoints is turned into a String, so setText receives text instead of
						// using the int overload, which takes a resource id.
						txtPoints.setText(cardInfo.getInt("cardPoints") + "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 2:
					// 获取卡状态信息失败
					Toast.makeText(MyCardActivity.this, "获取卡信息失败!",
							Toast.LENGTH_LONG).show();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 初始化窗体控件
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xr_mycard);
		try {
			txtStatus = (TextView) findViewById(R.id.txtStatus);
			txtPoints = (TextView) findViewById(R.id.txtPoints);
			txtStartTime = (TextView) findViewById(R.id.txtStartTime);
			txtCardNo = (TextView) findViewById(R.id.txtCardNo);

			findViewById(R.id.llBack).setOnClickListener(this);
			txtIntroduction = (TextView) findViewById(R.id.txtIntroduction);
			txtIntroduction.setOnClickListener(this);

			txtRechargeInfoList = (TextView) findViewById(R.id.txtRechargeInfoList);
			txtRechargeInfoList.setOnClickListener(this);

			txtTalkList = (TextView) findViewById(R.id.txtTalkList);
			txtTalkList.setOnClickListener(this);

			lstCardRechargeInfo = (ListView) findViewById(R.id.lstCardRechargeInfo);
			// Both lists start hidden. The intro panel's starting visibility comes from the
			// layout.
			lstCardRechargeInfo.setVisibility(View.GONE);
			lstCardTalkInfo = (ListView) findViewById(R.id.lstCardTalkInfo);
			lstCardTalkInfo.setVisibility(View.GONE);
			srvIntro = (ScrollView) findViewById(R.id.srvIntro);

			// 获取卡状态信息
			fetchCardInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取卡状态信息
	 */
	public void fetchCardInfo() {
		// The worker thread dismisses this dialog after it posts its code.
		final ProgressDialog dialog = ProgressDialog.show(this, "", getResources().getString(R.string.msg_waiting), true);
		new Thread(new Runnable() {
			public void run() {
				Message msg = mHandler.obtainMessage();
				if (!XRNetwork.isNetworkConnected(MyCardActivity.this)) {
					// 网络连接失败
					msg.what = -1;
					msg.sendToTarget();
				} else {
					// The reply is stored in the field rather than in the message, so mHandler
					// reads it from cardInfo.
					cardInfo = UserImpl.getTelCardInfo();
					if (cardInfo == null) {
						// 获取卡状态信息失败
						msg.what = 2;
						msg.sendToTarget();
					} else {
						msg.what = 1;
						msg.sendToTarget();
					}
				}
				// Reached on every path, after the message has been queued.
				dialog.dismiss();
			}
		}).start();
	}

	/**
	 * 充值信息查询
	 */
	public void fetchCardRechargeInfo() {
		// The adapter gets this fresh list, which is filled on the UI thread from the returned
		// records.
		final ArrayList<JSONObject> newCardRecharges = new ArrayList<JSONObject>();
		// The call runs on a worker thread, as in fetchCardInfo; the list is filled on the UI thread.
		new Thread(new Runnable() {
			public void run() {
				final ArrayList<JSONObject> cardRecharges = UserImpl.getCardRechargeInfo();
				runOnUiThread(new Runnable() {
					public void run() {
						// A null or empty result is told apart by connectivity: offline shows the
						// network error, and online shows a not-found toast. Because
						// rechargeInfoListInitialized is already true, revisiting the tab does not
						// retry.
						if (cardRecharges != null && cardRecharges.size() != 0) {
							for (JSONObject cardRecharge : cardRecharges) {
								newCardRecharges.add(cardRecharge);
							}

							// The view is looked up again by id. It is the same view held in
							// lstCardRechargeInfo.
							ListView listView = (ListView) findViewById(R.id.lstCardRechargeInfo);
							CardRechargeInfoAdapter adapterCardRechargeInfo = new CardRechargeInfoAdapter(
									MyCardActivity.this, newCardRecharges);
							listView.setAdapter(adapterCardRechargeInfo);
						} else {
							if (!XRNetwork.isNetworkConnected(MyCardActivity.this)) {
								// 网络连接失败
								XRNetwork.showNetworkError(MyCardActivity.this);
							} else {
								Toast.makeText(MyCardActivity.this, R.string.msg_rechargeinfo_notfound,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 获取通话记录
	 */
	public void fetchCardTalkList() {
		// Same flow as fetchCardRechargeInfo, applied to call records and lstCardTalkInfo.
		final ArrayList<JSONObject> newCardTalkList = new ArrayList<JSONObject>();
		new Thread(new Runnable() {
			public void run() {
				final ArrayList<JSONObject> cardTalkList = UserImpl.getCardTalkList();
				runOnUiThread(new Runnable() {
					public void run() {
						// Null or empty results get the same connectivity-based message.
						// talkListInitialized stays true, so the tab does not reload.
						if (cardTalkList != null && cardTalkList.size() != 0) {
							for (JSONObject cardTalk : cardTalkList) {
								newCardTalkList.add(cardTalk);
							}
							
							ListView listView = (ListView) findViewById(R.id.lstCardTalkInfo);
							CardTalkListAdapter adapterCardTalkList = new CardTalkListAdapter(MyCardActivity.this, newCardTalkList);
							listView.setAdapter(adapterCardTalkList);
						} else {
							if (!XRNetwork.isNetworkConnected(MyCardActivity.this)) {
								// 网络连接失败
								XRNetwork.showNetworkError(MyCardActivity.this);
							} else {
								Toast.makeText(MyCardActivity.this, R.string.msg_talklist_notfound,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 列表点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * 列表滚动
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * 列表滚动状态
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * 事件处理
	 */
	@Override
	public void onClick(View v) {
		// The first switch gives every tab the unselected style. The second switch then styles the
		// tapped tab, so exactly one tab appears selected.
		switch (v.getId()) {
		case R.id.txtIntroduction:
		case R.id.txtTalkList:
		case R.id.txtRechargeInfoList:
			txtIntroduction.setTextColor(Color.WHITE);
			txtIntroduction
					.setBackgroundResource(R.color.doctor_menu_backgroud);
			txtRechargeInfoList.setTextColor(Color.WHITE);
			txtRechargeInfoList
					.setBackgroundResource(R.color.doctor_menu_backgroud);
			txtTalkList.setTextColor(Color.WHITE);
			txtTalkList.setBackgroundResource(R.color.doctor_menu_backgroud);
			break;
		}

		// The back row and the three tabs each have their own case. Other ids fall through both
		// switches unchanged.
		switch (v.getId()) {
		case R.id.llBack:
			finish();
			break;
		case R.id.txtIntroduction:
			txtIntroduction.setTextColor(Color.BLACK);
			txtIntroduction.setBackgroundResource(R.color.doctor_backgroud);
			lstCardRechargeInfo.setVisibility(View.GONE);
			lstCardTalkInfo.setVisibility(View.GONE);
			srvIntro.setVisibility(View.VISIBLE);
			break;
		case R.id.txtTalkList:
			txtTalkList.setTextColor(Color.BLACK);
			txtTalkList.setBackgroundResource(R.color.doctor_backgroud);

			lstCardTalkInfo.setVisibility(View.VISIBLE);
			srvIntro.setVisibility(View.GONE);
			lstCardRechargeInfo.setVisibility(View.GONE);

			// When offline, the flag stays false, so the next tap on this tab tries to load again.
			if (!talkListInitialized) {
				if (!XRNetwork.isNetworkConnected(MyCardActivity.this)) {
					// 网络连接失败
					XRNetwork.showNetworkError(MyCardActivity.this);
				} else {
					talkListInitialized = true;
					// 通话记录
					fetchCardTalkList();	
				}
			}
			break;
		case R.id.txtRechargeInfoList:
			txtRechargeInfoList.setTextColor(Color.BLACK);
			txtRechargeInfoList.setBackgroundResource(R.color.doctor_backgroud);
			lstCardRechargeInfo.setVisibility(View.VISIBLE);
			srvIntro.setVisibility(View.GONE);
			lstCardTalkInfo.setVisibility(View.GONE);
			// Same rule as the talk tab: the flag is set only when a fetch actually starts.
			if (!rechargeInfoListInitialized) {
				if (!XRNetwork.isNetworkConnected(MyCardActivity.this)) {
					// 网络连接失败
					XRNetwork.showNetworkError(MyCardActivity.this);
				} else {
					rechargeInfoListInitialized = true;
					// 充值记录
					fetchCardRechargeInfo();
				}
			}
			break;
		}
	}
}
