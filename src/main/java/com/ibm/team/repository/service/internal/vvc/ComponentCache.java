/*
 * Caches component items by UUID string, fetching the complete item from the repository item
 * service when a key's value is computed. It follows the same steps as ChangeSetCache but uses the
 * component item type. It forwards the inherited noOfComponentsToCache size and two fixed flags to
 * the base cache.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Component;
import com.ibm.team.repository.service.vvc.model.IComponent;

public class ComponentCache extends AbstractComponentHelperCache<String, Component, IRepositoryItemService> {

	private static final String CACHE_NAME = "ComponentCache";
	
	public ComponentCache(ICounterService counterService, IRepositoryItemService service, String summaryGroupName) {
		super(counterService, service, true, noOfComponentsToCache, false, summaryGroupName);
	}
	
	/**
	 * Parses the key with UUID.valueOf, builds an IComponent handle with no state id, fetches it
	 * at the COMPLETE level and casts the result to Component.
	 */
	private Component getComponent(String wrappedHandle, IRepositoryItemService itemService) throws TeamRepositoryException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(new StringBuilder(getCacheName()).append(" getConfiguration: ").append(wrappedHandle).toString());
		}
		IItemHandle handle = IComponent.ITEM_TYPE.createItemHandle(UUID.valueOf(wrappedHandle),null);
		return (Component)itemService.fetchItem(handle,IRepositoryItemService.COMPLETE);
	}

	/**
	 * Base-class hook that produces a key's value from the component UUID string.
	 */
	@Override
	protected Component computeValueForKey(String key, IRepositoryItemService service) throws TeamRepositoryException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(new StringBuilder(getCacheName()).append(" computeValueForKey: ").append(key).toString());
		}
		return getComponent(key, service);
	}

	@Override
	public String getCacheName() {
		return CACHE_NAME;
	}
}
