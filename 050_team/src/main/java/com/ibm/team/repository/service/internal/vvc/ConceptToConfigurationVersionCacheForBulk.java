/*
 * Fills the inherited concept-to-configuration-version cache for a whole list of concept URLs with
 * a single query, rather than one lookup per concept. bulkLoadCache filters a version query by the
 * concept list, turns each row into a VersionInfoInternal, and groups these per concept in a
 * ConfigToVersionInfos keyed by configuration item id, stored through put. The concept list
 * reaches the query through an IInListValueSource that wraps the list's iterator. The constructor
 * passes its services to the superclass with the last argument fixed to false.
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
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseVersionQueryModel;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Cache used for bulk loading of concept to configuration version mappings.
 */
public class ConceptToConfigurationVersionCacheForBulk extends ConceptToConfigurationVersionCache {

    /**
     * Name returned by getCacheName for this bulk variant.
     */
    private static final String CACHE_NAME = "BulkConceptToConfigurationVersionCache"; //$NON-NLS-1$

    /**
     * Bulk load cache constructor
     * 
     * @param configurationCache
     */
    public ConceptToConfigurationVersionCacheForBulk(ConfigurationCache configurationCache, ICounterService counterService,
                    IServerQueryService queryService,
                    IComponentMetadataProviderManagerService providerManagerService, String summaryGroupName)
    {
        super(configurationCache, counterService, queryService, providerManagerService, summaryGroupName, false);
    }

    @Override
    public String getCacheName() {
        return CACHE_NAME;
    }

    /**
     * Loads the version mappings of the given concepts into the cache.
     * 
     * @param conceptURLs - the concept URLs to load
     * @param service - the query service used to read the versions
     * @throws TeamRepositoryException
     */
    public void bulkLoadCache(List<String> conceptURLs, IServerQueryService service) throws TeamRepositoryException {
        // Tracks concepts seen in this call. Only the first row for a concept creates a new group,
        // which replaces any entry already cached under that concept; later rows are appended to
        // that group.
        HashSet<String> processedConcepts = new HashSet<String>();

        BaseVersionQueryModel.VersionQueryModel model = BaseVersionQueryModel.VersionQueryModel.ROOT;
        IDataQuery query = IDataQuery.FACTORY.newInstance(model);
        // The filter reads the concept URLs through the iterator adapter below, not from a fixed
        // array.
        query.filter(model.concept()._inLargeList(getConceptStringInputValueSource(conceptURLs.iterator())));
        query.distinct();
        // Newest rows come first, so each concept's group receives its versions from latest
        // creation time to oldest.
        query.orderByDsc(model.creationTime());
        // The column order here fixes the indices read from each row below, from 0 for the
        // configuration item id up to 8 for ignored. Adding or reordering columns means changing
        // those getters to match.
        query.select(new ISelectionElement[] { model.configuration().itemId(),
                                               model.storage(),
                                               model.version(),
                                               model.current(),
                                               model.creationTime(),
                                               model.concept(),
                                               model.internal(),
                                               model.itemId(),
                                               model.ignored() });

        IDataQueryResult queryResult = service.queryData(query, IQueryService.EMPTY_PARAMETERS);

        try {

            // Returning from inside the try still runs the finally block, so the result is closed
            // even when no row matches.
            if (!queryResult.hasNext()) {
                return;
            }

            do {

                IDataRow dataRow = queryResult.nextDataRow();
                UUID configItemId = dataRow.getUUID(0);
                String storage = dataRow.getString(1);
                String version = dataRow.getString(2);
                boolean current = dataRow.getBoolean(3);
                Timestamp creationTime = dataRow.getTimestamp(4);
                String concept = dataRow.getString(5);
                boolean internal = dataRow.getBoolean(6);
                UUID itemId = dataRow.getUUID(7);
                boolean ignored = dataRow.getBoolean(8);

                // Interning lets equal version, storage and concept strings from different rows
                // share a single instance in the cache.
                if (isStringInternEnabled()) {
                    version = version.intern();
                    storage = storage.intern();
                    concept = concept.intern();
                }

                // Example: rows (c1, cfgA) then (c1, cfgB) give one put for c1 with cfgA, then
                // cfgB is added to the same group through get.
                if (!processedConcepts.contains(concept)) {
                    ConfigToVersionInfos result = new ConfigToVersionInfos();
                    result.add(configItemId, new VersionInfoInternal(version, storage, creationTime, itemId, internal, ignored, current));
                    this.put(concept, result);
                    processedConcepts.add(concept);
                } else {
                    get(concept).add(configItemId, new VersionInfoInternal(version, storage, creationTime, itemId, internal, ignored, current));
                }
            } while (queryResult.hasNext());
        } finally {
            queryResult.close();
        }
    }

    /**
     * Wraps the concept URLs in an IInListValueSource.
     */
    private IInListValueSource<String> getConceptStringInputValueSource(final Iterator<String> it) {
        // Each hasNext and next goes straight to the given iterator, so the source can be read
        // only once and shares its position with any other user of that iterator.
        return new IInListValueSource<String>() {

            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public String next() {
                return it.next();
            }
        };
    }
}
