/*
 * Shows 24 hour buttons for one consultant on a chosen date, colored by the availability the
 * server returns for that date. Each date change resets appointHours and starts a background
 * query, and mHandler paints the result. Free hours are blue, free hours already listed in the
 * times extra are green, and the rest are gray. In normal mode, tapping a blue or green button
 * toggles it between available and selected. When the query extra is "yes" the screen is
 * read-only: the buttons get no listeners and the complete bar is hidden.
 */
package cn.fendelia.mobile.test.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendelia.mobile.test.R;
import cn.fendelia.mobile.test.XRNetwork;
import cn.fendelia.mobile.test.business.impl.UserImpl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class AppointmentDatetimeActivity extends Activity implements
		View.OnClickListener {

	private JSONObject hourAvailability;
	private String consultantId;
	private String consultationDate;

	private String times;
	private String query = "";

	private DatePicker datePicker;
	private LinearLayout llComplete;

	private static final int HOURS = 24;
	/**
	 * One state per hour, indexed by the button's tag: 0 for unavailable or not yet set, 1 for
	 * available, 3 for selected.
	 */
	private int[] appointHours = new int[HOURS];
	private static final int APPOINTMENT_AVAILABLE = 1;
	private static final int APPOINTMENT_SELECTED = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xr_appointment_datetime);
		Intent intent = getIntent();
		consultantId = intent.getStringExtra("consultantId");
		consultationDate = intent.getStringExtra("consultationDate");
		times = intent.getStringExtra("times");
		query = intent.getStringExtra("query");

		if (query.equals("yes")) {
			((TextView) findViewById(R.id.txtTitle)).setText("空闲时段查询");
		}

		/*
		 * 当前空闲状态：蓝色
		 * 
		 * 已经预约状态：绿色
		 * 
		 * 灰色：不可用,不允许操作
		 * 
		 * 未选中：0
		 * 
		 * 空闲可用：1
		 * 
		 * 已经预约并且被选中：3
		 */

		LinearLayout ll_datetime = (LinearLayout) findViewById(R.id.ll_datetime);
		for (int i = 0; i < HOURS; i++) {
			// Buttons are found by their string tags "0" to "23", which onClick parses back into
			// an index.
			Button btn = (Button) ll_datetime.findViewWithTag(i + "");
			if (!query.equals("yes")) {
				btn.setOnClickListener(this);
			}
		}

		datePicker = (DatePicker) findViewById(R.id.dtp);
		llComplete = (LinearLayout) findViewById(R.id.llComplete);
		if (query.equals("yes")) {
			llComplete.setVisibility(View.INVISIBLE);
		}

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();

		// Without a date extra, or if it fails to parse, the calendar stays at the current day.
		if (consultationDate != null && !consultationDate.equals("")) {
			try {
				calendar.setTime(dateFormat.parse(consultationDate));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		int year = calendar.get(Calendar.YEAR);
		int monthOfYear = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

		// Calendar months are zero-based, hence the +1 before formatting; the picker callback does
		// the same.
		consultationDate = formatConsultationDate(year, monthOfYear + 1,
				dayOfMonth);

		datePicker.init(year, monthOfYear, dayOfMonth,
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						consultationDate = formatConsultationDate(year,
								monthOfYear + 1, dayOfMonth);
						// Each newly picked date re-queries, which first resets every hour state.
						fetchHourAvailability();
					}
				});

		findViewById(R.id.llBack).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		fetchHourAvailability();
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LinearLayout ll_datetime = (LinearLayout) findViewById(R.id.ll_datetime);
				switch (msg.what) {
				case -1:
					XRNetwork.showNetworkError(AppointmentDatetimeActivity.this);
					break;
				case 1:
					for (int i = 0; i < HOURS; i++) {
						Button btn = (Button) ll_datetime.findViewWithTag(i
								+ "");
						String[] arrTimes = convertStrToArray(times, ",");

						// Only the string "1" counts as free. A free hour that appears in the
						// comma list from times starts as selected; any other hour keeps state 0
						// from the reset, so onClick ignores it.
						if (hourAvailability.get(String.valueOf(i)).equals("1")) {
							if ((arrTimes == null || !isInStringArray(i + "",
									arrTimes))) {
								btn.setBackgroundColor(Color.BLUE);
								appointHours[i] = APPOINTMENT_AVAILABLE;
							} else {
								btn.setBackgroundColor(Color.GREEN);
								appointHours[i] = APPOINTMENT_SELECTED;
							}
						} else {
							btn.setBackgroundColor(Color.GRAY);
						}
					}
					break;
				// No availability returned: every button turns gray and all states stay 0, so no
				// hour can be toggled.
				case 2:
					for (int i = 0; i < HOURS; i++) {
						Button btn = (Button) ll_datetime.findViewWithTag(i
								+ "");
						btn.setBackgroundColor(Color.GRAY);
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * A button tagged "7" flips appointHours[7] between 1 and 3 along with its color; any other
	 * state is left as it is.
	 */
	public void onClick(View v) {
		try {
			Integer position = Integer.valueOf(v.getTag().toString());
			Button btn = (Button) v;
			if (appointHours[position] == APPOINTMENT_AVAILABLE) {
				btn.setBackgroundColor(Color.GREEN);
				appointHours[position] = APPOINTMENT_SELECTED;
			} else if (appointHours[position] == APPOINTMENT_SELECTED) {
				btn.setBackgroundColor(Color.BLUE);
				appointHours[position] = APPOINTMENT_AVAILABLE;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void fetchHourAvailability() {
		// Cleared before each query so states from the previous date never carry over; mHandler
		// sets them again when the reply arrives.
		for (int i = 0; i < appointHours.length; i++) {
			appointHours[i] = 0;
		}

		final ProgressDialog dialog = ProgressDialog.show(
				AppointmentDatetimeActivity.this, "", getResources()
						.getString(R.string.msg_waiting), true);
		// 开线程向服务端查询空闲时段
		new Thread(new Runnable() {
			public void run() {
				Message msg = mHandler.obtainMessage();
				if (!XRNetwork.isNetworkConnected(AppointmentDatetimeActivity.this)) {
					msg.what = -1;
					msg.sendToTarget();
				} else {
					// Runs on the worker thread with the consultant and the current yyyy-MM-dd
					// date; a null reply sends code 2, any other reply sends code 1.
					hourAvailability = UserImpl.getTimesWithConsultorId(
							consultantId, consultationDate);
					if (hourAvailability == null) {
						msg.what = 2;
						msg.sendToTarget();
					} else {
						msg.what = 1;
						msg.sendToTarget();
					}
				}
				dialog.dismiss();
			}
		}).start();
	}

	/*
	 * 格式化日期为yyyy-MM-dd
	 */
	public String formatConsultationDate(int year, int monthOfYear,
			int dayOfMonth) {

		String month;
		String day;

		// Pads month and day to two digits: month 3 and day 5 give "03" and "05".
		if (monthOfYear < 10) {
			month = "0" + monthOfYear;
		} else {
			month = "" + monthOfYear;
		}

		if (dayOfMonth < 10) {
			day = "0" + dayOfMonth;
		} else {
			day = "" + dayOfMonth;
		}

		return year + "-" + month + "-" + day;
	}

	/**
	 * Collects the indexes in the selected state, each prefixed by separator, then drops the first
	 * character. With separator "," and hours 9 and 14 selected, ",9,14" becomes "9,14"; with none
	 * selected the result is empty.
	 */
	public String joinStringArray(int[] intArray, String separator) {
		try {
			int i;
			StringBuffer strBuf = new StringBuffer();
			boolean findResult = false;
			for (i = 0; i < intArray.length; i++) {
				if (intArray[i] == APPOINTMENT_SELECTED) {
					strBuf.append(separator).append(String.valueOf(i));
					findResult = true;
				}
			}

			return findResult ? strBuf.deleteCharAt(0).toString() : "";
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * 将字符串转换成字符串数组
	 * 
	 * @param txt
	 *            字符串
	 * @param spliter
	 *            分隔符
	 * @return null or string array
	 */
	public static String[] convertStrToArray(String txt, String spliter) {
		// Null or empty input gives null rather than an empty array; split treats spliter as a
		// regular expression.
		if (txt == null || txt.length() == 0) {
			return null;
		}
		return txt.split(spliter);
	}

	/**
	 * 判断某个字符串是否存在于指定的字符串数组中
	 * 
	 * @param substring
	 *            指定的字符串
	 * @param source
	 *            要查询的字符串数组
	 * @return true:是 false:否
	 */
	public static boolean isInStringArray(String substring, String[] source) {
		// Linear scan with equals; a null or empty array gives false.
		boolean flag = false;
		if (source == null || source.length == 0) {
			return flag;
		} else {
			for (int i = 0; i < source.length; i++) {
				if (source[i].equals(substring)) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}
}
