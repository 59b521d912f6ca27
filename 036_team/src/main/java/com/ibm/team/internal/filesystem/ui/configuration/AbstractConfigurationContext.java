/*
 * Base item context over an IConfiguration that subclasses supply. State, fetch, root, children
 * and path queries all delegate to that configuration, and fall back to empty, null-item or
 * deleted results when getConfiguration returns null. Item-to-state UUID pairs learned from
 * getStates and fetchChildren go into uuidCache, which is guarded by its own monitor. Subclasses
 * can flush, prune or seed the cache through the protected methods. The object also serves as its
 * own history, versionable tree and item context.
 */
package com.ibm.team.internal.filesystem.ui.configuration;

import com.ibm.team.filesystem.client.util.ConnectionUtil;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.repository.rcp.common.collection.SoftValueMap;
import com.ibm.team.filesystem.ui.configuration.AbstractContext;
import com.ibm.team.filesystem.client.internal.era.DeliveryInfo;
import com.ibm.team.filesystem.client.internal.era.EraDescriptor;
import com.ibm.team.filesystem.client.internal.namespace.IConfigurationWrapper;
import com.ibm.team.filesystem.client.internal.namespace.IContextHistory;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemFetcher;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.operations.OperationManager;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.internal.util.FetchProfile;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ItemLists;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.SiloedItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * An abstract item context upon a configuration.
 */
public abstract class AbstractConfigurationContext extends AbstractContext implements IContextHistory, IConfigurationWrapper {

    /**
     * Root folder id, fetched from the configuration on the first getRoot call with a non-null
     * configuration and reused afterwards.
     */
    private ItemId<IFolder> rootFolder;

    /**
     * Maps item UUID to its last known state UUID; every access synchronizes on the map itself.
     */
    private SoftValueMap<UUID, UUID> uuidCache;

    public AbstractConfigurationContext(ItemNamespace namespace) {
        super(namespace);
        this.rootFolder = null;
        this.uuidCache = new SoftValueMap<UUID, UUID>();
    }

    /**
     * Note that this implementation does not complain if the configuration is null.
     * 
     * @return the configuration.
     */
    public abstract IConfiguration getConfiguration();

    /**
     * Clears the cached item states.
     */
    protected final void flushStateCache() {
        synchronized (uuidCache) {
            uuidCache.clear();
        }
    }

    /**
     * Fetch state ids for a set of item ids in the configuration.
     * 
     * @param <T> The type of the item ids.
     * @param itemIds The ids for which to fetch state.
     * @param shouldRefresh True to bypass the cached states.
     * @param rep A progress monitor.
     * @return A map from ids to their state in the configuration.
     * @throws TeamRepositoryException if something goes wrong.
     */
    @Override
    public <T extends IItem> Map<ItemId<T>, StateId<T>> getStates(Collection<ItemId<T>> itemIds, boolean shouldRefresh, IProgressMonitor rep) throws TeamRepositoryException {
        // Cache hits go into the result directly unless shouldRefresh is set; misses collect in
        // toFetch. Example: ids {A, B} with only A cached gives result {A} and toFetch {B}.
        Map<ItemId<T>, StateId<T>> result = new HashMap<ItemId<T>, StateId<T>>();
        Set<ItemId<T>> toFetch = new HashSet<ItemId<T>>();
        synchronized (uuidCache) {
            for (ItemId<T> next : itemIds) {
                UUID state = uuidCache.get(next.getItemUUID());
                if (shouldRefresh || state == null) {
                    toFetch.add(next);
                } else {
                    result.put(next, new StateId<T>(next, state));
                }
            }
        }
        IConfiguration configuration = getConfiguration();
        // With no configuration, every requested id, cached or not, is mapped to its deleted
        // state, replacing any cache hit already in the result.
        if (configuration == null) {
            for (ItemId<T> next : itemIds) {
                result.put(next, StateId.getDeletedState(next));
            }
        } else {
            // Only the cache misses, or every id when refreshing, go to the repository.
            result.putAll(RepoFetcher.fetchStateIds(configuration, toFetch, shouldRefresh, rep));
        }
        // Every entry in the result, cache hits and deleted states included, is written back to
        // the cache before returning.
        synchronized (uuidCache) {
            for (StateId<T> next : result.values()) {
                uuidCache.put(next.getItemUUID(), next.getStateUUID());
            }
            return result;
        }
    }

    @Override
    public <T extends IItem> Map<ItemId<T>, T> fetchCurrents(Collection<ItemId<T>> itemIds, FetchProfile profile, boolean shouldRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
        IConfiguration configuration = getConfiguration();
        if (configuration == null) {
            // A missing configuration yields an immutable empty map rather than an exception.
            return Collections.<ItemId<T>, T> emptyMap();
        }
        return RepoFetcher.fetchCurrents(configuration, itemIds, shouldRefresh, monitor);
    }

    @Override
    public IConfigurationWrapper getVersionableTree() {
        return this;
    }

