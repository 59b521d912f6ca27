/*
 * Keeps a lazily loaded, in-memory copy of one component's folder tree in a workspace, so that
 * import changes can be looked up by path and applied to working copies of the items.
 * prepareForChanges must run first: it builds the root on the first call (or every call when
 * alwaysInitialize is set), then loads only the folders and files the listed changes touch, or the
 * whole tree, and finally fetches full items for every newly seen entry in one batch. The
 * path-based methods (getItem, move, create, remove, child queries) then work only on this cache
 * and never call the repository. A folder whose children map is still null has not been loaded;
 * getEntry treats it as a dead end rather than fetching it.
 */
package com.ibm.team.scm.client.importz.internal.utils;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.importz.IImportChange;
import com.ibm.team.scm.client.importz.internal.SCMImportMessages;
import com.ibm.team.scm.client.importz.utils.PathUtils;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class FileTree implements IFileTree {

    /**
     * Node of the cached tree. It holds either a bare handle or, once fetched, a full IVersionable
     * in the same field.
     */
    private static abstract class AbstractEntry {

        /**
         * Segment name inside the parent; the root uses an empty name.
         */
        private String name;

        /**
         * Null only for the root or for an entry detached by FolderEntry.remove.
         */
        private FolderEntry parent;

        /**
         * Starts as a handle from childEntries and is replaced by the full item, then its working
         * copy, by fetchItems.
         */
        private IVersionableHandle itemHandle;

        public String getName() {
            return name;
        }

        public AbstractEntry(String name, FolderEntry parent, IVersionableHandle itemHandle) {
            this.name = name;
            this.parent = parent;
            this.itemHandle = itemHandle;
        }

        public IVersionableHandle getItemHandle() {
            return itemHandle;
        }

        /**
         * Returns null while the entry holds only a handle, so callers use null to mean "not
         * fetched yet".
         */
        public IVersionable getItem() {
            if (itemHandle instanceof IVersionable)
                return (IVersionable) itemHandle;
            return null;
        }

        public void setItem(IVersionable item) {
            itemHandle = item;
        }

        /**
         * Builds the path by walking up to the root. The root's name is empty, so a child "a" of a
         * child "src" gives "/src/a".
         */
        public String getPath() {
            if (parent == null)
                return name; // must be root
            return parent.getPath() + "/" + name; //$NON-NLS-1$
        }

        public abstract boolean isContainer();

        public FolderEntry getParent() {
            return parent;
        }

        public void setParent(FolderEntry parent) {
            this.parent = parent;
        }

        /**
         * Swaps the fetched item for its working copy, so that later renames and reparenting
         * through move or createChild change a copy that can be saved.
         */
        public void prepareForChange() {
            IVersionable item = getItem();
            if (item != null) {
                setItem((IVersionable) item.getWorkingCopy());
            }
        }

        public void setName(String name) {
            this.name = name;
        }

    }

    private static class FileEntry extends AbstractEntry {
        public FileEntry(String name, FolderEntry parent, IVersionableHandle item) {
            super(name, parent, item);
        }

        @Override
        public boolean isContainer() {
            return false;
        }
    }

    private static class FolderEntry extends AbstractEntry {

        /**
         * Null means the children were never loaded; an empty map means loaded with no children.
         * LinkedHashMap keeps the order in which the children were added.
         */
        private Map<String, AbstractEntry> children;

        public FolderEntry(String name, FolderEntry parent, IVersionableHandle item) {
            super(name, parent, item);
        }

        @Override
        public boolean isContainer() {
            return true;
        }

        /**
         * Replaces any loaded children with new entries built from the name-to-handle map. A null
         * map still marks the folder as loaded, with no children, which createChild relies on for
         * new folders.
         */
        protected Collection<AbstractEntry> setChildren(Map<String, IVersionableHandle> handlesMap) {
            children = new LinkedHashMap<String, AbstractEntry>();
            if (handlesMap != null) {
                Set<Entry<String, IVersionableHandle>> entrySet = handlesMap.entrySet();
                for (Entry<String, IVersionableHandle> entry : entrySet) {
                    AbstractEntry childEntry = createEntry(entry.getKey(), entry.getValue());
                    children.put(childEntry.getName(), childEntry);
                }
            }
            return children.values();
        }

        public boolean hasChildren() {
            ensureChildrenKnown();
            return !children.isEmpty();
        }

        /**
         * Every child accessor goes through this check, so asking about an unloaded folder throws
         * instead of wrongly reporting no children.
         */
        private void ensureChildrenKnown() {
            if (children == null) {
                throw new IllegalStateException(NLS.bind(SCMImportMessages.FileTree_0, getPath()));
            }
        }

        /**
         * Clears the removed child's parent so its getPath no longer reflects this folder; an
         * unknown name is ignored.
         */
        public void remove(String name) {
            ensureChildrenKnown();
            AbstractEntry entry = children.get(name);
            if (entry != null) {
                children.remove(name);
                entry.setParent(null);
            }
        }

        public AbstractEntry getChild(String name) {
            ensureChildrenKnown();
            return children.get(name);
        }

        /**
         * A child already present under the same name is replaced in the map, and the added entry
         * is re-parented here.
         */
        public void add(AbstractEntry entry) {
            ensureChildrenKnown();
            children.put(entry.getName(), entry);
            entry.setParent(this);
        }

        /**
         * Makes a new item whose parent is this folder's handle, so this entry must hold a folder
         * handle. New folders get an empty, known child map because they have nothing in the
         * repository to load.
         */
        public AbstractEntry createChild(String name, boolean isFolder) {
            IVersionable child;
            if (isFolder) {
                child = (IFolder) IFolder.ITEM_TYPE.createItem();
            } else {
                child = (IFileItem) IFileItem.ITEM_TYPE.createItem();
            }
            child.setName(name);
            child.setParent((IFolderHandle) getItemHandle());
            AbstractEntry entry = createEntry(name, child);
            if (entry instanceof FolderEntry) {
                FolderEntry folderEntry = (FolderEntry) entry;
                folderEntry.setChildren(null);
            }
            add(entry);
            return entry;
        }

        /**
         * The kind of entry is chosen from the handle type alone: folder handles become
         * FolderEntry, anything else becomes FileEntry.
         */
        public AbstractEntry createEntry(String name, IVersionableHandle child) {
            if (child instanceof IFolderHandle) {
                FolderEntry folderEntry = new FolderEntry(name, this, child);
                return folderEntry;
            }
            return new FileEntry(name, this, child);
        }

        /**
         * Returns a copy, so callers such as removeEntry can remove children while they iterate.
         */
        public Collection<AbstractEntry> getChildren() {
            ensureChildrenKnown();
            return new ArrayList<AbstractEntry>(children.values());
        }

        public boolean areChildrenKnown() {
            if (children != null)
                return true;
            return false;
        }

        /**
         * Unlike getChildren this is the live key set, so it changes as children are added or
         * removed.
         */
        public Collection<String> getChildNames() {
            ensureChildrenKnown();
            return children.keySet();
        }

    }

    // a little class for tracking changes that have their path changed...
    private static class PrechangePathMap {

        /**
         * Maps an after path recorded for a change with flag 0x200 to the before path it came
         * from. Later changes under that after path can then be mapped back to paths in the cached
         * tree, which still holds the state from before the changes.
         */
        Map<String, String> pathBackMap = new HashMap<String, String>();

        /**
         * Translates the change's before path through the recorded mappings. When flag 0x200 is
         * set, it also records the change's after path against the translated result, so the order
         * of changes in the list matters.
         */
        public String getBeforePath(IImportChange change) {
            String beforePath = findPrechangePath(change.getBeforePath());
            if (beforePath != null && (change.getFlags() & 0x200) > 0) {
                recordPathChange(change, beforePath);
            }
            return beforePath;
        }

        private void recordPathChange(IImportChange change, String beforePath) {
            pathBackMap.put(change.getAfterPath(), beforePath);
        }

        /**
         * Among recorded after paths that PathUtils reports as parents of the given path, the one
         * leaving the shortest relative remainder wins, and that remainder is appended to its
         * recorded before path. Paths with no match come back unchanged; null stays null.
         */
        public String findPrechangePath(String beforePath) {
            if (beforePath == null) {
                return null;
            }
            String rest = null;
            String path = beforePath;
            Set<java.util.Map.Entry<String, String>> entrySet = pathBackMap.entrySet();
            for (java.util.Map.Entry<String, String> entry : entrySet) {
                if (PathUtils.isParentFolder(entry.getKey(), beforePath)) {
                    String nextRest = PathUtils.getRelativePath(entry.getKey(), beforePath);
                    if (rest == null || nextRest.length() < rest.length()) {
                        rest = nextRest;
                        path = PathUtils.appendPath(entry.getValue(), rest);
                    }
                }
            }
            return path;
        }
    }

    /**
     * Null until init runs; all lookups start here.
     */
    private FolderEntry root;

    private final IWorkspaceConnection workspace;

    private final IComponent component;

    /**
     * Starts from a debug flag. When true, prepareForChanges rebuilds the tree on every call and
     * drops what was cached.
     */
    private boolean alwaysInitialize = DebugUtils.ALWAYS_INITIALIZE_IMPORT_TREE;

    public FileTree(IWorkspaceConnection workspace, IComponent component) {
        this.workspace = workspace;
        this.component = component;
    }

    /**
     * Walks the path one segment at a time from the root, skipping one '/' before each segment. It
     * returns null when a folder on the way has unloaded children, a segment is missing, or a file
     * has more segments after it. It reads children directly rather than through getChild so that
     * unloaded folders give null instead of an exception. When no segment is found, the root
     * itself is returned.
     */
    private AbstractEntry getEntry(String path) {
        AbstractEntry lastEntry = root;
        int index = 0;
        if (index <= path.length() - 1 && path.charAt(index) == '/')
            index++;
        String nextSegment = PathUtils.getNextSegment(index, path);
        if (nextSegment != null) {
            index += nextSegment.length();
        }

        for (String segmentName = nextSegment; segmentName != null; segmentName = nextSegment) {
            if (index <= path.length() - 1 && path.charAt(index) == '/')
                index++;
            nextSegment = PathUtils.getNextSegment(index, path);
            if (nextSegment != null) {
                index += nextSegment.length();
            }

            // The cast cannot fail: a file entry reaches this point only as the last segment, and
            // the check below returns early in that case.
            FolderEntry parent = (FolderEntry) lastEntry;
            if (!parent.areChildrenKnown()) {
                return null;
            }
            AbstractEntry entry = parent.children.get(segmentName);
            if (entry == null) {
                return null;
            }
            if (!entry.isContainer() && nextSegment != null) {
                return null;
            }
            lastEntry = entry;
        }
        return lastEntry;
    }

    @Override
    public IVersionableHandle getItemHandle(String path) {
        AbstractEntry entry = getEntry(path);
        if (entry != null) {
            return entry.getItemHandle();
        }
        return null;
    }

    @Override
    public IVersionable getItem(String path) {
        AbstractEntry entry = getEntry(path);
        if (entry != null) {
            IVersionable item = entry.getItem();
            if (item != null)
                return item;
        }
        throw new IllegalStateException(NLS.bind(SCMImportMessages.FileTree_1, path));
    }

    @Override
    public boolean hasChildren(String parentPath) {
        AbstractEntry entry = getEntry(parentPath);
        if (entry.isContainer()) {
            return ((FolderEntry) entry).hasChildren();
        }
        return false;
    }

    private void internalRemoveEntry(AbstractEntry entry) {
        FolderEntry parent = entry.getParent();
        parent.remove(entry.getName());
    }

    @Override
    public IVersionable move(String beforePath, String afterPath) {
        AbstractEntry entry = getEntry(beforePath);
        if (entry == null) {
            throw new IllegalStateException(NLS.bind(SCMImportMessages.FileTree_4, beforePath, afterPath));
        }
        FolderEntry parent = entry.getParent();
        IVersionable item = entry.getItem();
        if (item == null) {
            throw new IllegalStateException(NLS.bind(SCMImportMessages.FileTree_5, beforePath, afterPath));
        }
        parent.remove(item.getName());
        AbstractEntry newParent = getEntry(PathUtils.getParentFolderPath(afterPath));
        if (newParent == null) {
            throw new IllegalStateException(NLS.bind(SCMImportMessages.FileTree_6, beforePath, afterPath));
        }
        if (newParent instanceof FolderEntry) {
            FolderEntry np = (FolderEntry) newParent;
            entry.setName(PathUtils.getBaseName(afterPath));
            item.setName(entry.getName());
            item.setParent((IFolderHandle) np.getItemHandle());
            np.add(entry);
            return item;
        } else {
            throw new IllegalStateException(NLS.bind(SCMImportMessages.FileTree_7, beforePath, afterPath));
        }
    }

    /**
     * The parent path must resolve to a loaded entry with a handle, and to a folder, or an
     * IllegalStateException is thrown. The new entry then sits in the cache and its item is
     * returned for the caller to fill in.
     */
    private IVersionable createItem(String path, boolean isFolder) {
        String parentPath = PathUtils.getParentFolderPath(path);
        AbstractEntry entry = getEntry(parentPath);
        if (entry == null || entry.getItemHandle() == null) {
            throw new IllegalStateException(NLS.bind(SCMImportMessages.FileTree_2, path));
        }
        if (entry.isContainer()) {
            FolderEntry parentEntry = (FolderEntry) entry;
            AbstractEntry child = parentEntry.createChild(PathUtils.getBaseName(path), isFolder);
            return child.getItem();
        } else {
            throw new IllegalStateException(NLS.bind(SCMImportMessages.FileTree_3, path));
        }
    }

    @Override
    public IFileItem createFile(String path) {
        IVersionable item = createItem(path, false);
        return (IFileItem) item;
    }

    @Override
    public IFolder createFolder(String path) {
        IVersionable item = createItem(path, true);
        return (IFolder) item;
    }

    @Override
    public IVersionable remove(String path) {
        AbstractEntry entry = getEntry(path);
        if (entry != null) {
            removeEntry(entry);

            return entry.getItem();
        }
        return null;
    }

    /**
     * Depth-first: loaded descendants are detached before the entry itself. Folders whose children
     * never loaded are simply detached with their subtree.
     */
    private void removeEntry(AbstractEntry entry) {
        if (entry instanceof FolderEntry) {
            FolderEntry folderEntry = (FolderEntry) entry;
            // only recurse if children are known
            if (folderEntry.areChildrenKnown() && folderEntry.hasChildren()) {
                Collection<AbstractEntry> children = folderEntry.getChildren();
                for (AbstractEntry child : children) {
                    removeEntry(child);
                }
            }
        }
        internalRemoveEntry(entry);
    }

    @Override
    public void prepareForChanges(List<IImportChange> changes, boolean fetchDeepForAdds, boolean directoriesSignificant, IProgressMonitor monitor)
            throws TeamRepositoryException {
        try {
            // Each change gets two ticks. When the tree must be built, the budget grows by 40, of
            // which init takes 20; for example, 5 changes give 10 ticks, or 50 with init.
            SubMonitor progress = SubMonitor.convert(monitor, changes.size() * 2);
            if (root == null || isAlwaysInitialize()) {
                progress.setWorkRemaining(40 + changes.size() * 2);
                init(progress.newChild(20));
            }
            // Collects, by item id, every entry created while resolving paths, so that all full
            // items are fetched in one call below.
            Map<UUID, AbstractEntry> entriesToUpdate = new HashMap<UUID, AbstractEntry>();

            // Resolves only the paths the changes touch unless deep fetching is requested without
            // significant directories; in that case the whole tree under the root is loaded.
            if (!fetchDeepForAdds || directoriesSignificant) {
                PrechangePathMap prechangeMap = new PrechangePathMap();
                for (IImportChange change : changes) {
                    updateTree(change, fetchDeepForAdds, prechangeMap, entriesToUpdate, progress.newChild(2));
                }
            } else {
                fetchDescendants(root, true, entriesToUpdate, progress);
            }
            fetchItems(entriesToUpdate, progress);
        } finally {
            monitor.done();
        }
    }

    /**
     * Batches the entries that still hold only a handle into one fetchCompleteItems call. Each
     * returned item is matched back to its entry by item id and turned into a working copy.
     */
    private void fetchItems(Map<UUID, AbstractEntry> entriesToUpdate, SubMonitor progress) throws TeamRepositoryException, ItemNotFoundException,
            ComponentNotInWorkspaceException {

        if (entriesToUpdate.size() > 0) {
            List<IVersionableHandle> versionableItems = new ArrayList<IVersionableHandle>();
            for (AbstractEntry entry : entriesToUpdate.values()) {
                if (entry.getItem() == null)
                    versionableItems.add(entry.getItemHandle());
            }
            if (versionableItems.size() > 0) {
                List result = getConfiguration().fetchCompleteItems(versionableItems, progress);

                Iterator it = result.iterator();
                while (it.hasNext()) {
                    IVersionable v = (IVersionable) it.next();
                    AbstractEntry entry = entriesToUpdate.get(v.getItemId());
                    entry.setItem(v);
                    entry.prepareForChange();
                }
            }
        }
    }

    /**
     * Rebuilds the cache from the component's root folder. The root entry has an empty name and no
     * parent, and it holds a working copy. The root's children are loaded and their full items
     * fetched, with progress split 50/30/20.
     */
    private void init(SubMonitor progress) throws TeamRepositoryException {
        progress.setWorkRemaining(100);
        IFolder root = getConfiguration().completeRootFolder(progress.newChild(50));
        if (root == null) {
            throw new TeamRepositoryException(NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_10, new Object[] { workspace.getName(),
                    component.getName() }));
        }
        this.root = new FolderEntry("", null, (IFolder) root.getWorkingCopy()); //$NON-NLS-1$
        Map<UUID, AbstractEntry> entriesToUpdate = new HashMap<UUID, AbstractEntry>();
        fetchChildren(this.root, entriesToUpdate, progress.newChild(30));

        fetchItems(entriesToUpdate, progress.newChild(20));
    }

    private IConfiguration getConfiguration() throws ItemNotFoundException, ComponentNotInWorkspaceException {
        return workspace.configuration(component);
    }

    /**
     * Loads the folder's children from the configuration and registers each new child for the
     * later fetchItems batch. The folder must hold a folder handle.
     */
    private void fetchChildren(FolderEntry folderEntry, Map<UUID, AbstractEntry> entriesToUpdate, SubMonitor progress) throws TeamRepositoryException {
        Map<String, IVersionableHandle> handlesMap = getConfiguration().childEntries((IFolderHandle) folderEntry.getItemHandle(), progress);
        folderEntry.setChildren(handlesMap);
        Collection<AbstractEntry> children = folderEntry.getChildren();
        for (AbstractEntry entry : children) {
            entriesToUpdate.put(entry.getItemHandle().getItemId(), entry);
        }
    }

    /**
     * The item type decides which resolver checks each path: 2 requires folders, 1 requires files,
     * 0 accepts either. Before paths must exist and throw otherwise, while after paths may be
     * missing because the change may create them.
     */
    private void updateTree(IImportChange change, boolean fetchDeepForAdds, PrechangePathMap prechangeMap, Map<UUID, AbstractEntry> entriesToUpdate,
            SubMonitor progress) throws TeamRepositoryException {
        String beforePath = prechangeMap.getBeforePath(change);
        String afterPath = change.getAfterPath();
        if (change.getItemType() == 2) {
            if (beforePath != null) {
                resolveFolder(beforePath, true, entriesToUpdate, progress.newChild(1));
            }
            if (afterPath != null) {
                AbstractEntry entry = resolveFolder(afterPath, false, entriesToUpdate, progress.newChild(1));
                // With deep fetching on, a folder reached by kind 16, or by kind 64 with flag
                // 0x200, has its whole subtree loaded rather than only its own entry.
                if (entry != null && fetchDeepForAdds && entry instanceof FolderEntry) {
                    if (change.getKind() == 16
                            || (change.getKind() == 64 && (change.getFlags() & 0x200) != 0))
                        fetchDescendants((FolderEntry) entry, false, entriesToUpdate, progress);
                }
            }
        } else if (change.getItemType() == 1) {
            if (beforePath != null) {
                resolveFile(beforePath, true, entriesToUpdate, progress.newChild(1));
            }
            if (afterPath != null) {
                resolveFile(afterPath, false, entriesToUpdate, progress.newChild(1));
            }
        } else if (change.getItemType() == 0) {
            // need to fetch both
            if (beforePath != null) {
                resolvePath(beforePath, true, entriesToUpdate, progress.newChild(1));
            }
            if (afterPath != null) {
                resolvePath(afterPath, false, entriesToUpdate, progress.newChild(1));
            }
        }
        // For kind 16 with no before path, the after path translated through the recorded mappings
        // is resolved without failing, which loads the folders above it.
        if (beforePath == null && change.getKind() == 16) {
            // we need to figure out the parent...
            beforePath = prechangeMap.findPrechangePath(afterPath);
            resolvePath(beforePath, false, entriesToUpdate, progress.newChild(1));
        }
    }

    /**
     * With alwaysRecurse, every folder under entry is visited and unloaded ones are fetched.
     * Otherwise the walk goes down only through folders whose children were just loaded here, so
     * subtrees loaded earlier are not walked again.
     */
    private void fetchDescendants(FolderEntry entry, boolean alwaysRecurse, Map<UUID, AbstractEntry> entriesToUpdate, SubMonitor progress)
            throws TeamRepositoryException {
        boolean recurse = alwaysRecurse;
        if (!entry.areChildrenKnown()) {
            fetchChildren(entry, entriesToUpdate, progress.newChild(1));
            recurse = true;
        }
        if (recurse) {
            Collection<AbstractEntry> children = entry.getChildren();
            for (AbstractEntry childEntry : children) {
                if (childEntry instanceof FolderEntry) {
                    FolderEntry childFolder = (FolderEntry) childEntry;
                    fetchDescendants(childFolder, alwaysRecurse, entriesToUpdate, progress.newChild(1));
                }
            }
        }
    }

    /**
     * Returns only file entries. In lenient mode a folder or a missing path gives null.
     */
    private AbstractEntry resolveFile(String path, boolean errorOnFailure, Map<UUID, AbstractEntry> entriesToUpdate, IProgressMonitor monitor)
            throws TeamRepositoryException {
        AbstractEntry entry = resolvePath(path, errorOnFailure, entriesToUpdate, monitor);
        if (entry instanceof FileEntry)
            return (FileEntry) entry;
        if (errorOnFailure) {
            throw new IllegalStateException(NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_21, path));
        } else {
            return null;
        }
    }

    /**
     * Throws in strict mode when the entry is not a folder; in lenient mode it returns whatever
     * resolvePath found, including a file entry or null.
     */
    private AbstractEntry resolveFolder(String path, boolean errorOnFailure, Map<UUID, AbstractEntry> entriesToUpdate, IProgressMonitor monitor)
            throws TeamRepositoryException {
        AbstractEntry entry = resolvePath(path, errorOnFailure, entriesToUpdate, monitor);
        if (entry instanceof FolderEntry) {
            // we are good!
        } else if (errorOnFailure) {
            throw new IllegalStateException(NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_22, path));
        } else {
            // just return whatever we found
        }
        return entry;
    }

    /**
     * If the path is not already cached with a handle, the parent folder is resolved first, which
     * can recurse up to the root. Its children are then loaded if needed and the last segment is
     * looked up among them. For example, with only the root loaded, "/a/b" resolves "/a" from the
     * root's children, then loads a's children to find b.
     */
    private AbstractEntry resolvePath(String path, boolean errorOnFailure, Map<UUID, AbstractEntry> entriesToUpdate, IProgressMonitor monitor)
            throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        AbstractEntry entry = getEntry(path);
        if (entry == null || entry.getItemHandle() == null) {
            String name = PathUtils.getBaseName(path);
            String parentPath = PathUtils.getParentFolderPath(path);
            AbstractEntry parent = resolveFolder(parentPath, errorOnFailure, entriesToUpdate, progress.newChild(50));
            // In lenient mode a missing or non-folder parent ends the lookup with null.
            if (parent == null || !(parent instanceof FolderEntry)) {
                return null;
            }
            FolderEntry parentFolder = (FolderEntry) parent;
            if (!parentFolder.areChildrenKnown()) {
                fetchChildren(parentFolder, entriesToUpdate, progress.newChild(20));
            }

            AbstractEntry childEntry = parentFolder.getChild(name);
            if (childEntry == null) {
                if (errorOnFailure) {
                    throw new IllegalStateException(NLS.bind(SCMImportMessages.ChangeSetArchiveImporter_23, path));
                } else {
                    return null;
                }
            }
            entry = childEntry;
        }
        monitor.done();
        return entry;
    }

    /**
     * When true, prepareForChanges calls init every time.
     */
    public boolean isAlwaysInitialize() {
        return alwaysInitialize;
    }

    public void setAlwaysInitialize(boolean alwaysInitialize) {
        this.alwaysInitialize = alwaysInitialize;
    }

    @Override
    public Collection<String> getChildNames(String path) {
        AbstractEntry entry = getEntry(path);
        if (entry.isContainer()) {
            return ((FolderEntry) entry).getChildNames();
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public boolean areChilrenKnown(String path) {
        AbstractEntry entry = getEntry(path);
        if (entry instanceof FolderEntry) {
            FolderEntry folder = (FolderEntry) entry;
            return folder.areChildrenKnown();
        } else {
            return false;
        }
    }

}
