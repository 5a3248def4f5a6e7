package cn.sytalor.http.lib.interfaces;

/**
 * Called on HTTP 401 with the raw error body, or default text when there is none.
 */
public interface IHttpUnauthorized {
    /**
     * @param message 错误信息
     */
    void onCall(String message);
}
