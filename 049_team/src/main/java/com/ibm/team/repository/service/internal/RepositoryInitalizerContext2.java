/*
 * Saves items during repository initialization under caller-chosen ids and records each id's
 * string form in a static set. Both add methods set the sentinel UUID as the item id before
 * saving. The id is recorded only after saveItem returns, so a save that throws leaves no entry.
 * The set is shared by every instance of this class, and getItemsCreated returns that live set
 * rather than a copy.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.service.IRepositoryInitializerContext;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.Collection;
import java.util.HashSet;

public class RepositoryInitalizerContext2 implements IRepositoryInitializerContext
{

	private IRepositoryItemService trueService;
	private static final Collection itemIdsCreated = new HashSet();

	public RepositoryInitalizerContext2(IRepositoryItemService trueService, String componentId)
	{
		this.trueService = trueService;
	}

	public void addNewAuditable(Auditable newItem, UUID sentinel) throws TeamRepositoryException
	{
		newItem.setItemId(sentinel);
		trueService.saveItem(newItem);
		storeItemCreated(sentinel);
	}

	public void addNewSimpleItem(SimpleItem newItem, UUID sentinel) throws TeamRepositoryException
	{
		newItem.setItemId(sentinel);
		trueService.saveItem(newItem);
		storeItemCreated(sentinel);
	}

	private void storeItemCreated(UUID itemID)
	{
		itemIdsCreated.add(itemID.getUuidValue());
	}

	public static Collection getItemsCreated()
	{
		return itemIdsCreated;
	}
}
