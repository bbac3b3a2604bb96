// Part of the stand-in for the app's web service (see ServiceStub); not the real service.
package stub;

import java.util.LinkedHashMap;
import java.util.Map;

/** The service's user accounts, seeded from stubs/data/users.tsv, kept in memory. */
class Users {
	/** One account; profile holds the fields that login hands to the app. */
	static class User {
		String loginName;
		String password; // MD5
		final Map<String, Object> profile = new LinkedHashMap<>();
	}

	static final Map<String, User> byLoginName = new LinkedHashMap<>();
	static final String[] profileKeys = { "userAccount", "nikeName", "sex", "birthDate", "citizenKids",
			"emergContacter", "emergPhone", "isConsultor" };

	static {
		for (String[] r : ServiceStub.rows("users.tsv")) {
			User u = new User();
			u.loginName = r[0];
			u.password = r[2];
			u.profile.put("userAccount", r[1]);
			for (int i = 1; i < profileKeys.length; i++) {
				u.profile.put(profileKeys[i], r[i + 2]);
			}
			byLoginName.put(u.loginName, u);
		}
	}

	/** The user of the request's session, or null. */
	static User of(ServiceStub.Call call) {
		String name = call.user();
		return name == null ? null : byLoginName.get(name);
	}

	/** login: loginName and userPwd (MD5); opens a session and hands back the profile. */
	static void login(ServiceStub.Call call) throws Exception {
		User u = byLoginName.get(call.param("loginName"));
		if (u == null || !u.password.equals(call.param("userPwd"))) {
			call.json("-1", "用户名或密码错误", null);
			return;
		}
		call.startSession(u.loginName);
		call.json("0", "登录成功", u.profile);
	}
}
