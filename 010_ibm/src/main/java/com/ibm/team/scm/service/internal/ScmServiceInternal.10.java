/*
 * Implements server-side SCM operations on workspaces and streams: changing owner, visibility and
 * description, setting or clearing a component's current change set, adding, listing and removing
 * baseline sets, and reading versionable states from configurations. Every method works through
 * the shared transaction context rtc, which supplies locking, read-access validation, fetching of
 * latest items, working copies and other services. Methods that edit a workspace or component
 * entry lock it through rtc first, then check read access and validate the sync times before
 * changing a working copy. Stream edits raise post-modification events through
 * ScmChangeEventUtils. Two of the public entry points reject every call with an exception.
 */
package com.ibm.team.scm.service.internal;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.internal.common.ProcessArea;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.scm.common.CompletedChangeSetException;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitorHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.IContributorDeferringScope;
import com.ibm.team.scm.common.dto.IPrivateScope;
import com.ibm.team.scm.common.dto.IProcessAreaScope;
import com.ibm.team.scm.common.dto.IPublicScope;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.dto.ITeamAreaPrivateScope;
import com.ibm.team.scm.common.internal.BaselineSet;
import com.ibm.team.scm.common.internal.ChangeHistory;
import com.ibm.team.scm.common.internal.ChangeHistoryHandle;
import com.ibm.team.scm.common.internal.Component;
import com.ibm.team.scm.common.internal.ComponentEntry;
import com.ibm.team.scm.common.internal.ConfigurationHandle;
import com.ibm.team.scm.common.internal.Versionable;
import com.ibm.team.scm.common.internal.Workspace;
import com.ibm.team.scm.common.internal.dto.ComponentizedFetchParameter;
import com.ibm.team.scm.common.internal.dto.ComponentizedFetchResult;
import com.ibm.team.scm.common.internal.dto.ComponentizedFolderEntryReport;
import com.ibm.team.scm.common.internal.dto.CustomVisibility;
import com.ibm.team.scm.common.internal.dto.FolderEntryReport;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.ServiceConfigurationProvider;
import com.ibm.team.scm.common.internal.dto.TeamAreaPrivateScope;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshResult;
import com.ibm.team.scm.common.internal.query.BaseBaselineSetQueryModel;
import com.ibm.team.scm.common.internal.util.ValidationUtils;
import com.ibm.team.scm.service.IScmItemService;
import com.ibm.team.scm.service.internal.operations.DetermineAncestorHintsOperation;
import com.ibm.team.scm.service.internal.permissions.ReadAccessUtils;
import com.ibm.team.scm.service.internal.utils.BaselineUtils;
import com.ibm.team.scm.service.internal.utils.ChangeHistoryUtils;
import com.ibm.team.scm.service.internal.utils.ComponentUtils;
import com.ibm.team.scm.service.internal.utils.ConfigurationUtils;
import com.ibm.team.scm.service.internal.utils.QueryUtils;
import com.ibm.team.scm.service.internal.utils.ScmChangeEventUtils;
import com.ibm.team.scm.service.internal.utils.WorkspaceUtils;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

    /**
     * Server-side implementation of the SCM service interfaces.
     */
    public class ScmServiceInternal implements IScmService, IScmFsService {

        /**
         * Transaction context behind every method: it takes locks, fetches items, hands out
         * editable working copies, records time dependencies and looks up other server services.
         */
        private final ScmTransactionContext rtc;

        /**
         * Always throws a TeamRepositoryException wrapping an IllegalStateException; visibility
         * changes go through setWorkspaceOwnerAndVisibility instead.
         */
        public IWorkspace setWorkspaceVisibility(IWorkspaceHandle workspace, CustomVisibility state, IAuditableHandle optionalContext,
                ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor)
                throws TeamRepositoryException {
            // calls are forwarded to setWorkspaceOwnerAndVisibility
            throw new TeamRepositoryException(new IllegalStateException("This should never be called - ScmService should forward calls to setWorkspaceOwnerAndVisibility()"));//$NON-NLS-1$
        }

        /**
         * Sets owner and read scope together, and for streams raises events for the changes. Each
         * scope type maps to a read-permission mode and custom context; for example IPublicScope
         * gives mode 0 with CUSTOM_PUBLIC, and ITeamAreaPrivateScope gives mode 1 with no context.
         */
        public IWorkspace setWorkspaceOwnerAndVisibility(IWorkspaceHandle wsHandle, IAuditableHandle newOwner, IReadScope desiredScope,
                ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle mon)
                throws TeamRepositoryException {

            // Locks only the workspace itself; the empty list and nulls request no component,
            // change set or other locks.
            rtc.lock(Collections.singleton(wsHandle), null, null, Collections.EMPTY_LIST, null, null);

            ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(wsHandle, new IComponentHandle[0]);

            validateSyncTimes(syncTimes);

            // The edits below go to a working copy of the latest workspace state, and that copy is
            // what the method returns.
            Workspace copy = (Workspace) rtc.getWorkingCopy(rtc.fetchLatest(wsHandle));
            // Mode 1 with a team-area owner is the state written by the team-area-private branch
            // below, so the read-access context registered for that team area is disabled before
            // the scope changes.
            if (copy.getReadPermissionMode() == 1 && copy.getOwner() != null
                    && copy.getOwner() instanceof ITeamAreaHandle) {
                IProcessServerService pss = (IProcessServerService) rtc.service(IProcessServerService.class);
                pss.disableTeamAreaReadAccessContext((ITeamAreaHandle) copy.getOwner(), computeReadAccessClientNameFor(wsHandle));
            }

            // A team-area-private target needs a context on the new owner, so newOwner must be an
            // ITeamAreaHandle here, or the cast throws ClassCastException.
            if (desiredScope instanceof TeamAreaPrivateScope) {
                IProcessServerService pss = (IProcessServerService) rtc.service(IProcessServerService.class);
                pss.enableTeamAreaReadAccessContext((ITeamAreaHandle) newOwner, computeReadAccessClientNameFor(wsHandle));
            }

            // Old mode and context are captured before the scope branch overwrites them, so the
            // visibility-change test further down can compare old with new.
            final int oldPerms = copy.getReadPermissionMode();
            final UUID oldContext = copy.getCustomContext();
            // The read permission mode is set before the owner
            if (desiredScope instanceof IProcessAreaScope) {
                copy.setReadPermissionMode(0);
                copy.setCustomContext(null);
            } else if (desiredScope instanceof ITeamAreaPrivateScope) {
                copy.setReadPermissionMode(1);
                copy.setCustomContext(null);
            } else if (desiredScope instanceof IPublicScope) {
                copy.setReadPermissionMode(0);
                copy.setCustomContext(ReadAccessUtils.CUSTOM_PUBLIC);
            } else if (desiredScope instanceof IPrivateScope) {
                copy.setReadPermissionMode(0);
                copy.setCustomContext(ReadAccessUtils.CUSTOM_PRIVATE);
            } else if (desiredScope instanceof IContributorDeferringScope) {
                copy.setReadPermissionMode(0);
                copy.setCustomContext(((IContributorDeferringScope) desiredScope).getScope().getItemId());
            } else {
                // A null scope also ends here, because no instanceof test matches null.
                throw new IllegalArgumentException();
            }

            IAuditableHandle oldOwner = copy.getOwner();
            copy.setOwner(newOwner);
            // Property constraints are checked after both the scope and the owner are written, so
            // the combined state is what gets validated.
            ValidationUtils.checkPropertyConstraints(copy);

            // Ensure a post event is raised when the owner changes for streams
            if (copy.isStream() && !oldOwner.sameItemId(newOwner)) {
                ScmChangeEventUtils.notifyPostStreamAttributeModification(rtc, copy, IWorkspace.OWNER_PROPERTY, null);
                // if the project area has changed then raise the extra
                // notification so that interested parties can respond to the change
                ProcessArea prev = (ProcessArea) rtc.fetchLatest(oldOwner);
                ProcessArea curr = (ProcessArea) rtc.fetchLatest(newOwner);
                if (!prev.getProjectArea().sameItemId(curr.getProjectArea())) {
                    ScmChangeEventUtils.notifyPostStreamAttributeModification(rtc, copy, IWorkspace.OWNER_PROPERTY, (IProcessAreaHandle) oldOwner);
                }
            }

            // Ensure a post event is raised when visibility changes
            // (either read-permission mode or the custom context)
            if (copy.isStream()) {
                boolean needEvent;
                // Visibility counts as changed if the mode differs, or if the mode is the same and
                // the context differs. For example, mode 0 with CUSTOM_PRIVATE changed to
                // IPublicScope keeps mode 0 but gets CUSTOM_PUBLIC, so an event is raised. A null
                // context before and after raises none.
                if (oldPerms == copy.getReadPermissionMode()) {
                    if (oldContext == null)
                        needEvent = copy.getCustomContext() != null;
                    else
                        needEvent = !oldContext.equals(copy.getCustomContext());
                } else {
                    needEvent = true;
                }
                if (needEvent) {
                    ScmChangeEventUtils.notifyPostStreamAttributeModification(rtc, copy, IWorkspace.VISIBILITY_PROPERTY, null);
                }
            }


            return copy;
        }

        /**
         * Replaces the description on a working copy and raises a description event when the
         * workspace is a stream. The same description value is accepted as it stands and still
         * raises the event.
         */
        public IWorkspace setWorkspaceDescription(IWorkspaceHandle workspace, String desiredDescription,
                ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor)
                throws TeamRepositoryException {

            // A null handle is rejected before any lock is taken.
            if (workspace == null) {
                throw new TeamRepositoryException(new IllegalArgumentException());
            }

            rtc.lock(Collections.singleton(workspace), null, null, Collections.EMPTY_LIST, null, null);

            ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(workspace, new IComponentHandle[0]);

            validateSyncTimes(syncTimes);

            Workspace copy = (Workspace) rtc.getWorkingCopy(rtc.fetchLatest(workspace));
            copy.setDescription(desiredDescription);

            // Ensure an event is raised when a stream's description changes
            if (copy.isStream()) {
                ScmChangeEventUtils.notifyPostStreamAttributeModification(rtc, copy, IWorkspace.DESCRIPTION_PROPERTY, null);
            }

            return copy;
        }

        /**
         * Always throws; owner changes go through setWorkspaceOwnerAndVisibility.
         */
        public IWorkspace setWorkspaceOwner(IWorkspaceHandle workspace, IAuditableHandle desiredOwner, ISynchronizationTimes[] syncTimes,
                IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
            throw new TeamRepositoryException(new IllegalStateException("This should never be called."));//$NON-NLS-1$
        }

        /**
         * Read-only lookup that takes no lock. It returns null when the component has no entry in
         * the workspace; otherwise it returns the entry's current change set, which may itself be
         * null.
         */
        public IChangeSetHandle getCurrentChangeSet(IWorkspaceHandle workspaceHandle, IComponentHandle componentHandle,
                ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
            validateSyncTimes(syncTimes);

            ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(workspaceHandle, new IComponentHandle[] { componentHandle });

            ComponentEntry entry = WorkspaceUtils.findComponentEntryForComponentInWorkspace(workspaceHandle, componentHandle, rtc);
            if (entry == null)
                return null;

            // The entry is registered as a change-history time dependency with rtc before its
            // value is read.
            rtc.addChangeHistoryTimeDependency(entry);
            return entry.getCurrentChangeSet();
        }

        /**
         * Makes an active change set current for its component in the workspace and returns a
         * refresh of the locked components computed against the caller's currentState.
         */
        public WorkspaceRefreshResult setCurrentChangeSet(IWorkspaceHandle workspaceHandle, IChangeSetHandle changeSetHandle,
                WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor)
                throws TeamRepositoryException {

            if (workspaceHandle == null || changeSetHandle == null) {
                throw new TeamRepositoryException(new IllegalArgumentException());
            }

            // lockComponentsForChangesets takes the locks and returns the components involved;
            // that list also scopes the refresh parameter and the final refresh.
            List<IComponentHandle> components = lockComponentsForChangesets(workspaceHandle, false, changeSetHandle);

            // The refresh parameter is built before the entry changes, so the closing refresh can
            // report what differs from currentState.
            WorkspaceRefreshParameter parm = AbstractScmService.initializeRefreshParameter(workspaceHandle, currentState, components, false, rtc);

            validateSyncTimes(syncTimes);

            // The component is taken from the change set itself, so the caller does not pass it;
            // read access is then checked for that component.
            IComponentHandle component = rtc.fetchLatest(changeSetHandle).getComponent();
            ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(workspaceHandle, new IComponentHandle[] { component });

            // we need to check to see if the change set is active or not
            if (!ItemUtil.itemInCollection(changeSetHandle, ChangeHistoryUtils.activeChangeSetHandles(WorkspaceUtils.fetchChangeHistory(workspaceHandle, component, rtc)))) {
                throw new CompletedChangeSetException(Messages.getString("ScmServiceInternal.13")); //$NON-NLS-1$
            }

            ComponentEntry e = WorkspaceUtils.findComponentEntryForComponentInWorkspace(workspaceHandle, component, rtc);
            if (e == null) {
                ComponentUtils.throwNotInWorkspaceException(component, rtc);
                return null;
            }

            rtc.addChangeHistoryTimeDependency(e);
            e = (ComponentEntry) rtc.getWorkingCopy(e);
            // Advancing the change-history state with getNextTime before assigning the change set
            // marks the entry as changed in rtc.
            e.setChangeHistoryState(ScmTransactionContext.getNextTime(e.getChangeHistoryState()));
            e.setCurrentChangeSet(changeSetHandle);

            return WorkspaceUtils.refresh(workspaceHandle, parm, components, true, rtc);
        }


        /**
         * Clears the current change set of one component and returns a refresh of that component.
         * Clearing an entry that has no current change set still advances its state.
         */
        public WorkspaceRefreshResult unsetCurrentChangeSet(IWorkspaceHandle workspaceHandle, IComponentHandle componentHandle,
                WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor)
                throws TeamRepositoryException {

            if (workspaceHandle == null || componentHandle == null) {
                throw new TeamRepositoryException(new IllegalArgumentException());
            }

            List<IComponentHandle> components = Collections.singletonList(componentHandle);
            // Locks the single component inside the workspace through the workspace-to-components
            // map rather than the workspace as a whole.
            rtc.lock(Collections.EMPTY_LIST, Collections.singletonMap(workspaceHandle, components), null,
                    Collections.EMPTY_LIST, null, null);

            ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(workspaceHandle, new IComponentHandle[] { componentHandle });

            WorkspaceRefreshParameter parm = AbstractScmService.initializeRefreshParameter(workspaceHandle, currentState, components, false, rtc);

            validateSyncTimes(syncTimes);

            // If the component is not in the workspace, the helper raises the not-in-workspace
            // exception.
            ComponentEntry e = WorkspaceUtils.findComponentEntryForComponentInWorkspace(workspaceHandle, componentHandle, rtc);
            if (e == null) {
                ComponentUtils.throwNotInWorkspaceException(componentHandle, rtc);
            }
            rtc.addChangeHistoryTimeDependency(e);
            e = (ComponentEntry) rtc.getWorkingCopy(e);
            // Here the change set is cleared before the state time is advanced, the reverse of
            // setCurrentChangeSet; both writes go to the same working copy.
            e.setCurrentChangeSet(null);
            e.setChangeHistoryState(ScmTransactionContext.getNextTime(e.getChangeHistoryState()));
            return WorkspaceUtils.refresh(workspaceHandle, parm, components, true, rtc);
        }

        /**
         * Both handles are required; the attachment and its working copy are handled entirely by
         * BaselineUtils.addBaselineSet, and that copy is returned.
         */
        public IBaselineSet addBaselineSet(IWorkspaceHandle workspaceHandle, IBaselineSetHandle baselineSet, ISynchronizationTimes[] syncTimes,
                IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
            if (workspaceHandle == null || baselineSet == null) {
                throw new TeamRepositoryException(new IllegalArgumentException());
            }

            validateSyncTimes(syncTimes);

            BaselineSet copy = BaselineUtils.addBaselineSet(workspaceHandle, baselineSet, rtc);
            return copy;
        }

        
        /**
         * Lists the baseline sets owned by a workspace, found with an item query on the owner's
         * item id.
         */
        public IBaselineSetHandle[] getBaselineSets(IWorkspaceHandle handle, ISynchronizationTimes[] syncTimes, 
                IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
            validateSyncTimes(syncTimes);

            ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(handle, new IComponentHandle[0]);

            BaseBaselineSetQueryModel.BaselineSetQueryModel m = BaseBaselineSetQueryModel.BaselineSetQueryModel.ROOT;
            IItemQuery q = (IItemQuery) IItemQuery.FACTORY.newInstance(m);
            q.filter(m.owner().itemId()._eq(q.newUUIDArg()));
            // At most 2048 handles come back; a workspace owning more gets a truncated array.
            q.setResultLimit(2048);
            IItemHandle[] items = QueryUtils.queryItemHandles(rtc, q, new Object[] { handle.getItemId() }, null);

            // no baseline sets found: retrieve the workspace itself
            if (items.length == 0) {
                // An empty result also fetches the workspace through WorkspaceUtils.retrieve, so
                // the workspace handle is resolved even when it owns no baseline set.
                WorkspaceUtils.retrieve(handle, rtc);
            }

            // Copies the query's handles into a typed array in the order the query returned them.
            IBaselineSetHandle[] result = new IBaselineSetHandle[items.length];
            for (int i = 0; i < items.length; i++) {
                result[i] = (IBaselineSetHandle) items[i];
            }
            return result;
        }
        

        /**
         * Removes a baseline set, notifying the workspace's listeners first when it is a stream.
         */
        public void removeBaselineSet(IWorkspaceHandle workspaceHandle, IBaselineSetHandle baselineSet, ISynchronizationTimes[] syncTimes,
                IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
            ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(workspaceHandle, new IComponentHandle[0]);

            validateSyncTimes(syncTimes);

            IWorkspace workspace = null;
            try {
                // A missing workspace is tolerated: workspace stays null, no event is raised and
                // the baseline set is still deleted.
                workspace = rtc.fetchLatest(workspaceHandle);
            } catch (ItemNotFoundException e) {
                // the workspace may no longer exist; the baseline set is removed anyway
            }
            // The baseline set is fetched before deletion so the removal event can carry its
            // state.
            IBaselineSet bs = rtc.fetchLatest(baselineSet);


            // notify listeners of a stream before the baseline set is deleted
            if (workspace != null && workspace.isStream()) {
                ScmChangeEventUtils.notifyPostRemoveBaselineSet(rtc, workspace, bs);
            }

            rtc.delete(baselineSet);
        }

        /**
         * Delegates to IScmItemService; the progress monitor is not passed on.
         */
        public IVersionable fetchState(IVersionableHandle itemStateHandle, String[] properties, IRepositoryProgressMonitorHandle monitor)
                throws TeamRepositoryException {
            return ((IScmItemService) rtc.service(IScmItemService.class)).fetchState(itemStateHandle, properties);
        }

        /**
         * Batch form of fetchState, delegated the same way; result order follows the service's
         * handling of the input array.
         */
        public IVersionable[] fetchStates(IVersionableHandle[] itemStateHandles, String[] properties, IRepositoryProgressMonitorHandle monitor)
                throws TeamRepositoryException {
            return ((IScmItemService) rtc.service(IScmItemService.class)).fetchStates(itemStateHandles, properties);
        }

        /**
         * Resolves the provider to a configuration handle and reads the given versionables from
         * it, passing null rather than the sync times to retrieveItemsFromConfig.
         */
        public IVersionable[] configurationFetch(ServiceConfigurationProvider configProvider, IVersionableHandle[] versionableItemHandles, String[] properties, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor)
                throws TeamRepositoryException {

            validateSyncTimes(syncTimes);

            ConfigurationHandle configHandle = ConfigurationUtils.getConfigurationHandle(rtc, configProvider);
            return retrieveItemsFromConfig(configHandle, versionableItemHandles, properties, null);
        }

        /**
         * configProviders and toFetch are parallel arrays: toFetch[i] lists the handles to read
         * from configProviders[i], so toFetch needs at least as many entries as there are
         * providers. Result i holds the states and item ids for provider i.
         */
        public ComponentizedFetchResult[] configurationBatchFetch(ServiceConfigurationProvider[] configProviders,
                ComponentizedFetchParameter[] toFetch, String[] properties, ISynchronizationTimes[] syncTimes,
                IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
            validateSyncTimes(syncTimes);
            ComponentizedFetchResult[] result = new ComponentizedFetchResult[configProviders.length];
            for (int i = 0; i < configProviders.length; i++) {
                ConfigurationHandle configHandle = ConfigurationUtils.getConfigurationHandle(rtc, configProviders[i]);
                ComponentizedFetchParameter parm = toFetch[i];
                // Unlike configurationFetch, this passes the caller's sync times down to
                // retrieveItemsFromConfig as well.
                Versionable[] items = retrieveItemsFromConfig(configHandle, 
                            (IVersionableHandle[]) parm.getHandles().toArray(new IVersionableHandle[parm.getHandles().size()]), 
                            properties, syncTimes);
                ComponentizedFetchResult r = ScmDtoFactory.eINSTANCE.createComponentizedFetchResult();
                // States and item ids are appended in the same loop, so their lists stay aligned
                // index by index.
                for (Versionable v : items) {
                    r.getStates().add(v);
                    r.getItemIds().add(v.getItemId());
                }
                result[i] = r;
            }
            
            return result;
        }

        /**
         * Returns, for each component in the workspace, the child entries of the
         * root folder of that component's configuration.
         */
        public ComponentizedFolderEntryReport[] configurationBatchChildEntriesForRoot(IWorkspaceHandle workspace,
                ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor)
                throws TeamRepositoryException {        
            validateSyncTimes(syncTimes);           
            
            // Keyed by component item id, so each component gets at most one configuration and one
            // report.
            final Map<UUID,ConfigurationHandle> componentIdToConfigurationMap = new HashMap<UUID, ConfigurationHandle>();
            
            WorkspaceUtils.forEachWorkspaceComponentEntry(workspace, false, true, rtc, new WorkspaceUtils.IVisitComponentEntry() {
                public boolean visit(ComponentEntry wce, Component component, ChangeHistory changeHistory) throws TeamRepositoryException {
                    // Each visited entry is recorded as a configuration time dependency before its
                    // configuration is looked up; returning true lets the visit go on to the next
                    // entry.
                    rtc.addConfigurationTimeDependency(wce);
                    componentIdToConfigurationMap.put(wce.getComponent().getItemId(), rtc.getConfigForChangeHistory(changeHistory));
                    return true;
                }
            });
                  
            // Reports follow HashMap iteration order, not workspace order, so callers identify
            // each report through its component handle.
            int i = 0;
            int size = componentIdToConfigurationMap.size();
            ComponentizedFolderEntryReport[] result = new ComponentizedFolderEntryReport[size];
            for (Map.Entry<UUID, ConfigurationHandle> entry : componentIdToConfigurationMap.entrySet()) {
                ComponentizedFolderEntryReport perComp = ScmDtoFactory.eINSTANCE.createComponentizedFolderEntryReport();
                // A handle is rebuilt from the stored id with a null state id, so it names the
                // component without a particular state.
                perComp.setComponent((IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(entry.getKey(), null));
                
                ConfigurationHandle configHandle = entry.getValue();
                IFolderHandle root = getRootFolderFromConfig(configHandle);
                // The child-entry lookup is given a single root, so element 0 of its result is
                // that root's report.
                FolderEntryReport folderEntryReport = internalBasicChildEntries(configHandle, Collections.singletonList(root))[0];
                perComp.setReport(folderEntryReport);
                result[i++] = perComp;
            }
            return result;
        }

        /**
         * Resolves the configuration's root folder handle and then fetches its full state with the
         * requested properties.
         */
        public IFolder configurationRootFolder(ServiceConfigurationProvider configProvider,
                String[] properties, ISynchronizationTimes[] syncTimes,
                IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {            
            validateSyncTimes(syncTimes);
            IFolderHandle pickList = configurationRootFolderHandle(configProvider, null, null);
            return (IFolder)this.fetchState(pickList, properties, null);
        }

        /**
         * Resolves both the configuration and its change history from the same provider, then runs
         * DetermineAncestorHintsOperation for the given handles and returns its reports.
         */
        public IAncestorReport[] configurationDetermineAncestorsInHistory(ServiceConfigurationProvider configProvider, IVersionableHandle[] handles,
                ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
            validateSyncTimes(syncTimes);
            ConfigurationHandle configHandle = ConfigurationUtils.getConfigurationHandle(rtc,configProvider);
            ChangeHistoryHandle historyHandle = DetermineAncestorHintsOperation.getHistoryHandle(rtc, configProvider);
            DetermineAncestorHintsOperation op = new DetermineAncestorHintsOperation(rtc, configHandle, historyHandle, handles);
            // The caller's progress monitor is handed to the operation.
            return op.run(monitor);
        }
     
      
    }
