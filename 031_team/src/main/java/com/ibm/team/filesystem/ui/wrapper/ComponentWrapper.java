/*
 * Wraps a fully fetched component with its repository and a flag saying whether suspended change
 * sets may appear as its children. The factory methods turn an item id into a locator, fetch the
 * component's current state from the repository named by that locator's namespace, and build the
 * wrapper from the result. Equality and hashing combine the superclass result with the repository,
 * the component and the flag.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.core.runtime.IProgressMonitor;

public class ComponentWrapper extends AbstractWrapper {

	private ITeamRepository fRepo;
	private IComponent fComponent;
	/**
	 * Defaults to false and is part of equals and hashCode, so set it before storing the wrapper
	 * in a hash-based collection.
	 */
	private boolean allowSuspendedChangeSetChildren;

	public ComponentWrapper(ITeamRepository repo, IComponent component) {
		super(component);
		
		fRepo = repo;
		fComponent = component;
	}

	static public ComponentWrapper createFrom(ITeamRepository repo, ItemId<IComponent> component, IProgressMonitor monitor) throws TeamRepositoryException {
		// Wraps the id in a locator for the given repository and delegates, so both overloads
		// fetch the component the same way.
		return createFrom(ItemLocator.create(repo, component), monitor);
	}

	static public ComponentWrapper createFrom(ItemLocator<IComponent> component, IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository repo = component.getNamespace().getRepository();
		
		// Fetches the current state instead of using any state the caller holds; the repository
		// comes from the locator's namespace, not from a parameter.
		IComponent fullComponentState = (IComponent) RepoFetcher.fetchCurrent(repo, component.getItemId(), monitor);
		
		return new ComponentWrapper(repo, fullComponentState);
	}

	public IComponent getComponent() {
		return fComponent;
	}
	
	public ItemLocator<IComponent> getLocator() {
		return ItemLocator.forItem(getComponent());
	}
	
	@Override
	public ITeamRepository getRepository() {
		return fRepo;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((fRepo == null) ? 0 : fRepo.hashCode());
		result = prime * result + ((fComponent == null) ? 0 : fComponent.hashCode());
		result = prime * result + (allowSuspendedChangeSetChildren ? 1231 : 1237);
		
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		ComponentWrapper other = (ComponentWrapper) obj;
		if (fRepo == null) {
			if (other.fRepo != null)
				return false;
		} else if (!fRepo.equals(other.fRepo))
			return false;
		if (fComponent == null) {
			if (other.fComponent != null)
				return false;
		} else if (!fComponent.equals(other.fComponent))
			return false;
		if (allowSuspendedChangeSetChildren != other.allowSuspendedChangeSetChildren)
			return false;
		
		return true;
	}

	public boolean shouldAllowSuspendedChangeSetChildren() {
		return allowSuspendedChangeSetChildren;
	}

	public void setAllowSuspendedChangeSetChildren(boolean allowSuspendedChangeSetChildren) {
		this.allowSuspendedChangeSetChildren = allowSuspendedChangeSetChildren;
	}
	
}
