/*
 * Maps the string codes of push message categories to display labels through getMsgTypeName. The
 * defined codes are "1", "2", "5" to "9" and "11". Codes "3", "4" and "10" have no constant and
 * fall through to the default branch.
 */
package cn.sytalor.internet.hospital.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 消息推送中所需的类型
 */
@Deprecated
public class IhMsgTypeConstant {

    /**
     * This is a source-only marker with no members. It documents which codes are expected, but it
     * is absent at runtime and enforces nothing.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MsgType {
    }

    /**
     * 预约服务消息
     */
    public static final String RESERVATION_SERVICES = "1";
    public static final String RESERVATION_SERVICES_NAME = "预约服务";

    /**
     * 异常报告消息
     */
    public static final String ABNORMAL_REPORT = "2";
    public static final String ABNORMAL_REPORT_NAME = "异常报告";

    /**
     * 签约服务消息
     */
    public static final String SIGN_SERViCES = "5";
    public static final String SIGN_SERViCES_NAME = "签约服务";

    /**
     * 问诊服务消息
     */
    public static final String INQUIRY_SERVICES = "6";
    public static final String INQUIRY_SERVICES_NAME = "问诊服务";

    /**
     * 商城通知消息
     */
    public static final String MALL_REPORT = "7";
    public static final String MALL_REPORT_NAME = "商城通知";

    /**
     * 药品订单消息
     */
    public static final String DRUG_ORDER = "9";
    public static final String DRUG_ORDER_NAME = "药品订单消息";

    /**
     * 健康管理服务
     */
    public static final String HEALTH_SERVICE = "8";
    public static final String HEALTH_SERVICE_NAME = "健康管理服务消息";

    /**
     * 其他消息
     */
    public static final String OTHER_MESSAGE = "11";
    public static final String OTHER_MESSAGE_NAME = "其他消息";

    public static String getMsgTypeName(@MsgType String msgType){
        // A null msgType throws NullPointerException from the string switch. Codes are matched by
        // exact text, so "09" does not match "9".
        switch (msgType){
            case RESERVATION_SERVICES:
                return RESERVATION_SERVICES_NAME;
            case ABNORMAL_REPORT:
                return ABNORMAL_REPORT_NAME;
            case SIGN_SERViCES:
                return SIGN_SERViCES_NAME;
            case INQUIRY_SERVICES:
                return INQUIRY_SERVICES_NAME;
            case MALL_REPORT:
                return MALL_REPORT_NAME;
            case DRUG_ORDER :
                return DRUG_ORDER_NAME;
            case HEALTH_SERVICE:
                return HEALTH_SERVICE_NAME;
            case OTHER_MESSAGE:
                return OTHER_MESSAGE_NAME;
                // An unmatched code, for example "10", returns an empty string, which callers
                // cannot tell apart from a code whose label is empty.
                default:
                    return "";
        }
    }
}
