package com.ibm.team.scm.client.importz.utils;

import com.ibm.team.scm.client.importz.internal.SCMImportMessages;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

/**
* Model to keep track of files and folder organized in a filesystem-like
* tree. 
*/
public class Tree {

	/**
	 * Root of the tree
	 */
	protected FolderEntry root = new FolderEntry("", null, null); //$NON-NLS-1$
	
	public Tree() {
		super();
	}
	
	/**
	 * Given a path in the tree, creates all necessary nodes that do not already exists
	 * in the tree and stores item in the last node. Fail if the last node already
	 * holds an item or is of the wrong kind.
	 * 
	 * *Do not* check if item is already in the tree. That way you avoid an extra
	 * lookup of the path in itemMap. The caller should do it by itself.
	 * 
	 * @param pathInProject
	 * @param item
	 * @param isFolder
	 * @return the entry for the path
	 */
	protected AbstractEntry buildTreeFor(String pathInProject, Object item, boolean isFolder) {
		// An empty path or "/" yields no segments, so the root itself is the target. It is a
		// folder holding no item, so only isFolder true can succeed there.
		AbstractEntry toAdd = root;
		int startIndex = 0;
		// Remove the leading slash
		if ((startIndex <= pathInProject.length() - 1) && pathInProject.charAt(startIndex) == '/') {
			startIndex++;
		}

		String segment = PathUtils.getNextSegment(startIndex, pathInProject);
		if (segment != null) {
			// The index moves past the segment; the loop then steps over the slash that follows.
			startIndex += segment.length();
		}
		while (segment != null) {
			if ((startIndex <= pathInProject.length() - 1) && pathInProject.charAt(startIndex) == '/') {
				startIndex++;
			}
			
			String nextSegment = PathUtils.getNextSegment(startIndex, pathInProject);
			if (nextSegment != null) {
				startIndex += nextSegment.length();
			}
			FolderEntry parent = (FolderEntry) toAdd;
			toAdd = (AbstractEntry) parent.children.get(segment);
			if (toAdd == null) {
				// Intermediate segments are always folders; only the last one takes its kind from
				// isFolder.
				if (isFolder || nextSegment != null) {
					toAdd = new FolderEntry(segment, parent, null);
				} else {
					toAdd = new FileEntry(segment, parent, null);
				}
				parent.children.put(segment, toAdd);
			} else if (!toAdd.isContainer()) {
				if (nextSegment != null) {
					// We tried to add something somewhere along this path, and one of the item
					// there is already a file
					throw new IllegalArgumentException(NLS.bind(SCMImportMessages.Tree_5,
						pathInProject, 
						toAdd.getPath()));
				}
			}
			segment = nextSegment;
		}
		// The last node must not hold an item yet
		if (toAdd.item != null) {
			throw new IllegalArgumentException(SCMImportMessages.Tree_6 + pathInProject);
		} else if (toAdd.isContainer() != isFolder) {
			throw new IllegalArgumentException("Tried to create a " + (isFolder ? "folder" : "file") + " at " + pathInProject + " but a " + (isFolder ? "file" : "folder") + " already exists there");
		}
		
		// Cache it
		toAdd.item = item;
		return toAdd;		
	}

	protected abstract static class AbstractEntry {
		protected String name;
		protected FolderEntry parent;
		protected Object /* IVersionable */ item;

		public AbstractEntry(String name, FolderEntry parent, Object /* IVersionable */ item) {
			this.name = name;
			this.parent = parent;
			this.item = item;
		}

		/**
		 * The root's name is "", so paths read "/a/b" and the root's own path is "".
		 */
		public String getPath() {
			if (parent == null) {
				return name;
			}
			return parent.getPath() + "/" + name; //$NON-NLS-1$
		}

		public abstract boolean isContainer();
	}

	protected static class FileEntry extends AbstractEntry {
		public FileEntry(String name, FolderEntry parent, Object item) {
			super(name, parent, item);
		}

		public boolean isContainer() {
			return false;
		}
	}

	protected static class FolderEntry extends AbstractEntry {
		/**
		 * Insertion order is kept, so getPathMap and addFromTree visit children in the order they
		 * were added.
		 */
		protected Map /* <String, AbstractEntry> */ children = new LinkedHashMap();

		public FolderEntry(String name, FolderEntry parent, Object item) {
			super(name, parent, item);
		}

		public boolean isContainer() {
			return true;
		}
	}

}
