/*
 * Robolectric tests of the More list and of the update check. With seq 14 listed, the check shows
 * the latest-version toast. After AppActions.publish lists seq 15, an offer dialog appears, and
 * Update now downloads the package and starts an install intent whose file must match
 * stubs/data/files/download byte for byte. The splash screen makes the same offer; if the update
 * is put off, or the download's signature differs from the installed app's, it goes on to
 * PublishLifeIndexActivity. The tests also open and close the about, WeChat and apps screens from
 * the list.
 */
package cn.fendelia.mobile.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.fendelia.mobile.test.activity.AboutMeActivity;
import cn.fendelia.mobile.test.activity.FendeLiaWeiXinActivity;
import cn.fendelia.mobile.test.activity.MoreAppsActivity;
import cn.fendelia.mobile.test.activity.MoreListActivity;
import cn.fendelia.mobile.test.support.AppTest;
import cn.fendelia.mobile.test.support.Wait;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Timer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.AppActions;

public class MoreTest extends AppTest {
	/**
	 * The package URL the published release points at; assertInstalls compares the downloaded file
	 * with the file of the same name under stubs/data/files/download.
	 */
	static final String URL_15 = "http://service.example/download/FendeLiaTest-1.5.apk";

	@After
	public void unpublish() throws Exception {
		// Runs after every test, so a release published in one test is not offered in the next.
		AppActions.unpublishAll();
	}

