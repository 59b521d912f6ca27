/*
 * A history-view input that lists the baselines of one component across a whole repository. The
 * namespace is built from the repository, and the component id is kept in a field that feeds the
 * query, the display name and equality. There is no flow-target, all-states or bigger input, so
 * those methods return null. The display name needs two fetches, which share one progress monitor.
 */
package com.ibm.team.internal.filesystem.ui.views.history.inputs;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.RepositoryNamespace;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.history.queries.BaselinesInRepositoryQuery;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.util.Util;
import org.eclipse.osgi.util.NLS;

public class BaselinesInRepositoryHistoryViewInput extends AbstractHistoryViewInput {
	/**
	 * The component whose baselines are listed. It takes part in equals and hashCode, so inputs
	 * for different components of the same repository are kept apart.
	 */
	private ItemId<IComponent> componentId;

	public BaselinesInRepositoryHistoryViewInput(ITeamRepository repository, ItemId<IComponent> component) {
		super(RepositoryNamespace.create(repository), null);
		componentId = component;
	}

	@Override
	public ISetWithListeners createQuery(IOperationRunner runner, int maxResults) {
		// The maxResults argument is not passed on: the query gets only the repository, the
		// component id and the runner.
		return new BaselinesInRepositoryQuery(getRepository(), componentId, runner); 
	}

	@Override
	public AbstractHistoryViewInput getHistoryInputForCurrentFlowTarget(ItemNamespace namespace) {
		return null;
	}

	@Override
	public AbstractHistoryViewInput getAllStatesInput() {
		return null;
	}

	@Override
	public String computeInputName(IProgressMonitor monitor) throws TeamRepositoryException {
		// The monitor is split into 100 ticks: 50 for fetching the component and 50 for resolving
		// the namespace name.
		SubMonitor progress= SubMonitor.convert(monitor, 100);
		IComponent component= RepoFetcher.fetchCurrent(getRepository(), componentId, progress.newChild(50));
		String componentName= component.getName();
		// The component name is bound as the first message argument and the namespace name as the
		// second.
		return NLS.bind(Messages.BaselinesInRepositoryHistoryInput_0, componentName,
				getNamespaceName(progress.newChild(50)));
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
	
	@Override
	public int hashCode() {
		final int prime = 31;
		// The superclass hash is multiplied by 31 and the component id's hash is added;
		// Util.hashCode yields 0 for a null id.
		int result = prime * super.hashCode();
		result += Util.hashCode(componentId);
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj))
			return false;
		// The superclass check runs first, and the cast below is reached only when both objects
		// have exactly this class.
		if (getClass() != obj.getClass())
			return false;
		final BaselinesInRepositoryHistoryViewInput other = (BaselinesInRepositoryHistoryViewInput) obj;

		// After the superclass and class checks pass, inputs differ only by component id.
		if (!componentId.equals(other.componentId))
			return false;

		return true;
	}
	
}
