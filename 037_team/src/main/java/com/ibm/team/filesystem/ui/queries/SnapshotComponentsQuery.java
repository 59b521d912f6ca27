/*
 * Lists component wrappers for a baseline set as seen through a connection to a given workspace in
 * this query's repository. No listeners are attached, so results change only when fetched again. A
 * workspace that WorkspaceUtil reports as deleted yields an empty list.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WorkspaceUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IWorkspace;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class SnapshotComponentsQuery extends RepositoryQuery {
	
	private IBaselineSet bset;
	private IWorkspace workspace;
	/**
	 * Replaced on every fetch with the connection just obtained.
	 */
	private IWorkspaceConnection connection;
	
	public SnapshotComponentsQuery(ITeamRepository repo, IWorkspace workspace, IBaselineSet bset, IOperationRunner runner) {
		super(repo, runner);
		this.workspace = workspace;
		this.bset = bset;
	}

	protected void attachListeners() {
	}

	public List fetchResult(boolean shouldRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository repo = getRepository();
		// Two units: one for getting the connection, one for reading the components.
		SubMonitor progress = SubMonitor.convert(monitor, 2);
		this.connection = SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(workspace, progress.newChild(1));
		// Returns early, so the second progress unit stays unused.
		if (WorkspaceUtil.isDeleted(connection)) return Collections.EMPTY_LIST;
		return WorkspaceUtil.getBaselineSetComponentWrappers(connection, bset, progress.newChild(1));
	}
		
	protected void detachListeners() {
	}

	public String getName() {
		return Messages.SnapshotComponentsQuery_0;
	}

}
