/*
 * Stores the repository's folder hierarchy in a disk-backed hash map keyed by normalized path,
 * with each folder serialized through its own writeTo and loadFrom. Changed folders first collect
 * in pendingWrites. getFolder looks there before the disk map, and updateCache writes them through
 * when more than 1000 accumulate, after each revision, and on close. updateForNode turns one
 * revision node into author marks, project marks or new folders, and addFolder copies whole
 * subtrees for SVN copies. Queries walk the tree by child names to find project folders and to
 * gather authors from a path's ancestors and descendants.
 */
package com.ibm.team.scm.client.importz.svn.internal;

import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;
import com.ibm.team.internal.repository.rcp.dbhm.PersistentDiskBackedHashMap;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.osgi.util.NLS;

public class SVNRepositoryTree {

    private static final String PROJECT_DESCRIPTION_FILENAME = ".project"; //$NON-NLS-1$

    private static final int DBHM_CACHE_SIZE;
    private static final int DBHM_CAPACITY;
    static {
        // Cache size comes from a system property, defaulting to 32767 with a floor of 1000. For
        // example, "500" becomes 1000, and a non-numeric value stays at -1 and also becomes 1000.
        int size = -1;
        try {
            size = Integer.parseInt(System.getProperty("jazz.svn.import.folders.dbhm.cache", "32767")); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (NumberFormatException e) {
        }
        size = Math.max(size, 1000);
        DBHM_CACHE_SIZE = size;

        int capacity = -1;
        try {
            capacity = Integer.parseInt(System.getProperty(
                    "jazz.svn.import.folders.dbhm.capacity", "32767")); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (NumberFormatException e) {
        }
        // The floor here is Short.MAX_VALUE, so any capacity below 32767, including an unparsable
        // one, is raised to 32767.
        capacity = Math.max(capacity, Short.MAX_VALUE);
        DBHM_CAPACITY = capacity;
    }

    /**
     * Provides the map's serialization. Keys are written as one UTF string and values as an
     * SVNRepositoryFolder record, each into a block allocated from the inherited heap.
     */
    private class DiskTree extends PersistentDiskBackedHashMap<String, SVNRepositoryFolder> {
        public DiskTree(File file) {
            super(DBHM_CAPACITY, 0.75, DBHM_CACHE_SIZE, file);
        }

        protected long writeObject(Object o, int flags) throws IOException {
            // The lowest flag bit marks a key
            boolean isKey = (flags & 1) != 0;
            // The record is built in memory first because its length must be known before heap
            // space is allocated. The returned offset is where the map later reads it back.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(out);
            if (isKey) {
                dos.writeUTF((String) o);
            } else {
                SVNRepositoryFolder folder = (SVNRepositoryFolder) o;
                folder.writeTo(dos);
            }
            long offset = heap.allocate(out.size());
            out.writeTo(heap.getOutputStream(offset));
            return offset;
        }

        protected Object readObject(InputStream in, int flags) throws IOException,
                ClassNotFoundException {
            // Mirrors writeObject: the same lowest flag bit chooses between a UTF key and a folder
            // record.
            boolean isKey = (flags & 1) != 0;
            DataInputStream dis = new DataInputStream(in);
            try {
                if (isKey) {
                    return dis.readUTF();
                } 
                 return SVNRepositoryFolder.loadFrom(dis);                
            } finally {
                // The stream is closed in every case, and a failure while closing is ignored so it
                // cannot replace the read result.
                try {
                    dis.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private DiskTree tree;
    private final File file;
    /**
     * Folders changed since the last flush, keyed by path. These entries take precedence over the
     * disk map in getFolder, so code that reads the map directly must flush first.
     */
    private final Map<String, SVNRepositoryFolder> pendingWrites = new HashMap<>();

    public SVNRepositoryTree(File file) {
        this.file = file;
        tree = new DiskTree(file);
        // A file that already holds a root keeps its contents, and only a map without one gets a
        // new empty root folder.
        if (getFolder("/") == null) { //$NON-NLS-1$
            initializeTree();
        }
    }

    private void initializeTree() {
        SVNRepositoryFolder root = new SVNRepositoryFolder(normalizePath("/")); //$NON-NLS-1$
        tree.put(root.getPath(), root);
    }

    private String normalizePath(String path) {
        // Every key is normalized the same way, so lookups and stores agree on the form of a path.
        return PathUtils.normalizePath(path, true, false);
    }

    public SVNRepositoryFolder getFolder(String path) {
        String normalizePath = normalizePath(path);
        // Pending entries are checked first because they may be newer than what the disk map
        // holds.
        if (!pendingWrites.isEmpty()) {
            SVNRepositoryFolder repositoryFolder = (SVNRepositoryFolder) pendingWrites
                    .get(normalizePath);
            if (repositoryFolder != null) {
                return repositoryFolder;
            }
        }
        // A caller that changes a folder returned here must queue it, since only queued folders
        // are written back by updateCache.
        return (SVNRepositoryFolder) tree.get(normalizePath);
    }

    /**
     * Ensure that the folder is marked as modified by the author and, if
     * necessary, that the project indicator is set on the folder.
     * @param folder
     * @param author
     */
    private void updateFolder(SVNRepositoryFolder folder, String author, boolean isProject) {
        // The folder is queued only when something changed. The project argument can only set the
        // mark, and false never clears it.
        boolean modified = false;
        if (!folder.hasAuthor(author)) {
            folder.addAuthor(author);
            modified = true;
        }
        if (isProject && ! folder.isProject()) {
            folder.setIsProject(isProject);
            modified = true;
        }
        if (modified) {
            queueUpdate(folder);
        }
    }

    private void queueUpdate(SVNRepositoryFolder folder) {
        pendingWrites.put(folder.getPath(), folder);
        // Above 1000 pending folders the batch is written through immediately, bounding memory use
        // within a long revision.
        if (pendingWrites.size() > 1000) {
            updateCache();
        }
    }

    void updateCache() {
        if (!pendingWrites.isEmpty()) {
            for (Iterator iterator = pendingWrites.values().iterator(); iterator.hasNext();) {
                SVNRepositoryFolder folder = (SVNRepositoryFolder) iterator.next();
                SVNRepositoryFolder current = (SVNRepositoryFolder) tree.get(folder.getPath());
                // When the map already returns this same instance, the old entry is removed first,
                // so the put stores the folder as a new insertion.
                if (current == folder) {
                    tree.remove(current.getPath());
                }
                tree.put(folder.getPath(), folder);
            }
            // Clearing happens only after every pending folder has been stored.
            pendingWrites.clear();
        }
    }

    /**
     * Update the tree from a file revision node
     * 
     * @param fileNode the file revision node
     */
    public void updateForNode(long revision, String author, SVNFileNode fileNode) {
        String path = fileNode.getPath();
        if (fileNode.getAction().equals("change")) { //$NON-NLS-1$
            // Ensure that the folder is marked as modified by the author
            SVNRepositoryFolder folder = getFolder(path);
            // A path with no folder entry, such as a file, credits its parent folder instead.
            if (folder == null) {
                String parentPath = PathUtils.getParentFolderPath(path);
                SVNRepositoryFolder parent = getFolder(parentPath);
                if (parent != null) {
                    // Passing the folder's own project flag leaves the mark unchanged and only
                    // adds the author.
                    updateFolder(parent, author, parent.isProject());
                }
            } else {
                updateFolder(folder, author, folder.isProject());
            }
        } else if (fileNode.getAction().equals("add") // $NON-NLS-1$
                || fileNode.getAction().equals("replace")) { //$NON-NLS-1$
            String parentPath = PathUtils.getParentFolderPath(path);
            SVNRepositoryFolder parent = getFolder(parentPath);
            String childName = PathUtils.getBaseName(path);
            // A missing parent leaves the node out of the tree, and only debug output records it.
            if (parent == null) {
                if (Activator.DEBUG_BRANCHES) {
                    System.out
                            .println(NLS
                                    .bind(
                                            "Revision {2}: Cannot {3} node {0}. The node at {1} does not exist", new Object[] { childName, parentPath, Long.valueOf(revision), fileNode.getAction() })); //$NON-NLS-1$
                }
                // Probably the parent is a branch or tag, that will be ignored
            } else {
                if (fileNode.isFile()) {
                    // ensure that the folder is marked as modified by the author
                    updateFolder(parent, author, childName.equals(PROJECT_DESCRIPTION_FILENAME));
                } else {
                    String copyFromPath = fileNode.getCopyFromPath();
                    if (copyFromPath == null) {
                        addFolder(path, author, null);
                    } else {
                        SVNRepositoryFolder source = getFolder(copyFromPath);
                        if (source == null) {
                            // It might be that the copy is from a branch or tag
                            String botPath = SVNProjectRepository.getBranchOrTagPath(copyFromPath);
                            if (botPath != null) {
                                String rootPath = SVNProjectRepository.getRootPath(copyFromPath);
                                // Map the path to the trunk
                                String relativePath = PathUtils.getRelativePath(botPath,
                                        copyFromPath);
                                String adjustedPath = PathUtils.appendPath(PathUtils.appendPath(
                                        rootPath, SVNProjectRepository.TRUNK_SEGMENT),
                                        relativePath);
                                source = getFolder(adjustedPath);
                            }
                        }
                        // A copy whose source cannot be found is skipped entirely, so neither the
                        // folder nor its subtree is added.
                        if (source != null) {
                            long copyFromRevision = fileNode.getCopyFromRevision();
                            if (Activator.DEBUG_COPIES) {
                                System.out
                                        .println("Adjusting tree for copy from revision " + copyFromRevision + " of '" + copyFromPath + "' to '" + path + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            }
                            addFolder(path, author, source);
                        }
                    }
                }
            }
        } else if (fileNode.getAction().equals("delete")) {//$NON-NLS-1$
            // A deletion does not change the author
        }
    }

    /**
     * Adds or updates the folder at path and credits author. When source is given, it also copies
     * source's subtree beneath that folder. The parent must already exist or
     * IllegalArgumentException is thrown, so folders are added top down.
     */
    void addFolder(String path, String author, SVNRepositoryFolder source) {
        String normalizedPath = normalizePath(path);
        SVNRepositoryFolder parent = getFolder(PathUtils.getParentFolderPath(normalizedPath));
        if (parent == null) {
            throw new IllegalArgumentException(NLS.bind(
                    SVNImportMessages.SVNRepositoryTree_7, normalizedPath));
        }
        SVNRepositoryFolder folder = getFolder(path);
        if (folder == null) {
            folder = new SVNRepositoryFolder(normalizedPath);
            // New folders are queued at once so that the recursive calls below can find them as
            // parents through getFolder.
            queueUpdate(folder);
        }
        if (!folder.hasAuthor(author)) {
            folder.addAuthor(author);
            queueUpdate(folder);
        }
        if (source != null) {
            Collection<String> childNames = source.getChildNames();
            for (Iterator iterator = childNames.iterator(); iterator.hasNext();) {
                String childName = (String) iterator.next();
                // Each source child is added under the new folder, with the matching source child
                // as its own source, recursing down the copied subtree. A source child missing
                // from the tree yields a child folder with no contents.
                addFolder(PathUtils.appendPath(path, childName), author, getFolder(PathUtils
                        .appendPath(source.getPath(), childName)));
            }
            // copyFrom runs after the children exist, so every merged child name refers to a
            // folder in the tree. It also brings in the source's authors and project flag.
            folder.copyFrom(source);
            queueUpdate(folder);
        }
        String baseName = PathUtils.getBaseName(normalizedPath);
        // Registering the base name in the parent comes last and makes the folder reachable
        // through getChildPaths.
        if (!parent.hasChild(baseName)) {
            parent.addChild(baseName);
            queueUpdate(parent);
        }
    }

    public Collection<String> getPaths() {
        // With nothing pending, the map's own key set is returned directly. Otherwise a new set
        // merges pending and stored paths.
        if (pendingWrites.isEmpty()) {
            return tree.keySet();
        }
        Set<String> result = new HashSet<>();
        result.addAll(pendingWrites.keySet());
        result.addAll(tree.keySet());
        return result;
    }

    public Collection<SVNRepositoryFolder> getChildren(SVNRepositoryFolder folder) {
        Collection<String> childPaths = folder.getChildPaths();
        Collection<SVNRepositoryFolder> result = new ArrayList<>(childPaths.size());
        for (Iterator iterator = childPaths.iterator(); iterator.hasNext();) {
            String p = (String) iterator.next();
            // Child names without a folder in the tree are left out rather than returned as null.
            SVNRepositoryFolder child = getFolder(p);
            if (child != null) {
                result.add(child);
            }
        }
        return result;
    }

    /**
     * Return the parent folder or <code>null</code> if the node is the root
     */
    public SVNRepositoryFolder getParent(SVNRepositoryFolder folder) {
        // Only the literal path "/" is treated as the root here.
        if (folder.getPath().equals("/")) { //$NON-NLS-1$
            return null;
        }
        return getFolder(PathUtils.getParentFolderPath(folder.getPath()));
    }
    
    public Collection<SVNRepositoryFolder> findEclipseProjects() {
        List<SVNRepositoryFolder> result = new ArrayList<>();
        findEclipseProjects("/", result, false);
        return result;
    }

    /**
     * Depth-first search in which a project folder is collected without looking inside it. After
     * passing a folder that has a branches or tags child, every deeper folder named branches or
     * tags is skipped. The folder at path must exist, because its name is read without a null
     * check.
     */
    public void findEclipseProjects(String path, List<SVNRepositoryFolder> result, boolean excludeBranchesAndTags) {
        SVNRepositoryFolder folder = getFolder(path);
        String folderName = folder.getName();
        if (folderName != null && excludeBranchesAndTags
                && (folderName.equals(SVNProjectRepository.BRANCHES_SEGMENT)
                || folderName.equals(SVNProjectRepository.TAGS_SEGMENT))) {
            return;
        }
        if (folder.isProject()) {
            result.add(folder);
        } else {
            Collection<String> childPaths = folder.getChildPaths();
            if (!childPaths.isEmpty()) {
                if (!excludeBranchesAndTags && folder.isSVNProjectRespositoryFolder()) {
                    excludeBranchesAndTags = true;
                }
                for (Iterator iterator = childPaths.iterator(); iterator.hasNext();) {
                    String childPath = (String) iterator.next();
                    findEclipseProjects(childPath, result, excludeBranchesAndTags);
                }
            }
        }
    }

    /**
     * Authors come from two directions: every ancestor of each path up to the root, then each path
     * itself and every folder below it. Paths that overlap add nothing twice, since results are
     * held in a set.
     */
    public Collection<String> getAuthors(Collection<String> paths) {
        //
        // First get the parent paths
        Collection<String> parentPaths = getParentPaths(paths);
        Set<String> authors = new HashSet<>();
        for (Iterator iterator = parentPaths.iterator(); iterator.hasNext();) {
            String path = (String) iterator.next();
            SVNRepositoryFolder folder = getFolder(path);
            // Ancestors that have no folder in the tree are skipped.
            if (folder != null)
                authors.addAll(folder.getAuthors());
        }
        //
        // Then get all the direct and descendant authors
        for (Iterator iterator = paths.iterator(); iterator.hasNext();) {
            String path = (String) iterator.next();
            recordAuthors(path, authors);
        }
        return authors;
    }

    private void recordAuthors(String path, Set<String> authors) {
        SVNRepositoryFolder folder = getFolder(path);
        if (folder != null) {
            authors.addAll(folder.getAuthors());
            Collection<String> childPaths = folder.getChildPaths();
            for (Iterator iterator = childPaths.iterator(); iterator.hasNext();) {
                String childPath = (String) iterator.next();
                recordAuthors(childPath, authors);
            }
        }
    }

    private Collection<String> getParentPaths(Collection<String> paths) {
        Set<String> parentPaths = new HashSet<>();
        for (Iterator iterator = paths.iterator(); iterator.hasNext();) {
            String path = (String) iterator.next();
            recordParentPaths(path, parentPaths);
        }
        return parentPaths;
    }

    /**
     * Walks upward one parent at a time and stops after adding a root path, either empty or "/".
     */
    private void recordParentPaths(String path, Set<String> parentPaths) {
        String parentFolderPath = PathUtils.getParentFolderPath(path);
        parentPaths.add(parentFolderPath);
        if (!isRootPath(parentFolderPath)) {
            recordParentPaths(parentFolderPath, parentPaths);
        }
    }

    private boolean isRootPath(String path) {
        if (path.length() == 0 || path.equals("/")) { //$NON-NLS-1$
            return true;
        }
        return false;
    }

    public File getFile() {
        return file;
    }

    public SVNRepositoryFolder getRoot() {
        return getFolder("/"); //$NON-NLS-1$
    }
    
    public void close() {
        // Pending folders are written through before the map closes, so no queued change is left
        // out of the file. An IOException from closing is ignored.
        updateCache();
        try {
            tree.close();
        } catch (IOException e) {
        }
    }
}
