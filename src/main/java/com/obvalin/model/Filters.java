/*
 * Fields start empty, not null, so a fresh Filters has a usable keyword and list.
 */
package com.obvalin.model;

import java.util.ArrayList;

/**
 * The home list's filter, kept in prefs as JSON: a search keyword and the names of the templates
 * whose tasks are shown (empty: all).
 */
public class Filters {

    private String keyword = "";
    private ArrayList<String> templates = new ArrayList<>();

    public String getKeyword() {
        return keyword;
    }

    /**
     * Returns the live list, so callers' changes alter this filter.
     */
    public ArrayList<String> getTemplates() {
        return templates;
    }

    public void setTemplates(ArrayList<String> templates) {
        this.templates = templates;
    }
}
