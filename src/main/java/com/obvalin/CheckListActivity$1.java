package com.obvalin;

import com.google.gson.reflect.TypeToken;
import com.obvalin.activities.CheckListActivity;
import com.obvalin.model.CustomFieldCheckListItem;

import java.util.ArrayList;

/**
 * Keeps the ArrayList<CustomFieldCheckListItem> type so Gson can read checklist items.
 */
class CheckListActivity$1 extends TypeToken<ArrayList<CustomFieldCheckListItem>> {
    final CheckListActivity activity;

    CheckListActivity$1(CheckListActivity activity) {
        super();
        this.activity = activity;
    }
}
