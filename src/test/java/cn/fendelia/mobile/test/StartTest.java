/*
 * Drives the start-up screen under Robolectric against the service that AppTest starts, and checks
 * that it moves on to the life-index screen without showing a dialog. The first test also checks
 * that the app stays unauthorised: a failure toast appears, getFirstLogin is still true and no
 * "hasInit" preference is written. The second test checks that pausing and resuming still start
 * the next screen just once.
 */
package cn.fendelia.mobile.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.fendelia.mobile.test.support.AppTest;
import cn.fendelia.mobile.test.support.Wait;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class StartTest extends AppTest {
	@Test
	public void splashChecksTheVersionThenOpensLifeIndex() {
		InitActivity splash = Robolectric.buildActivity(InitActivity.class).setup().get();
		Wait.until(splash::isFinishing);
		assertEquals(PublishLifeIndexActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// the first-launch key is refused: the app stays unauthorised
		Wait.until(() -> splash.getString(R.string.internetfail).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ReflectionHelpers.<Boolean>callInstanceMethod(splash, "getFirstLogin"));
		assertFalse(splash.getSharedPreferences("kelvin", Context.MODE_PRIVATE).contains("hasInit"));
	}

	@Test
	public void splashPausedAndResumedOpensLifeIndexOnce() throws Exception {
		InitActivity splash = Robolectric.buildActivity(InitActivity.class).setup().pause().resume().get();
		Wait.until(splash::isFinishing);
		// The short sleep and the extra idle give any second, late start a chance to be queued
		// before the checks below.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PublishLifeIndexActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// Null here means the queue held only the one start read above.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
