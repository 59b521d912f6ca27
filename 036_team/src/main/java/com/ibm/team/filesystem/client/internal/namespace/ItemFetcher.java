/*
 * Static helpers that fetch current items and state ids through an IItemContext, which makes the
 * actual repository calls. Single-item variants wrap the id in a one-element list, call the bulk
 * variant, and take the one entry back out with RepoFetcher.getItem. Locator-based variants first
 * turn each ItemNamespace into its context via ItemNamespace.getContext, which caches contexts per
 * namespace, and then fetch by plain ItemId within that context. Progress is split with SubMonitor
 * so that context lookup and fetching each get a share of the caller's monitor.
 */
package com.ibm.team.filesystem.client.internal.namespace;

import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.impl.RepositoryContext;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.internal.util.FetchProfile;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class ItemFetcher {

    /**
     * Not instantiable; every member is static.
     */
    private ItemFetcher() {
    }
    
    /**
     * Returns the ids whose current item can be fetched and whose fetched item type equals the
     * id's own type, in input order; an id given twice appears twice.
     */
    public static <T extends IItem> List<ItemId<T>> getValidHandles(ITeamRepository repository, Collection<ItemId<T>> itemIds, IProgressMonitor monitor) throws TeamRepositoryException {
        List<ItemId<T>> handles = NewCollection.arrayList();
        // One bulk call for all ids; an id missing from the map gives null below and is dropped.
        Map<ItemId<T>,T> fetched = RepoFetcher.fetchCurrents(repository, itemIds, monitor);
        for (ItemId<T> nextId : itemIds) {
            T nextFetched = fetched.get(nextId);
            // The type check drops ids whose UUID resolved to an item of another type than the id
            // claims.
            if (nextFetched != null && nextFetched.getItemType().equals(nextId.getItemType()))
                handles.add(nextId);
        }
        return handles;
    }
    
    public static <T extends IItem> Map<ItemId<T>, T> fetchCurrents(IItemContext context,
            Collection<ItemId<T>> items, boolean refresh, IProgressMonitor monitor)
        throws TeamRepositoryException
    {
        // Uses the full fetch profile.
        return fetchCurrents(context, items, FetchProfile.createFullProfile(), refresh, monitor);
    }
    
    /**
     * Given a list of items within a given context (for the purpose of figuring out the state), go ahead and pull all the current item
     * states down at once to avoid several repeated server hits while walking the resource tree.
     *
     * @param items List of items to fetch from the server.
     * @param monitor Progress Monitor.
     * @return Map containing the fetched items keyed by item ID.
     */
    public static <T extends IItem> Map<ItemId<T>, T> fetchCurrents(final IItemContext context, Collection<ItemId<T>> items, FetchProfile profile,
            boolean refresh, IProgressMonitor monitor) throws TeamRepositoryException
    {
        return context.fetchCurrents(items, profile, refresh, monitor);
    }
    
    /**
     * Locators are grouped by namespace, so each namespace costs one context lookup and one bulk
     * fetch, and results are keyed back by locator. A locator whose id is absent from its
     * namespace's returned map gets no entry.
     */
    public static <T extends IItem> Map<ItemLocator<T>, T> fetchCurrents(Collection<ItemLocator<T>> items, boolean refresh, IProgressMonitor monitor) throws TeamRepositoryException {
        final SubMonitor progress = SubMonitor.convert(monitor);
        Map<ItemLocator<T>, T> result = NewCollection.hashMap();
        Map<ItemNamespace, List<ItemId<T>>> groupByNamespace = ItemLocator.groupByNamespace(items);
        // One unit per namespace; with 4 namespaces each gets a quarter of the monitor, then split
        // 5/95 between resolving the context and fetching.
        progress.setWorkRemaining(groupByNamespace.size());
        for (Map.Entry<ItemNamespace, List<ItemId<T>>> next : groupByNamespace.entrySet()) {
            SubMonitor namespaceProgress = progress.newChild(1).setWorkRemaining(100);
            final IItemContext nextContext = next.getKey().getContext(namespaceProgress.newChild(5));
            Map<ItemId<T>, T> fetched = fetchCurrents(nextContext, next.getValue(), refresh, namespaceProgress.newChild(95));
            for (Map.Entry<ItemId<T>,T> nextResult : fetched.entrySet()) {
                // Each returned id is paired with the namespace it was fetched in, so equal ids
                // from different namespaces stay separate keys.
                result.put(ItemLocator.create(next.getKey(), nextResult.getKey()), nextResult.getValue());
            }
        }
        return result;
    }
    
    public static <T extends IItem> T fetchCurrent(IItemContext context, ItemId<T> item, FetchProfile profile, boolean refresh, IProgressMonitor monitor) throws TeamRepositoryException {
        // Passes the profile through, unlike the overload below, which uses the full profile.
        return RepoFetcher.getItem(fetchCurrents(context, Collections.singletonList(item), profile, refresh, monitor), item);
    }
    
    public static <T extends IItem> T fetchCurrent(IItemContext context, ItemId<T> item, boolean refresh, IProgressMonitor monitor) throws TeamRepositoryException {
        return RepoFetcher.getItem(fetchCurrents(context, Collections.singletonList(item), refresh, monitor), item);
    }
    
    public static <T extends IItem> T fetchCurrent(ItemLocator<T> item, IProgressMonitor monitor) throws TeamRepositoryException {
        return fetchCurrent(item, false, monitor);
    }

    public static <T extends IItem> T fetchCurrent(ItemLocator<T> item, boolean refresh, IProgressMonitor monitor) throws TeamRepositoryException {
        // Two equal halves: one to resolve the namespace's context, one for the fetch.
        SubMonitor progress = SubMonitor.convert(monitor, 2);
        IItemContext context = item.getNamespace().getContext(progress.newChild(1));
        return fetchCurrent(context, item.getItemId(), refresh, progress.newChild(1));
    }

    public static <T extends IItem> Map<ItemId<T>, StateId<T>> fetchStateIds(IItemContext context, List<ItemId<T>> item, boolean refresh, IProgressMonitor monitor) throws TeamRepositoryException {
        return context.getStates(item, refresh, monitor);
    }

    public static <T extends IItem> StateId<T> fetchStateId(IItemContext context, ItemId<T> item, boolean refresh, IProgressMonitor monitor) throws TeamRepositoryException {
        return RepoFetcher.getItem(fetchStateIds(context, Collections.singletonList(item), refresh, monitor), item);
    }

    /**
     * Builds a new RepositoryContext each call rather than going through a namespace, so this path
     * does not use ItemNamespace's context cache.
     */
    public static <T extends IItem> StateId<T> fetchStateId(ITeamRepository context, ItemId<T> item, boolean refresh, IProgressMonitor monitor) throws TeamRepositoryException {
        return RepoFetcher.getItem(fetchStateIds(new RepositoryContext(context), Collections.singletonList(item), refresh, monitor), item);
    }

}
