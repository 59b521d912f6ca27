package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;

/**
 * Task to get Default Dashboard from Web Client
 *
 *
 */
public class WebClientGetDefaultDashboard extends RTCBaseTask {

	
	/**
	 * Nothing to set up here; all state comes from userState and baseUserState when run is called.
	 */
	public WebClientGetDefaultDashboard() {
		// Do Nothing
	}
	
	/**
	 * Opens the project's default dashboard page in the web client
	 */
	protected String run(String args[]) throws Exception {
		

		// URL for the web client default dashboard page
		// For example: http://localhost:9443/jazz/web/projects/JKE%20Banking#action=com.ibm.team.dashboard.viewDashboard
		String URL = baseUserState.repoUrl + "/web/projects/" + userState.projectName + "#action=com.ibm.team.dashboard.viewDashboard";

		// The result is logged as the page title. A null or empty value only adds an extra FINE
		// line and never fails the task.
		String hup = getHtmlUnitPage(URL);	

		if (hup == null || hup.equals("")) {
			infoLog(LogLevel.FINE, "Page title is empty");
		}	
		infoLog(LogLevel.FINE, "Page title " + hup);
		// Returns null whether or not a title came back.
		return null;
	}

}
