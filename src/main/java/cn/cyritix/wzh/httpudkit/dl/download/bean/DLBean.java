package cn.cyritix.wzh.httpudkit.dl.download.bean;

/**
 * One download: its key (the record key in UDDBHelper, and how callbacks tell downloads apart),
 * the URL, and the file it is saved to (saveRootPath/fileName). The sizes are updated while it
 * runs.
 */
public class DLBean {

    private final String uniqueKey;
    private final String dlUrl;
    private final String saveRootPath;
    private final String fileName;
    private volatile long currentDLSize;
    /**
     * -1 while unknown.
     */
    private volatile long totalSize = -1;
    /**
     * Whether the server announced byte ranges (Accept-Ranges), so a broken download can resume.
     */
    private volatile boolean isRange;

    public DLBean(String uniqueKey, String dlUrl, String saveRootPath, String fileName) {
        this.uniqueKey = uniqueKey;
        this.dlUrl = dlUrl;
        this.saveRootPath = saveRootPath;
        this.fileName = fileName;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public String getDlUrl() {
        return dlUrl;
    }

    public String getSaveRootPath() {
        return saveRootPath;
    }

    public String getFileName() {
        return fileName;
    }

    public long getCurrentDLSize() {
        return currentDLSize;
    }

    public void setCurrentDLSize(long currentDLSize) {
        this.currentDLSize = currentDLSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public boolean isRange() {
        return isRange;
    }

    public void setRange(boolean range) {
        isRange = range;
    }
}
