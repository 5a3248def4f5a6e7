package cn.sytalor.south.module.chat.db.entitys;

/**
 * One entry of a chat history reply (GetChatLogsResponseIq): the attributes of a
 * {@code <log/>} element, all as text. serviceLogId is the order id; type and msgTime (ms) are
 * numbers in text form.
 */
public class Logs {

    private String msgId;
    private String fromJid;
    private String toJid;
    private String type;
    private String msgTime;
    private String message;
    private String serviceLogId;
    private String serviceType;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getFromJid() {
        return fromJid;
    }

    public void setFromJid(String fromJid) {
        this.fromJid = fromJid;
    }

    public String getToJid() {
        return toJid;
    }

    public void setToJid(String toJid) {
        this.toJid = toJid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getServiceLogId() {
        return serviceLogId;
    }

    public void setServiceLogId(String serviceLogId) {
        this.serviceLogId = serviceLogId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }
}
