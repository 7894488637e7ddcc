/*
 * Gson target for one table column; the cell at the same index in each row of TableData follows
 * this column's type and flags. label and type pass through Utils.assign.
 */
package com.obvalin.model.subtask;

import com.obvalin.utility.Utils;

/**
 * A column of a table custom field: its label, cell type ("text", "number", "phone", "location",
 * "status") and whether its cells are required and editable by the agent.
 */
public class Head {

    private String label;
    private String type;
    private boolean mandatory;
    private boolean editable;

    public String getLabel() {
        return Utils.assign(label);
    }

    public String getType() {
        return Utils.assign(type);
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public boolean isEditable() {
        return editable;
    }
}
