package com.ibm.team.dashboard.service.internal.binding;

import java.util.List;

/**
 * Implementation of the data of a dashboard layout. Instances can be created to persist into the
 * dashboard document.
 */
public class LayoutDataImpl extends LayoutData {

    /**
     * Held in memory instead of being read from a node. The inherited node stays null.
     */
    private List<Column> columns;

    public List<Column> getColumns() {
        return columns;
    }

    /**
     * Stores the caller's list as given, without copying.
     */
    public void setColumns(List<Column> columns) {
        this.columns = columns;
    }
}
