/*
 * Resolves a storage key to its storage concept by querying version data, with results held by the
 * inherited helper cache under the name that getCacheName returns.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseVersionQueryModel;

/**
 * 	Maps from a storage key to the storage concept for the storage key.
 */
public class StorageConceptCache extends AbstractConfigurationHelperCache<String,String,IServerQueryService>{

	private static final String CACHE_NAME = "StorageConceptCache"; //$NON-NLS-1$
	
	public  StorageConceptCache(ICounterService counters,IServerQueryService queryService, 
			String summaryGroupName){
		// The fourth argument is the product of the inherited noOfVersionsToCache and
		// noOfConfigsToCache. The public constructor always passes true for enableMemoryOpt, while
		// the protected one lets subclasses choose.
		super(counters,queryService,false,noOfVersionsToCache * noOfConfigsToCache,true,summaryGroupName);
	}
	
	protected  StorageConceptCache(ICounterService counters,
			IServerQueryService queryService,String summaryGroupName,boolean enableMemoryOpt){
		super(counters,queryService,false,noOfVersionsToCache * noOfConfigsToCache,enableMemoryOpt,summaryGroupName);
	}
	
	@Override
	protected String computeValueForKey(String key, IServerQueryService context) throws TeamRepositoryException {
		// The query matches version rows whose storage equals the single string argument, keeps
		// only distinct concepts and stops after one row. A key tied to several concepts therefore
		// yields just one of them.
		final BaseVersionQueryModel.VersionQueryModel model = BaseVersionQueryModel.VersionQueryModel.ROOT;
    	IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);
    	query.filter(model.storage()._eq(query.newStringArg()));
    	query.select(model.concept());
    	query.distinct();
    	query.setResultLimit(1);
    	IDataQueryResult queryResult = context.queryData(query, new Object[]{key});
    	try {
    		// When no version matches, the result is null. The finally block closes the result on
    		// both return paths, and also if reading the row throws.
    		if (!queryResult.hasNext()){
    			return null;
    		}
    		String concept = queryResult.nextDataRow().getString(0);
    		return concept;
    	} finally {
    		queryResult.close();
    	}
	}

	@Override
	public String getCacheName() {
		return CACHE_NAME;
	}

 
}
