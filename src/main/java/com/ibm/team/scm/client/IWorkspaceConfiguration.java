package com.ibm.team.scm.client;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IComponentizedAncestorList;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Configuration to be used in optimized operations for a workspace.
 * 
 * @see IConfiguration
 */
public interface IWorkspaceConfiguration {
	/**
	 * Loads all complete items for the versionable handles in <code>theVersionableHandles2</code> that
	 * are associated with as specified by the given component and baseline.
	 * 
	 * @param theComponents the list of components to consider for the bulk fetch operation
	 * @param theVersionableHandles2 a list of versionables handles to be fetched grouped by the component; it's expected that each sub-list if applicable do not contain duplicate versionable handles.
	 * @param theMonitor the progress monitor.
	 * @return a map that associates each component with a map from versionable handles to versionables
	 * @throws TeamRepositoryException
	 */
	Map<UUID, Map<UUID, ? extends IVersionable>> fetchCompleteItems(
		final List<? extends IComponentHandle> theComponents,
		final List<List<? extends IVersionableHandle>> theVersionableHandles2,
		final IProgressMonitor theMonitor)
			throws TeamRepositoryException;

    /**
     * Fetches all ancestors with a given <em>name</em> for each of the configurations.
     * The result can then be used to perform a reverse lookup of ancestors in an association table. 
     * For example, for a selection of workspaces, this method returns a list of ancestors  
     * associated with the given names across all selected workspaces.
     * 
     * @param theItemName the name of the versionable; may not be <code>null</code>.
     * @param theMonitor the progress monitor; it may be <code>null</code>.
     * @return the ancestors found in this configuration, grouped by component
     * @throws TeamRepositoryException
     */
    List<IComponentizedAncestorList> fetchAncestorsByName(final String theItemName, final IProgressMonitor theMonitor) throws TeamRepositoryException;

    /**
     * Loads all root folders, and their respective child entries
     * 
     * @param theMonitor the progress monitor; may be <code>null</code>.
     * @return the child entries of each root folder. The key is the component item id.
     * @throws TeamRepositoryException
     */
    Map<UUID, Map<String, IVersionableHandle>> childEntriesForRoots(final IProgressMonitor theMonitor) throws TeamRepositoryException;
}
