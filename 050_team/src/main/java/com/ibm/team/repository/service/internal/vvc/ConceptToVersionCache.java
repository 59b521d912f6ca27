/*
 * Maps concept strings to the version and storage that one configuration resolves them to. It
 * fills the base cache either lazily, one concept at a time through computeValueForKey, or in bulk
 * through the prePopulate methods. In ordinary mode it reads the configuration's current versions.
 * In baseline mode it reads the parent configuration's versions created no later than the
 * baseline's creation time, and lookups that find nothing here fall back to the caches that the
 * VVCCacheManager holds for an ancestor list computed once in the constructor. A private marker
 * value stands for "no version" inside the cache and is turned back into null before get returns.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseVersionQueryModel.VersionQueryModel;
import com.ibm.team.repository.service.vvc.IVVCConfigurationCacheService;
import com.ibm.team.repository.service.vvc.IVVCConfigurationCacheService.VersionAndStorage;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class ConceptToVersionCache  extends AbstractConfigurationHelperCache<String, IVVCConfigurationCacheService.VersionAndStorage, IServerQueryService> {

	private static final String CACHE_NAME = null ;
	private List<Configuration> ancestorBaselines=null;
	private VVCCacheManager manager = null;
	private boolean isConfigurationBaseline = false;
	private Configuration configuration=null;
	/**
	 * Compared by reference only, so just this instance means "not found"; any other
	 * VersionAndStorage, even one built with the same strings, counts as a real value.
	 */
	private static VersionAndStorage VERSION_NOT_FOUND_MARKER= new VersionAndStorage("<notfound>", "<notfound>");
	private CacheCounterHandler handlerForConceptToVersionCache=null;
	Logger LOGGER_CONCEPT_TO_VERSION = Logger.getLogger(ConceptToVersionCache.class);
	
	public ConceptToVersionCache(Configuration configurationId, boolean isConfigurationBaseline,VVCCacheManager manager, CacheCounterHandler handlerForConceptToVersionCache) throws TeamRepositoryException {
		super(null, manager.getServerQueryService(), false, 0, false, null);
		
		this.configuration=configurationId;
		this.manager=manager;
		this.isConfigurationBaseline=isConfigurationBaseline;
		this.handlerForConceptToVersionCache = handlerForConceptToVersionCache;
		if (this.isConfigurationBaseline){
			// The ancestor list is built once here and never refreshed; getInBaseline walks it in
			// this order on every miss.
			ancestorBaselines=getBaselineAncestors(configurationId);
			if (ancestorBaselines!=null && !ancestorBaselines.isEmpty()){
				if (LOGGER_CONCEPT_TO_VERSION.isDebugEnabled()){
					LOGGER_CONCEPT_TO_VERSION.debug("***************ConceptToVersionCache Constructor For Baselines***************");
					LOGGER_CONCEPT_TO_VERSION.debug("Baseline is = "+configurationId.getId());
				for (Configuration config : ancestorBaselines){
					LOGGER_CONCEPT_TO_VERSION.debug("Ancestor Baseline is = "+config.getId());
				}
				}
		}
	 }
	}


	@Override
	public String getCacheName() {
		return CACHE_NAME;
	}

	/**
	 * Baseline instances search their ancestors when this cache has no real value; in both modes
	 * the marker left by computeValueForKey is mapped to null, so callers never see it.
	 */
	@Override
	public VersionAndStorage get(String key) throws TeamRepositoryException {
		VersionAndStorage value = null;
		if (isConfigurationBaseline){
			value=getInBaseline(key);
		}	
		else{
		value = super.get(key);
		}
		if (value == VERSION_NOT_FOUND_MARKER)
            return null;
		return value;
	}
	
	/**
	 * Returns a real hit from this cache first, otherwise asks each ancestor's cache in list order
	 * and returns the first non-null result. Ancestor caches go through the public get, which
	 * already turns their marker into null, so a marker reaches the caller only from this cache's
	 * own lookup, for example when the ancestor list is empty, and get then maps it to null.
	 */
	private VersionAndStorage getInBaseline(String key) throws TeamRepositoryException{
		
		VersionAndStorage version = super.get(key);
		if (version!=null && version!=VERSION_NOT_FOUND_MARKER)
			return version;
		for (Configuration config : ancestorBaselines){
			ConceptToVersionCache versionCache = manager.getConceptToVersionCache(config);
			if (versionCache!=null){
				version = versionCache.get(key);
				if (version!=null)
					return version;
			}	
		}
		return version;
			
	}
	
	/**
	 * Picks the bulk query and its arguments by mode, in the order of the query's placeholders:
	 * the configuration alone in ordinary mode, or the parent configuration then the baseline
	 * creation time in baseline mode. The row limit is the inherited noOfVersionsToCache.
	 */
	private long internalPopulateCache(StorageConceptCache storageConceptCache, IServerQueryService service) throws TeamRepositoryException {
		IDataQuery query = isConfigurationBaseline ? getDataQueryBaseline() : getDataQueryConfiguration();
		query.setResultLimit(noOfVersionsToCache);
		Object[] queryParams = null;
		if (isConfigurationBaseline){
			queryParams = new Object[]{configuration.getParent(), configuration.getCreationTime()};
		}else{
		 queryParams = new Object[]{configuration};
		}
		return doGet(query,queryParams, storageConceptCache,service);
	}

	/**
	 * Same bulk load as prePopulateCache, but it also records each row's storage-to-concept pair
	 * in the given StorageConceptCache.
	 */
	public long prePopulateCacheIncludingStorageConceptCache(StorageConceptCache storageConceptCache, IServerQueryService service) throws TeamRepositoryException{
		return internalPopulateCache(storageConceptCache,service);
	}

	public long prePopulateCache(IServerQueryService service) throws TeamRepositoryException {
		return internalPopulateCache(null,service);
	}

	private IDataQuery getDataQueryConfiguration() {
		VersionQueryModel model = VersionQueryModel.ROOT;
		IDataQuery query = (IDataQuery)IDataQuery.FACTORY.newInstance(model);
		final IPredicate filter =
		model.configuration()._eq(query.newItemHandleArg()) // Configuration
		._and(model.current()._isTrue()); // current versions
		query.filter(filter);
		query.select(new ISelectionElement[]{
		model.concept(), // Concept
		model.version(), // Version
		model.storage(), // Storage
		model.creationTime(), // creationTime of version
		model.itemId(),
		});
		return query;
	}

	/**
	 * Rows come newest first, and doGet stores them with putIfAbsent, so the first row for each
	 * concept wins. For example, a concept with versions created at t1 < t2, both before the
	 * baseline time, yields t2 then t1, and the cache keeps t2.
	 */
	private IDataQuery getDataQueryBaseline() {
		VersionQueryModel model = VersionQueryModel.ROOT;
		IDataQuery query = (IDataQuery)IDataQuery.FACTORY.newInstance(model);
		final IPredicate filter =
		model.configuration()._eq(query.newItemHandleArg()) // Configuration
		._and(model.creationTime()._ltOrEq(query.newDateTimeArg())); // versions created up to the baseline
		query.filter(filter);
		query.distinct();
		query.orderByDsc(model.creationTime());
		query.select(new ISelectionElement[]{
				model.concept(), // Concept
				model.version(), // Version
				model.storage(), // Storage
				model.creationTime(), // creationTime of version
				model.itemId(),
		});
		return query;
	}

	/**
	 * Single-concept form of the baseline query; with the limit of 1 set in computeValueForKey,
	 * the descending order picks the latest version created at or before the baseline time.
	 */
	private IDataQuery getDataQueryWithKnownBaselineAndConcept() {
		VersionQueryModel model = VersionQueryModel.ROOT;
		IDataQuery query = (IDataQuery)IDataQuery.FACTORY.newInstance(model);
		final IPredicate filter = 
				model.configuration()._eq(query.newItemHandleArg())
				._and(model.concept()._eq(query.newStringArg())
						._and(model.creationTime()._ltOrEq(query.newDateTimeArg())));
		query.filter(filter);
		query.distinct();
		query.orderByDsc(model.creationTime());
		query.select(new ISelectionElement[]{
				model.version(), // Version
				model.storage(), // Storage
				model.creationTime(), // creationTime of version
				model.itemId(),
		});
		return query;
	}

	/**
	 * Selects only the concept column, for getActiveConcepts.
	 */
	private IDataQuery getDataQueryConfigurationActiveConcepts() {
		VersionQueryModel model = VersionQueryModel.ROOT;
		IDataQuery query = (IDataQuery)IDataQuery.FACTORY.newInstance(model);
		final IPredicate filter =
		model.configuration()._eq(query.newItemHandleArg()) // Configuration
		._and(model.current()._isTrue()); // current versions
		query.filter(filter);
		query.select(new ISelectionElement[]{model.concept()});
		return query;
	}

	private IDataQuery getDataQueryWithKnownConfigurationAndConcept() {
		VersionQueryModel model = VersionQueryModel.ROOT;
		IDataQuery query = (IDataQuery)IDataQuery.FACTORY.newInstance(model);
		final IPredicate filter = model.configuration()._eq(query.newItemHandleArg()) // Configuration
			._and(model.concept()._eq(query.newStringArg()))
			._and(model.current()._isTrue()); 
		query.filter(filter);
		query.select(new ISelectionElement[]{
			model.version(), // Version
			model.storage(), // Storage
			model.creationTime(), // creationTime of version
			model.itemId(),
				});
		return query;
	}
      /**
       * Resolves one concept that the base cache has no entry for. The parameters line up with the
       * chosen query's placeholders: parent, concept and creation time for a baseline, or
       * configuration and concept otherwise. When no row matches it returns the marker rather than
       * null, which gives the base cache a non-null value for an unknown concept.
       */
      @Override
      protected VersionAndStorage computeValueForKey(String key, IServerQueryService service) throws TeamRepositoryException {
        VersionAndStorage result = null;
        IDataQuery query = isConfigurationBaseline ? getDataQueryWithKnownBaselineAndConcept() : getDataQueryWithKnownConfigurationAndConcept();
        Object[] queryParams =  isConfigurationBaseline ? new Object[]{configuration.getParent(), key, configuration.getCreationTime()}: 
          new Object[]{configuration, key};
        query.setResultLimit(1);
        IDataQueryResult queryResult = service.queryData(query, queryParams);
        if (LOGGER_CONCEPT_TO_VERSION.isDebugEnabled()){
			LOGGER_CONCEPT_TO_VERSION.debug("*****************ConceptToVersionCache::computeValueForKey***********");
			LOGGER_CONCEPT_TO_VERSION.debug(query.toString());
		 	LOGGER_CONCEPT_TO_VERSION.debug("Computing Value for Key where configuration is= "+ configuration.getId() +" And config Creation Time= "+configuration.getCreationTime());
		       }
        try {
          if(queryResult.hasNext()) {
            IDataRow row = queryResult.nextDataRow();
            // Column indexes follow the select list of the single-concept queries, which start at
            // version and have no concept column.
            String version = row.getString(0);
            String storage = row.getString(1);
            java.sql.Timestamp creationTime = row.getTimestamp(2);
            UUID uuid = row.getUUID(3);
            if (LOGGER_CONCEPT_TO_VERSION.isDebugEnabled()){
              LOGGER_CONCEPT_TO_VERSION.debug("***********Concept and Version are: " + "Concept= " + key + "And Ver=" + version + " And Version time= "+ creationTime.toString());
            }
            // Interning lets many entries share one String instance for repeated version and
            // storage ids.
            if(isStringInternEnabled()) {
              version = version.intern();
              storage = storage.intern();
            }
            result = new IVVCConfigurationCacheService.VersionAndStorage(version, storage, creationTime, uuid);
          }
        } finally {
          // Closed in finally, so the result is released even if reading a row throws.
          queryResult.close();
        }
        return result != null ? result : VERSION_NOT_FOUND_MARKER;
      }
      /**
       * Streams every row of the bulk query into the cache and returns the number of rows read.
       * That count can exceed the number of entries added, because putIfAbsent skips concepts
       * already present. Column indexes follow the bulk select lists, which begin with concept.
       */
      private long doGet(IDataQuery query, Object[] params, StorageConceptCache storageConceptCache, IServerQueryService service) throws TeamRepositoryException {
		IDataQueryResult queryResult = service.queryData(query,params);
		long totalVersions=0;
		if (LOGGER_CONCEPT_TO_VERSION.isDebugEnabled()){
			LOGGER_CONCEPT_TO_VERSION.debug(query.toString());
		 	LOGGER_CONCEPT_TO_VERSION.debug("Configuration cache is being populated "+ configuration.getId()+" And Config Creation Time= "+configuration.getCreationTime());
		       }
		try {
			while(queryResult.hasNext()) {
				totalVersions++;
				IDataRow row = queryResult.nextDataRow();
	    		String concept = row.getString(0);
	    		String version = row.getString(1);
	    		String storage = row.getString(2);
	    		java.sql.Timestamp creationTime= row.getTimestamp(3);
	    		if (LOGGER_CONCEPT_TO_VERSION.isDebugEnabled()){
					LOGGER_CONCEPT_TO_VERSION.debug("***********Concept and Version are: " + "Concept= " + concept + "And Ver=" + version + " And Version time= "+ creationTime.toString());
				}
	    		UUID uuid = row.getUUID(4);
	    		if (storageConceptCache != null) {
	    			// The storage-to-concept pair is recorded before interning, and putIfAbsent
	    			// keeps the first concept seen for each storage.
	    			storageConceptCache.putIfAbsent(storage, concept);
	    		}
	    		if (isStringInternEnabled()) {
	    			version = version.intern();
	    			storage = storage.intern();
	    		}
	    			VersionAndStorage newVersionStorage = new VersionAndStorage(version, storage, creationTime, uuid);
	    			putIfAbsent(concept, newVersionStorage);
	    		}
			}finally {
				queryResult.close();
			}
			
	     return totalVersions;
	  }

	/**
	 * Always queries the current versions of this configuration itself, even for a baseline
	 * instance, and returns one concept per row; an empty result gives an empty list.
	 */
	protected List<String> getActiveConcepts(IServerQueryService service)  throws TeamRepositoryException{
		IDataQuery query = getDataQueryConfigurationActiveConcepts();
		Object[] queryParams=null;
		queryParams = new Object[]{configuration};
		IDataQueryResult queryResult = service.queryData(query, queryParams);
		if (LOGGER_CONCEPT_TO_VERSION.isDebugEnabled()){
			LOGGER_CONCEPT_TO_VERSION.debug(query.toString());
					       }
		List<String> activeConcepts = new ArrayList<String>(1);
		try {
			while(queryResult.hasNext()) {
				IDataRow row = queryResult.nextDataRow();
	    		String concept = row.getString(0);
	    		activeConcepts.add(concept);
			}
		}finally {
			queryResult.close();
	}
	return activeConcepts;
	
}
	
	/**
	 * Walks the parent chain two steps at a time and keeps only every second ancestor, starting at
	 * the grandparent. For a chain B0 -> P1 -> B2 -> P3 -> B4 it returns [B2, B4]; a configuration
	 * with no parent, or with only a parent, gives an empty list.
	 */
	protected List<Configuration> getBaselineAncestors(Configuration baseline) throws TeamRepositoryException{
		Configuration baselineAncestor=null;
		Configuration ancestor=null;
		List<Configuration> ancestors= new LinkedList<Configuration>();
		ConfigurationHandle ancestorHandle=baseline.getFullParent();
		while (ancestorHandle!=null){
			ancestor=manager.getConfiguration(ancestorHandle);
			ancestorHandle=ancestor.getFullParent();
			if (ancestorHandle!=null){
				baselineAncestor=manager.getConfiguration(ancestorHandle);
				ancestors.add(baselineAncestor);
				ancestorHandle=baselineAncestor.getFullParent();
			}
		}
		return ancestors;
	}
	
	/**
	 * Uses put, so these local updates replace any cached or prefetched value for the same
	 * concept. With interning on, each value's version and storage fields are rewritten in place
	 * on the caller's objects.
	 */
	public void update(ConcurrentHashMap<String,VersionAndStorage> localUpdatesInConfig) {
		for (java.util.Map.Entry<String, VersionAndStorage> updateEntry: localUpdatesInConfig.entrySet()){
			String concept = updateEntry.getKey();
			VersionAndStorage value = updateEntry.getValue();
			if (isStringInternEnabled()) {
				value.version = value.version.intern();
				value.storage = value.storage.intern();
			}
			put(concept,value);
			
		}
		
	}
	  // Cache handlers
    @Override
    protected void handleCacheAdded(String key, IVVCConfigurationCacheService.VersionAndStorage value) {
        // Each hook here forwards one cache event to the counter handler passed to the constructor
        // and ignores the key and value.
        handlerForConceptToVersionCache.cacheAdded();
    }
  
    @Override
    protected void handleCacheGarbageCollected(String key, IVVCConfigurationCacheService.VersionAndStorage value) {
        handlerForConceptToVersionCache.cacheGarbageCollected();
    }
  
    @Override
    protected void handleCacheRemoved(String key, IVVCConfigurationCacheService.VersionAndStorage value) {
        handlerForConceptToVersionCache.cacheRemoved();
    }
    @Override
    protected void handleCacheReplaced(String key, IVVCConfigurationCacheService.VersionAndStorage value) {
        handlerForConceptToVersionCache.cacheReplaced();
    }
    @Override
    protected void handleCacheMiss(String key, IVVCConfigurationCacheService.VersionAndStorage value) {
        handlerForConceptToVersionCache.cacheMiss();
    }
    @Override
    protected void handleCacheHit(String key, IVVCConfigurationCacheService.VersionAndStorage value) {
        handlerForConceptToVersionCache.cacheHit();
    }  
    @Override
    protected void handleCacheComputed(String key, long duration) {
        // The only hook that passes data on: the time spent computing a value.
        handlerForConceptToVersionCache.cacheComputed(duration);
    }  

}
