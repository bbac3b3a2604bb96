/*
 * Runs the app under Robolectric as a JUnit test and saves screenshots along the way. It starts
 * the local service stub, launches InitActivity, runs the main looper, and captures the first
 * screen. It then polls for up to 30 seconds for the activity that InitActivity starts, builds
 * that one from the same intent, runs it for a second and captures it. run drives the paused main
 * looper by idling it in 20 ms steps, so posted work and background results reach the UI thread.
 */
package cn.fendelia.mobile.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): launches InitActivity as a launcher would, with the stand-in
 * service up, runs it until the splash hands over, and saves a PNG of each screen reached under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		stub.ServiceStub.start();
		// Android gives an app that targets SDK 12 or lower the pooled AsyncTask executor
		AsyncTask.setDefaultExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup drives create, start, resume and visible, so the window has a laid-out decor view
		// to draw.
		Activity activity = Robolectric.buildActivity(InitActivity.class, launch).setup().get();
		run(1500);
		save(activity, "target/screens/1-splash.png");
		Intent next = null;
		// getNextStartedActivity pops the recorded intents, so the loop stops at the first one;
		// each 100 ms step keeps the looper running between checks.
		for (long end = System.currentTimeMillis() + 30000; next == null && System.currentTimeMillis() < end;) {
			run(100);
			next = shadowOf(activity).getNextStartedActivity();
		}
		if (next == null) {
			throw new AssertionError("the splash did not hand over");
		}
		// Robolectric records the started intent but does not launch it, so the next activity is
		// built by class name from the intent's component.
		Activity second = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		run(1000);
		save(second, "target/screens/2-" + second.getClass().getSimpleName() + ".png");
	}

	private static void run(long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			// idle runs only the tasks already due on the main looper, and the sleep gives
			// background threads time to post more.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static void save(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Each side is raised to at least 1 because createBitmap rejects zero sizes, as a view
		// that was never laid out would give.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Creates target/screens when it is missing, before the file is opened.
		new java.io.File(path).getParentFile().mkdirs();
		// try-with-resources closes the stream even when compress throws.
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + path);
	}
}
