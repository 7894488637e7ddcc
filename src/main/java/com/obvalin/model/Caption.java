/*
 * Pairs an image URL with its caption text; both fields have getters only.
 */
package com.obvalin.model;

/**
 * The caption the agent gave one image of an image custom field, matched to it by URL.
 */
public class Caption extends GsonParcelable {

    /**
     * Parcelable's required CREATOR, built by the shared helper.
     */
    public static final Creator<Caption> CREATOR = creator(Caption.class);

    private String image_url;
    private String caption_data;

    public String getImage_url() {
        return image_url;
    }

    public String getCaption_data() {
        return caption_data;
    }
}
