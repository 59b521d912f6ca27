/*
 * Builds a status-line item that shows a plan item's severity icon and name with an empty label.
 * It attaches a drop-down action for choosing another severity.
 */
package com.ibm.team.apt.internal.ide.ui.common.gadgets;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.workitem.common.model.ISeverity;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

public class GSeverity extends GStatusLineItem {

	public static int MAX_WIDTH= 140;
	
	public GSeverity(GStatusLine statusLine, PlanItem workItem) {
		// Unlike GPriority, this passes no style argument to the superclass.
		super(statusLine, "", statusLine.getOutlineResources().getImage(WorkItemUI.getImageDescriptor(workItem.getSeverity())), //$NON-NLS-1$
				getText(workItem), workItem, PlanItem.SEVERITY);
		setAction(new SeverityDropDownAction(workItem, getOutlineResources()));
	}

	private static String getText(PlanItem planItem) {
		ISeverity severity= planItem.getSeverity();
		// A null severity shows the unassigned label.
		return severity != null ? severity.getName() : Messages.GSeverity_UNASSIGNED;
	}

}
