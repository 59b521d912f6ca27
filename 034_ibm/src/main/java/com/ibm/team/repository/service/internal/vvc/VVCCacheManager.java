package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IPostOutermostTransactionSyncExecutor;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseConfigurationQueryModel;
import com.ibm.team.repository.service.vvc.IVVCConfigurationCacheService;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.eclipse.emf.ecore.EObject;

/**
 * Holds the VVC caches for one set of services and updates them only after transactions commit.
 * Every cache reports its counters under CACHE_SUMMARY_GROUP_NAME.
 */
public class VVCCacheManager 
{
	// Global resources that allow us to maintain the caches.  
	private ConfigurationIdCache configIdCache;
    private ConfigurationCache configCache;
	private ConfigurationToConceptVersionCache configToConceptVersionCache;
	private StorageConceptCache  storageConceptCache;
    private ConceptToConfigurationVersionCache conceptToConfigVersionCache;

	// The counter handler for the ConceptToVersionCache instances.
    private CacheCounterHandler handlerForConceptToVersionCache;

    // Group name for cache counters.
    private static final String CACHE_SUMMARY_GROUP_NAME = "VVC Cache Statistics";

    // Our services related to Item Retrieval and Querying.
    private IRepositoryItemService itemService;
    private IServerQueryService queryService;

    private IInternalTransactionService transactionService;

    private ICounterService counterService;

    /**
     * Creates the VVC caches and pre-populates them if configured to do so.
     * 
     * @param iService Provides the IRepositoryItemService
     * @param sService Provides the IServerQueryService
     * @param iTService Provides the IInternalTransactionService
     * @param iCService Provides the ICounterService
     */
	public VVCCacheManager(IRepositoryItemService iService, IServerQueryService sService,
			IInternalTransactionService iTService, ICounterService iCService) 
	{
		this.itemService = iService;
		this.queryService = sService;
		this.transactionService = iTService;
		this.counterService = iCService;

		// Initialize Cache Counters for ConceptToVersionCache
        handlerForConceptToVersionCache = new CacheCounterHandler(counterService, VVCCacheManager.CACHE_SUMMARY_GROUP_NAME,
                ConceptToVersionCache.class.getSimpleName());
        
		// Initialize the the configIdCache.
		configIdCache = new ConfigurationIdCache(counterService, sService, VVCCacheManager.CACHE_SUMMARY_GROUP_NAME);

		// Initialize the configCache.  
		configCache = new ConfigurationCache(counterService, iService, VVCCacheManager.CACHE_SUMMARY_GROUP_NAME);

		// Initialize the the storageConceptCache.
		storageConceptCache = 
				new StorageConceptCache(counterService, sService, VVCCacheManager.CACHE_SUMMARY_GROUP_NAME);

		// Create the conceptToConfigVersionCache and the configToConceptVersionCache
		
		conceptToConfigVersionCache = new ConceptToConfigurationVersionCache(configCache,
				counterService, queryService, VVCCacheManager.CACHE_SUMMARY_GROUP_NAME);
		
        // This cache is handed the manager itself, so it is created after the caches and services
        // it can reach through the getters.
        configToConceptVersionCache = new ConfigurationToConceptVersionCache(this, VVCCacheManager.CACHE_SUMMARY_GROUP_NAME);

		// Initialize our own cache state.
		handleActivation();
	}
	
	public boolean isMigrationInProgress() {
		// Read from the properties on every call. It defaults to false when the property is unset.
		boolean migratingRepository = RepositoryServiceProperties.INSTANCE.getBooleanProperty("com.ibm.team.repository.service.internal.migratingRepository", false);
		return migratingRepository;
	}
	
    private IRepositoryItemService getRepositoryItemService() 
    {
		return itemService;
	}

	protected IServerQueryService getServerQueryService() 
    {
		return queryService;
	}
	
	protected ICounterService getCounterService()
	{
		return counterService;
	}
	
	protected ConfigurationCache getConfigurationCache()
	{
		return configCache;
	}
	
    protected static String getCacheGroupName() 
    {
        return CACHE_SUMMARY_GROUP_NAME;
    }

    private IInternalTransactionService getInternalTransactionService() 
    {
		return transactionService;
	}

