/*
 * Builds one component's unresolved items by merging three sources keyed by path: local changes,
 * the outgoing side's conflict items, and patch infos from registered providers. It then groups
 * the items into folders by parent path. update does this while holding the event source's lock.
 * It merges the new folders into a copy of the current ones, so matched folders and items keep
 * their identity, swaps in the copy and queues a refresh event. The getPath overloads supply both
 * the grouping keys and the folder paths.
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

/**
 * Container for unresolved nodes.
 * 
 * @see ILogicalChange
 * @see ILocalChange
 * @see IConflictItem
 */
public class UnresolvedSource extends EventSource implements IUnresolvedSource {

	ComponentSyncContext context;
	/**
	 * Replaced by a new collection on each update. A view taken earlier from getFolders keeps
	 * showing the previous folders.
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
			// The lock covers building, merging and swapping; release runs in finally even when
			// building throws.
			acquire();
			Collection<UnresolvedItem> newItems = createUnresolvedItems();
			Collection<UnresolvedFolder> newFolders = createFolders(newItems);
			Collection<IUnresolvedFolder> folders = new ArrayList<IUnresolvedFolder>(this.folders);
			// Merging into a copy keeps the current collection unchanged until the assignment
			// below swaps it in.
			update((Collection)folders, (Collection)newFolders);
			this.folders = folders;
			queueEvent(new Event(this, "refreshedUnresolvedCompleted")); //$NON-NLS-1$
		} finally {
			release();
		}
	}

	public Collection<UnresolvedItem> createUnresolvedItems() {
		List<ILocalChange> localChanges = context.getLocalChangeSource().getLocalChanges();
		// Two indexes: by path including the name, and by target item id. A conflict on the same
		// item can then be found by id even if its path hint differs from the local path.
		HashMap<String, UnresolvedItem> unresolvedItems = new HashMap<String, UnresolvedItem>();
		HashMap<UUID, UnresolvedItem> unresolvedItemsPerUUID = new HashMap<UUID, UnresolvedItem>();
		
		// process the changes for display
		for (ILocalChange localChange : localChanges) {
			String key = getPath(localChange, true);
			UnresolvedItem value = unresolvedItems.get(key);
			if (value == null) {
				value = new UnresolvedItem();
				unresolvedItems.put(key, value);
				// Only the first local change seen for a path registers its target id.
				unresolvedItemsPerUUID.put(localChange.getTarget().getItemId(), value);
			}
			value.localChanges.add(localChange);
		}
		
		// process the conflict items for display
		Collection<IConflictItem> conflicts = context.getOutgoingActivitySource().getConflictItems();
		for (IConflictItem conflictItem: conflicts) {
			UUID key = conflictItem.getItem().getItemId();
			String path = getPath(conflictItem, true);
			// Lookup is by item id first, then by path. For example, a conflict whose path equals
			// a local change's "proj/a.txt" joins that entry.
			UnresolvedItem value = unresolvedItemsPerUUID.get(key);
			if (value == null) {
				value = unresolvedItems.get(path);
			}
			if (value == null) {
				value = new UnresolvedItem();
				// The path is null when the conflict has no logical change or an empty hint.
				// HashMap accepts a null key, so such conflicts share one entry under null.
				unresolvedItems.put(path, value);
				unresolvedItemsPerUUID.put(key, value);
			}
			value.conflictItems.add(conflictItem);
		}
		
		// get the patches associated with local changes
		Collection<IUnresolvedItemProvider> providers = ((ComponentSyncModel)context.getComponentSyncModel()).getEventManager().getItemProviders();
		for (IUnresolvedItemProvider provider : providers) {
			Collection<UnresolvedItemInfo> items = provider.unresolvedItems(context.getOutgoingTeamPlace(), context.getComponent());
			for (UnresolvedItemInfo itemInfo : items) {
				// Patches are matched only by path, so a patch at the same path as a local change
				// joins that item.
				String key = getPath(itemInfo, true);
				UnresolvedItem value = unresolvedItems.get(key);
				if (value == null) {
					value = new UnresolvedItem();
					unresolvedItems.put(key, value);
				}
				value.patches.add(itemInfo);
			}
		}
		
		// The values view of the local map; callers get the map's values, not a separate list.
		return unresolvedItems.values();
	}

	public Collection<UnresolvedFolder> createFolders(Collection<UnresolvedItem> items) {
		HashMap<String, UnresolvedFolder> newFolders = new HashMap<String, UnresolvedFolder>();
		for (UnresolvedItem item : items) {
			// The folder key is the parent path of the item's first source, checked in order:
			// local change, conflict, patch.
			String key = getPath(item, false);
			UnresolvedFolder value = newFolders.get(key);
			if (value == null) {
				value = new UnresolvedFolder(this, key);
				newFolders.put(key, value);
			}
			// Each item points back to the folder built in this pass.
			item.folder = value;
			value.items.add(item);
		}
		return newFolders.values();
	}

	static String getPath(UnresolvedItem item, boolean includeName) {
		Collection<ILocalChange> localChanges = item.getLocalChanges();
		
		if (!localChanges.isEmpty()) {
			ILocalChange localChange = localChanges.iterator().next();
			String path = getPath(localChange, includeName);
			// A placeholder keeps every item groupable even when no path can be derived.
			return path != null ? path : "<unknown path>"; //$NON-NLS-1$
		}
		
		Collection<IConflictItem> conflictItems = item.getConflictItems();
		if (!conflictItems.isEmpty()) {
			IConflictItem conflictItem = conflictItems.iterator().next();
			String path = getPath(conflictItem, includeName);
			return path != null ? path : "<unknown path>"; //$NON-NLS-1$
		}
		
		Collection<UnresolvedItemInfo> itemInfos = item.patches;
		if (!itemInfos.isEmpty()) {
			UnresolvedItemInfo itemInfo = itemInfos.iterator().next();
			String path = getPath(itemInfo, includeName);
			return path != null ? path : "<unknown path>"; //$NON-NLS-1$
		}

		return "<unknown path>"; //$NON-NLS-1$
	}

	static String getPath(UnresolvedItemInfo itemInfo, boolean includeName) {
		String result = itemInfo.folderPath;
		if (includeName) {
			// For example, folderPath "src/a" and name "b.txt" give "src/a/b.txt".
			result += "/" + itemInfo.name; //$NON-NLS-1$
		}
		return result;
	}

	static String getPath(ILocalChange localChange, boolean includeName) {
		IPath p = localChange.getPath();
		if(!includeName) {
			// Dropping the last segment gives the parent. makeRelative strips the leading
			// separator, so "/proj/src/A.java" becomes "proj/src".
			p = p.removeLastSegments(1);
		}
		return p.makeRelative().toString();
	}

	static String  getPath(IConflictItem conflictItem, boolean includeName) {
		ILogicalChange logicalChange = conflictItem != null ? conflictItem.getLogicalChange() : null;
		// Null when there is no conflict item or it has no logical change; getPath(UnresolvedItem)
		// then substitutes the placeholder.
		return logicalChange != null ? getPath(logicalChange, includeName) : null;
	}
	
	static String getPath(ILogicalChange logicalChange, boolean includeName) {
		StringBuffer result = null;
		String[] path = logicalChange.getPathHint();
		result = new StringBuffer();
		// Hint ["src","pkg","A.java"] gives "src/pkg/A.java" with the name and "src/pkg" without.
		// A one-segment hint without the name is empty, so null is returned.
		int length = includeName ? path.length : path.length-1;
		for (int i = 0; i < length; i++) {
			result.append(path[i]);
			if( i < length-1) {
				result.append('/');
			}
		}
		return result != null && result.length() > 0 ? result.toString() : null;
	}
	
	static String getResourceName(UnresolvedItem item) {
		Collection<ILocalChange> localChanges = item.localChanges;
		// The name comes from the first local change's last path segment, else the first
		// conflict's resource name, else the first patch's name.
		ILocalChange localChange = !localChanges.isEmpty() ?
			localChanges.iterator().next() : null;
		if (localChange != null) {
			return localChange.getPath().lastSegment();
		}
		IConflictItem conflictItem =
			!item.getConflictItems().isEmpty() ?
				(IConflictItem) item.getConflictItems().iterator().next()	: null;
		if (conflictItem != null) {
			return conflictItem.getResourceName(false);
		}
		Collection<UnresolvedItemInfo> patches = item.patches;
		UnresolvedItemInfo itemInfo =
			!patches.isEmpty() ?
				patches.iterator().next() : null;
		if (itemInfo != null) {
			return itemInfo.name;
		}
		return "<unknown name>"; //$NON-NLS-1$
	}

	/**
	 * ComponentConflictUtil.update pairs old and new entries through these callbacks: folders are
	 * matched by path, and items by getId.
	 */
	public static void update(Collection<UnresolvedFolder> oldFolders, Collection<UnresolvedFolder> newFolders) {
		
		ComponentConflictUtil.UpdateItem updateItem = new ComponentConflictUtil.UpdateItem() {

			public boolean sameItem(Object object, Object other) {
				return ((IUnresolvedItem)object).getId().equals(((IUnresolvedItem)other).getId());
			}
			
			public void updateSameItem(Object object, Object other) {
				UnresolvedItem oldItem = (UnresolvedItem)object;
				UnresolvedItem newItem = (UnresolvedItem)other;
				// A matched item keeps its object but takes all three new collections.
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
				// The paths are already equal, since folders are matched by path.
				oldFolder.setPath(newFolder.getPath());
				// A matched folder's items are merged into a copy with the item callback, and the
				// copy then replaces the folder's list.
				Collection<IUnresolvedItem> items = new ArrayList<IUnresolvedItem>(oldFolder.items);
				ComponentConflictUtil.update((Collection)items, (Collection)newFolder.items, updateItem);
				oldFolder.items = items;
			}
		};
		ComponentConflictUtil.update((Collection)oldFolders, (Collection)newFolders, updateFolder);
			
	}

}
