/*
 * Implements server-side SCM service calls: changing a component's owner and read visibility,
 * finding a child by name in a configuration, consolidated change-set reports, current patch
 * operations, and paging and editing a component's accept queue. Most methods build an operation,
 * report generator or helper around the shared transaction context rtc and run it against the
 * caller's monitor handle. setComponentOwnerAndVisibility edits a working copy of the component's
 * owner record, updates team-area read access contexts through the process service, and then
 * creates change events for the new and old process areas. Accept queue paging uses the component
 * entry's accept queue state as a stamp that is carried in the page descriptor between calls.
 * Three permission methods and getLineDelimiterHandling throw UnsupportedOperationException.
 */
package com.ibm.team.scm.service.internal;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IChangeSetSource;
import com.ibm.team.scm.common.IChangeSetSourcesPage;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.ICurrentPatch;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IPageDescriptor;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IRepositoryProgressMonitorHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IConsolidatedChangeSetsPathReport;
import com.ibm.team.scm.common.dto.IConsolidatedChangesReport;
import com.ibm.team.scm.common.dto.ICurrentPatchOperationDescriptor;
import com.ibm.team.scm.common.dto.IPagedFetchDescriptor;
import com.ibm.team.scm.common.dto.IPermissionContextProvider;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.dto.IVersionablePermissionsReport;
import com.ibm.team.scm.common.internal.Component;
import com.ibm.team.scm.common.internal.ComponentOwner;
import com.ibm.team.scm.common.internal.ComponentOwnerHandle;
import com.ibm.team.scm.common.internal.ConfigurationHandle;
import com.ibm.team.scm.common.internal.StateSelection;
import com.ibm.team.scm.common.internal.VersionableHandle;
import com.ibm.team.scm.common.internal.dto.ContributorDeferringScope;
import com.ibm.team.scm.common.internal.dto.PrivateScope;
import com.ibm.team.scm.common.internal.dto.ProcessAreaScope;
import com.ibm.team.scm.common.internal.dto.PublicScope;
import com.ibm.team.scm.common.internal.dto.ServiceConfigurationProvider;
import com.ibm.team.scm.common.internal.dto.TeamAreaPrivateScope;
import com.ibm.team.scm.common.internal.dto.WorkspaceItemListResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceOperationResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.WorkspaceUpdateReportResult;
import com.ibm.team.scm.common.internal.dto2.ChangeSetSourcesPage;
import com.ibm.team.scm.common.internal.dto2.LineDelimiterHandling;
import com.ibm.team.scm.common.internal.dto2.ScmDto2Factory;
import com.ibm.team.scm.common.internal.dto2.impl.PageDescriptorImpl;
import com.ibm.team.scm.common.internal.util.SCMItemUtil;
import com.ibm.team.scm.common.internal.util.ValidationUtils;
import com.ibm.team.scm.service.internal.db.metadata.patch.AcceptQueueHelper;
import com.ibm.team.scm.service.internal.patch.AbortCurrentPatchOperation;
import com.ibm.team.scm.service.internal.patch.CompleteCurrentPatchOperation;
import com.ibm.team.scm.service.internal.patch.FetchCurrentPatchesOperation;
import com.ibm.team.scm.service.internal.patch.ProcessAcceptQueueOperation;
import com.ibm.team.scm.service.internal.patch.RemoveChangeSetLinksOperation;
import com.ibm.team.scm.service.internal.patch.UpdateCurrentPatchOperation;
import com.ibm.team.scm.service.internal.permissions.ReadAccessUtils;
import com.ibm.team.scm.service.internal.utils.AcceptQueueServiceHelper;
import com.ibm.team.scm.service.internal.utils.CompatibilityUtil;
import com.ibm.team.scm.service.internal.utils.ComponentUtils;
import com.ibm.team.scm.service.internal.utils.ConfigurationUtils;
import com.ibm.team.scm.service.internal.utils.ScmChangeEventUtils;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Serves both IScmService and IScmFsService; every repository read, write, service lookup and
 * cancellation check below goes through the single rtc context.
 */
