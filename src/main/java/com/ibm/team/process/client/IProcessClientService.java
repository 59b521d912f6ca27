package com.ibm.team.process.client;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URI;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * <p>
 * This is the general interface used by process aware client libraries to access process information.
 * </p>
 * @see IWorkingCopyManager
 * @see IProcessItem
 * @see IClientProcess#getProcessAttachment(IProcessArea, String, org.eclipse.core.runtime.IProgressMonitor)
 * @see IClientProcess#getProcessAttachments(IProcessArea, org.eclipse.core.runtime.IProgressMonitor)
 */
public interface IProcessClientService {
	/**
	 * This constant intends to provide a short-hand for retrieving all
	 * property values.
	 */
	public static final Collection ALL_PROPERTIES = null;
	
	/**
	 * Get the client side process for the given process area.
	 * @param processArea 
	 *            the project or team area being operated upon.
	 * @param monitor
	 *            a progress monitor or <code>null</code>
	 * @return the client process for the given area
	 * @throws TeamRepositoryException
	 */
	public IClientProcess getClientProcess(IProcessArea processArea, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Searches for a process area by its URI.
	 * @param processAreaURI The project or team area URI 
	 * @param properties the properties of interest
	 * @param monitor a progress monitor or <code> null </code>
	 * @return the process area or <code>null</code> if the area was not found.
	 * @throws TeamRepositoryException
	 */
	public IProcessArea findProcessArea(URI processAreaURI, Collection properties, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Get the development line for a process area.
	 * @param processArea 
	 *            the team or project area being operated upon.
	 * @param monitor
	 *            a progress monitor or <code>null</code>
	 * @return the development line object for given area
	 * @throws TeamRepositoryException
	 */
	public IDevelopmentLine getDevelopmentLine(IProcessArea processArea, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Executes the given runnable.
	 * @param task
	 * 		The task to be executed
	 * @param ownerId 
	 *            the owner identifier
	 * @param monitor
	 *            a progress monitor or <code>null</code>
	 * @return an operation report  
	 * @throws TeamRepositoryException
	 */
	public IOperationReport execute(ProcessRunnable task, String ownerId,
			IProgressMonitor monitor) throws TeamRepositoryException;
}
