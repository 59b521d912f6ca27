/*
 * Resolves concepts for many storage URIs with one query instead of one query per key, writing
 * every returned storage-to-concept pair into the inherited cache and returning the concepts in
 * row order. The input elements are streamed lazily into an in-list filter, optionally rewritten
 * by a URI converter first. This variant passes false for memory optimisation through the
 * protected parent constructor.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.ast.IInListValueSource;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseVersionQueryModel;
import com.ibm.team.repository.service.vvc.IQueryFilterExecutorBulkElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StorageConceptCacheForBulk extends StorageConceptCache {
	
	private final static String CACHE_NAME = "BulkStorageConceptCache";
	
	public StorageConceptCacheForBulk(ICounterService counterService, IServerQueryService queryService,
			String summaryGroupName) {
		super(counterService, queryService, summaryGroupName, false);
	}

	protected List<String> bulkLoadCache(List<IQueryFilterExecutorBulkElement> storageUrls,
			IServerQueryService contextObj, IVVCUriConverter converter) throws TeamRepositoryException {
		ArrayList<String> results = new ArrayList<String>();
		// An empty input skips the query entirely and returns an empty list.
		if(storageUrls.isEmpty())
			return results;
		BaseVersionQueryModel.VersionQueryModel modelObj = BaseVersionQueryModel.VersionQueryModel.ROOT;
		IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(modelObj);
		query.filter(
				modelObj.storage()._inLargeList(getStorageStringInputValueSource(storageUrls.iterator(), converter)));
	    // Selection order fixes the row layout read below: column 0 is the concept and column 1 is
	    // the storage.
	    query.select(new ISelectionElement[] { modelObj.concept(), modelObj.storage() });
		// No parameters are needed because the storage values travel inside the in-list source.
		IDataQueryResult queryResult = contextObj.queryData(query, IQueryService.EMPTY_PARAMETERS);

		try {
		    while (queryResult.hasNext()) {
		      // retrieve the next row of results
		      IDataRow dataRow = queryResult.nextDataRow();
		      String concept = dataRow.getString(0);
		      String storageUrl = dataRow.getString(1);
		      // Entries are keyed by the storage read back from the row, so storages with no rows
		      // are never cached. There is no distinct here, so the returned list may hold repeats
		      // and its length need not match the input.
		      put(storageUrl, concept);		      
		      results.add(concept);
		    }
		    return results;
		} 
		finally {
		    queryResult.close();
		}
	}
	
	@Override
	public String getCacheName() {
		return CACHE_NAME;
	}
	
	/**
	 * The returned source reads the shared iterator once, so it can feed only a single query.
	 */
	private IInListValueSource<String> getStorageStringInputValueSource( final Iterator<IQueryFilterExecutorBulkElement> it, final IVVCUriConverter converter)
	{
		return new IInListValueSource<String>()
		{
			public boolean hasNext()
			{
				return it.hasNext();
			}

			public String next() throws TeamRepositoryException
			{
				IQueryFilterExecutorBulkElement element = it.next();
				// A null element passes through as a null list value rather than failing.
				if(element == null) {
					return null;
				}
				String uri = element.getStorageURI();
				// Without a converter the element's storage URI is used unchanged.
				if(converter != null) {
					uri = converter.getVVCRelatedUri(uri);
				}
				return uri;
			}
		};
	}

}