public class ScmServiceInternal implements IScmService, IScmFsService {

    /**
     * Maps a read scope to the read permission mode stored on the component owner.
     * Only the team area private scope uses mode 1; all other known scopes use mode 0.
     */
    private static int findReadPermissionModeFor(IReadScope scope) throws TeamRepositoryException {
       // Tested in order; the first matching type decides the result. For example, a
       // TeamAreaPrivateScope fails the four earlier tests and returns 1, while a PublicScope
       // returns 0 at the second test.
       if(scope instanceof PrivateScope) {
           return 0;
       }

       if(scope instanceof PublicScope) {
           return 0;
       }

       if(scope instanceof ContributorDeferringScope) {
           return 0;
       }

       if(scope instanceof ProcessAreaScope) {
           return 0;
       }

       if(scope instanceof TeamAreaPrivateScope) {
           return 1;
       }

       // Any other IReadScope implementation ends here as a checked TeamRepositoryException
       // wrapping an IllegalArgumentException. A null scope fails every instanceof test, so
       // getClass() raises a NullPointerException at this point instead.
       throw new TeamRepositoryException(new IllegalArgumentException("Unknown scope: " + scope.getClass().getName()));
    }


     /**
     * @see IScmService#setComponentOwnerAndVisibility(IComponentHandle, com.ibm.team.repository.common.IAuditableHandle, IReadScope, ISynchronizationTimes[], IRepositoryProgressMonitorHandle)
     */
    public IComponent setComponentOwnerAndVisibility(IComponentHandle componentHandle,
                                                     IAuditableHandle newOwnerHandle,
                                                     IReadScope newScope,
                                                     ISynchronizationTimes[] syncTimes,
                                                     IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
       // Sync times are validated before anything is fetched or changed, so invalid input fails
       // with no side effects.
       validateSyncTimes(syncTimes);

       // The read check fails before any change if the caller cannot read the component; the
       // returned Component supplies the name used in the event summaries.
       Component component = ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(componentHandle);
       ComponentOwnerHandle coHandle = ComponentUtils.findOwner( componentHandle, rtc);
       // Edits are made on a working copy of the latest owner record, not on the fetched shared
       // item.
       ComponentOwner workingCopy = (ComponentOwner) rtc.getWorkingCopy( rtc.fetchLatest(coHandle));

       // The old owner must be captured before it is overwritten, because it decides both the
       // context that is disabled and the old process area that receives an event.
       IAuditableHandle oldOwner = workingCopy.getOwner();
       workingCopy.setOwner(newOwnerHandle);
       // An unrecognised scope throws here, after the owner has been changed on the working copy
       // only.
       workingCopy.setReadPermissionMode( findReadPermissionModeFor( newScope));

       // if the new setting is a team area shared scope and the old owner was a team area,
       //  make sure that the old team area scope context is disabled.
       if ((workingCopy.getReadPermissionMode() == 1)
            && (workingCopy.getOwner() != null)) {
          // Runs before the enable call below. If the old and new owner are the same team area,
          // the enable call is therefore the last one applied to that context.
          if (oldOwner instanceof ITeamAreaHandle) {
             IProcessServerService pss = (IProcessServerService) rtc.service(IProcessServerService.class);
             pss.disableTeamAreaReadAccessContext( (ITeamAreaHandle) oldOwner, computeReadAccessClientNameFor( componentHandle));
          }
       }

       // if the input setting is a team area scope,
       //  make sure that the team area scope context is created/updated.
       if (newScope instanceof TeamAreaPrivateScope) {
          IProcessServerService pss = (IProcessServerService) rtc.service(IProcessServerService.class);
          // The cast requires the new owner to be a team area whenever the scope is
          // TeamAreaPrivateScope; any other handle type fails with ClassCastException. The context
          // is named by computeReadAccessClientNameFor, which is also used by the disable call
          // above.
          pss.enableTeamAreaReadAccessContext( (ITeamAreaHandle) newOwnerHandle, computeReadAccessClientNameFor( componentHandle));
       }

       // store the scope id as custom context
       if (newScope instanceof PublicScope) {
          workingCopy.setCustomContext( ReadAccessUtils.CUSTOM_PUBLIC);
       } else if (newScope instanceof PrivateScope) {
          workingCopy.setCustomContext( ReadAccessUtils.CUSTOM_PRIVATE);
       } else if (newScope instanceof ContributorDeferringScope) {
          // A contributor-deferring scope stores the item id of the scope it wraps, rather than a
          // fixed marker.
          workingCopy.setCustomContext( ((ContributorDeferringScope) newScope).getScope().getItemId());
       } else {
          // ProcessAreaScope and TeamAreaPrivateScope fall through to here, and any earlier custom
          // context is cleared.
          workingCopy.setCustomContext( null);
       }

       // Constraints are checked only after every field of the working copy has been set.
       ValidationUtils.checkPropertyConstraints(workingCopy);

       // This is the last cancellation point; a cancel after this check still lets the change
       // events below be created.
       rtc.checkCancelled(monitor);

       //Send change event
       if (newOwnerHandle instanceof IProcessAreaHandle) {
          // The new owner is fetched as a process area so that its name and its project area are
          // available for the event.
          IProcessArea pa = (IProcessArea) rtc.fetchLatest(newOwnerHandle);
          // Each name is sanitized before it is bound into message key 18, and the result is
          // truncated to fit the change event title property.
          String summary = ValidationUtils.truncate(IChangeEvent.ITEM_TYPE, IChangeEvent.TITLE_PROPERTY,
                NLS.bind(Messages.getString("ScmServiceInternal.18"), //$NON-NLS-1$
                             new Object[] { sanitize(rtc.getLoggedInContributor().getName()),
                                            sanitize(component.getName()),
                                            sanitize(pa.getName()) },
                             new Object[] {}));
          // The first event goes to the new owner's process area.
          ScmChangeEventUtils.createChangeEvent(rtc, component,  "com.ibm.team.scm.eventCategory.component.owner", //$NON-NLS-1$
                summary, summary, pa, 15724800000L, null, null);
          try {
            // The old owner gets its own event only if it was a process area in a different
            // project area. A move between two team areas in one project therefore creates one
            // event, not two.
            IProcessArea oldPa = (oldOwner instanceof IProcessAreaHandle)? (IProcessArea) rtc.fetchLatest(oldOwner) : null;
            if (oldPa != null && !oldPa.getProjectArea().sameItemId(pa.getProjectArea())) { // only when the project area changed
              ScmChangeEventUtils.createChangeEvent(rtc, component,  "com.ibm.team.scm.eventCategory.component.owner", //$NON-NLS-1$
                  summary, summary, oldPa, 15724800000L, null, null);
            }
          }
          catch (TeamRepositoryException e) {
            // ignore; the old process area could not be fetched
          }
       }
       else {
          // The new owner is not a process area, so only the old process area, if there was one,
          // receives an event, built from message key 37. A move from a contributor to a
          // contributor creates no event.
          try {
            IProcessArea oldPa = (oldOwner instanceof IProcessAreaHandle)? (IProcessArea) rtc.fetchLatest(oldOwner) : null;
            if (oldPa != null) {
               String summary = ValidationUtils.truncate(IChangeEvent.ITEM_TYPE, IChangeEvent.TITLE_PROPERTY,
                     NLS.bind(Messages.getString("ScmServiceInternal.37"), //$NON-NLS-1$
                                  new Object[] { sanitize(rtc.getLoggedInContributor().getName()),
                                                 sanitize(component.getName()),
                                                 sanitize(oldPa.getName()) },
                                  new Object[] {}));
               ScmChangeEventUtils.createChangeEvent(rtc, component,  "com.ibm.team.scm.eventCategory.component.owner", //$NON-NLS-1$
                     summary, summary, oldPa, 15724800000L, null, null);
            }
          }
          catch (TeamRepositoryException e) {
            // ignore; the old process area could not be fetched
          }
       }

       // Returns the Component from the read check; the owner and scope were set on the
       // ComponentOwner working copy, not on this object.
       return component;
    }

