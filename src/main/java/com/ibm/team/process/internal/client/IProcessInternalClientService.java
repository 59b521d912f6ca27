package com.ibm.team.process.internal.client;

import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.IQueryPage;

import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * <p>IProcessInternalClientService is a superset of the {@link IProcessItemService} API.
 * </p>
 * <p>Clients may not implement this interface; implementers must implement {@link IProcessItemService}.
 * </p>
 */
public interface IProcessInternalClientService extends com.ibm.team.process.client.IProcessItemService {
	
	/**
	 * Returns <code>true</code> if OSLC Core is enabled for the repository server.
	 * 
	 * @param monitor A monitor to track progress and the status of cancellation.
	 * @return <code>true</code> if OSLC Core is enabled, <code>false</code> if not.
	 * @throws TeamRepositoryException Operation fails 
	 */
	public Boolean isOslcCoreEnabled(IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Returns <code>true</code> if the current user has the given repository role.
	 *
	 * @param roleName the name of the repository role, such as "JazzAdmins"
	 * @param monitor A monitor to track progress and the status of cancellation.
	 * @return <code>true</code> if the user has the role, <code>false</code> if the permission
	 *         was denied
	 * @throws TeamRepositoryException Operation fails
	 */
	public boolean assertPermission(String roleName, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Runs an item query on the repository.
	 *
	 * @param itemQuery the query
	 * @param queryParameters the values of the query's parameters
	 * @param pageSize the number of results on the first page
	 * @param monitor A monitor to track progress and the status of cancellation.
	 * @return the first page of the results
	 * @throws TeamRepositoryException Operation fails
	 */
	public IItemQueryPage queryItems(IItemQuery itemQuery, Object[] queryParameters, int pageSize, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Fetches a further page of the results of a query.
	 *
	 * @param token the token of the query's results, from an earlier page
	 * @param nextStartPosition the position of the first result of the page
	 * @param queryPageSize the number of results on the page
	 * @param monitor A monitor to track progress and the status of cancellation.
	 * @return the page
	 * @throws TeamRepositoryException Operation fails
	 */
	public IQueryPage fetchPage(UUID token, int nextStartPosition, int queryPageSize, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Returns the title of the remote server.  This method establishes a connection to the
	 * server's login page, reads it, parses out the server's title, and then closes the connection.
	 * <b>Note:</b> A valid connection cannot be established if the server details in the 
	 * UCF connectionInfo are unavailable or invalid.
	 * 
	 * @param serverURL URL for which to obtain the title. This should contain a resolved binding param't
	 * @param monitor Progress monitor
	 * @return The settings title of provided service provider
	 * This could be the server's title if it exists,
	 * or its name from the plugin section of its configuration file,
	 * or its name (such as "galbenia.net")from the server section of its configuration file,
	 * or else the string NULL.
	 */
	public String getTitleForRemoteSever(String serverURL, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Request that the process cache on the server be refreshed.  On failure, this method fails 
	 * silently and does not throw an exception.
	 */
	public void refreshProcessCache();
	
	/**
	 * Import a process for the project area to which it is to be imported.
	 * @param contentData the content object containing the contents of the zip file
	 * @param projectId the UUID of the project area to import the process into
	 * @param targetProcessId the process to overwrite.  If this is null, the <code>overwriteExistingProcess</code> flag is ignored
	 * @param overwriteExistingProcess if true, the imported process replaces the existing process identified by <code>targetProcessId</code>
	 * @param description a free-form description of the import module.  This can be useful when providing internal build details, source control hashes, etc.
	 * @param monitor  a monitor to track progress and the status of cancellation
	 * @return an IProcessDefinition handle that describes the imported module.  The latest version of the module is the one that was associated with the project area.
	 * @throws TeamRepositoryException
	 */
	public IProcessDefinition importProcessDefinitionZip(IContent contentData, String projectId, String targetProcessId, boolean overwriteExistingProcess, String description, IProgressMonitor monitor)
		throws TeamRepositoryException;

	/**
	 * Create a new process definition export zip file of the specified process.
	 * @param processId the UUID of the process definition to export
	 * @param monitor  a monitor to track progress and the status of cancellation
	 * @return an IContent handle that contains the exported process definition zip file.
	 * @throws TeamRepositoryException
	 */
	public IContent createProcessDefinitionExportZip(String processId, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Returns of subset of the input list of contributors, filtering this list to only include contributors playing one of the given roles in the given process area.
	 * @param contributors list of contributors to filter 
	 * @param processArea process area in which to compute team membership
	 * @param roleIds roles to check
	 * @param progressMonitor progress monitor
	 * @return list of filtered contributors
	 * @throws TeamRepositoryException
	 */
	public IContributorHandle[] getContributorsWithRole(IContributorHandle[] contributors, IProcessAreaHandle processArea, String[] roleIds, IProgressMonitor progressMonitor) throws TeamRepositoryException;

	/**
	 * The interface for team invitation
	 */
	public static interface ITeamInvitation {

		/**
		 * Returns the subject of the team invitation
		 * @return the subject of the team invitation
		 */
		public String getEmailSubject();

		/**
		 * Returns the body of the team invitation
		 * @return the body of the team invitation
		 */
		public String getEmailBody();
		
		/**
		 * Tells whether a CC to self should occur
		 * @return <code>true</code> to CC to self; <code>false</code> not to CC to self
		 */
		public boolean getCopySelf();
	}
	/**
	 * Returns an instance of {@link ITeamInvitation} to be used for inviting
	 * users to a team area.
	 * 
	 * @param processType
	 *            the type of class implementing the process to be used
	 * @param inviteType
	 *            the type of the invitation. Valid values are:
	 *            <ul>
	 *            <li>USER_ADDED</li>
	 *            <li>USER_PROPOSED</li>
	 *            <li>USER_REJECTED</li>
	 *            </ul>
	 * @param roleIds
	 *            the roles being invited - defined role IDs.
	 * 
	 * @throws TeamRepositoryException
	 * @return an {@link ITeamInvitation} object
	 */
	public ITeamInvitation getTeamInvitation(String processType, String inviteType, String[] roleIds) throws TeamRepositoryException;
	
	/**
	 * Get inherited iteration type.
	 * 
	 * @param projectArea
	 * @param monitor a monitor to track progress and the status of cancellation
	 * May be <code>null</code> if progress is of no interest
	 * @return List&lt;IIterationType&gt;
	 * @throws TeamRepositoryException
	 */
	public List getInheritedIterationTypes(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Get the contributor id vs team area name map for the contributor ids.
	 * 
	 * @param contributorIds
	 * @param monitor a monitor to track progress and the status of cancellation
	 * May be <code>null</code> if progress is of no interest
	 * @return HashMap<String, IInternalTeamArea>
	 * @throws TeamRepositoryException
	 */
	public HashMap getContributorToTeamAreaNames(final String[] contributorIds, IProgressMonitor monitor) throws TeamRepositoryException;
}
