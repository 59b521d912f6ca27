/*
 * Returns, one per next() call, the items reached from a source item through the link type and
 * direction resolved for the source type and field. The first call opens a LinksResultIterator on
 * the link service. Each linked handle either becomes a bare item carrying only its item and state
 * ids, or is fetched with the requested fields. Handles that fetch to null are skipped. At the end
 * the iterator is closed and cleared, so a further call reopens it.
 */
package com.ibm.team.reports.service.rest;

import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;
import com.ibm.team.reports.service.rest.exceptions.InternalRepositoryException;
import com.ibm.team.reports.service.rest.internal.EObjectResourceSet;
import com.ibm.team.reports.service.rest.internal.util.LinksResultIterator;
import com.ibm.team.reports.service.rest.internal.util.ResourceUtil;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Item;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * A resource set which represents a list of EObjects linked to a RepositoryItem (link types 
 * are defined in the link model), as vnd resources 
 */

public final class ItemLinksResourceSet extends EObjectResourceSet
{
	private final IItemType sourceType;
	private final IItemHandle item;
	private final IFieldDefinition field;
	private IResultIterator<IItemHandle> iterator = null;
	

	public ItemLinksResourceSet(IRepositoryResource resource, IItemType sourceType, IItemType targetType, IFilter filter,
			List<IFieldDefinition> fields, IItemHandle item, IFieldDefinition field) throws ResourceErrorMessageException
	{
		// No modifiedSince restriction applies to links, and the set is always treated as nested.
		super(resource, targetType, filter, fields, null, true);
		this.sourceType = sourceType;
		this.item = item;
		this.field = field;
	}

	
	public boolean next() throws ResourceErrorMessageException
	{
		try
		{
			IRepositoryResource resource = getResource();
			
			eObject = null;
			if (iterator == null)
			{
				// Link type and direction both depend on the source type paired with the field
				// that named the link.
				iterator = new LinksResultIterator(resource.getLinkService(), 
						item, resource.getLinkType(sourceType, field), resource.getLinkDirection(sourceType, field));
			}
			
			do
			{
				if (iterator.hasNext()) 
				{
					final IItemHandle itemHandle = iterator.next();
					
					// if target type is hidden model and in a different namespace then populate the item and state ids
					if (ResourceUtil.isHidden(type) && !getResource().getComponentId().equals(type.getNamespaceURI()))
					{
						// For a hidden type owned by another component, only the ids are filled in
						// and nothing is fetched, so other fields stay unset.
						Item item = (Item)itemHandle.getItemType().createItem();
						item.setItemId(itemHandle.getItemId());
						item.setStateId(itemHandle.getStateId());
						eObject = (EObject)item;
						return true;
					}
					
					// A null fetch result keeps eObject null, and the loop moves on to the next
					// handle.
					eObject = (EObject)fetchItem(itemHandle, fields);
				}
				else
				{
					// Closed before being dropped, so the link query is released when iteration
					// ends.
					iterator.close();
					iterator = null;
					return false;
				}
			}
			while (eObject == null);
		
			return true;
		}
		catch (TeamRepositoryException e)
		{
			throw new InternalRepositoryException(e, item);
		}
	}
}
