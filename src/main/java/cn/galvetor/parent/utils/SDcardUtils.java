/*
 * Resolves and creates the app's cache directories under a fixed folder on external storage,
 * falling back to internal files storage when external storage is not mounted, and scans external
 * storage for images. initialize creates all five cache folders up front, while the path getters
 * create a single folder on demand. clearCache empties those folders, removes photo and video
 * entries through SystemDAO, clears the image manager's disk cache and deletes several database
 * tables.
 */
package cn.galvetor.parent.utils;

import android.content.Context;
import android.os.Environment;

import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.core.IFLDatabaseManager;
import cn.galvetor.parent.helper.SystemDAO;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * SDcard工具类
 */
public class SDcardUtils {
	/**
	 * Paths are joined by plain concatenation, which is why each name starts with a slash: root +
	 * imageCache gives "<storage>/cn.galvetor.parent/cacheImg".
	 */
	public static final String rootDir = "/cn.galvetor.parent";
	public static final String videoCache = "/cacheVideo";
	public static final String photoCache = "/photos";// 截图目录
	public static final String imageCache = "/cacheImg";
	public static final String audioCache = "/cacheMusic";
	public static final String fileCache = "/cacheFile";
	
	
	/**
	 * 遍历sdcard上的所有图片
	 * @param map
	 */
	public static void listAllImageFromLocal(Map<String, ArrayList<String>> map) {
		// Does nothing when external storage is not mounted, leaving map unchanged.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			SDcardUtils.getAllFiles(map, Environment.getExternalStorageDirectory());
		}
	}
	
	/**
	 * Recursively groups the paths of .png and .jpg files under the absolute path of their parent
	 * folder, filling map in place. A folder gets a key only once it holds a match. Folders whose
	 * name contains "drawable" are skipped together with their whole subtree. The extension match
	 * is case sensitive, so ".JPG" files are ignored.
	 */
	public static void getAllFiles(Map<String, ArrayList<String>> map, File root) {
		if (root.isDirectory()) {
			File files[] = root.listFiles();
			// listFiles returns null for a folder it cannot read, and that folder is then skipped.
			if (files == null) {
				return;
			}
			for (File f : files) {
				if (f.isDirectory()) {
					if (f.getName().contains("drawable")) {
						continue;
					}
					getAllFiles(map, f);
				} else {
					if (f.getAbsolutePath().endsWith(".png") || f.getAbsolutePath().endsWith(".jpg")) {
						if (map.get(root.getAbsolutePath()) == null) {
							map.put(root.getAbsolutePath(), new ArrayList<String>());
						}
						map.get(root.getAbsolutePath()).add(f.getAbsolutePath());
					}
				}
			}
		}
	}
	
	/**
	 * 系统相机保存路径
	 */
	public static String getSystemPhotoPath(Context context) {
		// Returns null when external storage is not mounted; the folder itself is neither created
		// nor checked.
		String path = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DCIM" + File.separator + "Camera";
		}
		return path;
	}
	
	/**
	 * 如果sdcard可用，用sdcard缓存路径，否则用应用内部目录
	 * @param c
	 * @return
	 */
	public static String getApkCachePath(Context c) {
		File f;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			String rootdir = Environment.getExternalStorageDirectory().getAbsolutePath() + rootDir;
			f = new File(rootdir + fileCache);
			// Falls back to internal files storage when the folder is missing and cannot be
			// created.
			if (!f.exists() && !f.mkdirs()) {
				f = c.getFilesDir();
			}
		} else {
			f = c.getFilesDir();
		}
		return f.getAbsolutePath();
	}
	
	/**
	 * 检测sdcard存不存在
	 * @param c
	 * @param cache
	 * @return null不存在
	 */
	public static String checkSDcardAndGetCachePath(Context c, String cache) {
		// Unlike getCachePath, this returns null instead of falling back to internal storage. A
		// failed mkdirs goes undetected, so the returned path may not exist.
		File f = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			String rootdir = Environment.getExternalStorageDirectory().getAbsolutePath() + rootDir;
			f = new File(rootdir + cache);
			if (!f.exists()) {
				f.mkdirs();
			}
			return f.getAbsolutePath();
		}
		return null;
	}
	
	/**
	 * 如果sdcard可用，用sdcard缓存路径，否则用应用内部目录
	 * @param c
	 * @param cache
	 * @return
	 */
	public static String getCachePath(Context c, String cache) {
		String rootdir;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			rootdir = Environment.getExternalStorageDirectory().getAbsolutePath() + rootDir;
		} else {
			rootdir = c.getFilesDir().getAbsolutePath();
		}
		// The folder is created if missing, but the path is returned even when mkdirs fails.
		File f = new File(rootdir + cache);
		if (!f.exists()) {
			f.mkdirs();
		}
		return f.getAbsolutePath();
	}
	
	/**
	 * Creates the five cache folders under the same root the getters choose, so later lookups find
	 * them in place.
	 */
	public static void initialize(Context c) {
		String rootdir;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			rootdir = Environment.getExternalStorageDirectory().getAbsolutePath() + rootDir;
		} else {
			rootdir = c.getFilesDir().getAbsolutePath();
		}
		createCacheDir(rootdir);
	}
	
	private static void createCacheDir(String rootdir) {
		File dirVideo = new File(rootdir + videoCache);
		File dirPhoto = new File(rootdir + photoCache);
		File dirImage = new File(rootdir + imageCache);
		File dirMusic = new File(rootdir + audioCache);
		File dirFile = new File(rootdir + fileCache);
		
		if (!dirVideo.exists()) {
			dirVideo.mkdirs();
		}
		if (!dirPhoto.exists()) {
			dirPhoto.mkdirs();
		}
		if (!dirImage.exists()) {
			dirImage.mkdirs();
		}
		if (!dirMusic.exists()) {
			dirMusic.mkdirs();
		}
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
	}
	
	public static void clearCache(Context c){
		// Photo and video files are first removed through SystemDAO and then deleted from disk,
		// whereas the other three folders are emptied directly through FileUtil.
		File photo[] = FileUtil.getFileList(SDcardUtils.getCachePath(c, SDcardUtils.photoCache));
		if(photo != null){
			for(File f : photo){
				if(f.exists()){
					SystemDAO.deleteImageFromLocal(c,f.getAbsolutePath());
					f.delete();
				}
			}
		}
		File video[] = FileUtil.getFileList(SDcardUtils.getCachePath(c, SDcardUtils.videoCache));
		if(video != null){
			for(File f : video){
				if(f.exists()){
					SystemDAO.deleteVideoFromLocal(c,f.getAbsolutePath());
					f.delete();
				}
			}
		}
		FileUtil.delAllFile(SDcardUtils.getCachePath(c, imageCache));
		FileUtil.delAllFile(SDcardUtils.getCachePath(c, audioCache));
		FileUtil.delAllFile(SDcardUtils.getCachePath(c, fileCache));
        // clear images for disk
        FLParametersProxyFactory.getProxy().getImageManager().clearDiskCache();
        IFLDatabaseManager db = FLParametersProxyFactory.getProxy().getDatabaseManager();
        db.deleteFileAllData();
        db.deleteVideoAllData();
        db.deleteAllData("v1_track_record");
        db.deleteAllData("v1_learning_weekly");
        db.deleteAllData("v1_notification");
        db.deleteAllData("v1_message_box");
        db.deleteAllData("v1_chat");
	}
}
