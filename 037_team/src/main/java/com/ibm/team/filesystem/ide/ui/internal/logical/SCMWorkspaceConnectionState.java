package com.ibm.team.filesystem.ide.ui.internal.logical;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.IFileSystemView;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Wraps a workspace connection and caches its conflict report.
 */
public class SCMWorkspaceConnectionState {

	private final IWorkspaceConnection connection;

	/**
	 * Null until the first successful getConflictReport; once set, it is never refreshed for this
	 * instance.
	 */
	private ILogicalConflictReport conflictReport;

	/**
	 * @param connection The connection
	 */
	public SCMWorkspaceConnectionState(IWorkspaceConnection connection) {
		this.connection = connection;
	}

	/**
	 * @return the connection
	 */
	public IWorkspaceConnection getConnection() {
		return connection;
	}

	/**
	 * Obtain the conflict report for the connection.
	 * The conflict report is fetched once and cached.
	 * @param monitor a progress monitor
	 * @return the conflict report for the connection
	 * @throws TeamRepositoryException if the report cannot be obtained
	 */
	public ILogicalConflictReport getConflictReport(IProgressMonitor monitor) throws TeamRepositoryException {
		// If the fetch throws, the field stays null and the next call fetches again.
		if (conflictReport == null) {
			IFileSystemView fsv = FileSystemCore.getFileSystemManager(connection.teamRepository()).getFileSystemView(connection);
			conflictReport = fsv.conflictReport(monitor);
		}
		return conflictReport;
	}

}
