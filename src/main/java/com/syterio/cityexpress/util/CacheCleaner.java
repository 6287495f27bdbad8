/*
 * Measures and deletes the contents of four roots: the app's internal cache and files directories,
 * its external cache directory, and the camera folder that PhotoUtil saves photos into. Both
 * operations walk the roots recursively. Only what lies beneath a root is deleted, never the root
 * itself.
 */
package com.syterio.cityexpress.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class CacheCleaner {

    private File cacheDir;
    private File filesDir;
    private File externalCacheDir;
    private File cameraDir;

    public CacheCleaner(Context context) {
        context = context.getApplicationContext();
        cacheDir = context.getCacheDir();
        filesDir = context.getFilesDir();
        // getExternalCacheDir can return null when external storage is unavailable; the null
        // checks in both walks cover that.
        externalCacheDir = context.getExternalCacheDir();
        cameraDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/yhbs/Camera");
    }

    public void clearAll() {
        deleteRecursively(cacheDir);
        deleteRecursively(filesDir);
        deleteRecursively(externalCacheDir);
        deleteRecursively(cameraDir);
    }

    /**
     * 递归删除文件
     */
    private void deleteRecursively(File dir) {
        if (dir != null) {
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        deleteRecursively(file);
                    } else {
                        file.delete();
                    }
                }
            } else if (!cacheDir.equals(dir) && !filesDir.equals(dir)
                    && !dir.equals(externalCacheDir) && !cameraDir.equals(dir)) {
                dir.delete();
            }
        }
    }

    public long calculateSize() {
        CacheSize cacheSize = new CacheSize();
        accumulateSize(cacheDir, cacheSize);
        accumulateSize(filesDir, cacheSize);
        accumulateSize(externalCacheDir, cacheSize);
        accumulateSize(cameraDir, cacheSize);
        // CacheSize is a mutable holder, so the recursive calls add into one running total.
        return cacheSize.totalBytes;
    }

    /**
     * 获取缓存大小（单位：M）
     */
    public String getTotalSizeText() {
        long totalBytes = calculateSize();
        return formatSize(totalBytes);
    }

    /**
     * 格式化缓存大小（单位：M）
     */
    public String formatSize(double size) {
        // Bytes are converted to MiB and rounded up to three decimals, e.g. 1,572,864 bytes gives
        // "1.500M" and 1,000 bytes gives "0.001M".
        BigDecimal bigDecimal = new BigDecimal(size / 1024.0 / 1024);
        BigDecimal setScale = bigDecimal.setScale(3, BigDecimal.ROUND_UP);
        return setScale + "M";
    }

    /**
     * 计算文件大小
     */
    private void accumulateSize(File dir, CacheSize cacheSize) {
        if (dir != null) {
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file.isFile()) {
                        cacheSize.totalBytes += file.length();
                    } else if (file.isDirectory()) {
                        accumulateSize(file, cacheSize);
                    }
                }
            }
        }
    }

    private static class CacheSize {
        private long totalBytes;
    }
}
