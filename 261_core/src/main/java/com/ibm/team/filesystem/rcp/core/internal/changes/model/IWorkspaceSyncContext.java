/*
 * Multi-component context that pairs a local workspace connection with a remote connection and
 * further remote targets. getSyncReport builds a change-history sync report and can throw
 * TeamRepositoryException.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IWorkspaceSyncContext extends IMultiComponentSyncContext {
	public IWorkspaceConnection getLocal();
	
	public IConnection getRemote();
	
	public IConnection[] getRemoteTargets();
	
	public IChangeHistorySyncReport getSyncReport(IProgressMonitor monitor) throws TeamRepositoryException;
}
