package com.ibm.team.scm.client;

import com.ibm.team.containers.common.IItemContainerService;
import com.ibm.team.links.common.ILink;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IEventSource;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.scm.client.content.IVersionedContentManager;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IBaselineSetHierarchyResult;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IGenericQueryNode;
import com.ibm.team.scm.common.IHistoryReference;
import com.ibm.team.scm.common.IQueryItem;
import com.ibm.team.scm.common.IQueryItemHandle;
import com.ibm.team.scm.common.IScmItemQueryResult;
import com.ibm.team.scm.common.IScmQueryResult;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IBaselineSearchCriteria;
import com.ibm.team.scm.common.dto.IBaselineSetSearchCriteria;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IChangeSetLinkSummary;
import com.ibm.team.scm.common.dto.IChangeSetSearchCriteria;
import com.ibm.team.scm.common.dto.IComponentSearchCriteria;
import com.ibm.team.scm.common.dto.IConsolidatedChangeSetsPathReport;
import com.ibm.team.scm.common.dto.IConsolidatedChangesReport;
import com.ibm.team.scm.common.dto.IFileSearchCriteria;
import com.ibm.team.scm.common.dto.IHistoryReferenceDescription;
import com.ibm.team.scm.common.dto.IItemSearchCriteria;
import com.ibm.team.scm.common.dto.ILocateChangeSetsSearchCriteria;
import com.ibm.team.scm.common.dto.ILocateChangeSetsSearchResult;
import com.ibm.team.scm.common.dto.ILockPageFetchDescriptor;
import com.ibm.team.scm.common.dto.ILockSearchCriteria;
import com.ibm.team.scm.common.dto.ILockSearchResult;
import com.ibm.team.scm.common.dto.ILockSearchResult1;
import com.ibm.team.scm.common.dto.ILockSearchResult2;
import com.ibm.team.scm.common.dto.IPagedFetchDescriptor;
import com.ibm.team.scm.common.dto.IPermissionContextProvider;
import com.ibm.team.scm.common.dto.IQueryItemSearchCriteria;
import com.ibm.team.scm.common.dto.IQueryPageDescriptor;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.dto.ISiloedVersionablePath;
import com.ibm.team.scm.common.dto.ISiloedVersionablePathResult;
import com.ibm.team.scm.common.dto.IStreamLockReport;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.dto.IVersionableIdentifier;
import com.ibm.team.scm.common.dto.IVersionablePermissionsReport;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;
import com.ibm.team.scm.common.internal.dto.CreateLinksResult;
import com.ibm.team.scm.common.internal.dto.ExternalLinkEntry;
import com.ibm.team.scm.common.internal.dto2.IncomingLinkDTO;

import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The IWorkspaceManager manages workspace connections.
 * 
 * <p>
 * Once constructed with an ITeamRepository reference, an IWorkspaceManager is
 * dedicated to that repository.
 * 
 */
public interface IWorkspaceManager extends IEventSource {

	/**
	 * Container ID for the SCM root folder.
	 */
	public static final String ROOT_FOLDER_ID = "com.ibm.team.scm.container.root"; //$NON-NLS-1$

	/**
	 * Container ID for the SCM known workspaces folder.
	 * 
	 * This folder contains all workspaces that the current workspace manager
	 * knows about. There is a single workspace manager per repository client
	 * connection.
	 * 
	 */
	public static final String KNOWN_WORKSPACES = "workspaces"; //$NON-NLS-1$

	/**
	 * Container ID for the SCM components folder.
	 * 
	 */
	public static final String KNOWN_COMPONENTS = "components"; //$NON-NLS-1$

	/**
	 * Container ID for the SCM baselines folder.
	 * 
	 * This folder contains all baselines that the current workspace manager
	 * knows about. There is a single ResourceManager per repository Connection.
	 * 
	 */
	public static final String KNOWN_BASELINES = "baselines"; //$NON-NLS-1$

	/**
	 * Property on an IComponent used as a key in the property bag.
	 * 
	 * This property is the key to get the value for the current "owner" of a
	 * component.
	 * 
	 */
	public static final String COMPONENT_OWNER = "component_owner"; //$NON-NLS-1$

	/**
	 * Property on an IComponent used as a key in the property bag.
	 * 
	 * This property is the key to get the current "visibility scope" of a
	 * component. The property value is an IScope.
	 * 
	 * @see IScope
	 */
	public static final String COMPONENT_VISIBILITY = "component_visibility"; //$NON-NLS-1$
	
	/**
	 * Property on an IContributor used as a key in the property bag.
	 * 
	 * If this property is returned by the property bag, then the owner
	 * is suspended.
	 * 
	 * <p>
	 * Note that this property returns a special non-IComponentHandle
	 * indicating the owner is suspended. It should be treated by client
	 * code as an IItemReference.
	 * </p>
	 */
	public static final String USER_SUSPENDED = "suspended"; //$NON-NLS-1$

	/**
	 * Property on an IContributor used as a key in the property bag.
	 * 
	 * This property returns the set of locks that may be released
	 * through this workspace manager. The property value is a list of
	 * IVersionableHandles
	 */
	public static final String USER_LOCKS = "user_locks"; //$NON-NLS-1$
	
	/**
	 * The maximum number of items that can be returned from a query.  Queries are normally
	 * paged, but can be requested as a single page.  This is the absolute maximum number
	 * of items that can be in a query result, to protect against unintentional queries that
	 * might cause performance problems.
	 * 
	 */
	public static final int MAX_QUERY_SIZE = 512;


	/**
	 * An event that is posted whenever a permission-related change is made to an item
	 * (a versionable or folder).  This includes changes to permissions, and also changes
	 * to an item's containing component, which can potentially affect the effective
	 * permissions of connections or contributors.
	 */	
	public static final String ITEM_PERMISSION_CHANGE_EVENT = "item_permission_change_event";  //$NON-NLS-1$

	/**
	 * You cannot specify more than {@value #MAX_LOCATE_CHANGESETS} in an {@link
	 * ILocateChangeSetsSearchCriteria} request.
	 */
	static final int MAX_LOCATE_CHANGESETS = 256;

	/**
	 * You cannot specify more than {@value #MAX_LOCATE_TARGETS} in an {@link
	 * ILocateChangeSetsSearchCriteria} request.
	 */
	static final int MAX_LOCATE_TARGETS = 512;

	/**
	 * Return the ITeamRepository whose ResourceManagers this
	 * ResourceManager is managing.
	 * <p>
	 * 
	 * @return  The repository whose ResourceManagers this
	 * 			ResourceManager is managing.
	 */
	public ITeamRepository teamRepository();

	/**
	 * Return the IVersionableManager that this manager
	 * uses.
	 */
	public IVersionableManager versionableManager();
	
	/**
	 * List all the workspace connections known to this Manager.
	 * <p>
	 * This list only contains the workspace connections that have
	 * already been created.
	 * 
	 * @return The set of workspace connections that have already
	 * 			been created
	 */
	public List /*IWorkspaceConnection*/ knownWorkspaceConnections();

	/**
	 * Retrieve the named workspace connection, if this manager knows about
	 * the named workspace.
	 * 
	 * @param workspaceHandle   An IConfigurationHandle, IWorkspaceHandle or their subtypes.
	 * 							If non-null, the handle of the workspace of interest.
	 * @return                  The connection to the named workspace if
	 * 							this manager has already loaded the workspace, otherwise null.
	 */
	public IWorkspaceConnection getKnownWorkspaceConnection(IItemHandle workspaceHandle);

	/**
	 * List all the baseline set connections known to this Manager.
	 * <p>
	 * This list only contains the baseline set connections that have
	 * already been created.
	 * 
	 * @return The set of baseline set connections that have already
	 * 			been created
	 */
	public List /*IBaselineSetConnection*/ knownBaselineConnections();

	/**
	 * Retrieve all IComponents known to this Manager.
	 * 
	 * @return The set of IComponents that have already
	 * 			been retrieved by this manager.
	 */
	public List /*IComponent*/ knownComponents();

	/**
	 * Return a workspace connection for a workspace UUID.
	 * <p>
	 * Fetches the requested workspace connection if it has not been
	 * previously fetched.
	 * 
	 * @param workspaceHandle   An IConfigurationHandle, IWorkspaceHandle or their subtypes.
	 * 							The handle of the workspace of interest.
	 */
	public IWorkspaceConnection getWorkspaceConnection(IWorkspaceHandle workspaceHandle, 
			IProgressMonitor progressMonitor) throws TeamRepositoryException;

