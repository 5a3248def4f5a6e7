/*
 * Holds one key name and its value as plain strings. It is Serializable so that a list of these
 * can be put into an Intent extra for CommHideValueActivity.
 */
package com.sytalor.common.bean;

import java.io.Serializable;

/**
 * One key and value row shown by CommHideValueActivity.
 */
public class CommHideValueBean implements Serializable {

    private String keyName;
    private String value;

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
