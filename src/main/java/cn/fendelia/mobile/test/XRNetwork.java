/*
 * Sends form parameters to the server and parses each response body as a JSON object. Both
 * getResponseFromURL variants build a POST or a GET and hand it to execute. execute uses one
 * lazily created shared client, whose cookie store carries the session, and records when the last
 * response arrived. On code "0", login fills a UserProfile into UserImpl; isSessionTimeout and
 * setSessionTimeout read and reset the cookies and the timestamp.
 */
package cn.fendelia.mobile.test;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import cn.fendelia.mobile.test.business.api.domain.UserProfile;
import cn.fendelia.mobile.test.business.impl.UserImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 与服务端的JSON通讯。所有请求共用一个HttpClient，由其保存会话Cookie。
 */
public class XRNetwork {
	// 服务端默认的处理地址
	private static final String defaultUrl = Util.xrBaseUrl + "mobileAction.do";
	// 服务端会话有效期：30分钟
	private static final long sessionLifetime = 30 * 60 * 1000;

	/**
	 * Created on first use under the class lock and then reused, so cookies persist across calls.
	 */
	private static DefaultHttpClient httpClient;
	/**
	 * Stays 0 until the first request completes, so isSessionTimeout is true before any request.
	 */
	private static long lastAccessTime = 0;

	private static synchronized DefaultHttpClient getHttpClient() {
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 12000);
			HttpConnectionParams.setSoTimeout(params, 12000);
			httpClient = new DefaultHttpClient(params);
		}
		return httpClient;
	}

	public static JSONObject getResponseFromURL(String url,
			List<BasicNameValuePair> params) throws Exception {
		// An empty url selects the default mobileAction.do address.
		HttpPost post = new HttpPost(url.equals("") ? defaultUrl : url);
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		return execute(post);
	}

	/**
	 * 只有"get"以GET方式请求，其它取默认方式
	 */
	public static JSONObject getResponseFromURL(String url,
			List<BasicNameValuePair> params, String method) throws Exception {
		// Any method other than exactly lowercase "get" falls back to POST.
		if (!method.equals("get")) {
			return getResponseFromURL(url, params);
		}
		String base = url.equals("") ? defaultUrl : url;
		String query = URLEncodedUtils.format(
				new ArrayList<NameValuePair>(params), "UTF-8");
		// Parameters are form-encoded in UTF-8, e.g. a=1 and b=x y become a=1&b=x+y; a base
		// already ending in ? or & gets the query appended directly.
		if (base.endsWith("?") || base.endsWith("&")) {
			return execute(new HttpGet(base + query));
		}
		return execute(new HttpGet(base + (base.contains("?") ? "&" : "?") + query));
	}

	private static JSONObject execute(HttpUriRequest request) throws Exception {
		DefaultHttpClient client = getHttpClient();
		String body;
		// DefaultHttpClient's default connection manager holds a single connection, so requests
		// are serialized on the client, and the body is read inside the lock so the connection is
		// free for the next request.
		synchronized (client) {
			HttpResponse response = client.execute(request);
			body = EntityUtils.toString(response.getEntity(), "UTF-8");
		}
		// The time is stamped before parsing, so a non-JSON body still counts as contact with the
		// server.
		lastAccessTime = System.currentTimeMillis();
		return new JSONObject(body);
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showNetworkError(Context context) {
		Toast.makeText(context, R.string.internetfail, Toast.LENGTH_LONG).show();
	}

	/**
	 * 登录；成功时保存用户信息。失败或异常时返回服务端响应或null
	 */
	public static JSONObject login(String loginName, String password) {
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("method", "login"));
			params.add(new BasicNameValuePair("loginName", loginName));
			// Only the MD5 hex of the password is sent.
			params.add(new BasicNameValuePair("userPwd", MD5.getMD5(password)));
			JSONObject jo = getResponseFromURL("", params);
			// getString throws when code is missing, and the catch below turns that into null.
			if (jo.getString("code").equals("0")) {
				JSONObject data = jo.getJSONObject("data");
				UserProfile profile = new UserProfile();
				profile.setUserAccount(data.optString("userAccount"));
				profile.setNikeName(data.optString("nikeName"));
				profile.setSex(data.optString("sex"));
				profile.setBirthDate(data.optString("birthDate"));
				profile.setCitizenKids(data.optString("citizenKids"));
				profile.setEmergContacter(data.optString("emergContacter"));
				profile.setEmergPhone(data.optString("emergPhone"));
				profile.setIsConsultor(data.optString("isConsultor"));
				UserImpl.userProfile = profile;
				UserImpl.hasLogin = true;
			}
			return jo;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 会话Cookie已不存在或已超过有效期
	 */
	public static boolean isSessionTimeout() {
		// True with no cookies at all or when more than 30 minutes have passed, e.g. a last access
		// 31 minutes ago is true even with a cookie present.
		return getHttpClient().getCookieStore().getCookies().isEmpty()
				|| System.currentTimeMillis() - lastAccessTime > sessionLifetime;
	}

	/**
	 * 退出登录：丢弃会话
	 */
	public static void setSessionTimeout() {
		// Clearing the cookies makes the next isSessionTimeout call true whatever the timestamp.
		getHttpClient().getCookieStore().clear();
		lastAccessTime = 0;
		UserImpl.hasLogin = false;
	}
}
