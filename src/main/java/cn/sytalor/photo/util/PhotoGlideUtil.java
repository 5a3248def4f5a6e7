/*
 * Wraps Glide bitmap loading into ImageViews. Each public loader builds a bitmap request and
 * applies the shared options from getGlobalOption. It then attaches one set of placeholder
 * drawables and targets either the view directly or a custom target that reshapes the bitmap into
 * rounded corners or a circle. The static fields hold the shared options. A separate helper clears
 * Glide's disk and memory caches, each on its own thread.
 */
package cn.sytalor.photo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import cn.sytalor.core.util.CoreMainHandler;
import cn.sytalor.photo.R;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Glide 封装类
 * 优先使用方法 loadXXImage loadXXAvatar
 * 具体使用方法见 Glide 官方文档和例子
 */
public class PhotoGlideUtil {

    /**
     * Fraction of full size used for the thumbnail request; it only applies when supportThumb is
     * true.
     */
    private static float sizeMultiplier = 0.1f;

    /**
     * false keeps decoded bitmaps in Glide's memory cache.
     */
    private static boolean skipMemoryCache = false;

    /**
     * Off by default, so no reduced-size preview is loaded ahead of the full image.
     */
    private static boolean supportThumb = false;

    /**
     * RESULT stores the transformed, here center-cropped, bitmap on disk rather than the original
     * source.
     */
    private static DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.RESULT;

    /**
     * 通用配置属性
     */
    private static BitmapRequestBuilder getGlobalOption(BitmapRequestBuilder request) {
        // centerCrop scales the image to fill the view and crops the overflow. Because it is part
        // of the request, the rounding targets later cut their corners from the already cropped
        // bitmap.
        BitmapRequestBuilder options = request.centerCrop().skipMemoryCache(skipMemoryCache).diskCacheStrategy(diskCacheStrategy);
        if (supportThumb)
            options.thumbnail(sizeMultiplier);
        return options;
    }

    /**
     * The same drawable serves as the placeholder during loading, the error image on failure, and
     * the fallback when the model is null.
     */
    private static GenericRequestBuilder defPlaceholderOptions(GenericRequestBuilder request) {
        return request
                .error(R.drawable.default_no_photo)
                .placeholder(R.drawable.default_no_photo)
                .fallback(R.drawable.default_no_photo);
    }

    /**
     * Fills the same three slots with a drawable chosen by the caller.
     */
    private static GenericRequestBuilder customPlaceholderOptions(GenericRequestBuilder request, @DrawableRes int defRes) {
        return request
                .error(defRes)
                .placeholder(defRes)
                .fallback(defRes);
    }

    private static GenericRequestBuilder doctorAvatarPlaceholderOptions(GenericRequestBuilder request) {
        return request
                .error(R.drawable.default_avatar_doctor)
                .placeholder(R.drawable.default_avatar_doctor)
                .fallback(R.drawable.default_avatar_doctor);
    }

    /**
     * Patient-avatar version of the same placeholder set.
     */
    private static GenericRequestBuilder patientAvatarPlaceholderOptions(GenericRequestBuilder request) {
        return request
                .error(R.drawable.default_avatar_patient)
                .placeholder(R.drawable.default_avatar_patient)
                .fallback(R.drawable.default_avatar_patient);
    }

    /**
     * Target that lets Glide set the plain bitmap first and then replaces it with a rounded
     * drawable. The radius is in pixels, so the callers' value of 15 does not scale with screen
     * density.
     */
    public static BitmapImageViewTarget roundShape(final ImageView imgv, final int radius) {
        return new BitmapImageViewTarget(imgv) {
            @Override
            protected void setResource(Bitmap resource) {
                super.setResource(resource);
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(imgv.getResources(), resource);
                circularBitmapDrawable.setCornerRadius(radius);
                imgv.setImageDrawable(circularBitmapDrawable);
            }
        };
    }

