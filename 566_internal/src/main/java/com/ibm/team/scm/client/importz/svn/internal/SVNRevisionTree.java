/*
 * Keeps the live state of an imported Subversion history as a map from normalized path to tree
 * node, and replays each dump-file change onto it: add, change, delete or replace, optionally
 * copied from another path. Paths that branchesAndTags claims are read and written through that
 * helper. All other paths go to treeMap, which is disk-backed when both system properties are
 * positive and a HashMap otherwise. After each revision, updateAfterRevision clones the subtrees
 * that later copies will need into per-revision snapshots and drops those no longer referenced, so
 * CopySource can read past states. An initialize method must run before updateAfterRevision, and
 * dispose releases the disk file.
 */
package com.ibm.team.scm.client.importz.svn.internal;

import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;
import com.ibm.team.internal.repository.rcp.dbhm.PersistentDiskBackedHashMap;
import com.ibm.team.scm.client.importz.internal.utils.DebugUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.osgi.util.NLS;

public class SVNRevisionTree {

	/**
	 * Stores each key as one modified-UTF-8 string and each value through the node's own writeTo;
	 * bit 1 of flags marks a key.
	 */
	static class DiskTree extends PersistentDiskBackedHashMap<String, SVNTreeNode> {

		public DiskTree(long initialCapacity, int cacheSize, File file) {
			super(initialCapacity, 0.75, cacheSize, file);
		}

		/**
		 * Encodes into a byte buffer first so the exact size is known before the heap block is
		 * allocated; the block's heap offset is the result.
		 */
		protected long writeObject(Object o, int flags) throws IOException {
			boolean isKey = (flags & 1) != 0;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(out);
			if (isKey) {
				dos.writeUTF((String) o);
			} else {
				SVNTreeNode node = (SVNTreeNode) o;
				node.writeTo(dos);
			}
			long offset = heap.allocate(out.size());
			out.writeTo(heap.getOutputStream(offset));
			return offset;
		}

		/**
		 * Reverses writeObject: a key comes back through readUTF and a value through
		 * SVNTreeNode.loadFrom. The stream is closed afterwards and a failure to close is ignored.
		 */
		protected Object readObject(InputStream in, int flags) throws IOException, ClassNotFoundException {
			boolean isKey = (flags & 1) != 0;
			DataInputStream dis = new DataInputStream(in);
			try {
				if (isKey) {
					return dis.readUTF();
				}

				return SVNTreeNode.loadFrom(dis);
			} finally {
				try {
					dis.close();
				} catch (IOException e) {
					//ignore
				}
			}
		}
	}

	/**
	 * Maps a path under the copy target back to the copy origin and reads it at a fixed revision,
	 * where CURRENT_REVISION means the live tree and any other value means a recorded snapshot.
	 */
	private static class CopySource implements ICopySource {

		private final String path;

		private final SVNRevisionTree revisionTree;

		private final String copyFromPath;

		private final long revision;

		public CopySource(SVNRevisionTree revisionTree, String path, String copyFromPath, long rev) {
			this.revisionTree = revisionTree;
			this.path = path;
			this.copyFromPath = copyFromPath;
			this.revision = rev;
		}

		public SVNTreeNode getNode(String targetPath) {
			return internalGetNode(getSourcePath(targetPath));
		}

		private SVNTreeNode internalGetNode(String sourcePath) {
			return revisionTree.internalGetNode(sourcePath, revision);
		}

		public Collection<String> getChildNames(String targetPath) {
			SVNTreeNode node = getNode(targetPath);
			// A missing node or a file yields an empty set rather than null, so callers can
			// iterate without checking.
			if (node != null && !node.isFile()) {
				return ((SVNTreeFolder) node).getChildren();
			}
			return Collections.emptySet();
		}

		public long getRevision() {
			return revision;
		}

		public boolean isCurrent() {
			if (revision == CURRENT_REVISION) {
				return true;
			}
			return false;
		}

		/**
		 * The part of targetPath below the copy target is re-rooted under copyFromPath.
		 */
		public String getSourcePath(String targetPath) {
			String relativePath = PathUtils.getRelativePath(path, targetPath);
			return PathUtils.appendPath(copyFromPath, relativePath);
		}

