/*
 * Runs a workflow action on the current work item. It fetches the workflow info for the item,
 * takes the first action id offered for its current state, sets it on the working copy and saves.
 */
package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rtc.tasks.workitems.utils.WorkItemUtils;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

/**
 * Task that applies the first available workflow action to a work item
 */
public class WorkItemChangeState extends WorkItemUtils {

	private Identifier<IWorkflowAction> action[] = null;
	private IWorkflowInfo info = null;
	private String state = null;

	public WorkItemChangeState() {
		// Do Nothing
	}

	protected String run(String args[]) throws Exception {

		// Get Work Item
		connectWorkItem();

		info = userState.wiService.findWorkflowInfo(userState.tempWorkItem, m_monitor);
		action = info.getActionIds(userState.tempWorkItem.getState2());
		// Despite its name, state holds the action's identifier, not a state name, and is used
		// only in the save message.
		state = action[0].getStringIdentifier();
		userState.wc.setWorkflowAction(action[0].getStringIdentifier());

		saveWorkItem("Changed state to: " + state);

		return null;
	}

}
