/*
 * Maps the string codes for the three ways a patient gets a prescription to their display labels.
 * getDrugWayName switches on the code and returns the matching label.
 */
package cn.sytalor.internet.hospital.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 处方的方式选择
 */
@Deprecated
public class IhGetDrugWayConstant {

    @Retention(RetentionPolicy.SOURCE)
    public @interface GetDrugWay {
    }

    /**
     * 到店自取
     */
    public static final String TAKE_TO_STORE = "1";
    public static final String TAKE_TO_STORE_NAME = "到店自取";

    /**
     * 配送到家
     */
    public static final String HOME_DELIVERY = "2";
    public static final String HOME_DELIVERY_NAME = "配送到家";

    /**
     * 不购药(可获取电子处方)
     */
    public static final String NO_PAY_DRUG = "3";
    public static final String NO_PAY_DRUG_NAME = "不购药(可获取电子处方)";


    /**
     * A null code throws NullPointerException from the string switch. Any unmatched code, such as
     * "4", returns an empty string.
     */
    public static String getDrugWayName(@GetDrugWay String s){
        switch (s){
            case TAKE_TO_STORE:
                return TAKE_TO_STORE_NAME;
            case HOME_DELIVERY:
                return HOME_DELIVERY_NAME;
            case NO_PAY_DRUG:
                return NO_PAY_DRUG_NAME;
            default:
                return "";
        }
    }
}
