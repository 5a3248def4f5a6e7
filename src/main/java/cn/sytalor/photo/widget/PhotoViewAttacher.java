package cn.sytalor.photo.widget;

import android.view.View;

/**
 * Listener types of PhotoView.
 */
public class PhotoViewAttacher {

    /**
     * A tap on the photo.
     */
    public interface OnPhotoTapListener {

        /**
         * @param view the PhotoView tapped
         * @param x    where the tap fell, as a fraction of the view's width (0 left, 1 right)
         * @param y    where the tap fell, as a fraction of the view's height (0 top, 1 bottom)
         */
        void onPhotoTap(View view, float x, float y);
    }
}
