package com.ibm.team.integration.lqe.lib.acsync.reportablerest;

import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

/**
 * Abstracts the REST calls/parsing to obtain a list of project areas and user mail addresses who have access to a project.
 *
 */
public interface IReportableRestHelper {
	/**
	 * Gets the list of project areas 
	 * @return the project areas read from the reportable REST API, indexed by item ID
	 * @throws IOException
	 * @throws InterruptedException if execution was interrupted
	 * @throws TaskAbortedException if the task was aborted
	 */
	Map<String, ProjectArea> getProjectAreas() throws IOException, TaskAbortedException, InterruptedException;
	
	/**
	 * Gets the list of (unique) read access mail addresses for a given project
	 * @param project the project area to get the access list for
	 * @return the mail addresses of the users with read access to the project
	 * @throws IOException 
	 * @throws InterruptedException if execution was interrupted
	 * @throws TaskAbortedException if the task was aborted
	 */
	Set<String> getReadAccessList(ProjectArea project) throws IOException, TaskAbortedException, InterruptedException;
	
}
