/*
 * Opens the consultant list with its query extras under Robolectric and checks the rows, paging,
 * sort tabs, help popup, image loading, details screen and free-hour grid. Pages load off the UI
 * thread, so tests wait on adapter counts before reading rows. show() forces a measure and layout
 * so the list reports its scroll position and asks for the next page. The details and hours
 * screens are built from the intent the previous screen started, and the dial intent is read the
 * same way.
 */
package cn.fendelia.mobile.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.fendelia.mobile.test.activity.AboutCloudConsultation;
import cn.fendelia.mobile.test.activity.AppointmentDatetimeActivity;
import cn.fendelia.mobile.test.activity.ConsultantDetailActivity;
import cn.fendelia.mobile.test.activity.ConsultantListActivity;
import cn.fendelia.mobile.test.asynctask.ImageBatchUpdateTask;
import cn.fendelia.mobile.test.business.impl.ConsultantManagerImpl;
import cn.fendelia.mobile.test.support.AppTest;
import cn.fendelia.mobile.test.support.Wait;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Cloud consultants: the paged list, its sort tabs and help, a consultant's details and free hours. */
public class ConsultantsTest extends AppTest {
	// the stand-in's cloud consultants, online ones first, then by id
	static final List<String> DEFAULT_ORDER = Arrays.asList("王静怡", "陈思雨", "周文博", "冯嘉怡", "刘明远");

	/** The list as the tests screen's cloud icon starts it, once its first page is in. */
	ConsultantListActivity list() {
		// The type "cloud" with an empty value selects all cloud consultants.
		return list("cloud", "");
	}

	ConsultantListActivity list(String queryType, String queryValue) {
		// The activity receives its query type, value and title only through these extras.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsultantListActivity.class);
		intent.putExtra("queryType", queryType);
		intent.putExtra("queryValue", queryValue);
		intent.putExtra("queryName", "电话云咨询");
		ConsultantListActivity a = Robolectric.buildActivity(ConsultantListActivity.class, intent).setup().get();
		// The wait ends once findViewById finds the list view; callers read rows right after
		// without another wait.
		Wait.until(() -> a.findViewById(R.id.lvConsultant) != null);
		return a;
	}

	static ListView lv(ConsultantListActivity a) {
		return (ListView) a.findViewById(R.id.lvConsultant);
	}

