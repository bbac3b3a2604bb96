/*
 * Creates the local SQLite table that keeps one row per published life index: a user id, the life
 * index as a float, the event index as an integer and a creation timestamp. The column-name
 * constants are shared with code that builds ContentValues for inserts, so the schema and the
 * inserts use the same names.
 */
package cn.fendelia.mobile.test;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "rongker_db";
	public static final String TABLE_NAME = "lifeindex";

	public static final String ID = "_id";
	public static final String USERID = "userid";
	public static final String LIFEINDEX = "lifeindex";
	public static final String EVENTINDEX = "evnetindex";
	public static final String CREATETIME = "createtime";

	public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// "if not exists" makes a repeated create harmless, and an integer primary key on _id lets
		// SQLite assign the row id when an insert leaves it out.
		db.execSQL("create table if not exists " + TABLE_NAME + " (" + ID
				+ " integer primary key, " + USERID + " varchar,"
				+ LIFEINDEX + " FLOAT,"
				+ EVENTINDEX + " INTEGER,"
				+ CREATETIME + " TIMESTAMP)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
