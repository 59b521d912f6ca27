package com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A cache for the life time of a cleaning operation.  An instance of this cache
 * is passed to IMutate.clean().  It provides methods to get the latested state
 * of IItems.
 */
public class ItemRepoCache {
    private ITeamRepository repo;
    /**
     * Keyed by item id. Holds the last fetched state of each handle and is overwritten on every
     * fetch.
     */
    public Map<UUID, IItem> internalCache;

    public ItemRepoCache(ITeamRepository repo) {
        this.repo = repo;
        this.internalCache = new HashMap<UUID, IItem>();
    }

    /**
     * @see ITeamRepository.getItemManager().fetchCompleteItems
     */
    public List fetchCompleteItems(List itemHandles, int flags, IProgressMonitor monitor) throws TeamRepositoryException {
        // flag bit 2 is not supported by this cache
        if ((flags & 2) != 0) {
            throw new IllegalArgumentException();
        }
        List result = repo.itemManager().fetchCompleteItems(itemHandles, flags, monitor);
        // Relies on the result having one entry per handle, in handle order: handle i is cached
        // with entry i. A shorter result throws ArrayIndexOutOfBoundsException in the loop.
        IItem[] resultArray = (IItem[]) result.toArray(new IItem[result.size()]);
        int i = 0;
        for (Iterator iter = itemHandles.iterator(); iter.hasNext();) {
            IItemHandle handle = (IItemHandle) iter.next();
            IItem fetched = resultArray[i];
            internalCache.put(handle.getItemId(), fetched);
            i++;
        }
        return result;
    }



    /**
     * @see ITeamRepository.getItemManager().fetchCompleteItem
     */
    public IItem fetchCompleteItem(IItemHandle itemHandle, int flags, IProgressMonitor monitor) throws TeamRepositoryException {
        // flag bit 2 is not supported by this cache
        if ((flags & 2) != 0) {
            throw new IllegalArgumentException();
        }
        IItem result = repo.itemManager().fetchCompleteItem(itemHandle, flags, monitor);
        // The result is stored even when it is null.
        internalCache.put(itemHandle.getItemId(), result);
        return result;
    }


    /**
     * Clear the cache
     */
    public void clear() {
        internalCache.clear();
    }

}
