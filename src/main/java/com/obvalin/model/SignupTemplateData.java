/*
 * Gson target for the sign-up template call; the getter returns the parsed list as it is, which is
 * null when the response has no such key.
 */
package com.obvalin.model;

import java.util.ArrayList;

/**
 * The sign-up template of an agent: the custom fields (images, documents, checklists) to fill in
 * for verification, with what was already submitted in their fleet data.
 */
public class SignupTemplateData {

    private ArrayList<CustomField> signup_template_items;

    public ArrayList<CustomField> getSignup_template_items() {
        return signup_template_items;
    }
}
