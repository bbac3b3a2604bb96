/*
 * Shows the static about screen without a title bar; tapping the back area closes it with finish()
 * and returns to whichever screen started it.
 */
package cn.fendelia.mobile.test.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import cn.fendelia.mobile.test.R;

/**
 * 
 * 关于我们Activity
 * 
 */
public class AboutMeActivity extends Activity {

	private static String tag = AboutMeActivity.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_us);
		
		findViewById(R.id.llBack).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
