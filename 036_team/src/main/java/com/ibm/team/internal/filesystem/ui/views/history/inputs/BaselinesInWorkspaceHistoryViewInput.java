/*
 * Lists the baselines of a component as seen in one workspace namespace. createQuery and
 * getAllStatesInput cast the namespace back to WorkspaceNamespace, which the constructor's
 * parameter type ensures. createQuery passes that namespace to BaselinesInWorkspaceQuery.
 * getAllStatesInput widens to the repository-wide baselines of the same component, and
 * getHistoryInputForCurrentFlowTarget rebuilds this input for another workspace namespace. The
 * label names the component and workspace, and also the repository when more than one is known.
 * Equality and hashing are inherited, so they depend only on the namespace.
 */
package com.ibm.team.internal.filesystem.ui.views.history.inputs;

import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.RepositoryUtils;
import com.ibm.team.internal.filesystem.ui.views.history.queries.BaselinesInWorkspaceQuery;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class BaselinesInWorkspaceHistoryViewInput extends AbstractHistoryViewInput {
	
	public BaselinesInWorkspaceHistoryViewInput(WorkspaceNamespace workspace) {
		super(workspace, null);
	}

	public AbstractHistoryViewInput getHistoryInputForCurrentFlowTarget(ItemNamespace collaboratorPlace) {
		// Any other kind of namespace yields null, which means no equivalent baseline input exists
		// for it.
		if (collaboratorPlace instanceof WorkspaceNamespace) {
			WorkspaceNamespace workspaceNamespace = (WorkspaceNamespace) collaboratorPlace;
			return new BaselinesInWorkspaceHistoryViewInput(workspaceNamespace);
		}
		return null;
	}

	public ISetWithListeners createQuery(IOperationRunner runner, final int maxResults) {
		WorkspaceNamespace workspaceNamespace = (WorkspaceNamespace) getNamespace();
		return new BaselinesInWorkspaceQuery(workspaceNamespace, runner);
	}

	public AbstractHistoryViewInput getAllStatesInput() {
		WorkspaceNamespace workspaceNamespace = (WorkspaceNamespace) getNamespace();
		// Takes the component id from the workspace namespace, so both inputs concern the same
		// component.
		return new BaselinesInRepositoryHistoryViewInput(workspaceNamespace.getRepository(), workspaceNamespace.getComponentId());
	}

	public String computeInputName(IProgressMonitor monitor) throws TeamRepositoryException {
		// Progress is split 35/35/30: the context lookup, the component id lookup, then the
		// component fetch.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IItemContext context = getNamespace().getContext(progress.newChild(35));
		IConnection connection = context.getConnection();
		// Uses the connection's name when the context has a connection, and otherwise the
		// context's own name.
		String workspaceName = connection == null ? context.getName() : connection.getName();
		
		ItemId<IComponent> componentId = getNamespace().fetchComponentId(progress.newChild(35));
		IComponent component = RepoFetcher.fetchCurrent(getRepository(), componentId, progress.newChild(30));
		String componentName = component.getName();
		// Counts every repository known to the team platform; with only one, the repository name
		// is left out of the label.
		ITeamRepository[] teamRepositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		if (teamRepositories.length > 1) {
			
			String repositoryName = RepositoryUtils.getLabel(getRepository());
			// The three-argument message takes the component, the workspace and the repository, in
			// that order.
			return NLS.bind(Messages.BaselinesInWorkspaceHistoryInput_1, new Object[] { componentName, workspaceName , repositoryName});
		}
		return NLS.bind(Messages.BaselinesInWorkspaceHistoryInput_0, componentName, workspaceName);
	}

	/**
	 * Returns null together with getBiggerInput, as the base class requires, so no button for a
	 * wider input is offered.
	 */
	public String getBiggerInputDescription() {
		return null;
	}

	public AbstractHistoryViewInput getBiggerInput() {
		return null;
	}

	/**
	 * The overrides below show the baseline description, date-added and added-by columns, and hide
	 * planned-for.
	 */
	@Override
	public boolean getShowBaselineDescriptionColumn() {
		return true;
	}
	
	@Override
	public boolean getShowDateAddedColumn() {
		return true;
	}
	
	@Override
	public boolean getShowAddedByColumn() {
		return true;
	}
	
	@Override
	public boolean getShowPlannedForColumn() {
		return false;
	}
}
