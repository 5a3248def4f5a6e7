/*
 * Holds the settings and progress of one file upload: target URL, file path, headers, query
 * parameters, form data, sizes and result text. The unique key identifies the task for cancel and
 * matching, and falls back to the file path when none was set.
 */
package cn.cyritix.wzh.httpudkit.up.improvedUpload.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Map;

public class BaseUploadBean implements Serializable {
    /**
     * Fixed version id so that serialized beans keep reading back after the class changes.
     */
    private static final long serialVersionUID = 1l;

    private String uploadUrl;
    private String filePath;
    private Map<String, String> headers;
    private Map<String, String> queryParams;
    private String uniqueKey;
    private long fileSize;
    private long uploadSize;
    private String uploadResult;
    /**
     * Compression is requested by default unless setNeedCompress(false) is called.
     */
    private boolean needCompress = true;
    private Map<String, String> formData;

    public Map<String, String> getFormData() {
        return formData;
    }

    public void setFormData(Map<String, String> formData) {
        this.formData = formData;
    }

    public void setNeedCompress(boolean needCompress) {
        this.needCompress = needCompress;
    }

    public boolean isNeedCompress() {
        return needCompress;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setUploadSize(long uploadSize) {

        this.uploadSize = uploadSize;
    }

    public void setUploadResult(String uploadResult) {
        this.uploadResult = uploadResult;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getUploadSize() {
        return uploadSize;
    }

    public String getUploadResult() {
        return uploadResult;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    /**
     * The file path becomes the unique key only while no key is set. Calling setFilePath("/a.jpg")
     * first makes the key "/a.jpg", while a key set beforehand is kept; a later setUniqueKey still
     * replaces it.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
        if (TextUtils.isEmpty(uniqueKey)) {
            uniqueKey = filePath;
        }

    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setQueryParams(Map<String, String> queryParams) {
        this.queryParams = queryParams;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getQueryParams() {
        return queryParams;
    }

    /**
     * Compares the given key against this bean's key. The argument must not be null because equals
     * is called on it, and a bean with a null key gives false.
     */
    public boolean isMe(String uniqueKey) {
        return uniqueKey.equals(this.uniqueKey);
    }
}
