/*
 * Builds the Intent that opens CropImageActivity: the source image goes in as the Intent's data,
 * the destination URI as EXTRA_OUTPUT, and withSquareAspect optionally adds a 1:1 ratio.
 */
package com.syterio.cityexpress.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.syterio.cityexpress.activity.CropImageActivity;

public class CropIntentBuilder {

    public static CropIntentBuilder of(Uri src, Uri dest) {
        return new CropIntentBuilder(src, dest);
    }

    private Intent intent = new Intent();

    private CropIntentBuilder(Uri src, Uri dest) {
        intent.setData(src);
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, dest);
    }

    public CropIntentBuilder withSquareAspect() {
        intent.putExtra("aspect_x", 1);
        intent.putExtra("aspect_y", 1);
        return this;
    }

    public void start(Activity activity) {
        // The result comes back to onActivityResult with request code 6709.
        startForResult(activity, 6709);
    }

    public void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(getIntent(activity), requestCode);
    }

    /**
     * Each call sets the class on the same Intent instance and returns it, so edits to that Intent
     * carry into later starts.
     */
    public Intent getIntent(Context context) {
        intent.setClass(context, CropImageActivity.class);
        return intent;
    }
}
