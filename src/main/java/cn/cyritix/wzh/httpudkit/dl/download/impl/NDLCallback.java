package cn.cyritix.wzh.httpudkit.dl.download.impl;

import cn.cyritix.wzh.httpudkit.dl.download.bean.DLBean;

/**
 * Told about every download once registered with NDLUtil; compare bean.getUniqueKey() to pick
 * out yours. All methods are called on the main thread.
 */
public abstract class NDLCallback {

    public abstract void start(DLBean bean);

    /**
     * @param progress 0 to 100, called each time the percentage changes
     */
    public abstract void running(DLBean bean, int progress);

    public abstract void failure(DLBean bean);

    /**
     * The file is complete at bean.getSaveRootPath()/bean.getFileName().
     */
    public abstract void success(DLBean bean);
}
