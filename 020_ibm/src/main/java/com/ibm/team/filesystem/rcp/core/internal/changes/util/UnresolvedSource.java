package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentConflictUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ILocalConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedSource;
import com.ibm.team.repository.client.util.Event;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * This class keeps track of unresolved folders.
 */
public class UnresolvedSource extends EventSource implements IUnresolvedSource {

    final ComponentSyncContext context;

    volatile Collection<IUnresolvedFolder> folders;

    public UnresolvedSource(ComponentSyncContext context, EventSource parent) {
        super(parent);
        this.context = context;
        this.folders = new ArrayList<IUnresolvedFolder>();
    }

    /**
     * Get the folders
     * 
     * @return Collection of {@link IUnresolvedFolder} objects
     */
    public Collection<IUnresolvedFolder> getFolders() {
        return Collections.unmodifiableCollection(folders);
    }

    public IComponentSyncContext getModel() {
        return context;
    }

    public void update() {
        try {
            acquire();

            // First create the list of unresolved items
            Collection<UnresolvedItem> newItems = createUnresolvedItems();
            // Second for each item find its corresponding unresolved folder
            Collection<UnresolvedFolder> newFolders = createFolders(newItems);

            // The merge runs on a copy that is then published with one assignment, so readers
            // never see a half-merged list. Folders and items with a matching path keep their
            // identity and take the new contents.
            Collection<IUnresolvedFolder> folders = new ArrayList<IUnresolvedFolder>(this.folders);
            update((Collection) folders, newFolders);
            this.folders = folders;

            // Queued after the new folder list is published, so listeners read the refreshed
            // state.
            queueEvent(new Event(this, "refreshedUnresolvedCompleted")); //$NON-NLS-1$
        }
        finally {
            // Released in finally so a failure while gathering items still releases what acquire()
            // took.
            release();
        }
    }

    /**
     * <p>
     * Create the list of unresolved items. An unresolved item is an item that:
     * - has a local change
     * - or has an outgoing conflict
     * - or has a local conflict
     * </p>
     * 
     * @return Collection of {@link UnresolvedItem} objects.
     */
    public Collection<UnresolvedItem> createUnresolvedItems() {
        List<ILocalChange> localChanges = context.getLocalChangeSource().getLocalChanges();

        // Scanning all the known paths of all the changes and all the conflicts
        // and put them in a map indexed by the path. Thanks this we have a
        // unique map of path, path being a unique index of a folder
        HashMap<String/* path */, UnresolvedItem> unresolvedItems = new HashMap<String, UnresolvedItem>();
        HashMap<UUID/* item id */, UnresolvedItem> unresolvedItemsPerUUID = new HashMap<UUID, UnresolvedItem>();

        for (Iterator iterator = localChanges.iterator(); iterator.hasNext();) {
            ILocalChange localChange = (ILocalChange)iterator.next();
            // Local changes are grouped by full path only; when several share a path, only the
            // first one's target id is recorded for later id matches.
            String key = getPath(localChange, true);
            UnresolvedItem value = unresolvedItems.get(key);
            if (value == null) {
				value = new UnresolvedItem(key);
				unresolvedItems.put(key, value);
                unresolvedItemsPerUUID.put(localChange.getTarget().getItemId(), value);
			}
			value.localChanges.add(localChange);
		}
        
        Collection<IConflictItem> conflicts = context.getOutgoingActivitySource().getConflictItems();
        for (Iterator iterator = conflicts.iterator(); iterator.hasNext();) {
            IConflictItem conflictItem = (IConflictItem)iterator.next();
            UUID key = conflictItem.getItem().getItemId();
            String path = getPath(conflictItem, true);
            // A conflict joins the item recorded for its item id, else the item with the same
            // path, else starts a new item.
            UnresolvedItem value = (UnresolvedItem)unresolvedItemsPerUUID.get(key);
            if (value == null)
                value = (UnresolvedItem)unresolvedItems.get(path);
            if (value == null) {
                value = new UnresolvedItem(path);
                unresolvedItems.put(path, value);
                unresolvedItemsPerUUID.put(key, value);
            }
            value.conflictItems.add(conflictItem);
        }

        Collection<ILocalConflictItem> resyncConflicts = context.getLocalConflictSource().getConflicts();
        for (Iterator iterator = resyncConflicts.iterator(); iterator.hasNext();) {
            ILocalConflictItem conflictItem = (ILocalConflictItem)iterator.next();
            UUID key = conflictItem.getItem().getItemId();
            String path = getPath(conflictItem, true);
            UnresolvedItem value = (UnresolvedItem)unresolvedItemsPerUUID.get(key);
            if (value == null) {
                value = (UnresolvedItem)unresolvedItems.get(path);
            }
            if (value == null) {
                value = new UnresolvedItem(path);
                unresolvedItems.put(path, value);
                unresolvedItemsPerUUID.put(key, value);
            }
            value.resyncConflictItems.add(conflictItem);
        }
        ComponentSyncModel componentSyncModel = (ComponentSyncModel)context.getComponentSyncModel();
        // Items gathered after the model was disposed are dropped, and an empty list goes on to
        // the merge.
        if (componentSyncModel.isDisposed())
            return Collections.emptyList();

        return unresolvedItems.values();
    }

