/*
 * History-view input for the baselines of one component as seen in one workspace. A
 * WorkspaceNamespace built from the repository, workspace id and component id carries the
 * identity, while the workspace and component names are stored only for the title. createQuery
 * turns that namespace into a BaselinesInWorkspaceQuery. getInputForNamespace moves the same
 * component to another workspace namespace, and getAllStatesInput widens to the repository-wide
 * baseline input for that component. The title adds the repository label only when more than one
 * repository is connected.
 */
package com.ibm.team.internal.filesystem.ui.views.history.inputs;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.RepositoryUtils;
import com.ibm.team.internal.filesystem.ui.views.history.queries.BaselinesInWorkspaceQuery;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.osgi.util.NLS;

/**
 * {@link IHistoryViewInput} used to represent a workspace by components.
 */
public class BaselinesInWorkspaceHistoryInput extends AbstractHistoryViewInput {

	/**
	 * Holds the repository, workspace and component ids; the getters and the wider input all read
	 * from it.
	 */
	private WorkspaceNamespace workspace;
	private String componentName;
	private String workspaceName;

	public BaselinesInWorkspaceHistoryInput(ITeamRepository repository, IWorkspace workspace, IComponent component) {
		// Convenience form that takes ids and names from fetched items, so neither argument may be
		// null.
		this(repository, ItemId.forItem(workspace), ItemId.forItem(component), workspace.getName(), component.getName());
	}
	
	public BaselinesInWorkspaceHistoryInput(ITeamRepository repository, ItemId<IWorkspace> workspace, ItemId<IComponent> component, String workspaceName, String componentName) {
		// The namespace combines repository, workspace and component, so one instance identifies a
		// single component in a single workspace.
		this(WorkspaceNamespace.create(repository, workspace, component), workspaceName, componentName);
	}
	
	public BaselinesInWorkspaceHistoryInput(WorkspaceNamespace workspace, String workspaceName, String componentName) {
		this.componentName = componentName;
		this.workspaceName = workspaceName;
		this.workspace = workspace;
	}
	
	public ItemNamespace getNamespace() {
		return workspace;
	}
	
	public AbstractHistoryViewInput getInputForNamespace(
	        ItemNamespace collaboratorPlace, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// Only 20 of the 100 ticks are used, on the connection lookup below.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// Any other namespace kind, such as a repository namespace, gives null because there is no
		// workspace to show baselines for.
		if (collaboratorPlace instanceof WorkspaceNamespace) {
			WorkspaceNamespace wn = (WorkspaceNamespace) collaboratorPlace;
			// The target workspace's own connection supplies its name; the component name is
			// carried over unchanged.
			IConnection connection = collaboratorPlace.getConnection(progress.newChild(20));
			return new BaselinesInWorkspaceHistoryInput(wn, connection.getName(), componentName);
		}
		return null;
	}

	public ISetWithListeners createQuery(IOperationRunner runner, int maxResults) {
		return new BaselinesInWorkspaceQuery(workspace, runner);
	}

	@Override
	public AbstractHistoryViewInput getAllStatesInput(IProgressMonitor monitor) {
		// Reuses the namespace's repository and component id with the stored component name to
		// show that component's baselines in every stream.
		return new BaselinesInRepositoryHistoryInput(workspace.getRepository(), workspace.getComponentId(), componentName);
	}
	
	public FileItemWrapper getFocusItem() {
		return null;
	}

	public synchronized String computeInputName(IProgressMonitor monitor) throws TeamRepositoryException {
		// With two or more connected repositories the title needs the repository label to tell
		// them apart: component, workspace and label fill three slots. With one repository only
		// component and workspace names are bound.
		if (TeamPlatform.getTeamRepositoryService().getTeamRepositories().length > 1) {
			return NLS.bind(Messages.BaselinesInWorkspaceHistoryInput_1, new Object[] {componentName, workspaceName, RepositoryUtils.getLabel(workspace.getRepository())});
		} else {
			return NLS.bind(Messages.BaselinesInWorkspaceHistoryInput_0, componentName, workspaceName);
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((componentName == null) ? 0 : componentName.hashCode());
		// Hashes the same three fields that equals compares, keeping the two methods consistent.
		result = prime * result + ((workspace == null) ? 0 : workspace.hashCode());
		result = prime * result + ((workspaceName == null) ? 0 : workspaceName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so subclasses never compare equal.
		if (getClass() != obj.getClass())
			return false;
		final BaselinesInWorkspaceHistoryInput other = (BaselinesInWorkspaceHistoryInput) obj;
		if (componentName == null) {
			if (other.componentName != null)
				return false;
		} else if (!componentName.equals(other.componentName))
			return false;
		if (workspace == null) {
			if (other.workspace != null)
				return false;
		} else if (!workspace.equals(other.workspace))
			return false;
		if (workspaceName == null) {
			if (other.workspaceName != null)
				return false;
		} else if (!workspaceName.equals(other.workspaceName))
			return false;
		return true;
	}

	public ITeamRepository getRepository() {
		// Delegates to the namespace, so it needs a non-null namespace.
		return workspace.getRepository();
	}

	public IFilter getSelectionTester() {
		return null;
	}

	public AbstractHistoryViewInput getBiggerInput(IProgressMonitor monitor) {
		return null;
	}


}