	/** Names of the consultant rows, in list order. */
	static List<String> names(ListView lv) {
		List<String> names = new ArrayList<>();
		// Rows without a name view are skipped, such as the empty row that closes the list, so
		// names() can hold fewer entries than getCount().
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			TextView name = lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_consultantname);
			if (name != null) {
				names.add(name.getText().toString());
			}
		}
		return names;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static int drawn(View row, int id) {
		// Images are compared by the resource id the drawable was created from, not by their
		// pixels.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Scrolls the list to a row and lays it out (which reports the scroll); gives the row's view. */
	static View show(ListView lv, int position) {
		// The fixed 480x400 measure and layout run the pass that creates child views. getChildAt
		// counts from the first visible position: for example, position 10 with first visible 7 is
		// child 3, and a row outside the window gives null.
		lv.setSelection(position);
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 400);
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	static void scrollToEnd(ListView lv) {
		// The last position is the closing empty row once it has been added.
		show(lv, lv.getAdapter().getCount() - 1);
	}

	@Test
	public void listShowsFirstPageOfCloudConsultants() {
		ConsultantListActivity a = list();
		ListView lv = lv(a);
		assertEquals(DEFAULT_ORDER, names(lv));
		// The count is the service's total of 11, while the rows hold only the first page of five.
		assertEquals("共有11条数据", text(a.getWindow().getDecorView(), R.id.txtSearchNum));
		View online = lv.getAdapter().getView(0, null, lv);
		assertEquals("一级心理咨询师", text(online, R.id.tv_specialtylevel));
		// 4 stars of 5
		assertEquals(R.drawable.xingxing, shadowOf(online.findViewById(R.id.imgStar3).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.star_empty, shadowOf(online.findViewById(R.id.imgStar4).getBackground()).getCreatedFromResId());
		assertEquals("云咨询单价: 5元/分钟", text(online, R.id.txtConsultingTypeOrFee));
		assertEquals("云咨询号码: 4006001101", text(online, R.id.txtPhone));
		// Online and offline consultants get different phone icons, shown here with rows 0 and 4.
		assertEquals(R.drawable.doctor_phone_online, drawn(online, R.id.imgPhoneDetail));
		View offline = lv.getAdapter().getView(4, null, lv);
		assertEquals(R.drawable.doctor_phone_offline, drawn(offline, R.id.imgPhoneDetail));
	}

	@Test
	public void scrollingToTheEndFetchesNextPagesUntilTheLast() {
		ConsultantListActivity a = list();
		ListView lv = lv(a);
		// At five per page, 11 consultants make three pages. Page 2 brings the count to 10 rows
		// plus one (11). Page 3 adds the last consultant and the closing row (12). So get(10) is
		// the only name from page 3.
		scrollToEnd(lv);
		Wait.until(() -> lv.getAdapter().getCount() == 11);
		scrollToEnd(lv);
		Wait.until(() -> lv.getAdapter().getCount() == 12);
		assertEquals("许婉清", names(lv).get(10));
		// page 3 of 3: no further fetch starts
		scrollToEnd(lv);
		// The loading message stays invisible, so the third scroll started no fetch.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.ll_loading_msg).getVisibility());
		assertEquals(12, lv.getAdapter().getCount()); // the empty row closes the list
	}

	@Test
	public void sortTabsReloadFromPageOneInTheirOrder() {
		ConsultantListActivity a = list();
		ListView lv = lv(a);
		// Page 2 is loaded and the list scrolled back first, so the six rows below prove a tab
		// reloads from page one instead of appending.
		scrollToEnd(lv);
		Wait.until(() -> lv.getAdapter().getCount() == 11);
		show(lv, 0);
		List<List<String>> orders = Arrays.asList(
				Arrays.asList("陈思雨", "王静怡", "刘明远", "孙晓彤", "何子轩"), // stars
				Arrays.asList("吴雅琴", "赵安然", "冯嘉怡", "刘明远", "孙晓彤"), // newest
				DEFAULT_ORDER, DEFAULT_ORDER);
		int[] tabs = { R.id.txtStar, R.id.txtTime, R.id.txtCloud, R.id.txtDefault };
		for (int i = 0; i < tabs.length; i++) {
			TextView tab = (TextView) a.findViewById(tabs[i]);
			tab.performClick();
			// Clearing is reported to the list before the request, so getCount() is zero right
			// after the click.
			assertEquals(0, lv.getCount()); // the list was told of the clearing, before the reply
			Wait.until(() -> lv.getAdapter().getCount() == 6); // page 1 and the empty row
			assertEquals(orders.get(i), names(lv));
			// The chosen tab's text turns black. The cloud and default tabs give the same order.
			assertEquals(Color.BLACK, tab.getCurrentTextColor());
		}
	}

	@Test
	public void searchButtonOpensCloudConsultationHelp() {
		ConsultantListActivity a = list();
		a.findViewById(R.id.txtSearch).performClick();
		Intent help = shadowOf(a).getNextStartedActivity();
		assertEquals(AboutCloudConsultation.class.getName(), help.getComponent().getClassName());
		// The help screen is built from the intent the search button started, and its back view
		// finishes it.
		AboutCloudConsultation about = Robolectric.buildActivity(AboutCloudConsultation.class, help).setup().get();
		about.findViewById(R.id.llBack).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void queryExtrasFilterTheListAndItsPopupReopensAfterClosing() {
		ConsultantListActivity a = list("province", "北京");
		// The province extra filters the same list down to two consultants.
		assertEquals(Arrays.asList("王静怡", "刘明远"), names(lv(a)));
		for (int i = 0; i < 2; i++) {
			a.findViewById(R.id.txtSearch).performClick();
			// The popup is read from a private field, so the same instance is checked on both
			// passes; the loop proves it opens again after being closed.
			PopupWindow popup = ReflectionHelpers.getField(a, "problemPopupWindow");
			assertTrue(popup.isShowing());
			popup.getContentView().findViewById(R.id.txtProblemColse).performClick();
			assertFalse(popup.isShowing());
		}
	}

	@Test
	public void oneImageReachesEveryViewThatAsksForIt() {
		// Both views ask for the same address. Each must leave the loading drawable, so a second
		// request for an address already asked for still gets the image.
		ImageBatchUpdateTask task = ImageBatchUpdateTask.getInstance(ConsultantManagerImpl.getInstance(),
				R.drawable.loading02, R.drawable.loading02, false);
		ImageView first = new ImageView(RuntimeEnvironment.getApplication());
		ImageView second = new ImageView(RuntimeEnvironment.getApplication());
		task.addImageView("http://service.example/img/c105.png", first);
		task.addImageView("http://service.example/img/c105.png", second);
		Wait.until(() -> shadowOf(first.getDrawable()).getCreatedFromResId() != R.drawable.loading02
				&& shadowOf(second.getDrawable()).getCreatedFromResId() != R.drawable.loading02);
	}

	/** The details a list row opens, the row clicked whole or by its phone icon. */
	ConsultantDetailActivity detail(ConsultantListActivity a, int row, int id) {
		View cell = show(lv(a), row);
		(id == 0 ? cell : cell.findViewById(id)).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(ConsultantDetailActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ConsultantDetailActivity.class, intent).setup().get();
	}

	@Test
	public void rowOpensDetailsWhosePhoneDialsOnlyWhenOnline() {
		ConsultantListActivity a = list();
		ConsultantDetailActivity d = detail(a, 0, 0);
		assertEquals("王静怡", text(d.getWindow().getDecorView(), R.id.txtTitle));
		// The details open on the intro, with the cloud panel hidden until its tab is clicked.
		assertEquals(View.VISIBLE, d.findViewById(R.id.srvIntro).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.llCloud).getVisibility());
		d.findViewById(R.id.txtCloud).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.llCloud).getVisibility());
		d.findViewById(R.id.txtCloudPhone).performClick();
		Intent dial = shadowOf(d).getNextStartedActivity();
		// An online consultant's number starts ACTION_DIAL with a tel: address of that number.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4006001101", dial.getDataString());

		// offline: the phone icon opens the cloud tab instead of dialling; its number does not dial
		ConsultantDetailActivity offline = detail(a, 4, R.id.imgPhoneDetail);
		assertEquals(View.VISIBLE, offline.findViewById(R.id.llCloud).getVisibility());
		// performClick returns false when no click listener ran, so an offline number has none,
		// and no activity starts.
		assertFalse(offline.findViewById(R.id.txtCloudPhone).performClick());
		assertNull(shadowOf(offline).getNextStartedActivity());

		// online: the list's phone icon dials at once
		show(lv(a), 1).findViewById(R.id.imgPhoneDetail).performClick();
		assertEquals("tel:4006001103", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void availableTimeSearchOpensFreeHours() {
		ConsultantDetailActivity d = detail(list(), 0, 0);
		d.findViewById(R.id.txtAvailableTimeSearch).performClick();
		Intent hours = shadowOf(d).getNextStartedActivity();
		assertEquals(AppointmentDatetimeActivity.class.getName(), hours.getComponent().getClassName());
		// The first row's consultant id and "query" "yes" are passed on to the hours screen.
		assertEquals("101", hours.getStringExtra("consultantId"));
		assertEquals("yes", hours.getStringExtra("query"));
	}

	/** The hours shown blue (free) once the service has answered for the date. */
	static List<Integer> blueHours(AppointmentDatetimeActivity a) {
		List<Integer> blue = new ArrayList<>();
		View hours = a.findViewById(R.id.ll_datetime);
		// Each of the 24 hour cells is found by its tag "0" to "23". Every cell that is not blue
		// must be gray, so any other color fails the test.
		for (int i = 0; i < 24; i++) {
			int color = ((ColorDrawable) hours.findViewWithTag("" + i).getBackground()).getColor();
			if (color == Color.BLUE) {
				blue.add(i);
			} else {
				assertEquals(Color.GRAY, color);
			}
		}
		return blue;
	}

	@Test
	public void freeHoursAreBlueForTheChosenDate() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppointmentDatetimeActivity.class);
		intent.putExtra("consultantId", "101");
		intent.putExtra("query", "yes");
		intent.putExtra("consultationDate", "2014-03-10");
		AppointmentDatetimeActivity a = Robolectric.buildActivity(AppointmentDatetimeActivity.class, intent).setup().get();
		// Monday 9-12 and 14-17, 10 and 15 booked that day
		Wait.until(() -> !blueHours(a).isEmpty());
		// Working hours are end-exclusive: 9-12 gives 9, 10 and 11, and removing the booked 10
		// leaves 9 and 11. Likewise 14-17 minus 15 leaves 14 and 16.
		assertEquals(Arrays.asList(9, 11, 14, 16), blueHours(a));
		assertEquals("空闲时段查询", text(a.getWindow().getDecorView(), R.id.txtTitle));

		((DatePicker) a.findViewById(R.id.dtp)).updateDate(2014, 2, 15); // Saturday 10-16
		// DatePicker months count from zero, so the 2 passed above is the third month. Changing
		// the date reloads the grid, and Saturday's 10-16 gives 10 to 15.
		Wait.until(() -> blueHours(a).equals(Arrays.asList(10, 11, 12, 13, 14, 15)));
	}
}
