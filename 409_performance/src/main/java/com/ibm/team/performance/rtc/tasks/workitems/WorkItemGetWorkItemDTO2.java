package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;

/**
 * This class makes the REST call to get a work item.
 *
 */
public class WorkItemGetWorkItemDTO2 extends RTCBaseTask {

	/**
	 * This method makes the REST request to find out details for this work item
	 * 
	 * @param There are no parameters to this command
	 *
	 */
	@Override
	protected String run(final String[] args) throws Exception {

		// Needs a work item from an earlier task.
		if (userState.workItem == null) {
			throw new Exception("Can only be called after at least one workitem has been created");
		}

		final String path = "/service/com.ibm.team.workitem.common.internal.rest.IWorkItemRestService/workItemDTO2";
        // Takes the numeric work item id (%d), not the UUID, and leaves history out.
        final String queryParams = String.format("includeHistory=false&id=%d", new Object[] { userState.workItem.getId() });

        httpGet(path,queryParams);
		
		return null;
	}

}
