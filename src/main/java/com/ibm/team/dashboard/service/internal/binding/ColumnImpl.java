package com.ibm.team.dashboard.service.internal.binding;

import java.util.List;

/**
 * Implementation of a column in the dashboard layout. Instances can be created to persist into the dashboard document.
 */
public class ColumnImpl extends Column {
    
    /**
     * Values are held in memory instead of being read from a node. The inherited node stays null.
     */
    private String width;
    private List<WidgetReference> widgetReferences;

    /* (non-Javadoc)
     * @see com.ibm.team.dashboard.service.internal.binding.Column#getWidth()
     */
    public String getWidth() {
        return width;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.dashboard.service.internal.binding.Column#getWidgetReferences()
     */
    public List<WidgetReference> getWidgetReferences() {
        return widgetReferences;
    }

    /**
     * Sets the width of the column.
     * 
     * @param width the width of the column
     */
    public void setWidth(String width) {
        this.width = width;
    }

    /**
     * Stores the caller's list as given, without copying. Later changes to that list show through
     * getWidgetReferences.
     */
    public void setWidgetReferences(List<WidgetReference> widgetReferences) {
        this.widgetReferences = widgetReferences;
    }
}