	/**
	 * Untracked variant of {@link #getWorkspaceConnection(IWorkspaceHandle, IProgressMonitor)}.
	 */
	public IWorkspaceConnection getWorkspaceConnectionUntracked(IWorkspaceHandle workspaceHandle, 
			IProgressMonitor progressMonitor) throws TeamRepositoryException;

	/**
	 * Tracked variant of {@link #getWorkspaceConnection(IWorkspaceHandle, IProgressMonitor)}.
	 */
	public IWorkspaceConnection getWorkspaceConnectionTracked(IWorkspaceHandle workspaceHandle, 
			IProgressMonitor progressMonitor) throws TeamRepositoryException;

	/**
	 * Return a workspace connection for a list of workspace UUIDs.
	 * <p>
	 * Fetches the requested workspace connections if they have not been
	 * previously fetched.
	 * 
	 * @param workspaceHandles  {@link List} of handles of workspaces of interest.
	 */
	public List<? extends IWorkspaceConnection> getWorkspaceConnections(
			List<? extends IWorkspaceHandle> workspaceHandles,
			IProgressMonitor progressMonitor) throws TeamRepositoryException;

	/**
	 * Return a baseline set connection for an SCM baseline set UUID.
	 * <p>
	 * Fetches the requested SCM baseline set if it has not been
	 * previously fetched.
	 * 
	 * @param baselineSetHandle   The handle of the desired baseline set.
	 */
	public IBaselineConnection getBaselineConnection(IBaselineHandle baselineSetHandle, IProgressMonitor progressMonitor) throws TeamRepositoryException;
	/**
	 * Return a baseline set connection for an SCM baseline set UUID.
	 * <p>
	 * Fetches the requested SCM baseline set if it has not been
	 * previously fetched.
	 * 
	 * @param baselineHandles   The handles of the desired baselines.
	 */
	public List<IBaselineConnection> getBaselineConnections(List<IBaselineHandle> baselineHandles, IProgressMonitor progressMonitor) throws TeamRepositoryException;

	/**
	 * Return a baseline set connection for an SCM baseline set UUID.
	 * 
	 * @param baseline  The baseline of interest.
	 */
	public IBaselineConnection getBaselineConnection(IBaseline baseline, IProgressMonitor progressMonitor) throws TeamRepositoryException;

	/**
	 * Create a copy of a workspace as a private workspace.
	 * 
	 * Creates a workspace in the named project area that has the
	 * same association as the named mapping.
	 * <p>
	 * The copied workspace has the same associations as the original
	 * but it is a private workspace.
	 * <p>
	 * The copied workspace will only be visible to its contributors,
	 * and the owners permitted in the IAuditableHandle::ownerHandle (see below).
	 * Additional owners can be added later.
	 * <p>
	 * Create a new workspace from an existing one.  The new workspace contains
	 * the same components as the old one
	 *
	 * @param ownerHandle		The IProjectAreaHandle, ITeamAreaHandle or IContributorHandle that is
	 * 							considered an owner of this workspace.  That is, the owner
	 * 							is allowed to add contributors to this workspace using the
	 * 							repository client.
	 * @param sourceWorkspace			The workspace to copy.
	 * @param name				The name of the new workspace.
	 * @param description		The description of the new workspace.  May be null or empty if
	 * 							there is no explanatory text.
	 */
	public IWorkspaceConnection copyWorkspace(IAuditableHandle ownerHandle, IWorkspaceConnection sourceWorkspace, String name, String description, IProgressMonitor progressMonitor) throws TeamRepositoryException;
	
    /**
     * Create a new empty workspace.
     *
     * @param ownerHandle       The IProjectAreaHandle, ITeamAreaHandle or IContributorHandle that is
     *                          considered an owner of this workspace.  That is, the owner
     *                          is allowed to add contributors to this workspace using the
     *                          repository client.
     * @param name              The name of the new workspace.
     * @param description       The description of the new workspace.  May be null or empty if
     *                          there is no explanatory text.
     */
    public IWorkspaceConnection createWorkspace(IContributorHandle ownerHandle, String name, String description, IProgressMonitor progressMonitor) throws TeamRepositoryException;
    
    /**
     * Create a new empty workspace using the mapping of another workspace (optional).  The new 
     * workspace contains the same components as the old one.
     *
     * @param ownerHandle       The IProjectAreaHandle, ITeamAreaHandle or IContributorHandle that is
     *                          considered an owner of this workspace.  That is, the owner
     *                          is allowed to add contributors to this workspace using the
     *                          repository client.
     * @param name              The name of the new workspace.
     * @param description       The description of the new workspace.  May be null or empty if
     *                          there is no explanatory text.
     */
    public IWorkspaceConnection createWorkspace(IContributorHandle ownerHandle, String name, String description, IWorkspaceConnection parentWorkspace, IWorkspaceConnection copyFrom, IProgressMonitor progressMonitor) throws TeamRepositoryException;
    
    /**
     * Create a new empty workspace.
     *
     * @param ownerHandle          The IProjectAreaHandle, ITeamAreaHandle or IContributorHandle
     *                             that is considered an owner of this stream.  That is, the owner is allowed
     *                             to add contributors to this stream using the repository client.
     * @param name                 The name of the new workspace.
     * @param description          The description of the new workspace. May be null or empty if there is no
     *                             explanatory text.
     * @param historyReference     An IHistoryReference giving the location of the history from which the new workspace
     *                             will be initialized.
     */
    public IWorkspaceConnection createWorkspace(IContributorHandle ownerHandle, String name, 
    		String description, IHistoryReference historyReference, IProgressMonitor progressMonitor) throws TeamRepositoryException;
    
    /**
     * Create a new empty workspace.
     *
     * @param ownerHandle          The IProjectAreaHandle, ITeamAreaHandle or IContributorHandle
     *                             that is considered an owner of this stream.  That is, the owner is allowed
     *                             to add contributors to this stream using the repository client.
     * @param name                 The name of the new workspace.
     * @param description          The description of the new workspace. May be null or empty if there is no
     *                             explanatory text.
     * @param baselineSetHandle    The IBaselineSetHandle of the baseline set from which this stream will be
     *                             copied. 
	 * @return                     The connection to the new workspace.
     */
    public IWorkspaceConnection createWorkspace(IContributorHandle ownerHandle, String name, 
    		String description, IBaselineSetHandle baselineSetHandle, IProgressMonitor progressMonitor) throws TeamRepositoryException;
    
    /**
     * Create a new stream.
     *
     * @param processAreaHandle    The process area that owns the new stream.
     * @param name                 The name of the new workspace.
     * @param description          The description of the new workspace. May be null or empty if there is no
     *                             explanatory text.
	 * @return                     The connection to the new stream.
     */
    public IWorkspaceConnection createStream(IProcessAreaHandle processAreaHandle, String name, 
    		String description, IProgressMonitor progressMonitor) throws TeamRepositoryException;

	/**
	 * Find any relationships that mark this workspace as a deliver target.
	 * 
	 * @param workspaceHandle			The IWorkspaceHandle of the workspace of interest.
	 * @param ownerHandle				The IProjectAreaHandle, ITeamAreaHandle or IContributorHandle
	 * 									of the owner for which relationships are sought.
	 * @return							The list of relationships for which this workspace is a deliver target.
	 * 									Each returned object is IWorkspaceDeliverRelationship, or a subclass.
	 * @see IWorkspaceDeliverRelationship
	 * @deprecated use IWorkspace.getDeliveryRelationships to get the list of potential delivery targets;
	 *             only the targets for the current context's deliverer are relevant.
	 */
	@Deprecated
	public List /*IWorkspaceDeliverRelationship*/ findWorkspaceDeliverRelationships(
			IWorkspaceHandle workspaceHandle,
			IAuditableHandle ownerHandle,
			IProgressMonitor progressMonitor) 
	throws TeamRepositoryException;