		public boolean containsNodeMatching(String copyFromPath, long copyFromRevision) {
			if (getNodeMatching(copyFromPath, copyFromRevision) != null) {
				return true;
			}
			return false;
		}

		/**
		 * Looks up the node only when copyFromPath lies under this source's origin, as judged by
		 * isParentFolder, and reads it at this source's revision.
		 */
		public SVNTreeNode getNodeMatching(String copyFromPath, long copyFromRevision) {
			if (PathUtils.isParentFolder(this.copyFromPath, copyFromPath)) {
				return internalGetNode(copyFromPath);
			}
			return null;
		}

	}

	public static interface ICopySource {

		public SVNTreeNode getNode(String targetPath);

		public Collection<String> getChildNames(String treeContextPath);

		public long getRevision();

		public boolean isCurrent();

		public String getSourcePath(String targetPath);

		public boolean containsNodeMatching(String copyFromPath, long copyFromRevision);

		public SVNTreeNode getNodeMatching(String copyFromPath, long copyFromRevision);

	}

	public static interface IBranchesAndTags {
		public boolean isInBranchOrTag(String path);

		public SVNTreeNode get(String path);

		public void put(SVNTreeNode treeNode);

		public void updateForRevision(long revision, SVNRevisionTree revisionTree);

		public SVNTreeNode remove(String path);
	}

	/**
	 * Sentinel revision meaning the live tree rather than a recorded snapshot.
	 */
	private static final long CURRENT_REVISION = -1;

	/**
	 * Live nodes keyed by normalized path, except paths under branches or tags, which
	 * branchesAndTags holds.
	 */
	private final Map<String, SVNTreeNode> treeMap;
	/**
	 * Snapshots keyed by revision: each maps a path to a cloned node, is filled by recordPath and
	 * is purged in updateAfterRevision.
	 */
	private final Map<Long, Map<String, SVNTreeNode>> previousSubtrees;
	private final IBranchesAndTags branchesAndTags;

	private CopyFromPreviousSubtrees subtreesOfInterest;
	/**
	 * Set on the first normalizePath call: "/" if that first path is absolute, otherwise empty. It
	 * fixes the path style used for every later call.
	 */
	private String rootNodePath;

	private static final int DBHM_CAPACITY;
	private static final int DBHM_CACHE_SIZE;
	static {
		int size;
		try {
			size = Integer.parseInt(System.getProperty("jazz.svn.import.trunk.dbhm.cache", "0"));
		} catch (NumberFormatException e) {
			size = -1;
		}
		DBHM_CACHE_SIZE = size;

		int capacity;
		try {
			capacity = Integer.parseInt(System.getProperty("jazz.svn.import.trunk.dbhm.capacity", "0"));;
		} catch (NumberFormatException e) {
			capacity = -1;
		}
		DBHM_CAPACITY = capacity;
	}
	private final File file;

	public SVNRevisionTree(IBranchesAndTags memoryTree) throws IOException {
		branchesAndTags = memoryTree;
		if (DBHM_CACHE_SIZE > 0 && DBHM_CAPACITY > 0) {
			file = DebugUtils.createTempFile("trunk");
			treeMap = new DiskTree(DBHM_CAPACITY, DBHM_CACHE_SIZE, file);
		} else {
			treeMap = new HashMap<String, SVNTreeNode>();
			file = null;
		}
		previousSubtrees = new HashMap<Long, Map<String, SVNTreeNode>>();
	}

	public void initialize(SVNDumpFileImportData importData) throws IOException {
		subtreesOfInterest = CopyFromPreviousSubtrees.loadSubtreesOfInterest(importData);
	}

	public void initialize(CopyFromPreviousSubtrees subtreesOfInterest) {
		this.subtreesOfInterest = subtreesOfInterest;
	}

	/**
	 * An empty root folder lets adds directly under the root find their parent.
	 */
	private void initializeTree() {
		SVNTreeNode root = new SVNTreeFolder(rootNodePath);
		treeMap.put(root.getPath(), root);
	}

	/**
	 * Every lookup and store passes through here, so the first call of any kind seeds the root
	 * folder before an add can need it.
	 */
	private String normalizePath(String path) {
		if (rootNodePath == null) {
			if (path.startsWith("/")) { //$NON-NLS-1$
				rootNodePath = "/"; //$NON-NLS-1$
			} else {
				rootNodePath = ""; //$NON-NLS-1$
			}
			if (treeMap.isEmpty()) {
				initializeTree();
			}
		}
		return PathUtils.normalizePath(path, rootNodePath == "/", false); //$NON-NLS-1$
	}

