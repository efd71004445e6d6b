/*
 * Stores a media catalogue in four SQLite tables: video types, resource types, resources, and a
 * link table that places resources in resource types with an order. Writers upsert rows keyed by
 * their catalogue ids rather than by the autoincrement _id. Readers turn rows into value objects
 * and resolve each stored URL to a local file path through AppUtils.getFilePath. Other readers
 * list the URLs whose local files are absent. Every method uses the db field, so open() must run
 * first and close() last.
 */
package com.evvator.pad.apps.erge;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evvator.pad.apps.erge.data.LoadData;
import com.evvator.pad.apps.erge.data.ResourceTypeVo;
import com.evvator.pad.apps.erge.data.ResourceVo;
import com.evvator.pad.apps.erge.data.VideoTypeVo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DBAdapter {

	/**
	 * Positional column indexes used with "select *" cursors; each matches the column order in the
	 * matching CREATE statement below, so adding or reordering columns there means renumbering
	 * these.
	 */
	private static final int COLUMN_ID = 0;
	private static final int COLUMN_V_TITLE_ICON = 3;
	private static final int COLUMN_V_TITLE = 2;
	private static final int COLUMN_TYPE_ID = 1;

	/**
	 * Indexes into resource_type rows: _id, type_id, icon_url, icon_press_url, sound_url,
	 * video_type, name, type_order, title_icon.
	 */
	private static final int COLUMN_T_ICON_URL = 2;
	private static final int COLUMN_T_ICON_PRESS_URL = 3;
	private static final int COLUMN_T_SOUND_URL = 4;
	private static final int COLUMN_T_VIDEO_TYPE = 5;
	private static final int COLUMN_T_NAME = 6;
	private static final int COLUMN_T_ORDER = 7;
	private static final int COLUMN_T_TITLE_ICON = 8;
	/**
	 * Indexes into type_resource rows: _id, type_id, r_id, resource_order.
	 */
	private static final int COLUMN_T_R_TYPE_ID = 1;
	private static final int COLUMN_T_R_R_ID = 2;

	/**
	 * Indexes into resource_list rows: _id, name, icon_url, video_url, download_progress,
	 * sound_url, medium_icon_url, r_id, digest. The digest sits last because it is declared last
	 * in RESOURCE_LIST_CREATE.
	 */
	private static final int COLUMN_R_NAME = 1;
	private static final int COLUMN_R_ICON_URL = 2;
	private static final int COLUMN_R_VIDEO_URL = 3;
	private static final int COLUMN_R_DOWNLOAD_PROGRESS = 4;
	private static final int COLUMN_R_SOUND_URL = 5;
	private static final int COLUMN_R_MEDIUM_ICON = 6;
	private static final int COLUMN_R_ID = 7;

	private static final int COLUMN_R_VIDEO_DIGEST = 8;
	private static final String KEY_R_VIDEO_DIGEST = "digest";
	
	private static final String KEY_R_MEDIUM_ICON_URL = "medium_icon_url";

	private static final String KEY_V_TITLE = "title";
	private static final String KEY_V_TITLE_ICON = "title_icon";

	private static final String KEY_T_ICON_URL = "icon_url";
	private static final String KEY_T_ICON_PRESS_URL = "icon_press_url";
	private static final String KEY_T_SOUND_URL = "sound_url";
	private static final String KEY_T_VIDEO_TYPE = "video_type";
	private static final String KEY_T_NAME = "name";
	private static final String KEY_T_ORDER = "type_order";
	private static final String KEY_T_TITLE_ICON = "title_icon";

	private static final String KEY_R_NAME = "name";
	private static final String KEY_R_ID = "r_id";
	private static final String KEY_R_ICON_URL = "icon_url";
	private static final String KEY_R_VIDEO_URL = "video_url";
	private static final String KEY_R_DOWNLOAD_PROGRESS = "download_progress";
	private static final String KEY_R_SOUND_URL = "sound_url";

	private static final String KEY_TYPE_ID = "type_id";

	private static final String KEY_RESOURCE_ORDER = "resource_order";

	private static final String TABLE_VIDEO_TYPE = "video_type";
	private static final String TABLE_RESOURCE_TYPE = "resource_type";
	private static final String TABLE_RESOURCE_LIST = "resource_list";
	private static final String TABLE_TYPE_RESOURCE = "type_resource";

	/**
	 * Raising this number makes the helper run onUpgrade, which drops every table and rebuilds it
	 * empty.
	 */
	private static final int DATABASE_VERSION = 5;

	private static final String KEY_ID = "_id";

	/**
	 * Kept for AppUtils.getFilePath, which every reader calls to map a URL to a local file.
	 */
	private final Context context;

	private myDbHelper dbHelper;
	/**
	 * Null until open() succeeds; set either by the helper or by opening a database file directly.
	 */
	private SQLiteDatabase db;

	/**
	 * The video_type, type_resource and resource_list tables repeat type_id or r_id as plain
	 * integer columns with no unique constraint. Uniqueness is kept only by the query-then-insert
	 * checks in the upsert methods.
	 */
	private static final String VIDEO_TYPE_CREATE = "create table "
			+ TABLE_VIDEO_TYPE + " (" + KEY_ID
			+ " integer primary key autoincrement, " + KEY_TYPE_ID
			+ " integer," + KEY_V_TITLE + " varchar(255) default ''," + KEY_V_TITLE_ICON + " varchar(255) default '')";

	private static final String RESOURCE_TYPE_CREATE = "create table "
			+ TABLE_RESOURCE_TYPE + "(" + KEY_ID
			+ " integer primary key autoincrement, " + KEY_TYPE_ID
			+ " integer," + KEY_T_ICON_URL + " varchar(255) default ''," + KEY_T_ICON_PRESS_URL
			+ " varchar(255) default ''," + KEY_T_SOUND_URL + " varchar(255) default ''," + KEY_T_VIDEO_TYPE
			+ " integer," + KEY_T_NAME + " varchar(255) default ''," + KEY_T_ORDER + " integer, "
			+ KEY_T_TITLE_ICON + " varchar(255) default '')";

	private static final String TYPE_RESOURCE_CREATE = "create table "
			+ TABLE_TYPE_RESOURCE + "(" + KEY_ID
			+ " integer primary key autoincrement, " + KEY_TYPE_ID
			+ " integer ," + KEY_R_ID + " integer, " + KEY_RESOURCE_ORDER
			+ " integer)";

	private static final String RESOURCE_LIST_CREATE = "create table "
			+ TABLE_RESOURCE_LIST + "(" + KEY_ID
			+ " integer primary key autoincrement, " + KEY_R_NAME
			+ " varchar(255) default '',"+ KEY_R_ICON_URL + " varchar(255) default ''," + KEY_R_VIDEO_URL
			+ " varchar(255) default ''," + KEY_R_DOWNLOAD_PROGRESS + " integer,"
			+ KEY_R_SOUND_URL + " varchar(255) default ''," + KEY_R_MEDIUM_ICON_URL +   " varchar(255) default '',"+ KEY_R_ID
			+ " integer, " + KEY_R_VIDEO_DIGEST + " varchar(255) default '')";

	/**
	 * Creates the four tables on first use and recreates them on any version change; it keeps no
	 * migration path.
	 */
	private static class myDbHelper extends SQLiteOpenHelper {

		public myDbHelper(Context _context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(_context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase _db) {
			Log.v("PadPlayerDB", "begin Create database");
			_db.execSQL(VIDEO_TYPE_CREATE);
			_db.execSQL(RESOURCE_TYPE_CREATE);
			_db.execSQL(RESOURCE_LIST_CREATE);
			_db.execSQL(TYPE_RESOURCE_CREATE);
			Log.v("PadPlayerDB", "createTableComplete");
		}

		/**
		 * Drops the tables, then calls onCreate, so all stored rows and download progress are lost
		 * whatever the old and new versions are.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase _db, int _oldVersion,
				int _newVersion) {
			Log.w("TaskDBAdapter", "Upgrading from version " + _oldVersion
					+ " to " + _newVersion
					+ ", which will destroy all old data");
			_db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIDEO_TYPE);
			_db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESOURCE_TYPE);
			_db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESOURCE_LIST);
			_db.execSQL("DROP TABLE IF EXISTS " + TABLE_TYPE_RESOURCE);
			onCreate(_db);

		}
	}

	public DBAdapter(Context _context) {
		this.context = _context;
		dbHelper = new myDbHelper(context, AppData.DB_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Chooses which database to use. When AppData.USE_LOCAL_DB is set and a file named
	 * AppData.DB_NAME exists in the app directory, that file is opened directly; the helper is
	 * then bypassed, so onCreate and onUpgrade never run on it. Otherwise the helper's writable
	 * database is used. If a SQLiteException is thrown, the helper's read-only copy is used
	 * instead, and later writes through this adapter would fail. Returns this so it can be chained
	 * after the constructor.
	 */
	public DBAdapter open() throws SQLException {

		try {
			File file = new File(AppUtils.getDirectory() + AppData.DB_NAME);
			if (AppData.USE_LOCAL_DB && file.exists()) {
				db = SQLiteDatabase.openOrCreateDatabase(AppUtils.getDirectory()
						+ AppData.DB_NAME, null);
			} else {
				db = dbHelper.getWritableDatabase();
			}

		} catch (SQLiteException e) {
			db = dbHelper.getReadableDatabase();
		}
		return this;
	}

	/**
	 * Sets the progress on every resource row whose video_url matches, since the match is by URL
	 * and not by r_id. SQL errors are swallowed, so a failed update leaves the old value without
	 * telling the caller.
	 */
	public void updateDownloadProgress(String videoUrl, int progress) {
		try {
			db.execSQL(
					"update " + TABLE_RESOURCE_LIST + " set "
							+ KEY_R_DOWNLOAD_PROGRESS + "=? where "
							+ KEY_R_VIDEO_URL + "=?", new String[] {
							Integer.toString(progress), videoUrl });
		} catch (SQLException e) {
		}
	}

	/**
	 * Upserts one resource by its r_id. For an existing row, only columns whose stored text
	 * differs from the new value are written. r_id is always in the values, so the update never
	 * has an empty set. A new row starts with download_progress 0.
	 */
	public void addOrUpdateResource(int id, String name, String icon_url,
			String mIconUrl, String sound_url, String url, String digest) {
		ContentValues values = new ContentValues();

		values.put(KEY_R_ID, id);
		Cursor cursor = db.query(TABLE_RESOURCE_LIST, null, "r_id=?",
				new String[] { Integer.toString(id) }, null, null, null);
		if (cursor.moveToFirst()) {
			if (!cursor.getString(COLUMN_R_NAME).equals(name))
				values.put(KEY_R_NAME, name);
			if (!cursor.getString(COLUMN_R_ICON_URL).equals(icon_url))
				values.put(KEY_R_ICON_URL, icon_url);
			if (!cursor.getString(COLUMN_R_MEDIUM_ICON).equals(mIconUrl))
				values.put(KEY_R_MEDIUM_ICON_URL, mIconUrl);
			// A changed video URL means a different file, so the new digest is stored and progress
			// goes back to 0. For example, stored "a.mp4" at progress 100 with new url "b.mp4"
			// ends as "b.mp4", the new digest and progress 0. If the URL is unchanged, the passed
			// digest is ignored.
			if (!cursor.getString(COLUMN_R_VIDEO_URL).equals(url)) {
				values.put(KEY_R_VIDEO_URL, url);
				values.put(KEY_R_VIDEO_DIGEST, digest);
				values.put(KEY_R_DOWNLOAD_PROGRESS, 0);
			}
			if (!cursor.getString(COLUMN_R_SOUND_URL).equals(sound_url))
				values.put(KEY_R_SOUND_URL, sound_url);

			db.update(TABLE_RESOURCE_LIST, values, "r_id=?",
					new String[] { Integer.toString(id) });
		} else {

			values.put(KEY_R_NAME, name);
			values.put(KEY_R_ICON_URL, icon_url);
			values.put(KEY_R_MEDIUM_ICON_URL, mIconUrl);
			values.put(KEY_R_SOUND_URL, sound_url);
			values.put(KEY_R_VIDEO_URL, url);
			values.put(KEY_R_VIDEO_DIGEST, digest);
			values.put(KEY_R_DOWNLOAD_PROGRESS, 0);
			db.insert(TABLE_RESOURCE_LIST, null, values);
		}
		cursor.close();
	}

	/**
	 * Upserts the link between a resource and a resource type, keyed by the (type_id, r_id) pair;
	 * calling it again for the same pair only changes resource_order. One resource can be linked
	 * to many types.
	 */
	public void addOrUpdateResouceTypeRelation(int rId, int typeId, int order) {
		Cursor cursor = db.query(TABLE_TYPE_RESOURCE, null,
				"type_id=? and r_id=?", new String[] {
						Integer.toString(typeId), Integer.toString(rId) }, null,
				null, null);

		ContentValues values = new ContentValues();
		values.put(KEY_TYPE_ID, typeId);
		values.put(KEY_R_ID, rId);
		values.put(KEY_RESOURCE_ORDER, order);
		if (!cursor.moveToFirst())
			db.insert(TABLE_TYPE_RESOURCE, null, values);
		else {
			db.update(TABLE_TYPE_RESOURCE, values, "r_id=? and type_id=?",
					new String[] { Integer.toString(rId),
							Integer.toString(typeId), });
		}
		cursor.close();
	}

	/**
	 * Upserts a resource type by type_id. Unlike addOrUpdateResource, every column is overwritten
	 * on update. The projection asks only for _id because the cursor only tells whether a row
	 * exists.
	 */
	public void addOrUpdateRType(int typeId, String icon_url,
			String icon_press_url, String sound_url, int video_type,
			String name, int order, String titleIcon) {
		ContentValues values = new ContentValues();
		values.put(KEY_TYPE_ID, typeId);
		values.put(KEY_T_ICON_URL, icon_url);
		values.put(KEY_T_ICON_PRESS_URL, icon_press_url);
		values.put(KEY_T_SOUND_URL, sound_url);
		values.put(KEY_T_VIDEO_TYPE, video_type);
		values.put(KEY_T_NAME, name);
		values.put(KEY_T_ORDER, order);
		values.put(KEY_T_TITLE_ICON, titleIcon);
		Cursor cursor = db.query(TABLE_RESOURCE_TYPE, new String[] { KEY_ID },
				"type_id=?", new String[] { Integer.toString(typeId) }, null,
				null, null);
		if (cursor.moveToFirst())
			db.update(TABLE_RESOURCE_TYPE, values, "type_id=?",
					new String[] { Integer.toString(typeId) });
		else
			db.insert(TABLE_RESOURCE_TYPE, null, values);
		cursor.close();
	}

	/**
	 * Looks up which video type a resource type belongs to, through the video_type column. Returns
	 * 0 when no row has this type_id, so callers cannot tell a missing type from one stored with
	 * video_type 0.
	 */
	public int getVideoTypeId(int typeId) {
		Cursor cursor = db.query(TABLE_RESOURCE_TYPE, null, "type_id=?",
				new String[] { Integer.toString(typeId) }, null, null, null);
		int id = 0;
		if (cursor.moveToFirst()) {
			id = cursor.getInt(COLUMN_T_VIDEO_TYPE);
		}
		cursor.close();
		return id;
	}

	/**
	 * Upserts a video type by type_id. Any exception in the query, update or insert is swallowed,
	 * so a failure leaves the table unchanged with no signal to the caller.
	 */
	public void addOrUpdateVideoType(int type_id, String title,
			String title_icon) {
		try {
			ContentValues values = new ContentValues();
			values.put(KEY_TYPE_ID, type_id);
			values.put(KEY_V_TITLE, title);
			values.put(KEY_V_TITLE_ICON, title_icon);
			Cursor cursor = db.rawQuery("select * from " + TABLE_VIDEO_TYPE
					+ " where " + KEY_TYPE_ID + "=?", new String[] { Integer
					.toString(type_id) });
			if (cursor.moveToFirst())
				db.update(TABLE_VIDEO_TYPE, values, "type_id=?",
						new String[] { Integer.toString(type_id) });
			else
				db.insert(TABLE_VIDEO_TYPE, null, values);
			cursor.close();
		} catch (Exception e) {

		}

	}

	/**
	 * Returns null when no video type has this id. The int is joined into the SQL text instead of
	 * being bound as an argument.
	 */
	public VideoTypeVo getVideoType(int type) {
		Cursor cursor = db.rawQuery("select * from " + TABLE_VIDEO_TYPE
				+ " where " + KEY_TYPE_ID + "=" + type, null);
		VideoTypeVo item = null;
		if (cursor.moveToFirst()) {

			item = new VideoTypeVo(type, cursor.getString(COLUMN_V_TITLE),
					cursor.getString(COLUMN_V_TITLE_ICON));
		}
		cursor.close();

		return item;
	}

	/**
	 * Lists the resource types of one video type, sorted by type_order. A type is included only
	 * when its icon URL resolves to a local .png file. The item holds the resolved local paths,
	 * not the stored URLs. Each included row calls getFilePath on the icon twice: once to test it
	 * and once to build the item.
	 */
	public List<ResourceTypeVo> getAvailableResourceTypeList(int type) {
		List<ResourceTypeVo> list = new ArrayList<ResourceTypeVo>();
		Cursor result = db.query(TABLE_RESOURCE_TYPE, null, "video_type=?",
				new String[] { Integer.toString(type) }, null, null,
				"type_order asc");
		if (result.moveToFirst()) {
			do {
				if (AppUtils.getFilePath(result.getString(COLUMN_T_ICON_URL),
						".png", context) != null) {
					ResourceTypeVo item = new ResourceTypeVo(
							result.getInt(COLUMN_TYPE_ID), AppUtils
									.getFilePath(result
											.getString(COLUMN_T_ICON_URL),
											".png", context),
							AppUtils.getFilePath(result
									.getString(COLUMN_T_ICON_PRESS_URL),
									".png", context), AppUtils.getFilePath(
									result.getString(COLUMN_T_SOUND_URL),
									".png", context),
							result.getString(COLUMN_T_NAME), result.getString(COLUMN_T_TITLE_ICON));

					list.add(item);
				}

			} while (result.moveToNext());
		}
		result.close();
		Log.v("TestTypeIcon", "get type list" + list.size());
		return list;
	}

	/**
	 * Lists every resource type of one video type without checking local files. Paths not yet
	 * downloaded come through as whatever getFilePath returns for them. No ORDER BY is given, so
	 * the row order is not set by type_order.
	 */
	public List<ResourceTypeVo> getAllResourceTypeList(int type) {
		List<ResourceTypeVo> list = new ArrayList<ResourceTypeVo>();
		Cursor result = db.rawQuery("select * from " + TABLE_RESOURCE_TYPE
				+ " where " + KEY_T_VIDEO_TYPE + "=?", new String[] { Integer
				.toString(type) });
		if (result.moveToFirst()) {
			do {
				ResourceTypeVo item = new ResourceTypeVo(result
						.getInt(COLUMN_TYPE_ID), AppUtils.getFilePath(result
						.getString(COLUMN_T_ICON_URL), ".png", context),
						AppUtils.getFilePath(result
								.getString(COLUMN_T_ICON_PRESS_URL), ".png",
								context), AppUtils.getFilePath(result
								.getString(COLUMN_T_SOUND_URL), ".png", context),
						result.getString(COLUMN_T_NAME), result.getString(COLUMN_T_TITLE_ICON));
				list.add(item);
			} while (result.moveToNext());
		}
		result.close();
		Log.v("TestTypeIcon", "get type list" + list.size());
		return list;
	}

	/**
	 * Returns the resource type with this type_id as resolved local paths, or null when the id is
	 * unknown.
	 */
	public ResourceTypeVo getResourceType(int typeId) {
		Cursor result = db.query(TABLE_RESOURCE_TYPE, null, "type_id=?",
				new String[] { Integer.toString(typeId) }, null, null, null);
		ResourceTypeVo item = null;
		if (result.moveToFirst()) {
			item = new ResourceTypeVo(result.getInt(COLUMN_TYPE_ID),
					AppUtils.getFilePath(result.getString(COLUMN_T_ICON_URL),
							".png", context), AppUtils.getFilePath(result
							.getString(COLUMN_T_ICON_PRESS_URL), ".png",
							context), AppUtils.getFilePath(result
							.getString(COLUMN_T_SOUND_URL), ".png", context),
					result.getString(COLUMN_T_NAME), result.getString(COLUMN_T_TITLE_ICON));
		}
		result.close();
		return item;
	}

	/**
	 * Returns the r_ids linked to one resource type in resource_order. The array is sized from the
	 * cursor count, so every slot is filled and an unknown type gives a zero-length array.
	 */
	private int[] getAllResouceIdsInType(int type) {
		Cursor result = db.query(TABLE_TYPE_RESOURCE, null, "type_id=?",
				new String[] { Integer.toString(type) }, null, null,
				KEY_RESOURCE_ORDER);
		int index = 0;
		int[] result_id = new int[result.getCount()];
		if (result.moveToFirst()) {
			do {
				result_id[index] = result.getInt(COLUMN_T_R_R_ID);
				index++;
			} while (result.moveToNext());
		}
		result.close();
		return result_id;
	}

	/**
	 * Gathers the r_ids of every resource type that belongs to the video type through a subquery
	 * on resource_type. DISTINCT keeps a resource that sits in several types from being listed
	 * twice. The ids then go through the same file checks as getAvailableResources.
	 */
	public List<ResourceVo> getAvailableResourcesInVideoType(int videoType,
			boolean useSmallIcon) {
		String sql = "select distinct "
				+ KEY_R_ID
				+ " from "
				+ TABLE_TYPE_RESOURCE
				+ " where "
				+ KEY_TYPE_ID
				+ " in(select "
				+ KEY_TYPE_ID
				+ " from "
				+ TABLE_RESOURCE_TYPE
				+ " where "
				+ KEY_T_VIDEO_TYPE
				+ "= "
				+ Integer.toString(videoType)
				+ ") order by "
				+ KEY_RESOURCE_ORDER;
		Cursor result = db.rawQuery(sql, null);
		int[] rids = new int[result.getCount()];
		int index = 0;
		if (result.moveToFirst()) {
			do {
				// The select has only r_id, so it is read from column 0 and not from one of the
				// resource_list indexes.
				rids[index] = result.getInt(0);
				index++;
			} while (result.moveToNext());
		}
		result.close();
		return getAvailableResources(rids, useSmallIcon);
	}

	/**
	 * Filters the resources linked to one resource type, in their resource_order, down to those
	 * with local files.
	 */
	public List<ResourceVo> getAvailableResources(int type, boolean useSmallIcon) {
		int[] rids = getAllResouceIdsInType(type);
		return getAvailableResources(rids, useSmallIcon);
	}

	/**
	 * Runs one query per id and keeps the id order of rids. Ids with no resource_list row are
	 * skipped. A resource is kept only when its .mp4 file and the chosen icon both resolve
	 * locally: the small icon when useSmallIcon is true, otherwise the medium icon. The item
	 * carries the remote video URL along with the resolved video, sound, small-icon and
	 * medium-icon paths, plus the raw icon URL.
	 */
	private List<ResourceVo> getAvailableResources(int[] rids,
			boolean useSmallIcon) {
		List<ResourceVo> list = new ArrayList<ResourceVo>();
		for (int rid : rids) {
			Cursor result = db.query(TABLE_RESOURCE_LIST, null, "r_id=?",
					new String[] { Integer.toString(rid) }, null, null, null);
			if (result.moveToFirst()) {
				// If the video file exists.
				if (AppUtils.getFilePath(
						result.getString(COLUMN_R_VIDEO_URL), ".mp4"
						, context) != null
						// If the icon to be used exists.
						&& (useSmallIcon ? AppUtils.getFilePath(result
								.getString(COLUMN_R_ICON_URL), ".png", context)
								: AppUtils.getFilePath(result.getString(COLUMN_R_MEDIUM_ICON),
								".png", context)) != null) {
					ResourceVo item = new ResourceVo(result
							.getInt(COLUMN_R_ID), result
							.getString(COLUMN_R_NAME), (AppUtils.getFilePath(
							result.getString(COLUMN_R_ICON_URL), ".png", context)),
							result.getString(COLUMN_R_VIDEO_URL), AppUtils
									.getFilePath(result
											.getString(COLUMN_R_VIDEO_URL),
											".mp4", context), AppUtils
									.getFilePath(
											result.getString(COLUMN_R_SOUND_URL),
											".mp3", context), result
									.getInt(COLUMN_R_DOWNLOAD_PROGRESS),
							AppUtils.getFilePath(result
									.getString(COLUMN_R_MEDIUM_ICON), ".png", context), 
									result.getString(COLUMN_R_ICON_URL));
					list.add(item);
				}
			}
			result.close();
		}
		return list;
	}
	
	/**
	 * Works like getAvailableResources for one resource type, but never requires the video file.
	 * With ignoreIcon true, every linked resource that has a resource_list row is returned.
	 * Otherwise the chosen icon must resolve locally.
	 */
	public List<ResourceVo> getAllResources(int type, boolean useSmallIcon, boolean ignoreIcon) {
		List<ResourceVo> list = new ArrayList<ResourceVo>();
		int[] rids = getAllResouceIdsInType(type);
		for (int rid : rids) {
			Cursor result = db.query(TABLE_RESOURCE_LIST, null, "r_id=?",
					new String[] { Integer.toString(rid) }, null, null, null);
			if (result.moveToFirst()) {
				if(result.getString(COLUMN_R_ICON_URL).equals("http://cdn.example/resource/210/520_1003-108.jpg")){
					AppUtils.getFilePath(result.getString(COLUMN_R_ICON_URL), ".png", context);
				}
				// The || skips the icon lookup when ignoreIcon is true. The ternary is wrapped in
				// parentheses so the null test applies to whichever icon path was chosen.
				if (ignoreIcon || (useSmallIcon ? AppUtils.getFilePath(result
								.getString(COLUMN_R_ICON_URL), ".png", context)
								: AppUtils.getFilePath(result.getString(COLUMN_R_MEDIUM_ICON),
								".png", context)) != null) {
					ResourceVo item = new ResourceVo(result
							.getInt(COLUMN_R_ID), result
							.getString(COLUMN_R_NAME), (AppUtils.getFilePath(
							result.getString(COLUMN_R_ICON_URL), ".png", context)),
							result.getString(COLUMN_R_VIDEO_URL), AppUtils
									.getFilePath(result
											.getString(COLUMN_R_VIDEO_URL),
											".mp4", context), AppUtils
									.getFilePath(
											result.getString(COLUMN_R_SOUND_URL),
											".mp3", context), result
									.getInt(COLUMN_R_DOWNLOAD_PROGRESS),
							AppUtils.getFilePath(result
									.getString(COLUMN_R_MEDIUM_ICON), ".png", context), 
									result.getString(COLUMN_R_ICON_URL));
					list.add(item);
				}
			}
			result.close();
		}
		return list;
	}

	/**
	 * Collects video-type title icon URLs that are not blank and have no local .png yet. Each
	 * blank or whitespace-only value is skipped, so entries with no icon never reach the result. A
	 * URL shared by several rows is listed once per row.
	 */
	public List<String> getUnAvailableVTypeTitleIcons() {
		List<String> list = new ArrayList<String>();

		Cursor result = db.query(TABLE_VIDEO_TYPE, null, null, null,
				null, null, null);

		String url;
		if (result.moveToFirst()) {
			do {
				url = result.getString(COLUMN_V_TITLE_ICON);
				if(!url.trim().equals("") && AppUtils.getFilePath(url, ".png", context) == null)
					list.add(result.getString(COLUMN_V_TITLE_ICON));
			} while (result.moveToNext());
		}
		result.close();
		return list;
	}
	
	/**
	 * Collects the title icon URLs of resource types in the same way: not blank and with no local
	 * .png.
	 */
	public List<String> getUnAvailableRTypeTitleIcons() {
		List<String> list = new ArrayList<String>();
		
		Cursor result = db.query(TABLE_RESOURCE_TYPE, null, null, null,
				null, null, null);
		
		String url;
		if (result.moveToFirst()) {
			do {
				url = result.getString(COLUMN_T_TITLE_ICON);
				if(!url.trim().equals("") && AppUtils.getFilePath(url, ".png", context) == null)
					list.add(result.getString(COLUMN_T_TITLE_ICON));
			} while (result.moveToNext());
		}
		result.close();
		return list;
	}

	/**
	 * Builds one LoadData per resource whose video file is missing according to
	 * AppUtils.IsDownLoadFileExists. Each entry pairs the URL with its stored digest. Blank URLs
	 * are not filtered here, and download_progress is not consulted.
	 */
	public List<LoadData> getUnAvailbleVideoUrls() {
		List<LoadData> list = new ArrayList<LoadData>();

		Cursor result = db.rawQuery("select * from "
				+ TABLE_RESOURCE_LIST, null);
		if (result.moveToFirst()) {
			do {
				LoadData item = new LoadData();
				item.url = result.getString(COLUMN_R_VIDEO_URL);
				item.digest = result.getString(COLUMN_R_VIDEO_DIGEST);
				if (!AppUtils.IsDownLoadFileExists(item.url))
					list.add(item);
			} while (result.moveToNext());
		}
		result.close();
		return list;
	}

	/**
	 * Collects small icon URLs of resources that are not blank and have no local .png.
	 */
	public List<String> getUnAvailableRIconUrls() {
		List<String> list = new ArrayList<String>();
		
		Cursor result = db.query(TABLE_RESOURCE_LIST, null, null, null, null,
				null, null);
		String url;
		if (result.moveToFirst()) {
			do {
				url = result.getString(COLUMN_R_ICON_URL);
				if(!url.trim().equals("") && AppUtils.getFilePath(url, ".png", context) == null)
				{
					list.add(url);
				}
					
			} while (result.moveToNext());
		}
		result.close();
		return list;
	}

	/**
	 * Collects medium icon URLs whose download file is missing according to IsDownLoadFileExists.
	 * There is no blank check in this method, so whatever that call returns for an empty string
	 * decides whether empty values are included.
	 */
	public List<String> getUnAvailableRMediumnIconUrls() {
		List<String> list = new ArrayList<String>();

		Cursor result = db.query(TABLE_RESOURCE_LIST, null, null, null, null,
				null, null);
		if (result.moveToFirst()) {
			do {
				if (!AppUtils.IsDownLoadFileExists(result
						.getString(COLUMN_R_MEDIUM_ICON)))
					list.add(result.getString(COLUMN_R_MEDIUM_ICON));
			} while (result.moveToNext());
		}
		result.close();
		return list;
	}
	
	/**
	 * Collects resource sound URLs that are not blank and have no local .mp3.
	 */
	public List<String> getUnAvailableRSoundUrls() {
		List<String> list = new ArrayList<String>();

		Cursor result = db.query(TABLE_RESOURCE_LIST, null, null, null, null,
				null, null);
		String url;
		if (result.moveToFirst()) {
			do {
				url = result.getString(COLUMN_R_SOUND_URL);
				if(!url.trim().equals("") && AppUtils.getFilePath(url, ".mp3", context) == null)
					list.add(url);
			} while (result.moveToNext());
		}
		result.close();
		return list;
	}

	/**
	 * Collects resource-type sound URLs that are not blank and do not resolve to a local .mp3.
	 */
	public List<String> getUnAvailableTSoundUrls() {
		List<String> list = new ArrayList<String>();

		Cursor result = db.query(TABLE_RESOURCE_TYPE, null, null, null, null,
				null, null);
		if (result.moveToFirst()) {
			do {
				if (!result.getString(COLUMN_T_SOUND_URL).trim().equals("")
						&& AppUtils.getFilePath(result
								.getString(COLUMN_T_SOUND_URL), ".mp3",context) == null)
					list.add(result.getString(COLUMN_T_SOUND_URL));
			} while (result.moveToNext());
		}
		result.close();
		return list;
	}

	/**
	 * Collects the normal icon URLs of resource types that are not blank and have no local .png.
	 */
	public List<String> getUnAvailableTIconUrls() {
		List<String> list = new ArrayList<String>();

		Cursor result = db.query(TABLE_RESOURCE_TYPE, null, null, null, null,
				null, null);

		String url;
		if (result.moveToFirst()) {
			do {
				url = result.getString(COLUMN_T_ICON_URL);
				if(!url.trim().equals("") && AppUtils.getFilePath(url, ".png", context) == null)
					list.add(url);
			} while (result.moveToNext());
		}
		result.close();
		return list;
	}

	/**
	 * Collects the pressed-state icon URLs of resource types that are not blank and have no local
	 * .png.
	 */
	public List<String> getUnAvailableTIconPressUrls() {
		List<String> list = new ArrayList<String>();

		Cursor result = db.query(TABLE_RESOURCE_TYPE, null, null, null, null,
				null, null);

		String url;
		if (result.moveToFirst()) {
			do {
				url = result.getString(COLUMN_T_ICON_PRESS_URL);
				if(!url.trim().equals("") && AppUtils.getFilePath(url, ".png", context) == null)
					list.add(result.getString(COLUMN_T_ICON_PRESS_URL));
			} while (result.moveToNext());
		}
		result.close();
		return list;
	}

	/**
	 * Closes the database opened by open(). The db field keeps the closed instance, so any later
	 * call fails until open() runs again.
	 */
	public void close() {
		db.close();
	}

}
