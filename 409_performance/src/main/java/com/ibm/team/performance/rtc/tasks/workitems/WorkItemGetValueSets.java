package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;

/**
 * This class makes the REST call to get editorProperties for a work item
 *
 */
public class WorkItemGetValueSets extends RTCBaseTask {

	/**
	 * This method makes the REST request to find out editor properties for this work item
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

		final String path = "/service/com.ibm.team.workitem.common.internal.rest.IWorkItemRestService/workItemEditableProperties";
        // Takes the item's UUID, not its numeric work item id.
        final String queryParams = String.format("itemId=%s", new Object[] { userState.workItem.getItemId().getUuidValue() });

        httpGet(path,queryParams);
		
		return null;
	}

}
