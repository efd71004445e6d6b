/*
 * SQLite store that keeps active downloads as pairs of URL and system download id, so the download
 * service can track them again after it is recreated. open must be called before any other method,
 * and close afterwards. The table is created on first use, and on any version change it is dropped
 * and rebuilt, which loses the saved rows.
 */
package com.evvator.pad.apps.erge.downloadmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DownloadDBAdapter {
	private static final String DB_NAME = "download_db.db";
	private static final int DB_VERSION = 8;
	private static final String TABLE_DOWNLOAD = "download";

	private static final String KEY_ID = "id";
	private static final String KEY_URL = "url";
	private static final String KEY_DOWNLOAD_ID = "downloadId";

	/**
	 * Column positions follow the order in CREATE_TABLE, and getAllDownLoads reads by these
	 * indexes, so adding or reordering columns means updating them.
	 */
	private static final int COLUMN_ID = 0;
	private static final int COLUMN_URL = 1;
	private static final int COLUMN_DOWNLOAD_ID = 2;

	private static final String CREATE_TABLE = "create table " + TABLE_DOWNLOAD + "(" + KEY_ID + " integer primary key autoincrement," + KEY_URL + " varchar(255) default ''," + KEY_DOWNLOAD_ID + " integer default 0)";

	private static class DBHelper extends SQLiteOpenHelper {
		public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOAD);
			onCreate(db);
		}
	}

	private DBHelper dbHelper;
	private SQLiteDatabase db;

	public DownloadDBAdapter(Context context) {
		dbHelper = new DBHelper(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Falls back to getReadableDatabase when a writable handle cannot be opened, so the returned
	 * database may not accept writes.
	 */
	public DownloadDBAdapter open() throws SQLException {
		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			db = dbHelper.getReadableDatabase();
		}
		return this;
	}

	public void close() {
		db.close();
	}

	/**
	 * Keeps one row per URL: an existing row for the URL gets the new download id, otherwise a row
	 * is inserted. For example, re-queuing a URL replaces its old id.
	 */
	public void addOrUpdateUrl(String url, long downloadId) {
		Cursor cur = db.query(TABLE_DOWNLOAD, null, KEY_URL + "=?", new String[] { url }, null, null, null);
		ContentValues values = new ContentValues();
		values.put(KEY_URL, url);
		values.put(KEY_DOWNLOAD_ID, downloadId);
		if (cur.moveToFirst()) {
			db.update(TABLE_DOWNLOAD, values, KEY_URL + "=?", new String[] { url });
		} else {
			db.insert(TABLE_DOWNLOAD, null, values);
		}
		cur.close();
	}

	public void removeDownload(long downloadId) {
		db.delete(TABLE_DOWNLOAD, KEY_DOWNLOAD_ID + "=?", new String[] { Long.toString(downloadId) });
	}

	public void removeDownload(String url) {
		db.delete(TABLE_DOWNLOAD, KEY_URL + "=?", new String[] { url });
	}

	/**
	 * Returns every saved row in the order the query yields them, or an empty list when the table
	 * is empty.
	 */
	public ArrayList<DownloadVo> getAllDownLoads() {
		ArrayList<DownloadVo> list = new ArrayList<DownloadVo>();
		Cursor cur = db.query(TABLE_DOWNLOAD, null, null, null, null, null, null);
		if (cur.moveToFirst()) {
			do {
				DownloadVo vo = new DownloadVo(cur.getString(COLUMN_URL), cur.getInt(COLUMN_DOWNLOAD_ID));
				list.add(vo);
			} while (cur.moveToNext());
		}
		cur.close();
		return list;
	}
}
