/*
 * Read-only name and URL pair, parcelable through the shared creator so it can be passed between
 * screens.
 */
package com.obvalin.model;

/**
 * A side-menu entry the fleet's admin adds: a name and the web page it opens.
 */
public class DynamicMenuOptions extends GsonParcelable {

    public static final Creator<DynamicMenuOptions> CREATOR = creator(DynamicMenuOptions.class);

    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
