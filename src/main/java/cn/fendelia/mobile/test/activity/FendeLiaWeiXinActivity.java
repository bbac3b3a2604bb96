/*
 * Shows the WeChat account layout without a title bar, and the back row finishes the activity. The
 * title bar is removed before setContentView, which is the order Android requires.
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
 * 关注微信Activity，显示微信公众号二维码
 * 
 */
public class FendeLiaWeiXinActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fendelia_weixin);

		// 返回
		findViewById(R.id.llBack).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
