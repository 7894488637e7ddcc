/*
 * Gson target for a table field. The head and body getters create an empty list on first access
 * and keep it, so addHead and addBody can append even before any data has been parsed.
 */
package com.obvalin.model.subtask;

import java.util.ArrayList;
import java.util.List;

/**
 * A table custom field: its columns (head) and its rows of cells (body), cell i of a row being
 * described by column i.
 */
public class TableData {

    private List<Head> head;
    private List<List<Body>> body;

    public List<Head> getHead() {
        if (head == null) head = new ArrayList<>();
        return head;
    }

    public List<List<Body>> getBody() {
        if (body == null) body = new ArrayList<>();
        return body;
    }

    public void addHead(Head column) {
        getHead().add(column);
    }

    public void addBody(List<Body> row) {
        // Appends the row as given; its cells line up with the columns by index only.
        getBody().add(row);
    }
}
