/*
 * Lists the four ways a version update can end, each with a fixed numeric code from 0 to 3 and a
 * message for display.
 */
package com.example.versionupdatekit.enums;

/**
 * How a version update ended.
 */
public enum VersionUpdateEnum {

    INSTALL_START(0, "安装包已下载，开始安装"),
    DOWNLOAD_FAILURE(1, "安装包下载失败"),
    CHECK_FAILURE(2, "安装包校验失败"),
    INSTALL_FAILURE(3, "无法打开安装程序");

    private final int code;
    private final String msg;

    VersionUpdateEnum(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
