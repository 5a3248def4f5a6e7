/*
 * Holds the string codes and display labels for the current inquiry order types "1" to "7", plus
 * an older deprecated set whose codes run from "1" to "12" with gaps. getInquiryTypeName maps only
 * the deprecated codes to labels, and isInquiryQuick tests for code "1". The two sets reuse some
 * of the same strings, so "3" is labelled 视频开处方 here but 视频问诊 by the deprecated lookup.
 */
package cn.sytalor.internet.hospital.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 详细的问诊种类，用在，
 * 医嘱的订单类型 ,
 * 快速问诊状态下获取药品的方式 ,
 * 问诊任务综合列表 ,
 * 推送消息中订单id ,
 * 创建订单
 */
public class IhInquiryTypeConstant {

    /**
     * getInquiryTypeName switches only on the deprecated constants below. Passing these current
     * codes gives 未知类型 for "2" and "5", and may give a different label for others; for example,
     * "3" yields 视频问诊.
     */
    public static final String ORDER_TYPE_1 = "1";
    public static final String ORDER_TYPE_1_NAME = "申请开处方";


    public static final String ORDER_TYPE_2 = "2";
    /**
     * This label is the same text as type 1's, so a label alone cannot tell types 1 and 2 apart.
     */
    public static final String ORDER_TYPE_2_NAME = "申请开处方";


    public static final String ORDER_TYPE_3 = "3";
    public static final String ORDER_TYPE_3_NAME = "视频开处方";


    public static final String ORDER_TYPE_4 = "4";
    public static final String ORDER_TYPE_4_NAME = "复诊延方";


    public static final String ORDER_TYPE_5 = "5";
    public static final String ORDER_TYPE_5_NAME = "慢病开药";


    public static final String ORDER_TYPE_6 = "6";
    public static final String ORDER_TYPE_6_NAME = "名医咨询";


    public static final String ORDER_TYPE_7 = "7";
    public static final String ORDER_TYPE_7_NAME = "药师咨询";

    /////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  以下为废弃类型
    //
    /////////////////////////////////////////////////////////////////////////////////////////////


    @Deprecated
    @Retention(RetentionPolicy.SOURCE)
    public @interface InquiryType {
    }

    /**
     * 快速问诊
     */
    @Deprecated
    public static final String INQUIRY_QUICK = "1";
    @Deprecated
    public static final String INQUIRY_QUICK_NAME = "申请开处方";

    /**
     * 视频问诊
     */
    @Deprecated
    public static final String INQUIRY_VIDEO = "3";
    @Deprecated
    public static final String INQUIRY_VIDEO_NAME = "视频问诊";

    /**
     * 快速咨询
     */
    @Deprecated
    public static final String INQUIRY_SPEEDINESS = "4";
    @Deprecated
    public static final String INQUIRY_SPEEDINESS_NAME = "快速咨询";

    /**
     * 图文问诊
     */
    @Deprecated
    public static final String INQUIRY_PICTURE = "6";
    /**
     * The lookup returns this field's text, 慢病专家问诊, for code "6".
     */
    @Deprecated
    public static final String INQUIRY_PICTURE_NAME = "慢病专家问诊";

    /**
     * 免费视频问诊
     * 快速问诊
     */
    @Deprecated
    public static final String INQUIRY_QUICK_VIDEO = "7";
    @Deprecated
    public static final String INQUIRY_QUICK_VIDEO_NAME = "免费视频问诊";

    /**
     * 三师问诊
     */
    @Deprecated
    public static final String INQUIRY_EXPERT = "8";
    @Deprecated
    public static final String INQUIRY_EXPERT_NAME = "三师问诊";

    /**
     * 三师全科咨询
     */
    @Deprecated
    public static final String INQUIRY_GENERAL_PRACTICE = "9";
    @Deprecated
    public static final String INQUIRY_GENERAL_PRACTICE_NAME = "三师全科咨询";

    /**
     * 三师专家咨询
     */
    @Deprecated
    public static final String INQUIRY_EXPERT_TEAM = "10";
    @Deprecated
    public static final String INQUIRY_EXPERT_TEAM_NAME = "三师专家咨询";

    /**
     * 买/开处方药
     */
    @Deprecated
    public static final String INQUIRY_BUY_RX_DRUG = "11";
    @Deprecated
    public static final String INQUIRY_BUY_RX_DRUG_NAME = "买处方药";

    /**
     * 视频开处方
     */
    @Deprecated
    public static final String INQUIRY_VIDEO_COMMIT_RX = "12";
    @Deprecated
    public static final String INQUIRY_VIDEO_COMMIT_RX_NAME = "视频开处方";

    @Deprecated
    public static String getInquiryTypeName(@InquiryType String inquiryType) {
        // A null inquiryType throws NullPointerException from the string switch. Each listed code
        // returns the label declared next to it.
        switch (inquiryType) {
            case INQUIRY_QUICK:
                return INQUIRY_QUICK_NAME;
            case INQUIRY_VIDEO:
                return INQUIRY_VIDEO_NAME;
            case INQUIRY_SPEEDINESS:
                return INQUIRY_SPEEDINESS_NAME;
            case INQUIRY_PICTURE:
                return INQUIRY_PICTURE_NAME;
            case INQUIRY_QUICK_VIDEO:
                return INQUIRY_QUICK_VIDEO_NAME;
            case INQUIRY_EXPERT:
                return INQUIRY_EXPERT_NAME;
            case INQUIRY_GENERAL_PRACTICE:
                return INQUIRY_GENERAL_PRACTICE_NAME;
            case INQUIRY_EXPERT_TEAM:
                return INQUIRY_EXPERT_TEAM_NAME;
            case INQUIRY_BUY_RX_DRUG:
                return INQUIRY_BUY_RX_DRUG_NAME;
            case INQUIRY_VIDEO_COMMIT_RX:
                return INQUIRY_VIDEO_COMMIT_RX_NAME;
            // An unmatched code such as "2" or "5" yields 未知类型, whereas getDrugWayName and
            // getMsgTypeName return an empty string for unmatched codes.
            default:
                return "未知类型";
        }
    }

    @Deprecated
    public static boolean isInquiryQuick(@InquiryType String inquiryType) {
        // Calling equals on the constant means a null argument returns false instead of throwing.
        return INQUIRY_QUICK.equals(inquiryType);
    }
}
