package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.client.internal.utils.ConnectionFacade;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Sync context for one workspace connection. Remote flows into and out of it are described by
 * connection facades.
 */
public interface IWorkspaceSyncContext extends IMultiComponentSyncContext {

	IComponentSyncContext[] getRootComponentSyncContexts();
	
	/**
	 * The local side of every flow. The remote sides are given by the connection descriptors
	 * below.
	 */
	IWorkspaceConnection getLocal();
	
	/**
	 * @return the fake connection used to represent a flow from another remote workspace 
	 * repository into the local workspace or NULL if none exists
	 */
	ConnectionFacade getRemoteIncomingConnectionDescriptor();
	
	/**
	 * @return the fake connection used to represent a flow from the local workspace to 
	 * another workspace repository or NULL if none exists
	 */
	ConnectionFacade getRemoteOutgoingConnectionDescriptor();
	
	/**
	 * @return the fake connection used to represent a flow to or from a remote workspace
	 * repository into the local workspace.
	 */
	ConnectionFacade[] getRemoteConnectionDescriptors();
	
	/**
	 * Return the connector with all incoming remote repositories in bucket [0]
	 * and all outgoing remote repositories in bucket [1]
	 * 
	 * @return the connector with all incoming remote repositories in bucket [0]
	 * and all outgoing remote repositories in bucket [1]
	 */
	ConnectionFacade[][] getRemoteConnectionDescriptorsSplitByFlowDirection();

	/**
	 * Each report takes a monitor and can throw a repository exception. Incoming and outgoing
	 * reports are fetched by separate calls.
	 */
	IChangeHistorySyncReport getIncomingSyncReport(IProgressMonitor monitor) throws TeamRepositoryException;

	IChangeHistorySyncReport getOutgoingSyncReport(IProgressMonitor monitor) throws TeamRepositoryException;

}
