/*
 * Maps a few HTTP status codes to user-facing messages. The observer uses the codes to select its
 * 401 and 500 handling, and the messages for the other codes.
 */
package cn.sytalor.http.lib.enums;

public enum  HttpStateEnum {
    HTTP_STATE_401(401, "未授权"),
    HTTP_STATE_403(403, "请求被拒绝"),
    HTTP_STATE_404(404, "请求的地址不存在"),
    HTTP_STATE_500(500, "服务器内部错误"),
    HTTP_STATE_503(503, "当前服务不可用，请稍后重试"),
    HTTP_STATE_504(504, "网络异常，请检查您的网络状态");

    private int state;
    private String stateName;

    HttpStateEnum(int state, String stateName) {
        this.state = state;
        this.stateName = stateName;
    }

    public int getState() {
        return state;
    }

    public String getStateName() {
        return stateName;
    }

    /**
     * Linear scan in which the first match wins. Unknown codes return an empty string; for
     * example, 502 gives an empty string, which the observer turns into null before falling back
     * to the exception message.
     */
    public static String getStateName(int state) {
        String stateName = "";
        for (HttpStateEnum httpStateEnum : HttpStateEnum.values()) {
            if (httpStateEnum.state == state) {
                stateName = httpStateEnum.getStateName();
                break;
            }
        }
        return stateName;
    }
}
