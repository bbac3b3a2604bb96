/*
 * Launch screen that runs three things side by side: an access-key request (only while no key is
 * stored), a version check, and a timer-driven progress bar. The timer thread reads verTaskStatus
 * and hasAuthed, which handlers on the main thread set from the background tasks' results, and it
 * holds the bar below or at 90 until those allow it on. Once the count passes 100, the screen
 * opens PublishLifeIndexActivity and finishes. If a newer version is reported, a dialog offers to
 * download the APK, check its package name and signatures against the installed app, and hand it
 * to the system installer. Declining or any failure sets the status to LATEST_CLIENT so startup
 * continues.
 */
package cn.fendelia.mobile.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.fendelia.mobile.test.business.impl.UserImpl;

import com.baidu.mobstat.StatService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple Launch Screen. Especially for FendeLia
 */
public class InitActivity extends Activity {
	/**
	 * Set in onCreate to the application context; CheckVersionTask uses it for the connectivity
	 * check.
	 */
	Context context;
	private Timer tr; // 定时器
	private ProgressBar loading; // 显示进度条
	/**
	 * Stays 0 while the version check is pending, then holds one of the codes below as set by
	 * verHandler or the update dialog.
	 */
	private int verTaskStatus = 0;// 版本检测进程状态
	/**
	 * Must be true, together with LATEST_CLIENT, for the bar to move past 90.
	 */
	private Boolean hasAuthed = false; //判断是否执行了授权

