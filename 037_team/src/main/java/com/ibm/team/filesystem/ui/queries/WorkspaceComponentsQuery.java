/*
 * Lists the components of a workspace as a flat list of WorkspaceComponentWrapper items and relies
 * on the abstract base class for the rest of the query's behaviour.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.IWorkspace;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class WorkspaceComponentsQuery extends AbstractWorkspaceComponentsQuery<WorkspaceComponentWrapper> {
	public WorkspaceComponentsQuery(ITeamRepository repo,
			IWorkspace workspace, IOperationRunner runner) {
		super(repo, workspace, runner);
	}
	
	@Override
	protected List<WorkspaceComponentWrapper> fetchResult(boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
		// Passes the refresh flag and monitor unchanged to the base class's flat fetch.
		return fetchFlatResult(needsRefresh, monitor);
	}
}
