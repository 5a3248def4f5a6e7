package cn.sytalor.south.module.chat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a picture before it is uploaded: the longer side is halved until it is at most
 * MAX_SIDE pixels, and the result is written as a JPEG into the app's cache folder.
 */
public class ImageCompressUtil {

    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 80;

    public interface ProcessImgCallBack {
        void compressSuccess(String path);
    }

    /**
     * Runs on the calling thread. The callback gets the path of the compressed copy; a file the
     * platform cannot decode, or a copy that cannot be written, is passed on as the original
     * path, so the upload still goes ahead.
     */
    public static void compressImage(Context context, String path, ProcessImgCallBack callBack) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            callBack.compressSuccess(path);
            return;
        }
        File out = new File(context.getCacheDir(), System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream);
        } catch (IOException e) {
            e.printStackTrace();
            callBack.compressSuccess(path);
            return;
        } finally {
            bitmap.recycle();
        }
        callBack.compressSuccess(out.getPath());
    }
}
