package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rtc.tasks.workitems.utils.WorkItemUtils;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;

/**
 * Task that adds a related work item link to a work item
 */
public class WorkItemAddLink extends WorkItemUtils {

	public WorkItemAddLink() {
		// Do Nothing
	}

	protected String run(String args[]) throws Exception {

		connectWorkItem();
		// The link target is userState.workItem. The reference goes into the working copy and is
		// stored only by the save below.
		userState.wc.getReferences().add(WorkItemEndPoints.RELATED_WORK_ITEM, WorkItemLinkTypes.createWorkItemReference(userState.workItem));
		saveWorkItem("Added Link");
		return null;
	}

}
