package com.ibm.team.scm.client;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.IPermissionContextProvider;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Read-access to state represented by a configuration. A configuration comprises
 * the complete view of all resources available as componentized elements within
 * a defined Jazz context (such as a specific change set or baseline of a change
 * set). Configurations are referenced, or accessed by an {@link IChangeHistory},
 * and are live.
 * 
 * @see IChangeHistory#configuration()
 */
@SuppressWarnings("unchecked")
public interface IConfiguration
{
    /**
     * Convenience accessor to fetch the underlying team repository.
     * 
     * @return the team repository
     */
    public ITeamRepository teamRepository();
    
    /**
     * Checks whether the state of this configuration is live. A configuration is live when
     * the originating connection is also live.
     * 
     * @return {@code true} if this was the live state, at creation time.
     */
    public boolean isLive();
    
    /**
     * @return the component associated with this configuration
     */
    public IComponentHandle component();

    /**
     * Checks whether this configuration is still available. This does not block
     * to check the remote state, but checks the current state of any cached information.
     * 
     * @return {@code true} if this configuration is available
     */
    public boolean isAvailable(IProgressMonitor monitor);
    
	/**
	 * Handle of the root folder. fetchAncestorsByName returns ancestor chains that end at the
	 * root, and its contract says this handle is the one to use when turning such a chain into a
	 * path. It is also the startingFolder for resolvePath when the segments form an absolute path.
	 */
	public IFolderHandle rootFolderHandle(IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Child entries of a single folder, returned as a raw Map, so key and value types are not
	 * checked at compile time. The typed counterpart,
	 * IWorkspaceConfiguration.childEntriesForRoots, maps String names to IVersionableHandle. For
	 * several folders use the List overload, which returns one such map per folder, in the order
	 * the folders were given.
	 */
	public Map childEntries(final IFolderHandle folder, final IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Same result shape as childEntries for the root folder, without the caller first obtaining
	 * rootFolderHandle. partialRootFolder and completeRootFolder speak of "the (or a) root
	 * folder", so this interface does not fix which root this reflects.
	 */
	public Map childEntriesForRoot(IProgressMonitor monitor) throws TeamRepositoryException;
	
    /**
     * 
     * @param folders
     * @param monitor
     * @return a list of folder -> child map for those foldes, in same order as folders list
     * @throws TeamRepositoryException
     * @see #childEntries(IFolderHandle, IProgressMonitor)
     */
	public List childEntries(final List folders, final IProgressMonitor monitor) throws TeamRepositoryException;
	
    /**
     * Fetches all ancestors, not in the worse case, for the given versionables. The service optimizes and
     * only returns a single instance of each ancestor. It is implied that all descendants share all ancestors.
     * 
     * @param handles
     * @return list of conn items in this configuration which are ancestors of versionables
     * @throws TeamRepositoryException
     */
    public List locateAncestors(final List handles, final IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     *
     * @param handles
     * @param monitor
     * @return list of conns in this configuration representing an ancestor for the given path
     * @throws TeamRepositoryException
     */
    public List determineAncestorsInHistory(final List handles, final IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Resolves a path relative to an initial folder, traversing the file system.
     * 
     * @param startingFolder initial folder to use
     * @param pathSegments relative (or absolute, if start is the root) path. Each segment
     * must resolve to a single child item at each level in the hierarchy.
     * @param monitor optional progress monitor
     * @return handle of the item at the resolved path
     * @throws TeamRepositoryException
     */
    public IVersionableHandle resolvePath(final IFolderHandle startingFolder, final String[] pathSegments, final IProgressMonitor monitor)
    	throws TeamRepositoryException;
	
    /**
     * Loads the (or a) root folder for this source, pre-loading the given immediate properties
     * 
     * @param propertiesToLoad
     * @param monitor
     * @return the root folder for this configuration
     */
	public IFolder partialRootFolder(Collection propertiesToLoad, IProgressMonitor monitor) throws TeamRepositoryException;	
	
	/**
	 * Fetches a partial versionable item, pre-loading the given immediate properties
	 * into the returned versionable
	 * 
	 * @param handle
	 * @param propertiesToLoad
	 * @param monitor
	 * @return resolved partial versionable item for handle
	 * @throws TeamRepositoryException
	 */
	public IVersionable fetchPartialItem(IVersionableHandle handle, Collection propertiesToLoad, IProgressMonitor monitor)
		throws TeamRepositoryException;
	
	/**
	 * Fetches all partial versionable items for a sequence of versionable handles 
	 * that are associated with this configuration
	 *
	 * @param handles
	 * @param propertiesToLoad
	 * @param monitor
	 * @return all resolved partial versionable items for the given handles
	 * @throws TeamRepositoryException
	 */
	public List fetchPartialItems(List handles, Collection propertiesToLoad, IProgressMonitor monitor)
		throws TeamRepositoryException;
	
	/**
	 * @param monitor
	 * @return the (or a) root folder for this configuration
	 * @throws TeamRepositoryException
	 */
	public IFolder completeRootFolder(IProgressMonitor monitor) throws TeamRepositoryException;  	
	
	/**
	 * Fetches a complete versionable item, converting the representation within
	 * this configuration
	 * 
	 * @param item
	 * @param monitor
	 * @return resolved complete versionable item for the given handle
	 * @throws TeamRepositoryException
	 */
	public IVersionable fetchCompleteItem(IVersionableHandle item, IProgressMonitor monitor)
		throws TeamRepositoryException;
	
	/**
	 * Fetches all complete versionable items for a sequence of versionable handles 
	 * that are associated with this configuration
	 *
	 * @param monitor
	 * @return all resolved complete versionable items for the given handles
	 * @throws TeamRepositoryException
	 */
	public List fetchCompleteItems(List items, IProgressMonitor monitor)
		throws TeamRepositoryException;

    /**
     * Fetch the ancestors of all versionables with the given name in the current configuration.
     * This method provides the necessary information to implement API which enables users to 
     * perform a reverse path lookup (e.g., operations like currentWorkspaces.queryByOrigin(fileName)). 
     * Once a path to an ancestor is calculated, the operation {@link #rootFolderHandle(IProgressMonitor)} needs to be used.
     * 
     * @param name name of the versionable, not null.
     * @param monitor the progress monitor; may be null.
     * @return a list that for an ancestor contains the ancestor and all its parents up to the root folder (including the root folder) is returned;
     *  this list will be empty if no occurrences were found; the sequence of the elements in this list is undetermined.
     * @throws TeamRepositoryException
     */
    public List<IAncestorReport> fetchAncestorsByName(final String name, final IProgressMonitor monitor)
        throws TeamRepositoryException;

    /**
     * Sets or clears the ACL entry stored in the specified versionables for this configuration.
     * @param plans declaration of the contexts and versionables to be updated. Non-null.
     * @param monitor optional monitor
     * @throws TeamRepositoryException
     */
    public void setVersionablePermissions(final IVersionableHandle[] plans, final IPermissionContextProvider provider, final IProgressMonitor monitor) throws TeamRepositoryException;
}
