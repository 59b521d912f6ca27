/*
 * Base for item contexts tied to an ItemNamespace, whose repository it uses for fetching.
 * Subclasses must supply getStates, mapping item ids to the states current in that context, and
 * fetchCurrents builds on it to return the items themselves. The other methods are defaults: null
 * change sets and versionable tree, no-op history listeners, and a refresh that flushes the
 * default EraCache.
 */
package com.ibm.team.filesystem.ui.configuration;

import com.ibm.team.filesystem.client.internal.era.EraDescriptor;
import com.ibm.team.filesystem.client.internal.namespace.IConfigurationWrapper;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.impl.EraCache;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.utils.IChangeListener;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.internal.util.FetchProfile;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public abstract class AbstractContext implements IItemContext {
    private ItemNamespace namespace;
    
    public AbstractContext(ItemNamespace namespace) {
        this.namespace = namespace;
    }
    
    /**
     * @return the repository
     */
    protected final ITeamRepository getRepository() {
        return namespace.getRepository();
    }

    /**
     * Returns null unless a subclass overrides it, so callers must handle a context without change
     * set information.
     */
    public EraDescriptor getChangeSets(IProgressMonitor monitor) throws TeamRepositoryException {
        return null;
    }

    /**
     * @return the namespace
     */
    public final ItemNamespace getNamespace() {
        return namespace;
    }

    public IConfigurationWrapper getVersionableTree() {
        return null;
    }
    
    /**
     * Spends 70 of 100 ticks on getStates and 30 on fetching those states from the repository. Ids
     * with no state, or whose fetch returns nothing, are left out, so the result may hold fewer
     * entries than itemIds.
     */
    public <T extends IItem> Map<ItemId<T>, T> fetchCurrents(Collection<ItemId<T>> itemIds, FetchProfile profile, boolean shouldRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor mon = SubMonitor.convert(monitor, 100);
        
        Map<ItemId<T>, StateId<T>> states = getStates(itemIds, shouldRefresh, mon.newChild(70));
        
        Map<StateId<T>, T> items = RepoFetcher.fetchItems(getRepository(), states.values(), profile, mon.newChild(30));
        Map<ItemId<T>, T> result = NewCollection.<ItemId<T>, T>hashMap();
        for (Iterator<Map.Entry<ItemId<T>, StateId<T>>> iter = states.entrySet().iterator(); iter.hasNext();) {
            Map.Entry<ItemId<T>, StateId<T>> next = iter.next();
            T item = items.get(next.getValue());
            if (item != null) {
                result.put(next.getKey(), item);
            }
        }

        return result;
    }
    
    public abstract <T extends IItem> Map<ItemId<T>, StateId<T>> getStates(Collection<ItemId<T>> ids, boolean shouldRefresh, IProgressMonitor monitor) throws TeamRepositoryException;
    
    /**
     * Flushes the whole default cache from EraCache.getDefault, not only data for this context,
     * and ignores the monitor.
     */
    public void refresh(IProgressMonitor monitor) throws TeamRepositoryException {
        EraCache.getDefault().flush();
    }
    
    /**
     * Adding or removing a listener has no effect here unless a subclass overrides these methods.
     */
    public void addHistoryListener(IChangeListener toAdd) {
    }
    
    public void removeHistoryListener(IChangeListener toRemove) {
    }

}
