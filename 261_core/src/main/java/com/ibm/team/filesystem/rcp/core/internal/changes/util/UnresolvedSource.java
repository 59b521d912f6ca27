/*
 * Builds the unresolved items for one component sync context and groups them into folders by
 * parent path. update() gathers local changes, conflicts and provider-supplied patches into items
 * keyed by full path, then groups those items by the path without the name. It then merges the
 * result into a copy of the current folder list, so matching folders and items keep their existing
 * objects and only take on new contents. The copy replaces the field, a completion event is
 * queued, and the lock taken by acquire() is released in a finally block even when building fails.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.ILocalChange;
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

import org.eclipse.core.runtime.IPath;

public class UnresolvedSource extends EventSource implements IUnresolvedSource {

    /**
     * Supplies the local change source, outgoing activity source, team place and component read by
     * createUnresolvedItems.
     */
    ComponentSyncContext context;

    /**
     * Replaced as a whole by update(), never edited in place. A view returned earlier by
     * getFolders() still wraps the previous list object, though folders shared with the new list
     * are updated in place.
     */
    Collection<IUnresolvedFolder> folders;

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
            // Held across building and merging; release() in the finally block frees it even when
            // a source or provider throws.
            acquire();

            Collection<UnresolvedItem> newItems = createUnresolvedItems();
            Collection<UnresolvedFolder> newFolders = createFolders(newItems);

            // Merges into a copy so the field changes in one assignment. The raw cast lets the
            // IUnresolvedFolder list pass as the UnresolvedFolder collection that the static
            // update expects.
            Collection<IUnresolvedFolder> folders = new ArrayList<IUnresolvedFolder>(this.folders);
            update((Collection) folders, newFolders);
            this.folders = folders;

            // Queued after the assignment, so a listener reading getFolders() in response sees the
            // new list.
            queueEvent(new Event(this, "refreshedUnresolvedCompleted")); //$NON-NLS-1$

        } finally {
            release();
        }
    }

    /**
     * Returns one item per distinct full path. Local changes are grouped first. A conflict then
     * joins an item by the conflicted item's UUID or, failing that, by path. Provider patches join
     * only by path.
     */
    public Collection<UnresolvedItem> createUnresolvedItems() {

        List<ILocalChange> localChanges = context.getLocalChangeSource().getLocalChanges();

        HashMap<String, UnresolvedItem> unresolvedItems = new HashMap<String, UnresolvedItem>();
        HashMap<UUID, UnresolvedItem> unresolvedItemsPerUUID = new HashMap<UUID, UnresolvedItem>();

        // process the list of local changes
        for (ILocalChange localChange : localChanges) {
            String path = getPath(localChange, true);
            UnresolvedItem value = unresolvedItems.get(path);

            if (value == null) {
                value = new UnresolvedItem();
                unresolvedItems.put(path, value);
                // Only the first local change seen for a path registers its target's UUID; later
                // changes on the same path reuse the item without adding their ids.
                unresolvedItemsPerUUID.put(localChange.getTarget().getItemId(), value);
            }

            value.localChanges.add(localChange);
        }

        // process the list of conflicts
        Collection<IConflictItem> conflicts = context.getOutgoingActivitySource().getConflictItems();
        for (IConflictItem conflictItem : conflicts) {

            // the key is either found by matching the path
            // or by matching against the uuid.
            UUID uuid = conflictItem.getItem().getItemId();
            // Null when the conflict has no logical change or an empty path hint. HashMap accepts
            // a null key, so such conflicts without a UUID match share one item.
            String path = getPath(conflictItem, true);

            // The UUID lookup comes first, so a conflict attaches to the local change on the same
            // item even when the two report different paths.
            UnresolvedItem value = unresolvedItemsPerUUID.get(uuid);
            if (value == null) {
                value = unresolvedItems.get(path);
            }

            if (value == null) {
                value = new UnresolvedItem();
                unresolvedItems.put(path, value);
                unresolvedItemsPerUUID.put(uuid, value);
            }

            value.conflictItems.add(conflictItem);
        }

        // collect unresolved items from the registered item providers
        Collection<IUnresolvedItemProvider> providers = ((ComponentSyncModel) context.getComponentSyncModel()).getEventManager().getItemProviders();
        for (IUnresolvedItemProvider provider : providers) {
            Collection<UnresolvedItemInfo> items = provider.unresolvedItems(context.getOutgoingTeamPlace(), context.getComponent());
            for (UnresolvedItemInfo itemInfo : items) {
                String path = getPath(itemInfo, true);
                UnresolvedItem value = unresolvedItems.get(path);
                if (value == null) {
                    value = new UnresolvedItem();
                    unresolvedItems.put(path, value);
                }
                value.patches.add(itemInfo);
            }
        }

        return unresolvedItems.values();
    }

    /**
     * Creates one UnresolvedFolder per distinct parent path and points each item's folder field at
     * it. All items whose source gives no path fall into the "<unknown path>" folder.
     */
    public Collection<UnresolvedFolder> createFolders(Collection<UnresolvedItem> items) {
        HashMap<String, UnresolvedFolder> newFolders = new HashMap<String, UnresolvedFolder>();
        for (UnresolvedItem item : items) {
            String path = getPath(item, false);
            UnresolvedFolder value = newFolders.get(path);
            if (value == null) {
                value = new UnresolvedFolder(this, path);
                newFolders.put(path, value);
            }

            item.folder = value;
            value.items.add(item);
        }

        return newFolders.values();
    }

    /**
     * Takes the path from the first local change, else the first conflict, else the first patch.
     * If the chosen source yields null, the result is "<unknown path>" and later sources are not
     * tried.
     */
    static String getPath(UnresolvedItem item, boolean includeName) {
        // get the path of the first available change
        Collection<ILocalChange> localChanges = item.getLocalChanges();

        if (!localChanges.isEmpty()) {
            ILocalChange localChange = localChanges.iterator().next();
            String path = getPath(localChange, includeName);
            if (path != null) {
                return path;
            }

            return "<unknown path>"; //$NON-NLS-1$
        }

        Collection<IConflictItem> conflictItems = item.getConflictItems();
        if (!conflictItems.isEmpty()) {
            IConflictItem conflictItem = conflictItems.iterator().next();
            String path = getPath(conflictItem, includeName);
            if (path != null) {
                return path;
            }

            return "<unknown path>"; //$NON-NLS-1$
        }

        Collection<UnresolvedItemInfo> itemInfos = item.patches;
        if (!itemInfos.isEmpty()) {
            UnresolvedItemInfo itemInfo = itemInfos.iterator().next();
            String path = getPath(itemInfo, includeName);
            if (path != null) {
                return path;
            }

            return "<unknown path>"; //$NON-NLS-1$
        }

        // should never get here..
        return "<unknown path>"; //$NON-NLS-1$
    }

    static String getPath(UnresolvedItemInfo itemInfo, boolean includeName) {
        String result;

        result = itemInfo.folderPath;
        // With folderPath "src/a" and name "B.java" the result is "src/a/B.java".
        if (includeName)
            result += "/" + itemInfo.name; //$NON-NLS-1$

        return result;
    }

    static String getPath(ILocalChange localChange, boolean includeName) {
        IPath p = localChange.getPath();
        if (!includeName)
            p = p.removeLastSegments(1);
        return p.makeRelative().toString();
    }

    static String getPath(IConflictItem conflictItem, boolean includeName) {

        // use the logical change path
        ILogicalChange logicalChange = conflictItem != null ? conflictItem.getLogicalChange() : null;

        if (logicalChange != null) {
            return getPath(logicalChange, includeName);
        }

        // else, not sure how to present this...
        return null;
    }

    static String getPath(ILogicalChange logicalChange, boolean includeName) {
        StringBuffer result = null;
        String[] path = logicalChange.getPathHint();

        // Build the path, leaving out the file name unless requested
        result = new StringBuffer();
        // Leaves out the last hint segment when the name is not wanted: ["src","a","B.java"] gives
        // src/a/B.java or src/a. A one-segment hint without the name, or an empty hint, gives a
        // length of zero or less, so the loop never runs and null is returned.
        int length = includeName ? path.length : path.length - 1;
        for (int i = 0; i < length; i++) {
            result.append(path[i]);
            if (i < length - 1)
                result.append('/');
        }

        return (result != null && result.length() > 0) ? result.toString() : null;
    }

    /**
     * Follows the same precedence as getPath(UnresolvedItem, boolean): the last segment of the
     * first local change, else the conflict's getResourceName(false), else the first patch's name.
     */
    static String getResourceName(UnresolvedItem item) {
        Collection<ILocalChange> localChanges = item.localChanges;
        ILocalChange localChange = !localChanges.isEmpty() ? localChanges.iterator().next() : null;

        if (localChange != null) {
            return localChange.getPath().lastSegment();
        }

        IConflictItem conflictItem = !item.getConflictItems().isEmpty() ? item.getConflictItems().iterator().next() : null;
        if (conflictItem != null) {
            return conflictItem.getResourceName(false);
        }

        Collection<UnresolvedItemInfo> patches = item.patches;
        UnresolvedItemInfo itemInfo = !patches.isEmpty() ? patches.iterator().next() : null;
        if (itemInfo != null) {
            return itemInfo.name;
        }

        return "<unknown name>"; //$NON-NLS-1$
    }

    /**
     * Folders match by path and items by getId(). When a pair matches, the old object is kept and
     * receives the new one's contents by reference.
     */
    public static void update(Collection<UnresolvedFolder> oldFolders, Collection<UnresolvedFolder> newFolders) {

        ComponentConflictUtil.UpdateItem updateItem = new ComponentConflictUtil.UpdateItem() {
            public boolean sameItem(Object object, Object other) {
                return ((IUnresolvedItem) object).getId().equals(((IUnresolvedItem) other).getId());
            }

            public void updateSameItem(Object object, Object other) {
                UnresolvedItem oldItem = (UnresolvedItem) object;
                UnresolvedItem newItem = (UnresolvedItem) other;

                oldItem.conflictItems = newItem.conflictItems;
                oldItem.localChanges = newItem.localChanges;
                oldItem.patches = newItem.patches;
            }
        };

        ComponentConflictUtil.UpdateItem updateFolder = new ComponentConflictUtil.UpdateItem() {
            public boolean sameItem(Object object, Object other) {
                return ((IUnresolvedFolder) object).getPath().equals(((IUnresolvedFolder) other).getPath());
            }

            public void updateSameItem(Object object, Object other) {
                UnresolvedFolder oldFolder = (UnresolvedFolder) object;
                UnresolvedFolder newFolder = (UnresolvedFolder) other;

                oldFolder.setPath(newFolder.getPath());
                // Items are merged into a copy that is then swapped into the folder, so the
                // folder's items collection is replaced rather than changed in place.
                Collection<IUnresolvedItem> items = new ArrayList<IUnresolvedItem>(oldFolder.items);
                ComponentConflictUtil.update(items, newFolder.items, updateItem);
                oldFolder.items = items;
            }
        };
        ComponentConflictUtil.update(oldFolders, newFolders, updateFolder);
    }
}
