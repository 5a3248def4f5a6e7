/*
 * Shared constants: a connection timeout in milliseconds, a log tag, and a run of distinct integer
 * codes from 10001 to 10010 named for network, result and loading outcomes.
 */
package cn.sytalor.south.module.chat.consts;

public class FDConstants {
    /** 连接超时时间，10s */
    public static final int CONNECTION_TIMEOUT = 10 * 1000;
    public static final String LOG_KEY = "FastDevelop";

    /**
     * Keep any new code outside 10001–10010 so it cannot collide with these values when they are
     * compared.
     */
    public static final int HANDLER_CONNECTION_TIMEOUT = 10001;
    public static final int HANDLER_NETWORK_EXCEPTION = 10002;
    public static final int HANDLER_RESULT_ISNULL = 10003;
    public static final int HANDLER_NETWORK_DISABLE = 10004;
    public static final int HANDLER_SUCCESS = 10005;
    public static final int HANDLER_FAIL = 10006;
    public static final int HANDLER_SERVICER_ERROR = 10007;
    public static final int HANDLER_NO_DATA = 10008;
    public static final int HANDLER_LOADING_STOP = 10009;
    public static final int HANDLER_LOADING_START = 10010;
}
