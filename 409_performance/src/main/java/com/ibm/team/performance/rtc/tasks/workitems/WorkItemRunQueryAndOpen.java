/*
 * Runs the inherited work item query, passing true, and throws TeamRepositoryException when it
 * returns false; otherwise the task returns null.
 */
package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rtc.tasks.workitems.utils.WorkItemUtils;
import com.ibm.team.repository.common.TeamRepositoryException;

public class WorkItemRunQueryAndOpen extends WorkItemUtils {
	@Override
	protected String run(String[] args) throws Exception {
	  if( !runQuery( true )) {
	    throw new TeamRepositoryException( "RunQuery returned no results");
	  }
	  return null;
	}
}
