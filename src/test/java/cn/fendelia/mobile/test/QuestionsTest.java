/*
 * Robolectric tests of the consultation screens, working against the service's seeded questions.
 * Static helpers log in through XRNetwork, open screens, and wait for each load by watching the
 * latest dialog close. Rows are read from MyListView, whose adapter wraps the data rows between a
 * header that refreshes newer rows and a footer that loads older ones. The flows covered are the
 * paged list, switching to the user's own questions and the login this needs, asking a question,
 * answers with nested replies, consultant answers, and user replies. Each form's result is handed
 * back to the list screen with receiveResult, and the new row is then read from the list.
 */
package cn.fendelia.mobile.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import cn.fendelia.mobile.test.activity.AddProblemActivity;
import cn.fendelia.mobile.test.activity.AnswerListActivity;
import cn.fendelia.mobile.test.activity.QuestionListActivity;
import cn.fendelia.mobile.test.activity.ReplyActivity;
import cn.fendelia.mobile.test.activity.ReplyProblemActivity;
import cn.fendelia.mobile.test.activity.XRLoginActivity;
import cn.fendelia.mobile.test.business.impl.UserImpl;
import cn.fendelia.mobile.test.support.AppTest;
import cn.fendelia.mobile.test.support.Wait;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Consultation questions: the paged list, "my" questions, asking, answers, answering, replying. */
public class QuestionsTest extends AppTest {
	// seeded questions (stubs/data/problems/problems.tsv), newest first
	static final String Q12 = "晚上睡前总是胡思乱想", Q11 = "拖延症很严重", Q3 = "面试前紧张得手发抖", Q1 = "最近总是失眠怎么办";
	/**
	 * Long enough to pass the content checks; its first 49 characters are refused with the
	 * content-format message.
	 */
	static final String TEXT60 = "我最近工作压力很大，晚上总是睡不好，白天上班也没有精神，和家人说话也容易发脾气，不知道应该怎样调整自己的状态，想请老师给一些建议，谢谢。";
	static void login(String name, String pwd) {
		// A reply code of "0" means the login succeeded; any other code fails the test at this
		// point.
		assertEquals("0", XRNetwork.login(name, pwd).optString("code"));
	}

	static void user() {
		login("13800000001", "123456");
	}

