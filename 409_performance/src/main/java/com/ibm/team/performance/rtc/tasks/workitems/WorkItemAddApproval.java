/*
 * Adds an approval to the current work item and saves it. After connectWorkItem, an approval
 * descriptor of the approval type is created on the work item's approvals. An approval for the
 * logged-in contributor is then added under it and given a freshly generated internal id.
 */
package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rtc.tasks.workitems.utils.WorkItemUtils;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IApprovals;
import com.ibm.team.workitem.common.model.WorkItemApprovals;

/**
 * Task that adds an approval by the logged in contributor to a work item
 */
public class WorkItemAddApproval extends WorkItemUtils {

	private IApprovals approvals = null;
	private IApprovalDescriptor descriptor = null;
	private IContributorHandle contributor = null;
	private IApproval approval = null;

	public WorkItemAddApproval() {
		// Do Nothing
	}

	protected String run(String args[]) throws Exception {

		// Get Work Item
		connectWorkItem();

		approvals = userState.tempWorkItem.getApprovals();
		// The descriptor's name is the contributor's name, a space, then the simple class name,
		// for example "<name> WorkItemAddApproval".
		descriptor = approvals.createDescriptor(WorkItemApprovals.APPROVAL_TYPE.getIdentifier(), userState.teamRepository.loggedInContributor().getName() + " " + this.getClass().getSimpleName());
		contributor = (IContributorHandle)userState.teamRepository.loggedInContributor().getItemHandle();
		approval = approvals.createApproval(descriptor, contributor);
		approvals.add(approval);
		((Helper)approval).setInternalId(UUID.generate());
		// The save comes after the approval is added and its id set, so both go out together.
		saveWorkItem("Added approval");
		return null;
	}

}
