package com.ibm.team.tpt.internal.client;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.tpt.internal.common.items.dto.UIItemDTO;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The TPT client interface
 * 
 */
public interface ITptClient {
	/**
	 * Return the currency of the specified project area.
	 * 
	 * @param projectAreaId
	 *            The id of project area.
	 * @param monitor
	 *            The progress monitor.
	 * @return The name of default currency.
	 * @throws TeamRepositoryException
	 *             If the operation failed.
	 */
	String getProjectAreaCurrency(String projectAreaId, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Return an array of timecodes associated with the specified project area.
	 * 
	 * @param projectAreaId
	 *            The id of project area.
	 * @param monitor
	 *            The progress monitor.
	 * @return Array of timecodes.
	 * @throws TeamRepositoryException
	 *             If the operation failed.
	 */
	UIItemDTO[] getProjectAreaTimecodeList(String projectAreaId, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Return the time-tracking status of the specified project area.
	 * 
	 * @param projectAreaId
	 *            The id of project area.
	 * @param monitor
	 *            The progress monitor.
	 * @return True in case time-tracking is on.
	 * @throws TeamRepositoryException
	 *             If the operation failed.
	 */
	Boolean getTimetrackingInfo(String projectAreaId, IProgressMonitor monitor) throws TeamRepositoryException;

}
