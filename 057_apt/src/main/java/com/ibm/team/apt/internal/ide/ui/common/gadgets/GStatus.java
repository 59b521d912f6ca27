/*
 * Builds a status-line gadget showing a plan item's workflow state as an icon and a state name,
 * passed to the superclass together with the item and the PlanItem.STATE key. Both helpers are
 * static because Java allows only static calls in the arguments of a super(...) call.
 */
package com.ibm.team.apt.internal.ide.ui.common.gadgets;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * The gadget displaying the status of a work item.
 */
public class GStatus extends GStatusLineItem {

	public GStatus(GStatusLine parent, PlanItem workItem) {
		super(parent, Messages.GStatus_LABEL, getImage(workItem), getText(workItem), workItem, PlanItem.STATE);
	}
	
	private static Image getImage(PlanItem workItem) {
		IWorkflowInfo workflowInfo = workItem.getWorkflowInfo();
		// An item with no workflow info gets a null image here, and getText gives it an empty
		// label.
		if (workflowInfo != null) {
			// The state's icon URL becomes an ImageDescriptor through WorkItemUI, and the plugin
			// turns that descriptor into an Image.
			URL stateIconName = workflowInfo.getStateIconName(workItem.getState());
			ImageDescriptor imageDescriptor = WorkItemUI.getImageDescriptor(stateIconName);
			return WorkItemRCPUIPlugin.getImage(imageDescriptor);
		} else {
			return null;
		}
	}
	
	private static String getText(PlanItem workItem) {
		IWorkflowInfo workflowInfo = workItem.getWorkflowInfo();
		return (workflowInfo != null) ? workflowInfo.getStateName(workItem.getState()) : ""; //$NON-NLS-1$
	}
}
