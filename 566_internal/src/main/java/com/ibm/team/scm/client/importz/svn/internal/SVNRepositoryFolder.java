/*
 * Holds one folder of the imported repository's folder tree: its path, whether it is marked as a
 * project, the base names of its direct children, and the authors whose changes touched it or
 * anything below it. Children are kept as names, not objects, so the owning tree finds them by
 * joining each name onto this path. writeTo and loadFrom define the byte record that the
 * disk-backed map stores. Equality rests on the path alone, so two instances for the same path
 * compare equal whatever their contents.
 */
package com.ibm.team.scm.client.importz.svn.internal;

import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SVNRepositoryFolder {
    private final String path;
    private boolean isProject;
    private Set<String> authors;
    /**
     * Null until the first child is added, and every reader treats null as having no children.
     * Duplicates are not checked here, so callers check hasChild or contains first.
     */
    private List<String> children;

    protected SVNRepositoryFolder(String path) {
        super();
        this.path = path;
    }

    public String getName() {
        // The root, given as an empty string or "/", has no base name and yields an empty string.
        if (path.length() == 0 || path.equals("/")) { //$NON-NLS-1$ //$NON-NLS-2$
            return ""; //$NON-NLS-1$
        }
        return PathUtils.getBaseName(path);
    }

    void addChild(String childName) {
        if (children == null) {
            children = new ArrayList<>(1);
        }
        children.add(childName);
    }

    public void setIsProject(boolean isProject) {
        this.isProject = isProject;
    }

    public boolean isProject() {
        return isProject;
    }

    /**
     * Return the list of child names.  For each child name, the actual child node can be accessed 
     * using {@link SVNRepositoryTree#getFolder(String)} 
     */
    public Collection<String> getChildNames() {
        if (children == null) {
            // With no children a fresh empty set is returned. Otherwise the live list is returned,
            // so a caller that modifies it changes this folder.
            return new HashSet<>(0);
        }
        return children;
    }

    public String getPath() {
        return path;
    }

    /**
     * Add an author for which there was a change in this folder or under this folder in the tree
     * @param author
     */
    public void addAuthor(String author) {
        if (author == null) {
            return;
        }
        if (authors == null) {
            // Initial capacity 2 with load factor 2 gives a resize threshold of 4, so the set
            // grows only when a fifth author is added.
            authors = new HashSet<>(2, 2);
        }
        authors.add(author);
    }

    boolean hasAuthor(String author) {
        if (authors == null || !authors.contains(author)) {
            return false;
        }
        return true;
    }

    /**
     * Copying from another repository folder means copy all of the children and also
     * copy the authors
     * @param source
     */
    void copyFrom(SVNRepositoryFolder source) {
        // The project flag is replaced by the source's value rather than merged with this
        // folder's.
        isProject = source.isProject();
        if (source.children != null) {
            if (children != null) {
                // Source children are appended in order, skipping names already present, so
                // copying onto an existing folder never duplicates a name.
                for (Iterator sources = source.children.iterator(); sources.hasNext();) {
                    String child = (String) sources.next();
                    if (!children.contains(child)) {
                        addChild(child);
                    }
                }
            } else {
                // A folder with no children of its own takes a new list copied from the source, so
                // the two lists stay independent.
                children = new ArrayList<>(source.children);
            }
        }
        if (source.authors != null) {
            if (authors == null) {
                authors = new HashSet<>(source.authors);
            } else {
                authors.addAll(source.authors);
            }
        }
    }

    public Collection<String> getChildPaths() {
        if (children == null) {
            return Collections.emptySet();
        }
        List<String> childPaths = new ArrayList<>(children.size());
        for (Iterator iterator = children.iterator(); iterator.hasNext();) {
            String childName = (String) iterator.next();
            String childPath = PathUtils.appendPath(getPath(), childName);
            childPaths.add(childPath);
        }
        return childPaths;
    }

    public boolean isSVNProjectRespositoryFolder() {
        // True when a direct child has the branches or tags segment name, which
        // findEclipseProjects uses to start excluding those folders below.
        if (children != null
                && (children.contains(SVNProjectRepository.BRANCHES_SEGMENT) || children
                        .contains(SVNProjectRepository.TAGS_SEGMENT))) {
            return true;
        }
        return false;
    }

    public Collection<String> getAuthors() {
        if (authors == null) {
            return Collections.emptySet();
        }
        return authors;
    }

    public void writeTo(DataOutputStream dos) throws IOException {
        // Record layout: path, project flag, child count then each child name, author count then
        // each author. loadFrom reads in the same order, and a null collection is written as a
        // count of zero.
        dos.writeUTF(path);
        dos.writeBoolean(isProject);
        if (children != null) {
            dos.writeInt(children.size());
            for (Iterator iterator = children.iterator(); iterator.hasNext();) {
                String name = (String) iterator.next();
                dos.writeUTF(name);
            }
        } else {
            dos.writeInt(0);
        }
        if (authors != null) {
            dos.writeInt(authors.size());
            for (Iterator iterator = authors.iterator(); iterator.hasNext();) {
                String author = (String) iterator.next();
                dos.writeUTF(author);
            }
        } else {
            dos.writeInt(0);
        }
    }

    public static SVNRepositoryFolder loadFrom(DataInputStream dis) throws IOException {
        String path = dis.readUTF();
        boolean isProject = dis.readBoolean();
        int cc = dis.readInt();
        List<String> children = null;
        // A zero or negative count leaves the collection null, matching how an empty folder is
        // held in memory.
        if (cc > 0) {
            children = new ArrayList<>(cc);
            for (int i = 0; i < cc; i++) {
                String name = dis.readUTF();
                children.add(name);
            }
        }
        int ac = dis.readInt();
        Set<String> authors = null;
        if (ac > 0) {
            authors = new HashSet<>(ac);
            for (int i = 0; i < ac; i++) {
                String author = dis.readUTF();
                authors.add(author);
            }
        }
        // The collections just read are assigned directly, without further copying.
        SVNRepositoryFolder folder = new SVNRepositoryFolder(path);
        folder.isProject = isProject;
        folder.children = children;
        folder.authors = authors;
        return folder;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof SVNRepositoryFolder) {
            SVNRepositoryFolder other = (SVNRepositoryFolder) o;
            // Only the path takes part in equality and hashCode.
            return other.getPath().equals(getPath());
        }
        return false;
    }

    public int hashCode() {
        return getPath().hashCode();
    }

    public SVNRepositoryFolder makeClone() {
        // The clone shares the existing children list and author set with this folder, so later
        // additions to either are seen by both. Only the project flag is held separately.
        SVNRepositoryFolder folder = new SVNRepositoryFolder(path);
        folder.isProject = isProject;
        folder.children = children;
        folder.authors = authors;
        return folder;
    }

    public boolean hasChild(String baseName) {
        if (children == null) {
            return false;
        }
        return children.contains(baseName);
    }
}
