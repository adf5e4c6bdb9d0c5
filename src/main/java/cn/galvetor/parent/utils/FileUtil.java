/*
 * Lists folder contents and empties folders recursively.
 */
package cn.galvetor.parent.utils;

import java.io.File;

public class FileUtil {

	/** The files in the folder, or none when it is missing. */
	public static File[] getFileList(String dir) {
		File[] files = new File(dir).listFiles();
		return files == null ? new File[0] : files;
	}

	/** Deletes everything in the folder, the folder itself staying. */
	public static void delAllFile(String dir) {
		for (File file : getFileList(dir)) {
			if (file.isDirectory()) {
				// Subfolders are emptied first, since a folder with files in it cannot be deleted.
				delAllFile(file.getPath());
			}
			file.delete();
		}
	}
}