    public void setPermissions(IVersionableHandle[] versionables, IComponentHandle componentHandle,
            IPermissionContextProvider contextProvider, ISynchronizationTimes[] syncTimes,
            IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
       // No permission setting is provided by this service; every call throws.
       throw new UnsupportedOperationException();
    }

    public void configurationSetSubtreePermissions(
            ServiceConfigurationProvider configurationProvider, IVersionableHandle[] versionables,
            IPermissionContextProvider contextProvider, ISynchronizationTimes[] syncTimes,
            IRepositoryProgressMonitorHandle monitor)
            throws TeamRepositoryException {
       throw new UnsupportedOperationException();
    }

    public IVersionablePermissionsReport[] getPermissions(
            IVersionableHandle[] versionables, IComponentHandle componentHandle,
            IRepositoryProgressMonitorHandle monitor)
            throws TeamRepositoryException {
       throw new UnsupportedOperationException();
    }

    /**
     * Reads the state selections for the children of parentFolder in the configuration and scans
     * them in order. The first name that matches exactly by equals wins. The result carries the
     * selection's item and state id, and null is returned when no child has that name.
     */
    public IVersionableHandle trustedGetChildByName(
        ConfigurationHandle configuration,
        IFolderHandle parentFolder,
        String name)
        throws TeamRepositoryException {

        Collection<StateSelection> selections = ConfigurationUtils.internalRetrieveChildStateSelectionsFromConfig(configuration, Collections.singletonList(parentFolder), rtc);
        for (StateSelection selection: selections) {
            if (selection.getName().equals(name)) {
                VersionableHandle h = SCMItemUtil.newVersionableHandle(selection.getItem(), false);
                h.setStateId(selection.getState());
                CompatibilityUtil.checkItems(new IVersionableHandle[] { h });
                return h;
            }
        }
        return null;
    }