	public SVNTreeNode getNode(String path) {
		return internalGetNode(path, CURRENT_REVISION);
	}

	public SVNTreeNode getNode(long revision, String path) {
		return internalGetNode(path, revision);
	}

	/**
	 * For a past revision, only paths stored by recordPath are found; if no snapshot exists for
	 * that revision the result is null.
	 */
	private SVNTreeNode internalGetNode(String path, long revision) {
		path = normalizePath(path);
		if (revision == CURRENT_REVISION) {
			if (isInMemoryPath(path)) {
				return getInMemory(path);
			}
			return treeMap.get(path);
		} else {
			Map<String, SVNTreeNode> subtree = previousSubtrees.get(revision);
			if (subtree != null) {
				return subtree.get(path);
			}
			return null;
		}
	}

	/**
	 * Snapshot maps are created on the first store for their revision.
	 */
	private void putNode(long revision, SVNTreeNode node) {
		String path = normalizePath(node.getPath());
		if (revision == CURRENT_REVISION) {
			if (isInMemoryPath(path)) {
				putInMemory(node);
			} else {
				treeMap.remove(path);
				treeMap.put(path, node);
			}
		} else {
			Map<String, SVNTreeNode> subtree = previousSubtrees.get(revision);
			if (subtree == null) {
				subtree = new HashMap<String, SVNTreeNode>();
				previousSubtrees.put(revision, subtree);
			}
			subtree.put(path, node);
		}
	}

	/**
	 * Deletes only this one entry; children and the parent's child list are left untouched.
	 */
	private SVNTreeNode remove(SVNTreeNode treeNode) {
		String path = treeNode.getPath();
		if (isInMemoryPath(path)) {
			return removeFromMemory(path);
		}
		return treeMap.remove(path);
	}

	private SVNTreeNode removeFromMemory(String path) {
		return branchesAndTags.remove(path);
	}

	private boolean isInMemoryPath(String path) {
		return branchesAndTags.isInBranchOrTag(path);
	}

	private SVNTreeNode getInMemory(String path) {
		return branchesAndTags.get(path);
	}

	private void putInMemory(SVNTreeNode node) {
		branchesAndTags.put(node);
	}

	/**
	 * Returns true when the copy origin is missing from the live tree or was changed after the
	 * requested copy revision, so the copy has to come from a snapshot; non-copies give false.
	 * Example: origin live at revision 12 and copy-from revision 10 gives true.
	 */
	public boolean isCopyFromPreviousRevision(SVNFileNode fileNode) {
		String copyFromPath = fileNode.getCopyFromPath();
		SVNTreeNode copyFromTreeNode = null;
		if (copyFromPath != null) {
			copyFromTreeNode = getNode(copyFromPath);
			if (copyFromTreeNode == null) {
				return true;
			}
			if (copyFromTreeNode.getRevision() > fileNode.getCopyFromRevision()) {
				return true;
			}
		}
		return false;
	}

	public void updateForChange(SVNRevisionNode revision, SVNFileNode fileNode, ICopySource source) {
		updateForChange(revision, fileNode, false, source);
	}

