package com.syterio.cityexpress.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.syterio.cityexpress.util.ImageCompressor;

import java.io.File;
import java.io.IOException;

public class ImageUtils {

	/**
	 * file:// 形式的 Uri 对应的路径，其他 Uri 为 null
	 */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		// A URI with no scheme also gives null, since equals on null is false.
		return "file".equals(uri.getScheme()) ? uri.getPath() : null;
	}

	/**
	 * 媒体库 Uri 对应的图片路径
	 */
	public static String getAbsoluteImagePath(Activity context, Uri uri) {
		String imagePath = null;
		String[] projection = {MediaStore.Images.Media.DATA};
		// A null cursor or one with no rows leaves the path null. getColumnIndexOrThrow throws
		// IllegalArgumentException if the column is absent, and the finally block closes the
		// cursor either way.
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
			} finally {
				cursor.close();
			}
		}
		return imagePath;
	}

	/**
	 * 压缩图片 largeImagePath 保存到 thumbfilePath（尺寸和质量由 ImageCompressor 决定）
	 */
	public static void createImageThumbnail(Context context, String largeImagePath, String thumbfilePath,
			int squareSize, int quality) throws IOException {
		// A null result from compress() signals failure and becomes an IOException naming the
		// source path.
		if (ImageCompressor.create(new File(largeImagePath), new File(thumbfilePath)).compress() == null) {
			throw new IOException("压缩图片失败：" + largeImagePath);
		}
	}
}
