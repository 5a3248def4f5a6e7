package cn.sytalor.system.resource.enums;

/**
 * The app's notification channels. The notification id is mutable, so a caller can set the id of
 * the next notification of a channel before reading it back.
 */
public enum NotificationEnum {

    TYPE_CHAT("channel_chat", "聊天消息", 1000);

    private final String channelId;
    private final String channelName;
    private int notificationId;

    NotificationEnum(String channelId, String channelName, int notificationId) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.notificationId = notificationId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }
}
