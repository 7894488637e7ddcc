package com.obvalin;

import com.google.gson.reflect.TypeToken;
import com.obvalin.activities.CheckListActivity;
import com.obvalin.model.CustomFieldCheckListItem;

import java.util.ArrayList;

/**
 * Holds the checklist list type at runtime for Gson parsing.
 */
class CheckListActivity$4 extends TypeToken<ArrayList<CustomFieldCheckListItem>> {
    final CheckListActivity activity;

    CheckListActivity$4(CheckListActivity activity) {
        super();
        this.activity = activity;
    }
}
