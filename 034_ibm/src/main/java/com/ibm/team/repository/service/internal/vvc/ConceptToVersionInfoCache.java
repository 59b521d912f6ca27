/*
 * Caches the version info of each concept for one configuration, filled from rows of the version
 * query model. For a non-baseline configuration the entries come from the configuration's current
 * versions. For a baseline they come from non-internal versions of the parent configuration
 * created no later than the baseline, and a lookup that misses falls back to the caches of
 * ancestor baselines, reached through the cache manager. A concept with no matching row is mapped
 * to the manager's not-found marker, which the public get methods turn into null or drop from
 * their results. The cache can be filled in bulk by the prePopulate methods, on demand through
 * computeValuesForKeys, or directly through update, and every cache event is reported to the
 * counter handler.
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
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseVersionQueryModel;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * A cache which holds the mapping of concept @{link String} to @{link VersionInfoInternal} objects
 * for a configuration.
 */
public class ConceptToVersionInfoCache extends AbstractConfigurationHelperCache<String, VersionInfoInternal, IServerQueryService> {
	
	private static final String CACHE_NAME = null;

	/**
	 * Ancestor baselines, nearest first; set by the constructor only when this configuration is a
	 * baseline, and read only on the baseline lookup paths.
	 */
	private List<Configuration> ancestorBaselines = null;
	
	/**
	 * Fixed at construction; it chooses both the queries and the lookup strategy for the life of
	 * the cache.
	 */
	private boolean isConfigurationBaseline = false;
	
	private Configuration configuration = null;
	
	/**
	 * Used to reach other configurations' caches and to resolve configuration handles while
	 * walking ancestors.
	 */
	private LocalConfigMgmtCacheManager cacheManager = null;
	
	/**
	 * Receives every cache event forwarded by the handle* overrides below.
	 */
	private CacheCounterHandler handlerForConceptToVersionCache = null;
	
	Logger LOGGER_CONCEPT_TO_VERSION = Logger.getLogger(ConceptToVersionInfoCache.class);

	
	public ConceptToVersionInfoCache(Configuration configuration, 
									CacheCounterHandler counterHandler, 
									IServerQueryService serverQueryService,  
									LocalConfigMgmtCacheManager cacheManager) throws TeamRepositoryException {
		super(null, serverQueryService, false, 0, false, null);
		this.configuration = configuration;
		this.isConfigurationBaseline = configuration.isBaseline();
		this.cacheManager = cacheManager;
		this.handlerForConceptToVersionCache = counterHandler;
		// The manager must be stored before this point because getBaselineAncestors resolves
		// handles through cacheManager.
		if (isConfigurationBaseline){
			this.ancestorBaselines = getBaselineAncestors(configuration);
			if (ancestorBaselines!=null && !ancestorBaselines.isEmpty() && LOGGER_CONCEPT_TO_VERSION.isDebugEnabled()){
				LOGGER_CONCEPT_TO_VERSION.debug("***************ConceptToVersionCache Constructor For Baselines***************");
				LOGGER_CONCEPT_TO_VERSION.debug("Baseline is = " + configuration.getId());
				for (Configuration baseline : this.ancestorBaselines){
					LOGGER_CONCEPT_TO_VERSION.debug("Ancestor Baseline is = " + baseline.getId());
				}
			}
		}
	}
	

	@Override
	public String getCacheName() {
		return CACHE_NAME;
	}

	/**
	 * Baselines look in this cache and then in ancestor baselines, while other configurations use
	 * only the base lookup; the not-found marker is returned as null, so callers see a missing
	 * concept the same way in both cases.
	 */
	@Override
	public VersionInfoInternal get(String item) throws TeamRepositoryException{
		VersionInfoInternal valueOfItem = null;
		if (isConfigurationBaseline){
			valueOfItem = getInBaseline(item);
		} else {
			valueOfItem = super.get(item);
		}
		if (valueOfItem == LocalConfigMgmtCacheManager.VERSION_NOT_FOUND_MARKER){
			return null;
		}
		return valueOfItem;
	}
	
