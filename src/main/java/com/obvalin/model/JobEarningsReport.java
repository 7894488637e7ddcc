/*
 * Carries a task's earnings report from the server to the screens. Gson fills the two line lists
 * and the totals, and the report moves between screens as a parcel through GsonParcelable. The
 * list getters hand back empty lists instead of null, so callers can loop over them or test the
 * has methods without null checks.
 */
package com.obvalin.model;

import java.util.ArrayList;

/**
 * The money report of one task: the agent's earning lines, the customer's pricing lines and the
 * distance and duration driven, all as display text.
 */
public class JobEarningsReport extends GsonParcelable {

    /**
     * Required by Parcelable; unparcelling parses the JSON text that GsonParcelable.writeToParcel
     * stored.
     */
    public static final Creator<JobEarningsReport> CREATOR = creator(JobEarningsReport.class);

    private ArrayList<FormulaField> formula_fields;
    private ArrayList<FormulaField> customer_formula_fields;
    private String total_distance;
    private String total_duration;

    /**
     * One line of a report, e.g. "Base fare" and "$5.00".
     */
    public static class FormulaField {

        private String display_name;
        private String value;

        public String getDisplay_name() {
            return display_name;
        }

        public String getValue() {
            return value;
        }
    }

    public ArrayList<FormulaField> getFormula_fields() {
        // A key missing from the JSON leaves the field null; the empty list is then new on each
        // call and never stored, so adding to it does not change the report.
        return formula_fields == null ? new ArrayList<FormulaField>() : formula_fields;
    }

    public boolean hasFormulaFields() {
        // Goes through the getter, so a null list and an empty list both count as having no lines;
        // hasCustomerFormulaFields works the same way.
        return !getFormula_fields().isEmpty();
    }

    public ArrayList<FormulaField> getCustomer_formula_fields() {
        return customer_formula_fields == null ? new ArrayList<FormulaField>() : customer_formula_fields;
    }

    public boolean hasCustomerFormulaFields() {
        return !getCustomer_formula_fields().isEmpty();
    }

    public String getTotal_distance() {
        return total_distance;
    }

    public String getTotal_duration() {
        return total_duration;
    }
}
