package cn.sytalor.photo.util;

import android.app.Activity;

import cn.finalteam.rxgalleryfinal.bean.ImageCropBean;
import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.sytalor.photo.ui.PhotoChooseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks photos with the system's image picker (through PhotoChooseActivity) and hands them back as
 * gallery beans whose original path is the local image file. Nothing is called back when the user
 * cancels.
 */
public class PhotoChooseUtil {

    /**
     * One photo, not cropped: bean.getOriginalPath() is the picked image.
     */
    public interface IChoosePhotoNoCrop {
        void onResult(ImageCropBean bean);
    }

    /**
     * Several photos, each bean's getOriginalPath() one picked image.
     */
    public interface IChooseMorePhoto {
        void onResult(List<MediaBean> list);
    }

    public static void chooseOnePhoto(Activity activity, final IChoosePhotoNoCrop callback) {
        PhotoChooseActivity.start(activity, 1, new PhotoChooseActivity.OnPhotoChosen() {
            @Override
            public void onChosen(List<String> paths) {
                ImageCropBean bean = new ImageCropBean();
                bean.setOriginalPath(paths.get(0));
                callback.onResult(bean);
            }
        });
    }

    /**
     * @param maxCount at most this many photos are handed back
     */
    public static void chooseMorePhoto(Activity activity, int maxCount, final IChooseMorePhoto callback) {
        PhotoChooseActivity.start(activity, maxCount, new PhotoChooseActivity.OnPhotoChosen() {
            @Override
            public void onChosen(List<String> paths) {
                List<MediaBean> list = new ArrayList<>();
                for (String path : paths) {
                    MediaBean bean = new MediaBean();
                    bean.setOriginalPath(path);
                    list.add(bean);
                }
                callback.onResult(list);
            }
        });
    }
}
