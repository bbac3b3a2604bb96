/*
 * Shows a retry screen after a failure. The retry button sends the PendingIntent passed under
 * "source" and closes this screen, and the back key is kept from the default key handling.
 */
package cn.fendelia.mobile.test.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cn.fendelia.mobile.test.R;

/**
 * 错误界面。 提供一个重新操作按钮
 *
 * Screen shown after a failure; the retry button replays the PendingIntent passed as "source".
 */
public class ErrorActivity extends Activity implements View.OnClickListener {
	private static String tag = ErrorActivity.class.getName();

	private PendingIntent pi = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error_screen);
		Button bt_retry = (Button) findViewById(R.id.bt_retry);
		bt_retry.setOnClickListener(this);
		// The intent must carry extras. A missing "source" leaves pi null, and the button then
		// does nothing.
		pi = getIntent().getExtras().getParcelable("source");
	}

	@Override
	public void onClick(View v) {
		if (pi != null) {
			try {
				pi.send();
				// finish runs only if send succeeds; a cancelled intent leaves this screen open.
				finish();
			} catch (PendingIntent.CanceledException e) {
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Returning false without calling super keeps the back key from the default handling
			// in onKeyDown.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
