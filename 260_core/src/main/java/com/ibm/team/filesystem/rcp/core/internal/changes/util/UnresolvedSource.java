/*
 * Builds the unresolved view of one component sync context: local changes, outgoing conflicts and
 * local conflicts are grouped into items keyed by path, and items are grouped into folders keyed
 * by their parent path. update() rebuilds that tree from the context's sources and merges it into
 * the current folder list by path, keeping folder and item objects that are still present and
 * changing only their contents. The folder list is replaced as a whole through a volatile field,
 * and getFolders hands out a read-only view of it. While auto check-in is armed, getChildren
 * narrows the folders to those with conflicts.
 */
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

public class UnresolvedSource extends EventSource implements IUnresolvedSource {

    /**
     * Supplies the local change, outgoing activity and local conflict sources read by
     * createUnresolvedItems.
     */
    final ComponentSyncContext context;

    /**
     * update() replaces this collection as a whole instead of editing it, so a reader holding the
     * old collection keeps a consistent snapshot.
     */
    volatile Collection<IUnresolvedFolder> folders;

    public UnresolvedSource(ComponentSyncContext context, EventSource parent) {
        super(parent);
        this.context = context;
        this.folders = new ArrayList<IUnresolvedFolder>();
    }

    @Override
    public Collection<IUnresolvedFolder> getFolders() {
        return Collections.unmodifiableCollection(folders);
    }

    @Override
    public IComponentSyncContext getModel() {
        return context;
    }

    public void update() {
        try {
            // acquire() is matched by release() in the finally block, so release runs even when
            // building or merging throws.
            acquire();
            
            // Items are built first because folders are derived from each item's parent path.
            Collection<UnresolvedItem> newItems = createUnresolvedItems();
            Collection<UnresolvedFolder> newFolders = createFolders(newItems);
    
            // The merge works on a copy so this.folders is never changed in place; the raw cast
            // lets the copy pass as a collection of UnresolvedFolder to the static merge.
            Collection<IUnresolvedFolder> folders = new ArrayList<IUnresolvedFolder>(this.folders);
            update((Collection) folders, newFolders);
    
            // Because the list is published only after the merge finishes, readers see either the
            // old list or the fully merged one, and the event is queued only when nothing threw.
            this.folders = folders;
            queueEvent(new Event(this, "refreshedUnresolvedCompleted"));
        }finally {
            release();
        }
    }

    /**
     * Items are keyed by full path. Local changes come first and define the paths; each new item
     * records the UUID of the local change that created it. Conflicts then join an item by UUID
     * first, then by path, and create an item only if neither matches. Example: a local change to
     * item X at "src/a.txt" and an outgoing conflict on X with path hint "src/b.txt" land in one
     * item because the UUID matches.
     */
    public Collection<UnresolvedItem> createUnresolvedItems() {
        List<ILocalChange> localChanges = this.context.getLocalChangeSource().getLocalChanges();
        HashMap<String, UnresolvedItem> unresolvedItems = new HashMap<String, UnresolvedItem>();
        HashMap<UUID, UnresolvedItem> unresolvedItemsPerUUID = new HashMap<UUID, UnresolvedItem>();
        for (ILocalChange localChange : localChanges) {
            String key = getPath(localChange, true);
            UnresolvedItem value = unresolvedItems.get(key);
            if (value == null) {
                value = new UnresolvedItem(key);
                unresolvedItems.put(key, value);
                unresolvedItemsPerUUID.put(localChange.getTarget().getItemId(), value);
            }
            value.localChanges.add(localChange);
        }
        
        // A conflict's path is null when it has no logical change or a usable hint; the null is
        // used as a key as-is, so such conflicts without a UUID match share one item.
        Collection<IConflictItem> conflicts = this.context.getOutgoingActivitySource().getConflictItems();
        for (IConflictItem conflictItem : conflicts) {
            UUID key = conflictItem.getItem().getItemId();
            String path = getPath(conflictItem, true);
            UnresolvedItem value = unresolvedItemsPerUUID.get(key);
            if (value == null) {
                value = unresolvedItems.get(path);
            }
            if (value == null) {
                value = new UnresolvedItem(path);
                unresolvedItems.put(path, value);
                unresolvedItemsPerUUID.put(key, value);
            }
            value.conflictItems.add(conflictItem);
        }
        
        // Local conflicts take their path from the conflict's local path and are matched by UUID,
        // then by path, like the outgoing conflicts.
        Collection<ILocalConflictItem> resyncConflicts = this.context.getLocalConflictSource().getConflicts();
        for (ILocalConflictItem conflictItem : resyncConflicts) {
            UUID key = conflictItem.getItem().getItemId();
            String path = getPath(conflictItem, true);
            UnresolvedItem value = unresolvedItemsPerUUID.get(key);
            if (value == null) {
                value = unresolvedItems.get(path);
            }
            if (value == null) {
                value = new UnresolvedItem(path);
                unresolvedItems.put(path, value);
                unresolvedItemsPerUUID.put(key, value);
            }
            value.resyncConflictItems.add(conflictItem);
        }

        ComponentSyncModel componentSyncModel = (ComponentSyncModel) this.context.getComponentSyncModel();
        
        // This check runs after the sources have been read; if the model is disposed, the
        // collected items are dropped and an empty list is returned.
        if (componentSyncModel.isDisposed()) {
            return Collections.emptyList();
        }
        
        return unresolvedItems.values();
    }
    
