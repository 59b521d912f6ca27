package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.Collection;
import java.util.List;

public class ChangeSetWrapper extends AbstractWrapper
{
	private ITeamRepository repository;
	private IChangeSet toWrap;

	public ChangeSetWrapper(ITeamRepository repo, IChangeSet itemToWrap) 
	{
		super(itemToWrap);
		this.repository = repo;
		// This references the same object as getItem, kept typed as IChangeSet for equality and
		// hashing.
		this.toWrap = itemToWrap;
	}

	/**
	 * Returns the wrapped item as a change set.
	 */
	public IChangeSet getChangeSet() 
	{
		return (IChangeSet) getItem();
	}

	public ITeamRepository getRepository() 
	{
		return repository;
	}

	@Override
	public int hashCode()
	{
		final int PRIME = 31;
		int result = super.hashCode();
		result = PRIME * result + (repository == null ? 0 : repository.hashCode());
		result = PRIME * result + (toWrap == null ? 0 : toWrap.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		// On top of the base identity check, the repository and change set must also be equal.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		final ChangeSetWrapper other = (ChangeSetWrapper) obj;
		if (repository == null)
		{
			if (other.repository != null)
				return false;
		} else if (!repository.equals(other.repository))
			return false;
		if (toWrap == null)
		{
			if (other.toWrap != null)
				return false;
		} else if (!toWrap.equals(other.toWrap))
			return false;
		return true;
	}

	/**
	 * A static utility to convert from a list of ChangeSetWrappers to a list of IChangeSets.
	 * 
	 * @param changeSetWrappers
	 * @return the wrapped change sets
	 */
	static public List<IChangeSet> getChangeSets(Collection<? extends ChangeSetWrapper> changeSetWrappers)
	{
		final List<IChangeSet> result = NewCollection.arrayList();
		// The result follows the iteration order of the input. An empty input gives an empty list.
		for (ChangeSetWrapper next : changeSetWrappers)
		{
			result.add(next.getChangeSet());
		}
		return result;
	}

	/**
	 * A static utility to convert from a list of IChangeSets to a list of
	 * ChangeSetWrappers.
	 * 
	 * @param repo
	 * @param changeSets
	 * @return the wrappers
	 */
	static public List<ChangeSetWrapper> getWrappers(ITeamRepository repo, Collection<? extends IChangeSet> changeSets)
	{
		final List<ChangeSetWrapper> result = NewCollection.arrayList();
		for (IChangeSet next : changeSets)
		{
			result.add(new ChangeSetWrapper(repo, next));
		}
		return result;
	}

	public Object getAdapter(Class adapter)
	{
		if (adapter == IChangeSetHandle.class || adapter == IItemHandle.class)
			return ItemId.forItem(getChangeSet()).toHandle( getRepository() );
		return super.getAdapter(adapter);
	}

}