	/** The background load of the screen is over (its progress dialog gone). */
	static void loaded() {
		// Each load is expected to show a progress dialog that becomes the latest dialog; the wait
		// ends when that dialog is dismissed.
		Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	static QuestionListActivity open() {
		QuestionListActivity a = Robolectric.setupActivity(QuestionListActivity.class);
		loaded();
		return a;
	}

	static <T extends Activity> T start(Class<T> c, Intent i) {
		// Checks that the intent targets c before building the activity from it.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static MyListView lv(Activity a) {
		// The answer screen and the question screen keep their lists under different ids.
		return (MyListView) a.findViewById(a instanceof AnswerListActivity ? R.id.answerList : R.id.consultationlist);
	}

	static int rows(MyListView lv) {
		// The wrapped adapter counts data rows only; the outer adapter's count also includes the
		// header and the footer.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Data row i (below the list's header). */
	static View row(MyListView lv, int i) {
		// Adapter position 0 is the header, so data row i sits at i + 1; for example, data row 0
		// is position 1.
		return lv.getAdapter().getView(i + 1, null, lv);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static List<String> column(MyListView lv, int id) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < rows(lv); i++) {
			l.add(text(row(lv, i), id));
		}
		return l;
	}

	/** Taps the list's header (0: newer) or footer (1: older) and waits for the load. */
	static void pull(MyListView lv, int updown) {
		// With 5 data rows, the adapter has 7 items, so the footer click uses position 6 and the
		// header click uses 0.
		lv.performItemClick(null, updown == 0 ? 0 : lv.getAdapter().getCount() - 1, 0);
		loaded();
	}

	static void loadAll(MyListView lv) {
		String none = lv.getContext().getString(R.string.pull_to_refresh_nomore_label);
		View foot = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		// The footer is the same view on every getView, so its label changes as pages load. At
		// most 10 older pages are loaded; the assertion then fails if the no-more label never
		// appeared.
		for (int n = 0; n < 10 && !text(foot, R.id.pull_to_refresh_text).equals(none); n++) {
			pull(lv, 1);
		}
		assertEquals(none, text(foot, R.id.pull_to_refresh_text));
	}

	static void pick(int item) {
		// Picks an item of the latest list dialog and waits for the load it starts.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		loaded();
	}

	/** Opens the question's answers from its row of the list, as a tap does. */
	AnswerListActivity answers(String title) {
		QuestionListActivity a = open();
		MyListView lv = lv(a);
		loadAll(lv);
		// All pages are loaded first so that the title is found wherever it is; the click position
		// is one past the data index because of the header.
		int i = column(lv, R.id.txtTitle).indexOf(title);
		lv.performItemClick(row(lv, i), i + 1, 0);
		// start checks that the intent targets AnswerListActivity before building the screen from
		// it.
		AnswerListActivity b = start(AnswerListActivity.class, shadowOf(a).getNextStartedActivity());
		loaded();
		return b;
	}

	/** Replier and text of each nested reply under an answer row. */
	static List<String> replies(View answer) {
		ViewGroup ll = answer.findViewById(R.id.ll_replylist);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < ll.getChildCount(); i++) {
			View v = ll.getChildAt(i);
			// Each child is either a TextView or a group whose first child is a TextView; the text
			// is taken from that view, and other views are skipped. Replier and reply text
			// alternate in the result.
			if (v instanceof ViewGroup || v instanceof TextView) {
				l.add(((TextView) (v instanceof ViewGroup ? ((ViewGroup) v).getChildAt(0) : v)).getText().toString());
			}
		}
		return l;
	}

	static String toast(Activity a, int id) {
		return a.getString(id);
	}

