/*
 * Static helpers for folders on external storage, file extensions, media-store URIs and text
 * assets. The save-path helpers all go through getSaveFolder, so asking for a path or a file also
 * creates its folder.
 */
package com.syterio.cityexpress.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

	/**
	 * 存储卡上的目录，不存在时创建
	 */
	public static File getSaveFolder(String folderName) {
		File file = new File(Environment.getExternalStorageDirectory(), folderName);
		// The mkdirs result is not checked: an existing folder and a failed creation both fall
		// through and return the same File.
		file.mkdirs();
		return file;
	}

	public static String getSavePath(String folderName) {
		return getSaveFolder(folderName).getAbsolutePath();
	}

	public static File getSaveFile(String folderName, String fileName) {
		return new File(getSaveFolder(folderName), fileName);
	}

	/**
	 * 文件扩展名，没有时为空字符串
	 */
	public static String getFileFormat(String fileName) {
		if (StringUtils.isEmpty(fileName)) {
			return "";
		}
		int point = fileName.lastIndexOf('.');
		// Only the last dot counts: "a.tar.gz" gives "gz", and "name." gives an empty string.
		return point < 0 ? "" : fileName.substring(point + 1);
	}

	/**
	 * 媒体库 Uri 对应的文件
	 */
	public static File uri2File(Activity activity, Uri uri) {
		// Needs ImageUtils to find a media-store row for the uri; a null path there makes the File
		// constructor throw NullPointerException.
		return new File(ImageUtils.getAbsoluteImagePath(activity, uri));
	}

	public static String readFileFromAssets(Context context, String name) {
		InputStream in = null;
		try {
			in = context.getAssets().open(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			// Bytes are decoded only after the whole asset is read, so a multi-byte UTF-8
			// character split across two 1024-byte chunks still decodes correctly; any IOException
			// gives null, and the stream is closed in finally.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
