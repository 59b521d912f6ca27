package com.ibm.team.scm.client.importz.svn.internal;

import java.util.Collection;

import org.eclipse.core.runtime.IStatus;

/**
 * Maps SVN repository paths into the paths of a single component.
 */
public interface ISVN2ComponentPathMapping {
	/**
	 * @param svnFileNode
	 * @return the SVN repository path/name relative to the given svn project path, or null if the 
	 * file is not contained by this project.
	 */
	public String getComponentRelativePath(SVNFileNode svnFileNode);
	/**
	 * @param path the full svn relative path (beginning with a slash) of a folder or file
	 * @return the SVN repository path/name relative to the given svn project path, or null if the 
	 * file is not contained by this project.
	 */
	public String getComponentRelativePath(String path);
	public boolean isEmpty();
	/**
	 * Returns the configured repository paths missing from the repository; the array is empty when
	 * all of them are found.
	 */
	public String[] getUnmatchedPaths(SVNRepositoryStructure repository);
	/**
	 * Returns the full paths that enter the component when repositoryPath is copied from
	 * copySource.
	 */
	public Collection<String> getPathsToAdd(String repositoryPath, SVNRevisionTree.ICopySource copySource);
	public boolean hasPathContainedIn(String path);
	public Collection<String> getPathsToDelete(String subtree, SVNRevisionTree revTree);
	public Collection<String> getRepositoryPaths();
	public IStatus validateState();
    public Collection<String> getAuthors(SVNRepositoryStructure repositoryRoot);
	/**
	 * Redirects the mapping from the trunk segment to a branch or tag path.
	 */
	void moveToBranchOrTag(String trunkSegment, String tagPathSubsequence);
}
