package com.ibm.team.dashboard.service.internal.binding;

/**
 * Implementation of a reference from a layout column to a widget. Instances can be created to
 * persist into the dashboard document.
 */
public class WidgetReferenceImpl extends WidgetReference {

    /**
     * Held in memory instead of being read from a node. The inherited node stays null.
     */
    private String id;

    /**
     * Returns the nodeId of the referenced widget, or null if there is none.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
