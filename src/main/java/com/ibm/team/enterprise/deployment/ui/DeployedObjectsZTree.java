/*
 * Builds the sortable tree of deployed members for the "zos" summary. It uses the shared z label
 * provider and a deployment content provider that translates change types.
 */
package com.ibm.team.enterprise.deployment.ui;

import com.ibm.team.enterprise.automation.ui.table.AutomationSortableTree;
import com.ibm.team.enterprise.automation.ui.table.AutomationZTreeLabelProvider;
import com.ibm.team.enterprise.deployment.internal.ui.nls.Messages;

import org.eclipse.ui.forms.widgets.FormToolkit;

public class DeployedObjectsZTree extends AutomationSortableTree {

    /**
     * The shiplist layout has four columns of width 25 each, which sum to 100.
     */
    private static final String[] columnNamesShiplist = {
	    Messages.PDS_MEMBER_COLUMN_TEXT, Messages.PDS_COLUMN_TEXT, Messages.LAST_MODIFIED_TIME_COLUMN_TEXT, Messages.TYPE_OF_CHANGE_COLUMN_TEXT
    };

    /**
     * The work item layout adds the work item number as a fifth column. With five widths of 20,
     * the total stays at 100.
     */
    private static final String[] columnNamesWorkitem = {
	    Messages.PDS_MEMBER_COLUMN_TEXT, Messages.PDS_COLUMN_TEXT, Messages.LAST_MODIFIED_TIME_COLUMN_TEXT, Messages.TYPE_OF_CHANGE_COLUMN_TEXT, Messages.WORK_ITEM_NUMBER_COLUMN_TEXT
    };

    private static final int[] columnWidthsShiplist = {
	    25, 25, 25, 25
    };

    private static final int[] columnWidthsWorkitem = {
	    20, 20, 20, 20, 20
    };

    /**
     * DeployedObjectsPage passes its isZosWorkItemDeploy flag here. A work item deploy shows the
     * work item number column, and any other deploy shows the shiplist layout.
     */
    public DeployedObjectsZTree(FormToolkit toolkit, boolean isZosWorkItemDeploy, Object input) {
	super(toolkit, new AutomationZTreeLabelProvider(), new DeployedObjectsZContentProvider(), isZosWorkItemDeploy ? columnNamesWorkitem : columnNamesShiplist,
		isZosWorkItemDeploy ? columnWidthsWorkitem : columnWidthsShiplist, input);
    }

}
