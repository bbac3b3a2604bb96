/*
 * Keeps the application context in a static field when the process starts and creates the two
 * image cache directories; mkdirs results are ignored.
 */
package cn.fendelia.mobile.test;

import android.app.Application;
import android.content.Context;

import java.io.File;

public class XRMobileApplication extends Application {
	public static Context applicationContext;

	@Override
	public void onCreate() {
		super.onCreate();
		applicationContext = getApplicationContext();
		// 图片缓存目录
		new File("/sdcard/XRMobile/ALL/test/cache/").mkdirs();
		new File("/sdcard/XRMobile/ALL/consultant/cache/").mkdirs();
	}
}
