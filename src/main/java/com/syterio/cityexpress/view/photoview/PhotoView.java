/*
 * ImageView that feeds every touch to a GestureDetector and reports confirmed single taps, with
 * their position, to an OnViewTapListener; the image is scaled with FIT_CENTER.
 */
package com.syterio.cityexpress.view.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 图片查看控件，单击时回调OnViewTapListener
 */
public class PhotoView extends ImageView {
    private OnViewTapListener viewTapListener;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for down claims the gesture, so the view keeps receiving the
                // events the detector needs to recognise a tap.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Confirmed taps fire only after the double-tap timeout passes without a second
                // tap, so the callback comes with a short delay.
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the detector reports an event as handled, super.onTouchEvent is skipped for it, and
        // that includes every down event.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
