/*
 * Defines the integer order type codes used when an inquiry record is created, each paired with a
 * display label. There is no lookup method, so callers read the label fields directly. The codes
 * are 0, 1 and 3 to 6, with no constant for 2.
 */
package cn.sytalor.internet.hospital.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 互联网医院-问诊
 * 创建问诊表时订单类型
 */
@Deprecated
public class IhOrderTypeConstant {

    /**
     * This is a source-only marker with no members, and it is absent from compiled classes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface OrderType {}

    /**
     * 问健管师
     */
    public static final int ASK_HEALTH_MANAGER = 0;
    public static final String ASK_HEALTH_MANAGER_NAME = "问健管师";

    /**
     * 快速问诊
     */
    public static final int INQUIRY_QUICK = 1;
    public static final String INQUIRY_QUICK_NAME = "快速问诊";

    /**
     * 视频问诊
     */
    public static final int INQUIRY_VIDEO = 3;
    public static final String INQUIRY_VIDEO_NAME = "视频问诊";


    /**
     * 药品订单
     */
    public static final int DRUG = 4;
    public static final String DRUG_NAME = "药品订单";


    /**
     * 健康服务订单
     */
    public static final int HEALTH_SERVER = 5;
    public static final String HEALTH_SERVER_NAME = "健康服务订单";

    /**
     * 图文问诊订单
     */
    public static final int INQUIRY_PICTURE = 6;
    public static final String INQUIRY_PICTURE_NAME = "图文问诊";

}
