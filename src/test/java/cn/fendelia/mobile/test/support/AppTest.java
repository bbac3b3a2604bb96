package cn.fendelia.mobile.test.support;

import android.os.AsyncTask;
import android.os.Environment;

import cn.fendelia.mobile.test.XRNetwork;
import cn.fendelia.mobile.test.business.impl.UserImpl;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Base of the app's tests: the stand-in service up, nobody logged in, storage mounted, and
 * AsyncTasks on the pooled executor, as Android gives an app that targets SDK 12 or lower.
 */
@RunWith(AppRunner.class)
public abstract class AppTest {
	@Before
	public void startService() {
		stub.ServiceStub.start();
		XRNetwork.setSessionTimeout();
		// A static login outlives the test that set it, so it is cleared before each test.
		UserImpl.userProfile = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AsyncTask.setDefaultExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
