/*
 * Persists resumable download progress in a local SQLite database: one row per download in
 * t_download_info and one row per worker thread in t_threads_info, both matched by download URL. A
 * single static helper is shared by every instance, and each public method locks on it, opens the
 * database, does its work and closes it again. createRecord seeds per-thread progress through
 * updateData. getRecord reads the download row and then calls getData to rebuild per-thread
 * progress and the total downloaded size.
 */
package com.telrelix.gamecenter.sdk.offline.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class DBDownloadService extends DownloadService {

	private static final String TAG = "DBFileService";

	/**
	 * One row per download; download_url is the lookup key used by every query in this class, and
	 * thread_num says how many progress rows createRecord seeds.
	 */
	private static final String CREATE_TABLE_DOWNLOAD_INFO = "create table t_download_info(id INTEGER PRIMARY KEY autoincrement,file_name varchar(100),thread_num INTEGER,file_size INTEGER,block INTEGER,save_path varchar(100),download_url varchar(256),md5 varchar(256))";
	/**
	 * One row per (download_url, thread_id) pair, where length is the byte count that thread has
	 * written so far.
	 */
	private static final String CREATE_TABLE_THREADS_INFO = "create table t_threads_info(thread_id INTEGER,length INTEGER,download_url VARCHAR(256))";

	private static final String DROP_TABLE_DOWNLOAD_INFO = "drop table if exists t_download_info";
	private static final String DROP_TABLE_THREADS_INFO = "drop table if exists t_threads_info";

	private static final String TABLE_NAME_DOWNLOAD_INFO = "t_download_info";
	private static final String TABLE_NAME_THREADS_INFO = "t_threads_info";

	private static final String KEY_ID = "id";
	private static final String KEY_FILE_NAME = "file_name";
	private static final String KEY_FILE_SIZE = "file_size";
	private static final String KEY_THREAD_NUM = "thread_num";
	private static final String KEY_BLOCK = "block";
	private static final String KEY_DOWNLOAD_SIZE = "download_size";
	private static final String KEY_DOWNLOAD_URL = "download_url";
	private static final String KEY_SAVE_PATH = "save_path";
	private static final String KEY_THREAD_ID = "thread_id";
	private static final String KEY_LENGTH = "length";
	private static final String KEY_MD5 = "md5";

	/**
	 * Column projection for getRecord; the cursor reads columns by name, so the order here does
	 * not matter.
	 */
	private static final String[] TABLE_DOWNLOAD_INFO_KEYS = { KEY_ID, KEY_FILE_NAME, KEY_THREAD_NUM, KEY_FILE_SIZE, KEY_SAVE_PATH, KEY_DOWNLOAD_URL, KEY_BLOCK, KEY_MD5 };
	private static final String[] TABLE_THREADS_INFO_KEYS = { KEY_THREAD_ID, KEY_LENGTH, KEY_DOWNLOAD_URL };

	private static final String DB_NAME = "down_record.db";
	private static final int DB_VERSION = 1;

	/**
	 * Static so that all instances share one helper, and with it one lock object for the
	 * synchronized blocks below.
	 */
	private static DBHelper dbHelper = null;

	private  Context mContext;
	/**
	 * Only the first instance creates the shared helper; later instances reuse it, whatever
	 * context they pass.
	 */
	public DBDownloadService(Context context) {
		super(context);
		this.mContext = context;
		if (dbHelper == null) {
			dbHelper = new DBHelper(mContext);
		}
	}

	/**
	 * Creates both tables on first open. On a version change it drops them and recreates them, so
	 * stored progress is lost.
	 */
	class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		/**
		 * This constructor ignores its name, factory and version arguments and opens the same
		 * database as the one-argument constructor.
		 */
		public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE_DOWNLOAD_INFO);
			db.execSQL(CREATE_TABLE_THREADS_INFO);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL(DROP_TABLE_THREADS_INFO);
			db.execSQL(DROP_TABLE_DOWNLOAD_INFO);
			onCreate(db);
		}

	}

	@Override
	public void createRecord(DownloadRecord record) {
		// Locking on the shared helper serializes this with every other read and write, so seeding
		// the thread rows cannot interleave with a concurrent delete.
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues content = new ContentValues();
			content.put(KEY_FILE_SIZE, record.fileSize);
			content.put(KEY_FILE_NAME, record.fileName);
			content.put(KEY_SAVE_PATH, record.savePath);
			content.put(KEY_THREAD_NUM, record.threadNum);
			content.put(KEY_DOWNLOAD_URL, record.downloadUrl);
			content.put(KEY_BLOCK, record.block);
			content.put(KEY_MD5, record.md5);

			db.insert(TABLE_NAME_DOWNLOAD_INFO, null, content);

			// Closed before updateData, which opens and closes its own handle. This works because
			// the synchronized lock is reentrant on the same thread.
			db.close();

			// Thread ids are 1-based. For threadNum 3 the map is {1:0, 2:0, 3:0}, so each thread
			// starts with zero bytes recorded.
			ConcurrentHashMap<Integer, Integer> map = new ConcurrentHashMap<Integer, Integer>();
			for (int i = 1; i <= record.threadNum; i++) {
				map.put(i, 0);
			}
			updateData(record.downloadUrl, map);
		}
	}

	@Override
	public void deleteRecord(String downloadUrl) {
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String whereClause = KEY_DOWNLOAD_URL + "=?";
			String[] whereArgs = { String.valueOf(downloadUrl) };

			// Removes both the download row and all of its per-thread progress rows for the URL.
			db.delete(TABLE_NAME_DOWNLOAD_INFO, whereClause, whereArgs);

			db.delete(TABLE_NAME_THREADS_INFO, whereClause, whereArgs);

			db.close();
		}
	}

	/**
	 * Returns a thread id to bytes-written map for the URL. It is empty, not null, when no rows
	 * exist.
	 */
	@Override
	public ConcurrentHashMap<Integer, Integer> getData(String downloadUrl) {
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String whereClause = KEY_DOWNLOAD_URL + "=?";
			String[] whereArgs = { String.valueOf(downloadUrl) };

			Cursor cursor = db.query(TABLE_NAME_THREADS_INFO, TABLE_THREADS_INFO_KEYS, whereClause, whereArgs, null, null, null);

			ConcurrentHashMap<Integer, Integer> map = new ConcurrentHashMap<Integer, Integer>();

			if (cursor != null) {
				while (cursor.moveToNext()) {
					int threadId = cursor.getInt(cursor.getColumnIndex(KEY_THREAD_ID));
					int length = cursor.getInt(cursor.getColumnIndex(KEY_LENGTH));
					map.put(threadId, length);
				}
				cursor.close();
			}

			db.close();

			return map;
		}
	}

	@Override
	public DownloadRecord getRecord(String downloadUrl) {
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String whereClause = KEY_DOWNLOAD_URL + "=?";
			String[] whereArgs = { String.valueOf(downloadUrl) };

			Cursor cursor = db.query(TABLE_NAME_DOWNLOAD_INFO, TABLE_DOWNLOAD_INFO_KEYS, whereClause, whereArgs, null, null, null);

			DownloadRecord record = null;

			if (cursor != null) {
				if (cursor.moveToNext()) {
					record = new DownloadRecord();
					record.id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
					record.downloadUrl = cursor.getString(cursor.getColumnIndex(KEY_DOWNLOAD_URL));
					record.fileName = cursor.getString(cursor.getColumnIndex(KEY_FILE_NAME));
					record.savePath = cursor.getString(cursor.getColumnIndex(KEY_SAVE_PATH));
					record.threadNum = cursor.getInt(cursor.getColumnIndex(KEY_THREAD_NUM));
					record.fileSize = cursor.getInt(cursor.getColumnIndex(KEY_FILE_SIZE));
					record.block = cursor.getInt(cursor.getColumnIndex(KEY_BLOCK));
					record.md5 = cursor.getString(cursor.getColumnIndex(KEY_MD5));

					// The cursor and handle are closed before calling getData, which opens its own
					// handle under the same reentrant lock.
					cursor.close();

					db.close();
					
					record.data = getData(record.downloadUrl);
					
					if (record != null) {
						// downloadSize is the sum of all per-thread lengths. For example, {1:500,
						// 2:300} gives 800.
						int downloadSize = 0;
						if (record.data != null) {
							for (Map.Entry<Integer, Integer> entry : record.data.entrySet()) {
								downloadSize += entry.getValue();
							}
						}
						record.downloadSize = downloadSize;
					}
					
				} else {
					cursor.close();
					db.close();
				}

			} else {
				db.close();
			}

			return record;
		}

	}

	/**
	 * Upserts each thread's length. It first tries an UPDATE on (url, thread id), and when no row
	 * changed it INSERTs a new row with all three columns.
	 */
	@Override
	public void updateData(String downloadUrl, Map<Integer, Integer> map) {
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// All rows are written in one transaction, so a failure partway leaves none of this
			// call's changes applied.
			db.beginTransaction();
			try {
				for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
					ContentValues contentValues = new ContentValues();
					contentValues.put(KEY_LENGTH, entry.getValue());
					int count = db.update(TABLE_NAME_THREADS_INFO, contentValues, KEY_DOWNLOAD_URL + "=? and " + KEY_THREAD_ID + "=" + entry.getKey(), new String[] { String.valueOf(downloadUrl) });
					if (count <= 0) {
						contentValues.put(KEY_THREAD_ID, entry.getKey());
						contentValues.put(KEY_LENGTH, entry.getValue());
						contentValues.put(KEY_DOWNLOAD_URL, downloadUrl);
						db.insert(TABLE_NAME_THREADS_INFO, null, contentValues);
					}
				}
				// Reached only when no exception occurred. Otherwise endTransaction rolls back,
				// and the error is only logged.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.i("debug", "database error " + e.toString());
			} finally {
				db.endTransaction();
			}
			db.close();
		}
	}
}
