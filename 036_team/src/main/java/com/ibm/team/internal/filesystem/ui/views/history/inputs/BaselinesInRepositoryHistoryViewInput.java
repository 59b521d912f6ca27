/*
 * Lists the baselines of one component across a whole repository. The namespace is a repository
 * namespace, and the component id is held separately, with no selection filter and no focus item.
 * createQuery hands the repository, component id and runner to BaselinesInRepositoryQuery, while
 * computeInputName fetches the component to build the label. There is no flow-target, all-states
 * or bigger input. The baseline description column is shown and planned-for is hidden. Equality
 * adds the component id to the base comparison.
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
	
	private ItemId<IComponent> componentId;
	
	public BaselinesInRepositoryHistoryViewInput(ITeamRepository repository, ItemId<IComponent> component) {
		super(RepositoryNamespace.create(repository), null);
		this.componentId = component;
	}

	/**
	 * maxResults is not passed on; the query receives only the repository, the component id and
	 * the runner.
	 */
	public ISetWithListeners createQuery(IOperationRunner runner, final int maxResults) {
		return new BaselinesInRepositoryQuery(getRepository(), componentId, runner);
	}

	public AbstractHistoryViewInput getHistoryInputForCurrentFlowTarget(ItemNamespace namespace) {
		return null;
	}

	public AbstractHistoryViewInput getAllStatesInput() {
		return null;
	}

	public String computeInputName(IProgressMonitor monitor)
			throws TeamRepositoryException {
		// Progress is split evenly: 50 units fetch the current component, and 50 resolve the
		// namespace name.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IComponent component = RepoFetcher.fetchCurrent(getRepository(), componentId, progress.newChild(50));
		String componentName = component.getName();
		return NLS.bind(Messages.BaselinesInRepositoryHistoryInput_0, componentName, getNamespaceName(progress.newChild(50)));
	}

	public String getBiggerInputDescription() {
		return null;
	}

	public AbstractHistoryViewInput getBiggerInput() {
		return null;
	}
	

	

	@Override
	public boolean getShowBaselineDescriptionColumn() {
		return true;
	}
	
	@Override
	public boolean getShowPlannedForColumn() {
		return false;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		// Multiplies the base hash by 31 and adds the component hash; a base of 961 and a
		// component hash of 5 give 29791 + 5 = 29796.
		int result = prime * super.hashCode();
		result += Util.hashCode(componentId);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// super.equals already rejects null and objects of other classes, so the cast below cannot
		// fail.
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		BaselinesInRepositoryHistoryViewInput other = (BaselinesInRepositoryHistoryViewInput) obj;
		if (!componentId.equals(other.componentId)) {
			return false;
		}
		return true;
	}
	
}
