package cn.sytalor.system.resource.bean;

/**
 * Where a notification goes: its id (a later one with the same id replaces it) and, from Android O
 * on, its channel.
 */
public class NotificationInfo {

    public int notifyId;
    public String channelId;
    public String channelName;

    public NotificationInfo() {
    }

    public NotificationInfo(String channelId, String channelName, int notifyId) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.notifyId = notifyId;
    }
}
