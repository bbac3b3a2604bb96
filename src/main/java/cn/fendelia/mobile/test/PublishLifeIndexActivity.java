/*
 * Once per calendar day, asks for a life-index rating and a stress event, saves them in the local
 * SQLite table and posts them to the server with a hashed access value. Publish is enabled only
 * when both the rating and the event position are above zero. The local insert runs on the main
 * thread and the upload on a worker thread. publishHandler then records today's date, whatever the
 * result, and moves on to TestsActivity. A launch on a day already recorded skips the form.
 */
package cn.fendelia.mobile.test;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.Toast;

import cn.fendelia.mobile.test.activity.TestsActivity;
import cn.fendelia.mobile.test.business.impl.UserImpl;

import java.sql.Timestamp;

public class PublishLifeIndexActivity extends Activity {
	DBOpenHelper mydb;
	/**
	 * Comes from the RatingBar, while eventIndex is the spinner position, where 0 is the prompt
	 * entry.
	 */
	private float lifeIndex = 0;
	private int eventIndex = 0;
	private Button publishButton;
	private Spinner sp;
	private RatingBar rb;
	private ArrayAdapter<String> eventAdapter;
	private Animation eventAnim;
	private ProgressDialog progressDialog;
	/**
	 * Written by the upload thread and read by publishHandler on the main thread.
	 */
	private String backStr;
	Context context;

	/**
	 * Entry 0 is the prompt, so lettered events a to t are positions 1 to 20.
	 */
	static final String[] eventStr = {
			"请选择你今天的压力事件                  ",
			"a:升迁或转职                                      ",
			"b:家人健康状况的突然改变            ",
			"c:法律纠纷                                            ",
			"d:生活水平的改变                             ",
			"e:亲人或朋友去世                              ",
			"f:怀孕（配偶怀孕）                          ",
			"g:工作要求或工作时间变化            ",
			"h:社交活动转变                                    ",
			"i:夫妻（情侣）吵架次数转变        ",
			"j:配偶开始或停止工作                     ",
			"k:与上司闹矛盾                                   ",
			"l:与同事相处不和谐                            ",
			"m:过重大节日                                       ",
			"n:轻微违规（闯红灯、扰乱秩序）",
			"o:贷款超过收入的一半                      ",
			"p:结婚                                                     ",
			"q:睡眠时间和习惯的改变                  ",
			"r:被解雇                                                 ",
			"s:身体受伤或生病                               ",
			"t:家庭成员增加                                    "};

	/** Called when the activity is first created. */ 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		context = getApplicationContext();
		// Version 1 is passed to the helper; its onCreate runs the first time the database is
		// opened.
		mydb = new DBOpenHelper(this, DBOpenHelper.DB_NAME, null, 1);

