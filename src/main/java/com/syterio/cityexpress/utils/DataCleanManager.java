/*
 * Clears the app cache through CacheCleaner, then empties each given directory recursively; the
 * directories themselves remain, and with no paths only the cache is cleared.
 */
package com.syterio.cityexpress.utils;

import android.content.Context;

import com.syterio.cityexpress.util.CacheCleaner;

import java.io.File;

/**
 * 清除本应用的缓存，以及 filePath 指定的目录中的文件
 */
public class DataCleanManager {

	public static void cleanApplicationData(Context context, String... filePath) {
		new CacheCleaner(context).clearAll();
		for (String path : filePath) {
			deleteFiles(new File(path));
		}
	}

	private static void deleteFiles(File dir) {
		// listFiles gives null for a missing path or a plain file, which is then skipped.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					// Contents go first because File.delete fails on a non-empty directory.
					deleteFiles(file);
				}
				file.delete();
			}
		}
	}
}
