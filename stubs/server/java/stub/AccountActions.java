// Part of the stand-in for the app's web service (see ServiceStub); not the real service.
package stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Account actions besides login: sign-up, check codes, password reset and change, profile, and
 * the phone card (stubs/data/cards/: cards.tsv, recharges.tsv, calls.tsv).
 */
public class AccountActions {
	/**
	 * Where text messages and mails go: printed to stdout and kept here, one line each, e.g.
	 * "[SMS to 13800000001] 验证码 123456".
	 */
	public static final List<String> outbox = new CopyOnWriteArrayList<>();
	// "1:" + mobile (sign-up) or "2:" + mobile/e-mail (reset) -> the code sent
	static final Map<String, String> codes = new ConcurrentHashMap<>();
	static final Random random = new Random();

	private static void send(String line) {
		System.out.println(line);
		outbox.add(line);
	}

	private static String newCode(String key) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(key, code);
		return code;
	}

	/** The user of the request's session; replies the refusal and gives null when there is none. */
	static Users.User sessionUser(ServiceStub.Call call) throws Exception {
		Users.User u = Users.of(call);
		if (u == null) {
			call.json("-2", "请先登录", null);
		}
		return u;
	}

	static Users.User byAccount(String account) {
		for (Users.User u : Users.byLoginName.values()) {
			if (u.profile.get("userAccount").equals(account)) {
				return u;
			}
		}
		return null;
	}

	/** getMobileCheckCode: mobileNo, type "1" sign-up (number must be free), "2" reset (number must be known). */
	static void mobileCheckCode(ServiceStub.Call call) throws Exception {
		String mobile = call.param("mobileNo");
		String type = call.param("type");
		boolean known = Users.byLoginName.containsKey(mobile);
		if ("1".equals(type) && known) {
			call.json("-1", "该手机号码已注册", null);
		} else if ("2".equals(type) && !known) {
			call.json("-1", "该手机号码尚未注册", null);
		} else if (!"1".equals(type) && !"2".equals(type)) {
			call.json("-1", "参数错误", null);
		} else {
			send("[SMS to " + mobile + "] 验证码 " + newCode(type + ":" + mobile));
			call.json("0", "验证码已发送", null);
		}
	}

	/** getCheckCode: loginName (e-mail); sends the reset mail with its code. */
	static void mailCheckCode(ServiceStub.Call call) throws Exception {
		String mail = call.param("loginName");
		if (!Users.byLoginName.containsKey(mail)) {
			call.json("-1", "该邮箱尚未注册", null);
			return;
		}
		send("[Mail to " + mail + "] 重置密码验证码 " + newCode("2:" + mail));
		call.json("0", "重置密码邮件已发送", null);
	}

	/** userRegister: loginName, userAccount, userPwd (MD5), checkCode (mobile sign-up only). */
	static void register(ServiceStub.Call call) throws Exception {
		String name = call.param("loginName");
		String account = call.param("userAccount");
		boolean mobile = name.indexOf('@') < 0;
		if (Users.byLoginName.containsKey(name)) {
			call.json("-1", mobile ? "该手机号码已注册" : "该邮箱已注册", null);
		} else if (byAccount(account) != null) {
			call.json("-1", "该用户名已被使用", null);
		} else if (mobile && !codes.remove("1:" + name, String.valueOf(call.param("checkCode")))) {
			call.json("-1", "验证码错误", null);
		} else {
			Users.User u = new Users.User();
			u.loginName = name;
			u.password = call.param("userPwd");
			for (String key : Users.profileKeys) {
				u.profile.put(key, "");
			}
			u.profile.put("userAccount", account);
			u.profile.put("nikeName", account);
			u.profile.put("isConsultor", "0");
			Users.byLoginName.put(name, u);
			call.json("0", "注册成功", null);
		}
	}

	/** resetPwd: checkCode, newPwd (MD5), loginName. */
	static void resetPassword(ServiceStub.Call call) throws Exception {
		Users.User u = Users.byLoginName.get(call.param("loginName"));
		if (u == null) {
			call.json("-1", "用户不存在", null);
		} else if (!codes.remove("2:" + u.loginName, String.valueOf(call.param("checkCode")))) {
			call.json("-1", "验证码错误", null);
		} else {
			u.password = call.param("newPwd");
			call.json("0", "密码已重置", null);
		}
	}

	/** modifyPwd: oldPwd, newPwd (MD5), in the session. */
	static void modifyPassword(ServiceStub.Call call) throws Exception {
		Users.User u = sessionUser(call);
		if (u == null) {
			return;
		}
		if (!u.password.equals(call.param("oldPwd"))) {
			call.json("-1", "原密码错误", null);
			return;
		}
		u.password = call.param("newPwd");
		call.json("0", "密码修改成功", null);
	}

	/** updateUserInfo: the profile fields, in the session; the next login hands them back. */
	static void updateUserInfo(ServiceStub.Call call) throws Exception {
		Users.User u = sessionUser(call);
		if (u == null) {
			return;
		}
		for (String key : new String[] { "nikeName", "sex", "birthDate", "citizenKids", "emergContacter",
				"emergPhone" }) {
			if (call.param(key) != null) {
				u.profile.put(key, call.param(key));
			}
		}
		call.json("0", "保存成功", null);
	}

	/** The card row [loginName, cardNo, startTime, voiceStatus, cardPoints] of the user, or null. */
	static String[] card(Users.User u) {
		for (String[] r : ServiceStub.rows("cards/cards.tsv")) {
			if (r[0].equals(u.loginName)) {
				return r;
			}
		}
		return null;
	}

	/** getTelCardInfo: {cardNo, startTime, voiceStatus, cardPoints} of the session's user. */
	static void telCardInfo(ServiceStub.Call call) throws Exception {
		Users.User u = sessionUser(call);
		if (u == null) {
			return;
		}
		String[] c = card(u);
		if (c == null) {
			call.json("-1", "您还没有通信卡", null);
			return;
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("cardNo", c[1]);
		data.put("startTime", c[2]);
		data.put("voiceStatus", c[3]);
		data.put("cardPoints", Integer.parseInt(c[4]));
		call.json("0", "", data);
	}

	/** getCardRechargeInfo: rows [ORDER_ID, cardNo, MINUTE, MONEY, CREATE_TIME]. */
	static void cardRechargeInfo(ServiceStub.Call call) throws Exception {
		cardRows(call, "cards/recharges.tsv", true);
	}

	/** getCardTalkList: rows [callInTime, callEndTime, callingNo, calledNo]. */
	static void cardTalkList(ServiceStub.Call call) throws Exception {
		cardRows(call, "cards/calls.tsv", false);
	}

	private static void cardRows(ServiceStub.Call call, String file, boolean recharge) throws Exception {
		Users.User u = sessionUser(call);
		if (u == null) {
			return;
		}
		String[] c = card(u);
		if (c == null) {
			call.json("-1", "您还没有通信卡", null);
			return;
		}
		List<Object[]> rows = new ArrayList<>();
		for (String[] r : ServiceStub.rows(file)) {
			if (r[0].equals(c[1])) {
				rows.add(recharge ? new Object[] { r[1], r[0], Integer.parseInt(r[2]), Integer.parseInt(r[3]), r[4] }
						: new Object[] { r[1], r[2], r[3], r[4] });
			}
		}
		call.json("0", "", ServiceStub.page(rows, 1, rows.size()));
	}
}
