/*
 * Fills the inherited concept-to-configuration cache for many concepts with a single query,
 * instead of one query per key as computeValueForKey does. Each result row carries its concept, so
 * rows are grouped by concept: the first row for a concept creates and puts a new entry, and later
 * rows are appended to that entry read back from the cache. Lookups such as getVersion are
 * inherited unchanged and read the entries built here.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.ast.IInListValueSource;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseVersionQueryModel;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * This is a version of gathering full storage-configToVersionInfos for the given concepts from the query results directly,
 * instead of method {@link ConceptToConfigurationVersionCache#computeValueForKey(String, IServerQueryService)} computing it for each key/value.
 * The cache is same as {@link ConceptToConfigurationVersionCache}.
 *
 */
public class ConceptToConfigurationVersionCacheForBulk extends ConceptToConfigurationVersionCache {

    public ConceptToConfigurationVersionCacheForBulk(ConfigurationCache configurationCache,
                                              ICounterService counterService, IServerQueryService queryService, String summaryGroupName) {
        // Passes false for the memory-optimization flag, which the public superclass constructor
        // would set to true.
        super(configurationCache, counterService, queryService, summaryGroupName, false); // no memory optimization
    }

    private static final String CACHE_NAME = "BulkConceptToConfigurationVersionCache";

    @Override
    public String getCacheName() {
        return CACHE_NAME;
    }

    /**
     * conceptList starts empty on each call, so the first row of every concept found replaces any
     * entry already cached for it; concepts with no rows get no entry.
     */
    public void bulkLoadCache (List<String> conceptURLs, IServerQueryService queryService) throws TeamRepositoryException {

        HashSet<String> conceptList = new HashSet<String>();

        BaseVersionQueryModel.VersionQueryModel versionRow = BaseVersionQueryModel.VersionQueryModel.ROOT;
        IDataQuery query = IDataQuery.FACTORY.newInstance(versionRow);
        // The concept URLs are streamed from the iterator into an in-list source rather than bound
        // as arguments, which is why queryData receives EMPTY_PARAMETERS.
        query.filter(versionRow.concept()._inLargeList(getConceptStringInputValueSource(conceptURLs.iterator())));
        query.distinct();
        // Newest-first order matters: the inherited getVersion scans a stream's versions and
        // returns the first one older than the baseline.
        query.orderByDsc(versionRow.creationTime());
        // concept is selected at index 5 so rows can be grouped; internal therefore moves to index
        // 6.
        query.select(new ISelectionElement[] {versionRow.configuration().itemId(), versionRow.storage(), versionRow.version(), versionRow.current(), versionRow.creationTime(), versionRow.concept(), versionRow.internal()});

        IDataQueryResult queryResult = queryService.queryData(query, IQueryService.EMPTY_PARAMETERS);
        try {
            if(!queryResult.hasNext()) {
            	return;
            }
            do {
                IDataRow dataRow = queryResult.nextDataRow(); // columns are in the order they are selected
                UUID configItemId = dataRow.getUUID(0);
                String storage = dataRow.getString(1);
                String version = dataRow.getString(2);
                boolean current = dataRow.getBoolean(3);
                Timestamp creationTime = dataRow.getTimestamp(4);
                String concept = dataRow.getString(5);
                boolean internal = dataRow.getBoolean(6);
                if(isStringInternEnabled()){
					version = version.intern();
					storage = storage.intern();
					concept = concept.intern();
				}
                // For rows ordered A, B, A, this puts a new entry for A, puts one for B, then
                // appends the third row to A's entry.
                if(!conceptList.contains(concept)){
                	ConfigToVersionInfos result = new ConfigToVersionInfos();
                	result.add(configItemId, new StorageVersionInfo(storage, version, current, creationTime, internal));
                	this.put(concept, result);
                	conceptList.add(concept);
                } else{
                	ConfigToVersionInfos result = get(concept);
                	result.add(configItemId, new StorageVersionInfo(storage, version, current, creationTime, internal));
                }
            } while(queryResult.hasNext());

        } finally {
            // Closing in finally releases the result even if reading a row throws.
            queryResult.close();
        }
    }


	/**
	 * Wraps the iterator as an in-list source; each element is read once, so the iterator is
	 * consumed by the query.
	 */
	private IInListValueSource<String> getConceptStringInputValueSource(final Iterator<String> it) {

		return new IInListValueSource<String>() {

			public boolean hasNext() {
				return it.hasNext();
			}

			public String next() {
				return it.next();
			}
		};
	}
}