	/**
	 * Non-baseline results have marker entries removed here; the baseline path needs no filtering
	 * because getInBaseline copies only non-marker values into its result.
	 */
	@Override
	public Map<String, VersionInfoInternal> get(Collection<String> keys) throws TeamRepositoryException{
		Map<String, VersionInfoInternal> result = null;
		if (!isConfigurationBaseline) {
			result = super.get(keys);

			// Entries are dropped through the iterator so the map can be changed while it is being
			// walked.
			Iterator<Map.Entry<String, VersionInfoInternal>> iterator = result.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, VersionInfoInternal> entry = iterator.next(); 
				if (LocalConfigMgmtCacheManager.VERSION_NOT_FOUND_MARKER.equals(entry.getValue())) {
					iterator.remove();
				}
			}
			return result;
		}
		result = getInBaseline(keys);
		return result;
	}

	// Lookups in this cache only, without falling back to ancestor baselines.
	
	private final VersionInfoInternal internalSuperGet(String keyArg) throws TeamRepositoryException {
		return super.get(keyArg);
	}

	private final Map<String, VersionInfoInternal> internalSuperGet(Collection<String> keys) throws TeamRepositoryException {
		return super.get(keys);
	}


	/**
	 * Tries this cache, then each ancestor's cache in nearest-first order, and returns the first
	 * value that is neither null nor the marker. If every lookup misses, it returns the last value
	 * it got (the marker or null), which get(String) turns into null.
	 */
	private VersionInfoInternal getInBaseline(String key) throws TeamRepositoryException {
		VersionInfoInternal version = internalSuperGet(key);
		if (version != null && version != LocalConfigMgmtCacheManager.VERSION_NOT_FOUND_MARKER) {
			return version;
		}
		for (Configuration config : this.ancestorBaselines) {
			final ConceptToVersionInfoCache versionCache = cacheManager.getConceptToVersionCache(config);
			// An ancestor whose cache the manager cannot supply is skipped, and the search moves
			// on to the next ancestor.
			if (versionCache != null) {
				version = versionCache.internalSuperGet(key);
				if (version != null && version != LocalConfigMgmtCacheManager.VERSION_NOT_FOUND_MARKER) {
					return version;
				}
			}
		}
		return version;
	}
	
	/**
	 * Each pass moves found values into versions and queries the next ancestor only for the keys
	 * still missing. Example: for keys {a,b,c}, this cache has a and marks b and c; the first
	 * ancestor is asked for {b,c} and has b; the next is asked for {c}. The loop ends when nothing
	 * is missing or the ancestors run out, and keys still unresolved are left out of the result.
	 */
	private Map<String, VersionInfoInternal> getInBaseline(Collection<String> keys) throws TeamRepositoryException {
		Map<String, VersionInfoInternal> tmp =	internalSuperGet(keys);

		final Map<String, VersionInfoInternal> versions = new HashMap<String, VersionInfoInternal>();
		int index = -1;
		final int ancestorBaselinesSize = ancestorBaselines.size();
		while (true) {
			final Set<String> misses = new HashSet<String>();
			for (final Map.Entry<String, VersionInfoInternal> entry : tmp.entrySet()) {
				final VersionInfoInternal value = entry.getValue();
				if (LocalConfigMgmtCacheManager.VERSION_NOT_FOUND_MARKER.equals(value)) {
					misses.add(entry.getKey());
				} else {
					versions.put(entry.getKey(), value);
				}
			}

			// index starts at -1, so the pre-increment makes the first ancestor index 0; with no
			// ancestors, 0 <= 0 returns right after this cache's own lookup.
			if (misses.isEmpty() || ancestorBaselinesSize <= ++index) {
				return versions;
			}

			final Configuration config = ancestorBaselines.get(index);
			final ConceptToVersionInfoCache versionCache = cacheManager.getConceptToVersionCache(config);
			if (versionCache != null) {
				tmp = versionCache.internalSuperGet(misses);
			} else {
				// tmp is left unchanged here, so the next pass rebuilds the same misses and asks
				// the next ancestor for them.
				LOGGER.error("Unable to load ConceptToVersionInfoCache for " + config.getName() + ", " + config.getId());
			}
		}
	}
	
	
	/**
	 * Picks the query and fills its parameters in the order the query created its arguments. The
	 * baseline query takes the parent handle, then the baseline creation time; the configuration
	 * query takes the configuration itself. The row count is capped by the shared limit
	 * noOfVersionsToCacheInAConfig.
	 */
	private long internalPopulateCache(StorageConceptCache storageConceptCache, IServerQueryService queryService) throws TeamRepositoryException{
		IDataQuery query = this.isConfigurationBaseline ? getDataQueryBaseline() : getDataQueryConfiguration();
		query.setResultLimit(AbstractConfigurationHelperCache.noOfVersionsToCacheInAConfig);
		Object[] queryParams = (Object[])null;
		if (this.isConfigurationBaseline){
			// This order must match newItemHandleArg followed by newDateTimeArg in
			// getDataQueryBaseline.
			queryParams = new Object[]{this.configuration.getParent(), this.configuration.getCreationTime()};
		} else {
			queryParams = new Object[]{this.configuration};
		}
		return doGet(query, queryParams, storageConceptCache, queryService);
	}
	
	 
	/**
	 * Prepopulate the cache and in the process also populate the @{link StorageConceptCache} with the storage and concept association.
	 * This method should only be called when the proper values should be attained from the @{link StorageConceptCache} if they do not
	 * exist within the @{link StorageConceptCache} during the @{link ConceptToVersionInfoCache#get(String)} or @{link ConceptToVersionInfoCache#get(collection)}
	 * methods called later.
	 * 
	 * @param storageConceptCache
	 * @param queryService
	 * @return
	 * @throws TeamRepositoryException 
	 */
	public long prePopulateCacheIncludingStorageConceptCache(StorageConceptCache storageConceptCache, IServerQueryService queryService) throws TeamRepositoryException {
	    return internalPopulateCache(storageConceptCache, queryService);
	}
	 
	/**
	 * Prepopulate the cache and do not populate the @{link StorageConceptCache}.  This method should be only called when the storage concept
	 * relationship is not needed.
	 * 
	 * @param queryService
	 * @return
	 * @throws TeamRepositoryException 
	 */
	public long prePopulateCache(IServerQueryService queryService) throws TeamRepositoryException {
	    return internalPopulateCache(null, queryService);
	}
	
	/**
	 * Selects the rows marked current in the configuration; concept is column 0, which is the
	 * column order doGet reads.
	 */
	private IDataQuery getDataQueryConfiguration() {
	        ISelectionElement[] selectElements;
		final BaseVersionQueryModel.VersionQueryModel model = BaseVersionQueryModel.VersionQueryModel.ROOT;
		final IDataQuery query = IDataQuery.FACTORY.newInstance(model);
		final IPredicate filter = model.configuration()._eq(query.newItemHandleArg())._and(model.current()._isTrue());		

		query.filter(filter);
		
		selectElements = new ISelectionElement[7];
		selectElements[0] = model.concept();
		selectElements[1] = model.version();
		selectElements[2] = model.storage();
		selectElements[3] = model.creationTime();
		selectElements[4] = model.itemId();
		selectElements[5] = model.internal();
		selectElements[6] = model.ignored();
		query.select(selectElements);

		return query;
	}

	/**
	 * Reads the parent configuration's non-internal versions created at or before the baseline,
	 * newest first. Example: for versions at t1 < t2 <= baseline time < t3, the filter drops t3
	 * and t2 is the first row offered, so doGet's putIfAbsent prefers it over t1.
	 */
	private IDataQuery getDataQueryBaseline() {
		final BaseVersionQueryModel.VersionQueryModel model = BaseVersionQueryModel.VersionQueryModel.ROOT;
		final IDataQuery query = IDataQuery.FACTORY.newInstance(model);
		
		final IPredicate filter = 
			model.configuration()._eq(query.newItemHandleArg()
			)._and(
				model.creationTime()._ltOrEq(query.newDateTimeArg())
			)._and(
				model.internal()._isFalse()
			);
		
		query.filter(filter);
		query.distinct();
		query.orderByDsc(model.creationTime());
		ISelectionElement[] selectElements = new ISelectionElement[] {
			model.concept(), 
			model.version(), 
			model.storage(),
			model.creationTime(),
			model.itemId(),
			model.internal(),
			model.ignored(),
		};
		query.select(selectElements);
		return query;
	}
	
	/**
	 * Parameters are appended in the same order their query arguments are created: the concept
	 * IN-list values, then the creation time, then the parent handle. That is why queryParams must
	 * start empty. The select list puts version at column 0 and concept at column 5, which is the
	 * layout computeValuesForKeys reads.
	 */
	private IDataQuery getDataQueryWithKnownBaselineAndConcepts(Configuration baseline, Collection<String> concepts, List<Object> queryParams) {
		assert baseline.isBaseline();
		assert !concepts.isEmpty();
		assert queryParams.isEmpty();
		final BaseVersionQueryModel.VersionQueryModel model = BaseVersionQueryModel.VersionQueryModel.ROOT;
		final IDataQuery query = IDataQuery.FACTORY.newInstance(model);

		final LocalConfigMgmtCommonUtil.InClauseObject inStringList = LocalConfigMgmtCommonUtil.inStringList(model.concept(), query, concepts);
		final IPredicate conceptsPredicate = inStringList.predicate;
		queryParams.addAll(inStringList.values);
		
		final IPredicate attributePred = model.creationTime()._ltOrEq(query.newDateTimeArg())._and(model.internal()._isFalse());
		queryParams.add(baseline.getCreationTime());
			
		final IPredicate parentPredicate = model.configuration()._eq(query.newItemHandleArg());
		queryParams.add(baseline.getParent());		
		
		
		//we will combine the predicates to see which of the concepts are valid in the given baseline
		final IPredicate filter = (conceptsPredicate._and(attributePred))._and(parentPredicate);
		
		query.filter(filter);
		query.distinct();
		query.orderByDsc(model.creationTime());

		final ISelectionElement[] selectElements = new ISelectionElement[] {
			model.version(), 
			model.storage(),
			model.creationTime(),
			model.itemId(),
			model.internal(),
			model.concept(),
			model.ignored(),
		};
		query.select(selectElements);
		return query;
	}
	
	/**
	 * Same parameter ordering as the baseline variant (concept values, then the configuration),
	 * but it matches current rows only and applies no distinct or ordering.
	 */
	private IDataQuery getDataQueryWithKnownConfigurationAndConcept(Configuration config, Collection<String> concepts, List<Object> queryParams) {
		assert !config.isBaseline();
		assert !concepts.isEmpty();
		assert queryParams.isEmpty();
		final BaseVersionQueryModel.VersionQueryModel model = BaseVersionQueryModel.VersionQueryModel.ROOT;
		final IDataQuery query = IDataQuery.FACTORY.newInstance(model);

		final LocalConfigMgmtCommonUtil.InClauseObject inStringList = LocalConfigMgmtCommonUtil.inStringList(model.concept(), query, concepts);
		final IPredicate conceptsPredicate = inStringList.predicate;
		queryParams.addAll(inStringList.values);
		
		final IPredicate configPredicate = model.configuration()._eq(query.newItemHandleArg());
		queryParams.add(config);		
		
	
		final IPredicate filter = (conceptsPredicate._and(model.current()._isTrue()))._and(configPredicate);		

		query.filter(filter);

		final ISelectionElement[] selectElements = new ISelectionElement[] {
			model.version(), 
			model.storage(),
			model.creationTime(),
			model.itemId(),
			model.internal(),
			model.concept(),
			model.ignored(),
		};
		query.select(selectElements);
		return query;
	}
	
	/**
	 * Delegates to the bulk path with a one-element set, so a concept with no row comes back as
	 * the not-found marker rather than null.
	 */
	@Override
	protected VersionInfoInternal computeValueForKey(String key, IServerQueryService service) throws TeamRepositoryException {
		Map<String, VersionInfoInternal> computeValues = computeValues(Collections.singleton(key), service);
		return computeValues.get(key);
	}
	
	/**
	 * Builds the per-key query for the configuration kind, reads each row by the column positions
	 * of that query's select list, and then maps every requested key that produced no row to the
	 * not-found marker. Example: for keys {a,b} where only a has a row, the result is {a: info, b:
	 * marker}.
	 */
	@Override
	protected Map<String, VersionInfoInternal> computeValuesForKeys(Collection<String> keys, IServerQueryService service) throws TeamRepositoryException {
		List<Object> queryParams = new ArrayList<Object>();
		 final IDataQuery query = isConfigurationBaseline ? 
		                            getDataQueryWithKnownBaselineAndConcepts(configuration, keys, queryParams) :
		                            getDataQueryWithKnownConfigurationAndConcept(configuration, keys, queryParams);
        // At most as many rows are read as keys were requested.
        query.setResultLimit(keys.size());
        IDataQueryResult queryResult = service.queryData(query, queryParams.toArray());
        
        if (LOGGER_CONCEPT_TO_VERSION.isDebugEnabled()){
        	LOGGER_CONCEPT_TO_VERSION.debug("*****************ConceptToVersionCache::computeValuesForKeys***********");
        	LOGGER_CONCEPT_TO_VERSION.debug(query.toString());
        	LOGGER_CONCEPT_TO_VERSION.debug("Computing Values for " + keys.size() + " Keys where configuration is= " + this.configuration.getId() + " And config Creation Time= " + this.configuration.getCreationTime());
        }
        
        final Map<String, VersionInfoInternal> map = new HashMap<String, VersionInfoInternal>();
        final Set<String> notFound = new HashSet<String>(keys);
        try{
        	while (queryResult.hasNext()) {
        		final IDataRow row = queryResult.nextDataRow();
        		String version = row.getString(0);
        		String storage = row.getString(1);
        		Timestamp creationTime = row.getTimestamp(2);
        		UUID uuid = row.getUUID(3);
        		boolean internal = row.getBoolean(4);
        		String concept = row.getString(5);
        		final boolean ignored = row.getBoolean(6);
        		// Each concept seen in a row is crossed off, so only keys that never appeared
        		// remain in notFound.
        		notFound.remove(concept);
        		
        		if (LOGGER_CONCEPT_TO_VERSION.isDebugEnabled()){
        			LOGGER_CONCEPT_TO_VERSION.debug("***********Concept and Version are: Concept= "+concept + "And Ver=" + version + " And Version time= " + creationTime.toString());		
        		}

        		// Interning lets equal version and storage strings share one instance across many
        		// entries.
        		if (isStringInternEnabled()){
        			version = version.intern();
        			storage = storage.intern();
        		}
        		
        		final VersionInfoInternal versionInfo = new VersionInfoInternal(version, storage, creationTime, uuid, internal, ignored);
        		map.put(concept, versionInfo);
        	}       
        }finally{
        	// The result is closed even when reading a row throws.
        	queryResult.close();
        }
        
        for (final String concept : notFound) {
            map.put(concept, LocalConfigMgmtCacheManager.VERSION_NOT_FOUND_MARKER);
        }
        
		return map;
	}
	
	/**
	 * Runs a populate query and reads its rows with concept at column 0. It records the
	 * storage-to-concept link when a StorageConceptCache is given, and adds each version with
	 * putIfAbsent. The returned count includes every row read, so it can exceed the number of
	 * distinct concepts added.
	 */
	private long doGet(IDataQuery query, Object[] params, StorageConceptCache storageConceptCache, IServerQueryService service) throws TeamRepositoryException{
		 IDataQueryResult queryResult = service.queryData(query, params);
		 long totalVersions = 0;
		
		 if (LOGGER_CONCEPT_TO_VERSION.isDebugEnabled()){
			 LOGGER_CONCEPT_TO_VERSION.debug(query.toString());
			 LOGGER_CONCEPT_TO_VERSION.debug("Configuration cache is being populated " + this.configuration.getId()  + " And Config Creation Time= " + this.configuration.getCreationTime());
		 }
		 
		 try {	 
			 while(queryResult.hasNext()){
				 totalVersions++;
				 IDataRow row = queryResult.nextDataRow();
				 String conceptUUID = row.getString(0);
				 String versionID = row.getString(1);
				 String storageUUID = row.getString(2);
				 Timestamp versionCreationTime = row.getTimestamp(3);
				 UUID versionItemId = row.getUUID(4);
				 boolean internal = row.getBoolean(5);
				 boolean ignored = row.getBoolean(6);
				 
				 if (LOGGER_CONCEPT_TO_VERSION.isDebugEnabled()){
					 LOGGER_CONCEPT_TO_VERSION.debug("***********Concept and Version are: Concept= "+conceptUUID + 
							 							"And Ver=" + versionID + 
							 							" And Version time= " + versionCreationTime.toString());		
				 }
				 
				 // This is null when the cache is filled through prePopulateCache, and then no
				 // storage links are recorded.
				 if (storageConceptCache != null){
					 storageConceptCache.putIfAbsent(storageUUID, conceptUUID);
				 }
				 	
				 
								
				if (isStringInternEnabled()){
				    versionID= versionID.intern();
				    storageUUID = storageUUID.intern();
				}
				
				VersionInfoInternal newVersionStorage = new VersionInfoInternal(versionID, storageUUID, versionCreationTime, versionItemId, internal, ignored);
				putIfAbsent(conceptUUID, newVersionStorage);
			 } 
		 } finally{
			 queryResult.close();
		 }

		return totalVersions;
	}
	
	/**
	 * Method will get the active versions for concepts for the service.
	 * 
	 * @param service
	 * @param configuration
	 * @return
	 * @throws TeamRepositoryException
	 */
	public static Map<String, VersionInfoInternal> getActiveConceptsAndVersions(IServerQueryService service, Configuration configuration) throws TeamRepositoryException {
		// Queries directly on each call, with no caching, for the configuration's current
		// non-internal versions; a later row for the same concept replaces an earlier one, because
		// it uses put.
		Map<String, VersionInfoInternal> result = new HashMap<String, VersionInfoInternal>(1);
		
		final BaseVersionQueryModel.VersionQueryModel model = BaseVersionQueryModel.VersionQueryModel.ROOT;
		final IDataQuery query = IDataQuery.FACTORY.newInstance(model);
		
		final IPredicate filter = 
			model.configuration()._eq(query.newItemHandleArg()
			)._and(
				model.current()._isTrue()
			)._and(
				model.internal()._isFalse()
			);		

		query.filter(filter);
		ISelectionElement[] selectElements = new ISelectionElement[] {
			model.concept(), 
			model.version(), 
			model.storage(),
			model.creationTime(),
			model.itemId(),
			model.internal(),
			model.ignored(),
		};
		query.select(selectElements);

		Object[] queryParams = new Object[]{configuration};
		
		IDataQueryResult queryResult = service.queryData(query, queryParams);
	
		 try{	 
			 while(queryResult.hasNext()){
				 IDataRow row = queryResult.nextDataRow();
				 String conceptUUID = row.getString(0);
				 String versionID = row.getString(1);
				 String storageUUID = row.getString(2);
				 Timestamp versionCreationTime = row.getTimestamp(3);
				 UUID versionItemId = row.getUUID(4);
				 boolean internal = row.getBoolean(5);
				 boolean ignored = row.getBoolean(6);
			
				VersionInfoInternal newVersionStorage = new VersionInfoInternal(versionID, storageUUID, versionCreationTime, versionItemId, internal, ignored);
				result.put(conceptUUID, newVersionStorage);
			 }
		 } finally{
			 queryResult.close();
		 }
		 
		 return result;
	}
	
	
	/**
	 * Starting at the baseline's parent, the walk skips one configuration and keeps the next,
	 * alternately. Example: baseline B with chain S1 -> B1 -> S2 -> B2 gives [B1, B2]. The walk
	 * stops as soon as a parent handle is null. Every handle on the chain must resolve through the
	 * manager, since the result is dereferenced.
	 */
	protected List<Configuration> getBaselineAncestors(Configuration baseline) throws TeamRepositoryException {
		final List<Configuration> ancestors = new LinkedList<Configuration>();
		ConfigurationHandle ancestorHandle = baseline.getFullParent();

		while (ancestorHandle != null) {
			final Configuration ancestor = cacheManager.getConfigurationFromCache(ancestorHandle);
			ancestorHandle = ancestor.getFullParent();
			if (ancestorHandle != null) {
				// Skip ancestor snapshots.
				final Configuration baselineAncestor = cacheManager.getConfigurationFromCache(ancestorHandle);
				ancestors.add(baselineAncestor);
				ancestorHandle = baselineAncestor.getFullParent();
			}
		}
		return ancestors;
	}
	
	 /**
	  * Interns the value's strings in place, so the caller's map also ends up holding the interned
	  * strings, and then stores each entry with put, replacing any cached value for that concept.
	  */
	 public void update(ConcurrentHashMap<String, VersionInfoInternal> localUpdatesInConfig) {
	        Iterator<Map.Entry<String, VersionInfoInternal>> updateIter = localUpdatesInConfig.entrySet().iterator();
	        
	        while (updateIter.hasNext()) {
	            Map.Entry<String, VersionInfoInternal> updateEntry = updateIter.next();
                String concept = updateEntry.getKey();
	            VersionInfoInternal value = updateEntry.getValue();
	            
	            if (this.isStringInternEnabled()){
    	            value.version = value.version.intern();
    	            value.storage = value.storage.intern();
	            }

	            put(concept, value);
	        }        
	    }
	 
	 /**
	  * This and the following handlers ignore the key and value and only bump the matching counter
	  * on the shared handler.
	  */
	 @Override
	protected void handleCacheAdded(String key, VersionInfoInternal value) {
		this.handlerForConceptToVersionCache.cacheAdded();
	}

	@Override
	protected void handleCacheGarbageCollected(String key, VersionInfoInternal value) {
		this.handlerForConceptToVersionCache.cacheGarbageCollected();
	}

	@Override
	protected void handleCacheRemoved(String key, VersionInfoInternal value) {
		this.handlerForConceptToVersionCache.cacheRemoved();
	}

	@Override
	protected void handleCacheReplaced(String key, VersionInfoInternal value) {
		this.handlerForConceptToVersionCache.cacheReplaced();
	}

	@Override
	protected void handleCacheMiss(String key, VersionInfoInternal value) {
		this.handlerForConceptToVersionCache.cacheMiss();
	}

	@Override
	protected void handleCacheHit(String key, VersionInfoInternal value) {
		this.handlerForConceptToVersionCache.cacheHit();
	}
	
	/**
	 * Forwards the time spent computing a value, in nanoseconds.
	 */
	@Override
	protected void handleCacheComputed(String key, long nanoSeconds) {
		this.handlerForConceptToVersionCache.cacheComputed(nanoSeconds);
	 }

}
