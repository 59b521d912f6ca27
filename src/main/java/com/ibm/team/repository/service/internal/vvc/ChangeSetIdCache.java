/*
 * Caches change set handles keyed by the change set's id attribute, found through a query on the
 * change set query model rather than by UUID. To compute a value, it builds the query, runs it
 * with the id as its single string argument and accepts exactly one matching handle. Construction
 * forwards the inherited noOfChangeSetsToCache size and two fixed flags to the base cache.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSetHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseChangeSetQueryModel;

public class ChangeSetIdCache extends AbstractChangeSetHelperCache<String, ChangeSetHandle, IServerQueryService> {

	private static final String CACHE_NAME = "ChangeSetIdCache";
	
	public ChangeSetIdCache(ICounterService counterService, IServerQueryService service, String summaryGroupName) {
		super(counterService, service, true, noOfChangeSetsToCache, false, summaryGroupName);
	}
	
	/**
	 * Requires exactly one match. None throws ItemNotFoundException, and a second match throws
	 * TeamRepositoryException; for example, id "cs1" returning two rows fails with "Too many
	 * changesets found for cs1". The finally block closes the result on every path, including
	 * those throws.
	 */
	private ChangeSetHandle getChangeSetHandle(String changeSetId, IServerQueryService queryService) throws TeamRepositoryException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(new StringBuilder(getCacheName()).append("getChangeSetHandle for id: ").append(changeSetId).toString());
		}
		IItemQueryResult queryResult = queryService.queryItems(getItemQueryChangeSetById(),new String[] { changeSetId });
		try {
			if (!queryResult.hasNext()) {
				throw new ItemNotFoundException(new StringBuilder("ChangeSet not found: ").append(changeSetId).toString());
			}
			ChangeSetHandle result = (ChangeSetHandle)queryResult.nextHandle();
			if (queryResult.hasNext()) {
				throw new TeamRepositoryException(new StringBuilder("Too many changesets found for ").append(changeSetId).toString());
			}
			return result;
		}
		finally {
			queryResult.close();
		}
	}
	
	/**
	 * Built anew on each call as a query over ChangeSetQueryModel.ROOT, filtered by id equal to
	 * one string parameter, which queryItems fills from its argument array.
	 */
	private IItemQuery getItemQueryChangeSetById() {
		BaseChangeSetQueryModel.ChangeSetQueryModel arg = BaseChangeSetQueryModel.ChangeSetQueryModel.ROOT;
		IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(arg);
		query.filter(arg.id()._eq(query.newStringArg()));
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(new StringBuilder("Using query: ").append(query.toString()).toString());
		}
		return query;
	}
	
	/**
	 * Base-class hook for producing the value of a key, where the key is the id queried above.
	 */
	@Override
	protected ChangeSetHandle computeValueForKey(String key, IServerQueryService service) throws TeamRepositoryException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(new StringBuilder(getCacheName()).append(" computeValueForKey: ").append(key).toString());
		}
		return getChangeSetHandle(key, service);
	}

	@Override
	public String getCacheName() {
		return CACHE_NAME;
	}
}
