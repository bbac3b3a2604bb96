/*
 * Robolectric tests of the life-index screen. A rating and a spinner choice are published, and the
 * result is saved as a row of the lifeindex SQLite table, sent through stub.LifeIndexActions and
 * recorded as today's publishDate in the "kelvin" preferences. After that, TestsActivity is
 * started. The tests also read rows back through the table screens opened from MoreListActivity,
 * and clear them with the delete entry. Helpers seed rows with insert and read them with saved,
 * each through a new DBOpenHelper database, while select and answer run the main looper so that
 * posted listeners act before the assertions.
 */
package cn.fendelia.mobile.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.fendelia.mobile.test.activity.MoreListActivity;
import cn.fendelia.mobile.test.activity.TestsActivity;
import cn.fendelia.mobile.test.support.AppTest;
import cn.fendelia.mobile.test.support.Wait;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LifeIndexTest extends AppTest {
	/**
	 * JUnit makes a new instance for each test method, so these fields are built again for every
	 * test.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The tests write userId and publishDate here before starting the activity, and read
	 * publishDate back after publishing.
	 */
	private final SharedPreferences kelvin = app.getSharedPreferences("kelvin", Context.MODE_PRIVATE);
	/**
	 * Timestamp.toString gives the form yyyy-mm-dd hh:mm:ss.f, so the first 10 characters are the
	 * day; for example, 2024-05-03 21:30:00.0 gives 2024-05-03.
	 */
	private final String today = new Timestamp(System.currentTimeMillis()).toString().substring(0, 10);

	@Test
	public void publishSavesSendsRemembersAndGoesOn() {
		// Rating 4 and spinner position 2; publish returns only once the activity is finishing, so
		// the row and the send can be checked straight away.
		PublishLifeIndexActivity a = publish(4, 2);
		String user = Util.getUserId(app);
		assertEquals(Arrays.asList(user + " 4 2 " + today), saved());
		// The published map holds a list of sends for each user id; each send is an array of the
		// rating as a double and the event position as an int.
		assertArrayEquals(new Object[] { 4.0, 2 },
				stub.LifeIndexActions.published.get(user).get(0));
		assertEquals(app.getString(R.string.lifeindexlocalok), ShadowToast.getTextOfLatestToast());
		// showedToast looks at every toast shown, so the failure message must never have appeared,
		// not just be absent from the latest one.
		assertFalse(ShadowToast.showedToast(app.getString(R.string.lifeindexsubmitfail)));
		assertStartedTests(a);
		// This stored date is what sameDayGoesStraightToTests uses to skip the form on the next
		// launch.
		assertEquals(today, kelvin.getString("publishDate", ""));
	}

	@Test
	public void buttonEnablesOnlyWithRatingAndEvent() {
		PublishLifeIndexActivity a = Robolectric.setupActivity(PublishLifeIndexActivity.class);
		View button = a.findViewById(R.id.publishLifeIndex);
		RatingBar rating = (RatingBar) a.findViewById(R.id.lifeIndex);
		Spinner event = (Spinner) a.findViewById(R.id.pressEvent);
		// The button starts disabled and needs both a nonzero rating and an event other than
		// position 0; one of them alone keeps it disabled.
		assertFalse(button.isEnabled());
		rating.setRating(3);
		assertFalse(button.isEnabled());
		select(event, 5);
		assertTrue(button.isEnabled());
		// Setting the rating back to 0 disables the button again, even with an event chosen.
		rating.setRating(0);
		assertFalse(button.isEnabled());
		rating.setRating(1);
		select(event, 0);
		assertFalse(button.isEnabled());
	}

	@Test
	public void spinnerHiddenWhileItsListIsOpenShowsAgainWhenItCloses() {
		ActivityController<PublishLifeIndexActivity> c = Robolectric.buildActivity(PublishLifeIndexActivity.class).setup();
		Spinner event = (Spinner) c.get().findViewById(R.id.pressEvent);
		// A down event at (1,1) with down time, event time and meta state all 0, which is enough
		// for the spinner to open its list.
		event.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(View.INVISIBLE, event.getVisibility());
		c.windowFocusChanged(false).windowFocusChanged(true); // its list opened and closed with no choice
		assertEquals(View.VISIBLE, event.getVisibility());
	}

	@Test
	public void sameDayGoesStraightToTests() {
		// commit writes synchronously, so the date is stored before the activity reads it in
		// setup.
		kelvin.edit().putString("publishDate", today).commit();
		PublishLifeIndexActivity a = Robolectric.setupActivity(PublishLifeIndexActivity.class);
		// The form's button is not found because the activity goes straight on without showing its
		// form.
		assertNull(a.findViewById(R.id.publishLifeIndex));
		assertTrue(a.isFinishing());
		assertStartedTests(a);
	}

	@Test
	public void refusedSubmitStillSavesLocally() {
		// 没有用户标识的提交被服务拒绝（"FALSE"）
		kelvin.edit().putString("userId", "").commit();
		// The empty userId ends up in the saved row as an empty first field, hence the leading
		// space, and the published map gets nothing under "".
		PublishLifeIndexActivity a = publish(5, 20);
		assertEquals(Arrays.asList(" 5 20 " + today), saved());
		assertNull(stub.LifeIndexActions.published.get(""));
		assertEquals(app.getString(R.string.lifeindexsubmitfail), ShadowToast.getTextOfLatestToast());
		assertStartedTests(a);
		// publishDate is still set although the send was refused, so the day counts as published.
		assertEquals(today, kelvin.getString("publishDate", ""));
	}

	@Test
	public void tableShowsThisUsersIndexesAndEventsNewestFirst() {
		String user = Util.getUserId(app);
		// Two rows for this user (on the 1st and the 3rd) and one for another user (on the 2nd);
		// only this user's rows appear, newest first, with the rating in the index table and the
		// event's label in the event table.
		insert(user, "2024-05-01 08:00:00.0", 3, 5);
		insert("someoneelse", "2024-05-02 08:00:00.0", 1, 1);
		insert(user, "2024-05-03 21:30:00.0", 5, 20);

		// openTable clicks the entry in a new MoreListActivity and builds TableActivity from the
		// intent it started, so the entry alone decides which table is shown.
		TableActivity indexes = openTable(R.id.ll_index);
		assertEquals(app.getString(R.string.xr_title_table), title(indexes));
		assertEquals(Arrays.asList("2024-05-03 5", "2024-05-01 3"), rows(indexes));

		TableActivity events = openTable(R.id.ll_event);
		assertEquals(app.getString(R.string.table_title_event), title(events));
		assertEquals(Arrays.asList("2024-05-03 t:家庭成员增加", "2024-05-01 e:亲人或朋友去世"), rows(events));
		// The back view finishes the table screen.
		events.findViewById(R.id.llBack).performClick();
		assertTrue(events.isFinishing());
	}

	@Test
	public void deleteAfterConfirmClearsRecords() {
		insert(Util.getUserId(app), "2024-05-01 08:00:00.0", 3, 5);
		// The delete entry asks for confirmation: the negative button keeps the one row, and the
		// positive one empties both the table and the index screen.
		MoreListActivity more = Robolectric.setupActivity(MoreListActivity.class);

		more.findViewById(R.id.ll_delete).performClick();
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, saved().size());

		more.findViewById(R.id.ll_delete).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Collections.emptyList(), saved());
		TableActivity table = openTable(R.id.ll_index);
		assertEquals(Collections.emptyList(), rows(table));
	}

	/**
	 * Sets the rating, then the event, then clicks; the button is only enabled once both are set,
	 * so the click is acted on. Finishing is awaited with Wait.until because it does not happen at
	 * once on the click.
	 */
	private PublishLifeIndexActivity publish(float rating, int event) {
		PublishLifeIndexActivity a = Robolectric.setupActivity(PublishLifeIndexActivity.class);
		((RatingBar) a.findViewById(R.id.lifeIndex)).setRating(rating);
		select((Spinner) a.findViewById(R.id.pressEvent), event);
		a.findViewById(R.id.publishLifeIndex).performClick();
		Wait.until(a::isFinishing);
		return a;
	}

	private static void select(Spinner spinner, int position) {
		spinner.setSelection(position);
		// The spinner's selection listener is posted to the main looper instead of being called
		// inside setSelection, so idle is needed before the button state can be checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void answer(int button) {
		// Clicks a button of the latest alert dialog, then idles so that the work the click posts
		// has run before the next check.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertStartedTests(PublishLifeIndexActivity a) {
		// getNextStartedActivity removes the intent it returns, so each started activity is
		// checked once.
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(TestsActivity.class.getName(), it.getComponent().getClassName());
	}

	private TableActivity openTable(int entry) {
		MoreListActivity more = Robolectric.setupActivity(MoreListActivity.class);
		more.findViewById(entry).performClick();
		Intent it = shadowOf(more).getNextStartedActivity();
		// Building from the started intent gives the table screen the same extras a real launch
		// would.
		return Robolectric.buildActivity(TableActivity.class, it).setup().get();
	}

	private static String title(TableActivity t) {
		return ((TextView) t.findViewById(R.id.txtTitle)).getText().toString();
	}

	private static List<String> rows(TableActivity t) {
		TableLayout table = (TableLayout) t.findViewById(R.id.tableLayout2);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < table.getChildCount(); i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			// Each row is reported as its first two cells, date and value, joined by a space, for
			// example "2024-05-03 5".
			rows.add(((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText());
		}
		return rows;
	}

	private SQLiteDatabase db() {
		// Opens the app's database file by DBOpenHelper.DB_NAME at version 1, so the rows seen are
		// the ones the activities write.
		return new DBOpenHelper(app, DBOpenHelper.DB_NAME, null, 1).getWritableDatabase();
	}

	private void insert(String user, String time, float index, int event) {
		SQLiteDatabase db = db();
		ContentValues values = new ContentValues();
		values.put(DBOpenHelper.USERID, user);
		values.put(DBOpenHelper.LIFEINDEX, index);
		values.put(DBOpenHelper.EVENTINDEX, event);
		// createtime keeps the full timestamp text; saved and the table rows compare only its
		// first 10 characters, the day.
		values.put(DBOpenHelper.CREATETIME, time);
		db.insert(DBOpenHelper.TABLE_NAME, null, values);
		db.close();
	}

	/** The lifeindex rows: "userid lifeindex eventindex day". */
	private List<String> saved() {
		SQLiteDatabase db = db();
		Cursor c = db.rawQuery("select userid, lifeindex, evnetindex, createtime from lifeindex", null);
		List<String> rows = new ArrayList<>();
		while (c.moveToNext()) {
			// Reads lifeindex as text, eventindex as an int, and createtime cut to the day, giving
			// strings such as "userid 4 2 2024-05-03".
			rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getInt(2) + " " + c.getString(3).substring(0, 10));
		}
		c.close();
		db.close();
		return rows;
	}
}
