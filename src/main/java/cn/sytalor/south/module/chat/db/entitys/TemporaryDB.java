package cn.sytalor.south.module.chat.db.entitys;

/**
 * A message written while offline and queued by the chat screen for resending:
 * sendType ("Text", "Voice", "Video", "Picture", "Case" or a special message code),
 * the peer JID, the content or file path, the length in seconds as text, the room, the
 * packet id of the stored row and the order it belongs to.
 */
public class TemporaryDB {

    private String sendType;
    private String userId;
    private String data;
    private String dataLtngth;
    private String roomName;
    private String roomJid;
    private String dbId;
    private String serviceId;
    private String serviceType;

    public String getSendType() {
        return sendType;
    }

    public void setSendType(String sendType) {
        this.sendType = sendType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDataLtngth() {
        return dataLtngth;
    }

    public void setDataLtngth(String dataLtngth) {
        this.dataLtngth = dataLtngth;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomJid() {
        return roomJid;
    }

    public void setRoomJid(String roomJid) {
        this.roomJid = roomJid;
    }

    public String getDbId() {
        return dbId;
    }

    public void setDbId(String dbId) {
        this.dbId = dbId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }
}
