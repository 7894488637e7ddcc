/*
 * toString returns the raw value, so an adapter that lists items by toString shows each choice's
 * text.
 */
package com.obvalin.model;

/**
 * One choice of a dropdown custom field.
 */
public class CustomFieldDropDownItem extends GsonParcelable {

    public static final Creator<CustomFieldDropDownItem> CREATOR = creator(CustomFieldDropDownItem.class);

    private String value;

    @Override
    public String toString() {
        return value;
    }
}