    public IConsolidatedChangesReport getConsolidatedChanges(IChangeSetHandle[] changeSetHandles,
                                                             IPagedFetchDescriptor pageDescriptor,
                                                             IRepositoryProgressMonitorHandle monitor)
                                                                       throws TeamRepositoryException {
        // A new generator is created for each call, so no report state is kept between calls.
        return new ConsolidatedChangeSetsReportGenerator().getConsolidatedChanges(rtc, changeSetHandles, pageDescriptor, monitor);
    }

    public IConsolidatedChangeSetsPathReport calculateParentPaths(IContextHandle contextHandle,
                                                                  IChangeSetHandle[] changeSets,
                                                                  UUID[] parentIds,
                                                                  IVersionableHandle[] changedItems,
                                                                  IRepositoryProgressMonitorHandle monitorHandle)
                                                                                              throws TeamRepositoryException {
        // The context may be null or a workspace; any other context type is rejected with
        // IllegalArgumentException.
        if(contextHandle != null && !(contextHandle instanceof IWorkspaceHandle)) {
            throw new IllegalArgumentException();
        }

        // With a null context both the workspace and the component list passed to the generator
        // are null; otherwise the workspace's components are looked up first.
        IComponentHandle[] components = contextHandle != null ? getComponentsForWorkspace((IWorkspaceHandle) contextHandle, null) : null;
        return new ConsolidatedChangeSetsReportGenerator().calculateParentPaths(
                 rtc, (IWorkspaceHandle) contextHandle, components, changeSets, parentIds, changedItems, monitorHandle);
    }

