/*
 * History-view input that lists a component's baselines across a whole repository, as the wider
 * view reached from a single workspace's baselines. It holds the repository, the component's
 * ItemId and a display name, and createQuery turns the repository and component into a
 * BaselinesInRepositoryQuery run by the given operation runner. The navigation methods return
 * null, so this input leads nowhere else in the history view. Equality and hashing use the
 * component id and name only.
 */
package com.ibm.team.internal.filesystem.ui.views.history.inputs;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.RepositoryNamespace;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.RepositoryUtils;
import com.ibm.team.internal.filesystem.ui.views.history.queries.BaselinesInRepositoryQuery;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.osgi.util.NLS;

/**
 * {@link IHistoryViewInput} used to represent the changes in a component's baselines across all
 * streams in a repository. 
 */
public class BaselinesInRepositoryHistoryInput extends AbstractHistoryViewInput {

	/**
	 * Supplies both the namespace and the label used in the input name.
	 */
	private ITeamRepository repository;
	private ItemId<IComponent> component;
	/**
	 * Kept so the name can be shown without fetching the component again.
	 */
	private String componentName;

	/**
	 * Takes the id and name from an already fetched component, so the component must not be null.
	 */
	public BaselinesInRepositoryHistoryInput(ITeamRepository repository, IComponent component) {
		this(repository, ItemId.forItem(component), component.getName());
	}
	
	public BaselinesInRepositoryHistoryInput(ITeamRepository repository, ItemId<IComponent> component, String componentName) {
		this.repository = repository;
		this.component = component;
		this.componentName = componentName;
	}
	
	public ItemNamespace getNamespace() {
		// A new repository namespace is created on each call rather than stored.
		return RepositoryNamespace.create(repository);
	}

	public ISetWithListeners createQuery(IOperationRunner runner, int maxResults) {
		return new BaselinesInRepositoryQuery(repository, component, runner);
	}
	
	/**
	 * Returns null: this input has no counterpart in another workspace or snapshot.
	 */
	@Override
	public AbstractHistoryViewInput getInputForNamespace(
			ItemNamespace collaboratorPlace, IProgressMonitor monitor) throws TeamRepositoryException {
		return null;
	}
	
	/**
	 * Returns null because this input already covers the whole repository.
	 */
	@Override
	public AbstractHistoryViewInput getAllStatesInput(IProgressMonitor monitor) {
		return null;
	}

	public FileItemWrapper getFocusItem() {
		return null;
	}

	/**
	 * Binds the component name and the repository's label into the message; for a component "core"
	 * the label follows it as the second argument.
	 */
	public String computeInputName(IProgressMonitor monitor) {
		synchronized(this) {
			return NLS.bind(Messages.BaselinesInRepositoryHistoryInput_0, componentName, RepositoryUtils.getLabel(getRepository()));
		}
	}

	@Override
	public int hashCode() {
		// Standard 31-based combination of the same two fields that equals compares, keeping
		// hashCode consistent with equals.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((component == null) ? 0 : component.hashCode());
		result = prime * result + ((componentName == null) ? 0 : componentName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so a subclass instance is never equal to this one.
		if (getClass() != obj.getClass())
			return false;
		final BaselinesInRepositoryHistoryInput other = (BaselinesInRepositoryHistoryInput) obj;
		if (component == null) {
			if (other.component != null)
				return false;
		} else if (!component.equals(other.component))
			return false;
		if (componentName == null) {
			if (other.componentName != null)
				return false;
		} else if (!componentName.equals(other.componentName))
			return false;
		return true;
	}

	public ITeamRepository getRepository() {
		return repository;
	}

	public IFilter getSelectionTester() {
		return null;
	}

	public AbstractHistoryViewInput getBiggerInput(IProgressMonitor monitor) {
		return null;
	}

}
