/*
 * Builds a sortable z/OS deployed-object table whose layout depends on whether it shows work item
 * deployments or a shiplist; rows come from the z/OS content provider and
 * DeployedObjectZLabelProvider.
 */
package com.ibm.team.enterprise.deployment.ui;

import com.ibm.team.enterprise.automation.ui.table.AutomationSortableTable;
import com.ibm.team.enterprise.deployment.internal.ui.nls.Messages;

import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Displays z/os objects in a table for a shiplist and work items.
 * 
 */
public class DeployedObjectsZTable extends AutomationSortableTable {

    private static final String[] columnNamesShiplist = {
    	Messages.PDS_MEMBER_COLUMN_TEXT,
    	Messages.PDS_COLUMN_TEXT,
    	Messages.LAST_MODIFIED_TIME_COLUMN_TEXT,
    	Messages.TYPE_OF_CHANGE_COLUMN_TEXT,
    };

    /**
     * Adds a work item number column after the four shiplist columns, at the index 4 that
     * DeployedObjectZLabelProvider fills.
     */
    private static final String[] columnNamesWorkitem = {
    	Messages.PDS_MEMBER_COLUMN_TEXT,
    	Messages.PDS_COLUMN_TEXT,
    	Messages.LAST_MODIFIED_TIME_COLUMN_TEXT,
    	Messages.TYPE_OF_CHANGE_COLUMN_TEXT,
    	Messages.WORK_ITEM_NUMBER_COLUMN_TEXT,
    };

    private static final int[] columnWidthsShiplist = {25, 25, 25, 25};
    /**
     * Five columns at 20 each and four at 25 each both sum to 100.
     */
    private static final int[] columnWidthsWorkitem = {20, 20, 20, 20, 20};

    public DeployedObjectsZTable (FormToolkit toolkit, boolean isZosWorkItemDeploy, Object input) {
        super(toolkit, new DeployedObjectZLabelProvider(), new DeployedObjectsZContentProvider(), 
        		isZosWorkItemDeploy ? columnNamesWorkitem : columnNamesShiplist, 
    			isZosWorkItemDeploy ? columnWidthsWorkitem : columnWidthsShiplist, input);
    }

}
