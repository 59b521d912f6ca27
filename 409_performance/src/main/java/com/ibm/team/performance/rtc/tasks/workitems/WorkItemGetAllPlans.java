package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;

/**
 * This class makes the REST call to get all plan details
 *
 */
public class WorkItemGetAllPlans extends RTCBaseTask {

	/**
	 * This method makes the REST request to get plan details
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

		final String path = "/service/com.ibm.team.apt.internal.service.rest.IPlanRestService/iterationPlanSearchResults";
        // Up to 50 plans from index 0 with empty keywords; currentOnly=false also includes plans
        // that are not current.
        final String queryParams = String.format("keywords=&relationshipType=&relatedItemId=&currentOnly=false&startIndex=0&maxResults=50&token=&projectAreaId=%s", new Object[] {
        		userState.projectArea.getItemId().getUuidValue() });

        httpGet(path,queryParams);
		
		return null;
	}

}
