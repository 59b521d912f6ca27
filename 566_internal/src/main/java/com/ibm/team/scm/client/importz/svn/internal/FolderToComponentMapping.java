/*
 * Maps SVN paths under one repository folder, "trunk" unless set otherwise, onto
 * component-relative paths. A path belongs to the mapping when PathUtils.isParentFolder reports
 * the folder as its parent. The add and delete queries list the folder's immediate children when
 * the given path contains the folder, and moveToBranchOrTag rewrites the folder path so that it
 * points at a branch or tag.
 */
package com.ibm.team.scm.client.importz.svn.internal;

import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class FolderToComponentMapping implements ISVN2ComponentPathMapping {
	
	private String folderPath = "trunk"; //$NON-NLS-1$
	
	public FolderToComponentMapping(String path) {
		this.folderPath = path;
	}
	
	public FolderToComponentMapping() {
	}

	public String getFolderPath() {
		return folderPath;
	}

	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}

	public String getComponentRelativePath(SVNFileNode fileNode) {
		return getComponentRelativePath(fileNode.getPath());
	}

	/**
	 * The relative path is normalized, and results of one character or less, such as a lone slash,
	 * return null, as do paths outside the folder.
	 */
	public String getComponentRelativePath(String path) {
		// component relative paths will always start with a slash
		if(PathUtils.isParentFolder(folderPath, path)) {
			String componentRelativePath = PathUtils.getRelativePath(folderPath, path);
			String normalizePath = PathUtils.normalizePath(componentRelativePath,true,false);
			if (normalizePath.length() > 1) {
				// treat a '/' as exactly that, no more no less
				return normalizePath;
			}
		}
		return null;
	}

	/**
	 * Children are listed only when svnRepositoryPath contains the mapped folder and the copy
	 * source holds it as a folder; each child name is appended to folderPath with
	 * PathUtils.appendPath. In every other case the set is empty.
	 */
	public Collection<String> getPathsToAdd(String svnRepositoryPath, SVNRevisionTree.ICopySource copySource) {
		Collection<String> result = new HashSet<String>();
		if (PathUtils.isParentFolder(svnRepositoryPath, folderPath)) {
			SVNTreeNode node = copySource.getNode(folderPath);
			if (node instanceof SVNTreeFolder) {
				SVNTreeFolder folder = (SVNTreeFolder)node;
				Set<String> children = folder.getChildren();
				for (String childName : children) {
					result.add(PathUtils.appendPath(folderPath, childName));
				}
				return result;
			}
		}
		return result;
	}

	/**
	 * Same rule as getPathsToAdd, but the folder's children are read from root instead of from a
	 * copy source.
	 */
	public Collection<String> getPathsToDelete(String path, SVNRevisionTree root) {
		Collection<String> result = new HashSet<String>();
		if (PathUtils.isParentFolder(path, folderPath)) {
			SVNTreeNode node = root.getNode(folderPath);
			if (node instanceof SVNTreeFolder) {
				SVNTreeFolder folder = (SVNTreeFolder)node;
				Set<String> children = folder.getChildren();
				for (String childName : children) {
					result.add(PathUtils.appendPath(folderPath, childName));
				}
				return result;
			}
		}
		return result;
	}

	public Collection<String> getRepositoryPaths() {
		return Collections.singletonList(folderPath);
	}

	/**
	 * The result is either empty or holds only folderPath, when the repository has no such folder.
	 */
	public String[] getUnmatchedPaths(SVNRepositoryStructure repository) {
		List<String> result = new ArrayList<String>();
		if (! repository.hasFolder(folderPath)) {
			result.add(folderPath);
		}
		return result.toArray(new String[result.size()]);
	}

	public boolean hasPathContainedIn(String path) {
		if (PathUtils.isParentFolder(path, folderPath)) {
			return true;
		}
		return false;
	}

	public boolean isEmpty() {
		return false;
	}

	public IStatus validateState() {
		return Status.OK_STATUS;
	}

	public Collection<String> getAuthors(SVNRepositoryStructure repositoryRoot) {
		return repositoryRoot.getAuthors(Collections.singletonList(folderPath));
	}
	
	/**
	 * Replaces the first match of trunkSegment only when the path contains it and does not already
	 * contain tagPathSubsequence, so a repeated call changes nothing; replaceFirst treats
	 * trunkSegment as a regular expression. Example: proj/trunk with trunk and tags/v1 becomes
	 * proj/tags/v1.
	 */
	public void moveToBranchOrTag(String trunkSegment, String tagPathSubsequence) {
		String adjustedFolderPath = folderPath;
		int index = adjustedFolderPath.indexOf(trunkSegment);
		if (index != -1 && adjustedFolderPath.indexOf(tagPathSubsequence) == -1) {
			adjustedFolderPath = adjustedFolderPath.replaceFirst(trunkSegment, tagPathSubsequence);
		}
		if (Activator.DEBUG_BRANCHES) {
			System.out.println("Project Path: " + adjustedFolderPath); //$NON-NLS-1$
		}
		folderPath = adjustedFolderPath;
	}
}
