/*
 * Shows the device user's local records as a two-column table of date and value, newest first. The
 * intent extra type picks the second column: "2" maps each row's event index through
 * PublishLifeIndexActivity.eventStr, while any other value shows the stored life index. All rows
 * are read and built synchronously in onCreate, and then the cursor and the database are closed.
 */
package cn.fendelia.mobile.test;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * 生活指数记录：type为"1"时列出每天的生活指数，为"2"时列出每天的压力事件，最新的在前
 */
public class TableActivity extends Activity {
	DBOpenHelper mydb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.table_show);

		// 返回
		findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// A missing extra gives null, which fails the equals test, so the life-index view is the
		// default.
		boolean isEvent = "2".equals(getIntent().getStringExtra("type"));
		((TextView) findViewById(R.id.txtTitle))
				.setText(isEvent ? R.string.table_title_event : R.string.xr_title_table);

		// 读取本用户的记录
		TableLayout table = (TableLayout) findViewById(R.id.tableLayout2);
		mydb = new DBOpenHelper(this, DBOpenHelper.DB_NAME, null, 1);
		SQLiteDatabase db = mydb.getReadableDatabase();
		// Rows are filtered by the id from Util.getUserId and sorted by create time and then by
		// id, both descending, so rows with equal timestamps still keep a fixed order.
		Cursor c = db.query(DBOpenHelper.TABLE_NAME, null, DBOpenHelper.USERID
				+ "=?", new String[] { Util.getUserId(this) }, null, null,
				DBOpenHelper.CREATETIME + " desc, " + DBOpenHelper.ID + " desc");
		while (c.moveToNext()) {
			String value;
			if (isEvent) {
				// The stored event index is used directly as an array index into eventStr.
				value = PublishLifeIndexActivity.eventStr[c.getInt(c
						.getColumnIndex(DBOpenHelper.EVENTINDEX))].trim();
			} else {
				value = c.getString(c.getColumnIndex(DBOpenHelper.LIFEINDEX));
			}
			TableRow row = new TableRow(this);
			// Only the first 10 characters of the create time are shown; a value shorter than 10
			// throws StringIndexOutOfBoundsException.
			row.addView(cell(c.getString(
					c.getColumnIndex(DBOpenHelper.CREATETIME)).substring(0, 10)));
			row.addView(cell(value));
			table.addView(row);
		}
		c.close();
		db.close();
	}

	private TextView cell(String text) {
		TextView tv = new TextView(this);
		tv.setText(text);
		tv.setPadding(16, 12, 16, 12);
		tv.setTextSize(16);
		tv.setTextColor(getResources().getColor(R.color.text_dark));
		return tv;
	}
}
