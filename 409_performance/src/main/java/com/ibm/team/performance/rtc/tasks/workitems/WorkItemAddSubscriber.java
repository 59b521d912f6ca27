package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rtc.tasks.workitems.utils.WorkItemUtils;
import com.ibm.team.repository.common.IContributorHandle;

/**
 * Task that subscribes the logged in contributor to a work item
 */
public class WorkItemAddSubscriber extends WorkItemUtils {

	private IContributorHandle contributor = null;

	public WorkItemAddSubscriber() {
		// Do Nothing
	}

	protected String run(String args[]) throws Exception {

		connectWorkItem();
		contributor = (IContributorHandle)userState.teamRepository.loggedInContributor().getItemHandle();
		// Adds the logged-in contributor to the subscriptions. The change exists only in the
		// working copy until saveWorkItem runs.
		userState.tempWorkItem.getSubscriptions().add(contributor);
		saveWorkItem("Added Subscriber");
		return null;
	}

}
