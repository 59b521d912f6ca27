/*
 * Caches component handles keyed by the component's id attribute, resolved by querying the
 * component query model rather than by UUID. Each computation builds the query, runs it with the
 * id as the only string argument and accepts exactly one matching handle. The inherited
 * noOfComponentsToCache size and two fixed flags go to the base cache at construction.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ComponentHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseComponentQueryModel;

public class ComponentIdCache extends AbstractComponentHelperCache<String, ComponentHandle, IServerQueryService> {

	private static final String CACHE_NAME = "ComponentIdCache";
	
	public ComponentIdCache(ICounterService counterService, IServerQueryService service, String summaryGroupName) {
		super(counterService, service, true, noOfComponentsToCache, false, summaryGroupName);
	}
	
	/**
	 * No match throws ItemNotFoundException, and more than one throws TeamRepositoryException. For
	 * id "c7" with two matching rows, the second hasNext is true and the message is "Too many
	 * components found for c7". The query result is closed in finally on success and on both
	 * throws.
	 */
	private ComponentHandle getComponentHandle(String componentId, IServerQueryService queryService) throws TeamRepositoryException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(new StringBuilder(getCacheName()).append("getComponentHandle for id: ").append(componentId).toString());
		}
		IItemQueryResult queryResult = queryService.queryItems(getItemQueryComponentById(),new String[] { componentId });
		try {
			if (!queryResult.hasNext()) {
				throw new ItemNotFoundException(new StringBuilder("Component not found: ").append(componentId).toString());
			}
			ComponentHandle result = (ComponentHandle)queryResult.nextHandle();
			if (queryResult.hasNext()) {
				throw new TeamRepositoryException(new StringBuilder("Too many components found for ").append(componentId).toString());
			}
			return result;
		}
		finally {
			queryResult.close();
		}
	}
	
	/**
	 * Creates a fresh query on each call over ComponentQueryModel.ROOT, filtered by id equal to
	 * one string parameter supplied through queryItems.
	 */
	private IItemQuery getItemQueryComponentById() {
		BaseComponentQueryModel.ComponentQueryModel arg = BaseComponentQueryModel.ComponentQueryModel.ROOT;
		IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(arg);
		query.filter(arg.id()._eq(query.newStringArg()));
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(new StringBuilder("Using query: ").append(query.toString()).toString());
		}
		return query;
	}
	
	/**
	 * Base-class hook that resolves a key, the component id, through getComponentHandle.
	 */
	@Override
	protected ComponentHandle computeValueForKey(String key, IServerQueryService service) throws TeamRepositoryException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(new StringBuilder(getCacheName()).append(" computeValueForKey: ").append(key).toString());
		}
		return getComponentHandle(key, service);
	}

	@Override
	public String getCacheName() {
		return CACHE_NAME;
	}
}
