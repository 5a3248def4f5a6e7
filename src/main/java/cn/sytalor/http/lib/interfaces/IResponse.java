/*
 * Contract the observer reads from each response body: a success flag, a message, and a flag that
 * suppresses the callback.
 */
package cn.sytalor.http.lib.interfaces;

public interface IResponse {
    /**
     * 详细信息
     */
    String getDetailMsg();

    /**
     * 是否成功
     */
    boolean isSuccess();


    /**
     * 是否其他状态码，为真时不回调结果
     */
    boolean isOtherCode();
}