	/**
     * If you haven't already fetched the Configuration object, use this convenience method to determine if the 
     * specified configuration is a baseline.
     * 
     * @param configurationId The id of the configuration to evaluate.
     * @return <code>true</code> if the configuration is a baseline, <code>false</code> otherwise.
     * @throws TeamRepositoryException 
     */
    protected boolean isConfigurationBaseline(String configurationId) throws TeamRepositoryException 
    {
        String configType = getConfigurationType(configurationId);
        // The configuration is a baseline only when its type literal equals CONFIG_TYPE_SNAPSHOT.
        // An unknown id throws instead of returning false.
        return configType.equals(IVVCConfigurationCacheService.CONFIG_TYPE_SNAPSHOT);
    }
    
    private String getConfigurationType(String configurationId) throws TeamRepositoryException 
    {		
        // A null id is rejected unchecked. An unknown id instead causes a TeamRepositoryException
        // below.
        if (configurationId == null) 
        {
            throw new IllegalArgumentException("configurationId must not be null");
        }
        
        Configuration configuration = getConfiguration(configurationId);
        if (configuration == null) 
        {
            throw new TeamRepositoryException("Configuration not found in repository: " + configurationId);
        }
        return configuration.getType().getLiteral();
    }
    
    /**
     * Get the Internal Configuration object from the cache (or fetch it from the server and add
     * it to the cache if it's not present).
     * 
     * @param configurationId The Id of the Configuration to retrieve.
     * @return Internal Configuration for the specified id, or <code>null</code> if none exists.
     * @throws TeamRepositoryException
     */
    public Configuration getConfiguration(String configurationId) throws TeamRepositoryException 
    {
		
		ConfigurationHandle configHandle;
        configHandle = getConfigurationHandleFromCache(configurationId);

        // A null handle, meaning an unknown id, makes this return null.
        return getConfiguration(configHandle);
    }
    
    /**
     * Get the Internal Configuration represented by the specified configuration handle from the 
     * configuration cache (fetch it from the server if it's not present.)
     * 
     * @param configHandle Handle to the Internal Configuration object to fetch.  
     * @return Internal Configuration for the specified configId, or <code>null</code> if none exists.
     * @throws TeamRepositoryException
     */
    public Configuration getConfiguration(ConfigurationHandle configHandle) throws TeamRepositoryException 
    {
        if (configHandle == null) {
            // Not found in repository.
            return null;
        }
        
        // configCache is keyed by the item UUID string, not by the configuration id. The populate
        // and update code uses the same key.
        Configuration config = configCache.get(configHandle.getItemId().getUuidValue());

        if (config == null) 
        {
            String message = "Configration not found: " + configHandle;
            throw new TeamRepositoryException(message);
        }

        return config;
    }

    private ConfigurationHandle getConfigurationHandleFromCache(String configurationId) throws TeamRepositoryException {
        ConfigurationHandle handle;
        try {
            // An ItemNotFoundException is turned into a null handle, so an unknown id reads as
            // absent. Other repository errors still propagate.
            handle = configIdCache.get(configurationId);
        } 
        catch (ItemNotFoundException e) 
        {
        	// A missing configuration is reported as a null handle.
            handle = null;
        }
        
        return handle;
    }    
	
	
	/**
	 * Initialize the contents of the configToConceptVersionCache and the storageConceptCache
	 * from the specified configurations. 
	 * 
	 * @param allConfigurations Array containing all configurations to process.
	 * @throws TeamRepositoryException
	 */
	private void populateVersionAndStorageCaches(IItem[] allConfigurations) throws TeamRepositoryException {
		long totalVersions = 0;
		
		long startTime = System.currentTimeMillis();
		for (IItem configurationItem : allConfigurations) 
		{
			// Create a new ConceptToVersionCache for the configuration, add all of its contents to the storageConceptCache, 
			// and add it to the configToConceptVersionCache.
			ConceptToVersionCache conceptToVersionCache = 
					this.createConceptToVersionCache(((Configuration)configurationItem).getId());
			// This also fills storageConceptCache and returns the number of versions loaded, which
			// is used only in the log below.
			totalVersions += conceptToVersionCache.prePopulateCacheIncludingStorageConceptCache(this.storageConceptCache, 
									this.queryService);
			
			// putIfAbsent keeps a cache already registered for this id. In that case the one just
			// built is dropped.
			configToConceptVersionCache.putIfAbsent(((Configuration)configurationItem).getId(), conceptToVersionCache);
		}
		
		long endTime = System.currentTimeMillis();

		VVCCacheManager.this.LOGGER.debug(
				"Populated version and storage caches in " + (endTime - startTime) + " ms");

		VVCCacheManager.this.LOGGER.debug(
				"Populated " + allConfigurations.length + " configuration concept urls with " +
						totalVersions + " versions.");		
	}
	
