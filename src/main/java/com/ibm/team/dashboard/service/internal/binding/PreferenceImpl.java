package com.ibm.team.dashboard.service.internal.binding;

/**
 * Implementation of a name-value preference of a widget. Instances can be created to persist into
 * the dashboard document.
 */
public class PreferenceImpl extends Preference {

    /**
     * Held in memory instead of being read from a node. The inherited node stays null.
     */
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
