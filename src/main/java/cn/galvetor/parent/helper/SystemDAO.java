/*
 * Static helpers over the MediaStore external image and video tables. Queries collect the file
 * paths of JPEG and PNG images, or of any video, with the most recently modified first. Rows are
 * updated, inserted or deleted by matching the DATA path column. The query methods add to a list
 * or map supplied by the caller instead of returning one. They keep only non-empty paths whose
 * files still exist, and they close the cursor at the end. insertSystemPhotos updates first and
 * inserts only when no row matched, so saving the same file again doesn't add a second row.
 */
package cn.galvetor.parent.helper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Video;

import cn.galvetor.parent.utils.LogUtils;
import cn.galvetor.parent.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SystemDAO {
	private static final String TAG = "<SystemDAO>";

	/**
	 * 从本地查询图片(查询全部)---jpeg,png 路径集合
	 * 
	 * @param context
	 * @param list
	 */
	public static void queryImageFromLocal(Context context, List<String> list) {
		// Only JPEG and PNG rows match; each ? takes the next value of selectionArgs in order.
		String selection = "mime_type=? OR mime_type=?";
		String[] selectionArgs = new String[]{"image/jpeg", "image/png"};
	    String order = "date_modified DESC";
		ContentResolver contentResolver = context.getContentResolver();
		Cursor c = contentResolver.query(Images.Media.EXTERNAL_CONTENT_URI, null,
				selection, selectionArgs, order);
		// A null cursor skips the loop and leaves the list as it was.
		while (c != null && c.moveToNext()) {
			// 路径
			String imgUrl = c.getString(c.getColumnIndex(Media.DATA));
			// Paths that contain drawable and files deleted since they were indexed are skipped.
			// The list isn't cleared first, so results are added to whatever it already holds.
			if (!StringUtils.isEmpty(imgUrl)  && !imgUrl.contains("drawable")
					&& new File(imgUrl).exists()) {
				list.add(imgUrl);
			}
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		LogUtils.d(TAG, "图片数量=====>"+list.size());
	}

	/**
	 * 从本地查询图片(按文件夹分组)---jpeg,png 路径集合
	 * 
	 * @param context
	 * @param imageMap
	 */
	public static void queryImageFromLocal(Context context,
			Map<String, ArrayList<String>> imageMap) {
		String selection = "mime_type=? OR mime_type=?";
		String[] selectionArgs = new String[]{"image/jpeg", "image/png"};
	    String order = "date_modified DESC";
		ContentResolver contentResolver = context.getContentResolver();
		Cursor c = contentResolver.query(Images.Media.EXTERNAL_CONTENT_URI, null,
				selection, selectionArgs, order);
		while (c != null && (c.moveToNext())) {
			// 路径
			String imgUrl = c.getString(c.getColumnIndex(Media.DATA));
			if (!StringUtils.isEmpty(imgUrl) && !imgUrl.contains("drawable")
					&& new File(imgUrl).exists()) {
				// 获得图片父目录
				String parentPath = new File(imgUrl).getParent();
				// Images are grouped by parent directory, so /sdcard/DCIM/Camera/a.jpg goes into
				// the list under /sdcard/DCIM/Camera. Each list keeps the date_modified DESC order
				// of the query.
				if (parentPath != null) {
					// 如果map中没有该目录名称，则新建目录的文件路径
					if (imageMap.get(parentPath) == null) {
						imageMap.put(parentPath, new ArrayList<String>());
					}
					imageMap.get(parentPath).add(imgUrl);
				}
			}
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
	}

	/**
	 * 更新相册图片
	 * @param context
	 * @param newImgFile 已保存的文件
	 */
	public static void insertSystemPhotos(Context context, File newImgFile) {
		
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		// The same values serve both the update and the insert below. DATE_ADDED and DATE_MODIFIED
		// are stored in seconds, which is why the milliseconds are divided by 1000.
		values.put(Images.ImageColumns.DATA, newImgFile.getAbsolutePath());
		values.put(Images.ImageColumns.DATE_ADDED,
				Long.toString(System.currentTimeMillis() / 1000));
		values.put(Images.ImageColumns.DATE_MODIFIED,
				Long.toString(System.currentTimeMillis() / 1000));
		values.put(Images.ImageColumns.DATA, newImgFile.getAbsolutePath());
		// The MIME type is always written as image/jpeg, whatever the file holds.
		values.put(Images.ImageColumns.MIME_TYPE, "image/jpeg");
		values.put(Images.ImageColumns.SIZE, newImgFile.length());

		// 更新系统数据库中对应文件路径的数据
		int updateResult = contentResolver.update(
				Images.Media.EXTERNAL_CONTENT_URI, values, Images.Media.DATA
						+ "=?", new String[]{newImgFile.getAbsolutePath()});
		// 如果系统图库中已存在该图片路径则更新，否则插入系统图库
		if (updateResult > 0) {
			LogUtils.d(TAG, "更新系统图库图片updateResult=====>"+updateResult);
		} else {
			// This is reached only when no existing row had this path; the returned row Uri is
			// only logged.
			Uri insert = contentResolver.insert(
					Images.Media.EXTERNAL_CONTENT_URI, values);
			LogUtils.d(TAG, "插入系统图库图片insert=====>"+insert);
		}
	}

	/**
	 * 删除本地指定路径的图片
	 * 
	 * @param context
	 * @param path
	 */
	public static void deleteImageFromLocal(Context context, String path) {

		try {
			ContentResolver contentResolver = context.getContentResolver();
			// Only rows whose DATA equals the exact path are removed. The affected count is
			// logged, and any exception is printed and swallowed.
			int delete = contentResolver.delete(
					Images.Media.EXTERNAL_CONTENT_URI, Images.Media.DATA + "=?",
					new String[]{path});
			LogUtils.d(TAG, "删除图片=====>"+path+"==="+delete);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 删除本地指定路径的视屏
	 * @param context
	 * @param path
	 */
	public static void deleteVideoFromLocal(Context context, String path) {

		try {
			ContentResolver contentResolver = context.getContentResolver();
			// This mirrors deleteImageFromLocal but works on the video table and its DATA column.
			int delete = contentResolver.delete(
					Video.Media.EXTERNAL_CONTENT_URI, Video.Media.DATA + "=?",
					new String[]{path});
			LogUtils.d(TAG, "删除视频=====>"+path+"==="+delete);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 查询本地视频
	 * @param context
	 * @param list
	 */
	public static void queryVideoFromLocal(Context context, List<String> list){
		
		// LIKE with video% matches every MIME type that starts with video, such as video/mp4 or
		// video/3gpp.
		String selection = "mime_type like ?";
		String[] selectionArgs = new String[]{"video%"};
	    String order = "date_modified DESC";
	    ContentResolver contentResolver = context.getContentResolver();
	    Cursor c = contentResolver.query(Video.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, order);
	    while(c != null && c.moveToNext()){
	    	String videoUrl = c.getString(c.getColumnIndex(Video.VideoColumns.DATA));
	    	// Unlike the image queries there is no drawable filter; only empty paths and missing
	    	// files are skipped.
	    	if(!StringUtils.isEmpty(videoUrl) && new File(videoUrl).exists()){
	    		list.add(videoUrl);
	    	}
	    } 
	    if(c != null && !c.isClosed()){
	    	c.close();
	    }
	    LogUtils.d(TAG, "视频数量=====>"+list.size());
	    
	}

}