	/**
	 * Initialize the contents of the configCache from the specified configurations.    
	 * 
	 * @param allConfigurations Array containing all configurations to process.
	 */
	private void populateConfigCache(IItem[] allConfigurations) {
	    for (IItem configurationItem : allConfigurations) {
	        Configuration configuration = (Configuration)configurationItem;
	        // putIfAbsent keeps any configuration already cached under this UUID.
	        configCache.putIfAbsent(configuration.getItemHandle().getItemId().getUuidValue(), configuration);
	    }
	    LOGGER.debug("Populated "+allConfigurations.length+" configurations");
	}
	
	/**
	 * Initialize the contents of the configIdCache from the specified configurations.    
	 * 
	 * @param allConfigurations Array containing all configurations to process.
	 */
	private void populateConfigIdCache(IItem[] allConfigurations) {
	    for (IItem configurationItem : allConfigurations) 
	    {
			Configuration configuration = (Configuration)configurationItem;
			// Configurations without an id are skipped here but are still cached by UUID in
			// populateConfigCache. The logged count includes the skipped ones.
			if (configuration.getId() != null) {
				configIdCache.putIfAbsent(configuration.getId(), 
				        (ConfigurationHandle)configuration.getItemHandle());
			}
		}

		LOGGER.debug("Populated "+allConfigurations.length+" configuration ids");		
	}
	
	private IItemQuery getItemQueryAllConfigurations() {
	    BaseConfigurationQueryModel.ConfigurationQueryModel model = BaseConfigurationQueryModel.ConfigurationQueryModel.ROOT;
	    IItemQuery query = IItemQuery.FACTORY.newInstance(model);
	    // Newest first, so when the fetch below is capped, the most recently created
	    // configurations are the ones cached.
	    query.orderByDsc(model.creationTime());
	    return query;
	}
	
	/**
	 * Called last in the constructor, so every cache field is set before any population runs. If
	 * pre-population is off, nothing is fetched and the caches start empty.
	 */
	public void handleActivation() {
		IItem[] allConfigurations = new IItem[0];
		try {
		    if (AbstractHelperCache.isCachePrePopulate()) {
		        VVCCacheManager.this.LOGGER.debug("Fetching All configurations");
		        long startTime = System.currentTimeMillis();
		        IItemQueryResult queryResult = getServerQueryService().queryItems(getItemQueryAllConfigurations(), new Object[]{});
	            // An empty result leaves allConfigurations at length 0, and all population steps
	            // are skipped.
	            if (queryResult.hasNext()) {
	                // Cap the number of configurations that can be fetched at startup.
	                int noOfConfigsToCacheAtStartup = AbstractConfigurationHelperCache.noOfConfigsToCache.intValue();
	                // The configured value is capped at 2048. For example, a setting of 5000
	                // fetches 2048 and a setting of 100 fetches 100.
	                noOfConfigsToCacheAtStartup = noOfConfigsToCacheAtStartup > 2048 ? 2048 : noOfConfigsToCacheAtStartup;
	                allConfigurations = getRepositoryItemService().fetchItems(queryResult.nextHandles(noOfConfigsToCacheAtStartup),
	                        IRepositoryItemService.COMPLETE);
		        }
                long endTime = System.currentTimeMillis();

                VVCCacheManager.this.LOGGER.debug("Retrieved all confgurations " +
                        (endTime - startTime) + " ms");
                // The order matters. Ids are filled first, then configurations, then version
                // caches, because createConceptToVersionCache resolves each id through
                // configIdCache and configCache. Filling those first lets the lookups hit the
                // cache.
                if (allConfigurations.length > 0) {
                    // Populate the configIdCache
                    VVCCacheManager.this.LOGGER.debug("Populating configuration Id cache");
                    startTime = System.currentTimeMillis();
                    populateConfigIdCache(allConfigurations);
                    endTime = System.currentTimeMillis();
                    VVCCacheManager.this.LOGGER.debug("Populated configuration Id cache in " + (endTime - startTime) + " ms");

                    // Populate the configCache
                    VVCCacheManager.this.LOGGER.debug("Populating configuration cache");
                    startTime = System.currentTimeMillis();
                    populateConfigCache(allConfigurations);
                    endTime = System.currentTimeMillis();
                    VVCCacheManager.this.LOGGER.debug("Populated configuration cache in " + (endTime - startTime) + " ms");

                    // Populate the configToConceptVersionCache and storageConceptCache
                    VVCCacheManager.this.LOGGER.debug("Populating configuration concept cache");
                    startTime = System.currentTimeMillis();
                    populateVersionAndStorageCaches(allConfigurations);
                    endTime = System.currentTimeMillis();
                    VVCCacheManager.this.LOGGER.debug("Populated configuration concept cache in " 
                            + (endTime - startTime) + " ms");
                }				
		    }
		} catch (TeamRepositoryException e1) {
			// A repository error stops the remaining steps but is only logged. Entries already
			// cached stay, and construction still completes.
			VVCCacheManager.this.LOGGER.error("Failed to pre-populate a helper cache", e1); 
		}		
	}
    
