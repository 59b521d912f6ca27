/*
 * Base for adaptable wrappers around one shared, non-null repository item, where each subclass
 * supplies the repository. Equality needs the same runtime class, equal repository URIs and the
 * identical item instance, and hashing combines the item id with the URI. groupByRepository
 * buckets any collection of wrappers by the repository of each one.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.filesystem.ui.item.Repositories;
import com.ibm.team.foundation.rcp.core.IModelAccessor;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.rcp.common.collection.CollectionUtil;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.PlatformObject;

/**
 * Base class for adaptable wrappers around a shared repository item.
 */
abstract public class AbstractWrapper extends PlatformObject implements IModelAccessor
{
	/**
	 * Set once in the constructor and never null afterwards.
	 */
	private IItem itemToWrap;

	public AbstractWrapper( IItem itemToWrap )
	{
		// A null item is rejected, then Repositories.assertShared checks the item before it is
		// stored.
		Assert.isLegal( itemToWrap != null );
		Repositories.assertShared( itemToWrap );
		this.itemToWrap = itemToWrap;
	}

	abstract public ITeamRepository getRepository();

	public final IItem getItem()
	{
		return itemToWrap;
	}

	public Object getModelInstance()
	{
		return getItem();
	}

	/**
	 * Items are compared with ==, so two wrappers over separately fetched copies of the same item
	 * are unequal even when their repository URIs match.
	 */
	@Override
	public boolean equals( Object obj )
	{
		if( obj == null )
			return false;
		if( getClass() != obj.getClass() )
			return false;
		final AbstractWrapper other = (AbstractWrapper)obj;
		final IItem otherItem = other.getItem();
		final IItem thisItem = getItem();
		if( !other.getRepository().getRepositoryURI().equals( getRepository().getRepositoryURI() ) )
			return false;
		if( thisItem == otherItem )
			return true;
		else
			return false;
	}

	@Override
	public int hashCode()
	{
		final IItem item = getItem();
		// Identical items share an item id, so equal wrappers always get equal hashes from this
		// item-id hash XORed with the repository URI hash.
		return (item == null ? 0 : item.getItemId().hashCode()) ^ getRepository().getRepositoryURI().hashCode();
	}

	/**
	 * Static utility to group a list of wrappers by their repositories
	 * 
	 * @param wrappers to group
	 * @return a Map from a Repository to a list of wrappers
	 */
	public static <T extends AbstractWrapper> Map<ITeamRepository, List<T>> groupByRepository( Collection<T> wrappers )
	{
		// Wrappers whose getRepository returns the same key go into one list, and an empty
		// collection gives an empty map.
		final Map<ITeamRepository, List<T>> result = NewCollection.hashMap();
		for( final T next : wrappers )
		{
			ITeamRepository repo = next.getRepository();
			CollectionUtil.addToMapOfLists( result, repo, next );
		}
		return result;
	}
}
