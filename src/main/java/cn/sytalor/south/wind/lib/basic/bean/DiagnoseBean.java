package cn.sytalor.south.wind.lib.basic.bean;

/**
 * A consultation order as the order list returns it, stored into the contacts table as a
 * conversation: the doctor, the order with its visit type, status and evaluation state, the
 * patient's health information and the order date ("yyyy-MM-dd HH:mm:ss").
 */
public class DiagnoseBean {

    private String doctorId;
    private String doctorName;
    private String doctorImageUrl;
    private String orderId;
    private String visitType;
    private String visitStatus;
    private String visitStatusName;
    private String isEvaluated;
    private String healthInfo;
    private String orderDate;

    public String getDoctorId() {
        return doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getDoctorImageUrl() {
        return doctorImageUrl;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getVisitType() {
        return visitType;
    }

    public String getVisitStatus() {
        return visitStatus;
    }

    public String getVisitStatusName() {
        return visitStatusName;
    }

    public String getIsEvaluated() {
        return isEvaluated;
    }

    public String getHealthInfo() {
        return healthInfo;
    }

    public String getOrderDate() {
        return orderDate;
    }
}
