/*
 * Describes where a work item list comes from: its name, repository, project area, retrieval
 * strategy, definition and query view. resolve takes a progress monitor and may throw
 * TeamRepositoryException; in ExpressionWorkItemSource it produces the generated name that getName
 * returns.
 */
package com.ibm.team.workitem.rcp.ui.internal.viewer;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.rcp.core.internal.queries.QueryView;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IWorkItemSource {

	public String getName();
	
	public ITeamRepository getTeamRepository();
	
	public IProjectAreaHandle getProjectArea();
	
	public IWorkItemRetrievalStrategy getRetrievalStrategy();

	public boolean isEditable();

	public boolean isScored();

	public Object getDefinition();

	public boolean isResolved();
	
	public void resolve(IProgressMonitor monitor) throws TeamRepositoryException;
	
	public QueryView getView(String defaultViewId);

	public void clearCache();

}
