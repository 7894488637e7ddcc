/*
 * Keeps the check as text and converts it to a boolean when read.
 */
package com.obvalin.model;

/**
 * One item of a checklist custom field. The check travels as the text "true" or "false".
 */
public class CustomFieldCheckListItem {

    private String value;
    private String check;

    public String getValue() {
        return value == null ? "" : value;
    }

    public boolean getCheck() {
        // Case-insensitive, so "TRUE" counts; null or any other text reads as unchecked.
        return "true".equalsIgnoreCase(check);
    }

    public void setCheck(String check) {
        this.check = check;
    }
}
