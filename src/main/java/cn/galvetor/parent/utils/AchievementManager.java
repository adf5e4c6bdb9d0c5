/*
 * Keeps per-item play counts for three content categories (voice, story, book) in one lazily
 * created instance, and saves them to a file under external storage using Java serialization. The
 * constructor loads the file once. Each add method raises a count in memory and then rewrites the
 * whole file. getAchievement builds the combined map that is both written to disk and turned into
 * JSON, and it leaves out empty categories.
 */
package cn.galvetor.parent.utils;

import android.os.Environment;

import cn.galvetor.parent.helper.LoadDialogManager;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.Map;

public class AchievementManager {

	/**
	 * Runs only from getInstance, so the file is read once per process.
	 */
	private AchievementManager() {
		readData();
	}

	private static AchievementManager instance = null;
	private Map<String, Integer> songList = null;
	private Map<String, Integer> storyList = null;
	private Map<String, Integer> bookList = null;
	private Map<String, Map> achievement = null;

	/**
	 * 读取本地数据文件，键名与 getAchievement 写入的一致
	 */
	private void readData() {
		File logFile = new File(filePath);
		if (logFile.exists() && logFile.isFile()) {
			try {
				FileInputStream inputStream = new FileInputStream(filePath);
				// 文件在公共存储上，只还原 writeData 写入的 Map、String 与 Integer
				ObjectInputStream objectInputStream = new ObjectInputStream(inputStream) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						// Any other class in the stream throws InvalidClassException, which the
						// outer catch turns into three empty maps.
						if (!desc.getName().matches("java\\.util\\.HashMap|java\\.lang\\.(String|Integer|Number)")) {
							throw new InvalidClassException(desc.getName(), "not allowed");
						}
						return super.resolveClass(desc);
					}
				};
				Map<String, Map> list;
				try {
					list = (Map<String, Map>) objectInputStream.readObject();
				} finally {
					objectInputStream.close();
				}
				// A key missing from the saved map yields null here, and the finally block then
				// replaces it with an empty map.
				songList = list.get("voice");
				storyList = list.get("story");
				bookList = list.get("book");
			} catch (Exception e) {
				e.printStackTrace();
				songList = new HashMap<>();
				storyList = new HashMap<>();
				bookList = new HashMap<>();
			} finally {
				if (songList == null) {
					songList = new HashMap<>();
				}
				if (storyList == null) {
					storyList = new HashMap<>();
				}
				if (bookList == null) {
					bookList = new HashMap<>();
				}
			}
		} else {
			songList = new HashMap<>();
			storyList = new HashMap<>();
			bookList = new HashMap<>();
		}
	}

	public static AchievementManager getInstance() {
		// The first call builds the instance and loads the file; later calls return the same
		// object.
		if (instance == null) {
			synchronized (AchievementManager.class) {
				if (instance == null) {
					instance = new AchievementManager();
				}
			}
		}
		return instance;
	}

	public Map<String, Map> getAchievement() {

		// Example: after one story play the result is {"story": {id: 1}}. Categories with no
		// entries are left out, so the result can be empty.
		Map<String, Map> achievements = new HashMap<String, Map>();
		if (storyList.size() > 0) {
			achievements.put("story", storyList);
		}
		if (songList.size() > 0) {
			achievements.put("voice", songList);
		}
		if (bookList.size() > 0) {
			achievements.put("book", bookList);
		}
		return achievements;
	}

	public String getStringAchievements() {
		return JSONObject.toJSONString(getAchievement());
	}

	/**
	 * 本地保存声音成就
	 * 
	 * @param songID
	 */
	public void addSongAchievement(String songID) {
		// Starts at 0, so the first play stores 1 and each later play adds 1; the story and book
		// methods follow the same pattern.
		Integer count = 0;
		if (songList.containsKey(songID)) {
			count = songList.get(songID);
		}
		songList.put(songID, ++count);
		// Rewrites the whole file on every increment.
		writeData();
	}

	/**
	 * 本地保存故事成就
	 * 
	 * @param storyID
	 */
	public void addStoryAchievement(String storyID) {
		Integer count = 0;
		if (storyList.containsKey(storyID)) {
			count = storyList.get(storyID);
		}
		storyList.put(storyID, ++count);
		writeData();
	}

	/**
	 * 本地保存绘本成就
	 * 
	 * @param bookID
	 */
	public void addBookAchievement(String bookID) {
		Integer count = 0;
		if (bookList.containsKey(bookID)) {
			count = bookList.get(bookID);
		}
		bookList.put(bookID, ++count);
		writeData();
	}

	/**
	 * 写入本地数据文件中
	 */
	private void writeData() {
		// Skips writing when all three maps are empty, so an empty map is never saved.
		if (getAchievement().size() != 0) {
			try {
				FileOutputStream outputStream = new FileOutputStream(filePath);
				ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
				objectOutputStream.writeObject(getAchievement());
				objectOutputStream.close();
			} catch (IOException e) {
				// A failed write is only logged, and the in-memory count keeps its new value.
				e.printStackTrace();
			}
		}
	}

	protected LoadDialogManager mLoadDialogManager;
	/**
	 * Read on every readData and writeData call, so assigning a new path before getInstance
	 * changes where data is loaded from and saved.
	 */
	public static String filePath = Environment.getExternalStorageDirectory().toString() + "/MyAchievementsData.json";

	/*
	 * 删除单个文件
	 */
	public boolean deleteFile(String sPath) {
		boolean flag = false;
		File file = new File(sPath);
		// 路径为文件且不为空则进行删除
		if (file.isFile() && file.exists()) {
			file.delete();
			// Returns true whenever a regular file existed at sPath, and false for a missing path
			// or a directory.
			flag = true;
		}
		return flag;
	}
}
