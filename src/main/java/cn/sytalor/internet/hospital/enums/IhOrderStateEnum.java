/*
 * Maps string status codes used by orders, consultations and deliveries to display names.
 * getStateName resolves a code by scanning the constants, and isEndStatus tests a code against two
 * fixed constants.
 */
package cn.sytalor.internet.hospital.enums;

@Deprecated
public enum IhOrderStateEnum {
    ALL("0", "全部"),
    WAIT_PAY("1", "待付款"),
    WAIT_DELIVERY_GOODS("2", "待发货"),
    WAIT_RECEIVER_GOODS("3", "待收货"),
    TRADE_SUCCESS("4", "交易成功"),
    TRADE_FAIL("5", "交易失败"),
    IN_SERVER("6", "问诊中"),
    ALREADY_COMPLETED("7", "已完成"),
    ALREADY_CLOSED("8", "已关闭"),
    REFUNDING("9", "退款中"),
    REFUND_FAIL("10", "退款失败"),
    REFUND_SUCCESS("11", "退款成功"),
    ORDER_TIME_OUT("12", "订单超时"),

    SERVER_WAIT_ACCEPT("13", "待接诊"),
    SERVER_REFUSED("14", "被拒接"),
    WAIT_TAKE_DRUG("15", "等待取药"),
    WAIT_DELIVERY("15", "待配送"),
    ORDER_CLOSED("16", "已关闭"),
    ORDER_SUCCESS("17", "已完成"),
    WAIT_ACCEPT("18", "待接单"),
    ALREADY_SIGN_IN("21", "已签收"),
    DELIVERY_DOING("22", "派送中"),
    WAIT_AFFIRM("24", "待确认"),
    WAIT_AUDIT("25", "待审核"),
    WAIT_HOSPITAL_GUIDE("26", "导诊中"),
    ADVANCE_SEND_ORDERS("27", "预派单"),
    ;


    /**
     * Codes are compared as exact strings, so "01" does not match "1". WAIT_TAKE_DRUG and
     * WAIT_DELIVERY both use "15".
     */
    public String code;
    public String stateName;

    private IhOrderStateEnum(String code, String stateName) {
        this.code = code;
        this.stateName = stateName;
    }

    /**
     * Scans in declaration order and returns the first constant whose code equals the argument, so
     * "15" yields WAIT_TAKE_DRUG's name, never WAIT_DELIVERY's. A null or unknown code returns an
     * empty string, not null.
     */
    public static String getStateName(String code) {
        for (IhOrderStateEnum iose : IhOrderStateEnum.values()) {
            if (iose.code.equals(code)) {
                return iose.stateName;
            }
        }
        return "";
    }

    /**
     * True only for "16" (ORDER_CLOSED) and "7" (ALREADY_COMPLETED). The constant's code is the
     * receiver of equals, so a null argument returns false instead of throwing.
     */
    public static boolean isEndStatus(String code) {
        return ORDER_CLOSED.code.equals(code) || ALREADY_COMPLETED.code.equals(code);
    }

}
