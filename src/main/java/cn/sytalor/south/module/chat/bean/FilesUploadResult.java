package cn.sytalor.south.module.chat.bean;

import java.util.List;

/**
 * Answer of the file server's /fms/filesUpload (voice and video), read with Gson:
 * {"list":[{"path":"http://…/a.amr"}]}, one entry per uploaded file.
 */
public class FilesUploadResult {

    private List<FileItem> list;

    public List<FileItem> getList() {
        return list;
    }

    public static class FileItem {
        private String path;

        public String getPath() {
            return path;
        }
    }
}
