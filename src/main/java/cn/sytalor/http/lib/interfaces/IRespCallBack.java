package cn.sytalor.http.lib.interfaces;

import io.reactivex.disposables.Disposable;

/**
 * On failure, response is null except for parsed HTTP 500 bodies.
 */
public interface IRespCallBack<T> {
    /**
     * 接口回应

     * @param isSuccess  是否成功
     * @param response 回应对象
     * @param msg      成功或失败的相应消息
     */
    void onResponse(boolean isSuccess, T response, String msg, Disposable disposable);
}
