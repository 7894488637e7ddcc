/*
 * Gson target for the pending-offers response; the field starts as an empty list, so getNewTasks
 * returns a list even when the key is absent.
 */
package com.obvalin.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The tasks waiting for the agent's answer, one list per group of linked tasks.
 */
public class NewTaskData {

    private List<List<NewTask>> new_tasks = new ArrayList<>();

    public List<List<NewTask>> getNewTasks() {
        return new_tasks;
    }

    public void setNewTasks(List<List<NewTask>> newTasks) {
        this.new_tasks = newTasks;
    }
}