	// Dialog信息
	private static final int UPDATA_CLIENT = 2;
	/**
	 * These codes are both the message "what" values sent by CheckVersionTask and the values
	 * stored in verTaskStatus.
	 */
	private static final int LATEST_CLIENT = 1;
	private static final int DOWN_ERROR = -1;
	/**
	 * Filled on CheckVersionTask's background thread with the server's latest-app JSON, then read
	 * by the update dialog (appVersion, appDesc) and the download (appURL).
	 */
	private JSONObject dataParser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全屏显示界面，并删除上方的标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The framework requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.application_loading_screen);

		context = getApplicationContext();

		// 进度条
		loading = (ProgressBar) findViewById(R.id.pb_loading);
		// 授权验证
		CheckAccessKeyTask checkAccessKeyTask = new CheckAccessKeyTask(accessKeyHandler,getApplicationContext());
		// True only while no key is stored under "hasInit"; once a key has been stored, it counts
		// as authorization and no request is made.
		if(this.getFirstLogin())
		{
			checkAccessKeyTask.execute();
		}
		else
		{
			hasAuthed = true;
		}
		hasAuthed = true;
		// 版本检测
		CheckVersionTask checkVersionTask = new CheckVersionTask(verHandler);
		// The version check runs alongside the key request, and both report back through handlers
		// on the main thread.
		checkVersionTask.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// 百度统计
		StatService.onResume(this);

		// 实例化定时器
		tr = new Timer();
		// 定时器调度 time(要调度的任务) delay(时间延迟) period(周期时间int)
		tr.schedule(new TimerTask() {
			// Runs every 50 ms on the timer thread. With nothing holding it back, idx climbs by
			// one per tick and reaches 101 after about five seconds. While UPDATA_CLIENT is set it
			// stops before 90, and from 90 on it waits for LATEST_CLIENT and hasAuthed.
			public void run() {
				// 小于90时，版本检测未结束或无需更新则每次+1；达到90后需版本检测完成且已授权才继续+1
				if (idx < 90) {
					if (verTaskStatus == 0 || verTaskStatus == LATEST_CLIENT) {
						idx++;
					}
				}
				if(idx >= 90){
					if (verTaskStatus == LATEST_CLIENT && hasAuthed){
						idx++;
					}
				}		
				// The count is posted as the message code so the progress bar is changed on the
				// main thread and not on the timer thread.
				process.sendEmptyMessage(idx);
			}
		}, 0, 50);
	}

	@Override
	public void onPause() {
		// The timer is cancelled here and a new one is made in onResume; idx is kept, so progress
		// resumes where it stopped.
		super.onPause();
		// 百度统计
		StatService.onPause(this);
		// 停止定时器，onResume时重新创建
		tr.cancel();
	}

	// 进度条逻辑
	private int idx = 0;
	/**
	 * The count is sent as the message code, created on the main thread with the activity. The
	 * first value above 100 stops the timer and leaves the screen.
	 */
	private Handler process = new Handler() {
		public void handleMessage(Message msg) {
			int prc = msg.what;
			if (prc > 100) {
				tr.cancel();
				goNextActivity();
			}
			// 设置进度条
			loading.setProgress(prc);
		};
	};

	private Handler verHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The raw code is stored first; DOWN_ERROR is then replaced by LATEST_CLIENT so the
			// bar can finish after the toast.
			verTaskStatus = msg.what;
			switch (msg.what) {
			case DOWN_ERROR:
				Toast.makeText(getApplicationContext(), R.string.internetfail,
						Toast.LENGTH_LONG).show();
				// 检测或下载失败时不再等待版本检测，继续启动
				verTaskStatus = LATEST_CLIENT;
				break;
			case UPDATA_CLIENT:
				// 弹出提示框，是否安装更新
				showUpdataDialog();
				break;
			}
		}
	};
	
	private Handler accessKeyHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The key is null when the request threw and "NO" when the server refused it; in both
			// cases hasAuthed is left as it was.
			String key = msg.getData().getString("key");
			if(key!=null && !key.equals("NO"))
			{
				// Storing the key also makes getFirstLogin return false on later launches.
				setFirstLogin(key);
				hasAuthed = true;
			}
			else
			{
				Toast.makeText(getApplicationContext(), R.string.internetfail,
						Toast.LENGTH_LONG).show();
			}
		};
	};

	protected void showUpdataDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		try {
			// If a field is missing, the JSONException leaves the title or message unset but the
			// dialog still shows.
			builer.setTitle("新版本:" + dataParser.getString("appVersion"));
			builer.setMessage(dataParser.getString("appDesc"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 当点确定按钮时从服务器上下载 新的apk 然后安装
		builer.setPositiveButton(R.string.dialog_button_update_now,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downLoadApk();
					}
				});
		builer.setNegativeButton(R.string.dialog_button_update_later,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Declining sets LATEST_CLIENT, which lets the timer carry the bar past
						// 90.
						verTaskStatus = LATEST_CLIENT;
					}
				});
		AlertDialog dialog = builer.create();
		dialog.show();
	}

	/**
	 * 从服务器中下载APK        
	 */
	protected void downLoadApk() {
		final ProgressDialog pd; // 进度条对话框
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		// The download runs on its own thread, and the progress dialog is updated from it as bytes
		// arrive.
		new Thread() {
			@Override
			public void run() {
				File file;
				try {
					// A null file here means external storage was not mounted; hasSameSignature
					// then returns false and the catch below handles it.
					file = getFileFromServer(dataParser.getString("appURL"), pd);
					sleep(3000);
					if (!hasSameSignature(file)) {
						if (file != null) {
							file.delete();
						}
						// Throwing sends control to the catch, which reports DOWN_ERROR so
						// verHandler shows a toast and startup continues.
						throw new Exception("Package does not match this application");
					}
					installApk(file);
					pd.dismiss(); // 结束掉进度条对话框
				} catch (Exception e) {
					pd.dismiss();
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					// verHandler was created on the main thread, so the error is handled there.
					verHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 检查下载的apk与当前应用包名及签名是否一致
	private boolean hasSameSignature(File file) {
		// Returns false for a null file, an archive the package manager cannot read, an archive
		// without signatures, or a different package name. Otherwise it compares the full
		// signature arrays element by element with the installed app's.
		if (file == null) {
			return false;
		}
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// 安装apk
	protected void installApk(File file) {
		// ACTION_VIEW with the APK MIME type hands the file URI to the system installer.
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * The dialog's maximum is set from Content-Length, and progress is the running byte total. For
	 * example, reads of 1024, 1024 and 952 bytes give progress 1024, 2048 and 3000. The file
	 * always has the same name in the external storage root, so each download overwrites the last.
	 */
	public static File getFileFromServer(String path, ProgressDialog pd)
			throws Exception {
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// The 5000 ms timeout limits only the connection attempt, not the reading.
			conn.setConnectTimeout(5000);
			// 获取到文件的大小
			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			File file = new File(Environment.getExternalStorageDirectory(),
					"FendeLiaTest.apk");
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			try {
				byte[] buffer = new byte[1024];
				int len;
				int total = 0;
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					// 获取当前下载量
					pd.setProgress(total);
				}
			} finally {
				// The finally block closes the streams even when a read fails; the exception still
				// reaches the caller.
				fos.close();
				bis.close();
				is.close();
			}
			return file;
		} else {
			return null;
		}
	}

	/**
	 * 按规则跳转到相应的页面  
	 */
	private void goNextActivity() {
		Intent it = new Intent();
		it.setClass(this, PublishLifeIndexActivity.class);
		// With CLEAR_TOP, and the finish below, the launch screen is removed from the back stack.
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);

		finish();
	}
	
	/**
	 * The key goes to "kelvin"/"hasInit", where getFirstLogin and the life-index publisher read
	 * it; "firstLogin" is set separately in the "LOGIN" preferences.
	 */
	private void setFirstLogin(String key) {
		SharedPreferences sp = this.getSharedPreferences("kelvin",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("hasInit", key);
		editor.commit();
		sp = this.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
		editor = sp.edit();
		editor.putString("firstLogin", "YES");
		editor.commit();
	}
	
	private Boolean getFirstLogin() {
		SharedPreferences sp = this.getSharedPreferences("kelvin",
				Context.MODE_PRIVATE);
		// The default "0" stands for "no key stored", so a stored value of "0" is also treated as
		// a first login.
		String hasInit = sp.getString("hasInit", "0");
		if (hasInit.equals("0")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 验证AccessKey
	 */
	private class CheckAccessKeyTask extends AsyncTask<Void, Void, String>{

		private Handler handler;
		private Context context;
		public CheckAccessKeyTask(Handler handler,Context context){
			this.handler = handler;
			this.context = context;
		}
		
		/**
		 * Builds "&name=value" pairs from telephony fields and appends them to the key URL after
		 * the user id and fixed platform parameters, then fetches the reply as a string. Any
		 * exception yields null.
		 */
		@Override
		protected String doInBackground(Void... params) {
			String s = null;
			try {
				TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				String deviceInfo = "&";
				deviceInfo += "DeviceId=" + tm.getDeviceId() + "&";
				deviceInfo += "DeviceSoftwareVersion=" + tm.getDeviceSoftwareVersion() + "&";
				deviceInfo += "Line1Number=" + tm.getLine1Number() + "&";
				deviceInfo += "NetworkCountryIso=" + tm.getNetworkCountryIso() + "&";
				deviceInfo += "NetworkOperator=" + tm.getNetworkOperator() + "&";
				deviceInfo += "NetworkOperatorName=" + tm.getNetworkOperatorName() + "&";
				deviceInfo += "NetworkType=" + tm.getNetworkType() + "&";
				deviceInfo += "PhoneType=" + tm.getPhoneType() + "&";
				deviceInfo += "SimCountryIso=" + tm.getSimCountryIso() + "&";
				deviceInfo += "SimOperator=" + tm.getSimOperator() + "&";
				deviceInfo += "SimOperatorName=" + tm.getSimOperatorName() + "&";
				deviceInfo += "SimSerialNumber=" + tm.getSimSerialNumber() + "&";
				deviceInfo += "SimState=" + tm.getSimState() + "&";
				deviceInfo += "SubscriberId=" + tm.getSubscriberId() + "&";
				deviceInfo += "VoiceMailNumber=" + tm.getVoiceMailNumber();
				
				// deviceInfo starts with "&" so it joins directly onto the preceding parameters.
				String url = Util.xrBaseUrl + Util.keyUrl + "&userId=" + Util.getUserId(this.context) +  "&platform_id=1&soft_id=3&ditch_id=0" + deviceInfo;
				s = HttpDownloaderUtils.downloadStringFromInternetFile(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
					
			return s;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread; the result, possibly null, travels in the message's data
			// under "key".
			Message message = handler.obtainMessage();
			message.getData().putString("key", result);
			handler.sendMessage(message);
		}
	}
	
	/**
	 * 版本检测
	 */
	private class CheckVersionTask extends AsyncTask<Void, Void, Integer> {
		private Handler handler;

		public CheckVersionTask(Handler handler) {
			this.handler = handler;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int backData = 0;
			try {
				if (!XRNetwork.isNetworkConnected(context)) {
					backData = DOWN_ERROR;
				} else {
					// 获取服务器上最新版本信息
					dataParser = UserImpl.getLatestAppInfo("3");
					Thread.sleep(1000);
					if (dataParser == null) {
						backData = LATEST_CLIENT;
					} else {
						try {
							// 服务器上的版本序号大于14时提示更新
							backData = dataParser.getInt("appSeq") > 14 ? UPDATA_CLIENT
									: LATEST_CLIENT;
						} catch (JSONException e) {
							backData = LATEST_CLIENT;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				backData = DOWN_ERROR;
			}
			return backData;
		}

		@Override
		protected void onPostExecute(Integer result) {
			Message message = handler.obtainMessage();
			// The boxed result is unboxed into the message code that verHandler switches on.
			message.what = result;
			handler.sendMessage(message);
		}
	}

	/**
	 * 按下手机Back按钮的逻辑
	 */
	@Override
	public void onBackPressed() {
		// Back kills the whole process, which also stops the timer and any running tasks.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