	/**
	 * Find any relationships that mark this deliver target as an acceptable
	 * source for deliver operations.
	 * 
	 * @param targetWorkspaceHandle		The IWorkspaceHandle of the workspace of interest.
	 * @param ownerHandle				The IProjectAreaHandle, ITeamAreaHandle or IContributorHandle
	 * 									of the owner for which relationships are sought.
	 * @return							The list of relationships for which this workspace is a deliver target.
	 * 									Each returned object is IWorkspaceDeliverRelationship, or a subclass.
	 * @see IWorkspaceDeliverRelationship
	 * @deprecated use IWorkspace.getDeliveryRelationships to get the list of potential deliverers;
	 *             only the sources for the current context's deliver target are relevant.
	 */
	@Deprecated
	public List /*IWorkspaceDeliverRelationship*/ findWorkspaceAcceptRelationships(
			IWorkspaceHandle targetWorkspaceHandle,
			IAuditableHandle ownerHandle,
			IProgressMonitor progressMonitor) 
	throws TeamRepositoryException;

	/**
	 * Find any workspaces containing the given name.
	 * 
	 * @param workspaceName		A name fragment.
	 * @param isPOSIX			Use POSIX rules for containment.
	 * @param caseSensitive		Search is case-sensitive
	 * @param allWorkspaces		true to search across all owners.
	 * @param maxReturn		    The maximum number of workspaces to return. If this is larger than 
     *                          {@link #MAX_QUERY_SIZE}, the returned query will contain only 
     *                          {@link #MAX_QUERY_SIZE} items.
	 * @return					A result page containing the list of relevant workspaces.
	 * @deprecated Use findWorkspaces(IWorkspaceSearchCriteria).
	 */
	@Deprecated
	public IItemQueryPage findWorkspacesByName(String workspaceName, boolean isPOSIX, boolean caseSensitive, 
			boolean allWorkspaces,
			int maxReturn, 
			IProgressMonitor progressMonitor) throws TeamRepositoryException;

	/**
	 * Find any workspaces matching the given criteria.
	 * @param workspaceSearchCriteria The criteria (never null).
	 * @param maxReturn The maximum number of workspaces to return, > 0 and {@value #MAX_QUERY_SIZE} or lower.
	 */
	List<IWorkspaceHandle> findWorkspaces(IWorkspaceSearchCriteria workspaceSearchCriteria,
			int maxReturn, 
			IProgressMonitor progressMonitor) throws TeamRepositoryException;

	/**
	 * Find any workspaces containing the given changeset, and matching the given criteria.
	 * @param workspaceSearchCriteria The criteria (never null).
	 * @param maxReturn The maximum number of workspaces to return, > 0 and {@value #MAX_QUERY_SIZE} or lower.
	 * @throws IllegalArgumentException if maxReturn > {@value #MAX_QUERY_SIZE} or <= 0
	 */
	List<IWorkspaceHandle> findWorkspacesContainingChangeset(IChangeSetHandle changeSetHandle, IWorkspaceSearchCriteria workspaceSearchCriteria,
			int maxReturn, 
			IProgressMonitor progressMonitor) throws TeamRepositoryException;

	/**
	 * Find any workspaces containing the given component, and matching the given criteria.
	 * @param workspaceSearchCriteria The criteria (never null).
	 * @param maxReturn The maximum number of workspaces to return, > 0 and {@value #MAX_QUERY_SIZE} or lower.
	 * @throws IllegalArgumentException if maxReturn > {@value #MAX_QUERY_SIZE} or <= 0
	 */
	List<IWorkspaceHandle> findWorkspacesContainingComponent(IComponentHandle componentHandle, IWorkspaceSearchCriteria workspaceSearchCriteria,
			int maxReturn, 
			IProgressMonitor progressMonitor) throws TeamRepositoryException;