	/**
	 * When no source is passed, a copy is checked against the live tree: the origin must exist and
	 * must not be newer than the copy-from revision, or IllegalArgumentException is thrown. A
	 * CopySource is then built. An action not listed below changes nothing.
	 */
	public void updateForChange(SVNRevisionNode revision, SVNFileNode fileNode, boolean treatAddAsChange, ICopySource source) {
		String path = fileNode.getPath();
		SVNTreeNode treeNode = getNode(path);

		String copyFromPath = fileNode.getCopyFromPath();
		boolean contentChange = fileNode.isFile() && fileNode.hasFileContents();
		if (source == null && copyFromPath != null) {
			SVNTreeNode copyFromTreeNode = getNode(copyFromPath);
			if (copyFromTreeNode == null) {
				throw new IllegalArgumentException(
						NLS.bind(SVNImportMessages.SVNRevisionTree_0, revision.getIdString(), copyFromPath));
			}
			if (copyFromTreeNode.getRevision() > fileNode.getCopyFromRevision()) {
				throw new IllegalArgumentException(NLS.bind(SVNImportMessages.SVNRevisionTree_1, new Object[] { fileNode.getCopyFromRevision(), copyFromPath, fileNode.getPath(), revision.getIdString(), copyFromTreeNode.getRevision() } ));
			}
			source = getCopySourceForRevision(path, copyFromPath, fileNode.getCopyFromRevision());
		}
		String action = fileNode.getAction();
		// With treatAddAsChange, an add takes the change branch, which requires the path to exist
		// already.
		if (treatAddAsChange && action.equals("add")) { //$NON-NLS-1$
			action = "change"; //$NON-NLS-1$
		}
		SVNTreeNode node;
		// Deleting a path that is not in the tree is ignored.
		if (action.equals("delete")) { //$NON-NLS-1$
			if (treeNode != null)
				remove(revision.getIntId(), treeNode);
			node = null;
		} else if (action.equals("change")) { //$NON-NLS-1$
			if (treeNode == null) {
				throw new IllegalArgumentException(NLS.bind(SVNImportMessages.SVNRevisionTree_3, path,
						revision.getIdString()));
			}
			// Moves the node and its ancestors to this revision before the node records the
			// change.
			updateRevision(treeNode, revision.getIntId());
			treeNode.change(revision.getIntId(), contentChange);
			putNode(CURRENT_REVISION, treeNode);
			node = treeNode;
		} else if (action.equals("add")) { //$NON-NLS-1$
			if (treeNode != null) {
				throw new IllegalArgumentException(NLS.bind(SVNImportMessages.SVNRevisionTree_4, path, revision.getIdString()));
			}
			SVNTreeNode parent = getNode(PathUtils.getParentFolderPath(path));
			if (parent == null) {
				throw new IllegalArgumentException(NLS.bind(SVNImportMessages.SVNRevisionTree_5,path,
						revision.getIdString()));
			}
			if (!(parent instanceof SVNTreeFolder)) {
				throw new IllegalArgumentException(NLS.bind(SVNImportMessages.SVNRevisionTree_6,path,
						revision.getIdString()));
			}
			if (source == null) {
				node = add(revision.getIntId(), (SVNTreeFolder) parent, path, fileNode.isFile());
			} else {
				node = addCopy(revision.getIntId(), (SVNTreeFolder) parent, path, source, contentChange);
			}
		} else if (action.equals("replace")) { //$NON-NLS-1$
			if (treeNode == null) {
				throw new IllegalArgumentException(NLS.bind(SVNImportMessages.SVNRevisionTree_7,path,
						revision.getIdString()));
			}
			node = replace(revision.getIntId(), treeNode, fileNode.isFile(), source, contentChange);
		} else {
			node = null;
		}
		// After any action that yields a node, file properties or folder ignore patterns are taken
		// from the dump node and the node is stored again.
		if (node != null) {
			if (node.isFile()) {
				SVNTreeFile file = (SVNTreeFile) node;
				file.updateFileProperties(fileNode);
			} else {
				SVNTreeFolder folder = (SVNTreeFolder) node;
				folder.setIgnorePatterns(fileNode.updateIgnorePatterns(folder.getIgnorePatterns()));
			}
			putNode(CURRENT_REVISION, node);
		}
	}

	/**
	 * If the live node has not changed since copyFromRevision, the live tree serves the copy
	 * instead of a snapshot. Example: live node at 8 and copy from 10 gives CURRENT_REVISION,
	 * while a live node at 12 reads the revision-10 snapshot. Returns null when the chosen tree
	 * lacks copyFromPath.
	 */
	public ICopySource getCopySourceForRevision(String path, String copyFromPath, long copyFromRevision) {
		SVNTreeNode node = getNode(copyFromPath);
		if (node != null && node.getRevision() <= copyFromRevision) {
			copyFromRevision = CURRENT_REVISION;
		}
		node = getNode(copyFromRevision, copyFromPath);
		if (node == null) {
			return null;
		}
		return new CopySource(this, path, copyFromPath, copyFromRevision);

	}

