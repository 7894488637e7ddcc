/*
 * A plain mutable holder for one history entry, filled by Gson from the task JSON or through its
 * setters; how description is read depends on type.
 */
package com.obvalin.model;

/**
 * One entry of a task's history, e.g. a barcode (type "barcode_added", the code in description).
 */
public class TaskHistory {

    private String id;
    private String type;
    private String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
