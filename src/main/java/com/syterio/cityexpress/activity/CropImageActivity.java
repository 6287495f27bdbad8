/*
 * Decodes the image from the intent data at a reduced size and crops the largest centred region
 * with the requested ratio, once, in onCreate. The crop is kept in memory until a button is
 * pressed. Confirm writes it as JPEG to the URI given in MediaStore.EXTRA_OUTPUT and returns that
 * URI; cancel, or a failed save, ends the screen as cancelled.
 */
package com.syterio.cityexpress.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.syterio.cityexpress.R;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片裁剪：按 aspect_x:aspect_y 取图片正中间的区域，确定后以JPEG写入 output 指定的文件
 */
public class CropImageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 解码时图片长边的上限，超过则按2的倍数缩小
     */
    private static final int MAX_SIZE = 1024;

    /**
     * Set only when loading succeeds; the buttons get their listeners only on that same path, so
     * onClick always finds a crop.
     */
    private Bitmap cropped;
    private Uri outputUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        Intent intent = getIntent();
        outputUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        int aspectX = intent.getIntExtra("aspect_x", 1);
        int aspectY = intent.getIntExtra("aspect_y", 1);

        Bitmap source = decode(intent.getData());
        // Any missing input or ratio part of zero or less ends the screen as cancelled before the
        // crop math, which divides by aspectX and aspectY.
        if (source == null || outputUri == null || aspectX <= 0 || aspectY <= 0) {
            showToast("图片加载失败", Toast.LENGTH_SHORT);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // 取正中间最大的 aspectX:aspectY 区域
        int width = source.getWidth();
        int height = source.getHeight();
        // Tries the full width first. For a 1000x600 image at 4:3 the height would be 750, too
        // tall, so the height becomes 600 and the width 600*4/3 = 800, taken from x 100, y 0.
        int cropWidth = width;
        int cropHeight = width * aspectY / aspectX;
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = height * aspectX / aspectY;
        }
        cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
        ((ImageView) findViewOf(R.id.iv_crop)).setImageBitmap(cropped);
        findViewOf(R.id.btn_crop_ok).setOnClickListener(this);
        findViewOf(R.id.btn_crop_cancel).setOnClickListener(this);
    }

    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions, so the image is never decoded at full
            // size.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sampleSize = 1;
            // Doubles until the long side divided by the sample size fits MAX_SIZE. For a 3000 px
            // side, 1 gives 3000 and 2 gives 1500, both too large, so 4 is used (750).
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIZE) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_crop_ok) {
            try {
                OutputStream out = getContentResolver().openOutputStream(outputUri);
                // JPEG quality 90; the same output URI is returned in the result intent.
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, outputUri));
            } catch (Exception e) {
                e.printStackTrace();
                showToast("图片保存失败", Toast.LENGTH_SHORT);
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
