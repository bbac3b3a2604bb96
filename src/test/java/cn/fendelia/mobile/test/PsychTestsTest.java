/*
 * Robolectric tests of the psychological-test screens, run in native graphics mode so that row
 * images decode into bitmaps whose pixels can be read. TestsActivity is started with an optional
 * testType extra, and the test waits until its list shows or it finishes. Rows open
 * TestQuestionsActivity, the drawer opens other types or other screens, and a failed list starts
 * ErrorActivity, whose retry replays the latest failing type. Answers chosen on the question list
 * reach TestResultActivity as a list of strings. started() reads the application's queue, so it
 * sees intents started by any activity.
 */
package cn.fendelia.mobile.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fendelia.mobile.test.activity.ConsultantListActivity;
import cn.fendelia.mobile.test.activity.ErrorActivity;
import cn.fendelia.mobile.test.activity.MoreListActivity;
import cn.fendelia.mobile.test.activity.QuestionListActivity;
import cn.fendelia.mobile.test.activity.TestQuestionsActivity;
import cn.fendelia.mobile.test.activity.TestResultActivity;
import cn.fendelia.mobile.test.activity.TestsActivity;
import cn.fendelia.mobile.test.business.api.domain.Test;
import cn.fendelia.mobile.test.support.AppTest;
import cn.fendelia.mobile.test.support.Wait;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Psychological tests: list by type, drawer, answering, result, error and retry (stubs/data/tests). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PsychTestsTest extends AppTest {
	/**
	 * The annotation is written out in full because the simple name Test refers to the imported
	 * domain class.
	 */
	@org.junit.Test
	public void listsTheTestsOfTypeSevenWithTheirImages() {
		// With no testType extra, the screen shows the title and the two tests of type 7.
		TestsActivity a = tests(null);
		assertEquals("性格分析", text(a, R.id.txtTitle));
		ListView lv = (ListView) a.findViewById(R.id.lv_test_list);
		assertEquals(2, lv.getCount());
		View row = lv.getChildAt(1);
		assertEquals("2、你的做事风格", ((TextView) row.findViewById(R.id.tv_test_name)).getText().toString());
		assertEquals("遇事你更谨慎还是更果断", ((TextView) row.findViewById(R.id.tv_test_desc)).getText().toString());
		// the rows' images come from the service: test 701 blue, 702 green
		Wait.until(() -> colour(lv, 0) == 0xFF4A90D9 && colour(lv, 1) == 0xFF5CB85C);

		// Clicking row 0 starts the question screen with that row's Test in the "test" extra.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent next = started();
		assertEquals(TestQuestionsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("701", ((Test) next.getParcelableExtra("test")).getId());
	}

	@org.junit.Test
	public void drawerTypeRowOpensThatTypeAndHeadingRowDoesNothing() {
		TestsActivity a = tests("7");
		View menu = a.findViewById(R.id.ll_menu);
		// The drawer is hidden until the menu button is clicked.
		assertFalse(menu.isShown());
		a.findViewById(R.id.llMenu).performClick();
		assertTrue(menu.isShown());
		ListView lv = (ListView) a.findViewById(R.id.lv_menu_list);
		// The drawer has one row for each entry of Util.getMenuList, headings included.
		assertEquals(Util.getMenuList().size(), lv.getCount());

		lv.getAdapter().getView(0, null, lv).performClick(); // 性格测试 (heading)
		// started() gives null when nothing has been started since the last read.
		assertNull(started());
		assertFalse(a.isFinishing());

		lv.getAdapter().getView(2, null, lv).performClick(); // 职业倾向 (type 8)
		Intent next = started();
		assertEquals(TestsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("8", next.getStringExtra("testType"));
		// A type row replaces this screen: the new one gets testType "8", and this one finishes.
		assertTrue(a.isFinishing());
		// Type 8 lists a single test.
		assertEquals(1, ((ListView) tests("8").findViewById(R.id.lv_test_list)).getCount());
	}

	@org.junit.Test
	public void drawerIconsOpenQuestionsCloudConsultantsAndMore() {
		TestsActivity a = tests("9");
		assertEquals("爱情测试", text(a, R.id.txtTitle));
		// Each icon starts its own screen; started() removes each intent it returns, so every
		// check sees the intent of its own click.
		a.findViewById(R.id.imgConsultation).performClick();
		assertEquals(QuestionListActivity.class.getName(), started().getComponent().getClassName());
		a.findViewById(R.id.imgCloud).performClick();
		Intent cloud = started();
		assertEquals(ConsultantListActivity.class.getName(), cloud.getComponent().getClassName());
		assertEquals("cloud", cloud.getStringExtra("queryType"));
		a.findViewById(R.id.imgSetting).performClick();
		assertEquals(MoreListActivity.class.getName(), started().getComponent().getClassName());
	}

	@org.junit.Test
	public void backAsksBeforeClosing() {
		TestsActivity a = tests("7");
		// Back only shows a confirmation. idle runs the work posted by a dialog button before the
		// check: negative keeps the screen, positive finishes it.
		a.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(a.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(a.isFinishing());

		a.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
	}

	@org.junit.Test
	public void failedListShowsErrorAndRetryReplaysTheLatestFailure() {
		// types the service does not know: the list fails, twice with other extras
		assertTrue(tests("13").isFinishing());
		// Drops type 13's error intent, so the next read returns the one for type 14.
		started();
		assertTrue(tests("14").isFinishing());
		Intent error = started();
		assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());

		ErrorActivity e = Robolectric.buildActivity(ErrorActivity.class, error).setup().get();
		// Retry starts TestsActivity again with type 14, the latest failure rather than the first
		// one, and finishes the error screen.
		e.findViewById(R.id.bt_retry).performClick();
		Intent replay = started();
		assertEquals(TestsActivity.class.getName(), replay.getComponent().getClassName());
		assertEquals("14", replay.getStringExtra("testType"));
		assertTrue(e.isFinishing());
	}

	@org.junit.Test
	public void answeringAllQuestionsOpensTheResultWithTheAnswers() {
		TestQuestionsActivity q = questions();
		assertEquals("内向还是外向", text(q, R.id.tv_test_name));
		// Question 0 option 1 and question 1 option 2 give the ids 70112 and 70123: the test id
		// followed by the question and option numbers, counted from 1.
		option(q, 0, 1).performClick();
		option(q, 1, 2).performClick();
		q.findViewById(R.id.llSubmit).performClick();

		Intent next = started();
		assertEquals(TestResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("701", ((Test) next.getParcelableExtra("test")).getId());
		// The ids are compared as sets, so their order in the extra does not matter.
		assertEquals(new HashSet<>(Arrays.asList("70112", "70123")),
				new HashSet<>(next.getStringArrayListExtra("answers")));
		assertTrue(q.isFinishing());
	}

	@org.junit.Test
	public void resultShowsTheBandOfTheScoreAndCloudOpensConsultants() {
		// The result intent is built directly from test 701 and two answer ids, without going
		// through the question screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestResultActivity.class)
				.putExtra("test", test701()).putStringArrayListExtra("answers",
						new ArrayList<>(Arrays.asList("70111", "70123")));
		TestResultActivity r = Robolectric.buildActivity(TestResultActivity.class, intent).setup().get();
		// The result view only appears after the screen has loaded, so the test waits for it to
		// exist.
		Wait.until(() -> r.findViewById(R.id.tv_test_result) != null);
		assertEquals("中间型", text(r, R.id.tv_test_result));
		assertEquals("你在独处和社交之间收放自如。", text(r, R.id.tv_test_result_desc));

		r.findViewById(R.id.btnCloud).performClick();
		Intent cloud = started();
		assertEquals(ConsultantListActivity.class.getName(), cloud.getComponent().getClassName());
		assertEquals("cloud", cloud.getStringExtra("queryType"));
	}

	@org.junit.Test
	public void aQuestionKeepsOneOptionAndAChosenOneClearsOnSecondClick() {
		TestQuestionsActivity q = questions();
		// Choosing option 2 after option 0 unchecks option 0 and leaves the other question's
		// options as they were.
		option(q, 0, 0).performClick();
		option(q, 0, 2).performClick();
		assertFalse(option(q, 0, 0).isChecked());
		assertTrue(option(q, 0, 2).isChecked());
		assertFalse(option(q, 1, 2).isChecked());

		// Clicking the chosen option again leaves the question with no answer.
		option(q, 0, 2).performClick();
		assertFalse(option(q, 0, 2).isChecked());
	}

	@org.junit.Test
	public void submitWithAnUnansweredQuestionIsRefused() {
		TestQuestionsActivity q = questions();
		// Only question 1 is answered, so question 0 blocks the submit: a toast is shown and
		// nothing is started.
		option(q, 1, 0).performClick();
		q.findViewById(R.id.llSubmit).performClick();
		assertEquals(q.getString(R.string.msg_test_question_notanswerd), ShadowToast.getTextOfLatestToast());
		assertNull(started());
		assertFalse(q.isFinishing());
	}

	/** TestsActivity of the type (null: no extra), once its list or its error has come. */
	private TestsActivity tests(String type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestsActivity.class);
		if (type != null) {
			intent.putExtra("testType", type);
		}
		TestsActivity a = Robolectric.buildActivity(TestsActivity.class, intent).setup().get();
		// The wait covers both outcomes, because a type that fails finishes the screen instead of
		// showing its list.
		Wait.until(() -> a.findViewById(R.id.lv_test_list) != null || a.isFinishing());
		return a;
	}

	/** The first test of type 7, opened from its row, with its questions loaded. */
	private TestQuestionsActivity questions() {
		// Row 0 of type 7 is test 701.
		ListView lv = (ListView) tests("7").findViewById(R.id.lv_test_list);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		// The question screen is built from the intent the row click started.
		TestQuestionsActivity q = Robolectric.buildActivity(TestQuestionsActivity.class, started()).setup().get();
		Wait.until(() -> q.findViewById(R.id.lv_test_question_list) != null);
		return q;
	}

	/** The check box of an option as the question's row currently shows it. */
	private CheckBox option(Activity q, int question, int option) {
		ListView lv = (ListView) q.findViewById(R.id.lv_test_question_list);
		// A new row is built from the adapter on each call, so its check box shows the state
		// recorded by earlier clicks.
		View row = lv.getAdapter().getView(question, null, lv);
		View cell = ((ViewGroup) row.findViewById(R.id.ll_options)).getChildAt(option);
		return (CheckBox) cell.findViewById(R.id.cb_test_question_option_lable);
	}

	private static Test test701() {
		Test t = new Test();
		t.setId("701");
		t.setName("内向还是外向");
		t.setImage("http://service.example/img/test701.png");
		return t;
	}

	private static int colour(ListView lv, int position) {
		Drawable d = ((ImageView) lv.getChildAt(position).findViewById(R.id.iv_test_image)).getDrawable();
		// The top-left pixel of the row's bitmap, or 0 while the image is not yet a
		// BitmapDrawable; the list test polls this until both rows have their colours.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(0, 0) : 0;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent started() {
		// Each call removes and returns the next intent started anywhere in the app, or null when
		// none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
