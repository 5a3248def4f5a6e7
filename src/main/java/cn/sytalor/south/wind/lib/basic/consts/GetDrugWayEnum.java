package cn.sytalor.south.wind.lib.basic.consts;

/**
 * How the patient gets the prescribed drugs, in the order the choice dialog lists them.
 */
public enum GetDrugWayEnum {
    TAKE_TO_STORE(1, "到店取药"),
    HOME_DELIVEY(2, "送药上门"),
    NO_PAY_DRUG(3, "暂不购药");

    private final int code;
    private final String wayName;

    GetDrugWayEnum(int code, String wayName) {
        this.code = code;
        this.wayName = wayName;
    }

    public int getCode() {
        return code;
    }

    public String getWayName() {
        return wayName;
    }
}