    public ICurrentPatch[] getCurrentPatches(IWorkspaceHandle workspace, IComponentHandle[] components, IRepositoryProgressMonitorHandle monitorHandle) throws TeamRepositoryException {
        // Fetches the current patches of the given components in the workspace by running a
        // dedicated operation.
        FetchCurrentPatchesOperation op = new FetchCurrentPatchesOperation(rtc, workspace, components);
        return op.run(monitorHandle);
    }

    public WorkspaceUpdateReportResult applyCurrentPatchOperations(IWorkspaceHandle workspaceHandle, IComponentHandle component, ICurrentPatchOperationDescriptor[] operations,
            WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitorHandle)
                    throws TeamRepositoryException {
        UpdateCurrentPatchOperation op = new UpdateCurrentPatchOperation(rtc, workspaceHandle, component, operations, currentState, syncTimes);
        // The operation's result is cast to WorkspaceUpdateReportResult. The same construct, run
        // and cast pattern is repeated by the patch and accept-queue methods that follow.
        return (WorkspaceUpdateReportResult) op.run(monitorHandle);
    }

    public WorkspaceUpdateReportResult abortCurrentPatches(IWorkspaceHandle workspaceHandle, IComponentHandle[] componentHandles, int flags, WorkspaceRefreshParameter currentState,
            ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitorHandle) throws TeamRepositoryException {
        AbortCurrentPatchOperation op = new AbortCurrentPatchOperation(rtc, workspaceHandle, componentHandles, flags, currentState, syncTimes);
        return (WorkspaceUpdateReportResult) op.run(monitorHandle);
    }

    public WorkspaceItemListResult completeCurrentPatch(IWorkspaceHandle workspaceHandle, IComponentHandle component, int flags, WorkspaceRefreshParameter currentState,
            ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitorHandle) throws TeamRepositoryException {
        CompleteCurrentPatchOperation op = new CompleteCurrentPatchOperation(rtc, workspaceHandle, component, flags, currentState, syncTimes);
        return (WorkspaceItemListResult) op.run(monitorHandle);
    }

    public WorkspaceItemListResult removeChangeSetLinks(IChangeSetHandle[] changeSets, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitorHandle)
            throws TeamRepositoryException {
        // The operation is built from rtc and the change sets only; the monitor handle is used
        // when it runs.
        RemoveChangeSetLinksOperation op = new RemoveChangeSetLinksOperation(rtc, changeSets);
        return (WorkspaceItemListResult) op.run(monitorHandle);
    }

    public WorkspaceUpdateReportResult processAcceptQueue(IWorkspaceHandle workspaceHandle, IComponentHandle component, int flags, WorkspaceRefreshParameter currentState,
            ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitorHandle) throws TeamRepositoryException {
        ProcessAcceptQueueOperation op = new ProcessAcceptQueueOperation(rtc, workspaceHandle, component, flags, currentState, syncTimes);
        return (WorkspaceUpdateReportResult) op.run(monitorHandle);
    }

