package com.ibm.team.process.client;

import com.ibm.team.process.client.workingcopies.IWorkingCopyManager;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationType;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessAttachment;
import com.ibm.team.process.common.IProcessContainerHandle;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProcessItemHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This is the general interface used by process items client libraries
 * to change project, team, or process data.
 */
public interface IProcessItemService extends IProcessClientService {
	
	/**
	 * Constant defining the ID of the Project Area intiailization operation.
	 */
	public static final String OP_ID_INITIALIZE_PROJECT_AREA = "com.ibm.team.process.client.initializeProjectArea"; //$NON-NLS-1$

	/**
	 * Get the current team repository this process item service was created for.
	 * @return the current team repository
	 */
	public ITeamRepository getTeamRepository();
	
	/**
	 * Returns an IWorkingCopyManager for process items.
	 * @return a working copy manager for process items
	 */
	public IWorkingCopyManager getWorkingCopyManager();
	
	/**
	 * Create a new project area.
	 * @return the requested project area
	 */
	public IProjectArea createProjectArea();
	
	/**
	 * Create a new team area.
	 * @return the requested team area
	 */
	public ITeamArea createTeamArea();
	
	/**
	 * Create a new process definition.
	 * @return the requested process definition
	 */
	public IProcessDefinition createProcessDefinition();
	
	/**
	 * Create a new development line.
	 * @return the requested development line
	 */
	public IDevelopmentLine createDevelopmentLine();
	
	/**
	 * Create a new iteration.
	 * @return the requested iteration
	 */
	public IIteration createIteration();
	
	/**
	 * Create a new iteration type.
	 * @return the requested iteration type
	 */
	public IIterationType createIterationType();
	
	/**
	 * Create a new process attachment.
	 * @return the requested process attachment
	 */
	public IProcessAttachment createProcessAttachment();
	
	/**
	 * Returns a mutable copy of the given process item.
	 * @param item  the process item to be manipulated
	 * @return the mutable copy
	 * @throws TeamRepositoryException
	 */
	public IProcessItem getMutableCopy(IProcessItem item) throws TeamRepositoryException;
	
