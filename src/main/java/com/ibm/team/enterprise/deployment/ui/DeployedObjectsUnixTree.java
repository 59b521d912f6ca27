/*
 * Builds the sortable tree of deployed Unix files for the "luw" summary. It wires the Unix label
 * and content providers to four columns.
 */
package com.ibm.team.enterprise.deployment.ui;

import com.ibm.team.enterprise.automation.ui.table.AutomationSortableTree;
import com.ibm.team.enterprise.deployment.internal.ui.nls.Messages;

import org.eclipse.ui.forms.widgets.FormToolkit;

public class DeployedObjectsUnixTree extends AutomationSortableTree {

    /**
     * Both layouts list the same four columns, each of width 25. As a result, isWorkItemTable does
     * not change what is shown.
     */
    private static final String[] columnNamesWorkItem = {
	    Messages.FILENAME_COLUMN_TEXT, Messages.DIRECTORY_COLUMN_TEXT, Messages.LAST_MODIFIED_TIME_COLUMN_TEXT, Messages.TYPE_OF_CHANGE_COLUMN_TEXT
    };

    private static final int[] columnWidthsWorkItem = {
	    25, 25, 25, 25
    };

    private static final String[] columnNamesBuildResult = {
	    Messages.FILENAME_COLUMN_TEXT, Messages.DIRECTORY_COLUMN_TEXT, Messages.LAST_MODIFIED_TIME_COLUMN_TEXT, Messages.TYPE_OF_CHANGE_COLUMN_TEXT
    };

    private static final int[] columnWidthsBuildResult = {
	    25, 25, 25, 25
    };

    /**
     * The label provider maps column indexes 0 to 3 to file name, directory, modified time and
     * change type. This matches the order of these arrays.
     */
    public DeployedObjectsUnixTree(FormToolkit toolkit, boolean isWorkItemTable, Object input) {
	super(toolkit, new DeployedObjectsUnixLabelProvider(), new DeployedObjectsUnixContentProvider(), isWorkItemTable ? columnNamesWorkItem : columnNamesBuildResult,
		isWorkItemTable ? columnWidthsWorkItem : columnWidthsBuildResult, input);
    }

}
