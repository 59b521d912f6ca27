package com.ibm.team.interop.client;

import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.IExternalProxyHandle;
import com.ibm.team.interop.common.IExternalState;
import com.ibm.team.interop.common.IExternalStateHandle;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.ISyncRuleHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URI;
import java.sql.Timestamp;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The IInteropManager is an interface that defines methods to manage the
 * linkage between items in a Jazz repository and items in external
 * repositories. The methods defined here support:
 * <ul>
 * <li>Saving and finding external proxies</li>
 * <li>Saving and finding external state</li>
 * <li>Synchronizing data between Jazz and external repositories</li>
 * </ul>
 */
public interface IInteropManager
{
    /**
     * Returns the ITeamRepository that this manager is connected to.
     * 
     * @return The ITeamRepository
     */
    public ITeamRepository teamRepository();
    
    /**
     * Saves an external proxy in the Jazz repository.
     * 
     * @param proxy
     *            The external proxy to be saved
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress is not to
     *            be reported
     * @return The saved external proxy
     * @throws TeamRepositoryException
     */
    public IExternalProxy saveProxy(IExternalProxy proxy, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Saves an external proxy in the Jazz repository. For external repositories
     * that support remote-link, this method creates a remote-linked version of
     * the target item.
     * 
     * @param proxy
     *            The external proxy to be saved
     * @param targetItem
     *            The target item to associate with the external proxy
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress is not to
     *            be reported
     * @return The saved external proxy
     * @throws TeamRepositoryException
     */
    public IExternalProxy saveProxyWithTargetItem(IExternalProxy proxy,
                                                  IItemHandle targetItem,
                                                  IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Saves an external proxy in the Jazz repository. The specified external
     * item URI is also persisted as an attribute of the external proxy.
     * 
     * @param proxy
     *            The external proxy to be saved
     * @param uri
     *            The uri to associate with the external proxy
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress is not to
     *            be reported
     * @return The saved external proxy
     * @throws TeamRepositoryException
     */
    public IExternalProxy saveProxyWithUri(IExternalProxy proxy, URI uri, IProgressMonitor monitor)
        throws TeamRepositoryException;

    /**
     * Saves an external proxy in the Jazz repository. The external state object
     * is also saved, and the state object URI becomes the external item URI.
     * 
     * @param proxy
     *            The external proxy to be saved
     * @param externalState
     *            The external state object to save
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress is not to
     *            be reported
     * @return The saved external proxy
     * @throws TeamRepositoryException
     */
    public IExternalProxy saveProxyWithState(IExternalProxy proxy,
                                             IExternalState externalState,
                                             IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Saves an external proxy in the Jazz repository. The external state object
     * is also saved, and the specified external item URI is associated with the
     * external proxy.
     * 
     * @param proxy
     *            The external proxy to be saved
     * @param externalState
     *            The external state object to save to persist the external item
     *            state
     * @param uri
     *            The external item URI to associate with the external proxy
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress is not to
     *            be reported
     * @return The saved external proxy
     * @throws TeamRepositoryException
     */
    public IExternalProxy saveProxyWithStateAndUri(IExternalProxy proxy,
                                                   IExternalState externalState,
                                                   URI uri,
                                                   IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Finds a proxy for a particular target item.
     * 
     * @param targetItem
     *            The target item
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress is not to
     *            be reported
     * @return The IExternalProxy for the target item, or null if no external
     *         proxy is found.
     * @throws TeamRepositoryException
     */
    public IExternalProxy findProxybyTargetItem(IItemHandle targetItem, IProgressMonitor monitor)
        throws TeamRepositoryException;

    /**
     * Finds an external proxy by external-item URI.
     * 
     * @param externalItemUri
     *            The URI for the external item
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress is not to
     *            be reported
     * @return The IExternalProxy for the URI, or null if no external proxy is
     *         found.
     * @throws TeamRepositoryException
     */
    public IExternalProxy findProxybyUri(URI externalItemUri, IProgressMonitor monitor)
        throws TeamRepositoryException;

    /**
     * Find external proxies that refer to items in an external repository.
     * 
     * @param syncRuleHandle
     *            The syncRuleHandle for an external repository
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress is not to
     *            be reported
     * @return an array of IExternalProxyHandle objects
     * @throws TeamRepositoryException
     */
    public IExternalProxyHandle[] findProxiesBySyncRule(ISyncRuleHandle syncRuleHandle, IProgressMonitor monitor)
        throws TeamRepositoryException;

    /**
     * Finds an external state object by URI.
     * 
     * @param uri
     *            The URI of the external state object
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress is not to
     *            be reported
     * @return The external state object, or <code>null</code> if not found
     * @throws TeamRepositoryException
     */
    public IExternalState findExternalStatebyUri(URI uri, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Gets the external state for the external item. Synchronizable attributes
     * are copied from the external item and saved in the external state object.
     * 
     * @param proxy
     *            The external proxy for the external item
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress is not to
     *            be reported
     * @return The external state for the external item.
     * @throws TeamRepositoryException
     */
    public IExternalState getExternalState(IExternalProxy proxy, IProgressMonitor monitor)
        throws TeamRepositoryException;

    /**
     * Returns the last state that was synchronized into Jazz from the external
     * repository. This state is maintained in the IExternalState object that is
     * associated with the proxy.
     * 
     * @param proxy
     *            The external proxy
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress is not to
     *            be reported
     * @return A Map containing the state of the external item last synchronized
     *         in.
     * @throws TeamRepositoryException
     */
    public Map<String, Object> getLastSyncedInExternalState(IExternalProxy proxy, IProgressMonitor monitor)
        throws TeamRepositoryException;

    /**
     * Returns the last state that was synchronized out from Jazz to the
     * external repository. This state is maintained in the IExternalState
     * object that is associated with the proxy.
     * 
     * @param proxy
     *            The external proxy
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress is not to
     *            be reported
     * @return A Map containing the last state that was synchronized to the
     *         external repository
     * @throws TeamRepositoryException
     */
    public Map<String, Object> getLastSyncedOutExternalState(IExternalProxy proxy, IProgressMonitor monitor)
        throws TeamRepositoryException;

    /**
     * Returns the latest state of the external item. The returned state is
     * mapped to the internal attribute ids of the target item.
     * 
     * @param proxy
     *            The external proxy
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress is not to
     *            be reported
     * @return A Map containing the current state of the external item
     * @throws TeamRepositoryException
     */
    public Map<String, Object> getLatestState(IExternalProxy proxy, IProgressMonitor monitor)
        throws TeamRepositoryException;

    /**
     * Saves an external state object in the Jazz repository.
     * 
     * @param externalState
     *            The external state object to be saved
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress is not to
     *            be reported
     * @return The saved external state object
     * @throws TeamRepositoryException
     */
    public IExternalState saveExternalState(IExternalState externalState,
                                            IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Returns the URI of the external item that is associated with this
     * external proxy.
     * 
     * @param proxyHandle
     *            The external proxy handle
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress is not to
     *            be reported
     * @return The external item URI that is associated with the external proxy
     * @throws TeamRepositoryException
     */
    public URI getUri(IExternalProxyHandle proxyHandle, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Returns the internal item (target item) for the parent of the target item
     * for the specified external proxy.
     * 
     * @param proxyHandle
     *            The handle of the external proxy
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress is not to
     *            be reported
     * @return The handle of the target item, or <code>null</code> if a target
     *         item cannot be found for the external proxy
     * @throws TeamRepositoryException
     */
    public IItemHandle getTargetItem(IExternalProxyHandle proxyHandle, IProgressMonitor monitor)
        throws TeamRepositoryException;

    /**
     * Returns the current state of the target item for the specified external
     * proxy. This state is mapped from the Jazz target to the external item,
     * and is not the internal state of the target item.
     * 
     * @param proxyHandle
     *            The handle of the external proxy
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress is not to
     *            be reported
     * @return The state of the target item (as Jazz attributes which have been
     *         mapped to the external service types/attrbutes), or
     *         <code>null</code> if a target item cannot be found for the
     *         external proxy
     * @throws TeamRepositoryException
     */
    public Map<String, Object> getTargetItemState(IExternalProxyHandle proxyHandle, IProgressMonitor monitor)
        throws TeamRepositoryException;

    /**
     * Finds the external proxies that are blocking the deletion of the
     * specified external proxy. If includeIndirect is true, the results will
     * also contain any external proxies that are indirectly blocking the
     * deletion.
     * 
     * @param proxyHandle
     *            The handle of the external proxy
     * @param includeIndirect
     *            A flag to indicate whether to include indirect blockers
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress is not to
     *            be reported
     * @return An array of blocking external proxy handles
     * @throws TeamRepositoryException
     */
    public IExternalProxyHandle[] getBlockingProxies(IExternalProxyHandle proxyHandle,
                                                     boolean includeIndirect,
                                                     IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Deletes a SyncRule.
     * 
     * @param syncRuleHandle
     *            handle for the SyncRule
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress is not to
     *            be reported
     * @throws TeamRepositoryException
     */
    public void deleteSyncRule(ISyncRuleHandle syncRuleHandle, IProgressMonitor monitor)
        throws TeamRepositoryException;

    /**
     * Saves a SyncRule in the Jazz repository
     * 
     * @param syncRule
     *            The SyncRule to be saved
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress is not to
     *            be reported
     * @return The saved sync rule
     * @throws TeamRepositoryException
     */
    public ISyncRule saveSyncRule(ISyncRule syncRule, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Finds a SyncRule with a given name.
     * 
     * @param name
     *            The name of the SyncRule
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress is not to
     *            be reported
     * @return The SyncRule
     * @throws TeamRepositoryException
     */
    public ISyncRule findSyncRule(String name, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Find all SyncRules associated with an external type name.
     * 
     * @param externalTypeName
     *            The external type name
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress is not to
     *            be reported
     * @return An array of SyncRuleHandle objects.
     * @throws TeamRepositoryException
     */
    public ISyncRuleHandle[] findSyncRulesByExternalTypeName(String externalTypeName, IProgressMonitor monitor)
        throws TeamRepositoryException;

    /**
     * Find all SyncRules associated with a project area. This method looks for
     * SyncRule objects that describe synchronization between external items of
     * the specified project and items in its containing process-area (if any),
     * but does not find SyncRule objects between external items assigned to
     * project-area and Jazz items that are certifiable assets (SCM
     * assets/deliverables).
     * 
     * @param projectAreaHandle
     *            The project area
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress is not to
     *            be reported
     * @return An array of SyncRuleHandle objects.
     * @throws TeamRepositoryException
     */
    public ISyncRuleHandle[] findSyncRulesByProjectArea(IProjectAreaHandle projectAreaHandle,
                                                        IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Find all SyncRules associated with an external type name and project
     * area. This method looks for SyncRule objects that describe
     * synchronization between external items of the specified project and items
     * in its containing process-area (if any), but does not find SyncRule
     * objects between external items assigned to project-area and Jazz items
     * that are certifiable assets (SCM assets/deliverables).
     * 
     * @param externalTypeName
     *            The external type name
     * @param projectAreaHandle
     *            The project area
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress is not to
     *            be reported
     * @return An array of SyncRuleHandle objects.
     * @throws TeamRepositoryException
     */
    public ISyncRuleHandle[] findSyncRulesByExternalTypeNameAndProjectArea(String externalTypeName,
                                                                           IProjectAreaHandle projectAreaHandle,
                                                                           IProgressMonitor monitor)
        throws TeamRepositoryException;

    /**
     * Finds all SyncRules in the repository.
     * 
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress is not to
     *            be reported
     * @return An array of SyncRuleHandle objects.
     * @throws TeamRepositoryException
     */
    public ISyncRuleHandle[] getAllSyncRules(IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Returns true if synchronization is enabled for the specified SyncRule.
     * 
     * @param syncRule
     *            The SyncRule to be tested
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress is not to
     *            be reported
     * @return true if synchronization is enabled for this SyncRule
     * @throws TeamRepositoryException
     */
    public boolean isSynchronizationEnabled(ISyncRule syncRule, IProgressMonitor monitor)
        throws TeamRepositoryException;

    /**
     * Enables or disables synchronization for the specified SyncRule. When
     * disabled, all background jobs for the sync-rule will stop or not execute.
     * When enabled, background jobs for the sync-rule will start running
     * 
     * @param syncRule
     *            The SyncRule to be modified
     * 
     * @param enabled
     *            true to enable synchronization, false to disable
     * 
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress is not to
     *            be reported
     * 
     * @throws TeamRepositoryException
     */
    public void setSynchronizationEnabled(ISyncRule syncRule, boolean enabled, IProgressMonitor monitor)
        throws TeamRepositoryException;

    /**
     * Returns the time of the most recent search. The search criteria can be
     * based on external type name, or a combination of external type name and
     * project area. The scope of data that is synchronized is changed by
     * creating or editing SyncRule objects. This method examines existing
     * SyncRule objects and returns the time of the most recent query search.
     * 
     * @param criteria
     *            Criteria describing which SyncRules to include
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress is not to
     *            be reported.
     * 
     * @return The last search time
     * @throws TeamRepositoryException
     */
    public Timestamp getLastSearchTime(ISyncRule criteria, IProgressMonitor monitor)
        throws TeamRepositoryException;

    /**
     * Resets the time of the last search to the current time for the specified
     * SyncRule(s). The search criteria can be based on external type name, or a
     * combination of external type name and project area. On the next search,
     * items that have changed since this time will be synchronized. Resetting
     * the last search time effectively changes the scope of data that must be
     * synchronized on the next synchronization job.
     * 
     * @param criteria
     *            Criteria describing which SyncRules to include
     * @param resetAll
     *            If true, the last search time is reset for all SyncRules. If
     *            false, the last search time is reset for SyncRules of the
     *            specified type only.
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress not to be
     *            reported.
     * @throws TeamRepositoryException
     */
    public void resetLastSearchTime(ISyncRule criteria, boolean resetAll, IProgressMonitor monitor)
        throws TeamRepositoryException;

    /**
     * Synchronizes an external item with a work item. This method is called to
     * perform all "sync in" operations -- user initiated, background job or
     * real-time.
     * 
     * Apply sync-rule specific value transformations to external item attribute
     * values.
     * 
     * Apply synchronizable attribute values from the external item to the
     * corresponding work item attributes. All content changes are made to the
     * team object work item copy.
     * 
     * Save a sync state object that contains all persistent attributes of the
     * external item.
     * 
     * If there are no errors, apply an attachment/hyperlink from the work item
     * to the external item (annotation) if specified on the sync-rule.
     * 
     * Add/replace a proxy identifying the external resource.
     * 
     * If there are no errors, save the work item.
     * 
     * Create or update the IExternalProxy for use by updates, baseline, deploy,
     * package, etc.
     * 
     * Return an exception/warning for any synchronization problems.
     * 
     * @param proxyHandle
     *            The external proxy for the external item. If this is null, a
     *            search begins to find the proxy for the external item.
     * @param stateHandle
     *            The external state handle for the external item. If this is
     *            null, it will be found from the proxy. This will be null if
     *            external item is new (no proxy).
     * @param externalItem
     *            The external item to be synchronized in to the work item.
     * @param syncRuleHandle
     *            Describes the synchronization operation (which external type
     *            mappings, which work item properties, etc).
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress is not to
     *            be reported.
     * @throws TeamRepositoryException
     */
    public void synchronizeIncoming(IExternalProxyHandle proxyHandle,
                                    IExternalStateHandle stateHandle,
                                    IAuditableHandle externalItem,
                                    ISyncRuleHandle syncRuleHandle,
                                    IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Synchronizes an external item with a work item. This method is called to
     * perform all "sync in" operations -- user initiated, background job or
     * real-time.
     * 
     * Apply sync-rule specific value transformations to external item attribute
     * values.
     * 
     * Apply synchronizable attribute values from the external item to the
     * corresponding work item attributes. All content changes are made to the
     * team object work item copy.
     * 
     * Save a sync state object that contains all persistent attributes of the
     * external item.
     * 
     * If there are no errors, apply an attachment/hyperlink from the work item
     * to the external item (annotation) if specified on the sync-rule.
     * 
     * Add/replace a proxy identifying the external resource.
     * 
     * If there are no errors, save the work item.
     * 
     * Create or update the IExternalProxy for use by updates, baseline, deploy,
     * package, etc. Return the IExternalProxy.
     * 
     * Return an exception/warning for any synchronization problems.
     * 
     * @param proxyHandle
     *            The external proxy for the external item. If this is null, a
     *            search begins to find the proxy for the external item.
     * @param stateHandle
     *            The external state handle for the external item. If this is
     *            null, it will be found from the proxy. This will be null if
     *            external item is new (no proxy).
     * @param externalItem
     *            The external item to be synchronized in to the work item.
     * @param syncRuleHandle
     *            Describes the synchronization operation (which external type
     *            mappings, which work item properties, etc).
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress is not to
     *            be reported.
     * @return The external proxy
     * @throws TeamRepositoryException
     */
    public IExternalProxy synchronizeIncomingAndWait(IExternalProxyHandle proxyHandle,
                                                     IExternalStateHandle stateHandle,
                                                     IAuditableHandle externalItem,
                                                     ISyncRuleHandle syncRuleHandle,
                                                     IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Synchronize a new external item from a work item. If the external item
     * already exists (there is a proxy for the work item), the external item is
     * updated.
     * 
     * If there is no proxy for this work item, the external item is created
     * using sync rule specific transformations.
     * 
     * If an external item (proxy for work item) already exists, it is updated
     * using sync rule specific transformations.
     * 
     * Add/replace a proxy identifying the external resource.
     * 
     * Continue to retry synchronization for unavailable external repository
     * until time limit is reached (configurable). Retry time and interval is in
     * IExternalRepositoryConnection object.
     * 
     * Return an exception/warning for any synchronization problems.
     * 
     * @param workItem
     *            The work item to be synchronized out to the external item.
     * @param stateHandle
     *            The external state handle for this external item. Null if this
     *            is a new external item.
     * @param syncRuleHandle
     *            Describes the synchronization operation (which external type
     *            mappings, which work item properties, etc).
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress is not to
     *            be reported.
     * @throws TeamRepositoryException
     */
    public void synchronizeOutgoing(IItemHandle workItem,
                                    IExternalStateHandle stateHandle,
                                    ISyncRuleHandle syncRuleHandle,
                                    IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Synchronize a new external item from a work item. If the external item
     * already exists (there is a proxy for the work item), the external item is
     * updated.
     * 
     * If there is no proxy for this work item, the external item is created
     * using sync rule specific transformations.
     * 
     * If an external item (proxy for work item) already exists, it is updated
     * using sync rule specific transformations.
     * 
     * Add/replace a proxy identifying the external resource.
     * 
     * Continue to retry synchronization for unavailable external repository
     * until time limit is reached (configurable). Retry time and interval is in
     * IExternalRepositoryConnection object.
     * 
     * Return the external proxy.
     * 
     * Return an exception/warning for any synchronization problems.
     * 
     * @param workItem
     *            The work item to be synchronized out to the external item.
     * @param stateHandle
     *            The external state handle for this external item. Null if this
     *            is a new external item.
     * @param syncRuleHandle
     *            Describes the synchronization operation (which external type
     *            mappings, which work item properties, etc).
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress is not to
     *            be reported.
     * @return The external proxy
     * @throws TeamRepositoryException
     */
    public IExternalProxy synchronizeOutgoingAndWait(IItemHandle workItem,
                                                     IExternalStateHandle stateHandle,
                                                     ISyncRuleHandle syncRuleHandle,
                                                     IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Deletes an external proxy for an external item.
     * 
     * @param proxyHandle
     *            The external proxy to be deleted
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress is not to
     *            be reported.
     * @throws TeamRepositoryException
     */
    public void synchronizeDeletion(IExternalProxyHandle proxyHandle, IProgressMonitor monitor)
        throws TeamRepositoryException;

    /**
     * Queues a job on the server to delete an external item.
     * 
     * @param proxyHandle
     *            The external proxy for the external item to be deleted
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress is not to
     *            be reported
     * @throws TeamRepositoryException
     */
    public void synchronizeDeletionAndWait(IExternalProxyHandle proxyHandle,
                                           IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Enables or disables the outgoing background synchronization job. By
     * default, outgoing synchronization is enabled (running). This method can
     * be called to disable the sync-out job.
     * 
     * @param enabled
     *            true to enable the outgoing job, false to disable it
     */
    public void setOutgoingSyncJobState(boolean enabled);

    /**
     * If set to true, when new external items are synHronized in, Jazz contacts
     * are autmoatically generated for external users if a matching Jazz user
     * cannot be found. Otherwise, contacts for new external users must be
     * created by an admin.
     * 
     * @param enabled
     *            true if all contacts should be synchronized in, false if only
     *            contributors to be synced should be created/synchronzied as
     *            contacts.
     */
    public void setSynchronizeAllNewContributors(boolean enabled);

}
