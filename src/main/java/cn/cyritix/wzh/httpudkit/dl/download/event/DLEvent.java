package cn.cyritix.wzh.httpudkit.dl.download.event;

/**
 * Posted on EventBus to stop a running download: state 1 cancels it, state 2 pauses it.
 */
public class DLEvent {

    public static final int STATE_CANCEL = 1;
    public static final int STATE_PAUSE = 2;

    private String uniqueKey;
    private int state;

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
