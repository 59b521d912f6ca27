package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;

/**
 * This class makes the REST call to get editor presentation
 *
 */
public class WorkItemGetEditorPresentation extends RTCBaseTask {

	/**
	 * This method makes the REST request to find out editor presentations
	 * 
	 * It is assumed a work item exists from a previous operation
	 * 
	 * @param There are no parameters to this command
	 *
	 */
	@Override
	protected String run(final String[] args) throws Exception {

		// Later task: the work item comes from an earlier create or lookup.
		if (userState.workItem == null) {
			throw new Exception("Can only be called after at least one workitem has been created");
		}

        final String path = "/service/com.ibm.team.workitem.common.internal.rest.IWorkItemRestService/editorPresentation";
        // Takes the item's UUID, not its numeric work item id.
        final String queryParams = String.format("itemId=%s", new Object[] { userState.workItem.getItemId().getUuidValue() });

        httpGet(path,queryParams);
		
		return null;
	}

}
