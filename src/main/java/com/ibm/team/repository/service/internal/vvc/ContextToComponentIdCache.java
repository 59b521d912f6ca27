/*
 * Caches, per project area UUID, the ids of the components that belong to that project area. A
 * static initializer reads the capacity system property once, floors it at 50 and logs it. On a
 * cache miss, computeValueForKey runs a data query filtered on the component's projectAreaId that
 * selects only the component id, and collects each id as a string.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseComponentQueryModel;

import java.util.ArrayList;
import java.util.Collection;

public class ContextToComponentIdCache extends AbstractHelperCache<UUID, Collection<String>, IServerQueryService>{

	private static final String CACHE_NAME = "ContextToComponentIdCache"; //$NON-NLS-1$
	private static final String NUM_OF_CONTEXTS_TO_CACHE = "com.ibm.team.repository.service.internal.vvc.noOfContextsToCache"; //$NON-NLS-1$
	private static Integer noOfContextsToCache;

	static {
		// The Number of contexts cached defaults to 50
		int configValue = Integer.parseInt(System.getProperty(NUM_OF_CONTEXTS_TO_CACHE, "50")); //$NON-NLS-1$
		// Example: a property of 10 gives 50, while 200 is kept.
		if (configValue < 50) {
			ContextToComponentIdCache.noOfContextsToCache = 50;
		}
		else{
			ContextToComponentIdCache.noOfContextsToCache = configValue;
		}
		
		if (LOGGER.isInfoEnabled())
		{
			LOGGER.info("ContextToComponentIdCache/" + NUM_OF_CONTEXTS_TO_CACHE + " = " + ContextToComponentIdCache.noOfContextsToCache); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public ContextToComponentIdCache(ICounterService counterService, IServerQueryService queryService, String summaryGroupName){
		super(counterService, queryService, true, ContextToComponentIdCache.noOfContextsToCache, false, summaryGroupName);
	}

	@Override
	public String getCacheName() {
		return CACHE_NAME;
	}

	@Override
	protected Collection<String> computeValueForKey(UUID projectAreaId,
			IServerQueryService queryService) throws TeamRepositoryException {
		
		// query for components that are a member of this project area
		BaseComponentQueryModel.ComponentQueryModel componentModel = BaseComponentQueryModel.ComponentQueryModel.ROOT;
		IDataQuery query = IDataQuery.FACTORY.newInstance(componentModel);
		query.filter(componentModel.projectAreaId()._eq(query.newUUIDArg()));
		query.select(componentModel.id());

		Collection<String> components = new ArrayList<String>();
		// The single UUID argument binds to the projectAreaId filter. The result is closed in the
		// finally block even if reading a row fails.
		IDataQueryResult queryResult = queryService.queryData(query, new Object[]{projectAreaId});
		try {
			while (queryResult.hasNext()){
				IDataRow row = queryResult.nextDataRow();
				// Column 0 is the component id, the only column selected.
				String id = row.getString(0);
				// When interning is enabled, equal ids in different cached collections share one
				// String instance.
				if (isStringInternEnabled()) {
					id = id.intern();
				}
				components.add(id);
			}
		} finally {
			queryResult.close();
		}
		
		// A project area with no components yields null rather than an empty collection, so
		// callers must check for null.
		return (components.size() == 0) ? null: components;
	}

}
