/*
 * Holds the invoice markup as one read-only string.
 */
package com.obvalin.model;

/**
 * What the server adds to a finished task: its invoice as an HTML page.
 */
public class Extras extends GsonParcelable {

    public static final Creator<Extras> CREATOR = creator(Extras.class);

    private String invoice_html;

    public String getInvoice_html() {
        return invoice_html;
    }
}
