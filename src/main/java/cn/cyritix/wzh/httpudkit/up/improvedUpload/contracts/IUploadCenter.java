/*
 * Coordinates uploads: it queues single beans or lists, takes cancel, failure, finish and status
 * updates, and forwards them to registered IUploadCallback listeners.
 */
package cn.cyritix.wzh.httpudkit.up.improvedUpload.contracts;

import cn.cyritix.wzh.httpudkit.up.improvedUpload.bean.BaseUploadBean;

import java.util.List;

public interface IUploadCenter {
    /**
     * 开始任务
     */
    <T extends BaseUploadBean> void upload(T bean);

    <T extends BaseUploadBean> void upload(List<T> beans);

    /**
     * 取消任务
     */
    <T extends BaseUploadBean> void onCancel(T bean);

    /**
     * Cancels by unique key alone, for callers that no longer hold the bean.
     */
    void onCancel(String uniqueKey);

    <T extends BaseUploadBean> void onFailure(T bean, String error);

    <T extends BaseUploadBean> void onFinish(T bean, String result);

    <T extends BaseUploadBean> void updateStatus(T bean);

    /**
     * Adds a listener for upload events, and unregister removes it.
     */
    void register(IUploadCallback callback);

    void unregister(IUploadCallback callback);
}
