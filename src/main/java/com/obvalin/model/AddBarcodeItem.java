/*
 * Converts between a task's barcode history entries and editable rows. The TaskHistory constructor
 * marks a row as saved, and toTaskHistory turns a row back into a barcode_added entry.
 */
package com.obvalin.model;

import com.obvalin.utility.Utils;

/**
 * A barcode row of the task details: the code (note), its history id once saved, and whether it
 * is saved or failed ("Retry").
 */
public class AddBarcodeItem {

    private String id;
    private String note;
    private boolean uploaded;
    private String information;

    public AddBarcodeItem() {
    }

    /**
     * A row for a barcode already in the task's history.
     */
    public AddBarcodeItem(TaskHistory history) {
        // Built from an existing entry, so such rows count as already saved.
        this.id = history.getId();
        this.note = history.getDescription();
        this.uploaded = true;
    }

    public String getNote() {
        return Utils.assign(note);
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public void setInformation(String information) {
        this.information = information;
    }

    public TaskHistory toTaskHistory() {
        // The uploaded flag and information are not carried into the history entry.
        TaskHistory history = new TaskHistory();
        history.setId(id);
        history.setType("barcode_added");
        history.setDescription(note);
        return history;
    }
}