    /**
     * With no configuration, a null folder item is returned and nothing is stored, so a later call
     * can still fetch the real root.
     */
    public ItemId<IFolder> getRoot(IProgressMonitor monitor) throws TeamRepositoryException {
        IConfiguration configuration = getConfiguration();
        if (configuration == null) {
            return ItemId.getNullItem(IFolder.ITEM_TYPE);
        }
        if (rootFolder == null) {
            rootFolder = new ItemId<IFolder>(configuration.rootFolderHandle(monitor));
        }
        return rootFolder;
    }

    public String getNameOf(ItemId handle, IProgressMonitor mon) throws TeamRepositoryException {
        SubMonitor rep = SubMonitor.convert(mon, 100);
        // Fetches the item with a full profile through this context, using 25 of 100 progress
        // units, and returns its name.
        IVersionable item = ItemFetcher.fetchCurrent(getContext(), handle, FetchProfile.createFullProfile(), false, rep.newChild(25));
        return item.getName();
    }

    public Map<String, ItemId<IVersionable>> fetchChildren(ItemId<IFolder> folder, IProgressMonitor rep) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(rep, 100);
        IConfiguration configuration = getConfiguration();
        if (configuration == null) {
            return Collections.<String, ItemId<IVersionable>> emptyMap();
        }
        try {
            // The folder id is converted to a handle and cast to IFolderHandle for the
            // configuration query.
            Map<String, IVersionableHandle> childEntries = configuration.childEntries((IFolderHandle)folder.toHandle(), progress.newChild(100));
            Map<String, ItemId<IVersionable>> result = NewCollection.hashMap();
            // Each child's state UUID is also written to the cache, so a later getStates for these
            // children can skip the fetch.
            synchronized (uuidCache) {
                for (Map.Entry<String, IVersionableHandle> next : childEntries.entrySet()) {
                    IVersionableHandle nextVersionable = next.getValue();
                    result.put(next.getKey(), new ItemId<IVersionable>(nextVersionable));
                    uuidCache.put(nextVersionable.getItemId(), nextVersionable.getStateId());
                }
            }
            return result;
        } catch (ItemNotFoundException e) {
            /* A folder that cannot be found has no children. */
            return NewCollection.hashMap();
        }
    }

    /**
     * @param item
     * @param maxResults
     * @param monitor
     * @return the change sets affecting the item
     * @throws TeamRepositoryException
     */
    public List<DeliveryInfo> findChangeSetsAffecting(ItemId<?> item, int maxResults, IProgressMonitor monitor) throws TeamRepositoryException {
        // Cancellation is checked before loading the change set era and again before searching it;
        // 10 units go to loading, and the search gets the caller's monitor directly.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        OperationManager.checkCanceled(monitor);
        EraDescriptor context = getChangeSets(progress.newChild(10));
        // No era descriptor means no known change sets, so the result is empty.
        if (context == null) {
            return Collections.emptyList();
        }
        OperationManager.checkCanceled(monitor);
        return context.findChangeSetsAffecting(item, maxResults, monitor);
    }

    public IContextHistory getHistory() {
        return this;
    }

    public IItemContext getContext() {
        return this;
    }

    public Collection<ItemId<IChangeSet>> changeSetsInHistory(Collection<ItemId<IChangeSet>> singleton, IProgressMonitor monitor) throws TeamRepositoryException {
        IConnection connection = getConnection();
        // Ids are converted to handles for the subclass's connection, and the returned handles are
        // converted back to ids.
        List handles = connection.changeSetsInHistory(ItemLists.idsToHandles(singleton), monitor);
        return ItemLists.handlesToIds(handles);
    }

    public Map<ItemId<IVersionable>, VersionablePath> resolve(Collection<ItemId<IVersionable>> versionables, IProgressMonitor monitor) throws TeamRepositoryException {
        IConfiguration config = getConfiguration();
        // Without a configuration, each versionable gets a path with an empty segment list, sited
        // in this context's component, and false as the last argument.
        if (config == null) {
            Map<ItemId<IVersionable>, VersionablePath> result = new HashMap<ItemId<IVersionable>, VersionablePath>();
            for (ItemId<IVersionable> next : versionables) {
                result.put(next, VersionablePath.create(Collections.emptyList(), SiloedItemId.create(next, getComponent()), false));
            }
            return result;
        }
        // Otherwise every path is resolved against the configuration in one call.
        return ConnectionUtil.resolvePaths(config, versionables, monitor);
    }

    /**
     * @return true if the state cache is empty.
     */
    protected boolean stateCacheEmpty() {
        synchronized (uuidCache) {
            return uuidCache.isEmpty();
        }
    }

    /**
     * Discard the states in the toDiscard collection.
     */
    protected void discardStates(Collection<ItemId<IVersionable>> toDiscard) {
        // Removes cache entries by item UUID; ids that are not cached are ignored.
        synchronized (uuidCache) {
            for (ItemId<IVersionable> next : toDiscard) {
                uuidCache.remove(next.getItemUUID());
            }
        }
    }

    /**
     * Update the states in the toAdd collection.
     */
    protected void updateStates(Collection<StateId<IVersionable>> toAdd) {
        // Overwrites or adds the cached state UUID for each given item.
        synchronized (uuidCache) {
            for (StateId<IVersionable> next : toAdd) {
                uuidCache.put(next.getItemUUID(), next.getStateUUID());
            }
        }
    }

}
