package cn.cyritix.wzh.httpudkit.dl.download.impl;

import cn.cyritix.wzh.httpudkit.db.UDDBHelper;
import cn.cyritix.wzh.httpudkit.db.entity.DLDBEntity;
import cn.cyritix.wzh.httpudkit.dl.download.bean.DLBean;
import cn.cyritix.wzh.httpudkit.dl.download.contracts.IDLCenter;

import java.io.File;
import java.util.HashMap;

/**
 * What NDLWorker reports: start, finish and failure go to NDLUtil's callbacks; pause and cancel
 * update the saved record.
 */
public class NDLCenter<D extends DLBean> implements IDLCenter<D> {

    private static final HashMap<Class<? extends DLBean>, NDLCenter<? extends DLBean>> CENTERS = new HashMap<>();

    /**
     * One center per bean class, made on first use.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <D extends DLBean> IDLCenter<D> getCenter(Class<D> classType) {
        NDLCenter<D> center = (NDLCenter<D>) CENTERS.get(classType);
        if (center == null) {
            center = new NDLCenter<>();
            CENTERS.put(classType, center);
        }
        return center;
    }

    private NDLCenter() {
    }

    @Override
    public void onStart(D bean) {
        NDLUtil.getUtil().notifyStart(bean);
    }

    @Override
    public void onFinish(D bean) {
        NDLUtil.getUtil().notifySuccess(bean);
    }

    @Override
    public void onFailure(D bean) {
        NDLUtil.getUtil().notifyFailure(bean);
    }

    /**
     * Removes the record and the partly saved file, so a later download of the key starts anew.
     */
    @Override
    public void onCancel(D bean) {
        DLDBEntity entity = UDDBHelper.getHelper().getEntity(bean.getUniqueKey());
        if (entity != null) {
            if (entity.getSaveFile() != null) {
                new File(entity.getSaveFile()).delete();
            }
            UDDBHelper.getHelper().deleteEntity(bean.getUniqueKey());
        }
    }

    @Override
    public void cancel(D bean) {
        onCancel(bean);
    }

    /**
     * Marks the record paused, so the next download of the key resumes from its saved size.
     */
    @Override
    public void onPause(D bean) {
        UDDBHelper.getHelper().updateDLStatus(bean.getUniqueKey(), DLDBEntity.STATUS_PAUSE);
    }
}