	/**
	 * Locate activity that matches the given criteria.
	 * @param criteria The criteria
	 * @throws IllegalArgumentException if there are more than {@value #MAX_LOCATE_CHANGESETS} change sets or {@value #MAX_LOCATE_TARGETS} target workspaces
	 * @return a list of results for each search criteria.  The list will be the same size
	 * as the {@link ILocateChangeSetsSearchCriteria#getChangeSets()} list, and each entry
	 * will have an {@link ILocateChangeSetsSearchResult#getActivity()} equal to the corresponding
	 * entry in the {@link ILocateChangeSetsSearchCriteria#getChangeSets()} list. 
	 */
	List<ILocateChangeSetsSearchResult> locateChangeSets(ILocateChangeSetsSearchCriteria criteria, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Fetch the next LocatorQueryResult.LocatorPage
	 * in a LocatorQuery.Page result.
	 * 
	 * When a query result has more names than can fit into
	 * a single page, the page will contain a flag that indicates
	 * there are more items in the result.  You can use this
	 * method to fetch the next page from an incomplete
	 * page.
	 * 
	 * @param currentPage		The incomplete
	 * 							page that has more names
	 * 							left in the result.
	 * @return					The next page in the result.
	 * @deprecated Query paging is deprecated.  See {@link #findWorkspaces(IWorkspaceSearchCriteria, int, IProgressMonitor)}
	 */
	@Deprecated
	public IItemQueryPage fetchNextPage(IItemQueryPage currentPage,
			IProgressMonitor progressMonitor) throws TeamRepositoryException;

	/**
	 * Execute the QueryExpression and return a page containing
	 * the results.
	 * 
	 * The returned page may not be complete, in which case you
	 * need to call more() and fetchNextPage() to get
	 * the next page in the result.
	 * 
	 * @param queryExpression
	 * @param parameterValues		An array of replacement
	 * 								values for non-prepared
	 * 								(i.e. literal) tokens in the
	 * 								expression.
	 * @return						A page containing the leading
	 * 								items that matched the request.
	 * @deprecated Use findWorkspaces(IWorkspaceSearchCriteria) instead.
	 */
	@Deprecated
	public List /*IItemQuery.Item*/ findItems(IItemQuery queryExpression,
			Object[] parameterValues) throws TeamRepositoryException;
	
	/**
	 * Execute the QueryExpression and return a page containing
	 * the results.
	 * 
	 * The returned page may not be complete, in which case you
	 * need to call more() and fetchNextPage() to get
	 * the next page in the result.
	 * 
	 * @param queryExpression
	 * @param parameterValues		An array of replacement
	 * 								values for non-prepared
	 * 								(i.e. literal) tokens in the
	 * 								expression.
	 * @return						A page containing the leading
	 * 								items that matched the request.
	 * @deprecated Use findWorkspaces(IWorkspaceSearchCriteria) instead.
	 */
	@Deprecated
	public List /*IItemQuery.Item*/ findItems(IItemQuery queryExpression,
			Object[] parameterValues, IProgressMonitor progressMonitor)
			throws TeamRepositoryException;

	/**
	 * delete workspace 
	 */
	public void deleteWorkspace(IWorkspaceHandle workspaceHandle, IProgressMonitor progressMonitor) throws TeamRepositoryException;

    /**
     * Safely delete a stream
     * 
     * @param stream The IWorkspaceHandle for the deleted stream.
     * @param workspaceConnection An optional <code>IWorkspaceConnection</code> for <code>stream</code>.  
     * 		If a connection is not provided then the deletion must take place in unmanaged mode and the resulting baseline set, 
     * 		if any, must not be reverted by the caller or a component will become headless.
     * 
     * @return The <code>IBaselineSetHandle</code> for the deleted baseline in case the last component was deleted.
     */
    public IBaselineSetHandle safelyDeleteStream(IWorkspaceHandle stream, IWorkspaceConnection workspaceConnection, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Set the comment on a local ChangeSet.
	 * <p>
	 * You must be an owner of the workspace containing the corresponding
	 * change set to set the comment.
	 * 
	 * @param changeSet			A change set created or deliver when the
	 * 							user was an owner of this workspace.
	 * @param comment			The plain text of the new comment, or null to clear it.
	 * @throws TeamRepositoryException
	 *             If the work item could not be stored in the repository.
	 */
	public void setComment(IChangeSetHandle changeSet, String comment, IProgressMonitor progressMonitor) throws TeamRepositoryException;
	
	/**
	 * Set the comment on an SCM baseline set.
	 * <p>
	 * You must be an owner of the process area to set the comment.
	 * 
	 * @param baselineSet		A baseline set created when the
	 * 							user was an owner of a process area.
	 * @throws TeamRepositoryException
	 *             If the work item could not be stored in the repository.
	 */
	public void setComment(IBaselineSetHandle baselineSet, String name, IProgressMonitor progressMonitor) throws TeamRepositoryException;

	/**
	 * Set the name on an SCM IBaselineSet.
	 * <p>
	 * You must be an owner of the process area to set the name.
	 * 
	 * @param baselineSet		A baseline set created when the
	 * 							user was an owner of a process area.
	 * @throws TeamRepositoryException
	 *             If the work item could not be stored in the repository.
	 */
	public void setName(IBaselineSetHandle baselineSet, String name, IProgressMonitor progressMonitor)
		throws TeamRepositoryException;

	/**
	 * Find any components containing the given name.
	 * 
	 * @param prefix				A name fragment.
	 * @param ownerHandle			The owner whose components are searched.
	 * @param allWorkspaces			true to search across all owners.
	 * @return						The list of components that contain the name fragment.
	 * @deprecated Use findComponents(IComponentSearchCriteria).
	 */
	@Deprecated
	public List /*IComponentHandle*/ findComponents(String prefix,
				IAuditableHandle ownerHandle,
				boolean allWorkspaces,
				IProgressMonitor progressMonitor) 
	throws TeamRepositoryException;

	/**
	 * Find any components matching the given criteria.
	 * @param componentSearchCriteria The criteria (never null).
	 * @param maxReturn The maximum number of components to return
	 */
	List<IComponentHandle> findComponents(IComponentSearchCriteria componentSearchCriteria,
			int maxReturn, 
			IProgressMonitor progressMonitor) throws TeamRepositoryException;

	/**
	 * Return all of the owners of the components corresponding
	 * to a list of IComponentHandles.
	 * 
	 * @param componentHandles		The components of interest
	 * @param progressMonitor
	 * @return						The list of owners, either
	 * 								IProjectAreaHandle, ITeamAreaHandle, or
	 * 								IContributorHandle.
	 * @see IProjectArea, ITeamArea, IContributor
	 */
	public List<IAuditableHandle> findOwnersForComponents(
			List<? extends IComponentHandle> componentHandles,
			IProgressMonitor progressMonitor) 
	throws TeamRepositoryException;

	/**
	 * Return all of the IReadScopes for the components corresponding
	 * to a list of IComponentHandles.
	 * 
	 * @param componentHandles		The components of interest
	 * @param progressMonitor
	 * @return						The list of scopes corresponding to the components
	 * @see IReadScope
	 */
	public List<IReadScope> findReadScopeForComponents(
			List<? extends IComponentHandle> componentHandles,
			IProgressMonitor progressMonitor) 
	throws TeamRepositoryException;

	/**
	 * Find any baseline sets within a project area that contain the given name, using
	 * the case-insensitive IBaselineSet matching rules.
	 * 
	 * @param prefix				A name fragment.
	 * @param processAreaHandle		The handle of the process area in which to search
	 * @return						The list of baseline sets that contain the name fragment.
	 * @deprecated Use findBaselineSets(IBaselineSetSearchCriteria).
	 */
	@Deprecated
	public List /*IBaselineSetHandle*/ findBaselineSets(String prefix,
			IProcessAreaHandle processAreaHandle,
			boolean allWorkspaces,
			IProgressMonitor progressMonitor) 
	throws TeamRepositoryException;

	/**
	 * Find any baseline sets matching the given criteria.
	 * @param baselineSetSearchCriteria The criteria (never null).
	 * @param maxReturn The maximum number of baseline sets to return
	 */
	List findBaselineSets(IBaselineSetSearchCriteria baselineSetSearchCriteria,
			int maxReturn,
			IProgressMonitor progressMonitor) throws TeamRepositoryException;

	/**
	 * Create a component and return a connection to the new component.
	 * <p>
	 * Creates the new component within the named project area.
	 * 
	 * @param projectAreaHandle		The owner of the component.
	 * @param componentName			The name of the new component, required to be unique.
	 * @param progressMonitor
	 * @return						The new component.
	 */
	public IComponent createComponent(String componentName,
			IAuditableHandle projectAreaHandle,
			IProgressMonitor progressMonitor) 
	throws TeamRepositoryException;

	/**
	 * Renames a component.
	 * <p>
	 * Renames the named component with the indicated new name.
	 * 
	 * @param componentHandle		The component to rename.
	 * @param newComponentName		The new name of the component, required to be unique.
	 * @param progressMonitor
	 */
	public void renameComponent(IComponentHandle componentHandle,
			String newComponentName,
			IProgressMonitor progressMonitor) 
	throws TeamRepositoryException;

	/**
	 * Set the owner of a component.
	 * 
	 * Change the ownership and/or visibility scope of the named component.
	 * <p>
	 * Only an owner of the current component can change ownership or the
	 * visibility scope of a component.
	 *  
	 * @param componentHandle		The component to modify.
	 * @param ownerHandle			The owner.
	 * @param visibyScope			The visibility scope.
	 * @param progressMonitor
	 */
	public void setComponentOwnerAndVisibility(
			IComponentHandle componentHandle,
			IAuditableHandle ownerHandle,
			IReadScope visibyScope,
			IProgressMonitor progressMonitor) 
	throws TeamRepositoryException;

	/**
	 * Set the owner of a component.
	 * 
	 * Change the ownership of the named component.
	 * <p>
	 * Only an owner of the current component can change ownership on a component.
	 *  
	 * @param componentHandle		The component to modify.
	 * @param ownerHandle			The owner.
	 * @param progressMonitor
	 */
	public void setComponentOwner(
			IComponentHandle componentHandle,
			IAuditableHandle ownerHandle,
			IProgressMonitor progressMonitor) 
	throws TeamRepositoryException;
	
	/**
	 * Set the custom attributes of a component.
	 * 
	 * @param componentHandle		The component to modify.
	 * @param attributes			A map from attribute id to attribute value.
	 * @param rollback				The attributes to roll back, if there is an error.
	 * @param progressMonitor
	 */
	public void setComponentCustomAttributes(
			IComponentHandle componentHandle,
			Map<String,Object> attributes,
			String[] rollback,
			IProgressMonitor progressMonitor) 
	throws TeamRepositoryException;

	/**
	 * Create a new IQueryItem.  The item is owned by the indicated IAuditableHandle and is visible to the indicated scope.
	 * 
	 * @param name		A label for the IQueryItem.  This string may not be empty (or null).
	 * @param description	A descriptive string.  This string may be empty (or null).
	 * @param ownerHandle The IAuditableHandle for the query item.
	 * @param scope The IReadScope that limits who can see this item.
	 * @param criteria	The search criteria to be used for the new IQueryItem.  This criteria may be empty (or null).
	 * @param progressMonitor
	 * @return A handle to the new IQueryItem.
	 */
    public IQueryItem createQueryItem(String name, String description,
    		IAuditableHandle ownerHandle, IReadScope scope, IItemSearchCriteria criteria, IProgressMonitor progressMonitor) throws TeamRepositoryException;
    
    
    /**
     * Update an existing IQueryItem.  The item is owned by the indicated IAuditableHandle and is visible to the indicated scope.
     *
     * @param queryItem the IQueryItem to be updated
     * @param name		A label for the IQueryItem.  This string may not be empty (or null).
	 * @param description	A descriptive string.  This string may be empty (or null).
	 * @param ownerHandle The IAuditableHandle for the query item.
	 * @param scope The IReadScope that limits who can see this item.
	 * @param criteria	The search criteria to be used for the new IQueryItem.  This criteria may be empty (or null).
     * @param progressMonitor
     * @return A handle to the updated IQueryItem.
     */
    public IQueryItem updateQueryItem(IQueryItem queryItem, String name, String description,
    		IAuditableHandle ownerHandle, IReadScope scope, IItemSearchCriteria criteria, IProgressMonitor progressMonitor) throws TeamRepositoryException;
    
    
    /**
     * Find query items by name.
     * 
     * This method searches for queries whose name contains the name fragment.
     * Searches only for queries visible in the indicated IReadScope.
     * @param queryItemSearchCriteria The search criteria to be used for the search. This criteria may be empty, but may never be null.
     * @param pageDescriptor A descriptor for the page of results being requested. This may not be null.
     * @param monitor
     * @return								The items found matching the search criteria and the corresponding page of search results.
     */
    public IScmItemQueryResult findQueryItems(IQueryItemSearchCriteria queryItemSearchCriteria, IQueryPageDescriptor pageDescriptor,
    		IProgressMonitor monitor) throws TeamRepositoryException;
    
    /**
     * Runs a query specified by a IQueryItem using search criteria contained in the query. 
     * Changes to the query's search criteria do not affect the query run by this method. 
     * Changes in data corresponding to the changed criteria WILL affect the returned result. 
     * @param queryItem to be run. The criteria contained in the queryItem will be used for the search.
     * @param pageDescriptor A descriptor for the page of results being requested. This may not be null.
     * @param monitor
     * @return The items found matching the search criteria and the corresponding page of search results.
     */
    public IScmQueryResult runQuery(IQueryItem queryItem, IQueryPageDescriptor pageDescriptor,
    		IProgressMonitor monitor) throws TeamRepositoryException;
    
    /**
     * Runs a query specified by a IQueryItemHandle using search criteria contained in the query. 
     * Changes to the query's search criteria do not affect this run of the query. 
     * Changes in data corresponding to the changed criteria WILL affect the returned result. 
     * @param queryItemHandle	A handle for a saved query item, using the search criteria for this run of the query. 
     * @param pageDescriptor A descriptor for the page of results being requested. This may not be null.
     * @param progressMonitor
     * @return The items found matching the search criteria and the corresponding page of search results.
     */
    public IScmQueryResult runSavedQuery(IQueryItemHandle queryItemHandle,
    		IQueryPageDescriptor pageDescriptor, IProgressMonitor progressMonitor) throws TeamRepositoryException;
    
    /**
     *  Delete saved query items from the repository.
     *  <p>
     *  @param queryItemHandles The list of query items to be deleted
     *  @param monitor
     */
    public void deleteQueryItems(Collection<IQueryItemHandle> queryItemHandles,
    		IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Find all workspaces visible to a user.
	 * 
	 * @param ownerHandle			A IProjectAreaHandle, IContributorHandle representing the
	 * 								owner of which to get the list of all
	 * @return						The list of workspaces.
	 * @deprecated Use findWorkspaces(IWorkspaceSearchCriteria)
	 */
	@Deprecated
	public List findAllWorkspaces(
			IAuditableHandle ownerHandle,
			String usecase,
			IProgressMonitor progressMonitor) 
	throws TeamRepositoryException;

	/**
	 * Find the names of all the workspaces visible to a user.
	 * @param ownerHandle The owner whose workspaces we're interested in.
	 */
	Set findAllWorkspaceNames(IAuditableHandle ownerHandle, IProgressMonitor progressMonitor) throws TeamRepositoryException;

	/**
	 * Find the names of all components.
	 */
	Set<String> findAllComponentNames(IProgressMonitor progressMonitor) throws TeamRepositoryException;

	/**
	 * Find the names of all the baselines visible to a user in a component.
	 * 
	 * @param componentHandle		The IComponentHandle representing the
	 * 								component for which to get all of
	 * 								the baselines.
	 * @return						The list of baselines.
	 * @deprecated Use findBaselines(IBaselineSearchCriteria)
	 */
	@Deprecated
	public List /*IBaselineHandle*/ findAllBaselines(IComponentHandle componentHandle,
			String usecase,
			IProgressMonitor progressMonitor) 
	throws TeamRepositoryException;

	/**
	 * Find baselines matching the given criteria.
	 * @param baselineSearchCriteria The criteria (never null).
	 * @param maxReturn maximum number to return, > 0 and {@value #MAX_QUERY_SIZE} or lower.
	 */
	List<IBaselineHandle> findBaselines(IBaselineSearchCriteria baselineSearchCriteria,
			int maxReturn,
			IProgressMonitor progressMonitor) throws TeamRepositoryException;

	/**
	 * Get a summary of the linked work items.
	 * <p>
	 * For each item in <code>changeSets</code>, a {@link IChangeSetLinkSummary}
	 * is returned.
	 * 
	 * @param changeSets
	 *            Change sets of interest.
	 * @return A summary of <code>Link</code>s associated with the
	 *         <code>ChangeSet</code>.
	 */
	public List<IChangeSetLinkSummary> getChangeSetLinkSummary(
			Collection<? extends IChangeSetHandle> changeSets,
			IProgressMonitor progressMonitor) throws TeamRepositoryException;

	/**
	 * Creates links for a work item.
	 * 
	 * @param comment
	 *            comment for 'link created' event
	 * @param workspaceHandle
	 * @param changeSetHandle
	 * @param urls
	 *            urls to link to the work item
	 * @param names
	 *            optional element may be null or empty
	 * @param replace
	 *            if a link of this type exists replace it with this
	 *            linkType
	 * @param notify
	 *            whether to suppress notifications of events
	 * @param progressMonitor
	 * @return the result for each link created
	 */
	public CreateLinksResult createLinks(String comment, IWorkspaceHandle workspaceHandle,
			IChangeSetHandle changeSetHandle, List<URI> urls, List<String> comments,
			List<String> types, List<String> names, boolean replace, boolean notify,
			IProgressMonitor progressMonitor) throws TeamRepositoryException;

	/**
	 * Delete the <code>Link</code>s. This is a NOP for each value in
	 * <code>links</code> that is null or has already been deleted by someone
	 * else.
	 * 
	 * @param links
	 * @param progressMonitor
	 * @throws TeamRepositoryException
	 * 
	 */
	public void deleteLinks(List<ILink> links, IProgressMonitor progressMonitor)
			throws TeamRepositoryException;

	/**
	 * Find any change sets matching the given criteria.
	 * 
	 * @param criteria				The search criteria.
	 * @param maxReturn				The maximum number to return.
	 * @return						The list of change sets that match the criteria.
	 */
	public List<IChangeSetHandle> findChangeSets(
			IChangeSetSearchCriteria criteria,
			int maxReturn,
			IProgressMonitor progressMonitor) 
	throws TeamRepositoryException;

	/**
	 * Find any change sets matching a given query.
	 * @return						The list of change sets that match the query.
	 */
	IChangeSet[] findChangeSetsQuery(IGenericQueryNode query, int maxReturn, IProgressMonitor progressMonitor) throws TeamRepositoryException;
	
	/**
	 * Refresh the list of workspace connections.
	 * <p>
	 * Performs a full "sync" of the workspace content portions of the connections.  This
	 * is the same as <code>IWorkspaceConnection.flush</code>, but this method allows 
	 * the client to specify multiple workspace connections.
	 * 
	 * @param connectionList	A list of IWorkspaceConnections to be refreshed.
	 *                          A null or empty list is a NOP, however.
	 */
	public void refreshWorkspaceConnections(Collection<IWorkspaceConnection> connectionList,
			IProgressMonitor progressMonitor) throws TeamRepositoryException;

	/**
	 * Obtain a factory for creating objects that represent lock operations.
	 * @return An object used to create lock operation descriptors
	 */
	IVersionableLockOperationFactory lockOperationFactory();


	/**
	 * An opaque representation of a {@linkplain #applyLockOperations lock operation}
	 *   in guaranteed to conform to the {@linkplain #hashCode hash} and {@linkplain #equals equals} methods
	 *   of {@link java.lang.Object Object}
	 */
	interface IVersionableLockOperation {

	}

	/**
	 *
	 * A factory interface for creating descriptions of specific lock operations.
	 */
	interface IVersionableLockOperationFactory {

		/**
		 * Acquire a lock of a Versionable
		 * 
		 * @param lock a handle to the versionable to lock
		 * @param workspace the context to which the locking contributor subscribes
		 * @param ComponentArea the component from which the lock is being acquired
		 * @return an object suitable for invoking {@link #applyLockOperations(Collection, IProgressMonitor)}
		 */
		public abstract IVersionableLockOperation acquire(IVersionableHandle lock,
				IWorkspaceConnection workspace, IComponentHandle ComponentArea);

		/**
		 * Acquire locks of every descendant Versionable of the indicated {@link IFolderHandle folder}
		 * @param folder The the folder in question
		 * @param workspace the owner of the lock
		 * @param ComponentArea the component from which the lock is being acquired
		 * @return an object suitable for invoking {@link #applyLockOperations(Collection, IProgressMonitor)}
		 */
		public abstract IVersionableLockOperation acquireSubtree(IFolderHandle folder,
				IWorkspaceConnection workspace, IComponentHandle ComponentArea);

		/**
		 * Acquire all locks in all components in the given {@link IWorkspaceConnection workspace/stream}
		 * @param workspace the owner of the locks
		 * @return an object suitable for invoking {@link #applyLockOperations(Collection, IProgressMonitor)}
		 */
		public abstract IVersionableLockOperation acquireStream(IWorkspaceConnection workspace);

		/**
		 * Acquire all locks in the given {@link IComponent component}
		 * @param workspace the owner of the locks
		 * @param ComponentArea the component from which the lock is being acquired
		 * @return an object suitable for invoking {@link #applyLockOperations(Collection, IProgressMonitor)}
		 */
		public abstract IVersionableLockOperation acquireComponent(IWorkspaceConnection workspace,
				IComponentHandle ComponentArea);

		/**
		 * Release a lock of a Versionable
		 * <p>Only locks held by the indicated workspace connection will be considered
		 * 
		 * @param lock a handle to the versionable to lock
		 * @param workspace the context to which the locking contributor subscribes
		 * @param ComponentArea the component from which the lock is being released
		 * @param cascade <tt>true</tt> if all descendant Versionables are to be unlocked as well
		 * @return an object suitable for invoking {@link #applyLockOperations(Collection, IProgressMonitor)}
		 */
		public abstract IVersionableLockOperation release(IVersionableHandle lock,
				IWorkspaceConnection workspace, IComponentHandle ComponentArea, boolean cascade);

		/**
		 * Release locks of every descendant Versionable of the indicated {@link IFolderHandle folder}
		 * <p>Only locks held by the indicated workspace connection will be considered
		 * @param folder The the folder in question
		 * @param workspace the owner work context of the locks
		 * @param ComponentArea the component from which the locks are being released
		 * @return an object suitable for invoking {@link #applyLockOperations(Collection, IProgressMonitor)}
		 */
		public abstract IVersionableLockOperation releaseSubtree(IFolderHandle folder,
				IWorkspaceConnection workspace, IComponentHandle ComponentArea);

		/**
		 * Release all locks in all components in the given {@link IWorkspaceConnection workspace/stream}
		 * @param workspace the owner of the locks
		 * @return an object suitable for invoking {@link #applyLockOperations(Collection, IProgressMonitor)}
		 */
		public abstract IVersionableLockOperation releaseStream(IWorkspaceConnection workspace);

		/**
		 * Release all locks in the given {@link IComponent component}
		 * @param workspace the owner of the locks
		 * @param ComponentArea the component from which the locks are being released
		 * @return an object suitable for invoking {@link #applyLockOperations(Collection, IProgressMonitor)}
		 */
		public abstract IVersionableLockOperation releaseComponent(IWorkspaceConnection workspace,
				IComponentHandle ComponentArea);

		/**
		 * Transfer a single lock from one context to another. This has <em>not</em> test on the result
		 * contributor in any way.
		 * 
		 * @param lock the lock to transfer
		 * @param workspace the workspace that manages the lock
		 * @param ComponentArea the component in which the lock is being transferred
		 * @param resultContributor the contributor the transfer the lock to
		 * @return an object suitable for invoking {@link #applyLockOperations(Collection, IProgressMonitor)}
		 */
		public abstract IVersionableLockOperation transfer(IVersionableHandle lock,
				IWorkspaceConnection workspace, IComponentHandle ComponentArea,
				IContributorHandle resultContributor);
		
	}

	
	/**
	 * Performs a set of lock operations in a single transaction, therefore the series of lock 
	 * operations will happen atomically, thus reducing the chance of a lock getting stolen.
	 * 
	 * @param lockOperations The operations to perform
	 * @param progressMonitor A monitor to track the execution
	 * @throws TeamRepositoryException If any of the lock operations cannot be performed, or if the whole
	 * transaction fails (that is, if a lock is stolen while the operations are being performed).
	 */
	public void applyLockOperations(Collection<IVersionableLockOperation> lockOperations,
			IProgressMonitor progressMonitor) throws TeamRepositoryException;


	/**
	 * Returns the SourceControl-related "user locks" held by the
	 * rest of the team for the currently logged in user. Includes locks
	 * held directly and locks held via streams or components that are not active.
	 * If the current workspace manager is in a locked stream, the locks will only include
	 * locks in the same stream.
	 * @return The set of locks
	 */
	public Collection<IStreamLockReport> getLocks() throws TeamRepositoryException;

	/**
	 * Fetches all locks matching criteria
	 * @param criteria defines what to return
	 * @param maxReturn the maximum number of locks to necessary to be returned
	 * @param progressMonitor the progress monitor
	 * @return locks matching the search criteria, up to maxReturn
	 * @throws TeamRepositoryException in the event that an error occurs
	 * @see ILockSearchCriteria
	 */
	ILockSearchResult findLocks(ILockSearchCriteria criteria, int maxReturn,
			IProgressMonitor progressMonitor) throws TeamRepositoryException;
	
	/**
	 * Searches locks matching a given criteria, and fetches a paged set
	 * 
	 * @see ILockPageFetchDescriptor
	 */
	public ILockSearchResult1 searchLocks(ILockSearchCriteria criteria, int pageSize,
			IProgressMonitor progressMonitor) throws TeamRepositoryException;
	
	/**
	 * Searches locks matching a given criteria, and fetches a paged set
	 * 
	 * @see ILockPageFetchDescriptor
	 */
	public ILockSearchResult2 searchLocks(ILockSearchCriteria criteria, 
			ILockPageFetchDescriptor fetchDescriptor,
			IProgressMonitor progressMonitor) throws TeamRepositoryException;
	
	/**
	 * Returns true if the given connection is for the same repository as this workspace 
	 * manager, else false.
	 */
	public boolean sameRepository(IConnection connection);

	/**
	 * Returns the list of suspended Change Sets for the current context.
	 * If this workspace manager represents an IWorkspace, this indicates
	 * those suspended in that workspace. Otherwise, it lists suspended in
	 * the user.
	 * 
	 * @return The set of suspended activities
	 */
	public List<IChangeSetHandle> suspendedChangeSets();
	
	/**
	 * Returns the list of suspended Activities for the current context.
	 * If this workspace manager represents an IWorkspace, this indicates
	 * those suspended in that workspace. Otherwise, it lists suspended in
	 * the user.
	 * 
	 * @param componentHandle the Activity will contain it.
	 * @return The set of suspended activities
	 */
	public List<IChangeSetHandle> suspendedChangeSets(IComponentHandle componentHandle);

	/**
	 * Removes the identified suspended items from this list.
	 * Each list entry must be an IChangeSetHandle or an IComponentHandle.
	 * 
	 * @param toRemove particular suspended items to remove.
	 * @throws TeamRepositoryException
	 */
	public void removeSuspended(Collection toRemove, IProgressMonitor progressMonitor) throws TeamRepositoryException;

	/**
	 * Transfers a set of change sets from a remote repository to the local repositpory. The changesets must be
	 * "closed" in the remote repository. If, on the client, we already hold a save changeset, the local
	 * changeset is transfered to its compliment in the remote repository. If no such compliment exists,
	 * a compliment is created in the target repository with the name from the tip.
	 * <p>
	 * The returned set is the set of corresponding local versions of the remote set. Failure to transfer
	 * a changeset may be because we hold it open in another workspace or already hold it in the given
	 * workspace that is depending on that changeset in the chain to get the ones being transfered. Use
	 * the rollback sync tree to determine obtain the minimal set of rollbacks needed to enable this operation.
	 * 
	 * Transferred change sets are added to this workspace's outgoing pending change sets.
	 * 
	 * @param changeSets a set of changesets to be copied from the remote repository. These must be
	 * in the state "CLOSED"
	 * @param repo The repository from which these activities will be moved.
	 * @param progressMonitor usual usage.
	 * @return The local set of change sets corresponding to the transfered ones
	 * @throws TeamRepositoryException
	 */
	public List<IChangeSetHandle> transferChangeSetsFromRemoteRepository(List<IChangeSetHandle> changeSets, ITeamRepository repo,
			IProgressMonitor progressMonitor) throws TeamRepositoryException;

	/**
	 * Compares two baseline sets and returns the list of differences. Inbound and outbound change sets
	 * are reported.
	 * 
	 * @param left The IBaselineSetHandle for the left side of the comparison
	 * @param right The IBaselineSetHandle for the right side of the comparison
	 * @param requestedComponents the components to report on (empty = all)
	 * @return a IChangeHistorySyncReport object giving the result of the sync process. Always
	 * non-null.
	 */
	public IChangeHistorySyncReport compareBaselineSets(IBaselineSetHandle left, IBaselineSetHandle right,
			List<IComponentHandle> requestedComponents,
			IProgressMonitor progressMonitor) throws TeamRepositoryException;
	
	/**
	 * Compares two history references and returns the list of differences. Inbound and outbound change sets
	 * are reported.
	 * If maxReturedChangeSets is > 0, at most this many change sets are returned in the history model to
	 * make it easier to build a data model in the UI.
	 * @param requestedComponents the components to report on (empty = all)
	 * @return a IChangeHistorySyncReport object giving the result of the sync process. Always
	 * non-null.
	 */
	public IChangeHistorySyncReport compareHistories(IHistoryReference left, IHistoryReference right,
			int maxReturedChangeSets, List<IComponentHandle> requestedComponents,
			IProgressMonitor progressMonitor) throws TeamRepositoryException;
			
	/**
	 * Compares two history references and returns the list of differences. Since configuration changes are
	 * reported in terms of IVersionHandles, the two histories are required to share ancestry.
	 * 
	 * @param left The IHistoryReference for the left side of the comparison.
	 * @param right The IHistoryReference for the right side of the comparison.
	 * @param requestedComponents the components to report on (empty = all)
	 * @return a IUpdateReport object giving the result of the sync process. Always
	 * non-null.
	 */
	public IUpdateReport compareHistoryConfigurations(IHistoryReference left, IHistoryReference right,
			int maxReturedChangeSets, List<IComponentHandle> requestedComponents,
			IProgressMonitor progressMonitor) throws TeamRepositoryException;
			
	/**
	 * Compares two baseline sets and returns the list of differences in terms of version handles and roots.
	 * The two baseline histories must share ancestry in order for the changes to be reported inversely to 
	 * IChangeSetHandles.
	 * 
	 * @param left The IBaselineSetHandle for the left side of the comparison
	 * @param right The IBaselineSetHandle for the right side of the comparison
	 * @param requestedComponents the components to report on (empty = all)
	 * @return a IUpdateReport object giving the result of the sync process. Always
	 * non-null.
	 */
	public IUpdateReport compareBaselineSetConfigurations(IBaselineSetHandle left, IBaselineSetHandle right,
			List<IComponentHandle> requestedComponents,
			IProgressMonitor progressMonitor) throws TeamRepositoryException;

	/**
	 * Repair the state of the object graph. 
	 */
	void refresh(IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Returns an IVersionedContentManager capable of managing versioned objects in this workspace
	 */
	IVersionedContentManager getSCMContentManager();

	/**
	 * Set the permissions on the indicated versionables.
	 * <p>
	 * This apply the indicated permissions to the indicated versionable in the indicated component.
	 * 
	 * @param versionableHandles	The versionables on which to apply this change.
	 * @param componentHandle		The component in which to apply this change.
	 * @param permissions			The new permissions.
	 * @param progressMonitor
	 * 
	 * @see IPermissionContextProvider
	 * @see IReadablePermissionContextProvider
	 */
	public void setPermissions(
			final IVersionableHandle[] versionableHandles,
			IComponentHandle componentHandle,
			IPermissionContextProvider permissions,
			IProgressMonitor progressMonitor) 
	throws TeamRepositoryException;

	/**
	 * Get the permissions on the indicated versionables.
	 * <p>
	 * This returns the indicated permissions on the indicated versionable in the indicated component.
	 * 
	 * @param versionableHandle		The versionable whose permissions we now want.
	 * @param componentHandle		The component to manipulate.
	 * @return						The permissions in effect for this Versionable.
	 * 
	 * @see IReadablePermissionContextProvider
	 */
	public IPermissionContextProvider getPermissions(IVersionableHandle versionableHandle, IComponentHandle componentHandle, IProgressMonitor progressMonitor) throws TeamRepositoryException;

	/**
	 * Get the permissions on the indicated versionables.
	 * <p>
	 * This returns the indicated permissions on the indicated resources in the indicated componentHandle.
	 * 
	 * @param resources		The versionable whose permissions we now want.
	 * @param componentHandle		The component to manipulate.
	 * @return						The permissions in effect for this versionables
	 * 
	 * @see IReadablePermissionContextProvider
	 */
	public IVersionablePermissionsReport[] getPermissions(IVersionableHandle[] resources, IComponentHandle componentHandle, IProgressMonitor progressMonitor) throws TeamRepositoryException;
	
	/**
	 * Get the consolidated changes for the indicated changesets.
	 * 
	 * @param changeSets the changesets to consolidate
	 * @param fetchDescriptor specify how the items should be fetched
	 * @param monitor
	 */
	IConsolidatedChangesReport getConsolidatedChanges(IChangeSetHandle[] changeSets,
			IPagedFetchDescriptor fetchDescriptor, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * For each versionable or folder handle in consolidatedForResources, return the paths
	 * for the indicated ids relative to the source
	 * 
	 * @param source		The resource whose relative paths are desired as well as the current active path
	 * @param changesets	The changesets to report on
	 * @param ids			The ids to report on
	 * @param consolidatedForResources		The resource corresponding to the consolidated report we are looking for
	 *
	 * @return				All the paths for the corresponding consolidatedForResources
	 */
	public IConsolidatedChangeSetsPathReport calculateParentPaths(
			IContextHandle source,
			IChangeSetHandle[] changesets,
			UUID[] ids,
			IVersionableHandle[] consolidatedForResources,
			IProgressMonitor progressMonitor) throws TeamRepositoryException;

	/**
	 * Disassociate the activity from the given work items
	 * 
	 * @param activityHandles a list of IChangeSetHandle not yet checked in
	 * @param monitor
	 */
	public void removeChangeSetLinks(List<IChangeSetHandle> activityHandles, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Get the names and identifiers of the indicated versionables.
	 * <p>
	 * This returns the identifiers of the indicated versionables.
	 * 
	 * @param resources		The versionable whose identifiers we now want.
	 * @return						The identifiers in effect for this versionables
	 */
	public IVersionableIdentifier[] getVersionableIdentifiers(IVersionableHandle[] resources,
			IProgressMonitor progressMonitor) throws TeamRepositoryException;

	/**
	 * Get the custom attributes of the indicated items.
	 * <p>
	 * This returns the indicated custom attributes  in the indicated componentHandle.
	 * 
	 * @param resources		The handles of items whose identifiers we now want.
	 * @return The custom attributes in effect for these items.
	 */
	public IItemCustomAttributes[] getCustomAttributes(IVersionableHandle[] resources,
			IProgressMonitor progressMonitor) throws TeamRepositoryException;

	/**
	 * Return the versionable items matching a query.
	 * <p/>
	 * When specifying the query, you <em>must</em> 
	 *   use the syntax found in {@linkplain IScmClientConfiguration scm query scm query constants}.
	 * <p/>
	 * The query can be restricted to a given {@link IComponent component} 
	 *   (or a set of components) with the query term 
	 *   {@link IScmClientConfigurationConstants#_componentIdentifiers()}.
	 * 
	 * @param queryNode	The query to execute
	 * @param maxReturn The maximum number of items to return. If <tt>maxReturn</tt>
	 *   is larger than {@link #MAX_QUERY_SIZE}, only {@link #MAX_QUERY_SIZE} items
	 *   are returned.
	 * @param progressMonitor
	 * @return the items matching the query; order is unspecified; may not be <tt>null</tt>.
	 * @throws TeamRepositoryException 
	 */
	IVersionable[] findVersionablesQuery(IGenericQueryNode queryNode, int maxReturn, IProgressMonitor progressMonitor) throws TeamRepositoryException;


	/**
	 * Set the custom attributes of a baseline set.
	 * 
	 * @param baselineSetHandle		The baseline set to modify.
	 * @param attributes			A map from attribute id to attribute value.
	 * @param rollback				The attributes to roll back, if there is an error.
	 * @param progressMonitor
	 */
	public void setCustomAttributes(
			IBaselineSetHandle baselineSetHandle,
			Map<String,Object> attributes,
			String[] rollback,
			IProgressMonitor progressMonitor) 
	throws TeamRepositoryException;

    /**
     * Return the workspaces matching a query.
     * <p/>
     * 
     * @param queryNode The query to execute, whose property names conform to
     *     {@linkplain IScmClientConfigurationConstants#TYPE_WORKSPACE}.
     * @param maxReturn The maximum number of workspaces to return.  If <tt>maxReturn</tt>
     *   is larger than {@link #MAX_QUERY_SIZE}, only {@link #MAX_QUERY_SIZE} items
     *   are returned.
     * @param progressMonitor
     * @return the workspaces matching the query; order is unspecified; may not be <tt>null</tt>.
     * @throws TeamRepositoryException 
     */
	public IWorkspaceHandle[] findWorkspacesQuery(IGenericQueryNode queryNode, int maxReturn, IProgressMonitor progressMonitor) throws TeamRepositoryException;

    /**
     * Return the streams matching a query.
     * <p/>
     * 
     * @param queryNode The query to execute, whose property names conform to
     *     {@linkplain IScmClientConfigurationConstants#TYPE_STREAM}.
     * @param maxReturn The maximum number of streams to return.  If <tt>maxReturn</tt>
     *   is larger than {@link #MAX_QUERY_SIZE}, only {@link #MAX_QUERY_SIZE} items
     *   are returned.
     * @param progressMonitor
     * @return the streams matching the query; order is unspecified; may not be <tt>null</tt>.
     * @throws TeamRepositoryException 
     */
    public IWorkspaceHandle[] findStreamsQuery(IGenericQueryNode queryNode, int maxReturn,
            IProgressMonitor progressMonitor) throws TeamRepositoryException;

    /**
     * Return the baselines matching a query.
     * <p/>
     * 
     * @param queryNode The query to execute, whose property names conform to
     *     {@linkplain IScmClientConfigurationConstants#TYPE_BASELINE}.
     * @param maxReturn The maximum number of baselines to return.  If <tt>maxReturn</tt>
     *   is larger than {@link #MAX_QUERY_SIZE}, only {@link #MAX_QUERY_SIZE} items
     *   are returned.
     * @param progressMonitor
     * @return the baselines matching the query; order is unspecified; may not be <tt>null</tt>.
     * @throws TeamRepositoryException 
     */
	public IBaseline[] findBaselinesQuery(IGenericQueryNode queryNode, int maxReturn, IProgressMonitor progressMonitor) throws TeamRepositoryException;

    /**
     * Return the snapshots (that is, baseline sets) matching a query.
     * <p/>
     * 
     * @param queryNode The query to execute, whose property names conform to
     *     {@linkplain IScmClientConfigurationConstants#TYPE_SNAPSHOT}.
     * @param maxReturn The maximum number of snapshots to return.  If 
     *   <tt>maxReturn</tt>
     *   is larger than {@link #MAX_QUERY_SIZE}, only {@link #MAX_QUERY_SIZE} items
     *   are returned.
     * @param progressMonitor
     * @return the snapshots matching the query; order is unspecified; may not be <tt>null</tt>.
     * @throws TeamRepositoryException 
     */
	public IBaselineSet[] findSnapshotsQuery(IGenericQueryNode queryNode, int maxReturn, IProgressMonitor progressMonitor) throws TeamRepositoryException;

    /**
     * Return the components matching a query.
     * <p/>
     * 
     * @param queryNode The query to execute, whose property names conform to
     *     {@linkplain IScmClientConfigurationConstants#TYPE_COMPONENT}.
     * @param maxReturn The maximum number of components to return.  If <tt>maxReturn</tt>
     *   is larger than {@link #MAX_QUERY_SIZE}, only {@link #MAX_QUERY_SIZE} items
     *   are returned.
     * @param progressMonitor
     * @return the component matching the query; order is unspecified; may not be <tt>null</tt>.
     * @throws TeamRepositoryException 
     */
	public IComponent[] findComponentsQuery(IGenericQueryNode queryNode, int maxReturn, IProgressMonitor progressMonitor) throws TeamRepositoryException;

	/**
	 * Notify the baseline set that data is now available in the context successfully loaded
	 * from the indicated change sets. The date here should match the synchronization times
	 * of the workspace connections
	 * <p>
	 * The API allows one baseline set to be caught up with a set of repositories in one
	 * operation.
	 * 
	 * @param baselineSet the baseline to update
	 * @param content the data update descriptions
	 * @param progressMonitor usual usage
	 */
	void addBaselineSetAssociation(IBaselineSetHandle baselineSet, IItemHandle manager,
			ISynchronizationTimes[] content, IProgressMonitor progressMonitor) throws TeamRepositoryException;
	
	/**
	 * Mark a baseline set as no longer associated with any data.
	 * 
	 * @param baselineSet the baseline to update
	 * @param content the data update descriptions
	 * @param progressMonitor usual usage
	 * @return true if caught up with all the data from the given manager
	 */
	boolean removeBaselineSetAssociation(
				IBaselineSetHandle baselineSet, IItemHandle manager, ISynchronizationTimes[] content, IProgressMonitor progressMonitor)
			throws TeamRepositoryException;

	/**
	 * Return all incoming links for the versionable, if any, with the give link type URI.
	 * @see IOSLCLinkConstants
	 * @param versionable
	 * @param linkType
	 * @param progressMonitor
	 * @throws TeamRepositoryException
	 */
	@Deprecated
	IncomingLinkDTO[] getIncomingOSLCLinks(IVersionableHandle versionable, String linkType, IProgressMonitor progressMonitor) throws TeamRepositoryException;

	/**
	 * Return all outgoing links for the versionable
	 * @see IOSLCLinkConstants
	 * @param versionable
	 * @param progressMonitor
	 * @throws TeamRepositoryException
	 */
	@Deprecated
	ExternalLinkEntry[] getOutgoingOSLCLinks(IVersionableHandle versionable, IProgressMonitor progressMonitor) throws TeamRepositoryException;

	/**
	 * Return all the paths matching the pattern in a given component in the given workspace at the given synchronization time
	 * @param workspace
	 * @param componentHandles
	 * @param pattern
	 * @param caseSensitive
	 * @param maxReturn
	 * @param content
	 * @param progressMonitor
	 * @throws TeamRepositoryException
	 * @deprecated use searchFiles(IFileSearchCriteria)
	 */
	@Deprecated
	ISiloedVersionablePath[] searchFilesByNamePattern(
			IWorkspaceHandle workspace,
			IComponentHandle[] componentHandles,
			String pattern,
			boolean caseSensitive,
			int maxReturn,
			ISynchronizationTimes[] content,
			IProgressMonitor progressMonitor) throws TeamRepositoryException;
	
	/**
	 * Get a handle to, and a name for, a history reference.
	 * @param historyReference
	 * @throws TeamRepositoryException
	 */
	IHistoryReferenceDescription getHistoryDescription(IHistoryReference historyReference, IComponentHandle[] componentHandles, IProgressMonitor progressMonitor) throws TeamRepositoryException;
	
    /**
     * Returns an object for managing attachments.
     */
	public abstract IItemContainerService getItemContainerService()
	throws TeamRepositoryException;

	/**
	 * Returns the identifiers of the custom attributes defined for scm for the given
	 * project area and kind.
	 */
	String[] getDefinedCustomAttributeIdentifiers(IProjectAreaHandle projectAreaHandle, int kind,
			IProgressMonitor progressMonitor) throws TeamRepositoryException;

	/**
	 * Returns the hierarchy of the given baseline set.
	 */
	IBaselineSetHierarchyResult getBaselineSetHierarchy(
			IBaselineSetHandle baselineHandle,
			IProgressMonitor progressMonitor)
			throws TeamRepositoryException;

	/** 
	 * Set the custom attributes of a change set.
	 * 
	 * @param changeSetHandle		The activity to modify.
	 * @param attributes			A map from attribute id to attribute value.
	 * @param rollback				The attributes to roll back, if there is an error.
	 * @param progressMonitor
	 */
	public void setChangeSetCustomAttributes(
			IChangeSetHandle changeSetHandle,
			Map<String,Object> attributes,
			String[] rollback,
			IProgressMonitor progressMonitor) 
	throws TeamRepositoryException;

    /**
     * Search for paths represented either by name pattern, variable type or both.
     * @param pageDescriptor A descriptor for the page of results being requested.
     */
	ISiloedVersionablePathResult searchFiles(
			IFileSearchCriteria searchCriteria,
			IQueryPageDescriptor pageDescriptor,
			ISynchronizationTimes[] content,
			IProgressMonitor monitor)
	throws TeamRepositoryException;

}