    /**
     * Works like roundShape, except that setCircular clips the bitmap to a circle.
     */
    public static BitmapImageViewTarget circleShape(final ImageView imgv) {
        return new BitmapImageViewTarget(imgv) {
            @Override
            protected void setResource(Bitmap resource) {
                super.setResource(resource);
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(imgv.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                imgv.setImageDrawable(circularBitmapDrawable);
            }
        };
    }

    /**
     * 加载通用的图片
     */
    public static void loadImage(Context c, String path, ImageView imgv) {
        // path may be a URL or a file path; a null path shows the fallback drawable.
        BitmapRequestBuilder request = Glide.with(c).load(path).asBitmap();
        request = getGlobalOption(request);
        defPlaceholderOptions(request).into(imgv);
    }

    /**
     * 加载通用的图片
     */
    public static void loadImage(Context c, String path, @DrawableRes int defRes, ImageView imgv) {
        BitmapRequestBuilder request = Glide.with(c).load(path).asBitmap();
        request = getGlobalOption(request);
        customPlaceholderOptions(request, defRes).into(imgv);
    }

    /**
     * 加载通用的图片
     */
    public static void loadImage(Context c, @DrawableRes Integer path, ImageView imgv) {
        // This Integer overload loads a drawable resource through the same pipeline, so it is also
        // center-cropped and cached.
        BitmapRequestBuilder request = Glide.with(c).load(path).asBitmap();
        request = getGlobalOption(request);
        defPlaceholderOptions(request).into(imgv);
    }

    /**
     * 加载通用的圆角图片
     */
    public static void loadRoundImage(Context c, String path, ImageView imgv) {
        BitmapRequestBuilder request = Glide.with(c).load(path).asBitmap();
        request = getGlobalOption(request);
        // A new roundShape target is built on each call, because each target is bound to one
        // ImageView.
        defPlaceholderOptions(request).into(roundShape(imgv, 15));
    }

    /**
     * 加载通用的圆角图片
     */
    public static void loadRoundImage(Context c, @DrawableRes Integer path, ImageView imgv) {
        BitmapRequestBuilder request = Glide.with(c).load(path).asBitmap();
        request = getGlobalOption(request);
        defPlaceholderOptions(request).into(roundShape(imgv, 15));
    }

    /**
     * 加载通用的圆角图片
     */
    public static void loadRoundImage(Context c, String path, @DrawableRes int defRes, ImageView imgv) {
        BitmapRequestBuilder request = Glide.with(c).load(path).asBitmap();
        request = getGlobalOption(request);
        customPlaceholderOptions(request, defRes).into(roundShape(imgv, 15));
    }

    /**
     * 加载圆角医生头像图片
     */
    public static void loadRoundDoctorAvatar(Context c, String path, ImageView imgv) {
        BitmapRequestBuilder request = Glide.with(c).load(path).asBitmap();
        request = getGlobalOption(request);
        doctorAvatarPlaceholderOptions(request).into(roundShape(imgv, 15));
    }

    /**
     * 加载圆形图片
     */
    public static void loadCircleImage(Context c, String path, ImageView imgv) {
        BitmapRequestBuilder request = Glide.with(c).load(path).asBitmap();
        request = getGlobalOption(request);
        defPlaceholderOptions(request).into(circleShape(imgv));
    }

    /**
     * 加载圆形图片
     */
    public static void loadCircleImage(Context c, String path, @DrawableRes int defRes, ImageView imgv) {
        BitmapRequestBuilder request = Glide.with(c).load(path).asBitmap();
        request = getGlobalOption(request);
        customPlaceholderOptions(request, defRes).into(circleShape(imgv));
    }

    /**
     * 加载圆形图片
     */
    public static void loadCircleImage(Context c, @DrawableRes int defRes, ImageView imgv) {
        // The resource itself is the image. The default no-photo drawable only appears while it
        // loads or if it fails.
        BitmapRequestBuilder request = Glide.with(c).load(Integer.valueOf(defRes)).asBitmap();
        request = getGlobalOption(request);
        defPlaceholderOptions(request).into(circleShape(imgv));
    }

    /**
     * 加载圆形医生头像
     */
    public static void loadCircleDoctorAvatar(Context c, String path, ImageView imgv) {
        BitmapRequestBuilder request = Glide.with(c).load(path).asBitmap();
        request = getGlobalOption(request);
        doctorAvatarPlaceholderOptions(request).into(circleShape(imgv));
    }

    /**
     * 加载圆形患者头像
     */
    public static void loadCirclePatientAvatar(Context c, String path, ImageView imgv) {
        BitmapRequestBuilder request = Glide.with(c).load(path).asBitmap();
        request = getGlobalOption(request);
        patientAvatarPlaceholderOptions(request).into(circleShape(imgv));
    }

    /**
     * Drops both the on-disk cache and the in-memory bitmaps. Every later load must fetch or
     * decode its source again. Glide clears the disk on a background thread and the memory on the
     * main thread, so each is handed to its thread.
     */
    public static void clearDiskCacheAndMemory(final Context c) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(c).clearDiskCache();
            }
        }).start();
        // Posting to the main handler works from whichever thread calls this method. The memory
        // clear runs on a later turn of the main loop, separately from the disk clear.
        CoreMainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Glide.get(c).clearMemory();
            }
        });
    }
}
