package com.ibm.team.workitem.rcp.core.internal.bugzilla;

import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.ReportData;

/**
 * This strategy also provides access to detailed information about the bug.
 * 
 */
public interface IExtendedBugRetrievalStrategy extends IBugRetrievalStrategy {

	/**
	 * Passes back the bug data read from the source. 
	 */
	ReportData getData(String id);

}
