/*
 * Creates the cache database at version 1: a pid-keyed login table, a bid-keyed child table, seven
 * identical JSON list tables built in one loop, and two download tables. Nothing is migrated,
 * since onUpgrade does nothing.
 */
package cn.galvetor.parent.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's cache database: the login and child replies, the cached lists (one JSON reply per
 * child in "bid") and the download records.
 */
public class FLDatabaseHelper extends SQLiteOpenHelper {

	private static final String NAME = "galvetor_parent.db";
	private static final int VERSION = 1;

	/**
	 * Each of these tables gets the same columns: an auto-incremented id, the child's bid, the
	 * JSON text, and readStatus and dataStatus, both starting at 0. A new list table only needs
	 * its name added here.
	 */
	private static final String[] JSON_TABLES = { "v1_track_record", "v1_learning_weekly",
			"v1_learning_content", "v1_notification", "v1_message_box", "v1_chat", "v1_chart_info" };

	public FLDatabaseHelper(Context context) {
		super(context, NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE v1_login (pid TEXT, json TEXT)");
		db.execSQL("CREATE TABLE v1_baby_info (bid TEXT, json TEXT)");
		for (String table : JSON_TABLES) {
			db.execSQL("CREATE TABLE " + table
					+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, bid TEXT, json TEXT, readStatus INTEGER DEFAULT 0, dataStatus INTEGER DEFAULT 0)");
		}
		// VideoHelper reads these columns through the database manager. Its status values 1, 2 and
		// 3 go into status.
		db.execSQL("CREATE TABLE v1_file_download (url TEXT, totalsize INTEGER, progress INTEGER, status INTEGER)");
		db.execSQL("CREATE TABLE v1_video_download (url TEXT, totalsize INTEGER, progress INTEGER, status INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
