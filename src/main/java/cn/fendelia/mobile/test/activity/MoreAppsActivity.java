/*
 * Shows the recommended-apps layout without a title bar, and the back row finishes the activity.
 * requestWindowFeature is called before setContentView, which Android requires.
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
 * 应用推荐Activity，列出我们的其他应用
 * 
 */
public class MoreAppsActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_apps);

		// 返回
		findViewById(R.id.llBack).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