    public IChangeSetSourcesPage fetchAcceptQueue(IPageDescriptor pageDescriptorParam,
                                                                IRepositoryProgressMonitorHandle monitorHandle)
                                                                                              throws TeamRepositoryException {
        // The descriptor must be a PageDescriptorImpl, because the method reads its workspace and
        // component and writes paging state back into it.
        PageDescriptorImpl pageDescriptor = (PageDescriptorImpl) pageDescriptorParam;
        IWorkspaceHandle workspace = pageDescriptor.getWorkspace();
        IComponentHandle component = pageDescriptor.getComponent();

        // The component entry's accept queue state serves as a stamp of the queue's contents for
        // this paging session.
        long currentSyncTime = getComponentEntry(workspace, component, monitorHandle).getAcceptQueueState();

        // A sync time of 0 marks a first fetch, which records the current stamp. A later page must
        // carry that same stamp: if a session started at stamp 7 and the queue has since moved to
        // 8, the next page throws StaleDataException, and the caller must start again with a new
        // descriptor.
        if(pageDescriptor.getSyncTime() == 0) {
            pageDescriptor.setSyncTime(currentSyncTime);
        } else if(pageDescriptor.getSyncTime() != currentSyncTime) {
            throw new StaleDataException("The pending change sets list for the component has changed since the last fetch.  Perform a fetch with a new IPageDescriptor.");
        }

        AcceptQueueHelper helper = new AcceptQueueHelper(rtc);
        // Reads at most maxPageSize pending ports, starting at the descriptor's start index,
        // together with the queue's total size.
        AcceptQueueHelper.PendingPortFetchResult fetchResult = helper.fetchPendingPorts(workspace.getItemId(), component.getItemId(), pageDescriptor.getStartIndex(), pageDescriptor.getMaxPageSize());

        List<IChangeSetSource>pendingPorts = fetchResult.getSources();

        ChangeSetSourcesPage result = ScmDto2Factory.eINSTANCE.createChangeSetSourcesPage();
        result.getChangeSetSources().addAll(pendingPorts);
        // The start index advances by the number of entries actually returned. For example, start
        // 0 with 25 returned leaves 25 for the next call, and a short last page advances only by
        // its own count.
        pageDescriptor.setStartIndex(pageDescriptor.getStartIndex() + pendingPorts.size());
        // The total size is set only once, so later pages keep the total reported by the first
        // fetch.
        if(!pageDescriptor.isSetTotalSize()) {
            pageDescriptor.setTotalSize(fetchResult.getTotalSize());
        }
        // The same descriptor object is returned with the page, so the caller passes it back
        // unchanged to fetch the next page.
        result.setPageDescriptor(pageDescriptor);

        return result;
    }

    public WorkspaceOperationResult removeAcceptQueueEntries(IWorkspaceHandle workspace, IComponentHandle component, UUID[] itemIds,
            WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes,
            IRepositoryProgressMonitorHandle monitorHandle) throws TeamRepositoryException {

        AcceptQueueServiceHelper serviceHelper = new AcceptQueueServiceHelper(rtc, workspace, component, currentState, syncTimes);
        // The component is locked before the pending ports are deleted.
        serviceHelper.lockComponent();
        serviceHelper.getDatabaseHelper().deletePendingPorts(workspace.getItemId(), component.getItemId(), itemIds);
        // The state update receives the negated id count, so removing three ids passes -3.
        serviceHelper.updateComponentState(itemIds.length * -1);

        return serviceHelper.getWorkspaceOperationResult();
    }

    public WorkspaceOperationResult reorderAcceptQueueEntries(IWorkspaceHandle workspace, IComponentHandle component, UUID[] sourceIds, UUID targetId,
            WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes,
            IRepositoryProgressMonitorHandle monitorHandle) throws TeamRepositoryException {

        AcceptQueueServiceHelper serviceHelper = new AcceptQueueServiceHelper(rtc, workspace, component, currentState, syncTimes);
        serviceHelper.lockComponent();
        serviceHelper.getDatabaseHelper().movePendingPorts(workspace.getItemId(), component.getItemId(), sourceIds, targetId);
        // A reorder passes a delta of 0, where removal passes the negated id count.
        serviceHelper.updateComponentState(0L);

        return serviceHelper.getWorkspaceOperationResult();
    }


    public LineDelimiterHandling getLineDelimiterHandling(IComponentHandle component, IRepositoryProgressMonitor monitor) {
        // Always throws; this service does not report line delimiter handling.
        throw new UnsupportedOperationException();
    }

    /**
     * The shared transaction context used by every method of this class for fetches, working
     * copies, service lookups and cancellation checks.
     */
    private final ScmTransactionContext rtc;

}
