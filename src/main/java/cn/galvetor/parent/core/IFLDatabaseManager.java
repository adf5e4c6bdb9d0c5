/*
 * Declares the app's local database operations in three groups: lifecycle calls (startup,
 * shutdown, checkDBStatus), whole JSON strings stored per table either alone or keyed by a bid or
 * pid string, and ContentValues-based row edits addressed by id. FLAccountManager in this document
 * shows how the JSON calls pair up. It writes login JSON with insertJsonDataByPid and reads it
 * back with queryJsonDataByPid under the same pid. It writes baby JSON with insertJsonDataByid and
 * reads it with the two-argument queryJsonDataByBid, passing the same id string. The file and
 * video methods keep records addressed by url with an int status.
 */
package cn.galvetor.parent.core;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;
import java.util.Map;

/**
 * 
 * @ClassName IFLDatabaseManager.java
 * @Description 数据库操作接口类
 */
public interface IFLDatabaseManager {

	/**
	 * 
	 * 
	 * @Title: startup
	 * @Description: 启动
	 * @return void
	 */
	public void startup();
	
	/**
	 * 
	 * 
	 * @Title: shutdown
	 * @Description: 关闭
	 * @return void
	 */
	public void shutdown();
	

	/**
	 * 
	 * 
	 * @Title: checkDBStatus
	 * @Description: 检查一下数据库是否可以操作
	 * @return boolean
	 */
	public boolean checkDBStatus();

	/**
	 * 
	 * 
	 * @Title: queryJsonData
	 * @Description: 查询不带ID的JSON原数据
	 * @return String
	 */
	public String queryJsonData(String tableName);

	/**
	 * 
	 * 
	 * @Title: queryJsonDataByBid
	 * @Description: 查询带ID的JSON原数据
	 * @return String
	 */
	public String queryJsonDataByBid(String tableName);

	/**
	 * 
	 * 
	 * @Title: queryJsonDataByPid
	 * @Description: 查询带PID的JSON原数据
	 * @return String
	 */
	public String queryJsonDataByPid(String tableName, String pid);
	
	/**
	 * 
	 * 
	 * @Title: queryJsonDataByBid
	 * @Description: 查询带BID的JSON原数据
	 * @return String
	 */
	public String queryJsonDataByBid(String tableName, String bid);

	/**
	 * 
	 * 
	 * @Title: insertJsonData
	 * @Description: 插入不带ID的JSON数据
	 * @return void
	 */
	public void insertJsonData(String tableName, String jsonData);

	/**
	 * 
	 * 
	 * @Title: insertJsonDataByid
	 * @Description: 插入带ID的JSON数据
	 * @return void
	 */
	public void insertJsonDataByid(String tableName, String dataId, String jsonData);

	/**
	 * 
	 * 
	 * @Title: insertJsonDataByPid
	 * @Description: 插入带PID的JSON数据
	 * @return void
	 */
	public void insertJsonDataByPid(String tableName, String pid, String jsonData);

	/**
	 * 
	 * 
	 * @Title: deleteJsonDataByBid
	 * @Description: 删除一行JSON数据对应ID
	 * @return void
	 */
	public void deleteJsonDataByBid(String tableName, String bId);
	
	/**
	 * 
	 * 
	 * @Title: deleteJsonDataByPid
	 * @Description: 删除当前parent一行JSON数据
	 * @return void
	 */
	public void deleteJsonDataByPid(String tableName, String pid);
	
	/**
	 * 
	 * 
	 * @Title: deleteJsonDataByBid
	 * @Description: 删除表中所有数据
	 * @return void
	 */
	public void deleteJsonDataByBid(String tableName);
	
	/**
	 * 
	 * 
	 * @Title: crudData
	 * @Description: 增、改
	 * @return void
	 */
	public void crudData(String tableName,
			List<ContentValues> insertValuesList,
			List<ContentValues> updateValuesList, String whereClause);

	/**
	 * 
	 * 
	 * @Title: deleteDataByid
	 * @Description: 删
	 * @return void
	 */
	public void deleteDataByid(String tableName, long id);

	/**
	 * 
	 * 
	 * @Title: deleteAllData
	 * @Description: 删除所有数据
	 * @return void
	 */
	public void deleteAllData(String tableName);

	/**
	 * 
	 * 
	 * @Title: deleteDataByid
	 * @Description: 删
	 * @return void
	 */
	public void deleteDataByid(String tableName, String id);
	
	/**
	 * 
	 * 
	 * @Title: updateDataByid
	 * @Description: 改
	 * @return int
	 */
	public int updateDataByid(String tableName, long id,
			ContentValues contentValues);

	/**
	 * 
	 * 
	 * @Title: updateDataStatusByid
	 * @Description: 改数据状态
	 * @return void
	 */
	public void updateDataStatusByid(String tableName, long id, int status);
	
	/**
	 * 
	 * 
	 * @Title: updateReadStatusByid
	 * @Description: 改数据状态
	 * @return void
	 */
	public void updateReadStatusByid(String tableName, long id, int status);

	/**
	 * File records are addressed by the url string alone; insert and update take the same url,
	 * size and status triple, and queryFileData answers with an int for one url.
	 */
	public void insertFileData(String url, double size, int status);

	public void updateFileData(String url, double size, int status);

	public int queryFileData(String url);

	public void deleteFileAllData();

	public void deleteFileData(String url);
	
	/**
	 * Error rows and all rows have their own delete calls, so callers can drop failed entries
	 * without touching the rest.
	 */
	public void deleteFileAllErrorData();
	
	/**
	 * Bulk status change takes a from and a to value, so every row in one status can be moved to
	 * another in a single call.
	 */
	public void updateFileAllData(int fromStatus, int toStatus);
	
	/**
	 * Video records carry no size; instead updateVideoData stores a long progress next to the
	 * status.
	 */
	public void insertVideoData(String url, int status);
	
	public void deleteVideoData(String url);

	public void deleteVideoAllData();
	
	public void deleteVideoAllErrorData();

	public void updateVideoData(String url, int status, long progress);

	/**
	 * Returns nothing, so results can only reach the caller through the two maps it passes in,
	 * both keyed by url string, one holding status and one holding progress; the caller must pass
	 * mutable maps.
	 */
	public void queryVideoAllData(Map<String, Integer> statusMap, Map<String, Long> progressMap);
	
	/**
	 * Mirrors updateFileAllData for video rows.
	 */
	public void updateVideoAllStatus(int fromStatus, int toStatus);
	
	/**
	 * 
	 * 
	 * @Title: closeCursor
	 * @Description: 关闭Cursor
	 * @param cursor
	 * @return void
	 */
	public void closeCursor(Cursor cursor);
}
