package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;

/**
 * This class makes the REST call to get quick information presentation
 *
 */
public class WorkItemGetQuickInfoPresentation extends RTCBaseTask {

	/**
	 * This method makes the REST request to find out quickinfo presentations
	 * 
	 * @param There are no parameters to this command
	 *
	 */
	@Override
	protected String run(final String[] args) throws Exception {

		// The project area UUID below comes from WorkItemSetup.
		if (userState.projectArea == null) {
			throw new Exception("WorkItemSetup must be called first");
		}

		final String path = "/service/com.ibm.team.workitem.common.internal.rest.IWorkItemRestService/quickInformationPresentation";
		// Always asks for the default quick information configuration, scoped by the project area
		// UUID.
		final String queryParams = String.format("configurationId=com.ibm.team.workitem.configuration.quickinformation.default&projectAreaItemId=%s", new Object[] { userState.projectArea.getItemId().getUuidValue() });

        httpGet(path,queryParams);
		
		return null;
	}

}
