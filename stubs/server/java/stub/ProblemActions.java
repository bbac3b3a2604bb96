// Part of the stand-in for the app's web service (see ServiceStub); not the real service.
package stub;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Consultation questions (problemAction.do): the question list, a question's answers with their
 * nested replies, asking, a consultant's answer and a reply under an answer. Seeded from
 * stubs/data/problems/, kept in memory. Lists page by time: "down" = older than date, newest first;
 * "up" = newer than date, nearest first; code "-9999" when there is no (more) row.
 */
class ProblemActions {
	static class Problem {
		int id, readNum;
		String createTime, account, title, content;
	}

	static class Answer {
		int rankingNo, problemId;
		String createTime, consultorName, level, content;
		final List<Object[]> replies = new ArrayList<>(); // [id, content, date, date, account, level], newest first
	}

	static final List<Problem> problems = new ArrayList<>(); // newest first
	static final List<Answer> answers = new ArrayList<>(); // newest first
	static final Map<String, String> levels = new LinkedHashMap<>();
	static int lastId;
	static long lastTime;

	static {
		for (String[] r : ServiceStub.rows("problems/consultors.tsv")) {
			levels.put(r[0], r[1]);
		}
		for (String[] r : ServiceStub.rows("problems/problems.tsv")) {
			Problem p = new Problem();
			p.id = Integer.parseInt(r[0]);
			p.createTime = r[1];
			p.readNum = Integer.parseInt(r[2]);
			p.account = r[3];
			p.title = r[4];
			p.content = r[5];
			problems.add(p);
			lastId = Math.max(lastId, p.id);
		}
		problems.sort((a, b) -> b.createTime.compareTo(a.createTime));
		// answers.tsv: id, problemId, answerNo (for a reply), createTime, author loginName, content
		for (String[] r : ServiceStub.rows("problems/answers.tsv")) {
			Users.User u = Users.byLoginName.get(r[4]);
			int id = Integer.parseInt(r[0]);
			lastId = Math.max(lastId, id);
			if (r[2].isEmpty()) {
				answers.add(answer(id, Integer.parseInt(r[1]), r[3], u, r[5]));
			} else {
				answer(Integer.parseInt(r[2])).replies.add(0, reply(id, r[3], u, r[5]));
			}
		}
		answers.sort((a, b) -> b.createTime.compareTo(a.createTime));
	}

	static Answer answer(int id, int problemId, String time, Users.User u, String content) {
		Answer a = new Answer();
		a.rankingNo = id;
		a.problemId = problemId;
		a.createTime = time;
		a.consultorName = (String) u.profile.get("nikeName");
		a.level = levels.getOrDefault(u.loginName, "");
		a.content = content;
		return a;
	}

	static Object[] reply(int id, String time, Users.User u, String content) {
		return new Object[] { id, content, time, time, u.profile.get("userAccount"), levels.getOrDefault(u.loginName, "") };
	}

	static Answer answer(int rankingNo) {
		for (Answer a : answers) {
			if (a.rankingNo == rankingNo) {
				return a;
			}
		}
		return null;
	}

