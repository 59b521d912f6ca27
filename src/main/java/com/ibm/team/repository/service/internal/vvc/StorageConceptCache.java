/*
 * Looks up the concept recorded on version rows for a given storage string, as the
 * value-computation step of a cache keyed and valued by strings, with the server query service
 * supplied as the context object. Each lookup runs one parameterised query and closes its result
 * before returning.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseVersionQueryModel;

public class StorageConceptCache extends AbstractConfigurationHelperCache<String, String, IServerQueryService> {

	private static final String CACHE_NAME = "StorageConceptCache";
	
	public StorageConceptCache(ICounterService counterService, IServerQueryService queryService, String summaryGroupName) {
		// The capacity is the product of two inherited sizing values, and the public constructor
		// fixes the memory-optimisation flag to true.
		super(counterService, queryService, false, noOfVersionsToCacheInAConfig * noOfConfigsToCache, true, summaryGroupName);
	}
	
	/**
	 * Lets subclasses choose the memory-optimisation flag while keeping the same capacity.
	 */
	protected StorageConceptCache(ICounterService counterService, IServerQueryService queryService,
			 String summaryGroupName, boolean enableMemoryOpt) {
		super(counterService, queryService, false, noOfVersionsToCacheInAConfig * noOfConfigsToCache, enableMemoryOpt, summaryGroupName);
	}

	@Override
	protected String computeValueForKey(String storage, IServerQueryService contextObj)
			throws TeamRepositoryException {
		BaseVersionQueryModel.VersionQueryModel modelObj = BaseVersionQueryModel.VersionQueryModel.ROOT;
		IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(modelObj);
		// The storage value is bound through a string argument rather than embedded, so the same
		// query shape serves every key.
		query.filter(modelObj.storage()._eq(query.newStringArg()));
		query.select(modelObj.concept());
		query.distinct();
		// Distinct with a limit of one means only the first concept found is used, even if a
		// storage has rows with several concepts.
		query.setResultLimit(1);
		
		IDataQueryResult queryResult = contextObj.queryData(query, new Object[] {storage});
		try
		{
			// A storage with no version rows yields null instead of throwing.
			if (!queryResult.hasNext())
				return null;

			String concept = queryResult.nextDataRow().getString(0);
			return concept;
		}
		finally
		{
			// Closing in finally releases the result even when reading the row fails.
			queryResult.close();
		}
	}

	@Override
	public String getCacheName() {
		return CACHE_NAME;
	}

}