	/**
	 * Returns the list of current iterations for a given development line.
	 * @param developmentLine  the development line which was asked for its current iterations
	 * @param monitor a progress monitor or <code>null</code>
	 * @return the list of current iterations
	 * @throws TeamRepositoryException
	 */
	public IIteration[] getCurrentIterations(IDevelopmentLineHandle developmentLine, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Returns an attachment associated to the given process container for the given name.
	 * 
	 * @param container the container
	 * @param name the name of the attachement
	 * @param monitor a progress monitor or <code>null</code>
	 * @return the attachement
	 * @throws TeamRepositoryException
	 */
	public IProcessAttachment getProcessAttachment(IProcessContainerHandle container, String name, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Returns the complete set of Project Areas in the user's repository.
	 * 
	 * @param properties the properties to collect
	 * @param monitor a progress monitor or <code> null </code>
	 * @return the complete list of project areas.
	 * @throws TeamRepositoryException
	 */
	public List findAllProjectAreas(Collection properties, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Returns the complete set of Process Definitions in the user's repository.
	 * 
	 * @param properties the properties to collect
	 * @param monitor a progress monitor or <code> null </code>
	 * @return the complete list of process definitions.
	 * @throws TeamRepositoryException
	 */
	public List findAllProcessDefinitions(Collection properties, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Searches for a process definition by its name.
	 * 
	 * @param processDefinitionName the process definition name
	 * @param properties the properties of interest
	 * @param monitor a progress monitor or <code> null </code>
	 * @return the process definition or <code>null</code> if the definition was not found.
	 * @throws TeamRepositoryException
	 */
	public IProcessDefinition findProcessDefinition(String processDefinitionName, Collection properties, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Saves the given process item.
	 * 
	 * @param item  the process item to save
	 * @param monitor a progress monitor or <code> null </code>
	 * @return the saved process item
	 * @throws TeamRepositoryException
	 */
	public IProcessItem save(IProcessItem item, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Saves all the given process items.
	 * 
	 * @param items the items to save
	 * @param monitor a progress monitor or <code> null </code>
	 * @return the saved process items
	 * @throws TeamRepositoryException
	 */
	public IProcessItem[] save(IProcessItem[] items, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Delete the given process item.
	 *   
	 * @param itemToDelete a handle to the object to delete
	 * @param force whether to force the deletion
	 * @param monitor a progress monitor or <code>null</code>
	 * @throws TeamRepositoryException
	 */
	public void delete(IProcessItemHandle itemToDelete, boolean force, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Initializes the given project area.
	 *
	 * @param projectArea the Project Area
	 * @param monitor a progress monitor or <code>null</code>
	 * @return the initialized project area
	 * @throws TeamRepositoryException
	 * @throws TeamOperationCanceledException if the initialization was canceled
	 */
	public IProjectArea initialize(IProjectArea projectArea, IProgressMonitor monitor) 
		throws TeamRepositoryException, TeamOperationCanceledException;
	
	/**
	 * Archives the given process item (e.g. Project Area, Team Area, Iteration).
	 * 
	 * @param item The process item that should be archived.
	 * @param monitor a progress monitor or <code>null</code>
	 * @throws TeamRepositoryException
	 */
	public void archiveProcessItem(IProcessItem item, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Returns the team area hierarchies associated to a given contributor.
	 * 
	 * @param contributor the associated contributor
	 * @param projectArea a handle to the related process area
	 * @param properties the properties to retrieve for each process area in this hierarchy
	 * @param monitor a progress monitor or <code>null</code>
	 * @return the requested hierarchies
	 * @throws TeamRepositoryException
	 */
	public List findTeamAreaHierarchies(IContributor contributor, IProcessAreaHandle projectArea, Collection properties, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Returns the team areas of the given project area for the given contributor.
	 * 
	 * @param contributor the contributor
	 * @param projectArea a handle to the related project area
	 * @param properties the properties to retrieve for each team area in this list
	 * @param monitor a progress monitor or <code>null</code>
	 * @return the requested team areas
	 * @throws TeamRepositoryException
	 */
	public List findTeamAreas(IContributor contributor, IProjectAreaHandle projectArea, Collection properties, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Returns the list of associated process areas for the given contributor in the given 
	 * <code>projectArea</code>.
	 * @param contributor the contributor owning the process areas
	 * @param projectArea the project area
	 * @param properties the properties to fetch for the process areas
	 * @param monitor a progress monnitor or <code>null</code>
	 * @return the list of requested process areas 
	 * @throws TeamRepositoryException
	 */
	public List findProcessAreas(IContributor contributor, IProjectAreaHandle projectArea, Collection properties, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Returns the complete set of iterations and their associated iteration types 
	 * for a given project area.
	 * 
	 * @param projectArea the project area of the iterations
	 * @param monitor a progress monitor or <code>null</code>
	 * @return the requested iterations and iteration types
	 * @throws TeamRepositoryException
	 */
	public List fetchCompleteIterationStructure(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Returns the list of contributors beeing an administrator of the associated process area.
	 * @param processArea the process area
	 * @param monitor a progress monitor or <code>null</code>
	 * @return the List of administrators
	 * @throws TeamRepositoryException
	 */
	public List findAdministratorsFor(IProcessAreaHandle processArea, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Deploy predefined process definitions on the server.
	 * @param builtinDefinitionIds
	 *          the ids of the predefined process definitions to deploy
	 * @param monitor
	 * 			a progress monitor or <code>null</code>
	 * @return the installed predefined process definitions.
	 * @throws TeamRepositoryException
	 */
	public IProcessDefinition[] deployPredefinedProcessDefinitions(String[] builtinDefinitionIds, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Report about the update-ability of the given project area.
	 * @param projectArea the project area to test for update-ability
	 * @param monitor a progress monitor or <code>null</code>
	 * @return a <code>Boolean</code> indicating the update-ability
	 * @throws TeamRepositoryException
	 */
	public Boolean isProjectAreaUpdateable(IProjectArea projectArea, IProgressMonitor monitor) throws TeamRepositoryException;
	/**
	 * Update the given project areas with the state of the associates process providers.
	 * @param projectAreas the project areas to update
	 * @param monitor a progress monitor or <code>null</code>
	 * @return the updated project areas 
	 * @throws TeamRepositoryException
	 */
	public IProjectArea[] updateProjectAreas(IProjectAreaHandle[] projectAreas, IProgressMonitor monitor) throws TeamRepositoryException;
	/**
	 * Retrieves the updateable project areas.
	 * @param projectAreas the project areas to check
	 * @param monitor a progress monitor or <code>null</code>
	 * @return the updateable project areas.
	 * @throws TeamRepositoryException
	 */
	public IProjectArea[] getUpdateableProjectAreas(IProjectAreaHandle[] projectAreas, IProgressMonitor monitor) throws TeamRepositoryException;
	/**
	 * Retrieves all process providers.
	 * @param monitor a progress monitor or <code>null</code>
	 * @return all process providers.
	 * @throws TeamRepositoryException
	 */
	public IProjectArea[] getAllProcessProviders(IProgressMonitor monitor) throws TeamRepositoryException;


	/**
	 * Resolve a process area into its URI.
	 * 
	 * @param processArea
	 *            process area item to resolve.
	 * @param monitor
	 *            a progress monitor or <code>null</code>
	 * @return string representation of the URI of the given item
	 * @throws TeamRepositoryException
	 */
	public String getURIForProcessArea(IProcessArea processArea, IProgressMonitor monitor) throws TeamRepositoryException;
}
