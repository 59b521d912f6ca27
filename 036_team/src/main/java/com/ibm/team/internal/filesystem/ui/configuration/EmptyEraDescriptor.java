/*
 * Ends a chain of eras: it holds no deliveries, children, root, active change sets or previous
 * era, so queries recursing back from later eras stop here with empty or null answers. Its
 * identity for equals and hashCode is only the component and repository.
 */
package com.ibm.team.internal.filesystem.ui.configuration;

import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.client.internal.era.DeliveryInfo;
import com.ibm.team.filesystem.client.internal.era.EraDescriptor;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.IRemoteFunction;
import com.ibm.team.scm.client.IChangeHistory;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class EmptyEraDescriptor extends EraDescriptor {
	
	private ItemId<IComponent> component;
	private ITeamRepository repository;

	/**
	 * Either argument may be null; equals and hashCode handle null for both.
	 */
	public EmptyEraDescriptor(ITeamRepository repository, ItemId<IComponent> component) {
		this.repository = repository;
		this.component = component;
	}
	
	@Override
	public ItemId<IFolder> getRoot(IProgressMonitor monitor) throws TeamRepositoryException {
		// No root exists before the first delivery, and getRootComputer returns the matching
		// null-root computer.
		return null;
	}
	
	@Override
    protected IRemoteFunction<ItemId<IFolder>> getRootComputer() {
    	return NullRootComputer.getInstance();
    }

	@Override
	protected List<EraDescriptor> doGetPreviousEras(int entryCount, IProgressMonitor monitor) {
		// The chain stops here, so this era is the only entry whatever the entry count.
		return Collections.singletonList((EraDescriptor)this);
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the multiplier 31 over component and repository, with 0 for a null field, matching
		// the fields compared in equals.
		result = prime * result + ((component == null) ? 0 : component.hashCode());
		result = prime * result + ((repository == null) ? 0 : repository.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		EmptyEraDescriptor other = (EmptyEraDescriptor) obj;
		if (component == null) {
			if (other.component != null)
				return false;
		} else if (!component.equals(other.component))
			return false;
		if (repository == null) {
			if (other.repository != null)
				return false;
		} else if (!repository.equals(other.repository))
			return false;
		return true;
	}

	@Override
	protected Map<String, ItemId<IVersionable>> doFetchChildren(ItemId<IFolder> handle, IProgressMonitor monitor) throws TeamRepositoryException {
		// No folder has children before any delivery, so later eras build their child lists from
		// this empty start.
		return Collections.emptyMap();
	}

	@Override
	public Map<ItemId<IChangeSet>, StateId<IChangeSet>> getActiveChangeSetStates() {
		return Collections.emptyMap();
	}

	@Override
	public IChangeHistory getChangeHistory() {
		return null;
	}

	@Override
	public ItemId<IComponent> getComponent() {
		return component;
	}

	@Override
	public List<DeliveryInfo> getDeliveries(IProgressMonitor monitor) throws TeamRepositoryException {
		return Collections.emptyList();
	}


	@Override
	public EraDescriptor getPreviousEra(IProgressMonitor monitor) throws TeamRepositoryException {
		// A null previous era marks the end of the chain for callers walking back through eras.
		return null;
	}

	@Override
	public ITeamRepository getRepository() {
		return repository;
	}

	@Override
	public boolean isEmpty() {
		return true;
	}

	@Override
	public List<DeliveryInfo> findChangeSetsAffecting(ItemId<?> item, int maxResults, IProgressMonitor monitor) {
		// Empty for any quota, which ends the recursion in which later eras pass their remaining
		// maxResults back.
		return Collections.emptyList();
	}
	
	@Override
	public String toString() {
		return "EmptyEraDescriptor"; //$NON-NLS-1$
	}

	@Override
	protected Map<ItemId<IVersionable>, VersionablePath> doResolve(Collection<ItemId<IVersionable>> versionables, IProgressMonitor monitor) throws TeamRepositoryException {
		// Resolves no item, so paths not placed by a later era's change sets stay unresolved.
		return Collections.emptyMap();
	}
}
