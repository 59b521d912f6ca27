/*
 * A history-view input that lists the baselines of a component within one workspace namespace. The
 * query and the all-states input both cast the namespace to WorkspaceNamespace. The all-states
 * input widens the view to every baseline of the same component in the repository. The display
 * name is built from the workspace context, the component id and the component, fetched in that
 * order under one monitor. The repository label is added only when more than one repository is
 * known.
 */
package com.ibm.team.internal.filesystem.ui.views.history.inputs;

import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.RepositoryUtils;
import com.ibm.team.internal.filesystem.ui.views.history.queries.BaselinesInWorkspaceQuery;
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
		// The namespace must be a WorkspaceNamespace, because createQuery and getAllStatesInput
		// cast getNamespace() to it.
		super(workspace, null);
	}

	@Override
	public AbstractHistoryViewInput getHistoryInputForCurrentFlowTarget(ItemNamespace collaboratorPlace) {
		// For any other namespace type, or for null (instanceof is false for null), there is no
		// matching input and null is returned.
		if (collaboratorPlace instanceof WorkspaceNamespace) {
			WorkspaceNamespace workspaceNamespace= (WorkspaceNamespace) collaboratorPlace;
			return new BaselinesInWorkspaceHistoryViewInput(workspaceNamespace);
		}
		
		return null;
	}

	@Override
	public ISetWithListeners createQuery(IOperationRunner runner, int maxResults) {
		WorkspaceNamespace workspaceNamespace= (WorkspaceNamespace) getNamespace();
		// The maxResults argument is not used; only the namespace and the runner reach the query.
		return new BaselinesInWorkspaceQuery(workspaceNamespace, runner); 
	}

	@Override
	public AbstractHistoryViewInput getAllStatesInput() {
		WorkspaceNamespace workspaceNamespace= (WorkspaceNamespace) getNamespace();
		// This widens the view from this workspace's baselines to all baselines of the same
		// component in the namespace's repository.
		return new BaselinesInRepositoryHistoryViewInput(workspaceNamespace.getRepository(), workspaceNamespace.getComponentId());
	}

	@Override
	public String computeInputName(IProgressMonitor monitor) throws TeamRepositoryException {
		// The 100 ticks are split 35 for the context, 35 for the component id and 30 for fetching
		// the component, in the order the calls need.
		SubMonitor progress= SubMonitor.convert(monitor, 100);
		IItemContext context= getNamespace().getContext(progress.newChild(35));
		IConnection connection= context.getConnection();
		
		// The connection's name is preferred; the context's own name is used only when there is no
		// connection.
		String workspaceName = connection == null ? context.getName() : connection.getName();
		ItemId<IComponent> componentId= getNamespace().fetchComponentId(progress.newChild(35));
		IComponent component= RepoFetcher.fetchCurrent(getRepository(), componentId, progress.newChild(30));
		
		String componentName= component.getName();
		
		// With two or more known repositories, message _1 gets three arguments: component,
		// workspace and repository label. With one repository, message _0 gets only component and
		// workspace.
		if (TeamPlatform.getTeamRepositoryService().getTeamRepositories().length > 1) {
			String repositoryName= RepositoryUtils.getLabel(getRepository());
			return NLS.bind(Messages.BaselinesInWorkspaceHistoryInput_1, new Object[] { componentName, workspaceName,
					repositoryName });
		} else {
			return NLS.bind(Messages.BaselinesInWorkspaceHistoryInput_0, componentName, workspaceName);
		}
	}

	@Override
	public String getBiggerInputDescription() {
		return null;
	}

	@Override
	public AbstractHistoryViewInput getBiggerInput() {
		return null;
	}

	@Override
	public boolean getShowBaselineDescriptionColumn() {
		return true;
	}
	
	/**
	 * Unlike the repository-wide baseline input, this one also turns on the date-added and
	 * added-by columns.
	 */
	@Override
	public boolean getShowDateAddedColumn() {
		return true;
	}

	@Override
	public boolean getShowAddedByColumn() {
		return true;
	}
}
