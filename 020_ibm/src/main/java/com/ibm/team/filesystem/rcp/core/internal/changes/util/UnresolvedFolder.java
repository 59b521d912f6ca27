/*
 * Groups the unresolved items that share one parent folder path, and turns their local changes,
 * outgoing conflicts and local conflicts into flat child lists for a tree.
 * UnresolvedSource.createFolders builds each folder, appends its items and points each item back
 * at it. UnresolvedSource.update later keeps an existing folder with the same path and swaps in a
 * new items list. Every query walks the items in list order and, for each item, concatenates its
 * local changes, then its conflict items, then its local conflict items. Whether local changes
 * appear depends on the auto-checkin state of the model's local change source.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ILocalConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedSource;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UnresolvedFolder implements IUnresolvedFolder {

    /**
     * Parent path of the items, with segments joined by '/'. It is "/" for items at the root, and
     * UNKNOWN_PATH when no path could be derived, so all such items share one folder.
     */
    volatile String path;


    /**
     * Only createFolders appends to this list, while the folder is still new.
     * UnresolvedSource.update replaces the whole list on an existing folder instead of editing it.
     */
    volatile Collection<IUnresolvedItem> items;


    final UnresolvedSource source;
    /**
     * Path used when the path of an item cannot be determined.
     */
    static final String UNKNOWN_PATH = "<unknown path>"; //$NON-NLS-1$

    public UnresolvedFolder(UnresolvedSource source, String path) {
        this.source = source;
        this.path = path;
        this.items = new ArrayList<IUnresolvedItem>();
    }

    @Override
    public Collection<IUnresolvedItem> getItems() {
        // Wraps the list held at call time, so a later swap of the items field is not reflected in
        // a view already returned.
        return Collections.unmodifiableCollection(items);
    }

    @Override
    public String getPath() {
        return path;
    }

    public IUnresolvedSource getUnresolvedSource() {
        return source;
    }

    @Override
    public IComponentSyncContext getModel() {
        // The model comes from the owning source, which is also the tree parent returned by
        // getParent.
        return source.getModel();
    }

    @Override
    public Object getParent() {
        return source;
    }

    @Override
    public List getChildren() {
        List result = new ArrayList();
        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            IUnresolvedItem item = (IUnresolvedItem)iterator.next();
            if (!getModel().getLocalChangeSource().isAutoCheckinArmed())
                result.addAll(item.getLocalChanges());
            result.addAll(item.getConflictItems());
            result.addAll(item.getLocalConflictItems());
        }
        // Local changes are listed only while auto-checkin is not armed, because the flag is
        // passed through negated.
        return getChildren(!getModel().getLocalChangeSource().isAutoCheckinArmed());
    }

    @Override
    public List getChildren(boolean includeLocalChanges) {
        List result = new ArrayList();
        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            IUnresolvedItem item = (IUnresolvedItem)iterator.next();
            if (includeLocalChanges)
                result.addAll(item.getLocalChanges());
            result.addAll(item.getConflictItems());
            result.addAll(item.getLocalConflictItems());
        }
        return result;
    }

    @Override
    public Collection getChildren(IVersionableHandle versionable) {
        List result = new ArrayList();
        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            IUnresolvedItem item = (IUnresolvedItem)iterator.next();
            getChildrenFromItemIfMatching(versionable, item, result);
        }
        return result;
    }

    /**
     * Add the children of the item to the result if one of its handles has the same item id as the
     * given versionable.
     */
    private void getChildrenFromItemIfMatching(
        IVersionableHandle versionable,
        IUnresolvedItem item,
        List result) {
        for (Iterator iterator = item.getHandles().iterator(); iterator.hasNext();) {
            IVersionableHandle handle = (IVersionableHandle)iterator.next();
            // Item ids are compared rather than handle identity. The break stops an item with
            // several matching handles from adding its children more than once.
            if (handle.sameItemId(versionable)) {
                result.addAll(item.getLocalChanges());
                result.addAll(item.getConflictItems());
                result.addAll(item.getLocalConflictItems());
                break;
            }
        }
    }

    @Override
    public Collection<IVersionableHandle> getVersionables() {
        // Keyed by item id, so when two items expose the same item, the handle seen last replaces
        // the earlier one.
        Map<UUID, IVersionableHandle> versionables = new HashMap<UUID, IVersionableHandle>();
        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            IUnresolvedItem item = (IUnresolvedItem)iterator.next();
            for (Iterator it = item.getHandles().iterator(); it.hasNext();) {
                IVersionableHandle versionable = (IVersionableHandle)it.next();
                versionables.put(versionable.getItemId(), versionable);

            }
        }
        // This is a view of the map's values, in no particular order.
        return versionables.values();
    }

    @Override
    public Collection<ILocalChange> getLocalChanges() {
        List<ILocalChange> changes = new ArrayList<ILocalChange>();
        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            IUnresolvedItem item = (IUnresolvedItem)iterator.next();
            changes.addAll(item.getLocalChanges());
        }
        return changes;
    }

    @Override
    public Collection<IConflictItem> getConflictItems() {
        List<IConflictItem> changes = new ArrayList<IConflictItem>();
        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            IUnresolvedItem item = (IUnresolvedItem)iterator.next();
            changes.addAll(item.getConflictItems());
        }
        return changes;
    }

    @Override
    public Collection<ILocalConflictItem> getLocalConflictItems() {
        List<ILocalConflictItem> changes = new ArrayList<ILocalConflictItem>();
        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            IUnresolvedItem item = (IUnresolvedItem)iterator.next();
            changes.addAll(item.getLocalConflictItems());
        }
        return changes;
    }

    @Override
    public boolean containsConflict() {
        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            IUnresolvedItem item = (IUnresolvedItem)iterator.next();
            if (!item.getConflictItems().isEmpty() || !item.getLocalConflictItems().isEmpty())
                return true;
        }
        return false;
    }

    @Override
    public boolean contains(IConflictItem conflictItem) {
        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            IUnresolvedItem item = (IUnresolvedItem)iterator.next();
            if (item.contains(conflictItem))
                return true;
        }
        return false;
    }

    @Override
    public boolean contains(ILocalChange localChange) {
        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            IUnresolvedItem item = (IUnresolvedItem)iterator.next();
            if (item.contains(localChange))
                return true;
        }
        return false;
    }

    @Override
    public boolean isCompoundConflict(IConflictItem conflictItem) {
        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            IUnresolvedItem item = (IUnresolvedItem)iterator.next();
            if (item.contains(conflictItem))
                if (item.getConflictItems().size() > 1)
                    return true;
                else
                    return false;
        }
        return false;
    }

}