	@Test
	public void checkVersionWithSeq14ListedSaysLatest() {
		MoreListActivity more = Robolectric.buildActivity(MoreListActivity.class).setup().get();
		more.findViewById(R.id.ll_checkversion).performClick();
		// The check finishes later than the click, so the test waits for the toast; offer() must
		// then be null, meaning no offer is showing.
		Wait.until(() -> more.getString(R.string.msg_latestversion).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(offer());
	}

	@Test
	public void checkVersionOffersSeq15AndUpdateNowInstallsThePackage() throws Exception {
		// Seq 15 with its version name, note and package URL; the dialog title and message come
		// from the name and the note.
		AppActions.publish(15, "v1.5", "新增应用推荐", URL_15);
		MoreListActivity more = Robolectric.buildActivity(MoreListActivity.class).setup().get();
		more.findViewById(R.id.ll_checkversion).performClick();
		Wait.until(() -> offer() != null);
		assertEquals("新版本:v1.5", shadowOf(offer()).getTitle());
		assertEquals("新增应用推荐", shadowOf(offer()).getMessage());

		offer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Update now downloads before the install intent is started, so the test waits;
		// peekNextStartedActivity leaves the intent in place for getNextStartedActivity.
		Wait.until(() -> shadowOf(more).peekNextStartedActivity() != null);
		assertInstalls(shadowOf(more).getNextStartedActivity());
	}

	@Test
	public void splashOffersSeq15AndUpdateNowInstallsThePackage() throws Exception {
		AppActions.publish(15, "v1.5", "新增应用推荐", URL_15);
		InitActivity splash = Robolectric.buildActivity(InitActivity.class).setup().get();
		// Gives the installed package and the downloaded archive the same signature, so the splash
		// accepts the package.
		signedLikeThisApp(splash, true);
		Wait.until(() -> offer() != null);
		assertEquals("新版本:v1.5", shadowOf(offer()).getTitle());
		assertEquals("新增应用推荐", shadowOf(offer()).getMessage());

		offer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Wait.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertInstalls(shadowOf(splash).getNextStartedActivity());
		// The splash stays open while the install intent is started.
		assertFalse(splash.isFinishing());
		ReflectionHelpers.<Timer>getField(splash, "tr").cancel();
	}

	@Test
	public void splashUpdateOfAnotherSignatureIsRefusedAndGoesOnToLifeIndex() throws Exception {
		AppActions.publish(15, "v1.5", "新增应用推荐", URL_15);
		InitActivity splash = Robolectric.buildActivity(InitActivity.class).setup().get();
		signedLikeThisApp(splash, false);
		Wait.until(() -> offer() != null);
		offer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// With a different signature, no install is started, and the splash finishes on its way to
		// the life-index screen.
		Wait.until(splash::isFinishing);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // the download's progress
		assertEquals(PublishLifeIndexActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void splashUpdateLaterGoesOnToLifeIndex() throws Exception {
		AppActions.publish(15, "v1.5", "新增应用推荐", URL_15);
		InitActivity splash = Robolectric.buildActivity(InitActivity.class).setup().get();
		Wait.until(() -> offer() != null);
		// The negative button skips the download, and the splash goes straight on.
		offer().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Wait.until(splash::isFinishing);
		assertEquals(PublishLifeIndexActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutUsWeixinAndAppsOpenAndCloseWithBack() {
		MoreListActivity more = Robolectric.buildActivity(MoreListActivity.class).setup().get();
		// Parallel arrays: the list entry to click, the screen it must start, and, in the
		// assertion below, the images that screen must show.
		int[] entries = { R.id.ll_aboutus, R.id.ll_weixin, R.id.ll_recommend };
		Class<?>[] screens = { AboutMeActivity.class, FendeLiaWeiXinActivity.class, MoreAppsActivity.class };
		for (int i = 0; i < entries.length; i++) {
			more.findViewById(entries[i]).performClick();
			Intent intent = shadowOf(more).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			// asSubclass turns the Class<?> from the array into the Activity type buildActivity
			// needs.
			Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
			// the QR image on the WeChat screen, an icon for each app on the apps screen
			assertEquals(new int[] { 1, 1, 3 }[i], imagesShown(screen.getWindow().getDecorView()));
			// The apps screen must also show each of its three app names exactly once.
			if (screen instanceof MoreAppsActivity) {
				for (int name : new int[] { R.string.xr_app_test, R.string.xr_app_magazine, R.string.xr_app_secret }) {
					ArrayList<View> found = new ArrayList<View>();
					screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(name),
							View.FIND_VIEWS_WITH_TEXT);
					assertEquals(1, found.size());
				}
			}
			screen.findViewById(R.id.llBack).performClick();
			assertTrue(screen.isFinishing());
		}
		// Each back finished only the screen it opened, never the list.
		assertFalse(more.isFinishing());
	}

	/**
	 * Counts ImageViews that hold a drawable anywhere in the tree, recursing into every ViewGroup;
	 * an ImageView with no drawable adds 0.
	 */
	private static int imagesShown(View v) {
		int n = v instanceof ImageView && ((ImageView) v).getDrawable() != null ? 1 : 0;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			n += imagesShown(((ViewGroup) v).getChildAt(i));
		}
		return n;
	}

	/** The update offer: the latest dialog shown that is not a progress dialog. */
	private static AlertDialog offer() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog extends AlertDialog, so without the type check the download's progress
		// would count as the offer; a dismissed dialog stays the latest, so isShowing is checked
		// too.
		return d != null && !(d instanceof ProgressDialog) && d.isShowing() ? d : null;
	}

	/** Says what the platform's package parser finds in the downloaded file. */
	private static void signedLikeThisApp(Activity app, boolean same) {
		// Sets the installed package's signatures and registers archive info for the path apk()
		// gives, so the parser reports either the app's own signature or a different one for the
		// downloaded file.
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		Signature[] ours = { new Signature("0a1b2c") };
		pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = ours;
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = same ? ours : new Signature[] { new Signature("3d4e5f") };
		pm.setPackageArchiveInfo(apk().getAbsolutePath(), archive);
	}

	/** Where InitActivity.getFileFromServer puts the package. */
	private static File apk() {
		return new File(Environment.getExternalStorageDirectory(), "FendeLiaTest.apk");
	}

	private static void assertInstalls(Intent install) throws Exception {
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk().getAbsolutePath(), install.getData().getPath());
		// A byte-for-byte comparison with the served file shows that the download wrote the whole
		// package.
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/files/download/FendeLiaTest-1.5.apk").toPath()),
				Files.readAllBytes(apk().toPath()));
	}
}
