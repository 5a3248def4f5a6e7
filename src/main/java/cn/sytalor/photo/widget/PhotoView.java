/*
 * Turns single taps on an image into calls on an OnPhotoTapListener, with the tap position given
 * as fractions of the view's size. Touches go through a GestureDetector first, and a click that
 * comes without a touch reports the centre.
 */
package cn.sytalor.photo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView that reports single taps to its OnPhotoTapListener.
 */
public class PhotoView extends ImageView {

    private PhotoViewAttacher.OnPhotoTapListener mPhotoTapListener;
    private final GestureDetector mGestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down keeps the rest of the gesture coming, so a single tap can be
                // confirmed.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mPhotoTapListener == null) {
                    return false;
                }
                // A tap at x 270 on a 540px-wide view gives 0.5; a zero size gives 0 instead of
                // dividing by zero.
                float x = getWidth() > 0 ? e.getX() / getWidth() : 0f;
                float y = getHeight() > 0 ? e.getY() / getHeight() : 0f;
                mPhotoTapListener.onPhotoTap(PhotoView.this, x, y);
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    /**
     * A click that comes without a touch (accessibility) counts as a tap in the middle.
     */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (mPhotoTapListener != null) {
            mPhotoTapListener.onPhotoTap(this, 0.5f, 0.5f);
            return true;
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events the detector consumes never reach ImageView's own handling, and that includes
        // every down because onDown returns true.
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