	/** A new row's time: now, and always after the last one handed out. */
	static String now() {
		lastTime = Math.max(System.currentTimeMillis() / 1000 * 1000, lastTime + 1000);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(lastTime));
	}

	/** The page of rows (newest first) next to date in the direction; "up" rows nearest first. */
	static <T> List<T> page(List<T> all, List<String> times, ServiceStub.Call call) {
		boolean up = "up".equals(call.param("direction"));
		Timestamp date = Timestamp.valueOf(call.param("date"));
		int size = Integer.parseInt(call.param("pageSize"));
		List<T> page = new ArrayList<>();
		for (int i = 0; i < all.size(); i++) {
			int k = up ? all.size() - 1 - i : i;
			int cmp = Timestamp.valueOf(times.get(k)).compareTo(date);
			if (page.size() < size && (up ? cmp > 0 : cmp < 0)) {
				page.add(all.get(k));
			}
		}
		return page;
	}

	static void reply(ServiceStub.Call call, List<Object[]> rows, int total) throws Exception {
		if (rows.isEmpty()) {
			call.json("-9999", "没有更多数据了", ServiceStub.page(rows, 1, total));
		} else {
			call.json("0", "", ServiceStub.page(rows, (total + 4) / 5, total));
		}
	}

	/** getProblemListForMobile: pageSize, direction, date, login=1 for the session user's own. */
	static synchronized void problemList(ServiceStub.Call call) throws Exception {
		List<Problem> list = problems;
		if ("1".equals(call.param("login"))) {
			Users.User u = Users.of(call);
			if (u == null) {
				call.json("-1", "请先登录", null);
				return;
			}
			list = new ArrayList<>();
			for (Problem p : problems) {
				if (p.account.equals(u.profile.get("userAccount"))) {
					list.add(p);
				}
			}
		}
		List<String> times = new ArrayList<>();
		list.forEach(p -> times.add(p.createTime));
		List<Object[]> rows = new ArrayList<>();
		for (Problem p : page(list, times, call)) {
			int replyNum = 0;
			for (Answer a : answers) {
				replyNum += a.problemId == p.id ? 1 : 0;
			}
			rows.add(new Object[] { p.id, "", p.title, p.content, p.createTime, "", p.account, replyNum, p.readNum });
		}
		reply(call, rows, list.size());
	}

	/** getProblemForMobile: a question's answers; the opening fetch (date ahead of now) counts a read. */
	static synchronized void answerList(ServiceStub.Call call) throws Exception {
		Problem p = problem(call.param("problemId"));
		if (p == null) {
			call.json("-1", "问题不存在", null);
			return;
		}
		if (Timestamp.valueOf(call.param("date")).getTime() > System.currentTimeMillis()) {
			p.readNum++;
		}
		List<Answer> list = new ArrayList<>();
		List<String> times = new ArrayList<>();
		for (Answer a : answers) {
			if (a.problemId == p.id) {
				list.add(a);
				times.add(a.createTime);
			}
		}
		List<Answer> page = page(list, times, call);
		if ("up".equals(call.param("direction"))) {
			Collections.reverse(page); // AnswerListActivity puts the batch as it is before the others
		}
		List<Object[]> rows = new ArrayList<>();
		for (Answer a : page) {
			rows.add(new Object[] { a.rankingNo, a.content, a.createTime, "", a.consultorName, a.rankingNo, a.level, a.replies });
		}
		reply(call, rows, list.size());
	}

	static Problem problem(String id) {
		for (Problem p : problems) {
			if (String.valueOf(p.id).equals(id)) {
				return p;
			}
		}
		return null;
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** addProblemForMobile: problemTitle, problemContent, in the session. */
	static synchronized void addProblem(ServiceStub.Call call) throws Exception {
		Users.User u = Users.of(call);
		if (u == null) {
			call.json("-1", "请先登录", null);
		} else if (blank(call.param("problemTitle")) || blank(call.param("problemContent"))) {
			call.json("-1", "标题和内容不能为空", null);
		} else {
			Problem p = new Problem();
			p.id = ++lastId;
			p.createTime = now();
			p.account = (String) u.profile.get("userAccount");
			p.title = call.param("problemTitle");
			p.content = call.param("problemContent");
			problems.add(0, p);
			call.json("0", "提交成功", null);
		}
	}

	/** saveReplyForMobile: a consultant's answer (problemId, replyContent, replyType). */
	static synchronized void saveAnswer(ServiceStub.Call call) throws Exception {
		Users.User u = Users.of(call);
		Problem p = problem(call.param("problemId"));
		if (u == null) {
			call.json("-1", "请先登录", null);
		} else if (!"1".equals(u.profile.get("isConsultor"))) {
			call.json("-1", "只有咨询师才能回答问题", null);
		} else if (p == null || blank(call.param("replyContent"))) {
			call.json("-1", "问题不存在或回复内容为空", null);
		} else {
			answers.add(0, answer(++lastId, p.id, now(), u, call.param("replyContent")));
			call.json("0", "回复成功", null);
		}
	}

	/** saveReply1ForMobile: a reply under the answer rankingNo (replyContent), in the session. */
	static synchronized void saveReply(ServiceStub.Call call) throws Exception {
		Users.User u = Users.of(call);
		Answer a = null;
		try {
			a = answer(Integer.parseInt(call.param("rankingNo")));
		} catch (NumberFormatException e) {
		}
		if (u == null) {
			call.json("-1", "请先登录", null);
		} else if (a == null || blank(call.param("replyContent"))) {
			call.json("-1", "回答不存在或回复内容为空", null);
		} else {
			a.replies.add(0, reply(++lastId, now(), u, call.param("replyContent")));
			call.json("0", "回复成功", null);
		}
	}
}
