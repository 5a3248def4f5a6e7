package cn.sytalor.south.wind.lib.basic.bean;

/**
 * Result of adding a contact row: success is true when a new row was inserted, false when one
 * already existed, in which case unreadCount holds that row's unread count.
 */
public class AddContactResult {

    private boolean success;
    private int unreadCount;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
