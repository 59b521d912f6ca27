/*
 * Caches change set items by their UUID string. To compute a value it turns the string into a
 * change set item handle and fetches the complete item from the repository item service.
 * Construction forwards the inherited noOfChangeSetsToCache size and two fixed flags to the base
 * cache, together with the counter service and summary group.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet;

public class ChangeSetCache extends AbstractChangeSetHelperCache<String, ChangeSet, IRepositoryItemService> {

	private static final String CACHE_NAME = "ChangeSetCache";
	
	public ChangeSetCache(ICounterService counterService, IRepositoryItemService service, String summaryGroupName) {
		super(counterService, service, true, noOfChangeSetsToCache, false, summaryGroupName);
	}
	
	/**
	 * Parses the string with UUID.valueOf, wraps it in a handle with no state id, fetches the item
	 * at the COMPLETE level and casts it to ChangeSet.
	 */
	private ChangeSet getChangeSet(String wrappedHandle, IRepositoryItemService itemService) throws TeamRepositoryException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(new StringBuilder(getCacheName()).append(" getChangeSet: ").append(wrappedHandle).toString());
		}
		IItemHandle handle = ChangeSet.ITEM_TYPE.createItemHandle(UUID.valueOf(wrappedHandle),null);
		return (ChangeSet)itemService.fetchItem(handle,IRepositoryItemService.COMPLETE);
	}

	/**
	 * Base-class hook for producing the value of a key, where the key is the change set UUID
	 * string.
	 */
	@Override
	protected ChangeSet computeValueForKey(String key, IRepositoryItemService service) throws TeamRepositoryException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(new StringBuilder(getCacheName()).append(" computeValueForKey: ").append(key).toString());
		}
		return getChangeSet(key, service);
	}

	@Override
	public String getCacheName() {
		return CACHE_NAME;
	}
}
