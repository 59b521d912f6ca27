package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;

/**
 * This class makes the REST call to get predefined queries
 *
 */
public class WorkItemGetPredefinedQueries extends RTCBaseTask {

	/**
	 * This method makes the REST request to find out queries for this project area
	 *
	 */
	@Override
	protected String run(final String[] args) throws Exception {

		// The scope item id below needs the project area from WorkItemSetup.
		if (userState.projectArea == null) {
			throw new Exception("WorkItemSetup must be called first");
		}

		final String path = "/service/com.ibm.team.workitem.common.internal.rest.IQueryRestService/scopedQueries";
		// The scope value is fixed; only the project area UUID varies.
		final String queryParams = String.format("scope=3&scopeItemId=%s", new Object[] { userState.projectArea.getItemId().getUuidValue() });

		httpGet(path,queryParams);
		
		return null;

	}

}