    /**
     * Groups items by parent path and sets each item's back reference to its folder.
     */
    public Collection<UnresolvedFolder> createFolders(Collection<UnresolvedItem> items) {
        HashMap<String, UnresolvedFolder> newFolders = new HashMap<String, UnresolvedFolder>();
        for (UnresolvedItem item : items) {
            String key = getPath(item, false);
            UnresolvedFolder value = newFolders.get(key);
            if (value == null) {
                value = new UnresolvedFolder(this, key);
                newFolders.put(key, value);
            }
            item.folder = value;
            value.items.add(item);
        }
        return newFolders.values();
    }
    
    /**
     * Only the first element of the first non-empty collection is used, checked in the order local
     * changes, outgoing conflicts, local conflicts. A null path becomes "<unknown path>".
     */
    static String getPath(UnresolvedItem item, boolean includeName) {
    	Collection<ILocalChange> localChanges = item.getLocalChanges();
    	if (!localChanges.isEmpty()) {
    		ILocalChange localChange = localChanges.iterator().next();
    		String path = getPath(localChange, includeName);
    		return path != null ? path : "<unknown path>";
    	}
    	
    	Collection<IConflictItem> conflictItems = item.getConflictItems();
    	if (!conflictItems.isEmpty()) {
    		IConflictItem conflictItem = conflictItems.iterator().next();
    		String path = getPath(conflictItem, includeName);
    		return path != null ? path : "<unknown path>";
    	}
    	
        Collection<ILocalConflictItem> resyncConflictItems = item.getLocalConflictItems();
        if (!resyncConflictItems.isEmpty()) {
            ILocalConflictItem conflictItem = resyncConflictItems.iterator().next();
            String path = getPath(conflictItem, includeName);
            return path != null ? path : "<unknown path>";
        }
        
    	return "<unknown path>";
    }
    
