/*
 * Callback for upload outcomes: completion with its result text, failure with an error, progress,
 * and cancellation by unique key.
 */
package cn.cyritix.wzh.httpudkit.up.improvedUpload.contracts;

import cn.cyritix.wzh.httpudkit.up.improvedUpload.bean.BaseUploadBean;

public interface IUploadCallback {
    /**
     * 上传完成
     */
    void onFinish(BaseUploadBean bean, String result);

    /**
     * 上传失败
     */
    void onFailure(BaseUploadBean bean, String error);

    /**
     * 上传过程中调用
     */
    void onProgress(BaseUploadBean bean);

    /**
     * 任务取消
     */
    void onCancel(String uniqueKey);

}
