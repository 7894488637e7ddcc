package com.obvalin;

import com.google.gson.reflect.TypeToken;
import com.obvalin.activities.CheckListActivity;
import com.obvalin.model.CustomFieldCheckListItem;

import java.util.ArrayList;

/**
 * Keeps the full generic list type so Gson can deserialize checklist items.
 */
class CheckListActivity$2 extends TypeToken<ArrayList<CustomFieldCheckListItem>> {
    final CheckListActivity activity;

    CheckListActivity$2(CheckListActivity activity) {
        super();
        this.activity = activity;
    }
}
