/*
 * Gson target for one template; isSelected is an Integer, so a missing key stays null, and
 * getIsSelected reads that as 0, meaning unticked.
 */
package com.obvalin.model;

/**
 * A task template of the agent's fleet, shown as a row of the home screen's filter panel;
 * isSelected is 1 while its row is ticked.
 */
public class Template {

    private String template_name;
    private Integer isSelected;

    public String getTemplateName() {
        return template_name;
    }

    public Integer getIsSelected() {
        return isSelected == null ? 0 : isSelected;
    }

    public void setIsSelected(Integer isSelected) {
        this.isSelected = isSelected;
    }
}
