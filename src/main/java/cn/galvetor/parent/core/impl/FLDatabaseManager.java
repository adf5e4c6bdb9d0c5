/*
 * Wraps one writable SQLite database, opened through FLDatabaseHelper, and offers row operations
 * on it. These cover batched insert, update and delete by id; download bookkeeping keyed by url in
 * v1_file_download and v1_video_download; and upserts of a json column keyed by bid or pid.
 * startup opens the helper and the database, and shutdown closes the database and drops both. Each
 * data operation first passes through checkDBStatus, which reopens the database lazily, so calls
 * made before startup or after shutdown still reach a live connection. The db and helper fields
 * are shared by all methods, and most operations report their row counts only through debug logs.
 */
package cn.galvetor.parent.core.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.galvetor.parent.bean.UserInfo;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.core.IFLDatabaseManager;
import cn.galvetor.parent.database.FLDatabaseHelper;
import cn.galvetor.parent.utils.LogUtils;
import cn.galvetor.parent.utils.StringUtils;

import java.util.List;
import java.util.Map;

public class FLDatabaseManager implements IFLDatabaseManager {

	private static final String TAG = "<CYDatabaseManager>";
	/**
	 * Kept so that checkDBStatus can build a new helper after shutdown has dropped the old one.
	 */
	private Context context;
	private FLDatabaseHelper helper;
	/**
	 * Null before startup and after shutdown; checkDBStatus reopens it on demand.
	 */
	private SQLiteDatabase db;

