/*
 * Menu screen that opens other screens and handles three actions in place: clearing stored
 * bookmarks, checking for a newer app version, and logging out. onCreate makes the activity itself
 * the click listener for most rows, and onClick dispatches on the view id. onResume shows either
 * the login row or the logout, profile, card and password rows, based on UserImpl.hasLogin. Logout
 * calls onResume directly to refresh those rows. The version check runs on a worker thread that
 * stores the reply in dataParser and posts a code to mHandler, which offers the download or shows
 * a toast.
 */
package cn.fendelia.mobile.test.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.fendelia.mobile.test.DBOpenHelper;
import cn.fendelia.mobile.test.R;
import cn.fendelia.mobile.test.TableActivity;
import cn.fendelia.mobile.test.Util;
import cn.fendelia.mobile.test.XRNetwork;
import cn.fendelia.mobile.test.business.impl.UserImpl;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * 更多相关页面，包括登录、我的个人信息、我的卡、修改登录密码、关于我们、检测最新版本、退出等
 */
public class MoreListActivity extends Activity implements View.OnClickListener {

	/**
	 * Version-check reply. The worker thread sets it before posting code 1, and mHandler reads it
	 * only for that code.
	 */
	private JSONObject dataParser;
	/**
	 * Database helper created in onCreate. delDialog uses it to delete bookmark rows.
	 */
	DBOpenHelper mydb;
	/**
	 * 检测版本信息返回处理
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case -1:
					// 网络连接失败
					XRNetwork.showNetworkError(MoreListActivity.this);
					break;
				// Passes appVersion, appDesc and appURL from the reply to
				// Util.downloadNewestVersion. A missing key throws, and the exception is only
				// logged, so no prompt appears.
				case 1:
					// 下载版本升级信息
					Util.downloadNewestVersion(MoreListActivity.this,
							dataParser.getString("appVersion"),
							dataParser.getString("appDesc"),
							dataParser.getString("appURL"));
					break;
				case 2:
					// 获取版本信息失败
					Toast.makeText(MoreListActivity.this,
							R.string.msg_getlatestversion_fail,
							Toast.LENGTH_SHORT).show();
					break;
				case 3:
					// 已经是最新版本信息
					Toast.makeText(MoreListActivity.this,
							R.string.msg_latestversion, Toast.LENGTH_SHORT)
							.show();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};

	@SuppressWarnings("unused")
	private ArrayList<Map<String, String>> maps = new ArrayList<Map<String, String>>();

	/**
	 * 初始化窗体控件
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Opens the helper with schema version 1 under DBOpenHelper.DB_NAME.
		mydb = new DBOpenHelper(this, DBOpenHelper.DB_NAME, null, 1);
		setContentView(R.layout.morelist);

		// 返回
		findViewById(R.id.llBack).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// 首页
		findViewById(R.id.ll_index).setOnClickListener(this);
		// 活动与资讯
		findViewById(R.id.ll_event).setOnClickListener(this);
		//清除书签
		findViewById(R.id.ll_delete).setOnClickListener(this);
		// 登录
		findViewById(R.id.ll_login).setOnClickListener(this);
		// 关于我们
		findViewById(R.id.ll_aboutus).setOnClickListener(this);
		// 个人信息
		findViewById(R.id.ll_userprofile).setOnClickListener(this);
		// 我的卡
		findViewById(R.id.ll_card).setOnClickListener(this);
		// 密码设置
		findViewById(R.id.ll_modifypassword).setOnClickListener(this);
		// 检测版本信息
		findViewById(R.id.ll_checkversion).setOnClickListener(this);
		// 应用推荐
		findViewById(R.id.ll_recommend).setOnClickListener(this);
		// 微信
		findViewById(R.id.ll_weixin).setOnClickListener(this);

		// The version label is a fixed literal and is not read from the package or from the
		// version check.
		TextView txtVersion = (TextView) findViewById(R.id.txtVersion);
		txtVersion.setText("v1.4");

		// 退出
		findViewById(R.id.ll_logout).setOnClickListener(this);
	}
	/**
	 * 弹出提示删除对话框
	 */
	private void delDialog(){	
		// Asks for confirmation before deleting. Only the positive button touches the database.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.del_tag);
		builder.setTitle(R.string.del_tip);
		builder.setPositiveButton(R.string.del_confirm, new DialogInterface.OnClickListener() {  
              
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
                dialog.dismiss();  
                // Deletes from the lifeindex table on the UI thread, then closes the database
                // obtained for this one operation.
                SQLiteDatabase db = mydb.getWritableDatabase();
        		db.delete("lifeindex","_id!=?",new String[]{""});
        		db.close();     		
            }  
        });  
  
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {  
              
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
                dialog.dismiss();  
            }  
        });  
        builder.create().show(); 
	}
	/**
	 * 跳转至关于我们界面
	 */
	private void showAboutMe() {
		Intent intent = new Intent(this, AboutMeActivity.class);
		startActivity(intent);
	}

	/**
	 * 弹出提示退出对话框
	 */
	private void exitDialog() {
		// Confirmation for quitting the app. The cancel button only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.choice_exit);
		builder.setTitle(R.string.dialog_tip);
		builder.setPositiveButton(R.string.btn_confirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						MoreListActivity.this.finish();
						// Killing the process ends every activity and thread of the app, not just
						// this screen.
						android.os.Process.killProcess(android.os.Process
								.myPid());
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
	 * 显示登录或退出图片
	 */
	@Override
	public void onResume() {
		super.onResume();

		// The menu is rebuilt on each resume, so the rows follow a login or logout that happened
		// on another screen.
		if (UserImpl.hasLogin) {
			// 已经登录的状态下，显示退出按钮
			findViewById(R.id.ll_login).setVisibility(View.GONE);
			findViewById(R.id.ll_logout).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_userprofile).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_card).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_modifypassword).setVisibility(View.VISIBLE);
		} else {
			// 没有登录的状态下，显示登录按钮
			findViewById(R.id.ll_login).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_logout).setVisibility(View.GONE);
			findViewById(R.id.ll_userprofile).setVisibility(View.GONE);
			findViewById(R.id.ll_card).setVisibility(View.GONE);
			findViewById(R.id.ll_modifypassword).setVisibility(View.GONE);
		}
	}

	/**
	 * 菜单项点击事件处理
	 */
	@Override
	public void onClick(View v) {
		// Most cases start another activity. The bookmark, version-check and logout cases act
		// here.
		switch (v.getId()) {
		// 首页
		case R.id.ll_index:
			// The home and event rows both open TableActivity and differ only in the "type" extra,
			// "1" or "2".
			Intent homeIntent = new Intent();
			homeIntent.setClass(this, TableActivity.class);
			homeIntent.putExtra("type", "1");
			startActivity(homeIntent);
			break;
		// 活动与资讯
		case R.id.ll_event:
			Intent eventIntent = new Intent();
			eventIntent.setClass(this, TableActivity.class);
			eventIntent.putExtra("type", "2");
			startActivity(eventIntent);
			break;
		//删除书签
		case R.id.ll_delete:
			delDialog();
			break;
		// 个人信息
		case R.id.ll_userprofile:
			Intent profileIntent = new Intent(this, UserProfileActivity.class);
			startActivity(profileIntent);
			break;
		// 我的卡
		case R.id.ll_card:
			Intent cardIntent = new Intent(this, MyCardActivity.class);
			startActivity(cardIntent);
			break;
		// 密码设置
		case R.id.ll_modifypassword:
			Intent passwordIntent = new Intent(this, ModifyPasswordActivity.class);
			startActivity(passwordIntent);
			break;
		// 弹出登录界面
		case R.id.ll_login:
			Intent loginIntent = new Intent(this, XRLoginActivity.class);
			// The login screen receives login_src "login" as its launch source.
			loginIntent.putExtra("login_src", "login");
			startActivity(loginIntent);
			break;
		// 关于我们
		case R.id.ll_aboutus:
			showAboutMe();
			break;
		// 微信
		case R.id.ll_weixin:
			Intent weixinIntent = new Intent(this, FendeLiaWeiXinActivity.class);
			startActivity(weixinIntent);
			break;
		// 应用推荐
		case R.id.ll_recommend:
			Intent appsIntent = new Intent(this, MoreAppsActivity.class);
			startActivity(appsIntent);
			break;
		// 检测更新
		case R.id.ll_checkversion:
			// The worker thread dismisses this dialog after posting its result code.
			final ProgressDialog dialog = ProgressDialog.show(this, "",
					v.getContext().getResources().getString(R.string.msg_waiting), true);
			new Thread(new Runnable() {
				public void run() {
					Message msg = mHandler.obtainMessage();
					if (!XRNetwork.isNetworkConnected(MoreListActivity.this)) {
						// 网络连接失败
						msg.what = -1;
						msg.sendToTarget();
					} else {
						try {
							// The codes are chosen as follows: a null reply gives 2; appSeq above
							// 14 gives 1 (offer the download); anything else gives 3. For example,
							// appSeq 15 gives 1 and appSeq 14 gives 3.
							dataParser = UserImpl.getLatestAppInfo("3");
							if (dataParser == null) {
								// 获取版本信息失败
								msg.what = 2;
								msg.sendToTarget();
							} else if (dataParser.getInt("appSeq") > 14) {
								// 下载版本升级信息
								msg.what = 1;
								msg.sendToTarget();
							} else {
								// 已经是最新版本信息
								msg.what = 3;
								msg.sendToTarget();
							}
						} catch (Exception e) {
							// Any exception, such as a reply without appSeq, is reported the same
							// way as a null reply.
							msg.what = 2;
							msg.sendToTarget();
						}
					}
					// Runs on every path, after the message has been queued.
					dialog.dismiss();
				}
			}).start();

			break;
		// 退出登录
		case R.id.ll_logout:
			// Logout stores "NO" under hasLogin in the private LOGIN preferences and commits
			// synchronously. It then expires the session, and the direct onResume call below
			// re-reads UserImpl.hasLogin to reset the row visibility.
			SharedPreferences preferences = getSharedPreferences("LOGIN",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("hasLogin", "NO");
			editor.commit();
			// 设置当前session过期
			XRNetwork.setSessionTimeout();

			Toast.makeText(this, R.string.msg_logout, Toast.LENGTH_SHORT)
					.show();
			// 刷新登录状态相关菜单的显示
			onResume();
			break;
		}
	}
}