    /**
     * Joins the first segments with '/'. Example with segments [src, a.txt]: with the name gives
     * "src/a.txt", without it gives "src". A single segment without the name gives length 0 and
     * returns "/"; no segments gives "".
     */
    static String getPath(ILocalChange localChange, boolean includeName) {
        IRelativeLocation location = localChange.getPath();
        String[] path = location.segments();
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
    
    /**
     * Same joining rules as the local change variant, applied to the conflict's local path.
     */
    private static String getPath(ILocalConflictItem conflictItem, boolean includeName) {
        IRelativeLocation location = conflictItem.getLocalPath();
        String[] path = location.segments();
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
    	ILogicalChange logicalChange = conflictItem != null ?conflictItem.getLogicalChange() : null;
    	// Null when the conflict or its logical change is missing.
    	return logicalChange != null ? getPath(logicalChange, includeName) : null;
    }
    
    /**
     * Unlike the segment joiners above, a root-level entry yields "/" only when its first segment
     * is not ILogicalChange.UNKNOWN_PATH, and an empty result comes back as null instead of "".
     * Example: hint [UNKNOWN_PATH] without the name gives length 0, nothing is appended, and null
     * is returned.
     */
    static String getPath(ILogicalChange logicalChange, boolean includeName) {
        StringBuffer result = null;
        String[] path = logicalChange.getPathHint();
        result = new StringBuffer();
        int length = includeName ? path.length : path.length - 1;
        if (length == 0) {
            if (path.length > 0 && !path[0].equals(ILogicalChange.UNKNOWN_PATH)) {
                result.append('/');
            }
        }else {
            for (int i = 0; i < length; i++) {
                result.append(path[i]);
                if (i < length - 1) {
                    result.append('/');
                }
            }
        }
        return (result != null && result.length() > 0) ? result.toString() : null;
    }

    /**
     * Merges newFolders into oldFolders, keyed by path. When the utility passes an old and a new
     * folder to updateSameItem, their items are merged the same way. For an old and a new item,
     * the new item's three collections are moved onto the old object, so existing instances stay
     * in the tree with fresh contents.
     */
    public static void update(Collection<UnresolvedFolder> oldFolders, Collection<UnresolvedFolder> newFolders) {
        ComponentConflictUtil.UpdateItem<IUnresolvedItem> updateItem = new ComponentConflictUtil.UpdateItem<IUnresolvedItem>(IUnresolvedItem::getPath) {
            @Override
            public void updateSameItem(IUnresolvedItem object, IUnresolvedItem other) {
                UnresolvedItem oldItem = (UnresolvedItem) object;
                UnresolvedItem newItem = (UnresolvedItem) other;
                oldItem.conflictItems = newItem.conflictItems;
                oldItem.localChanges = newItem.localChanges;
                oldItem.resyncConflictItems = newItem.resyncConflictItems;
            }
        };
        ComponentConflictUtil.UpdateItem<UnresolvedFolder> updateFolder = new ComponentConflictUtil.UpdateItem<UnresolvedFolder>(UnresolvedFolder::getPath) {
            @Override
            public void updateSameItem(UnresolvedFolder oldFolder, UnresolvedFolder newFolder) {
                // The merge runs on a copy that is then swapped in, so the list the old folder
                // exposes is not modified during the merge.
                Collection<IUnresolvedItem> items = new ArrayList<>(oldFolder.items);
                ComponentConflictUtil.update(items, newFolder.items, updateItem);
                oldFolder.items = items;
            }
        };
        ComponentConflictUtil.update(oldFolders, newFolders, updateFolder);
    }
    
    @Override
    public boolean containsConflict() {
    	// Returns false when there are no folders and stops at the first folder reporting a
    	// conflict.
    	Collection<IUnresolvedFolder> folders = getFolders();
    	for(IUnresolvedFolder folder: folders) {
    		if (folder.containsConflict()) {
    			return true;
    		}
    	}
    	return false;
    }

	@Override
	public Collection<IUnresolvedFolder> getChildren() {
		// While auto check-in is armed, only folders containing a conflict are shown; otherwise
		// all folders are.
		return getModel().getLocalChangeSource().isAutoCheckinArmed() ?
				getConflictedFolders(this) : getFolders();
	}

	/**
	 * Builds a new list on each call, in the source's folder order.
	 */
	private Collection<IUnresolvedFolder> getConflictedFolders(IUnresolvedSource source) {
		List<IUnresolvedFolder> result = new ArrayList<IUnresolvedFolder>();
		for (IUnresolvedFolder folder : source.getFolders()) { 
			if (folder.containsConflict()) {
				result.add(folder);
			}
		}
		return result;
	}
	
	
}
