/*
 * Holds the service address constants, the side-menu table and small helpers: a per-install user
 * id kept in shared preferences, menu and test-type lookups, input validators, and URL-to-name
 * conversions. downloadNewestVersion shows a prompt whose positive button opens a progress dialog
 * and starts a background thread. That thread fetches the file through
 * InitActivity.getFileFromServer, then returns to the UI thread to show a network-error toast or
 * to open the file as an Android package.
 */
package cn.fendelia.mobile.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共配置与工具方法
 */
public class Util {
	// 服务地址
	public static final String xrBaseUrl = "http://service.example/";
	// 首次启动授权地址（返回授权码或"NO"）
	public static final String keyUrl = "keyAction.do?method=getAccessKey";
	// 发布生活指数地址（返回"TRUE"或"FALSE"）
	public static final String publishLifeIndexUrl = "lifeIndexAction.do?method=publishLifeIndex";
	// 侧边菜单占屏幕宽度的比例
	public static final float menuRatio = 0.8f;

	// 侧边菜单：value为"1000"的是分类标题，其余为测试类型id
	private static final String[][] menus = { { "性格测试", "1000" },
			{ "性格分析", "7" }, { "职业倾向", "8" }, { "情感测试", "1000" },
			{ "爱情测试", "9" }, { "人际关系", "10" }, { "心理健康", "1000" },
			{ "压力测试", "11" }, { "情绪测试", "12" } };

	// 咨询师资历代码与名称
	private static final String[] specialtyNames = { "心理咨询师", "三级心理咨询师",
			"二级心理咨询师", "一级心理咨询师", "心理治疗师" };

	/**
	 * 本机用户标识，首次使用时生成并保存
	 */
	public static String getUserId(Context context) {
		// The preference file and key are fixed, so the same id comes back on every call until the
		// app's data is cleared.
		SharedPreferences sp = context.getSharedPreferences("kelvin",
				Context.MODE_PRIVATE);
		String userId = sp.getString("userId", null);
		if (userId == null) {
			// A random UUID with its hyphens stripped leaves 32 hex characters.
			userId = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("userId", userId).commit();
		}
		return userId;
	}

	public static ArrayList<JSONObject> getMenuList() {
		ArrayList<JSONObject> list = new ArrayList<JSONObject>();
		try {
			for (String[] menu : menus) {
				JSONObject jo = new JSONObject();
				jo.put("name", menu[0]);
				jo.put("value", menu[1]);
				list.add(jo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 测试类型的名称，未知类型返回空串
	 */
	public static String getTestType(int testType) {
		for (String[] menu : menus) {
			// Category headers carry 1000 and are skipped, so getTestType(1000) returns the empty
			// string, while 11 matches its row and returns that row's name.
			if (!menu[1].equals("1000") && menu[1].equals(testType + "")) {
				return menu[0];
			}
		}
		return "";
	}

	/**
	 * 咨询师资历代码转名称
	 */
	public static String fetchSpecialtyName(String code) {
		try {
			// A numeric code indexes the names directly, e.g. "2" gives the third entry; null,
			// non-numeric or out-of-range codes fall back to the first entry.
			return specialtyNames[Integer.parseInt(code.trim())];
		} catch (Exception e) {
			return specialtyNames[0];
		}
	}

	public static boolean isMobileNO(String mobile) {
		// Accepts 11 digits: a 1, then a digit from 3 to 9, then nine more digits.
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	public static boolean isEmail(String email) {
		return email != null
				&& email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[a-zA-Z]{2,}$");
	}

	/**
	 * 个人账号：字母开头，字母、数字或下划线，4到16位
	 */
	public static boolean isAccount(String account) {
		return account != null && account.matches("^[a-zA-Z][a-zA-Z0-9_]{3,15}$");
	}

	/**
	 * 图片地址转为缓存文件名
	 */
	public static String parseImageName(String url) {
		String name = url;
		// The query string is cut off first, so the same image with different parameters maps to
		// one file name.
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		name = name.substring(name.indexOf("://") + 3);
		return name.replaceAll("[^a-zA-Z0-9._-]", "_");
	}

	/**
	 * assets://path 转为assets中的路径
	 */
	public static String parstAssetsPath(String url) {
		return url.substring("assets://".length());
	}

	/**
	 * 提示并下载新版本
	 */
	public static void downloadNewestVersion(final Activity activity,
			String version, String desc, final String url) {
		AlertDialog.Builder builer = new AlertDialog.Builder(activity);
		builer.setTitle("新版本:" + version);
		builer.setMessage(desc);
		builer.setPositiveButton(R.string.dialog_button_update_now,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final ProgressDialog pd = new ProgressDialog(activity);
						pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						pd.setMessage(activity.getString(R.string.msg_updating));
						pd.show();
						// The fetch runs off the UI thread, and the progress dialog is passed
						// along to it.
						new Thread() {
							@Override
							public void run() {
								final File file = getNewestVersionFile(url, pd);
								// Dismissing the dialog and starting the installer activity are
								// done back on the UI thread.
								activity.runOnUiThread(new Runnable() {
									public void run() {
										pd.dismiss();
										if (file == null) {
											Toast.makeText(activity, R.string.internetfail,
													Toast.LENGTH_LONG).show();
										} else {
											Intent intent = new Intent(Intent.ACTION_VIEW);
											intent.setDataAndType(Uri.fromFile(file),
													"application/vnd.android.package-archive");
											activity.startActivity(intent);
										}
									}
								});
							}
						}.start();
					}
				});
		// The later button has no listener, so it only closes the prompt.
		builer.setNegativeButton(R.string.dialog_button_update_later, null);
		builer.create().show();
	}

	private static File getNewestVersionFile(String url, ProgressDialog pd) {
		try {
			// Any exception from the fetch becomes null, which the caller reports with the
			// network-error toast.
			return InitActivity.getFileFromServer(url, pd);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
