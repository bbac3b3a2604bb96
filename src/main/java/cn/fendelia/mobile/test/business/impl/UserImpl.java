/*
 * Static helpers for the account, consultation, phone-card and scheduling calls to the server.
 * Each one builds a list of name/value pairs, where the "method" pair picks the server operation,
 * and sends it through XRNetwork.getResponseFromURL. Some helpers return the raw JSON response;
 * others turn the positional rows under data.datalist into JSONObjects with named keys. Exceptions
 * are caught inside each helper and become a null or false result. upateUserInfo also updates the
 * shared static userProfile, and autoLogin reads saved credentials from the "LOGIN"
 * SharedPreferences.
 */
package cn.fendelia.mobile.test.business.impl;

import android.content.Context;
import android.content.SharedPreferences;

import cn.fendelia.mobile.test.MD5;
import cn.fendelia.mobile.test.XRNetwork;
import cn.fendelia.mobile.test.business.api.domain.UserProfile;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserImpl {
	/**
	 * Shared across the app; upateUserInfo changes this object in place after the server accepts
	 * an update, so it must be set before that call.
	 */
	public static UserProfile userProfile = null;
	public static boolean hasLogin = false;
	public static JSONObject appointmentDetail = null;

	/**
	 * 修改个人信息接口 method=updateUserInfo
	 * 
	 * @param nikeName
	 * @param sex
	 * @param birthDate
	 * @param citizenKids
	 * @param emergContacter
	 * @param emergPhone
	 * @return code为0时返回响应，并更新本地用户信息；否则返回null
	 */
	public static JSONObject upateUserInfo(String nikeName, String sex,
			String birthDate, String citizenKids, String emergContacter,
			String emergPhone) {
		JSONObject resJo;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("method", "updateUserInfo"));
			params.add(new BasicNameValuePair("nikeName", nikeName));
			params.add(new BasicNameValuePair("sex", sex));
			params.add(new BasicNameValuePair("birthDate", birthDate));
			params.add(new BasicNameValuePair("citizenKids", citizenKids));
			params.add(new BasicNameValuePair("emergContacter", emergContacter));
			params.add(new BasicNameValuePair("emergPhone", emergPhone));

			// If this returns null, the getString call below throws, and the catch turns that into
			// a null result.
			JSONObject jo = XRNetwork.getResponseFromURL("", params);

			// The local profile is changed only after code "0", so it tracks the server only for
			// accepted updates; if userProfile is null here the exception path returns null even
			// though the request was already sent.
			if (jo.getString("code").equals("0")) {
				resJo = jo;
				UserImpl.userProfile.setBirthDate(birthDate);
				UserImpl.userProfile.setNikeName(nikeName);
				UserImpl.userProfile.setCitizenKids(citizenKids);
				UserImpl.userProfile.setSex(sex);
				UserImpl.userProfile.setEmergPhone(emergPhone);
				UserImpl.userProfile.setEmergContacter(emergContacter);
			} else {
				resJo = null;
			}
		} catch (Exception e) {
			resJo = null;
		}

		return resJo;
	}

	/**
	 * 修改密碼接口 method=modifyPwd;oldPwd oldpassword;newPwd newpassword
	 * 
	 * @param oldPwd
	 * @param newPwd
	 * @return 服务器响应，失败时为null
	 */
	public static JSONObject modifyPassword(String oldPwd,
			String newPwd) {
		// The response code is not checked here, so a non-null result can still be a server-side
		// rejection that the caller must inspect.
		JSONObject resJo = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("method", "modifyPwd"));
			// Both passwords are passed through MD5.getMD5 before sending, so the server never
			// receives the plain text.
			params.add(new BasicNameValuePair("oldPwd", MD5
					.getMD5(oldPwd)));
			params.add(new BasicNameValuePair("newPwd", MD5
					.getMD5(newPwd)));
			resJo = XRNetwork.getResponseFromURL("", params);
		} catch (Exception e) {
		}

		return resJo;
	}

	/**
	 * 添加问题接口 method=addQuestion&param=qId;qContent
	 * 
	 * @param questionId
	 * @param questionContent
	 * @return code为0时返回true
	 */
	public static boolean addQuestion(String questionId,
			String questionContent) {
		boolean resBoolean = false;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("method", "addQuestion"));
			params.add(new BasicNameValuePair("qId", questionId));
			params.add(new BasicNameValuePair("qContent", questionContent));

			JSONObject jo = XRNetwork.getResponseFromURL("", params);
			// A null response, a non-"0" code or a missing code field all give false.
			if (jo != null) {
				if (jo.getString("code").equals("0")) {
					resBoolean = true;
				} else {
					resBoolean = false;
				}
			} else {
				resBoolean = false;
			}
		} catch (Exception e) {
			resBoolean = false;
		}
		return resBoolean;
	}

	/**
	 * 查询问题详情接口 ？method=getQuestionAnswerList&qId=3
	 * 
	 * @param qId
	 * @param queryName
	 * @param consultantName
	 * @return 失败时为null
	 */
	public static ArrayList<JSONObject> getConsultationDetail(int qId,
			String queryName, String consultantName) {
		ArrayList<JSONObject> resArrayList = null;

		try {
			// The list is created inside the try, so a failure partway through the loop drops any
			// rows already built and returns null.
			resArrayList = new ArrayList<JSONObject>();
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("method", "getQuestionAnswerList"));
			params.add(new BasicNameValuePair("qId", "" + qId));

			JSONObject jo = XRNetwork.getResponseFromURL("", params, "get");

			// Each datalist entry is a positional array; columns 0 and 1 are not read by this
			// method.
			JSONArray data = jo.getJSONObject("data").getJSONArray("datalist");

			for (int i = 0; i < data.length(); i++) {
				JSONArray jaElement = data.getJSONArray(i);

				JSONObject newJo = new JSONObject();
				// queryName and consultantName come from the arguments and are copied into every
				// row, not read from the server.
				newJo.put("queryName", queryName);
				newJo.put("consultantName", consultantName);
				newJo.put("qContent", jaElement.getString(2));
				newJo.put("createTime", jaElement.getString(3));
				// With org.json, isNull is also true for an index past the end of the row. So a
				// row like [1, 9, "Hi", "t1"] gives qContent "Hi", createTime "t1", and empty
				// replyContent and replyTime.
				if (jaElement.isNull(4)) {
					newJo.put("replyContent", "");
				} else {
					newJo.put("replyContent", jaElement.getString(4));
				}
				if (jaElement.isNull(5)) {
					newJo.put("replyTime", "");
				} else {
					newJo.put("replyTime", jaElement.getString(5));
				}
				resArrayList.add(newJo);
			}
		} catch (Exception e) {
			resArrayList = null;
		}

		return resArrayList;
	}

	/**
	 * 取得手机验证码 method=getMobileCheckCode ; mobileNo ; type
	 * 
	 * @param loginName
	 * @param type
	 * @return 服务器响应，失败时为null
	 */
	public static JSONObject getMobileCheckCode(String loginName, String type) {
		JSONObject resJo = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("method", "getMobileCheckCode"));
			// The loginName argument is sent under the mobileNo key.
			params.add(new BasicNameValuePair("mobileNo", loginName));
			params.add(new BasicNameValuePair("type", type));

			resJo = XRNetwork.getResponseFromURL("", params);
		} catch (Exception e) {
		}

		return resJo;
	}

	/**
	 * 发送重置密码邮件 method=getCheckCode ; loginName
	 * 
	 * @param email
	 * @return 服务器响应，失败时为null
	 */
	public static JSONObject retrievePasswordWithEmail(String email) {
		JSONObject resJo = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("method", "getCheckCode"));
			// The email address is sent under the loginName key.
			params.add(new BasicNameValuePair("loginName", email));

			resJo = XRNetwork.getResponseFromURL("", params);
		} catch (Exception e) {
		}

		return resJo;
	}

	/**
	 * 找回密碼 method=resetPwd ; checkCode ; newPwd ; loginName
	 * 
	 * @param checkCode
	 * @param newPwd
	 * @param loginName
	 * @return 服务器响应，失败时为null
	 */
	public static JSONObject retrievePasswordWithCheckCode(String checkCode,
			String newPwd, String loginName) {
		JSONObject resJo = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("method", "resetPwd"));
			params.add(new BasicNameValuePair("checkCode", checkCode));
			// Only the new password is hashed; checkCode and loginName are sent as given.
			params.add(new BasicNameValuePair("newPwd", MD5
					.getMD5(newPwd)));
			params.add(new BasicNameValuePair("loginName", loginName));

			resJo = XRNetwork.getResponseFromURL("", params);
		} catch (Exception e) {
		}

		return resJo;
	}

	/**
	 * 注册接口 method=userRegister;loginName;userAccount=个人账号;
	 * userPwd=密码(MD5);checkCode=验证码
	 * 
	 * @param loginName
	 * @param userAccount
	 * @param loginPassword
	 * @param checkCode
	 * @return 服务器响应，失败时为null
	 */
	public static JSONObject register(String loginName, String userAccount,
			String loginPassword, String checkCode) {
		JSONObject resJO = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

			params.add(new BasicNameValuePair("method", "userRegister"));
			params.add(new BasicNameValuePair("loginName", loginName));
			params.add(new BasicNameValuePair("userAccount", userAccount));
			// The password is hashed before sending, while the account names and the check code go
			// out unchanged.
			params.add(new BasicNameValuePair("userPwd", MD5
					.getMD5(loginPassword)));
			params.add(new BasicNameValuePair("checkCode", checkCode));

			resJO = XRNetwork.getResponseFromURL("", params);
		} catch (Exception e) {
		}

		return resJO;
	}

	/**
	 * 查询最新版本信息 method=getClientList&clientType=2&clientCode
	 * 
	 * @param appId
	 *            客户端标识
	 * @return appSeq、appVersion、appDesc、appURL；失败时为null
	 */
	public static JSONObject getLatestAppInfo(String appId) {
		JSONObject resJO = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("method", "getClientList"));
			// clientType is always "2"; only clientCode varies with the caller.
			params.add(new BasicNameValuePair("clientType", "2"));
			params.add(new BasicNameValuePair("clientCode", appId));

			JSONObject jo = XRNetwork.getResponseFromURL("", params, "get");
			// datalist is read before the code is checked, so a response without it throws and
			// returns null whatever its code.
			JSONArray data = jo.getJSONObject("data").getJSONArray("datalist");
			if (jo.getString("code").equals("0") && data.length() != 0) {
				// Only the first row is used; code "0" with an empty list gives null.
				JSONArray jaElement = data.getJSONArray(0);

				JSONObject newJo = new JSONObject();
				// A row with a missing or mistyped column drops the partly filled object and
				// returns null.
				try {
					newJo.put("appSeq", jaElement.getInt(0));
					newJo.put("appVersion", jaElement.getString(1));
					newJo.put("appDesc", jaElement.getString(2));
					newJo.put("appURL", jaElement.getString(3));

					resJO = newJo;
				} catch (Exception e) {
					resJO = null;
				}
			} else {
				resJO = null;
			}
		} catch (Exception e) {
			resJO = null;
		}

		return resJO;
	}

	/**
	 * 查询问题列表接口（分页） method=getProblemListForMobile&pageSize=5&direction&
	 * date&login
	 * 
	 * @param direction
	 *            分页方向
	 * @param createTime
	 *            分页查询的参考时间点
	 * @param login
	 *            为"1"时才发送login参数
	 * @return 失败时为null
	 */
	public static ArrayList<JSONObject> getConsultationList(String direction,
			String createTime, String login) {
		ArrayList<JSONObject> resArrayList = null;

		try {
			resArrayList = new ArrayList<JSONObject>();
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("method",
					"getProblemListForMobile"));
			// The page size is fixed at 5; direction and date choose which page is fetched
			// relative to that time.
			params.add(new BasicNameValuePair("pageSize", "5"));
			params.add(new BasicNameValuePair("direction", direction));
			params.add(new BasicNameValuePair("date", createTime));
			// login must be non-null. Any value other than "1" leaves the parameter out, and a
			// null value throws, which returns null.
			if (login.equals("1")) {
				params.add(new BasicNameValuePair("login", login));
			}

			JSONObject jo = XRNetwork.getResponseFromURL(
					"http://service.example/problemAction.do?", params, "get");

			JSONArray data = jo.getJSONObject("data").getJSONArray("datalist");
			String code = jo.getString("code");
			// Code "-9999", any other non-"0" code, and an empty page all return null, so callers
			// cannot tell an empty page from a failure.
			if (code.equals("-9999")) {
				resArrayList = null;
			} else if (code.equals("0") && data.length() != 0) {
				for (int i = 0; i < data.length(); i++) {
					JSONArray jaElement = data.getJSONArray(i);

					JSONObject newJo = new JSONObject();

					// Columns 1 and 5 are skipped. A non-numeric value in column 0, 7 or 8 makes
					// getInt throw, which discards the whole page.
					newJo.put("problemId", jaElement.getInt(0));
					newJo.put("title", jaElement.getString(2));
					newJo.put("content", jaElement.getString(3));
					newJo.put("createTime", jaElement.getString(4));
					newJo.put("rongkerAccount", jaElement.getString(6));
					newJo.put("replyNum", jaElement.getInt(7));
					newJo.put("readNum", jaElement.getInt(8));

					resArrayList.add(newJo);
				}
			} else {
				resArrayList = null;
			}
		} catch (Exception e) {
			resArrayList = null;
		}

		return resArrayList;
	}

	/**
	 * 查询一条问题所涉及的专家评论列表 ?method=getProblemForMobile&pageSize=5&direction&
	 * date&problemId
	 * 
	 * @param direction
	 *            分页方向
	 * @param createTime
	 *            分页查询的参考时间点
	 * @param problemId
	 * @return 失败时为null
	 */
	public static ArrayList<JSONObject> getAnswerList(String direction,
			String createTime, int problemId) {
		ArrayList<JSONObject> resArrayList = null;

		try {
			resArrayList = new ArrayList<JSONObject>();
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("method", "getProblemForMobile"));
			params.add(new BasicNameValuePair("pageSize", "5"));
			params.add(new BasicNameValuePair("direction", direction));
			params.add(new BasicNameValuePair("date", createTime));
			// The int id is converted to a string by concatenation, e.g. 42 becomes "42".
			params.add(new BasicNameValuePair("problemId", problemId + ""));

			JSONObject jo = XRNetwork.getResponseFromURL(
					"http://service.example/problemAction.do?", params, "get");

			JSONArray data = jo.getJSONObject("data").getJSONArray("datalist");
			String code = jo.getString("code");
			if (code.equals("-9999")) {
				resArrayList = null;
			} else if (code.equals("0") && data.length() != 0) {
				for (int i = 0; i < data.length(); i++) {
					JSONArray jaElement = data.getJSONArray(i);

					JSONObject newJo = new JSONObject();

					newJo.put("replyId", jaElement.getInt(0));
					newJo.put("content", jaElement.getString(1));
					newJo.put("createTime", jaElement.getString(2));
					newJo.put("consultorName", jaElement.getString(4));
					newJo.put("rankingNo", jaElement.getInt(5));
					newJo.put("cSpeciallevel", jaElement.getString(6));
					// The nested replies are kept as the raw JSONArray from column 7, without
					// converting them to named fields.
					newJo.put("replyList", jaElement.getJSONArray(7));

					resArrayList.add(newJo);
				}
			} else {
				resArrayList = null;
			}
		} catch (Exception e) {
			resArrayList = null;
		}

		return resArrayList;
	}

	/**
	 * method=addProblemForMobile&problemTitle&problemContent
	 * 
	 * @param problemTitle
	 * @param problemContent
	 * @return 服务器响应，失败时为null
	 */
	public static JSONObject addProblem(String problemTitle,
			String problemContent) {
		JSONObject resJO = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("method", "addProblemForMobile"));
			params.add(new BasicNameValuePair("problemTitle", problemTitle));
			params.add(new BasicNameValuePair("problemContent", problemContent));

			// Unlike the account calls, this one passes an explicit base URL ending in "?" and
			// uses the two-argument form.
			resJO = XRNetwork.getResponseFromURL(
					"http://service.example/problemAction.do?", params);
		} catch (Exception e) {
		}

		return resJO;
	}

	/**
	 * 跟咨询师的回复 ?method=saveReplyForMobile&problemId&replyContent&replyType=1
	 * 
	 * @param problemId
	 * @param replyContent
	 * @return 服务器响应，失败时为null
	 */
	public static JSONObject saveConsultantReply(String problemId,
			String replyContent) {
		JSONObject resJO = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("method", "saveReplyForMobile"));
			params.add(new BasicNameValuePair("problemId", problemId));
			params.add(new BasicNameValuePair("replyContent", replyContent));
			// replyType is always "1" for replies sent through this method.
			params.add(new BasicNameValuePair("replyType", "1"));

			resJO = XRNetwork.getResponseFromURL(
					"http://service.example/problemAction.do?", params);
		} catch (Exception e) {
		}

		return resJO;
	}

	/**
	 * method=saveReply1ForMobile&rankingNo&replyContent
	 * 
	 * @param rankingNo
	 * @param replyContent
	 * @return 服务器响应，失败时为null
	 */
	public static JSONObject saveReply(String rankingNo, String replyContent) {
		JSONObject resJO = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			// This is a separate server operation from saveConsultantReply's "saveReplyForMobile",
			// and it is keyed by rankingNo rather than problemId.
			params.add(new BasicNameValuePair("method",
					"saveReply1ForMobile"));
			params.add(new BasicNameValuePair("rankingNo", rankingNo));
			params.add(new BasicNameValuePair("replyContent", replyContent));

			resJO = XRNetwork.getResponseFromURL(
					"http://service.example/problemAction.do?", params);
		} catch (Exception e) {
		}

		return resJO;
	}

	/**
	 * 查询用户点卡个人信息 method=getTelCardInfo
	 * 
	 * @return code为0时返回data，否则为null
	 */
	public static JSONObject getTelCardInfo() {
		JSONObject resData = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("method", "getTelCardInfo"));

			JSONObject jo = XRNetwork.getResponseFromURL("", params, "get");

			if (jo != null) {
				if (jo.getString("code").equals("0")) {
					// Only the "data" sub-object is returned, not the whole response, so callers
					// do not see the code.
					resData = jo.getJSONObject("data");
				} else {
					resData = null;
				}
			} else {
				resData = null;
			}
		} catch (Exception e) {
			resData = null;
		}

		return resData;
	}

	/**
	 * 查询用户点卡的通话记录 method=getCardTalkList
	 * 
	 * @return callInTime、callEndTime、callingNo、calledNo；失败时为null
	 */
	public static ArrayList<JSONObject> getCardTalkList() {
		ArrayList<JSONObject> resArrayList = null;

		try {
			resArrayList = new ArrayList<JSONObject>();
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("method", "getCardTalkList"));

			// This call passes "talk" as the third argument, where the other list queries pass
			// "get".
			JSONObject jo = XRNetwork.getResponseFromURL("", params, "talk");

			JSONArray data = jo.getJSONObject("data").getJSONArray("datalist");

			for (int i = 0; i < data.length(); i++) {
				JSONArray jaElement = data.getJSONArray(i);

				JSONObject newJo = new JSONObject();
				newJo.put("callInTime", jaElement.getString(0));
				newJo.put("callEndTime", jaElement.getString(1));
				newJo.put("callingNo", jaElement.getString(2));
				newJo.put("calledNo", jaElement.getString(3));
				resArrayList.add(newJo);
			}
		} catch (Exception e) {
			resArrayList = null;
		}

		return resArrayList;
	}

	/**
	 * 查询用户点卡购买记录 method=getCardRechargeInfo
	 * 
	 * @return ORDER_ID、MINUTE、MONEY、CREATE_TIME；失败时为null
	 */
	public static ArrayList<JSONObject> getCardRechargeInfo() {
		ArrayList<JSONObject> resArrayList = null;

		try {
			resArrayList = new ArrayList<JSONObject>();
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("method", "getCardRechargeInfo"));

			JSONObject jo = XRNetwork.getResponseFromURL("", params, "get");

			JSONArray data = jo.getJSONObject("data").getJSONArray("datalist");

			for (int i = 0; i < data.length(); i++) {
				JSONArray jaElement = data.getJSONArray(i);

				JSONObject newJo = new JSONObject();
				newJo.put("ORDER_ID", jaElement.getString(0));
				// Concatenating with "" turns whatever JSON type the column holds into a string,
				// e.g. a numeric 30 becomes "30"; column 1 is not read.
				newJo.put("MINUTE", "" + jaElement.get(2));
				newJo.put("MONEY", "" + jaElement.get(3));
				newJo.put("CREATE_TIME", "" + jaElement.get(4));
				resArrayList.add(newJo);
			}
		} catch (Exception e) {
			resArrayList = null;
		}

		return resArrayList;
	}

	/**
	 * 查询咨询师某日的时段信息 method=getConsultorDate&consultorId&startDate
	 * 
	 * @return 以小时 "0"~"23" 为键的时段状态；失败时为null
	 */
	public static JSONObject getTimesWithConsultorId(String consultantId,
			String consultationDate) {
		// The result starts as an empty object and becomes null only when an exception is thrown.
		JSONObject resJO = new JSONObject();
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("method", "getConsultorDate"));
			params.add(new BasicNameValuePair("consultorId", consultantId));
			params.add(new BasicNameValuePair("startDate", consultationDate));

			JSONObject jo = XRNetwork.getResponseFromURL("", params, "get");

			// Only the first datalist row is used; its entries are read as the 24 hourly slots.
			JSONArray data = jo.getJSONObject("data").getJSONArray("datalist")
					.getJSONArray(0);

			resJO.put("0", data.get(0).toString());
			// Keys are "0" through "23". A row with fewer than 24 entries makes get throw, and the
			// whole result becomes null.
			for (int i = 0; i < 24; i++) {
				resJO.put(i + "", data.get(i).toString());
			}
		} catch (Exception e) {
			resJO = null;
		}

		return resJO;
	}

	/**
	 * 自動恢復登錄
	 * 
	 * @param context
	 * @return 登录成功时为true
	 */
	public static boolean autoLogin(Context context) {
		boolean bReturn = false;
		// Missing credentials default to empty strings and are still sent if the "hasLogin" flag
		// is "YES".
		SharedPreferences settings = context.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
		String username = settings.getString("username", "");
		String password = settings.getString("password", "");

		// 已退出登录时不再自动登录
		if (!settings.getString("hasLogin", "").equals("YES")) {
			return bReturn;
		}
		// Without a connection, the network error is shown and false is returned without trying to
		// log in.
		if (!XRNetwork.isNetworkConnected(context)) {
			XRNetwork.showNetworkError(context);
		} else {
			// The stored password is passed to XRNetwork.login as it was saved.
			JSONObject jsonObj = XRNetwork.login(username, password);
			if (jsonObj != null) {
				try {
					// Only code "0" counts as success. A JSONException is swallowed and leaves
					// false, and this method does not itself set the static hasLogin or
					// userProfile fields.
					if (jsonObj.getString("code").equals("0"))
						bReturn = true;
				} catch (JSONException e) {
				}
			}
		}

		return bReturn;
	}
}
