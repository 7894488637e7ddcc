/*
 * Gson target for the update prompt in the sign-in response; callers test the title to decide
 * whether to prompt at all, and getIs_force to decide whether the update is forced.
 */
package com.obvalin.model;

import com.obvalin.utility.Utils;

/**
 * Update prompt sent with the sign-in answer; a null title means there is nothing to prompt.
 */
public class Popup {

    private String title;
    private String text;
    private String app_url;
    private String is_force;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getApp_url() {
        return app_url;
    }

    /**
     * "1" means the update is forced; never null.
     */
    public String getIs_force() {
        return Utils.assign(is_force);
    }
}
