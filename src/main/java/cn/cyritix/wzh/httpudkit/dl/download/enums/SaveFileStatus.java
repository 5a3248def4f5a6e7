package cn.cyritix.wzh.httpudkit.dl.download.enums;

/**
 * How saving a download's body ended.
 */
public enum SaveFileStatus {
    SUCCESS,
    FAILURE,
    CANCEL,
    PAUSE
}
