/*
 * Maps component names to repository folder paths, one path per name, and answers path questions
 * for an import against that map. add keys each folder by its base name and stores it relative,
 * and it drops any name or path that is already mapped. Lookups such as getComponentRelativePath
 * rewrite a repository path under a mapped folder into name-prefixed form. from fills the map by
 * walking a repository tree, and write and load save it to and restore it from alternating name
 * and path lines.
 */
package com.ibm.team.scm.client.importz.svn.internal;

import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class SimpleSVN2ComponentPathMapping implements ISVN2ComponentPathMapping {

	/**
	 * Keys are component names and values are relative repository paths; moveToBranchOrTag
	 * replaces this map with a new one instead of editing it.
	 */
	private Map<String, String> paths;

	public SimpleSVN2ComponentPathMapping() {
		paths = new HashMap<String, String>();
	}

	// Convenience

	public static ISVN2ComponentPathMapping createForPaths(String[] folderPaths) {
		SimpleSVN2ComponentPathMapping mapping = new SimpleSVN2ComponentPathMapping();
		for (String path : folderPaths) {
			mapping.add(path);
		}
		return mapping;
	}

	public String getComponentRelativePath(SVNFileNode fileNode) {
		return getComponentRelativePath(fileNode.getPath());
	}

	public String getComponentRelativePath(String path) {
		// Returns the rewrite for the first mapped folder that contains the path; HashMap
		// iteration order decides which one wins when folders nest, and null means no folder
		// contains it.
		for (Map.Entry<String, String> entry : paths.entrySet()) {
			String projectPath = entry.getValue();
			if (PathUtils.isParentFolder(projectPath, path)) {
				String projectRelativePath = PathUtils.getRelativePath(projectPath, path);
				String projectName = entry.getKey();
				// For example, name "proj" mapped to "repo/trunk/proj" turns
				// "repo/trunk/proj/src/A.java" into "proj/src/A.java".
				return PathUtils.normalizePath(PathUtils.appendPath(projectName, projectRelativePath), true, false);
			}
		}
		return null;
	}

	public boolean isEmpty() {
		return paths.isEmpty();
	}

	public SVNRepositoryFolder[] getFolders(SVNRepositoryTree repository) {
		List<SVNRepositoryFolder> result = new ArrayList<SVNRepositoryFolder>();
		for (String path : paths.values()) {
			SVNRepositoryFolder folder = repository.getFolder(path);
			if (folder != null) {
				result.add(folder);
			}
		}
		return result.toArray(new SVNRepositoryFolder[result.size()]);
	}

	public void clear() {
		paths.clear();
	}

	public boolean isValidPath(String path) {
		// Made relative first so it compares in the same form add stores; the path is accepted
		// only if it overlaps no mapped folder.
		path = PathUtils.ensureRelative(path, false);

		for (String projectPath : paths.values()) {
			if (isOverlappingPaths(projectPath, path)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns <code>true</code> if either path is contained in the other.
	 * 
	 * @param path1
	 * @param path2
	 * @return <code>true</code> if either path is contained in the other
	 */

	private boolean isOverlappingPaths(String path1, String path2) {

		// Check if we are editing a path
		if (PathUtils.isPathsEquals(path1, path2)) {
			return true;
		}

		String rootPath1 = SVNProjectRepository.getRootPath(path1);
		String rootPath2 = SVNProjectRepository.getRootPath(path2);

		// Check if both paths are within the same component root
		if (rootPath1 != null && rootPath2 != null && PathUtils.isPathsEquals(rootPath1, rootPath2)) {

			// Reached only when both paths share a root; nested project-relative paths overlap,
			// while siblings such as "a/x" and "a/y" do not.
			String r1 = SVNProjectRepository.getProjectRelativePath(path1);
			String r2 = SVNProjectRepository.getProjectRelativePath(path2);

			// Check if both paths are within the same component
			if (r1 != null && r2 != null) {

				// Check the paths overlap such that they are not disjoint
				if (PathUtils.isParentFolder(r1, r2) || PathUtils.isParentFolder(r2, r1)) {
					return true;
				}
			}
		}

		return false;
	}

	public boolean hasProjectNamed(String name) {
		return paths.containsKey(name);
	}

	public String[] getUnmatchedPaths(SVNRepositoryStructure repository) {
		List<String> result = new ArrayList<String>();
		for (String path : paths.values()) {
			if (!repository.hasFolder(path)) {
				result.add(path);
			}
		}
		return result.toArray(new String[result.size()]);
	}

	public Collection<String> getAuthors(SVNRepositoryStructure structure) {
		return structure.getAuthors(paths.values());
	}

	/**
	 * Collects the mapped folders that lie under svnRepositoryPath and that the copy source has a
	 * node for; the HashSet drops repeats.
	 */
	public Collection<String> getPathsToAdd(String svnRepositoryPath, SVNRevisionTree.ICopySource source) {
		Collection<String> result = new HashSet<String>();
		for (String projectPath : paths.values()) {
			if (PathUtils.isParentFolder(svnRepositoryPath, projectPath)) {
				SVNTreeNode node = source.getNode(projectPath);
				if (node != null) {
					result.add(projectPath);
				}
			}
		}
		return result;
	}

	public boolean hasPathContainedIn(String path) {
		for (String projectPath : paths.values()) {
			if (PathUtils.isParentFolder(path, projectPath)) {
				return true;
			}
		}
		return false;
	}

	public void moveToBranchOrTag(String oldSegment, String newSegment) {
		// Builds a new map so that entries are rewritten while the old one is still being
		// iterated.
		Map<String, String> newPaths = new HashMap<String, String>(paths.size());
		for (Map.Entry<String, String> entry : paths.entrySet()) {
			String projectPath = entry.getValue();
			int index = projectPath.indexOf(oldSegment);
			if (index != -1) {
				// Paths that already hold newSegment are kept as they are, so a second call with
				// the same segments leaves them unchanged; "p/trunk/x" with "trunk" to
				// "branches/b" becomes "p/branches/b/x".
				if (projectPath.indexOf(newSegment) == -1) {
					projectPath = projectPath.replaceFirst(oldSegment, newSegment);
				}
			}
			newPaths.put(entry.getKey(), projectPath);
			if (Activator.DEBUG_BRANCHES)
				System.out.println("Project Path: " + projectPath); //$NON-NLS-1$
		}
		paths = newPaths;
	}

	public Collection<String> getPaths() {
		// A view of the current map's values; after moveToBranchOrTag swaps in a new map, a view
		// taken earlier no longer follows changes.
		return paths.values();
	}

	public Collection<String> getTargetNames() {
		return paths.keySet();
	}

	public Collection<String> getRepositoryPaths() {
		return getPaths();
	}

	public boolean hasPathMatching(String path) {
		path = PathUtils.ensureRelative(path, false);
		for (String p : paths.values()) {
			if (PathUtils.ensureRelative(p, false).equals(path)) {
				return true;
			}
		}
		return false;
	}

	public void add(String path) {
		add(PathUtils.getBaseName(path), path);
	}

	public void add(String name, String path) {
		path = PathUtils.ensureRelative(path, false);

		// The first mapping for a name or a path wins; later duplicates are dropped without any
		// error.
		if (!hasPathMatching(path) && !paths.containsKey(name)) {
			paths.put(name, path);
		}
	}

	public void remove(String name) {
		// Takes the base name of its argument, so passing "repo/trunk/foo" removes the entry keyed
		// "foo".
		paths.remove(PathUtils.getBaseName(name));
	}

	public void write(PrintStream out) throws IOException {
		// One line for the key and one for the path per entry, the pairing that load reads back.
		for (Map.Entry<String, String> entry : paths.entrySet()) {
			out.println(entry.getKey());
			out.println(entry.getValue());
		}
	}

	public void load(BufferedReader in) throws IOException {
		String name;
		while ((name = in.readLine()) != null) {
			// Blank lines are skipped without reading a path line, and a name on the last line
			// with no path after it is dropped.
			name = name.trim();
			if (name.length() > 0) {
				String path = in.readLine();
				if (path != null) {
					add(name, path);
				}
			}
		}
	}

	public static ISVN2ComponentPathMapping from(SVNRepositoryTree repositoryTree) {
		SimpleSVN2ComponentPathMapping mapping = new SimpleSVN2ComponentPathMapping();
		mapping.initialize(repositoryTree);
		return mapping;
	}

	private void initialize(SVNRepositoryTree repositoryTree) {
		SVNRepositoryFolder root = repositoryTree.getRoot();
		initialize(repositoryTree, root);
	}

	private void initialize(SVNRepositoryTree repositoryTree, SVNRepositoryFolder root) {
		Collection<String> childPaths = root.getChildPaths();
		for (String path : childPaths) {
			initialize(repositoryTree, path);
		}
	}

	/**
	 * Any folder whose base name is the trunk segment has each of its children added as a
	 * component, without going further down; every other folder is searched recursively.
	 */
	private void initialize(SVNRepositoryTree repositoryTree, String path) {
		String name = PathUtils.getBaseName(path);
		if (name.equals(SVNProjectRepository.TRUNK_SEGMENT)) {
			SVNRepositoryFolder folder = repositoryTree.getFolder(path);
			Collection<String> childPaths = folder.getChildPaths();
			for (String childPath : childPaths) {
				add(childPath);
			}
		} else {
			SVNRepositoryFolder folder = repositoryTree.getFolder(path);
			initialize(repositoryTree, folder);
		}
	}

	/**
	 * Same selection as getPathsToAdd, checked against the revision tree: mapped folders under
	 * path that have a node there.
	 */
	public Collection<String> getPathsToDelete(String path, SVNRevisionTree root) {
		Collection<String> result = new HashSet<String>();
		for (String projectPath : paths.values()) {
			if (PathUtils.isParentFolder(path, projectPath)) {
				SVNTreeNode node = root.getNode(projectPath);
				if (node != null) {
					result.add(projectPath);
				}
			}
		}
		return result;
	}

	public IStatus validateState() {
		// Returns an error status naming the first key seen twice, and OK_STATUS if there is none.
		Set<String> names = new HashSet<String>(paths.size());
		for (Map.Entry<String, String> entry : paths.entrySet()) {
			String name = entry.getKey();
			if (names.contains(name)) {
				return StatusUtil.newStatus(this, NLS.bind(SVNImportMessages.SimpleSVN2ComponentPathMapping_0, name));
			}
			names.add(name);
		}

		return Status.OK_STATUS;
	}

	public String getPathForName(String name) {
		return paths.get(name);
	}

	/**
	 * Uses exact string equality, so the path must be in the relative form that add stored.
	 */
	public String getNameForPath(String path) {
		for (Map.Entry<String, String> entry : paths.entrySet()) {
			if (entry.getValue().equals(path)) {
				return entry.getKey();
			}
		}
		return null;
	}

}