	/**
	 * Opens nothing; the database is opened by startup or by the first operation that calls
	 * checkDBStatus.
	 */
	public FLDatabaseManager(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void startup() {
		helper = new FLDatabaseHelper(context);
		db = helper.getWritableDatabase();
	}

	@Override
	public void shutdown() {
		if (db != null && db.isOpen()) {
			db.close();
		}
		// Clearing both fields makes the next checkDBStatus create a fresh helper instead of
		// reusing the closed one.
		db = null;
		helper = null;
	}

	@Override
	public boolean checkDBStatus() {
		if (db == null || !db.isOpen()) {
			if (helper == null) {
				helper = new FLDatabaseHelper(context);
			}
			db = helper.getWritableDatabase();
		}
		if (!db.isOpen()) {
			LogUtils.d(TAG, "数据库不能打开=====>");
			return false;
		}
		return true;
	}

	@Override
	public void closeCursor(Cursor c) {
		if (c != null && !c.isClosed()) {
			c.close();
		}
	}

	@Override
	public void crudData(String tableName, List<ContentValues> insertValuesList, List<ContentValues> updateValuesList, String ids) {
		// Nothing happens when all three arguments are null. An empty ids string with null lists
		// still opens and commits an empty transaction.
		if (insertValuesList != null || updateValuesList != null || ids != null) {
			if (checkDBStatus()) {
				db.beginTransaction();
				boolean committed = false;
				long insertResult = 0;
				int updateResult = 0;
				int deleteResult = 0;
				try {
					if (insertValuesList != null) {
						for (ContentValues values : insertValuesList) {
							// insert returns the new row id, or -1 on failure, so insertResult is
							// a sum of row ids rather than a count. For example, rows 5 and 6 give
							// 11; it is only meaningful in the log.
							insertResult += db.insert(tableName, null, values);
						}
					}
					if (updateValuesList != null) {
						for (ContentValues values : updateValuesList) {
							// Because "id" stays in values, the update also writes the id column
							// back with its own value.
							updateResult += db.update(tableName, values, "id=?", new String[] {values.getAsString("id")});
						}
					}
					if (!StringUtils.isEmpty(ids)) {
						// A single id with no comma is deleted directly. For "3,,7", split gives
						// "3", "" and "7", and the empty entry is skipped. For "3,7,", split drops
						// the trailing empty string and yields only "3" and "7".
						if (ids.indexOf(",") == -1) {
							deleteResult += db.delete(tableName, "id=?", new String[] {ids});
						} else {
							String[] idArray = ids.split(",");
							if (idArray != null && idArray.length > 0) {
								for (String id : idArray) {
									if (!StringUtils.isEmpty(id)) {
										deleteResult += db.delete(tableName, "id=?", new String[] {id});
									}
								}
							}
						}
					}
					// committed becomes true only after this call. Any exception in the loops
					// skips it, so endTransaction rolls back every insert, update and delete, and
					// the exception is printed and swallowed.
					db.setTransactionSuccessful();
					committed = true;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
				// The caller's lists are emptied only once the transaction is committed, so after a
				// rollback a caller can resubmit them.
				if (committed && insertValuesList != null) {
					insertValuesList.clear();
				}
				if (committed && updateValuesList != null) {
					updateValuesList.clear();
				}
				if (LogUtils.DEBUG) {
					LogUtils.d(TAG, "insert=====>"+tableName+"="+insertResult+"="+updateResult+"="+deleteResult);
				}
			}
		}
	}

	@Override
	public void deleteDataByid(String tableName, long id) {
		if (checkDBStatus()) {
			// Converts the numeric id to text and delegates to the string overload, which checks
			// the database again.
			deleteDataByid(tableName, Long.toString(id));
		}
	}
	
	@Override
	public void deleteDataByid(String tableName, String ids) {
		if (checkDBStatus()) {
			int result = 0;
			if (ids.indexOf(",") == -1) {
				result = db.delete(tableName, "id=?", new String[] { ids });
			} else {
				String[] idArray = ids.split(",");
				if (idArray != null && idArray.length > 0) {
					db.beginTransaction();
					try {
						for (String id : idArray) {
							if (!StringUtils.isEmpty(id)) {
								result += db.delete(tableName, "id=?", new String[] { id });
							}
						}
						db.setTransactionSuccessful();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						db.endTransaction();
					}
				}
			}
			if (LogUtils.DEBUG) {
				LogUtils.d(TAG, "delete=====>"+tableName+"="+ids+"="+result);
			}
		}
	}
	
	@Override
	public void deleteAllData(String tableName) {
		if (checkDBStatus()) {
			// A null where clause removes every row, and delete returns how many were removed.
			int result = db.delete(tableName, null, null);
			if (LogUtils.DEBUG) {
				LogUtils.d(TAG, "delete=====>"+tableName+"="+result);
			}
		}
	}
	
	@Override
	public void updateReadStatusByid(String tableName, long id, int readStatus) {
		// Changes only the readStatus column of the row with this id; the number of rows changed
		// is logged, not returned.
		ContentValues values = new ContentValues();
		values.put("readStatus", readStatus);
		int result = updateDataByid(tableName,id,values);
		if (LogUtils.DEBUG) {
			LogUtils.d(TAG, "updateReadStatus=====>"+tableName+"="+id+"="+readStatus+"="+result);
		}
	}
	
	@Override
	public void updateDataStatusByid(String tableName, long id, int dataStatus) {
		// Changes only the dataStatus column of the row with this id; the number of rows changed
		// is logged, not returned.
		ContentValues values = new ContentValues();
		values.put("dataStatus", dataStatus);
		int result = updateDataByid(tableName,id,values);
		if (LogUtils.DEBUG) {
			LogUtils.d(TAG, "updateDataStatus=====>"+tableName+"="+id+"="+dataStatus+"="+result);
		}
	}
	
	@Override
	public int updateDataByid(String tableName, long id, ContentValues values) {
		int result = 0;
		if (checkDBStatus()) {
			result = db.update(tableName, values, "id=?", new String[] { Long.toString(id) });
		}
		return result;
	}
	
	@Override
	public void insertFileData(String url, double totalsize, int status) {
		if (checkDBStatus()) {
			ContentValues values = new ContentValues();
			values.put("url", url);
			values.put("totalsize", totalsize);
			values.put("progress", 0);
			values.put("status", status);
			long result = -1;
			try {
				result = db.insert("v1_file_download", null, values);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (LogUtils.DEBUG) {
				LogUtils.d(TAG, "fileInsertData=====>"+result);
			}
		}
	}

	@Override
	public void updateFileData(String url, double totalsize, int status) {
		if (checkDBStatus()) {
			ContentValues values = new ContentValues();
			values.put("url", url);
			values.put("totalsize", totalsize);
			values.put("status", status);
			// Rows are matched by url, and progress is left untouched. String.valueOf turns a null
			// url into the text "null", so the bound argument is never null.
			int result = db.update("v1_file_download", values, "url=?", new String[] { String.valueOf(url) });
			if (LogUtils.DEBUG) {
				LogUtils.d(TAG, "fileUpdateData=====>"+result);
			}
		}
	}
	
	@Override
	public void updateFileAllData(int srcStatus,int tarStatus) {
		if (checkDBStatus()) {
			ContentValues values = new ContentValues();
			values.put("status", tarStatus);
			// Moves every row with status srcStatus to tarStatus; for example, (2, 0) rewrites all
			// rows with status 2 to 0.
			int result = db.update("v1_file_download", values, "status='" + srcStatus + "'", null);
			if (LogUtils.DEBUG) {
				LogUtils.d(TAG, "fileUpdateAllData=====>"+result);
			}
		}
	}
	
	@Override
	public int queryFileData(String url) {
		int result = 0;
		if (!checkDBStatus()) {
			return result;
		}
		Cursor c = db.rawQuery("SELECT * FROM v1_file_download WHERE url=?", new String[] { String.valueOf(url) });
		if (c != null && c.moveToNext()) {
			result = c.getInt(c.getColumnIndex("status"));
		}
		closeCursor(c);
		if (LogUtils.DEBUG) {
			LogUtils.d(TAG, "fileQueryData=====>"+result);
		}
		return result;
	}
	
	@Override
	public void deleteFileData(String url) {
		if (checkDBStatus()) {
			int result = db.delete("v1_file_download", "url=?", new String[] { String.valueOf(url) });
			if (LogUtils.DEBUG) {
				LogUtils.d(TAG, "fileDeleteData=====>"+result);
			}
		}
	}
	
	@Override
	public void deleteFileAllErrorData() {
		if (checkDBStatus()) {
			// status 1 marks a failed download
			int result = db.delete("v1_file_download", "status" + "='" + 1 + "'", null);
			if (LogUtils.DEBUG) {
				LogUtils.d(TAG, "fileDeleteAllErrorData=====>"+result);
			}
		}
	}
	
	@Override
	public void deleteFileAllData() {
		if (checkDBStatus()) {
			int result = db.delete("v1_file_download", null, null);
			if (LogUtils.DEBUG) {
				LogUtils.d(TAG, "fileDeleteAllData=====>"+result);
			}
		}
	}
	
	@Override
	public void insertVideoData(String url, int status) {
		if (checkDBStatus()) {
			ContentValues values = new ContentValues();
			values.put("url", url);
			values.put("status", status);
			values.put("progress", 0);
			values.put("totalsize", 0);
			long result = -1;
			try {
				result = db.insert("v1_video_download", null, values);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (LogUtils.DEBUG) {
				LogUtils.d(TAG, "insertVideoData=====>"+result);
			}
		}
	}
	
	@Override
	public void updateVideoData(String url, int status, long progress) {
		if (checkDBStatus()) {
			ContentValues values = new ContentValues();
			values.put("progress", progress);
			values.put("status", status);
			int result = db.update("v1_video_download", values, "url=?", new String[] { String.valueOf(url) });
			if (LogUtils.DEBUG) {
				LogUtils.d(TAG, "updateVideoData=====>"+result);
			}
		}
	}
	
	@Override
	public void updateVideoAllStatus(int srcStatus,int tarStatus) {
		if (checkDBStatus()) {
			ContentValues values = new ContentValues();
			values.put("status", tarStatus);
			int result = db.update("v1_video_download", values, "status='" + srcStatus + "'", null);
			if (LogUtils.DEBUG) {
				LogUtils.d(TAG, "updateVideoAllStatus=====>"+result);
			}
		}
	}
	
	@Override
	public void queryVideoAllData(Map<String, Integer> downloadStatusMap, Map<String,Long> downloadProgressMap) {
		if (checkDBStatus()) {
			Cursor c = db.rawQuery("SELECT * FROM " + "v1_video_download", null);
			if (c != null) {
				// Column indexes are looked up once, before iterating, instead of once per row.
				int urlIndex = c.getColumnIndex("url");
				int statusIndex = c.getColumnIndex("status");
				int progressIndex = c.getColumnIndex("progress");
				while(c.moveToNext()){
					String url = c.getString(urlIndex);
					downloadStatusMap.put(url, c.getInt(statusIndex));
					downloadProgressMap.put(url, c.getLong(progressIndex));
				}
			}
			closeCursor(c);
		}
	}
	
	@Override
	public void deleteVideoData(String url) {
		if (checkDBStatus()) {
			int result = db.delete("v1_video_download", "url=?", new String[] { String.valueOf(url) });
			if (LogUtils.DEBUG) {
				LogUtils.d(TAG, "deleteVideoData=====>"+result);
			}
		}
	}
	
	@Override
	public void deleteVideoAllErrorData() {
		if (checkDBStatus()) {
			// keeps only rows with status 3 (finished downloads)
			int result = db.delete("v1_video_download", "status" + "!='" + 3 + "'", null);
			if (LogUtils.DEBUG) {
				LogUtils.d(TAG, "deleteVideoAllErrorData=====>"+result);
			}
		}
	}
	
	@Override
	public void deleteVideoAllData() {
		if (checkDBStatus()) {
			int result = db.delete("v1_video_download", null, null);
			if (LogUtils.DEBUG) {
				LogUtils.d(TAG, "deleteVideoAllData=====>"+result);
			}
		}
	}

	@Override
	public void insertJsonData(String tableName, String json) {
		if (checkDBStatus()) {
			UserInfo userInfo = FLParametersProxyFactory.getProxy().getAccountManager().getUserInfo();
			if (userInfo != null) {
				ContentValues values = new ContentValues();
				values.put("bid", Long.toString(userInfo.getSid()));
				values.put("json", json);
				Log.d("TTT", "tableName:"+tableName);
				Log.d("TTT", "values:"+values);

				long result = db.update(tableName, values, "bid=?", new String[] { Long.toString(userInfo.getSid()) });
				Log.d("TTT", "ffffffffffff----result:"+result);

				// A positive result means existing rows were rewritten. Every row sharing this bid
				// gets the same json.
				if (result > 0) {
					if (LogUtils.DEBUG) {
						LogUtils.d(TAG, tableName + "更新成功----->" + result );
					}
				} else {
					result = db.insert(tableName, null, values);
					if (LogUtils.DEBUG) {
						LogUtils.d(TAG, tableName +"插入----->" + result );
					}
				}
			}
		}
	}
	
	@Override
	public String queryJsonData(String tableName) {
		String json = null;
		if (!checkDBStatus()) {
			Log.d("yhp", "checkDBStatus  not null");
			return json;
		}
		Cursor c = db.rawQuery("SELECT * FROM " + tableName, null);
		if (c != null && c.moveToNext()) {
			json = c.getString(c.getColumnIndex("json"));
		}
		closeCursor(c);
		if (LogUtils.DEBUG) {
			LogUtils.d(TAG, tableName +"查询----->" + json);
		}
		return json;
	}
	
	@Override
	public String queryJsonDataByBid(String tableName) {
		String json = null;
		if (!checkDBStatus()) {
			return json;
		}
		UserInfo userInfo = FLParametersProxyFactory.getProxy().getAccountManager().getUserInfo();
		if (userInfo == null) {
			return json;
		}
		Cursor c = db.rawQuery("SELECT * FROM " + tableName + " WHERE bid=? LIMIT 1", new String[] { Long.toString(userInfo.getSid()) });
		if (c != null && c.moveToNext()) {
			json = c.getString(c.getColumnIndex("json"));
		}
		closeCursor(c);
		if (LogUtils.DEBUG) {
			LogUtils.d(TAG, tableName +"查询----->" + json);
		}
		return json;
	}
	
	@Override
	public void deleteJsonDataByBid(String tableName) {
		if (checkDBStatus()) {
			UserInfo userInfo = FLParametersProxyFactory.getProxy().getAccountManager().getUserInfo();
			if (userInfo != null) {
				int result = db.delete(tableName, "bid=?", new String[] { Long.toString(userInfo.getSid()) });
				if (LogUtils.DEBUG) {
					LogUtils.d(TAG, tableName +"删除----->" + result);
				}
			}
		}
	}

	@Override
	public void insertJsonDataByid(String tableName, String bid, String json) {
		if (checkDBStatus()) {
			ContentValues values = new ContentValues();
			values.put("bid", bid);
			values.put("json", json);
			long result = db.update(tableName, values, "bid=?", new String[] {bid});
			if (result > 0) {
				if (LogUtils.DEBUG) {
					LogUtils.d(TAG, tableName + "更新成功----->"+result);
				}
			} else {
				result = db.insert(tableName, null, values);
				if (LogUtils.DEBUG) {
					LogUtils.d(TAG, tableName + "插入----->"+result);
				}
			}
		}
	}

	@Override
	public String queryJsonDataByBid(String tableName, String bid) {
		String json = null;
		if (!checkDBStatus()) {
			return json;
		}
		Cursor c = db.rawQuery("SELECT * FROM " + tableName + " WHERE bid=? LIMIT 1", new String[] {bid});
		if (c != null && c.moveToNext()) {
			json = c.getString(c.getColumnIndex("json"));
		}
		closeCursor(c);
		if (LogUtils.DEBUG) {
			LogUtils.d(TAG, tableName +"查询----->" + json);
		}
		return json;
	}
	
	@Override
	public void deleteJsonDataByBid(String tableName, String bid) {
		if (checkDBStatus()) {
			int result = db.delete(tableName, "bid=?", new String[] {bid});
			if (LogUtils.DEBUG) {
				LogUtils.d(TAG, tableName +"删除----->" + result);
			}
		}
	}
	
	@Override
	public void insertJsonDataByPid(String tableName, String pid, String json) {
		if (checkDBStatus()) {
			ContentValues values = new ContentValues();
			values.put("pid", pid);
			values.put("json", json);
			long result = db.update(tableName, values, "pid=?", new String[] {pid});
			if (result > 0) {
				if (LogUtils.DEBUG) {
					LogUtils.d(TAG, tableName +"更新成功----->" + result);
				}
			} else {
				result = db.insert(tableName, null, values);
				if (LogUtils.DEBUG) {
					LogUtils.d(TAG, tableName +"插入----->" + result);
				}
			}
		}
	}
	
	@Override
	public String queryJsonDataByPid(String tableName, String pid) {
		String json = null;
		if (!checkDBStatus()) {
			return json;
		}
		Cursor c = db.rawQuery("SELECT * FROM " + tableName + " WHERE pid=? LIMIT 1", new String[] {pid});
		if (c != null && c.moveToNext()) {
			json = c.getString(c.getColumnIndex("json"));
		}
		closeCursor(c);
		if (LogUtils.DEBUG) {
			LogUtils.d(TAG, tableName +"查询----->" + json);
		}
		return json;
	}
	
	@Override
	public void deleteJsonDataByPid(String tableName, String pid) {
		if (checkDBStatus()) {
			int result = db.delete(tableName, "pid=?", new String[] {pid});
			if (LogUtils.DEBUG) {
				LogUtils.d(TAG, tableName +"删除----->" + result);
			}
		}
	}
}