    /**
     * Create the list of folders out of the list of {@link UnresolvedItem} objects
     * 
     * @param items
     *            Collection of {@link UnresolvedItem} objects
     * @return Collection of {@link UnresolvedFolder} objects.
     */
    public Collection<UnresolvedFolder> createFolders(Collection<UnresolvedItem> items) {
        HashMap<String/* path */, UnresolvedFolder> newFolders = new HashMap<String, UnresolvedFolder>();

        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            UnresolvedItem item = (UnresolvedItem)iterator.next();
            // Without the name this is the parent path, so all items of one directory share a
            // folder.
            String key = getPath(item, false);
            UnresolvedFolder value = (UnresolvedFolder)newFolders.get(key);
            if (value == null) {
				value = new UnresolvedFolder(this, key);
				newFolders.put(key, value);
			}
            // Each item's back-link to its folder is set here.
            item.folder = value;
            value.items.add(item);
        }

        return newFolders.values();
    }

    /**
     * Return the path of an unresolved item.
     * 
     * @param item
     *            The item we need to find the path for
     * @param includeName
     *            if true, include the file name
     * @return The path or UnresolvedFolder.UNKNOWN_PATH if not found.
     */
    static String getPath(UnresolvedItem item, boolean includeName) {
        Collection<ILocalChange> localChanges = item.getLocalChanges();
        String result;
		if (!localChanges.isEmpty() ) {
			ILocalChange localChange = (ILocalChange)localChanges.iterator().next();
			result = getPath(localChange, includeName);
			// Precedence is first local change, then first outgoing conflict, then first local
			// conflict; a null path becomes UNKNOWN_PATH, so folder keys are never null.
			return result != null ? result : UnresolvedFolder.UNKNOWN_PATH;
		}
        Collection<IConflictItem> conflictItems = item.getConflictItems();
        if (!conflictItems.isEmpty()) {
            IConflictItem conflictItem = (IConflictItem)conflictItems.iterator().next();
            result = getPath(conflictItem, includeName);
            return result != null ? result : UnresolvedFolder.UNKNOWN_PATH;
		}
        Collection<ILocalConflictItem> resyncConflictItems = item.getLocalConflictItems();
        if (!resyncConflictItems.isEmpty()) {
            ILocalConflictItem conflictItem = (ILocalConflictItem)resyncConflictItems.iterator().next();
            result = getPath(conflictItem, includeName);
            return result != null ? result : UnresolvedFolder.UNKNOWN_PATH;
		}
        return UnresolvedFolder.UNKNOWN_PATH;
    }

    /**
     * Return the path of a local change.
     * 
     * @param localChange
     *            The {@link ILocalChange}
     * @param includeName
     *            True if the name of the item should be included.
     * @return The path of associated with this local change.
     */
    static String getPath(ILocalChange localChange, boolean includeName) {
        // Segments are joined with '/'. Example: ["a","b","c.txt"] gives "a/b/c.txt" with the name
        // and "a/b" without. A single segment without the name gives "/"; no segments give "".
        IRelativeLocation p = localChange.getPath();
        String[] path = p.segments();
        int length = path.length;
        if (!includeName)
			--length;
        StringBuffer result = new StringBuffer();
        if (length > 0) {
        	for (int i = 0; i < length; i++) {
        		result.append(path[i]);
        		if (i < length - 1)
        			result.append('/');
        	}
        } else if (path.length > 0) {
        	result.append('/');
		}
        return result.toString();
    }

    /**
     * Return the path of a local conflict item.
     * 
     * @param conflictItem
     *            A local conflict item
     * @param includeName
     *            true if we need to include the name of the item
     * @return The local path associated with the conflict.
     */
    private static String getPath(ILocalConflictItem conflictItem, boolean includeName) {
        // Same joining rules as for a local change, applied to the conflict's local path.
        IRelativeLocation p = conflictItem.getLocalPath();
        String[] path = p.segments();
        int length = path.length;
        if (!includeName)
            --length;
        StringBuffer result = new StringBuffer();
        if (length > 0) {
        	for (int i = 0; i < length; i++) {
        		result.append(path[i]);
        		if (i < length - 1)
        			result.append('/');
        	}
        } else if (path.length > 0) {
        	result.append('/');
        }
        return result.toString();
    }
    /**
     * <p>
     * Get the path of the logical change associated with this conflict item.
     * </p>
     * 
     * @return Returns the path or null if not found.
     */
    static String getPath(IConflictItem conflictItem, boolean includeName) {

        ILogicalChange logicalChange = conflictItem != null ? conflictItem.getLogicalChange() : null;
        return logicalChange != null ? getPath(logicalChange, includeName) : null;
    }

    /**
     * Return the path of a logical change from its path hint.
     * 
     * @param logicalChange
     *            The change from which we want the path.
     * @param includeName
     *            true if we need to include the name of the item
     * @return The path or null if not found.
     */
    static String getPath(ILogicalChange logicalChange, boolean includeName) {
        StringBuffer result = null;
        String[] path = logicalChange.getPathHint();
        result = new StringBuffer();
        // With an empty hint and no name, length is -1; the loop does not run and the result is
        // null.
        int length = includeName ? path.length : path.length - 1;
        if (length != 0) {
        	for (int i = 0; i < length; i++) {
        		result.append(path[i]);
        		if (i < length - 1)
        			result.append('/');
        	}
        } else if (path.length > 0 && !(path[0].equals(ILogicalChange.UNKNOWN_PATH))) {
        	result.append('/');
		}
        // An empty result becomes null so callers can fall back to UnresolvedFolder.UNKNOWN_PATH.
        return result == null || result.length() == 0 ? null : result.toString();
    }

    /**
     * Update the old UnresolvedFolder list with the new one. Folders and items with the same path
     * are updated in place.
     * 
     * @param oldFolders
     *            Folders that we update
     * @param newFolders
     *            Folders we need to merge with the old ones.
     */
    public static void update(Collection<UnresolvedFolder> oldFolders, Collection<UnresolvedFolder> newFolders) {

        ComponentConflictUtil.UpdateItem updateItem = new ComponentConflictUtil.UpdateItem() {

            // Items match on full path; the old item takes all three lists of the new one and
            // keeps its identity and folder link.
            public boolean sameItem(Object object, Object other) {
                return ((IUnresolvedItem)object).getPath().equals(((IUnresolvedItem)other).getPath());
            }

            public void updateSameItem(Object object, Object other) {
                UnresolvedItem i1 = ((UnresolvedItem)object);
                UnresolvedItem i2 = ((UnresolvedItem)other);
                i1.conflictItems = i2.conflictItems;
                i1.localChanges = i2.localChanges;
                i1.resyncConflictItems = i2.resyncConflictItems;
            }
        };

        ComponentConflictUtil.UpdateItem updateFolder = new ComponentConflictUtil.UpdateItem() {

            public boolean sameItem(Object object, Object other) {
                return ((IUnresolvedFolder)object).getPath().equals(((IUnresolvedFolder)other).getPath());
            }

            // Items are merged into a copy of the old folder's list and published in one
            // assignment, as for the folder list.
            public void updateSameItem(Object object, Object other) {
                UnresolvedFolder f1 = ((UnresolvedFolder)object);
                UnresolvedFolder f2 = ((UnresolvedFolder)other);
                Collection<IUnresolvedItem> items = new ArrayList<IUnresolvedItem>(f1.items);
                ComponentConflictUtil.update(items, f2.items, updateItem);
                f1.items = items;
            }
        };
        ComponentConflictUtil.update(oldFolders, newFolders, updateFolder);
    }

    @Override
    public boolean containsConflict() {
        Collection<IUnresolvedFolder> folders = getFolders();
        for (Iterator iterator = folders.iterator(); iterator.hasNext();) {
            IUnresolvedFolder folder = (IUnresolvedFolder)iterator.next();
            if (folder.containsConflict()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Collection<IUnresolvedFolder> getChildren() {
        // While auto check-in is armed, only folders holding a conflict are shown.
        return getModel().getLocalChangeSource().isAutoCheckinArmed() ? getConflictedFolders(this) : getFolders();
    }

    private Collection<IUnresolvedFolder> getConflictedFolders(IUnresolvedSource source) {
        List<IUnresolvedFolder> result = new ArrayList<IUnresolvedFolder>();
        for (Iterator iterator = source.getFolders().iterator(); iterator.hasNext();) {
            IUnresolvedFolder folder = (IUnresolvedFolder)iterator.next();
            if (folder.containsConflict())
                result.add(folder);
        }
        return result;
    }
}
