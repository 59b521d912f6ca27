/*
 * Builds the tree of unresolved work for a component: folders keyed by parent path, each holding
 * items that combine local changes, outgoing conflict items, and patch entries from registered
 * item providers. update builds the items and folders from scratch, then merges them into a copy
 * of the current folders. It publishes the copy and queues a "refreshedUnresolvedCompleted" event.
 * A family of getPath overloads turns each kind of source into a slash-separated path, with or
 * without the final name.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentConflictUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedItemProvider;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedSource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.UnresolvedItemInfo;
import com.ibm.team.repository.client.util.Event;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class UnresolvedSource extends EventSource implements IUnresolvedSource {

    final ComponentSyncContext context;
    /**
     * update replaces this as a whole instead of editing it in place.
     */
    volatile Collection<IUnresolvedFolder> folders;
    
    public UnresolvedSource(ComponentSyncContext context, EventSource parent) {
        super(parent);
        this.context = context;
        this.folders = new ArrayList<IUnresolvedFolder>();
    }

    public Collection<IUnresolvedFolder> getFolders() {
        return Collections.unmodifiableCollection(folders);
    }

    public IComponentSyncContext getModel() {
        return context;
    }

    public void update() {
        try {
            // Held across the whole rebuild and the event queueing; release is in finally, so it
            // runs even if building the items throws.
            acquire();
            Collection<UnresolvedItem> newItems = createUnresolvedItems();
            Collection<UnresolvedFolder> newFolders = createFolders(newItems);
            Collection<IUnresolvedFolder> folders = new ArrayList<IUnresolvedFolder>(this.folders);
            // The raw cast bridges the interface-typed copy and the concrete-typed parameter; the
            // merge callbacks below copy new contents into matching old folders and items.
            update((Collection) folders, newFolders);
            this.folders = folders;
            queueEvent(new Event(this, "refreshedUnresolvedCompleted"));
        } finally {
            release();
        }
    }
    
    public Collection<UnresolvedItem> createUnresolvedItems() {
        List<ILocalChange> localChanges = context.getLocalChangeSource().getLocalChanges();
        HashMap<String, UnresolvedItem> unresolvedItems = new HashMap<String, UnresolvedItem>();
        HashMap<UUID, UnresolvedItem> unresolvedItemsPerUUID = new HashMap<UUID, UnresolvedItem>();
        for (ILocalChange localChange : localChanges) {
            // local changes are grouped by path, conflicts are matched by item id first
            String key = getPath(localChange, true);
            UnresolvedItem value = (UnresolvedItem)unresolvedItems.get(key);
            if (value == null) {
                value = new UnresolvedItem();
                unresolvedItems.put(key, value);
                // Only the first local change at a path registers its item id. This lets a later
                // conflict find the group by id even if its path differs: a conflict on item X
                // whose hint says "src/B.java" joins the group of a local change on X at
                // "src/A.java".
                unresolvedItemsPerUUID.put(localChange.getTarget().getItemId(), value);
            }
            value.localChanges.add(localChange);
        }
        Collection<IConflictItem> conflicts = ((ComponentSyncContext)context).getOutgoingActivitySource().getConflictItems();
        for (IConflictItem conflictItem : conflicts) {
            UUID key = conflictItem.getItem().getItemId();
            String path = getPath(conflictItem, true);
            // Matches by item id first, then by full path. Only when both miss is a new item made,
            // and it is indexed both ways so later conflicts on the same item join it.
            UnresolvedItem value = (UnresolvedItem)unresolvedItemsPerUUID.get(key);
            if (value == null) {
                value = (UnresolvedItem)unresolvedItems.get(path);
            }
            if (value == null) {
                value = new UnresolvedItem();
                unresolvedItems.put(path, value);
                unresolvedItemsPerUUID.put(key, value);
            }
            value.conflictItems.add(conflictItem);
        }
        // Provider entries are matched by path only and are never indexed by item id.
        Collection<IUnresolvedItemProvider> providers = ((ComponentSyncModel)this.context.getComponentSyncModel()).getEventManager().getItemProviders();
        for (IUnresolvedItemProvider provider : providers) {
            Collection<UnresolvedItemInfo> items = provider.unresolvedItems(context.getOutgoingTeamPlace(), context.getComponent());
            for (UnresolvedItemInfo itemInfo : items) {
                String key = getPath(itemInfo, true);
                UnresolvedItem value = (UnresolvedItem)unresolvedItems.get(key);
                if (value == null) {
                    value = new UnresolvedItem();
                    unresolvedItems.put(key, value);
                }
                value.patches.add(itemInfo);
            }
        }
        // Returns the values view of a local hash map, so the order follows hashing, not input
        // order.
        return unresolvedItems.values();
    }
    
    public Collection<UnresolvedFolder> createFolders(Collection<UnresolvedItem> items) {
        HashMap<String, UnresolvedFolder> newFolders = new HashMap<String, UnresolvedFolder>();
        for (UnresolvedItem item : items) {
            // Items are grouped by parent path, so "src/a/B.java" and "src/a/C.java" share the
            // folder "src/a".
            String key = getPath(item, false);
            UnresolvedFolder value = (UnresolvedFolder)newFolders.get(key);
            if (value == null) {
                value = new UnresolvedFolder(this, key);
                newFolders.put(key, value);
            }
            // Sets the back link that getFolder returns.
            item.folder = value;
            value.items.add(item);
        }
        return newFolders.values();
    }
    
    /**
     * Uses the same source order as getResourceName: first local change, otherwise first conflict
     * item, otherwise first patch. An empty item, or a path that cannot be derived, gives
     * UNKNOWN_PATH.
     */
    static String getPath(UnresolvedItem item, boolean includeName) {
        Collection<ILocalChange> localChanges = item.getLocalChanges();
        if (!localChanges.isEmpty()) {
            ILocalChange localChange = localChanges.iterator().next();
            String path = getPath(localChange, includeName);
            return path != null ? path : UnresolvedFolder.UNKNOWN_PATH;
        }
        Collection<IConflictItem> conflictItems = item.getConflictItems();
        if (!conflictItems.isEmpty()) {
            IConflictItem conflictItem = conflictItems.iterator().next();
            String path = getPath(conflictItem, includeName);
            return path != null ? path : UnresolvedFolder.UNKNOWN_PATH;
        }
        Collection<UnresolvedItemInfo> itemInfos = item.patches;
        if (!itemInfos.isEmpty()) {
            UnresolvedItemInfo itemInfo = itemInfos.iterator().next();
            String path = getPath(itemInfo, includeName);
            return path != null ? path : UnresolvedFolder.UNKNOWN_PATH;
        }
        return UnresolvedFolder.UNKNOWN_PATH;
    }

    static String getPath(UnresolvedItemInfo itemInfo, boolean includeName) {
        // With includeName, the name is appended after a slash, so folderPath "src/a" and name
        // "B.java" give "src/a/B.java".
        String result = itemInfo.folderPath;
        if (includeName) {
            result += "/" + itemInfo.name;
        }
        return result;
    }
    
    static String getPath(ILocalChange localChange, boolean includeName) {
        IRelativeLocation location = localChange.getPath();
        String[] path = location.segments();
        // Segments ["src","a","B.java"] give "src/a/B.java" with the name and "src/a" without it.
        // A single segment without the name leaves length 0 and yields "/"; no segments yield an
        // empty string.
        int length = includeName ? path.length : path.length - 1;
        StringBuffer result = new StringBuffer();
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                result.append(path[i]);
                if (i < length - 1) {
                    result.append('/');
                }
            }
        } else if (path.length > 0) {
            result.append('/');
        }
        return result.toString();
    }

    
    static String getPath(IConflictItem conflictItem, boolean includeName) {
        ILogicalChange logicalChange = conflictItem != null ?  conflictItem.getLogicalChange() : null;
        // Returns null when there is no conflict item or no logical change; the item-level getPath
        // turns that null into UNKNOWN_PATH.
        return logicalChange != null ? getPath(logicalChange, includeName) : null;
    }

    static String getPath(ILogicalChange logicalChange, boolean includeName) {
        StringBuffer result = null;
        String[] path = logicalChange.getPathHint();
        result = new StringBuffer();
        // Joins the path hint the same way as the local-change form, with two differences: a lone
        // segment equal to ILogicalChange.UNKNOWN_PATH does not become "/", and an empty result
        // becomes null instead of "".
        int length = includeName ? path.length : path.length - 1;
        if (length != 0) {
            for (int i = 0; i < length; i++) {
                result.append(path[i]);
                if (i < length - 1) {
                    result.append('/');
                }
            }
        } else if (path.length > 0 && !path[0].equals(ILogicalChange.UNKNOWN_PATH))  {
            result.append('/');
        }
        return (result == null || result.length() <= 0)? null : result.toString();
    }

    static String getResourceName(UnresolvedItem item) {
        Collection<ILocalChange> localChanges = item.localChanges;
        ILocalChange localChange = !localChanges.isEmpty() ? localChanges.iterator().next() : null;
        // Follows the same precedence as getPath; a conflict item supplies its own resource name.
        if (localChange != null) return localChange.getPath().getName();
        IConflictItem conflictItem = !item.getConflictItems().isEmpty() ? item.getConflictItems().iterator().next() : null;
        if (conflictItem != null) return conflictItem.getResourceName(false);
        Collection<UnresolvedItemInfo> patches = item.patches;
        UnresolvedItemInfo itemInfo = !patches.isEmpty() ? patches.iterator().next() : null;
        if (itemInfo != null) return itemInfo.name;
        return "<unknown name>";
    }
    
    public static void update(Collection<UnresolvedFolder> oldFolders, Collection<UnresolvedFolder> newFolders) {
        ComponentConflictUtil.UpdateItem updateItem = new ComponentConflictUtil.UpdateItem() {
            public boolean sameItem(Object object, Object other) {
                // Items match on getId, the full path with name; folders below match on path
                // alone.
                return ((IUnresolvedItem)object).getId().equals(((IUnresolvedItem)other).getId());
            }
            public void updateSameItem(Object object, Object other) {
                UnresolvedItem oldItem = (UnresolvedItem)object;
                UnresolvedItem newItem = (UnresolvedItem)other;
                // The old item keeps its identity and takes the new item's lists as a whole.
                oldItem.conflictItems = newItem.conflictItems;
                oldItem.localChanges = newItem.localChanges;
                oldItem.patches = newItem.patches;
            }
        };
        ComponentConflictUtil.UpdateItem updateFolder = new ComponentConflictUtil.UpdateItem() {
            public boolean sameItem(Object object, Object other) {
                return ((IUnresolvedFolder)object).getPath().equals(((IUnresolvedFolder)other).getPath());
            }
            public void updateSameItem(Object object, Object other) {
                UnresolvedFolder oldFolder = (UnresolvedFolder)object;
                UnresolvedFolder newFolder = (UnresolvedFolder)other;
                oldFolder.setPath(newFolder.getPath());
                // The item merge runs on a copy of the old folder's items, which is then
                // published, so readers of the current collection are not disturbed mid-merge.
                Collection<IUnresolvedItem> items = new ArrayList<IUnresolvedItem>(oldFolder.items);
                ComponentConflictUtil.update(items, newFolder.items, updateItem);
                oldFolder.items = items;
            }
        };
        ComponentConflictUtil.update(oldFolders, newFolders, updateFolder);
    }
}