	/**
	 * Folders are copied depth first, each child built under the new folder, and the folder is
	 * linked into its parent only after its whole subtree exists. Only the top node receives
	 * contentChange; descendants always reuse the origin's archive paths.
	 */
	private SVNTreeNode addCopy(long revision, SVNTreeFolder parent, String path, ICopySource copySource, boolean contentChange) {
		SVNTreeNode copyFromTreeNode = copySource.getNode(path);
		if (copyFromTreeNode == null) {
			throw new IllegalStateException(NLS.bind(SVNImportMessages.SVNRevisionTree_8, revision, copySource.getSourcePath(path)));
		}
		if (copyFromTreeNode.isFile()) {
			return addFile(revision, parent, path, contentChange, copyFromTreeNode);
		}
		SVNTreeNode copy = internalCreateNode(revision, path, false);
		((SVNTreeFolder) copy).setIgnorePatterns(((SVNTreeFolder) copyFromTreeNode).getIgnorePatterns());
		for (String childName : ((SVNTreeFolder) copyFromTreeNode).getChildren()) {
			String targetPath = PathUtils.appendPath(path, childName);
			addCopy(revision, (SVNTreeFolder) copy, targetPath, copySource, false);
		}
		internalAdd(revision, parent, copy);
		return copy;
	}

	/**
	 * With contentChange, the new file keeps the archive path its constructor derived from this
	 * path and revision; otherwise it points at the origin's archive. Properties are shared with
	 * the origin node.
	 */
	private SVNTreeNode addFile(long revision, SVNTreeFolder parent, String path, boolean contentChange, SVNTreeNode copyFromTreeNode) {
		SVNTreeNode copy = internalCreateNode(revision, path, true);
		if (!contentChange) {
			((SVNTreeFile) copy).setArchivePath(((SVNTreeFile) copyFromTreeNode).getArchivePath());
		}
		((SVNTreeFile) copy).setProperties(((SVNTreeFile) copyFromTreeNode).getFileProperties());
		internalAdd(revision, parent, copy);
		return copy;
	}

	/**
	 * Removes the old node and its subtree first, so the add below finds the path free in the
	 * parent.
	 */
	private SVNTreeNode replace(long revision, SVNTreeNode treeNode, boolean isFile, ICopySource source, boolean contentChange) {
		remove(revision, treeNode);
		if (source == null) {
			return add(revision, getParent(treeNode), treeNode.getPath(), isFile);
		}
		return addCopy(revision, getParent(treeNode), treeNode.getPath(), source, contentChange);
	}

	private SVNTreeNode add(long revision, SVNTreeFolder parent, String path, boolean isFile) {
		SVNTreeNode node = internalCreateNode(revision, path, isFile);
		internalAdd(revision, parent, node);
		return node;
	}

	/**
	 * Adds the name to the parent, stores the parent and the node, and then moves the ancestors to
	 * this revision.
	 */
	private void internalAdd(long revision, SVNTreeFolder parent, SVNTreeNode node) {
		parent.addChild(node.getName());
		putNode(CURRENT_REVISION, parent);
		putNode(CURRENT_REVISION, node);
		updateRevision(parent, revision);
	}

	private SVNTreeNode internalCreateNode(long revision, String path, boolean isFile) {
		SVNTreeNode node;
		if (isFile) {
			node = new SVNTreeFile(normalizePath(path), revision);
		} else {
			node = new SVNTreeFolder(normalizePath(path), revision);
		}
		return node;
	}

	/**
	 * Collects descendants depth first, deletes them and the node, then unlinks the node from its
	 * parent and moves the ancestors to this revision. The node must have a parent folder.
	 */
	private void remove(long revision, SVNTreeNode treeNode) {
		List<SVNTreeNode> removals = new ArrayList<SVNTreeNode>();
		removeChildren(revision, treeNode, removals);
		removals.add(treeNode);
		performRemovals(removals);
		SVNTreeFolder parent = getParent(treeNode);
		parent.removeChild(treeNode.getName());
		putNode(CURRENT_REVISION, parent);
		updateRevision(parent, revision);
	}

	private SVNTreeFolder getParent(SVNTreeNode treeNode) {
		String path = treeNode.getPath();
		if (path.length() == 0) {
			return null;
		}
		SVNTreeFolder parent = (SVNTreeFolder) getNode(PathUtils.getParentFolderPath(path));
		return parent;
	}

