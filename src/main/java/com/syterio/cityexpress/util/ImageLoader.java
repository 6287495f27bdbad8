/*
 * Loads images into ImageViews through Glide and guards each load against an activity that is
 * already destroyed, since Glide rejects loads for such an activity. Callers build a
 * RequestOptions with buildOptions and pass it to a load method, and the load methods differ only
 * in what Glide.with binds the request to: a context, a fragment, a FragmentActivity or an
 * Activity. On a destroyed host or any exception, each load method shows the options' placeholder
 * or fallback through showPlaceholder and returns false. A true result means the request was
 * handed to Glide, not that the image has arrived.
 */
package com.syterio.cityexpress.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoader {

    /**
     * Argument count selects the settings: none returns null, so loaders apply no options; one
     * value gives centerCrop(); two set override(width, height); a third adds placeholder(); a
     * fourth adds error(); values past four are ignored. For example, buildOptions(200, 100) gives
     * an override of 200 x 100 px.
     */
    public static RequestOptions buildOptions(@NonNull int... opts) {
        RequestOptions requestOptions = null;
        if (opts.length > 0) {
            // centerCrop() is applied whenever at least one value is given.
            requestOptions = new RequestOptions().centerCrop();
            if (opts.length > 1) {
                if (opts.length > 2) {
                    if (opts.length > 3) {
                        // With four values, as in buildOptions(200, 100, ph, err), the image is
                        // sized 200 x 100, ph shows while loading and err shows when Glide's load
                        // fails; showPlaceholder never reads the error id, so a skipped load shows
                        // only ph.
                        requestOptions.override(opts[0], opts[1])
                                .placeholder(opts[2])
                                .error(opts[3]);
                    } else {
                        requestOptions.override(opts[0], opts[1])
                                .placeholder(opts[2]);
                    }
                } else {
                    requestOptions.override(opts[0], opts[1]);
                }
            } else {
                // A single value goes to override(int), which Glide treats as a square size, so
                // buildOptions(300) requests 300 x 300 px along with centerCrop().
                requestOptions.override(opts[0]);
            }
        }
        return requestOptions;
    }

    public static boolean loadImage(@NonNull Object image, RequestOptions options, @NonNull ImageView imageView) {
        // Uses the view's own context, so the destroyed-activity guard applies only when that
        // context is itself an Activity.
        return loadImageWithContext(imageView.getContext(), image, options, imageView);
    }

    public static boolean loadImageWithContext(@NonNull Context context, Object image, RequestOptions options, @NonNull ImageView imageView) {
        // FragmentActivity and plain Activity get the same check; any other context, such as the
        // application context, skips it, and Glide then ties the request to the application's
        // lifetime.
        if (context instanceof FragmentActivity) {
            if (AndroidUtils.isActivityDestroyed((FragmentActivity)context)) {
                showPlaceholder(options, imageView);
                return false;
            }
        } else if (context instanceof Activity) {
            if (AndroidUtils.isActivityDestroyed((Activity)context)) {
                showPlaceholder(options, imageView);
                return false;
            }
        }
        boolean success = true;
        try {
            RequestBuilder<Drawable> loader = Glide.with(context).load(image);
            if (options != null) {
                loader.apply(options);
            }
            // into() starts the request and returns at once, so true here only means no exception
            // was thrown while starting it.
            loader.into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
            showPlaceholder(options, imageView);
            success = false;
        }
        return success;
    }

    public static boolean loadImageWithFragment(@NonNull Fragment fragment, Object image, RequestOptions options, @NonNull ImageView imageView) {
        boolean success = true;
        // getActivity() is null for a fragment that is not attached, and isActivityDestroyed
        // treats null as destroyed, so a detached fragment gets the placeholder and false.
        if (AndroidUtils.isActivityDestroyed(fragment.getActivity())) {
            showPlaceholder(options, imageView);
            success = false;
        } else {
            try {
                // Binding to the fragment lets Glide stop and clear the request with the
                // fragment's own lifecycle rather than its activity's.
                RequestBuilder<Drawable> loader = Glide.with(fragment).load(image);
                if (options != null) {
                    loader.apply(options);
                }
                loader.into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
                showPlaceholder(options, imageView);
                success = false;
            }
        }
        return success;
    }

    public static boolean loadImageWithFragmentActivity(@NonNull FragmentActivity activity, Object image, RequestOptions options, @NonNull ImageView imageView) {
        boolean success = true;
        if (AndroidUtils.isActivityDestroyed(activity)) {
            showPlaceholder(options, imageView);
            success = false;
        } else {
            try {
                RequestBuilder<Drawable> loader = Glide.with(activity).load(image);
                if (options != null) {
                    loader.apply(options);
                }
                loader.into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
                showPlaceholder(options, imageView);
                success = false;
            }
        }
        return success;
    }

    public static boolean loadImageWithActivity(@NonNull Activity activity, Object image, RequestOptions options, @NonNull ImageView imageView) {
        boolean success = true;
        if (AndroidUtils.isActivityDestroyed(activity)) {
            showPlaceholder(options, imageView);
            success = false;
        } else {
            try {
                RequestBuilder<Drawable> loader = Glide.with(activity).load(image);
                if (options != null) {
                    loader.apply(options);
                }
                loader.into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
                showPlaceholder(options, imageView);
                success = false;
            }
        }
        return success;
    }

    /**
     * Sets the first image that is present, in this order: placeholder id, placeholder drawable,
     * fallback id, fallback drawable. Ids count only when above 0. With null options, or none of the four set, the view
     * keeps its current image.
     */
    private static void showPlaceholder(RequestOptions options, ImageView imageView) {
        if (options != null) {
            if (imageView != null) {
                final int placeholderResId = options.getPlaceholderId();
                // Resource ids are positive, so 0, the unset value, falls through to the drawable
                // check.
                if (placeholderResId > 0) {
                    imageView.setImageResource(placeholderResId);
                } else {
                    final Drawable placeholderDrawable = options.getPlaceholderDrawable();
                    if (placeholderDrawable != null) {
                        imageView.setImageDrawable(placeholderDrawable);
                    } else {
                        final int fallbackResId = options.getFallbackId();
                        if (fallbackResId > 0) {
                            imageView.setImageResource(fallbackResId);
                        } else {
                            final Drawable fallbackDrawable = options.getFallbackDrawable();
                            if (fallbackDrawable != null) {
                                imageView.setImageDrawable(fallbackDrawable);
                            }
                        }
                    }
                }
            }
        }
    }
}
