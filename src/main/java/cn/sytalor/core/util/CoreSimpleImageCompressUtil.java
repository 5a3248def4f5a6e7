package cn.sytalor.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import cn.sytalor.core.AppCoreKit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a photo for upload: scaled down by powers of two until its longer side is at most
 * MAX_SIDE, turned upright by its EXIF orientation and written as JPEG into the app's cache.
 * Runs blocking; call it off the main thread.
 */
public class CoreSimpleImageCompressUtil {

    private static final String TAG = CoreSimpleImageCompressUtil.class.getSimpleName();
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;
    private static final String DIR_NAME = "compress";

    /**
     * @param filePath local path of the image
     * @return path of the compressed copy (ending in ".jpeg"), or filePath itself when the file
     * can't be decoded or written
     */
    public static String compress(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            CoreLogUtil.w(TAG, "not an image: " + filePath);
            return filePath;
        }
        int longSide = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (longSide / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            return filePath;
        }
        int degree = readDegree(filePath);
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
                bitmap = rotated;
            }
        }

        File dir = new File(AppCoreKit.getInstance().getApplication().getCacheDir(), DIR_NAME);
        dir.mkdirs();
        File out = new File(dir, "img_" + System.currentTimeMillis() + ".jpeg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos)) {
                return filePath;
            }
            fos.flush();
            return out.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return filePath;
        } finally {
            bitmap.recycle();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Clockwise rotation stored in the image's EXIF orientation; 0 when there is none.
     */
    private static int readDegree(String filePath) {
        try {
            ExifInterface exif = new ExifInterface(filePath);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
