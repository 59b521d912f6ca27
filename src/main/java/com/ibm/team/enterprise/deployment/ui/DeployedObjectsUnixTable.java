/*
 * Builds a sortable Unix deployed-object table showing file name, directory, last modified time
 * and type of change, using the Unix label and content providers.
 */
package com.ibm.team.enterprise.deployment.ui;

import com.ibm.team.enterprise.automation.ui.table.AutomationSortableTable;
import com.ibm.team.enterprise.deployment.internal.ui.nls.Messages;

import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Displays unix objects in a table for work items and builds.
 * 
 */
public class DeployedObjectsUnixTable extends AutomationSortableTable {

    private static final String[] columnNamesWorkItem = {
    	Messages.FILENAME_COLUMN_TEXT,
    	Messages.DIRECTORY_COLUMN_TEXT,
    	Messages.LAST_MODIFIED_TIME_COLUMN_TEXT,
    	Messages.TYPE_OF_CHANGE_COLUMN_TEXT,
    };

    private static final int[] columnWidthsWorkItem = {25, 25, 25, 25};

    /**
     * Holds the same four columns as the work item layout, so both kinds of table look the same.
     */
    private static final String[] columnNamesBuildResult = {
    	Messages.FILENAME_COLUMN_TEXT,
    	Messages.DIRECTORY_COLUMN_TEXT,
    	Messages.LAST_MODIFIED_TIME_COLUMN_TEXT,
    	Messages.TYPE_OF_CHANGE_COLUMN_TEXT,
    };

    private static final int[] columnWidthsBuildResult = {25, 25, 25, 25};

    /**
     * Because both name arrays and both width arrays match, the isWorkItemTable flag does not
     * change the columns shown.
     */
    public DeployedObjectsUnixTable (FormToolkit toolkit, boolean isWorkItemTable, Object input) {
        super(toolkit, new DeployedObjectsUnixLabelProvider(), new DeployedObjectsUnixContentProvider(), 
        		isWorkItemTable ? columnNamesWorkItem : columnNamesBuildResult, 
        		isWorkItemTable ? columnWidthsWorkItem : columnWidthsBuildResult, input);
    }

}
