/*
 * Keeps in memory the configuration data read from a configuration data provider, plus the TDB
 * node ids of versioned resources, so that the versioned resources selected by a configuration
 * tree can be found without querying the store. The constructor opens a TDB dataset at the given
 * location and fills the caches. getSelectedResources walks the subconfiguration tree, maps each
 * chosen configuration to its selections URI, and turns each selections URI into node ids, which
 * it keeps behind soft references. The change-listener callbacks edit or invalidate entries as
 * resources, configurations and selections change. The listener and lookup methods share one
 * read-write lock over the caches. close and open drop and recreate the dataset, and verifyOpen
 * guards the methods that need it.
 */
package com.ibm.team.integration.lqe.lib.dataset.tdb;

import com.hp.hpl.jena.graph.NodeFactory;
import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.ReadWrite;
import com.hp.hpl.jena.tdb.TDBFactory;
import com.hp.hpl.jena.tdb.nodetable.NodeTable;
import com.hp.hpl.jena.tdb.store.NodeId;
import com.hp.hpl.jena.tdb.sys.TDBInternal;
import com.ibm.team.integration.lqe.lib.dataset.configurations.IConfigurationChangeListener;
import com.ibm.team.integration.lqe.lib.dataset.configurations.IConfigurationDataProvider;
import com.ibm.team.integration.lqe.lib.dataset.configurations.IConfigurationHelper;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CachingTdbConfigHelper implements IConfigurationChangeListener, IConfigurationHelper
{
    /**
     * Runs TdbInitializer.init once, when the class is loaded, so it runs before any constructor
     * creates a dataset.
     */
    static
    {
        TdbInitializer.init();
    }
    
    private static final Log logger = LogFactory.getLog(CachingTdbConfigHelper.class);

    /**
     * Null after close and until open runs again. verifyOpen tests exactly this field.
     */
    private Dataset ds;
    private IConfigurationDataProvider configDataProvider;
    private final String tdbLocation;

    /**
     * Guards the cache fields below. Readers hold the read lock only per step, so callbacks may
     * run between the steps of one getSelectedResources call.
     */
    private final ReentrantReadWriteLock cacheLock = new ReentrantReadWriteLock();
    /**
     * Node ids of resources the provider reports as versioned. isVersionedResource answers from
     * this set, and resourceUpdated keeps it in step with the URI map below.
     */
    private Set<NodeId> versionedResourceIdsCache;
    /**
     * Versioned resource URI to its node id. A cache miss uses it to turn selected URIs into node
     * ids.
     */
    private Map<String, NodeId> versionedResourceUriToIdCache;
    /**
     * Configuration URI to the list of its direct subconfiguration URIs, in the order the tree
     * walk visits them.
     */
    private Map<String, List<String>> configurationToSubconfigCache;
    /**
     * Configuration URI to its component URI. A configuration with no entry here is skipped by the
     * tree walk and reported as unknown by containsConfiguration.
     */
    private Map<String, String> configurationToComponentCache;
    private Map<String, String> configurationToSelectionsCache;
    /**
     * Map of selections URIs to their cached set of NodeIds (if cached)
     */
    private final Map<String, SoftReference<Set<NodeId>>> selectionsToSelectsCache;

    /**
     * The dataset is opened and the caches filled before the selections cache exists.
     * populateCaches never touches that cache, so this order works, but repopulateCaches clears it
     * and must not be reached from here.
     */
    public CachingTdbConfigHelper(IConfigurationDataProvider configDataProvider, String tdbLocation)
    {
        this.configDataProvider = configDataProvider;
        this.ds = TDBFactory.createDataset(tdbLocation);
        this.tdbLocation = tdbLocation;

        populateCaches();

        selectionsToSelectsCache = new HashMap<String, SoftReference<Set<NodeId>>>();
    }

    /**
     * Rebuilds only the versioned-resource caches and the configuration-to-selections map, and
     * drops every cached selection result, because the node ids behind them may change. The
     * subconfiguration and component maps are kept. The sets must already exist, which
     * populateCaches ensures during construction.
     */
    @Override
    public void repopulateCaches()
    {
        verifyOpen();

        cacheLock.writeLock().lock();
        try
        {
            versionedResourceIdsCache.clear();
            versionedResourceUriToIdCache.clear();
            selectionsToSelectsCache.clear();

            Set<String> versionedResources = configDataProvider.getVersionedResources();
            // Node table reads run inside a READ transaction, ended in finally even if a lookup
            // throws.
            ds.begin(ReadWrite.READ);
            try
            {
                NodeTable nodeTable = TDBInternal.getDatasetGraphTDB(ds).getQuadTable().getNodeTupleTable().getNodeTable();

                for (String vr : versionedResources)
                {
                    NodeId id = nodeTable.getNodeIdForNode(NodeFactory.createURI(vr));
                    versionedResourceIdsCache.add(id);
                    versionedResourceUriToIdCache.put(vr, id);
                }
            }
            finally
            {
                ds.end();
            }

            // Replaces the whole map with the provider's new one instead of editing it, so entries
            // added earlier by configurationUpdated are dropped.
            configurationToSelectionsCache = configDataProvider.getConfigurationToSelectionsMap();

        }
        finally
        {
            cacheLock.writeLock().unlock();
        }
    }

    /**
     * Creates fresh containers for the versioned-resource caches, then stores the three
     * configuration maps exactly as the provider returns them. The callbacks later edit those maps
     * in place.
     */
    private void populateCaches()
    {
        verifyOpen();

        cacheLock.writeLock().lock();
        try
        {
            versionedResourceIdsCache = new HashSet<NodeId>();
            versionedResourceUriToIdCache = new HashMap<String, NodeId>();

            Set<String> versionedResources = configDataProvider.getVersionedResources();

            ds.begin(ReadWrite.READ);
            try
            {
                NodeTable nodeTable = TDBInternal.getDatasetGraphTDB(ds).getQuadTable().getNodeTupleTable().getNodeTable();

                for (String vr : versionedResources)
                {
                    NodeId id = nodeTable.getNodeIdForNode(NodeFactory.createURI(vr));
                    versionedResourceIdsCache.add(id);
                    versionedResourceUriToIdCache.put(vr, id);
                }
            }
            finally
            {
                ds.end();
            }

            configurationToSubconfigCache = configDataProvider.getConfigurationToSubconfigMap();
            configurationToComponentCache = configDataProvider.getConfigurationToComponentMap();

            configurationToSelectionsCache = configDataProvider.getConfigurationToSelectionsMap();
        }
        finally
        {
            cacheLock.writeLock().unlock();
        }
    }

    /**
     * Membership test on the cached node id set, taken under the read lock.
     */
    @Override
    public boolean isVersionedResource(NodeId resourceNodeId)
    {
        cacheLock.readLock().lock();
        try
        {
            return versionedResourceIdsCache.contains(resourceNodeId);
        }
        finally
        {
            cacheLock.readLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     * 
     * Optimization - Cache of selections to selects is maintained. It is updated only when it is invalidated.
     */
    @Override
    public Set<NodeId> getSelectedResources(String configurationUrl)
    {
        // get all the configs that are included in a query
        Set<String> memberConfigs = new HashSet<String>();
        // Holds at most one configuration per component. The first configuration reached for a
        // component wins, and any later one is skipped along with its whole subtree.
        Set<String> componentsSeen = new HashSet<String>();
        List<String> configsToProcess = new ArrayList<String>();
        // Example: root R (component A) has subconfigs [S1 (B), S2 (A)]. R is taken and claims A.
        // S1 claims B. S2 is skipped because A is already seen, so memberConfigs is {R, S1}. A
        // root with no component entry gives an empty result.
        configsToProcess.add(configurationUrl);
        while (!configsToProcess.isEmpty())
        {
            String config = configsToProcess.remove(0);
            cacheLock.readLock().lock();
            try
            {
                // only visit each component once, maintaining config hierarchy order
                String component = configurationToComponentCache.get(config);
                // add returns false for a component already seen, which stops both revisits and
                // cycles.
                if (component != null && componentsSeen.add(component))
                {
                    // process this config
                    if (memberConfigs.add(config) && configurationToSubconfigCache.containsKey(config))
                    {
                        List<String> subconfigs = configurationToSubconfigCache.get(config);
                        if (subconfigs != null)
                        {
                            // Inserting the subconfigs at the front makes the walk depth-first.
                            // The branches listed earlier claim their components before later
                            // siblings of the parent do.
                            configsToProcess.addAll(0, subconfigs);
                        }
                    }
                }
            }
            finally
            {
                cacheLock.readLock().unlock();
            }

        }

        // get the selections URIs to expand
        Set<String> selectionsResources = new HashSet<String>();
        // Several configurations may share one selections URI. The set collapses them, so each
        // selections URI is expanded once.
        for (String config : memberConfigs)
        {
            String selections = null;
            cacheLock.readLock().lock();
            try
            {
                selections = configurationToSelectionsCache.get(config);
                if (selections != null)
                {
                    selectionsResources.add(selections);
                    if (logger.isDebugEnabled())
                    {
                        logger.debug(String.format("getSelectedResources: Configuration %s with selections %s included in query scope.", config, selections));
                    }
                }
            }
            finally
            {
                cacheLock.readLock().unlock();
            }
        }

        // get the selections in cache and identify the cache misses
        Set<String> cacheMisses = new HashSet<String>();
        Set<NodeId> allSelectedResources = new HashSet<NodeId>();
        for (String selections : selectionsResources)
        {
            cacheLock.readLock().lock();
            try
            {
                // Two cases count as a miss: no entry at all, or an entry whose soft reference was
                // cleared (get returns null).
                if (selectionsToSelectsCache.containsKey(selections))
                {
                    Set<NodeId> curSelected = selectionsToSelectsCache.get(selections).get();
                    if (curSelected != null)
                    {
                        allSelectedResources.addAll(curSelected);
                        if (logger.isDebugEnabled())
                        {
                            logger.debug(String.format("CacheHit: Selection %s to node ids (size = %d) ", selections, curSelected.size()));
                        }
                    }
                    else
                    {
                        cacheMisses.add(selections);
                    }
                }
                else
                {
                    cacheMisses.add(selections);
                }
            }
            finally
            {
                cacheLock.readLock().unlock();
            }
        }

        // get the selections for selections not in the cache
        for (String selections : cacheMisses)
        {
            // The provider is called outside the lock, once per missed selections URI, so slow
            // provider calls do not block writers.
            Set<String> selects = configDataProvider.getSelectsFromSelections(selections);
            Set<NodeId> selectedNodeIds = new HashSet<NodeId>();
            long start = 0;
            cacheLock.readLock().lock();
            try
            {
                // start is set only inside the lock, so the debug time covers just the URI-to-id
                // mapping. It is shown in milliseconds by dividing nanoseconds by 1,000,000.
                start = System.nanoTime();
                for (String selected : selects)
                {
                    // Selected URIs that are not in the versioned URI map are left out, so the
                    // result holds only node ids of known versioned resources.
                    NodeId selectedNodeId = versionedResourceUriToIdCache.get(selected);
                    if (selectedNodeId != null)
                    {
                        selectedNodeIds.add(selectedNodeId);
                    }
                    else if (logger.isDebugEnabled())
                    {
                        logger.debug(String.format("Resource %s not in the versionedResourceUriToIdCache.", selected));
                    }
                }
            }
            finally
            {
                cacheLock.readLock().unlock();
            }
            if (logger.isDebugEnabled())
            {
                logger.debug(String.format("CacheMiss: Selection %s to node ids (size = %d) in %dms", selections, selectedNodeIds.size(), (System.nanoTime() - start) / 1000000));
            }

            cacheLock.writeLock().lock();
            try
            {
                // The fresh set is stored behind a soft reference. The same set is then merged
                // into the result, so the cache and the caller never share one set object.
                selectionsToSelectsCache.put(selections, new SoftReference<Set<NodeId>>(selectedNodeIds));
            }
            finally
            {
                cacheLock.writeLock().unlock();
            }

            allSelectedResources.addAll(selectedNodeIds);
        }

        // The result is a new set built by addAll, so a caller changing it does not change any
        // cached set.
        return allSelectedResources;
    }

    /**
     * Drops the resource's entries from the three configuration maps only. Cached selection
     * results and the versioned-resource caches stay as they are.
     */
    @Override
    public void resourceRemoved(String resourceUrl)
    {
        cacheLock.writeLock().lock();
        try
        {
            if (logger.isDebugEnabled())
            {
                logger.debug(String.format("Removing resource %s from Caches.", resourceUrl));
            }

            configurationToSubconfigCache.remove(resourceUrl);
            configurationToSelectionsCache.remove(resourceUrl);
            configurationToComponentCache.remove(resourceUrl);
        }
        finally
        {
            cacheLock.writeLock().unlock();
        }
    }

    /**
     * Looks up the resource's node id in the dataset. When no id comes back, the caches are left
     * unchanged.
     */
    @Override
    public void resourceUpdated(String resourceUrl, boolean isVersioned)
    {
        verifyOpen();

        NodeId resourceNodeId = null;
        
        ds.begin(ReadWrite.READ);
        try 
        {
            NodeTable nodeTable = TDBInternal.getDatasetGraphTDB(ds).getQuadTable().getNodeTupleTable().getNodeTable();
            resourceNodeId = nodeTable.getNodeIdForNode(NodeFactory.createURI(resourceUrl));
        }
        finally 
        {
            ds.end();
        }

        if (resourceNodeId != null)
        {
            boolean cacheUpdateNeeded = false;
            cacheLock.readLock().lock();
            try
            {
                // The exclusive-or is true only when the flag and the cache disagree. For example,
                // isVersioned true and not cached gives true ^ false, so the resource is added;
                // true and already cached gives false, so nothing happens.
                cacheUpdateNeeded = (isVersioned ^ versionedResourceIdsCache.contains(resourceNodeId));
            }
            finally
            {
                cacheLock.readLock().unlock();
            }

            if (cacheUpdateNeeded)
            {
                cacheLock.writeLock().lock();
                try
                {
                    // Both caches are changed together, so the id set and the URI map list the
                    // same resources.
                    if (isVersioned)
                    {
                        versionedResourceIdsCache.add(resourceNodeId);
                        versionedResourceUriToIdCache.put(resourceUrl, resourceNodeId);

                        if (logger.isDebugEnabled())
                        {
                            logger.debug(String.format("Add versioned resource %s to versionedResourceIdsCache.", resourceUrl));
                        }
                    }
                    else
                    {
                        versionedResourceIdsCache.remove(resourceNodeId);
                        versionedResourceUriToIdCache.remove(resourceUrl);

                        if (logger.isDebugEnabled())
                        {
                            logger.debug(String.format("Remove versioned resource %s from versionedResourceIdsCache.", resourceUrl));
                        }
                    }
                }
                finally
                {
                    cacheLock.writeLock().unlock();
                }
            }
        }
    }

    /**
     * Each of the three mappings follows the arguments. A non-null value is stored, and a null
     * removes the entry; an empty subconfiguration list also removes it. The list object is stored
     * as passed.
     */
    @Override
    public void configurationUpdated(String configUrl, String componentUrl, String selectionsUrl, List<String> subconfigurations)
    {
        cacheLock.writeLock().lock();
        try
        {
            if (componentUrl != null)
            {
                configurationToComponentCache.put(configUrl, componentUrl);

                if (logger.isDebugEnabled())
                {
                    logger.debug(String.format("Add configuration %s with component %s to configurationToComponentCache.", configUrl, componentUrl));
                }
            }
            else
            {
                configurationToComponentCache.remove(configUrl);

                if (logger.isDebugEnabled())
                {
                    logger.debug(String.format("Remove configuration %s from configurationToComponentCache.", configUrl));
                }
            }

            if (selectionsUrl != null)
            {
                configurationToSelectionsCache.put(configUrl, selectionsUrl);
                if (logger.isDebugEnabled())
                {
                    logger.debug(String.format("Add configuration %s with selections %s to configurationToSelectionsCache.", configUrl, selectionsUrl));
                }
            }
            else
            {
                configurationToSelectionsCache.remove(configUrl);

                if (logger.isDebugEnabled())
                {
                    logger.debug(String.format("Remove configuration %s from configurationToSelectionsCache.", configUrl));
                }
            }

            if (subconfigurations != null && !subconfigurations.isEmpty())
            {
                configurationToSubconfigCache.put(configUrl, subconfigurations);
                if (logger.isDebugEnabled())
                {
                    logger.debug(String.format("Add configuration %s with sub configurations %s to configurationToSubconfigCache.", configUrl, subconfigurations));
                }
            }
            else
            {
                configurationToSubconfigCache.remove(configUrl);

                if (logger.isDebugEnabled())
                {
                    logger.debug(String.format("Remove configuration %s from configurationToSubconfigCache.", configUrl));
                }
            }
        }
        finally
        {
            cacheLock.writeLock().unlock();
        }
    }

    /**
     * Only invalidates the entry. The next getSelectedResources call that reaches this selections
     * URI fetches the selects from the provider again.
     */
    @Override
    public void selectionsUpdated(String selectionsUrl)
    {
        cacheLock.writeLock().lock();
        try
        {
            selectionsToSelectsCache.remove(selectionsUrl);
            if (logger.isDebugEnabled())
            {
                logger.debug(String.format("selectionsUpdated: Remove selections %s from selectionsToSelectsCache.", selectionsUrl));
            }
        }
        finally
        {
            cacheLock.writeLock().unlock();
        }
    }

    /**
     * The added and removed collections and the etag are not applied. The whole cached entry is
     * dropped, which has the same effect as a full update.
     */
    @Override
    public void selectionsPatched(String selectionsUrl, String etag, Collection<String> added, Collection<String> removed) {
      selectionsUpdated(selectionsUrl);
    }

    /**
     * Rejected patches and patches to other resources leave every cache unchanged.
     */
    @Override
    public void selectionsPatchRejected(String selectionsUrl, String currentEtag, String beforeEtag, String afterEtag) {}

    @Override
    public void otherPatched(String resourceUrl, String etag) {}

    @Override
    public void otherPatchRejected(String resourceUrl, String currentEtag, String beforeEtag, String afterEtag) {}

    /**
     * Drops only the cached node ids. Configurations still mapped to this selections URI lead to a
     * fresh provider lookup on the next query.
     */
    @Override
    public void selectionsRemoved(String selectionsUrl)
    {
        cacheLock.writeLock().lock();
        try
        {
            if (logger.isDebugEnabled())
            {
                logger.debug(String.format("Removing selection %s from Caches.", selectionsUrl));
            }

            selectionsToSelectsCache.remove(selectionsUrl);
        }
        finally
        {
            cacheLock.writeLock().unlock();
        }
    }

    /**
     * A configuration counts as known only when it has a component entry. Configurations with only
     * selections or subconfigs answer false.
     */
    @Override
    public boolean containsConfiguration(String configUri)
    {
        if (logger.isDebugEnabled())
        {
            logger.debug(String.format("Is configuration %s in configurationToComponentCache: %b", configUri, configurationToComponentCache.containsKey(configUri)));
        }
        return configurationToComponentCache.containsKey(configUri);
    }

    /**
     * True when at least one configuration has a component entry.
     */
    @Override
    public boolean containsAnyConfiguration()
    {
        return !configurationToComponentCache.isEmpty();
    }

    /**
     * Affects later repopulateCaches calls and later cache misses. Data already cached is not
     * reloaded.
     */
    public void setConfigurationDataProvider(IConfigurationDataProvider configDataProvider)
    {
        this.configDataProvider = configDataProvider;
    }
    
    /**
     * Called by the methods that open transactions on the dataset, so they fail with
     * IllegalStateException after close instead of touching a closed dataset.
     */
    protected void verifyOpen()
    {
        if (ds == null)
        {
            throw new IllegalStateException("CachingTdbConfigHelper is closed.");
        }
    }

    /**
     * Recreates the dataset only when closed. The caches are not refilled and keep whatever they
     * held before close.
     */
    @Override
    public void open()
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("Opening caching config helper.");
        }
        
        if (ds == null)
        {
            ds = TDBFactory.createDataset(tdbLocation);
        }
        
        if (logger.isDebugEnabled())
        {
            logger.debug("Caching config helper is open.");
        }
    }

    
    @Override
    public void close()
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("Closing caching config helper.");
        }
        
        if (ds != null)
        {
            // We need to wait for all transactions on the ds to terminate.
            while (ds.isInTransaction()) {
                // An interrupt only cuts the current sleep short. The loop keeps polling every 500
                // ms until no transaction is reported.
                try {
                    Thread.sleep(500);
                } catch ( InterruptedException ie) { } ;
            }

            try
            {
                ds.close();
            }
            finally
            {
                // Cleared in finally, so the helper counts as closed even if the dataset's close
                // throws.
                ds = null;
            }
        }
        
        if (logger.isDebugEnabled())
        {
            logger.debug("Caching config helper is closed.");
        }
    }

    /**
     * Returns the live map held by this helper, so changes made through it change the cache
     * directly and bypass the lock.
     */
    public Map<String, String> getConfigurationToComponentCache() {
      return configurationToComponentCache;
    }

    public Map<String, String> getConfigurationToSelectionsCache() {
      return configurationToSelectionsCache;
    }

    public Map<String, List<String>> getConfigurationToSubconfigCache() {
      return configurationToSubconfigCache;
    }
}
