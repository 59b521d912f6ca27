package com.ibm.team.scm.client.importz.internal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.scm.client.importz.IImportChange;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.junit.Before;
import org.junit.Test;

/**
 * The empty folders an import leaves behind, tracked over a tree that only records paths.
 */
public class FileTreeWithEmptyFolderTrackingTest {

	/** A tree of paths alone: "/a" is a folder when it maps to true. */
	private static class PathTree implements IFileTree {
		final TreeMap<String, Boolean> paths = new TreeMap<String, Boolean>();

		public IVersionableHandle getItemHandle(String path) {
			return null;
		}

		public IVersionable getItem(String path) {
			return null;
		}

		public IFolder createFolder(String path) {
			paths.put(path, Boolean.TRUE);
			return null;
		}

		public IFileItem createFile(String path) {
			paths.put(path, Boolean.FALSE);
			return null;
		}

		public IVersionable move(String beforePath, String afterPath) {
			for (String p : new ArrayList<String>(paths.keySet())) {
				if (p.equals(beforePath) || p.startsWith(beforePath + "/")) {
					paths.put(afterPath + p.substring(beforePath.length()), paths.remove(p));
				}
			}
			return null;
		}

		public IVersionable remove(String path) {
			for (String p : new ArrayList<String>(paths.keySet())) {
				if (p.equals(path) || p.startsWith(path + "/")) {
					paths.remove(p);
				}
			}
			return null;
		}

		public boolean hasChildren(String folderPath) {
			return !getChildNames(folderPath).isEmpty();
		}

		public void prepareForChanges(List<IImportChange> changes, boolean readContentForAllFiles,
				boolean importingStream, IProgressMonitor monitor) {
		}

		public Collection<String> getChildNames(String folderPath) {
			String prefix = folderPath.equals("/") ? "/" : folderPath + "/";
			List<String> names = new ArrayList<String>();
			for (String p : paths.keySet()) {
				if (p.startsWith(prefix) && p.indexOf('/', prefix.length()) == -1) {
					names.add(p.substring(prefix.length()));
				}
			}
			return names;
		}

		public boolean areChilrenKnown(String path) {
			return true;
		}
	}

	private PathTree paths;
	private FileTreeWithEmptyFolderTracking tree;

	@Before
	public void setUp() {
		paths = new PathTree();
		tree = new FileTreeWithEmptyFolderTracking(paths);
	}

	@Test
	public void foldersEmptiedByAnImportAreReported() {
		tree.createFolder("/src");
		tree.createFolder("/src/main");
		tree.createFile("/src/main/A.java");
		tree.createFolder("/doc");
		tree.createFile("/doc/readme.txt");
		assertEquals(Collections.emptySet(), tree.getEmptyFolders());

		tree.remove("/src/main/A.java");
		tree.move("/doc/readme.txt", "/src/readme.txt");

		assertEquals(new HashSet<String>(Arrays.asList("/src/main", "/doc")), tree.getEmptyFolders());
	}

	@Test
	public void aNewFolderIsEmptyUntilSomethingGoesIntoIt() {
		tree.createFolder("/lib");
		assertEquals(Collections.singleton("/lib"), tree.getEmptyFolders());
		tree.createFile("/lib/x.jar");
		assertTrue(tree.getEmptyFolders().isEmpty());
	}

	@Test
	public void theRootIsNeverReportedEmpty() {
		tree.createFile("/only.txt");
		tree.remove("/only.txt");
		assertTrue(tree.getEmptyFolders().isEmpty());
	}

	@Test
	public void aRemovedEmptyFolderIsNoLongerReported() {
		tree.createFolder("/a");
		tree.createFolder("/a/b");
		tree.createFile("/a/f");
		tree.remove("/a/b");
		// "/a" still holds "f"; "/a/b" is gone, not empty.
		assertTrue(tree.getEmptyFolders().isEmpty());
	}

	@Test
	public void aFolderMovedIntoAnEmptyOneFillsIt() {
		tree.createFolder("/old");
		tree.createFolder("/old/pkg");
		tree.createFile("/old/pkg/A.java");
		tree.createFolder("/new");
		tree.move("/old/pkg", "/new/pkg");
		assertEquals(Collections.singleton("/old"), tree.getEmptyFolders());
	}
}
