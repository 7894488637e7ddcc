package com.obvalin.activities;

// SKELETON: placeholder so the tree compiles; replaced by the real screen.
import com.obvalin.model.AppNotification;
import com.obvalin.model.CustomField;
import com.obvalin.structure.BaseActivity;

import java.util.ArrayList;

public class VerificationActivity extends BaseActivity {
    public ArrayList<CustomField> getSignupTemplate() {
        return new ArrayList<>();
    }

    public void setCustomFieldPosition(int position) {
    }

    public void deleteCustomFieldImage(int position) {
    }

    public void deleteCustomFieldDocument(int position) {
    }

    public void updateRegistrationStatus(AppNotification notification) {
    }
}
