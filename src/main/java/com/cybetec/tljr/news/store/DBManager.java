package com.cybetec.tljr.news.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSONObject;

/**
 * SQLite cache of the news responses, one row per page: species (the channel's number), key (the
 * page's key, ending with the id of its last news, as "1-105": older pages end with smaller
 * numbers; "0" for a day's news), json, length (of json) and time (when stored, ms).
 */
public class DBManager {
	private static final String TABLE = "hqnewsCmd";
	/** The number a key ends with: the digits after its last non-digit. */
	private static final String KEY_NUMBER = "CAST(substr(key, length(rtrim(key, '0123456789')) + 1) AS INTEGER)";
	/** Rows older than this are dropped by clearInvalidData. */
	private static final long KEEP_TIME = 3 * 24 * 60 * 60 * 1000L;

	private SQLiteDatabase db;

	public DBManager(Context context) {
		db = new DBHelper(context).getWritableDatabase();
	}

	private static class DBHelper extends SQLiteOpenHelper {
		DBHelper(Context context) {
			super(context, "tljr_news.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, species TEXT, key TEXT, json TEXT, length INTEGER, time INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}

	/** Stores a response; an older copy of the same page (species and key) is replaced. */
	public boolean insertOnceRequestNews(JSONObject cmdInfo, String table) {
		String json = cmdInfo.toString();
		String species = cmdInfo.getString("species");
		String key = cmdInfo.getString("key");
		if (species != null && key != null) {
			db.delete(table, "species = ? AND key = ?", new String[] { species, key });
		}
		ContentValues values = new ContentValues();
		values.put("species", species);
		values.put("key", key);
		values.put("json", json);
		values.put("length", json.length());
		values.put("time", System.currentTimeMillis());
		return db.insert(table, null, values) != -1;
	}

	/** {json, length} of the newest page of a species (the largest key number), or null. */
	public String[] queryNew(String species, String table) {
		Cursor c = db.rawQuery("SELECT json, length FROM " + table + " WHERE species = ? AND key <> '0' ORDER BY "
				+ KEY_NUMBER + " DESC, time DESC LIMIT 1", new String[] { species });
		try {
			return c.moveToFirst() ? new String[] { c.getString(0), c.getString(1) } : null;
		} finally {
			c.close();
		}
	}

	/** json of the cached page that comes after the page with this key (the next smaller key number), or null. */
	public String queryOld(String key) {
		Cursor c = db.rawQuery("SELECT json FROM " + TABLE + " WHERE species = (SELECT species FROM " + TABLE
				+ " WHERE key = ? ORDER BY time DESC LIMIT 1) AND key <> '0' AND " + KEY_NUMBER + " < "
				+ "CAST(substr(?, length(rtrim(?, '0123456789')) + 1) AS INTEGER) ORDER BY " + KEY_NUMBER + " DESC, time DESC LIMIT 1",
				new String[] { key, key, key });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** Drops the rows stored more than three days ago. */
	public void clearInvalidData() {
		db.delete(TABLE, "time < ?", new String[] { String.valueOf(System.currentTimeMillis() - KEEP_TIME) });
	}
}