	/**
	 * Stops at the first node already at this revision, because its ancestors were updated along
	 * with it, or when getParent returns null for the empty path.
	 */
	private void updateRevision(SVNTreeNode node, long revision) {
		if (node.getRevision() != revision) {
			node.setRevision(revision);
			putNode(CURRENT_REVISION, node);
			SVNTreeFolder parent = getParent(node);
			if (parent == null)
				return;
			updateRevision(parent, revision);
		}
	}

	/**
	 * Clearing the list keeps an early batch from being deleted a second time.
	 */
	private void performRemovals(List<SVNTreeNode> removals) {
		if (!removals.isEmpty()) {
			for (SVNTreeNode treeNode : removals) {
				remove(treeNode);
			}
			removals.clear();
		}
	}

	/**
	 * Each node is listed only after its own descendants. Children missing from the map are
	 * skipped, with a message when branch debugging is on. Once more than 100 nodes are pending,
	 * they are deleted early to bound the list.
	 */
	private void removeChildren(long revision, SVNTreeNode treeNode, List<SVNTreeNode> removals) {
		if (!(treeNode instanceof SVNTreeFolder))
			return;
		SVNTreeFolder folder = (SVNTreeFolder) treeNode;
		Set<String> children = folder.getChildren();
		for (String childName : children) {
			String childPath = PathUtils.appendPath(treeNode.getPath(), childName);
			SVNTreeNode child = getNode(childPath);
			if (child == null) {
				if( Activator.DEBUG_BRANCHES )
					System.out.println(NLS.bind("Revision {0}: Expected child at path ''{1}'' was missing so it could not be removed", revision, childPath)); //$NON-NLS-1$
				continue;
			}
			removeChildren(revision, child, removals);
			removals.add(child);
		}
		if (removals.size() > 100) {
			performRemovals(removals);
		}
	}

	/**
	 * Only the disk-backed map owns a temporary file, so nothing is released for the HashMap case.
	 */
	public void dispose() {
		if (treeMap instanceof DiskTree) {
			DiskTree tree = (DiskTree) treeMap;
			try {
				tree.close();
			} catch (IOException e) {
				// ignore
			}
			file.delete();
		}
	}

	/**
	 * Drops every snapshot whose last referencing revision is at or before this one. It then
	 * snapshots the paths that later copies will read at this revision and lets branchesAndTags do
	 * its own per-revision work. Example: a revision-5 snapshot last referenced at 9 is purged
	 * when revision 9 completes.
	 */
	public void updateAfterRevision(long revision) {
		Set<Long> keySet = previousSubtrees.keySet();
		// Removal waits for a second loop because removing while iterating the key set would throw
		// ConcurrentModificationException.
		Set<Long> toRemove = new HashSet<Long>();
		for (Long previousRevision : keySet) {
			long lastReferenceRevision = subtreesOfInterest.getLastReferenceRevision(previousRevision);
			if (lastReferenceRevision <= revision) {
				toRemove.add(previousRevision);
			}
		}
		for (Long previousRevision : toRemove) {
			previousSubtrees.remove(previousRevision);
			if( Activator.DEBUG_BRANCHES || Activator.DEBUG_COPIES )
				System.out.println(NLS.bind("Revision {0}: Purging subtrees from revision {1}", revision, previousRevision));
		}
		Collection<String> paths = subtreesOfInterest.getPaths(revision);
		for (String path : paths) {
			if( Activator.DEBUG_COPIES )
				System.out.println(NLS.bind("Revision {0}: Recording subtree at ''{1}''", revision, path)); //$NON-NLS-1$
			recordPath(path, revision);
		}
		branchesAndTags.updateForRevision(revision, this);
	}

	/**
	 * Clones the live node and, for folders, each descendant into the revision's snapshot. A path
	 * already recorded is skipped along with its subtree, so overlapping requested paths are
	 * cloned once.
	 */
	private void recordPath(String path, long revision) {
		if (getNode(revision, path) != null) {
			return; // already copied
		}
		SVNTreeNode node = getNode(path);
		if (node != null) {
			putNode(revision, node.makeClone());
			if (!node.isFile()) {
				Set<String> children = ((SVNTreeFolder) node).getChildren();
				for (String child : children) {
					recordPath(PathUtils.appendPath(path, child), revision);
				}
			}
		}
	}

}
