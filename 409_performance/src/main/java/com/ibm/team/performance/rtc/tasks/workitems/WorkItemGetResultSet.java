package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;

/**
 * This class makes a REST call to get the result set of a query
 *
 */
public class WorkItemGetResultSet extends RTCBaseTask {

	/**
	 * This method makes the REST request to find out queries for this project area
	 * 
	 * @param There are no parameters to this command
	 *
	 */
	@Override
	protected String run(final String[] args) throws Exception {

		if (userState.projectArea == null) {
			throw new Exception("WorkItemSetup must be called first");
		}
		// userState.queryId comes from WorkItemCreateQuery.
		if (userState.queryId == null) {
			throw new Exception("WorkItemCreateQuery must be called first");
		}

		final String path = "/service/com.ibm.team.workitem.common.internal.rest.IQueryRestService/getResultSet";
		// Asks for the first 10 results only, and is sent with POST, not GET.
		final String queryParams = String.format("projectAreaItemId=%s&id=%s&startIndex=0&maxResults=10", new Object[] { userState.projectArea.getItemId().getUuidValue(), userState.queryId });

        httpPost(path,queryParams);
		
		return null;
	}

}
