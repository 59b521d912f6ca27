/*
 * Builds a sortable IBM i deployed-object table with one of two layouts: six columns for work
 * items, or seven for build results, where the extra column is the work item number. Rows are read
 * by the IBM i content provider and rendered by the IBM i label provider.
 */
package com.ibm.team.enterprise.deployment.ui;

import com.ibm.team.enterprise.automation.ui.table.AutomationSortableTable;
import com.ibm.team.enterprise.deployment.internal.ui.nls.Messages;

import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Displays ibm i objects in a table for work items and builds.
 * 
 */
public class DeployedObjectsIBMiTable extends AutomationSortableTable {

    private static final String[] columnNamesWorkItem = {
    	Messages.OBJECT_NAME_COLUMN_TEXT,
    	Messages.OBJECT_TYPE_COLUMN_TEXT,
    	Messages.OBJECT_SUBTYPE_COLUMN_TEXT,
    	Messages.LIBRARY_COLUMN_TEXT,
    	Messages.LAST_MODIFIED_TIME_COLUMN_TEXT,
    	Messages.TYPE_OF_CHANGE_COLUMN_TEXT
    };

    /**
     * One width per work item column; the six values sum to 100.
     */
    private static final int[] columnWidthsWorkItem = {17, 17, 17, 17, 17, 15};

    private static final String[] columnNamesBuildResult = {
    	Messages.OBJECT_NAME_COLUMN_TEXT,
    	Messages.OBJECT_TYPE_COLUMN_TEXT,
    	Messages.OBJECT_SUBTYPE_COLUMN_TEXT,
    	Messages.LIBRARY_COLUMN_TEXT,
    	Messages.LAST_MODIFIED_TIME_COLUMN_TEXT,
    	Messages.TYPE_OF_CHANGE_COLUMN_TEXT,
    	Messages.WORK_ITEM_NUMBER_COLUMN_TEXT
    };

    private static final int[] columnWidthsBuildResult = {16, 14, 14, 14, 14, 14, 14, 14};

    /**
     * The isWorkItemTable flag picks the names and the widths together, so both arrays always come
     * from the same layout.
     */
    public DeployedObjectsIBMiTable (FormToolkit toolkit, boolean isWorkItemTable, Object input) {
        super(toolkit, new DeployedObjectsIBMiLabelProvider(), new DeployedObjectsIBMiContentProvider(), 
        		isWorkItemTable ? columnNamesWorkItem : columnNamesBuildResult, 
        		isWorkItemTable ? columnWidthsWorkItem : columnWidthsBuildResult, input);
    }

}
