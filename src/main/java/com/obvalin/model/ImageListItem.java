/*
 * Holds the state of one item in an image or document strip while the agent edits it. The
 * constructor takes what is displayed, setServerUrl records where the upload ended up, and event
 * tracks the item's pending action.
 */
package com.obvalin.model;

import com.obvalin.appdata.Constants;

/**
 * One image or document of a custom field strip: the URL or local path shown, the server URL once
 * uploaded, its caption and its upload state.
 */
public class ImageListItem {

    private String url;
    /**
     * Stays null until setServerUrl is called, so null means no server copy is known yet.
     */
    private String serverUrl;
    private String caption;
    /**
     * Starts at NONE, so a newly built item has no pending action until the screen sets one.
     */
    private Constants.ActionEvent event = Constants.ActionEvent.NONE;

    public ImageListItem(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getCaption() {
        return caption;
    }

    /**
     * The same text as getCaption(); documents keep "path&&name&&mime" in it.
     */
    public String getCaptionText() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public Constants.ActionEvent getEvent() {
        return event;
    }

    public void setEvent(Constants.ActionEvent event) {
        this.event = event;
    }
}
