package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ILocalConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedItem;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * <p>
 * This class groups the local changes, outgoing conflicts and local conflicts of one item.
 * </p>
 */
public class UnresolvedItem implements IUnresolvedItem {

    /**
     * The lists are filled while items are built and later reassigned by the refresh merge, so
     * they are volatile rather than final.
     */
    volatile List<ILocalChange> localChanges = new ArrayList<ILocalChange>();
    volatile List<IConflictItem> conflictItems = new ArrayList<IConflictItem>();
    volatile List<ILocalConflictItem> resyncConflictItems = new ArrayList<ILocalConflictItem>();
    volatile IUnresolvedFolder folder;

    private String path;

    public UnresolvedItem(String path) {
        this.path = path;
    }

    /**
     * The list of conflicts.
     */
    public Collection<IConflictItem> getConflictItems() {
        return Collections.unmodifiableCollection(conflictItems);
    }

    /**
     * The list of resync conflicts.
     */
    public Collection<ILocalConflictItem> getLocalConflictItems() {
        return Collections.unmodifiableCollection(resyncConflictItems);
    }

    @Override
    public String getPath() {
        return path;
    }

    /**
     * Get the folder that contains this item (i.e. get the model parent of this item) and return
     * it.
     * 
     * @return The {@link IUnresolvedFolder} that contains this item.
     */
    @Override
    public IUnresolvedFolder getFolder() {
        return folder;
    }

    /**
     * Return the list of versionables associated with this item.
     * 
     * @return Collection of {@link IVersionableHandle} objects.
     */
    public Collection<IVersionableHandle> getHandles() {
        List<IVersionableHandle> result = new ArrayList<IVersionableHandle>();
        // Only the first local change supplies a handle; later local changes of the item are not
        // consulted.
        IVersionableHandle localHandle = localChanges.size() > 0 ? localChanges.get(0).getTarget() : null;

        if (localHandle != null) {
            result.add(localHandle);
        }
        for (IConflictItem conflictItem : conflictItems) {
            ILogicalChange logicalChange = conflictItem.getLogicalChange();
            IVersionableHandle conflictedHandle = logicalChange.item();
            // A conflict adds its handle only when no handle with the same item id is present, so
            // a local change and a conflict on one versionable give a single handle.
            if (!ModelUtil.containsSameItemId(result, conflictedHandle)) {
                result.add(conflictedHandle);
            }
        }
        return result;
    }

    /**
     * The list of local changes.
     */
    public Collection<ILocalChange> getLocalChanges() {
        return Collections.unmodifiableCollection(localChanges);
    }

    public String getName() {
        return getResourceName(this);
    }

    /**
     * Get the resource name associated with this item.
     * 
     * @return the name.
     */
    static String getResourceName(UnresolvedItem item) {
        Collection<ILocalChange> localChanges = item.localChanges;
        // The name comes from the first local change, else from the first outgoing conflict; local
        // conflicts are not consulted, so an item holding only local conflicts gets the fixed
        // placeholder.
        ILocalChange localChange = !localChanges.isEmpty() ? localChanges.iterator().next() : null;
        if (localChange != null) {
            return localChange.getPath().getName();
        }
        IConflictItem conflictItem = !item.getConflictItems().isEmpty() ? item.getConflictItems().iterator().next() : null;
        if (conflictItem != null) {
            return conflictItem.getResourceName(false);
        }
        return "<unknown name>"; //$NON-NLS-1$
    }

    @Override
    public boolean contains(IConflictItem conflictItem) {
        // Membership uses the list's equals-based lookup.
        return conflictItems.contains(conflictItem);
    }

    @Override
    public boolean contains(ILocalChange localChange) {
        return localChanges.contains(localChange);
    }

}
