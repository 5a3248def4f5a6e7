/*
 * Carries a person id, visit id and content string set once in the constructor and exposed only
 * through getters; being Serializable, it can be put into a Bundle or Intent extra.
 */
package cn.sytalor.south.module.chat.bean;

import java.io.Serializable;

/**
 * 配置处方时需要传递的消息
 */
public class MakePrescriptionMsgBean implements Serializable{
    String personId;
    String visitId;
    String content;

    public MakePrescriptionMsgBean(String personId, String visitId, String content){
        this.personId = personId;
        this.visitId = visitId;
        this.content = content;
    }

    public String getPersonId() {
        return personId;
    }

    public String getVisitId() {
        return visitId;
    }

    public String getContent() {
        return content;
    }
}
