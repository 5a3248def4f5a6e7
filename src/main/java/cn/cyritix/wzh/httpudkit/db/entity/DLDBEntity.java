package cn.cyritix.wzh.httpudkit.db.entity;

/**
 * One row of the download record table (UDDBHelper): where a download is saved, how far it got and
 * its status.
 */
public class DLDBEntity {

    /**
     * Queued, or to start again from byte 0.
     */
    public static final int STATUS_WAIT = 0;
    public static final int STATUS_RUNNING = 1;
    /**
     * Stopped part way; the next download of the same key resumes from currentSize.
     */
    public static final int STATUS_PAUSE = 2;
    public static final int STATUS_FINISH = 4;
    public static final int STATUS_FAILURE = -1;

    private String uniqueKey;
    private String dlUrl;
    private String saveFile;
    private long currentSize;
    /**
     * -1 when the server did not tell the length.
     */
    private long totalSize;
    private int dlStatus;

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public String getDlUrl() {
        return dlUrl;
    }

    public void setDlUrl(String dlUrl) {
        this.dlUrl = dlUrl;
    }

    public String getSaveFile() {
        return saveFile;
    }

    public void setSaveFile(String saveFile) {
        this.saveFile = saveFile;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public int getDlStatus() {
        return dlStatus;
    }

    public void setDlStatus(int dlStatus) {
        this.dlStatus = dlStatus;
    }
}