	/**
	 * Cache changes are deferred until the outermost transaction ends. A failed or read-only
	 * transaction leaves all three caches untouched.
	 */
	public void handleConfigurationUpdates(final UnReferencedVersionsToConsider update, final ConcurrentHashMap<String, IVVCConfigurationCacheService.VersionAndStorage> localUpdatesInConfig, final ConceptToVersionCache conceptToVersionCache)
    {
        // Update the caches after the transaction has succeeded.
    	final Map<String, String> storageCacheUpdates = new ConcurrentHashMap<String, String>();
    	final Map<String, ConfigToVersionInfos> conceptConfigCacheUpdates = new ConcurrentHashMap<String, ConfigToVersionInfos>();
    	for (Map.Entry<String, IVVCConfigurationCacheService.VersionAndStorage> updateEntry : localUpdatesInConfig.entrySet()) {
    		// The check is by identity with DELETED_MARKER. A deleted concept gets no storage
    		// mapping, but it is still reset in conceptConfigCacheUpdates and passed on in
    		// localUpdatesInConfig.
    		if (updateEntry.getValue() != VVCConfigurationCacheService.DELETED_MARKER) {
    			// Keyed by storage with the concept as the value. If two concepts share a storage,
    			// the one iterated last wins.
    			storageCacheUpdates.put(updateEntry.getValue().storage, updateEntry.getKey());
    		}
    		// Each touched concept is given a fresh, empty ConfigToVersionInfos.
    		conceptConfigCacheUpdates.put(updateEntry.getKey(), new ConfigToVersionInfos());
    	}
    	getInternalTransactionService().queuePostOutermostTransactionSyncExecutor(new IPostOutermostTransactionSyncExecutor()
                {
                    public void transactionFailed()
                    {
                        // Do nothing here.
                    }
                    public void transactionSucceeded(boolean wasReadOnly)
                    {
                        if (!wasReadOnly) {
                    		storageConceptCache.addAndReplace(storageCacheUpdates);
                    		// localUpdatesInConfig is applied by reference when the transaction
                    		// commits, not copied at this point.
                    		conceptToVersionCache.addAndReplace(localUpdatesInConfig);
                    		conceptToConfigVersionCache.addAndReplace(conceptConfigCacheUpdates);
                        }
                    }
                });
           				
		// Queue the task that creates change events for the configuration updates.
       getInternalTransactionService().queuePostOutermostTransactionTask("com.ibm.team.repository.vvc", "CreateChangeEventForConfigUpdatesAsyncTask", 
                new EObject[] {update});
	}

	/**
	 * On commit, the configuration is dropped from the UUID-keyed configCache and from both
	 * id-keyed caches. storageConceptCache and conceptToConfigVersionCache keep their entries.
	 */
	public void handleRemoveConfiguration(final Configuration config) {
		// Remove the Configuration object and related ConceptToVersionCache after the transaction has
		//  succeeded.
        getInternalTransactionService().queuePostOutermostTransactionSyncExecutor(new IPostOutermostTransactionSyncExecutor()
                {
                    public void transactionFailed()
                    {
                        // Do nothing here.
                    }
                    public void transactionSucceeded(boolean wasReadOnly)
                    {
                        if (!wasReadOnly) {
                            configCache.remove(config.getItemId().getUuidValue());
                            configIdCache.remove(config.getId());
                            configToConceptVersionCache.remove(config.getId());
                        }
                    }
                });
	}

