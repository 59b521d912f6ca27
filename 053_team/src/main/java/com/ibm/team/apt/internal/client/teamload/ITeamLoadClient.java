package com.ibm.team.apt.internal.client.teamload;

import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Interface for the Team Load client. Use this client to fetch team load information.
 */
public interface ITeamLoadClient {

	/**
	 * Refreshes a given team load information.
	 * 
	 * @param teamLoad the <code>TeamLoadInformation</code> to refresh
	 * @param monitor progress monitor
	 * @return the refreshed <code>TeamLoadInformation</code>
	 * @throws TeamRepositoryException
	 */
	public TeamLoadInformation refreshTeamLoadInformation(TeamLoadInformation teamLoad, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Fetch the <code>TeamLoadInformation</code> for a given process area and a given iteration.
	 * 
	 * @param processArea process area for which load information is fetched
	 * @param iteration iteration for which load information is fetched
	 * @param monitor progress monitor
	 * @return <code>TeamLoadInformation</code> for the given process area and iteration
	 * @throws TeamRepositoryException
	 */
	public TeamLoadInformation fetchTeamLoadInformation(IProcessAreaHandle processArea, IIterationHandle iteration, IProgressMonitor monitor) throws TeamRepositoryException;
	
}
