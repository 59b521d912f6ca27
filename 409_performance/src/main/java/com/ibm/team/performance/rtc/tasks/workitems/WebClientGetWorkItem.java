package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;

/**
 * Task to get Work Item from Web Client
 *
 *
 */
public class WebClientGetWorkItem extends RTCBaseTask {

	
	public WebClientGetWorkItem() {
		// Do Nothing
	}
	
	/**
	 * Opens the current work item's page in the web client
	 */
	protected String run(String args[]) throws Exception {
		
		// Get the Work Item
		int id = userState.workItem.getId();

		// URL for the web client work item page
		// For example: http://localhost:9443/jazz/web/projects/JKE%20Banking#action=com.ibm.team.workitem.viewWorkItem&id=1
		String URL = baseUserState.repoUrl + "/web/projects/" + userState.projectName + "#action=com.ibm.team.workitem.viewWorkItem&id=" + id;

		// The id comes from the work item currently held in userState.workItem, so the page opened
		// follows that item.
		String hup = getHtmlUnitPage(URL);	

		// A null or empty title is logged, not treated as an error. The next line is written in
		// both cases, e.g. "Page title null".
		if (hup == null || hup.equals("")) {
			infoLog(LogLevel.FINE, "Page title is empty");
		}	
		infoLog(LogLevel.FINE, "Page title " + hup);

		return null;
	}

}
