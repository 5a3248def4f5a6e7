/*
 * Carries one contact row as plain mutable fields with no checks: each setter stores its argument
 * as given, null included, and each getter returns the stored value. Apart from lastDate and
 * newMessageCounts, every field holds text.
 */
package cn.sytalor.south.module.chat.db.entitys;

/**
 * One row of the contacts table: a conversation partner, per order (service id) when there is
 * one. setLastmessage and setLastMessage set the same value.
 */
public class Contact {

    private String jid;
    private String alias;
    private String groupName;
    private String statusMessage;
    private String statusMode;
    private String lastMessage;
    /**
     * lastDate and newMessageCounts are the only numeric fields and stay 0 when no setter runs.
     */
    private long lastDate;
    private int newMessageCounts;
    private String avatar;
    private String clinicName;
    private String departmentName;
    /**
     * The order fields from serviceId to isEvaluated are all text, even the price and the
     * evaluated flag.
     */
    private String serviceId;
    private String serviceType;
    private String serviceState;
    private String serviceStateName;
    private String servicePrice;
    private String isEvaluated;

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public void setStatusMode(String statusMode) {
        this.statusMode = statusMode;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    /**
     * Writes the same field as setLastmessage; whichever runs last decides the value.
     */
    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    /**
     * Same effect as setLastMessage, so callers using either spelling share one field.
     */
    public void setLastmessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setLastDate(long lastDate) {
        this.lastDate = lastDate;
    }

    public int getNewMessageCounts() {
        return newMessageCounts;
    }

    /**
     * Stored as given; a zero or negative count is not rejected.
     */
    public void setNewMessageCounts(int newMessageCounts) {
        this.newMessageCounts = newMessageCounts;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setClinicName(String clinicName) {
        this.clinicName = clinicName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setServiceState(String serviceState) {
        this.serviceState = serviceState;
    }

    public void setServiceStateName(String serviceStateName) {
        this.serviceStateName = serviceStateName;
    }

    public void setServicePrice(String servicePrice) {
        this.servicePrice = servicePrice;
    }

    public void setIsEvaluated(String isEvaluated) {
        this.isEvaluated = isEvaluated;
    }
}
