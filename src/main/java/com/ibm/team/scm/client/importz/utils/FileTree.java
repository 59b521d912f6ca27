package com.ibm.team.scm.client.importz.utils;

import com.ibm.team.scm.client.importz.internal.SCMImportMessages;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.osgi.util.NLS;

/**
* Model to keep track of Versionables (files and folder) organized in a filesystem-like
* tree. Each node in the tree corresponds to a versionable, until it is linked to one
* by call add(path, versionable). 
*/
public class FileTree extends Tree {

	/**
	 * Map from ItemId to corresponding entry in the tree.
	 */
	private Map /* <ItemId, AbstractEntry> */ itemMap = new HashMap();
	
	/**
	 * Each path gets a node; an IFolder value becomes a folder node. A path that already holds an
	 * item makes buildTreeFor throw.
	 */
	public FileTree(Map /* <String path, IVersionable value>*/ pathMap) {
		super();
		
		Iterator it = pathMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String path = (String) entry.getKey();
			IVersionable versionable = (IVersionable) entry.getValue();
			AbstractEntry treeEntry = buildTreeFor(path, versionable, versionable instanceof IFolder);
			itemMap.put(versionable.getItemId(), treeEntry);
		}
	}

	/**
	 * Rebuilds the path map from the tree, so it reflects later add and addFromTree calls.
	 */
	public Map /* <String, IVersionable> */ getPathMap() {
		Map map = new HashMap();
		addToPathMap("", root, map); //$NON-NLS-1$
		return map;
	}
	
	private void addToPathMap(String prefix, AbstractEntry entry, Map map) {
		// The root is named "", so it maps to "/" and its children to "/name" rather than
		// "//name". Nodes without an item are skipped, but their children are still visited.
		String path = prefix.equals("/") ? "/"+entry.name : prefix + "/" + entry.name; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
		if (entry.item != null) {
			map.put(path, entry.item);
		}
		
		if (entry.isContainer()) {
			FolderEntry fe = (FolderEntry) entry;
			Iterator it = fe.children.values().iterator();
			while (it.hasNext()) {
				AbstractEntry ae = (AbstractEntry) it.next();
				addToPathMap(path, ae, map);
			}
		}
	}
	/**
	 * Same rules as the constructor: the item is indexed by id, and an occupied path throws.
	 */
	public void add(String pathInProject, IVersionable item) {
		AbstractEntry entry = buildTreeFor(pathInProject, item, item instanceof IFolder);
		itemMap.put(item.getItemId(), entry);
	}
	
	/**
	 * Copy entries from another tree into this one, breadth first. Entries whose item
	 * is already in this tree or listed in deletedEntries are ignored, and the children
	 * of deleted folders are not visited.
	 * 
	 * @param that the tree to copy entries from
	 * @param deletedEntries item ids of entries to ignore
	 */
	public void addFromTree(FileTree that, Set deletedEntries) {
		// FIFO order puts every parent ahead of its children, so a parent's id is already in
		// itemMap when its children look it up.
		List<AbstractEntry> resolveOrder = new LinkedList<AbstractEntry>();
		resolveOrder.add(that.root);
		
		while (!resolveOrder.isEmpty()) {
			AbstractEntry entry = resolveOrder.remove(0);
			addNodesForEntry(entry, deletedEntries);
			// Folders already present here are still descended; only deleted folders cut off their
			// subtree.
			if (entry.isContainer() && !deletedEntries.contains(((IVersionable) entry.item).getItemId())) {
				FolderEntry parent = (FolderEntry) entry;
				resolveOrder.addAll(parent.children.values());
			}
		}		
	}
	
	/**
	 * Places one entry of another tree into this one, under whatever node this tree holds for the
	 * entry's parent item.
	 */
	private void addNodesForEntry(AbstractEntry entry, Set deletedEntries) {
		IVersionable item = (IVersionable) entry.item;
		if (item == null) {
			throw new IllegalStateException(NLS.bind(SCMImportMessages.FileTree_0, entry.name));
		}
		
		if (itemMap.containsKey(item.getItemId())) {
			// Item has already been processed, either because a copy of it already
			// exists in this tree (ignore copies),
			// or because it has already been processed in this method (ignore renames)
			return;
		}
		if (deletedEntries.contains(item.getItemId())) {
			return;
		}

		AbstractEntry toAdd;
		// The other tree's root maps onto this tree's root.
		if (entry.parent == null) {
			// We are at the tree's root
			toAdd = root;
		} else {
			IVersionable ourParent = (IVersionable) entry.parent.item;
			// The parent is found by item id, not by path, so children follow a parent that sits
			// elsewhere in this tree. No match here means the parent was neither present nor added
			// earlier.
			FolderEntry parentEntry = (FolderEntry) itemMap.get(ourParent.getItemId());
			if (parentEntry == null) {
				throw new IllegalStateException(NLS.bind(SCMImportMessages.FileTree_1, entry.getPath()));
			} else {
				// Ok, let's add ourselves if needed
				toAdd = (AbstractEntry) parentEntry.children.get(entry.name);
				if (toAdd == null) {
					if (entry.isContainer()) {
						// New nodes start without an item; the item is set once all checks pass.
						toAdd = new FolderEntry(entry.name, parentEntry, null);
					} else {
						toAdd = new FileEntry(entry.name, parentEntry, null);
					}
					parentEntry.children.put(entry.name, toAdd);
				}
			}
		}
		
		// the target node must be of the same kind as the entry and not yet hold an item
		if (toAdd.isContainer() != entry.isContainer()) {
			throw new IllegalStateException(
					entry.getPath() + 
					" (" + (entry.isContainer() ? "folder" : "file") + ")" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					" was mapped to " + 
					toAdd.getPath() + 
					" (" + (toAdd.isContainer() ? "folder" : "file") + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		// A same-named node holding a different item is a conflict.
		if (toAdd.item != null) {
			throw new IllegalStateException(NLS.bind(SCMImportMessages.FileTree_10, toAdd.getPath()));
		}
		toAdd.item = item;
		itemMap.put(item.getItemId(), toAdd);
	}
}
