/*
 * Lists the string codes and labels for prescription review states shown in the inquiry list. The
 * codes are signed: "-1" and "-2" are the failed and timed-out outcomes, "0" is awaiting review,
 * "1" passed, "3" withdrawn and "4" not yet issued. No constant uses "2", and no method maps a
 * code to its label.
 */
package cn.sytalor.internet.hospital.constants;

/**
 * 详细的处方状态，用在问诊列表中
 */

public class IhRxStateConstant {

    /**
     * 处方待审核
     */
    public static final String RX_WAIT_AUDIT_CODE = "0";
    public static final String RX_WAIT_AUDIT_NAME = "处方待审核";


    /**
     * 处方审核不通过
     */
    public static final String RX_AUDIT_NO_PASS_CODE = "-1";
    public static final String RX_AUDIT_NO_PASS_NAME = "处方审核不通过";



    /**
     * 处方审核通过
     */
    public static final String RX_AUDIT_PASS_CODE = "1";
    public static final String RX_AUDIT_PASS_NAME = "处方审核通过";



    /**
     * 处方审核超时
     */
    public static final String RX_AUDIT_TIME_OUT_CODE = "-2";
    public static final String RX_AUDIT_TIME_OUT_NAME = "处方审核超时";



    /**
     * 处方已撤回
     */
    public static final String RX_WITHDRAW_CODE = "3";
    public static final String RX_WITHDRAW_NAME = "处方已撤回";



    /**
     * 处方未开
     */
    public static final String RX_NO_COMMIT = "4";
    public static final String RX_NO_COMMIT_NAME = "处方未开";
}
