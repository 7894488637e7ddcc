/*
 * Holds one table cell as Gson parses it and as the table screen edits it: val keeps whatever JSON
 * value the cell had, head names its column, and the transient fields carry the screen's edit
 * state. getVal turns the stored value into display text.
 */
package com.obvalin.model.subtask;

import com.google.gson.Gson;

/**
 * One cell of a table custom field. A location cell holds a Location object; every other cell
 * holds text. The edit flag and the pending edit are screen state and never sent.
 */
public class Body {

    /**
     * Typed Object so Gson can store either a string or a JSON object here; a JSON object is
     * stored as a Gson map, not as a Location.
     */
    private Object val;
    private String head;
    /**
     * transient: Gson skips both fields, so they are neither sent nor parcelled, and they are
     * false and null again after parsing.
     */
    private transient boolean editable;
    private transient String updatedValue;

    /**
     * The cell as text, never null: a text cell as it is, a location cell (any column type) as the
     * JSON of its Location.
     */
    public String getVal(String type) {
        if (val == null) return "";
        // Re-encodes any value that is not a string as JSON text; for example, a map with add, lat
        // and lng becomes a JSON object with those keys, which can then be parsed as a Location.
        return val instanceof String ? (String) val : new Gson().toJson(val);
    }

    public void setVal(String val) {
        this.val = val;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getUpdatedValue() {
        return updatedValue;
    }

    public void setUpdatedValue(String updatedValue) {
        this.updatedValue = updatedValue;
    }
}