    /**
     * put overwrites any existing entry, unlike the putIfAbsent used at startup. The
     * ConceptToVersionCache registered for this id is left in place.
     */
    public void handleReplaceConfiguration(final Configuration updatedConfig) {
        // Add the updated Configuration object to the cache. 
        getInternalTransactionService().queuePostOutermostTransactionSyncExecutor(new IPostOutermostTransactionSyncExecutor()
                {
                    public void transactionFailed()
                    {
                        // Do nothing here.
                    }
                    public void transactionSucceeded(boolean wasReadOnly)
                    {
                        if (!wasReadOnly) {
                            configCache.put(updatedConfig.getItemId().getUuidValue(), updatedConfig);
                            configIdCache.put(updatedConfig.getId(), 
                                (ConfigurationHandle)updatedConfig.getItemHandle());
                        }
                    }
                });
    }

    /**
     * Looks up a cache based on the respective configuration
     * @param configuration used for the lookup
     * @return ConceptToVersionCache cache for the respective configuration
     * @throws TeamRepositoryException 
     */
	public ConceptToVersionCache getConceptToVersionCache(Configuration configuration) throws TeamRepositoryException 
	{
		// Returns null when no cache is registered for the id. Nothing is created or registered
		// here.
		ConceptToVersionCache info = configToConceptVersionCache.get(configuration.getId());
		return info;
	}

	public StorageConceptCache getStorageConceptCache() {
		return storageConceptCache;
	}

	public ConceptToConfigurationVersionCache getConceptToConfigVersionCache() {
		return conceptToConfigVersionCache;
	}

	/**
	 * Builds a new cache but does not register it. Registering is up to the caller, for example
	 * putIfAbsent during population.
	 */
	public ConceptToVersionCache createConceptToVersionCache(String configurationId)
			throws TeamRepositoryException 
	{
		Configuration configuration = getConfiguration(configurationId);
        if (configuration == null)
        {
            throw new TeamRepositoryException("Configuration not found in repository: " + configurationId);
        }
        ConceptToVersionCache conceptToVersionCache = 
        		new ConceptToVersionCache(configuration, isConfigurationBaseline(configurationId), this, handlerForConceptToVersionCache);
		return conceptToVersionCache;
	}

    /**
     * Not synchronized bulk call of {@link #getConceptToVersionCache(Configuration)}
     * @param configIds Set of configIds, distinct
     * @return Map containing all caches. The returned map it's an ordered (insertion-order) and not synchronized. You can
     * expect that the iterator return your input in the respective order.
     * @throws TeamRepositoryException 
     */
    public Map<Configuration, ConceptToVersionCache> getCaches(Set<Configuration> configIds) throws TeamRepositoryException
	{
    	if (configIds == null)
    	{
    		throw new IllegalArgumentException("configIds must not be null");
    	}
    	
    	if (configIds.isEmpty())
    	{
    		throw new IllegalArgumentException("configIds must not be empty");
    	}
    	
    	// Insertion order follows the set's iteration order. The capacity of 1 is only a starting
    	// size.
    	Map<Configuration, ConceptToVersionCache> results = new LinkedHashMap<Configuration, ConceptToVersionCache>(1);
    	for (Configuration configId : configIds)
    	{
    		if (results.containsKey(configId))
    		{
    			continue;
    		}
    		
    		// This may be null for a configuration with no registered cache. Such a configuration
    		// is still added with a null value.
    		ConceptToVersionCache value = getConceptToVersionCache(configId);

    		results.put(configId, value);
    	}
    	
    	return results;
	}

	Logger LOGGER = Logger.getLogger(VVCCacheManager.class);

	public static class Services
	{
	    public IRepositoryItemService itemService;
	    public IServerQueryService queryService;
	
	    public Services(IRepositoryItemService iService, IServerQueryService qService)
	    {
	        itemService = iService;
	        queryService = qService;
	    }
	}    


}
