/*
 * Builds the sortable tree that lists deployed objects for the "ibmi" deployment summary. It pairs
 * the IBMi label provider and content provider with one of two column layouts, chosen by a flag.
 */
package com.ibm.team.enterprise.deployment.ui;

import com.ibm.team.enterprise.automation.ui.table.AutomationSortableTree;
import com.ibm.team.enterprise.deployment.internal.ui.nls.Messages;

import org.eclipse.ui.forms.widgets.FormToolkit;

public class DeployedObjectsIBMiTree extends AutomationSortableTree {

    /**
     * The work item layout has six columns. Its widths add up to 100: five of 17 plus one of 15.
     */
    private static final String[] columnNamesWorkItem = { Messages.OBJECT_NAME_COLUMN_TEXT, Messages.OBJECT_TYPE_COLUMN_TEXT, Messages.OBJECT_SUBTYPE_COLUMN_TEXT, Messages.LIBRARY_COLUMN_TEXT, Messages.LAST_MODIFIED_TIME_COLUMN_TEXT, Messages.TYPE_OF_CHANGE_COLUMN_TEXT };

    private static final int[] columnWidthsWorkItem = { 17, 17, 17, 17, 17, 15 };

    /**
     * The build result layout adds the work item number as a seventh column. DeployedObjectsPage
     * selects this layout by passing false.
     */
    private static final String[] columnNamesBuildResult = { Messages.OBJECT_NAME_COLUMN_TEXT, Messages.OBJECT_TYPE_COLUMN_TEXT, Messages.OBJECT_SUBTYPE_COLUMN_TEXT, Messages.LIBRARY_COLUMN_TEXT, Messages.LAST_MODIFIED_TIME_COLUMN_TEXT, Messages.TYPE_OF_CHANGE_COLUMN_TEXT,
	    Messages.WORK_ITEM_NUMBER_COLUMN_TEXT };

    private static final int[] columnWidthsBuildResult = { 16, 14, 14, 14, 14, 14, 14, 14 };

    /**
     * The same flag picks both the names array and the widths array, so the two always change
     * together.
     */
    public DeployedObjectsIBMiTree(FormToolkit toolkit, boolean isWorkItemTable, Object input) {
	super(toolkit, new DeployedObjectsIBMiLabelProvider(), new DeployedObjectsIBMiContentProvider(), isWorkItemTable ? columnNamesWorkItem : columnNamesBuildResult, isWorkItemTable ? columnWidthsWorkItem : columnWidthsBuildResult, input);
    }

}
