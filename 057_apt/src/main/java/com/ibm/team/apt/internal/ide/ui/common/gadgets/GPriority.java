/*
 * Builds a status-line item that shows a plan item's priority as an icon plus a name. It attaches
 * a drop-down action so the user can choose another priority from the plan's priority values.
 */
package com.ibm.team.apt.internal.ide.ui.common.gadgets;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.workitem.common.model.IPriority;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

public class GPriority extends GStatusLineItem {

	public static int MAX_WIDTH= 140;
	
	public GPriority(GStatusLine statusLine, PlanItem workItem) {
		// Delegates with style 0.
		this(statusLine, workItem, 0);
	}

	public GPriority(GStatusLine statusLine, PlanItem workItem, int style) {
		super(statusLine, Messages.GPriority_LABEL, statusLine.getOutlineResources().getImage(WorkItemUI.getImageDescriptor(workItem.getPriority())),
				getText(workItem), workItem, PlanItem.PRIORITY, false, style);
		setAction(new PriorityDropDownAction(workItem, getOutlineResources()));
	}

	private static String getText(PlanItem workItem) {
		IPriority priority= workItem.getPriority();
		// A null priority shows the unassigned label instead of a name.
		return priority != null ? priority.getName() : Messages.GPriority_UNASSIGNED;
	}

}