	/** Fills the form's views that exist, taps submit; returns the latest toast. */
	static String submit(Activity a, String title, String content) {
		EditText t = a.findViewById(R.id.editTitle);
		if (t != null) {
			t.setText(title);
		}
		((EditText) a.findViewById(R.id.editContent)).setText(content);
		// Resetting means a submit that shows no toast returns null instead of an older message.
		ShadowToast.reset();
		a.findViewById(R.id.llSubmit).performClick();
		// Running the main looper makes sure the toast of this submit has been shown before it is
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void listShowsNewestFiveRefreshesNewerAndLoadsOlder() throws Exception {
		MyListView lv = lv(open());
		// The first page has five rows; one older page adds five more and keeps the first five on
		// top in the same order.
		assertEquals(5, rows(lv));
		List<String> first = column(lv, R.id.txtTitle);
		pull(lv, 1);
		assertEquals(10, rows(lv));
		assertEquals(first, column(lv, R.id.txtTitle).subList(0, 5));
		loadAll(lv);
		List<String> seeded = column(lv, R.id.txtTitle);
		// Only the seeded titles are kept, so questions added by other tests do not affect the
		// order check.
		seeded.retainAll(Arrays.asList(Q1, Q3, Q11, Q12));
		assertEquals(Arrays.asList(Q12, Q11, Q3, Q1), seeded);
		List<String> dates = column(lv, R.id.txtCreateTime);
		List<String> sorted = new ArrayList<>(dates);
		// The shown creation times must already be in descending order, newest first.
		sorted.sort((x, y) -> y.compareTo(x));
		assertEquals(sorted, dates);

		// two newer questions: the refresh puts both on top, newest first
		user();
		// nanoTime keeps the titles unique across runs; the second question is asked later, so it
		// must head the list after the refresh.
		assertEquals("0", UserImpl.addProblem("先问的问题" + System.nanoTime(), TEXT60).getString("code"));
		String later = "后问的问题" + System.nanoTime();
		UserImpl.addProblem(later, TEXT60);
		int n = rows(lv);
		pull(lv, 0);
		assertEquals(n + 2, rows(lv));
		assertEquals(later, text(row(lv, 0), R.id.txtTitle));
		assertTrue(text(row(lv, 1), R.id.txtTitle).startsWith("先问的问题"));
		// A second refresh with nothing new leaves the count at n + 2, so no row is added twice.
		pull(lv, 0);
		assertEquals(n + 2, rows(lv));
	}

	@Test
	public void subtitleSwitchesToMyQuestions() {
		user();
		QuestionListActivity a = open();
		a.findViewById(R.id.txtSubTitle).performClick();
		// Item 1 of the subtitle dialog is the user's own questions; item 0 is all questions.
		pick(1);
		assertEquals("我的咨询", text(a.getWindow().getDecorView(), R.id.txtSubTitle));
		MyListView lv = lv(a);
		loadAll(lv);
		assertTrue(column(lv, R.id.txtTitle).containsAll(Arrays.asList(Q12, Q3)));
		// Every row of the user's own questions carries the logged-in account.
		for (String account : column(lv, R.id.txtRongkerAccount)) {
			assertEquals("zhangsan", account);
		}
		a.findViewById(R.id.imgSecretTypeMore).performClick();
		pick(0);
		assertEquals("所有咨询", text(a.getWindow().getDecorView(), R.id.txtSubTitle));
		loadAll(lv);
		assertTrue(column(lv, R.id.txtRongkerAccount).contains("xiaoyu"));
	}

	@Test
	public void myQuestionsNeedLogin() {
		QuestionListActivity a = open();
		a.findViewById(R.id.txtSubTitle).performClick();
		pick(1);
		// Without a login, choosing the user's own questions starts the login screen, and the
		// subtitle stays on all questions.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(XRLoginActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("所有咨询", text(a.getWindow().getDecorView(), R.id.txtSubTitle));
		// back from a successful login: "my" questions
		user();
		// The login screen's OK result is replayed here, and the list then switches to the user's
		// own questions.
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent());
		loaded();
		assertEquals("我的咨询", text(a.getWindow().getDecorView(), R.id.txtSubTitle));
		assertEquals("zhangsan", text(row(lv(a), 0), R.id.txtRongkerAccount));
		// an expired session whose auto-login fails ends the refresh it stops
		ReflectionHelpers.setStaticField(XRNetwork.class, "lastAccessTime", 0L);
		pull(lv(a), 0);
		assertEquals("出现异常,请重新登录!", ShadowToast.getTextOfLatestToast());
		// The header at position 0 must have hidden its progress indicator, which shows that the
		// stopped refresh has ended.
		assertEquals(View.GONE, lv(a).getAdapter().getView(0, null, lv(a)).findViewById(R.id.pull_to_refresh_progress).getVisibility());
		// logged out, refreshing "my" questions asks for the login again
		XRNetwork.setSessionTimeout();
		pull(lv(a), 0);
		assertEquals(XRLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rowOpensItsAnswers() {
		MyListView lv = lv(open());
		View r = row(lv, 1);
		// Data row 1 is adapter position 2; the intent carries the row's title, content, account
		// and read count, plus a positive problem id.
		lv.performItemClick(r, 2, 0);
		Intent i = shadowOf((Activity) lv.getContext()).getNextStartedActivity();
		assertEquals(AnswerListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(text(r, R.id.txtTitle), i.getStringExtra("title"));
		assertEquals(text(r, R.id.txtContent), i.getStringExtra("content"));
		assertEquals(text(r, R.id.txtRongkerAccount), i.getStringExtra("rongkerAccount"));
		// The row shows the read count inside the label's parentheses.
		assertEquals(text(r, R.id.txtReadNum), "关注(" + i.getIntExtra("readNum", -1) + ")");
		assertTrue(i.getIntExtra("problemId", -1) > 0);
	}

	@Test
	public void askedQuestionHeadsTheList() {
		QuestionListActivity a = open();
		a.findViewById(R.id.llWrite).performClick();
		// Writing needs a login: the first click goes to the login screen, and the second, after
		// logging in, opens the form.
		assertEquals(XRLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		user();
		a.findViewById(R.id.llWrite).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		AddProblemActivity p = start(AddProblemActivity.class, i);
		// nanoTime modulo 1000 adds up to three digits, so that repeated runs ask different
		// titles.
		String title = "孩子沉迷手机游戏" + System.nanoTime() % 1000;
		submit(p, title, TEXT60);
		Wait.until(p::isFinishing);
		assertEquals(toast(p, R.string.msg_problemadd_success), ShadowToast.getTextOfLatestToast());
		// Passes the form's result code and intent back to the list, as the platform does when the
		// form finishes.
		shadowOf(a).receiveResult(i, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		loaded();
		assertEquals(title, text(row(lv(a), 0), R.id.txtTitle));
		assertEquals("zhangsan", text(row(lv(a), 0), R.id.txtRongkerAccount));
	}

	@Test
	public void askingChecksTitleAndContentLengths() {
		user();
		AddProblemActivity p = Robolectric.setupActivity(AddProblemActivity.class);
		String c49 = TEXT60.substring(0, 49);
		// One rule per submit: a blank title, a three-character title (the four-character one is
		// accepted), blank content, 49-character content, then an expired session; the form stays
		// open throughout.
		assertEquals(toast(p, R.string.msg_problem_title_invalid), submit(p, "  ", TEXT60));
		assertEquals(toast(p, R.string.msg_problem_title_invalidformat), submit(p, "睡不好", TEXT60));
		assertEquals(toast(p, R.string.msg_problem_content_invalid), submit(p, "睡不好觉", " "));
		assertEquals(toast(p, R.string.msg_problem_content_invalidformat), submit(p, "睡不好觉", c49));
		XRNetwork.setSessionTimeout();
		assertEquals(toast(p, R.string.msg_session_timeout), submit(p, "睡不好觉", TEXT60));
		assertFalse(p.isFinishing());
	}

	@Test
	public void answersShowNestedRepliesPageAndCountReads() {
		AnswerListActivity b = answers(Q12);
		MyListView lv = lv(b);
		assertEquals(Q12, text(row(lv, 0), R.id.txtTitle));
		// Three data rows: the question itself at row 0, then two answers.
		assertEquals(3, rows(lv));
		assertEquals("李老师(二级心理咨询师)", text(row(lv, 1), R.id.txtConsultant));
		assertTrue(text(row(lv, 1), R.id.txtContent).startsWith("另外建议固定起床时间"));
		assertEquals(Arrays.asList("lilaoshi(二级心理咨询师)", "可以试试腹式呼吸，把注意力放在呼吸上，想法出现时不去评判，只是让它过去，多练习几次就会好一些。",
				"zhangsan", "谢谢老师，写下来以后确实感觉轻松一些，但是躺下后还是会想，这种情况该怎么办？"), replies(row(lv, 2)));
		// six answers: five, then the oldest on "load more"
		lv = lv(answers(Q1));
		// One row for the question plus the newest five answers; loading older answers adds the
		// sixth, the oldest, at row 6.
		assertEquals(1 + 5, rows(lv));
		pull(lv, 1);
		assertEquals(1 + 6, rows(lv));
		assertTrue(text(row(lv, 6), R.id.txtContent).startsWith("先记录一周的睡眠日记"));
	}

	@Test
	public void onlyConsultantsAnswerAndTheAnswerShowsOnReturn() throws Exception {
		user();
		AnswerListActivity b = answers(Q3);
		b.findViewById(R.id.llWrite).performClick();
		// A plain user gets this toast; after logging in as the consultant, the same click opens
		// the answer form.
		assertEquals("只有咨询师才能直接回复!", ShadowToast.getTextOfLatestToast());
		login("13900000002", "consult123");
		b.findViewById(R.id.llWrite).performClick();
		Intent i = shadowOf(b).getNextStartedActivity();
		ReplyProblemActivity r = start(ReplyProblemActivity.class, i);
		assertEquals(toast(r, R.string.msg_problemreply_content_invalid), submit(r, null, " "));
		// Blank content and 501 characters are both refused before a valid answer is sent.
		assertEquals(toast(r, R.string.msg_consultant_problemreply_content_invalidformat), submit(r, null, "好".repeat(501)));
		submit(r, null, "面试前做几次深呼吸");
		Wait.until(r::isFinishing);
		shadowOf(b).receiveResult(i, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
		loaded();
		MyListView lv = lv(b);
		assertEquals("面试前做几次深呼吸", text(row(lv, 1), R.id.txtContent));
		assertEquals("李老师(二级心理咨询师)", text(row(lv, 1), R.id.txtConsultant));
		// answers given meanwhile come in on refresh, newest first
		UserImpl.saveConsultantReply(i.getStringExtra("problemId"), "先把可能的问题准备一下");
		UserImpl.saveConsultantReply(i.getStringExtra("problemId"), "面试时放慢语速");
		pull(lv, 0);
		// Rows 1 to 3, after the question row, newest first.
		assertEquals(Arrays.asList("面试时放慢语速", "先把可能的问题准备一下", "面试前做几次深呼吸"), column(lv, R.id.txtContent).subList(1, 4));
	}

	@Test
	public void expiredSessionLogsTheConsultantBackInAndSendsTheAnswer() {
		// The consultant logs in through the login screen instead of XRNetwork.login.
		AccountTest.loginOnScreen("13900000002", "consult123");
		AnswerListActivity b = answers("和同事相处不好");
		// The session is marked as expired before the write click and again before the submit, and
		// the answer must still arrive.
		ReflectionHelpers.setStaticField(XRNetwork.class, "lastAccessTime", 0L);
		b.findViewById(R.id.llWrite).performClick();
		Intent i = shadowOf(b).getNextStartedActivity();
		ReplyProblemActivity r = start(ReplyProblemActivity.class, i);
		ReflectionHelpers.setStaticField(XRNetwork.class, "lastAccessTime", 0L);
		submit(r, null, "试着先从一起吃午饭开始");
		Wait.until(r::isFinishing);
		shadowOf(b).receiveResult(i, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
		loaded();
		assertEquals("试着先从一起吃午饭开始", text(row(lv(b), 1), R.id.txtContent));
	}

	@Test
	public void replyShowsUnderItsAnswer() {
		AnswerListActivity b = answers(Q11);
		MyListView lv = lv(b);
		row(lv, 1).findViewById(R.id.btnReply).performClick();
		assertEquals(XRLoginActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		user();
		row(lv, 1).findViewById(R.id.btnReply).performClick();
		Intent i = shadowOf(b).getNextStartedActivity();
		ReplyActivity r = start(ReplyActivity.class, i);
		// Empty text and a four-character text are refused; the eight-character reply is sent.
		assertEquals(toast(r, R.string.msg_problemreply_content_invalid), submit(r, "", ""));
		assertEquals(toast(r, R.string.msg_problemreply_content_invalidformat), submit(r, "", "试试看吧"));
		submit(r, "", "我试试先做五分钟");
		Wait.until(r::isFinishing);
		shadowOf(b).receiveResult(i, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
		// Only the main looper is run here, with no wait on a progress dialog, before the reply is
		// read under its answer.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("zhangsan", "我试试先做五分钟"), replies(row(lv, 1)));
		// the service keeps it under that answer
		assertEquals(Arrays.asList("zhangsan", "我试试先做五分钟"), replies(row(lv(answers(Q11)), 1)));
	}
}
