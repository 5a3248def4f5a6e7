package cn.sytalor.south.wind.lib.basic.consts;

/**
 * Visit type of a consultation order: by pictures and text, or by video.
 */
public enum OrderTypeEnum {
    TYPE_PICTURE(1),
    TYPE_VIDEO(2);

    private final int code;

    OrderTypeEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
