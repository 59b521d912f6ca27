package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.core.runtime.IProgressMonitor;

public class ComponentWrapper extends AbstractWrapper
{
	private ITeamRepository fRepo;
	private IComponent fComponent;

	/**
	 * Wraps a full state component, not an IComponentHandle.
	 * 
	 * Useful for holding the result of a RepoFetcher, after the current component
	 * state has been fetched from its component id.
	 *  
	 * @param repo the repository
	 * @param component a *full state* IComponent.
	 */
	public ComponentWrapper( ITeamRepository repo, IComponent component )
	{
		// The constructor does no fetching. The caller must already hold the full component state,
		// not a bare handle.
		super( component );
		this.fRepo = repo;
		this.fComponent = component;
	}

	/**
	 * Create from a component Id, returning a full component state wrapper.
	 * 
	 * @param repo
	 * @param component
	 * @param monitor
	 * @return a wrapper
	 * @throws TeamRepositoryException
	 */
	public static ComponentWrapper createFrom( ITeamRepository repo, ItemId<IComponent> component, IProgressMonitor monitor )
		throws TeamRepositoryException
	{
		// The locator form uses the repository taken from the locator's namespace.
		return createFrom( ItemLocator.create( repo, component ), monitor );
	}

	public static ComponentWrapper createFrom( ItemLocator<IComponent> component, IProgressMonitor monitor )
		throws TeamRepositoryException
	{
		ITeamRepository repo = component.getNamespace().getRepository();
		// This fetches the current component state from the repository, which may be a remote
		// call. Failures surface as TeamRepositoryException.
		final IComponent fullComponentState = (IComponent)RepoFetcher.fetchCurrent( repo, component.getItemId(), monitor );
		return new ComponentWrapper( repo, fullComponentState );
	}

	public IComponent getComponent()
	{
		return fComponent;
	}

	public ItemLocator<IComponent> getLocator()
	{
		// A new locator is built from the component on each call.
		return ItemLocator.forItem( getComponent() );
	}

	@Override
	public ITeamRepository getRepository()
	{
		return fRepo;
	}

	@Override
	public int hashCode()
	{
		final int PRIME = 31;
		int result = super.hashCode();
		// The repository and component hashes are mixed with a prime of 31 over the base hash.
		// This stays consistent with equals, which checks both fields.
		result = PRIME * result + ( (fRepo == null) ? 0 : fRepo.hashCode() );
		result = PRIME * result + ( (fComponent == null) ? 0 : fComponent.hashCode() );
		return result;
	}

	@Override
	public boolean equals( Object obj )
	{
		if( this == obj )
			return true;
		// The base check already requires the same class, repository URI and item instance. These
		// field checks then add repository and component equality.
		if( !super.equals( obj ) )
			return false;
		if( getClass() != obj.getClass() )
			return false;
		final ComponentWrapper other = (ComponentWrapper)obj;
		if( fRepo == null )
		{
			if( other.fRepo != null )
				return false;
		} else if( !fRepo.equals( other.fRepo ) )
			return false;
		if( fComponent == null )
		{
			if( other.fComponent != null )
				return false;
		} else if( !fComponent.equals( other.fComponent ) )
			return false;
		return true;
	}
}