		// Already published today: the form is never laid out and the activity leaves at once.
		if (getPublishLifeIndex()) {
			goMainActivity();
		} else {
			setContentView(R.layout.publishlifeindex);
			rb = (RatingBar) findViewById(R.id.lifeIndex);
			rb.setOnRatingBarChangeListener(rbChange);
			sp = (Spinner) findViewById(R.id.pressEvent);
			eventAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, eventStr);
			eventAdapter.setDropDownViewResource(R.layout.pressevent_dropdown);
			sp.setAdapter(eventAdapter);
			sp.setOnItemSelectedListener(eventSelected);
			eventAnim = AnimationUtils.loadAnimation(this,
					R.layout.pressevent_dropdown_anim);
			sp.setOnTouchListener(eventTouch);
			publishButton = (Button) findViewById(R.id.publishLifeIndex);
			// Stays disabled until both a rating and a real event are chosen.
			publishButton.setEnabled(false);
			publishButton.setOnClickListener(publishClick);
		}
	}

	private RatingBar.OnRatingBarChangeListener rbChange = new RatingBar.OnRatingBarChangeListener() {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			lifeIndex = rb.getRating();
			if (eventIndex > 0 && lifeIndex > 0) {
				publishButton.setEnabled(true);
			} else {
				publishButton.setEnabled(false);
			}
		}
	};

	private AdapterView.OnItemSelectedListener eventSelected = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Shows the spinner again, since the touch listener hid it.
			parent.setVisibility(View.VISIBLE);
			eventIndex = position;
			if (eventIndex > 0 && lifeIndex > 0) {
				publishButton.setEnabled(true);
			} else {
				publishButton.setEnabled(false);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	};

	private View.OnTouchListener eventTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false lets the spinner still handle the touch and open its list while it
			// animates and hides.
			v.startAnimation(eventAnim);
			v.setVisibility(View.INVISIBLE);
			return false;
		}
	};

	// The spinner hidden by a touch shows again once its list closes, whether or not a new
	// item was chosen.
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && sp != null) {
			sp.setVisibility(View.VISIBLE);
		}
	}

	private View.OnClickListener publishClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Indeterminate dialog that stays up until publishHandler cancels it.
			progressDialog = ProgressDialog.show(PublishLifeIndexActivity.this,
					"", getResources().getString(R.string.loading), true);

			SQLiteDatabase db = mydb.getWritableDatabase();
			ContentValues values = new ContentValues();
			// 写入数据
			values.put(DBOpenHelper.USERID, Util.getUserId(context));
			values.put(DBOpenHelper.EVENTINDEX, eventIndex);
			values.put(DBOpenHelper.LIFEINDEX, lifeIndex);
			// The time is stored as Timestamp text in yyyy-mm-dd hh:mm:ss.fffffffff form.
			values.put(DBOpenHelper.CREATETIME, (new Timestamp(System
					.currentTimeMillis())).toString());
			// insert returns -1 on failure, which picks the toast below; the upload goes ahead
			// either way.
			long rowId = db.insert(DBOpenHelper.TABLE_NAME, DBOpenHelper.ID,
					values);
			db.close();

			if (rowId == -1) {
				Toast.makeText(PublishLifeIndexActivity.this,
						R.string.lifeindexlocalfail, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PublishLifeIndexActivity.this,
						R.string.lifeindexlocalok, Toast.LENGTH_SHORT).show();
			}

			new Thread() {
				public void run() {
					try {
						// 提交生活指数
						SharedPreferences sp = getSharedPreferences("kelvin",
								Context.MODE_PRIVATE);
						String access = sp.getString("hasInit", "0");
						// The access value is the MD5 of the stored key followed by the float and
						// int as text. For example, key k, 3.5 and 2 give MD5 of "k3.52".
						access = MD5.getMD5(access + lifeIndex + eventIndex);
						String url = Util.xrBaseUrl
								+ Util.publishLifeIndexUrl + "&userId="
								+ Util.getUserId(context) + "&access=" + access
								+ "&lifeIndex=" + lifeIndex + "&eventId="
								+ eventIndex;
						backStr = HttpDownloaderUtils
								.downloadStringFromInternetFile(url);
						// Success and failure both send message 1, so the flow always reaches
						// publishHandler.
						publishHandler.sendEmptyMessage(1);
					} catch (Exception e) {
						publishHandler.sendEmptyMessage(1);

					}
				}
			}.start();
		}
	};

	private Handler publishHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A null reply (the request threw) or "FALSE" shows the failure toast. The date is
			// still recorded, so the form will not show again today.
			if (backStr == null || backStr.equals("FALSE")) {
				Toast.makeText(PublishLifeIndexActivity.this,
						R.string.lifeindexsubmitfail, Toast.LENGTH_SHORT).show();
			}
			progressDialog.cancel();
			publishLifeIndex();
			goMainActivity();
		};
	};

	private void goMainActivity() {
		UserImpl.autoLogin(this);

		Intent it = new Intent();
		it.setClass(this, TestsActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);

		finish();
	}

	private void publishLifeIndex() {
		Timestamp time = new Timestamp(System.currentTimeMillis());

		SharedPreferences sp = this.getSharedPreferences("kelvin",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The first 10 characters of Timestamp.toString() are the yyyy-mm-dd date, compared in
		// getPublishLifeIndex; submitNum is reset to "0".
		editor.putString("publishDate", time.toString().substring(0, 10));
		editor.putString("submitNum", "0");
		editor.commit();
	}

	private Boolean getPublishLifeIndex() {
		Timestamp time = new Timestamp(System.currentTimeMillis());

		SharedPreferences sp = this.getSharedPreferences("kelvin",
				Context.MODE_PRIVATE);
		String publishDate = sp.getString("publishDate", "0");

		// The default "0" never matches a date, so a fresh install shows the form.
		if (publishDate.equals(time.toString().substring(0, 10))) {
			return true;
		} else {
			return false;
		}
	}
}
