package cn.sytalor.south.module.chat.bean;

import java.util.List;

/**
 * Answer of the file server's /fms/imagesUpload, read with Gson:
 * {"list":[{"t_path":"http://…/thumb.jpg","o_path":"http://…/orig.jpg"}]}, with the thumbnail and
 * the original URL of each uploaded picture.
 */
public class ImagesUploadResult {

    private List<ImageItem> list;

    public List<ImageItem> getList() {
        return list;
    }

    public static class ImageItem {
        private String t_path;
        private String o_path;

        public String getT_path() {
            return t_path;
        }

        public String getO_path() {
            return o_path;
        }
    }
}
