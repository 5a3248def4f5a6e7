/*
 * Upload operations: start a bean, and cancel one task by bean or unique key, or cancel all tasks.
 */
package cn.cyritix.wzh.httpudkit.up.improvedUpload.contracts;

import cn.cyritix.wzh.httpudkit.up.improvedUpload.bean.BaseUploadBean;

public interface IImprovedUpload {
    /**
     * 开始任务
     */
    <T extends BaseUploadBean> void upload(T bean);

    /**
     * 取消正在上传的任务
     */
    <T extends BaseUploadBean> boolean cancelTask(T bean);

    boolean cancelTask(String uniqueKey);

    void cancelAllTask();
}
