/*
 * Shrinks an image file into another file. The constructor reads only the source's dimensions and,
 * for .jpg or .jpeg names, its EXIF data. compress decodes at a reduced sample size, rotates to
 * the EXIF orientation, re-encodes at a quality that depends on the network type, and writes the
 * result. The format follows the destination name: PNG for names ending in "png", JPEG otherwise.
 * compress returns the destination File, or null when decoding, creating the folder or writing
 * fails.
 */
package com.syterio.cityexpress.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.syterio.cityexpress.AppApplication;
import com.syterio.cityexpress.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Random;

//缩放压缩
public class ImageCompressor {

    private String sourcePath;
    private String targetPath;
    private int width;
    private int height;
    private ExifInterface exif;

    public static ImageCompressor create(File source, File destination) {
        return new ImageCompressor(source.getAbsolutePath(), destination.getAbsolutePath());
    }

    private ImageCompressor(String source, String destination) {
        // A failed EXIF read leaves exif null, so rotation is simply skipped later.
        if (isJpeg(source)) {
            try {
                exif = new ExifInterface(source);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        this.sourcePath = source;
        this.targetPath = destination;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds fills outWidth and outHeight without allocating pixels, so measuring
        // a large photo costs no bitmap memory.
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(source, options);
        width = options.outWidth;
        height = options.outHeight;
    }

    public File compress() {
        File result = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = computeSampleSize();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Bitmap tagBitmap = null;
        try {
            tagBitmap = BitmapFactory.decodeFile(sourcePath, options);
            tagBitmap = rotateIfNeeded(tagBitmap);
            // Encoding into memory first means the target file is touched only after decoding
            // succeeded; a null decode throws inside this try and yields null.
            tagBitmap.compress(getCompressFormat(), computeQuality(), baos);
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            if (tagBitmap != null) {
                // The bitmap is no longer needed once its bytes are in baos, so it is recycled on
                // every path.
                tagBitmap.recycle();
            }
        }

        File file = new File(targetPath);
        // An existing target is deleted first; the result of that delete is only logged, and the
        // write goes ahead either way.
        if (file.exists()) {
            boolean delete = file.delete();
            LogUtil.debug("compress", "重复文件" + targetPath + "是否已删除？" + delete);
        } else {
            File fileDir = file.getParentFile();
            // A missing parent folder that cannot be created aborts with null.
            if (!fileDir.exists() && !fileDir.mkdirs()) {
                return result;
            }
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(targetPath);
            out.write(baos.toByteArray());
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return result;
        } finally {
            closeQuietly(out);
            closeQuietly(baos);
        }
        return file;
    }

    //根据网络类型指定压缩质量，其他网络取50~74之间的随机数
    private int computeQuality() {
        int networkType = NetworkUtils.getCurrentNetworkType(AppApplication.getInstance());
        // Types 1, 4, 3 and 2 map to 75, 65, 60 and 50.
        if (networkType == 1)
            return 75;
        switch (networkType) {
            case 4:
                return 65;
            case 3:
                return 60;
            case 2:
                return 50;
        }
        return new Random().nextInt(75 - 50) + 50;
    }

    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private Bitmap.CompressFormat getCompressFormat() {
        String path = new File(targetPath).getName().toLowerCase(Locale.CHINA);
        return path.endsWith("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
    }

    private boolean isJpeg(String path) {
        String photoPath = new File(path).getName().toLowerCase(Locale.CHINA);
        return photoPath.endsWith("jpeg") || photoPath.endsWith("jpg");
    }

    private int computeSampleSize() {
        width = width % 2 == 1 ? width + 1 : width;
        height = height % 2 == 1 ? height + 1 : height;

        // Dividing the short side by the long side gives a scale in (0, 1], so portrait and
        // landscape images are treated alike.
        int thumbWidth = width > height ? height : width;
        int thumbHeight = width > height ? width : height;

        double scale = ((double) thumbWidth / thumbHeight);

        int sampleSize = 1;

        // Shapes from square down to 9:16 step on the long side: below 1664 px gives 1, up to 4989
        // gives 2, up to 10239 gives 4, and beyond that long/1280. For example, a 4000×3000 photo
        // has scale 0.75 and gets 2.
        if (scale <= 1 && scale > 0.5625) {
            if (thumbHeight >= 1664) {
                sampleSize = (thumbHeight >= 1664 && thumbHeight < 4990) ? 2 : ((thumbHeight >= 4990
                        && thumbHeight < 10240) ? 4 : thumbHeight / 1280 == 0 ? 1 : thumbHeight / 1280);
            }
        } else if (scale <= 0.5625 && scale > 0.5) {
            // Between 1:2 and 9:16 the long side is divided by 1280, with a minimum of 1;
            // 1920×1080 has scale 0.5625 and gets 1920/1280 = 1.
            sampleSize = thumbHeight / 1280 == 0 ? 1 : thumbHeight / 1280;
        } else {
            // This equals ceil(short side / 1280), e.g. 1000×3000 gives ceil(3000 / 3840) = 1.
            sampleSize = (int) Math.ceil(thumbHeight / (1280.0 / scale));
        }

        return sampleSize;
    }

    //旋转图片，使图片保持正确的方向
    private Bitmap rotateIfNeeded(Bitmap bitmap) {
        // Orientation tags of 90, 180 and 270 degrees set the angle; any other value leaves it at
        // 0, and createBitmap still builds the result with that matrix.
        if (exif != null) {
            int rotation = 0;
            Matrix matrix = new Matrix();
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;

                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
            }
            matrix.postRotate(rotation);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }
}
