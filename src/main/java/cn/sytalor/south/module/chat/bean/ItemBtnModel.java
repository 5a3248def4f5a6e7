/*
 * Holds a button's label text and an arbitrary tag object, set through the two-argument
 * constructor, the public fields or the setters.
 */
package cn.sytalor.south.module.chat.bean;

public class ItemBtnModel {

    public String btnString;
    /**
     * Typed as Object, so callers must cast it back to whatever type they stored.
     */
    public Object btnTag;

    public ItemBtnModel() {
    }

    public ItemBtnModel(String btnString, Object btnTag) {
        this.btnString = btnString;
        this.btnTag = btnTag;
    }

    public String getBtnString() {
        return btnString;
    }

    public void setBtnString(String btnString) {
        this.btnString = btnString;
    }

    public Object getBtnTag() {
        return btnTag;
    }

    public void setBtnTag(Object btnTag) {
        this.btnTag = btnTag;
    }
}
