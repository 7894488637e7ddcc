package com.obvalin;

import com.google.gson.reflect.TypeToken;
import com.obvalin.activities.CheckListActivity;
import com.obvalin.model.CustomFieldCheckListItem;

import java.util.ArrayList;

/**
 * Type token letting Gson rebuild an ArrayList of CustomFieldCheckListItem.
 */
class CheckListActivity$3 extends TypeToken<ArrayList<CustomFieldCheckListItem>> {
    final CheckListActivity activity;

    CheckListActivity$3(CheckListActivity activity) {
        super();
        this.activity = activity;
    }
}
