package cn.sytalor.south.module.chat.utils;

import android.content.Context;

/**
 * Settings of the chat image loader, one instance per process: the folder for cached pictures,
 * the largest side in pixels a picture is decoded to, whether pictures are shown at all, and the
 * corner radius in pixels of shown pictures. The chat screen sets them once when its adapter is
 * built.
 */
public class FDImageLoader {

    private static FDImageLoader sInstance;

    private String mImageSubDirInSDCard;
    private int mImageUpperLimitPix;
    private boolean mBitmapShow;
    private int mRound;

    private FDImageLoader() {
    }

    public static synchronized FDImageLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FDImageLoader();
        }
        return sInstance;
    }

    public void setImageSubDirInSDCard(String subDir) {
        mImageSubDirInSDCard = subDir;
    }

    public void setImageUpperLimitPix(int upperLimitPix) {
        mImageUpperLimitPix = upperLimitPix;
    }

    public void setBitmapShow(boolean bitmapShow) {
        mBitmapShow = bitmapShow;
    }

    public void setRound(int roundPx) {
        mRound = roundPx;
    }
}
