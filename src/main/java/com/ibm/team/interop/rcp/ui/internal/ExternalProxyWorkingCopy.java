/*
 * Keeps a client-side view of one interop external proxy: the proxy itself, its linked repository
 * item, the proxies that block it in each direction, its external URI, its sync rule and, when
 * requested, its external and linked-item state with reference properties resolved into items or
 * proxies. doRevert is the single refresh routine. One constructor, revert(mode) and
 * deleteExternalProxy call it directly, and the background jobs call it after each admin-client
 * synchronization. Every job reads and writes the same f-fields with no locking, and
 * setValid(false) marks the copy stale until a refresh finishes. After each successful fetch a
 * change listener is registered on the proxy, and any change it reports schedules another
 * background refresh.
 */
package com.ibm.team.interop.rcp.ui.internal;

import com.ibm.team.interop.client.admin.IItemConnectorAdminClient;
import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.IExternalProxy.SynchronizationStatus;
import com.ibm.team.interop.common.IExternalProxyHandle;
import com.ibm.team.interop.common.IExternalState;
import com.ibm.team.interop.common.IPropertyMapping;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.ISyncRuleHandle;
import com.ibm.team.interop.common.InteropFactory;
import com.ibm.team.interop.common.dto.IManagerInfoDTO;
import com.ibm.team.interop.common.dto.IPropertyInfoDTO;
import com.ibm.team.interop.common.dto.ITypeInfoDTO;
import com.ibm.team.interop.rcp.ui.InteropRcpUiPlugin;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.workingcopy.AbstractWorkingCopy;
import com.ibm.team.repository.rcp.ui.workingcopy.SaveConflictException;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;

/**
 * The save methods do nothing, so the proxy is never changed by saving; all changes go through
 * admin-client calls in the jobs, which then rebuild the fetched state.
 */
public class ExternalProxyWorkingCopy extends AbstractWorkingCopy {

    /**
     * FULL clears every fetched field and refetches everything, including the sync rule and the
     * external and linked-item state. LINKS keeps earlier values and refetches only the blockers,
     * the URI and the linked item.
     */
    public enum RevertMode {FULL, LINKS}

    /**
     * A single job instance is reused for every call to synchronizeBothDirections, and that method
     * returns it so callers can join it.
     */
    private final Job fSynchBothDirections = newSynchBothDirectionsJob();

    /**
     * Shared by revert(IProgressMonitor) and the change listener; getName joins it so that it
     * reads the state after an in-flight refresh.
     */
    private final RevertJob fRevertJob = new RevertJob();

    /**
     * Runs incoming synchronization for the current proxy and then rebuilds the whole working copy
     * from the repository.
     */
    private final Job fSynchronizeIncoming = new Job(Messages.ExternalProxyWorkingCopy_INCOMING_SYNC_JOB_NAME) {
        @Override
        protected IStatus run(IProgressMonitor monitor) {
            try {
                // fExternalState is only set by a FULL refresh with fResolveState true and a sync
                // rule present, so in any other setup this job cancels without contacting the
                // server.
                if (fProxy == null || fExternalState == null) return Status.CANCEL_STATUS;
                // The proxy returned by the server replaces fProxy before the refresh, so
                // refreshLinkedItem and doRevert work with the updated proxy.
                fProxy = adminClient().synchronizeIncomingAndWait(fProxy, null, null, null, monitor);
                refreshLinkedItem(monitor);
                doRevert(RevertMode.FULL, monitor);
            } catch (NotLoggedInException e) {
            } catch (TeamRepositoryException e) {
                // A NotLoggedInException is swallowed and the job reports OK; any other repository
                // failure becomes the job's error status.
                return StatusUtil.newStatus(this, e);
            }
            return Status.OK_STATUS;
        }
    };

    private final Job fSynchronizeOutgoing = new Job(Messages.ExternalProxyWorkingCopy_OUTGOING_SYNC_JOB_NAME) {
        @Override
        protected IStatus run(IProgressMonitor monitor) {
            try {
                // Outgoing synchronization is keyed by the linked item rather than the proxy, so a
                // proxy with no linked item cancels the job.
                if (fProxy == null || fLinkedItemHandle == null) return Status.CANCEL_STATUS;
                fProxy = adminClient().synchronizeOutgoingAndWait(fLinkedItemHandle, null, null, monitor);
                refreshLinkedItem(monitor);
                doRevert(RevertMode.FULL, monitor);
            } catch (NotLoggedInException e) {
            } catch (TeamRepositoryException e) {
                return StatusUtil.newStatus(this, e);
            }
            return Status.OK_STATUS;
        }
    };

    /**
     * Resolves a conflict in favour of the external side by passing the current external state,
     * with the linked item as base, to incoming synchronization.
     */
    private final Job fSetExternalStateMerged = new Job(Messages.ExternalProxyWorkingCopy_ACCEPT_EXTERNAL_STATE_JOB_NAME) {
        @Override
        protected IStatus run(IProgressMonitor monitor) {
            try {
                if (fProxy == null || fExternalState == null || fLinkedItemHandle == null) return Status.CANCEL_STATUS;
                // The base item stays null when the linked handle is not an IAuditableHandle, and
                // the call then runs without a base.
                IAuditableHandle baseItem = null;
                if (fLinkedItemHandle instanceof IAuditableHandle) {
                    baseItem = (IAuditableHandle) fLinkedItemHandle;
                }
                fProxy = adminClient().synchronizeIncomingAndWait(fProxy, fExternalState, baseItem, null, monitor);
                refreshLinkedItem(monitor);
                doRevert(RevertMode.FULL, monitor);
            } catch (NotLoggedInException e) {
            } catch (TeamRepositoryException e) {
                return StatusUtil.newStatus(this, e);
            }
            return Status.OK_STATUS;
        }
    };

    /**
     * Resolves a conflict in favour of the repository item by passing the current external state
     * to outgoing synchronization for the linked item.
     */
    private final Job fSetItemStateMerged = new Job(Messages.ExternalProxyWorkingCopy_ACCEPT_ITEM_STATE_JOB_NAME) {
        @Override
        protected IStatus run(IProgressMonitor monitor) {
            try {
                if (fProxy == null || fExternalState == null || fLinkedItemHandle == null) return Status.CANCEL_STATUS;
                fProxy = adminClient().synchronizeOutgoingAndWait(fLinkedItemHandle, fExternalState, null, monitor);
                refreshLinkedItem(monitor);
                doRevert(RevertMode.FULL, monitor);
            } catch (NotLoggedInException e) {
            } catch (TeamRepositoryException e) {
                return StatusUtil.newStatus(this, e);
            }
            return Status.OK_STATUS;
        }
    };

    /**
     * Registered on the fetched proxy by registerSharedItemListener; each reported event marks the
     * copy stale and schedules a background full refresh.
     */
    private ISharedItemChangeListener fProxyChangeListener = new ISharedItemChangeListener() {
        @Override
        public void itemsChanged(List events) {
            for (Iterator iterator = events.iterator(); iterator.hasNext(); ) {
                ISharedItemChangeEvent event = (ISharedItemChangeEvent) iterator.next();
                IItem item = event.getSharedItem();
                if (item instanceof IExternalProxy) {
                    // A null after-state means the proxy was deleted. The listener is removed
                    // first, while fRepository is still set, and clearing fItemId makes the
                    // scheduled refresh take the branch that builds an empty proxy.
                    if (event.getAfterState() == null) {
                        // deleted
                        unregisterSharedItemListener();
                        fRepository = null;
                        fItemId = null;
                    }
                }
                // This runs for every event in the list, not only proxy events, and every pass
                // schedules the same RevertJob instance.
                ExternalProxyWorkingCopy.this.setValid(false);
                // A system job is hidden from the normal progress views, so refreshes triggered by
                // changes happen silently.
                fRevertJob.setSystem(true);
                fRevertJob.schedule();
            }
        }
    };

    /**
     * Runs a FULL doRevert in the background; a NotLoggedInException is swallowed and other
     * repository failures become the job's error status.
     */
    private class RevertJob extends Job
    {
        RevertJob() {
            super(Messages.ExternalProxyWorkingCopy_FETCHING_STATE_JOB_NAME);
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            try {
                doRevert(RevertMode.FULL, monitor);
            } catch (NotLoggedInException e) {
            } catch (TeamRepositoryException e) {
                return StatusUtil.newStatus(this, e);
            }
            return Status.OK_STATUS;
        }
    }

    /**
     * Joins a type's namespace URI and its name when building the qualified type name in
     * getItemPropertyDipslayNamesMap.
     */
    private static final String DOT = "."; //$NON-NLS-1$

    /**
     * Display text for each synchronization status, filled once in the static block; a status with
     * no entry yields null from get.
     */
    private static EnumMap<SynchronizationStatus, String> SYNC_STATUS_TEXT =
            new EnumMap<SynchronizationStatus, String>(SynchronizationStatus.class);

    static {
        SYNC_STATUS_TEXT.put(SynchronizationStatus.CONFLICT,      Messages.ExternalProxyWorkingCopy_SYNC_STATUS_CONFLICT);
        SYNC_STATUS_TEXT.put(SynchronizationStatus.CYCLE,         Messages.ExternalProxyWorkingCopy_SYNC_STATUS_CYCLE);
        SYNC_STATUS_TEXT.put(SynchronizationStatus.INCOMING_ERROR,Messages.ExternalProxyWorkingCopy_SYNC_STATUS_INCOMING_ERROR);
        SYNC_STATUS_TEXT.put(SynchronizationStatus.OK,            Messages.ExternalProxyWorkingCopy_SYNC_STATUS_OK);
        SYNC_STATUS_TEXT.put(SynchronizationStatus.OUTGOING_ERROR,Messages.ExternalProxyWorkingCopy_SYNC_STATUS_OUTGOING_ERROR);
        SYNC_STATUS_TEXT.put(SynchronizationStatus.PENDING,       Messages.ExternalProxyWorkingCopy_SYNC_STATUS_PENDING);
        SYNC_STATUS_TEXT.put(SynchronizationStatus.UNINITIALIZED, Messages.ExternalProxyWorkingCopy_SYNC_STATUS_UNITIALIZED);
    }

    /**
     * Set lazily by adminClient() and reused for every later admin call.
     */
    private IItemConnectorAdminClient fAdminClient;

    /**
     * fRepository and fItemId identify the proxy to fetch; the deletion paths set both to null so
     * that the next refresh builds an empty proxy.
     */
    private ITeamRepository fRepository;
    private UUID fItemId;
    /**
     * When true, a FULL refresh also fetches the external state, the linked item's state and the
     * property display names; without it those fields stay null.
     */
    private boolean fResolveState;

    private IExternalProxy fProxy;
    private IExternalState fExternalState;
    /**
     * A copy of the external state in which reference properties hold a resolved IExternalProxy or
     * a list of them in place of the raw URI string.
     */
    private Map<String, Object> fExternalProperties;
    private IItemHandle fLinkedItemHandle;
    /**
     * fLinkedItemProperties is resolved like fExternalProperties, with referenced repository
     * items; fLinkedItemRawProperties is the map as returned by the admin client.
     */
    private Map<String, Object> fLinkedItemProperties;
    private Map<String, Object> fLinkedItemRawProperties;
    private Map<String, String> fLinkedItemPropertiesDisplayNames;
    /**
     * The exception thrown while fetching the linked item's full state; while it is set, the
     * linked handle stays unresolved and no item state is fetched.
     */
    private Exception fLinkedItemError;
    private ISyncRule fSyncRule;
    private String fUri;
    private String fName;
    private String fExternalId;
    /**
     * Both blocker arrays stay null when the server reports no blockers, so the isXBlocked methods
     * check for null as well as length.
     */
    private IExternalProxy[] fIncomingBlocking;
    private IExternalProxy[] fOutgoingBlocking;

    /**
     * Fetches nothing: the copy stays invalid until revert is called.
     */
    public ExternalProxyWorkingCopy(ITeamRepository repository, UUID itemId, boolean resolveState) {
        fRepository = repository;
        fItemId = itemId;
        fResolveState = resolveState;
        setValid(false);
    }

    /**
     * Fetches the full state synchronously with no progress monitor, so a failed fetch makes the
     * constructor throw.
     */
    public ExternalProxyWorkingCopy(ITeamRepository repository, UUID itemId, boolean resolveState, Display display) throws TeamRepositoryException {
        super(display);
        fRepository = repository;
        fItemId = itemId;
        fResolveState = resolveState;
        setValid(false);
        // fetch the state during the creation of the working copy
        doRevert(RevertMode.FULL, null);
    }

    /**
     * Keeps the given proxy and sync rule without fetching. A later FULL refresh clears fSyncRule
     * and reloads it from the proxy's own rule handle.
     */
    public ExternalProxyWorkingCopy(ITeamRepository repository, IExternalProxy proxy, ISyncRule syncRule, Display display){
        super(display);
        fRepository = repository;
        fProxy = proxy;
        fItemId = fProxy.getItemId();
        fSyncRule = syncRule;
        fResolveState = false;
        setValid(false);
    }

    @Override
    public void dispose() {
        // Only the proxy change listener is released; jobs that are already scheduled still run.
        unregisterSharedItemListener();
    }

    @Override
    public ImageDescriptor getImage() {
        return InteropRcpUiPlugin.PROXY_IMAGE_DESCRIPTOR;
    }

    @Override
    public String getName() {
        // Joining the revert job blocks the caller until any scheduled refresh finishes, so the
        // name reflects the fetched proxy.
        waitForRevertJob(); // wait if initializing
        // Falls back to the default name before the first refresh, and when a refresh returned
        // early, for example for a deleted proxy, before fName was set again.
        if (fName == null || fName.length() == 0)
            return Messages.ExternalProxyWorkingCopy_DEFAULT_NAME;
        return fName;
    }

    @Override
    public String getToolTipText() {
        return Messages.ExternalProxyWorkingCopy_TOOLTIP;
    }

    @Override
    public void revert(IProgressMonitor progress) throws CoreException {
        // The monitor is not used; the method returns at once and the refresh runs in RevertJob.
        setValid(false);
        fRevertJob.setSystem(true);
        fRevertJob.schedule();
    }

    /**
     * Synchronous refresh in the given mode. Not being logged in leaves the copy invalid without
     * reporting an error, and other repository failures are rethrown as a CoreException.
     */
    public void revert(RevertMode mode, IProgressMonitor progress) throws CoreException {
        setValid(false);
        try {
            doRevert(mode, progress);
        } catch (NotLoggedInException e) {
        } catch (TeamRepositoryException e) {
                throw new CoreException(StatusUtil.newStatus(this, e));
        }
    }

    @Override
    public void save(IProgressMonitor progress) throws CoreException,
            SaveConflictException {
    }

    @Override
    public void saveAndOverwrite(IProgressMonitor progress) throws CoreException {
    }

    /**
     * @return the repository
     */
    public ITeamRepository getRepository() {
        return fRepository;
    }

    /**
     * @return the proxy that is the source of the working copy
     */
    public IExternalProxy getExternalProxy() {
        return fProxy;
    }

    /**
     * @return the item id of the proxy
     */
    public UUID getExternalProxyItemId() {
        return fItemId;
    }

    /**
     * @return the external state raw or resolved
     */
    public Map<String, Object> getExternalState(boolean raw) {
        // The raw form is the IExternalState's own map; the resolved form may still be null, for
        // example when the sync rule has no property mappings.
        if (fExternalState == null)
            return null;
        return (raw) ? fExternalState.getState() : fExternalProperties;
    }

    /**
     * @return the external id of the proxy
     */
    public String getExternalId() {
        return fExternalId;
    }

    /**
     * @return the state of the linked item
     */
    public Map<String, Object> getLinkedItemState(boolean raw) {
        // Both forms are null unless a FULL refresh ran with fResolveState true, a sync rule, and
        // a linked item whose full state was fetched.
        return (raw) ? fLinkedItemRawProperties : fLinkedItemProperties;
    }

    /**
     * @return the map of property display names of the linked item
     */
    public Map<String, String> getLinkedItemPropertyDisplayNamesMap() {
        return fLinkedItemPropertiesDisplayNames;
    }

    /**
     * @return the linked item handle
     */
    public IItemHandle getLinkedItemHandle() {
        return fLinkedItemHandle;
    }

    /**
     * @return the error that was encountered when acquiring the linked item
     */
    public Exception getLinkedItemError() {
        return fLinkedItemError;
    }

    /**
     * @return the synchronization status of the proxy
     */
    public String getSyncStatusText() {
        // Before any proxy is known, the uninitialized text is shown.
        if (fProxy == null)
            return ExternalProxyWorkingCopy.SYNC_STATUS_TEXT.get(SynchronizationStatus.UNINITIALIZED);
        // The proxy counts as blocked when it has blockers in either direction.
        return getSyncStatusText(fProxy, isIncomingBlocked() || isOutgoingBlocked());
    }

    /*
     * @return the human meaningful synchronization status text of the proxy
     */
    public static String getSyncStatusText(IExternalProxy proxy) {
        return getSyncStatusText(proxy, false);
    }

    /*
     * @return the human meaningful synchronization status text of the proxy
     */
    public static String getSyncStatusText(IExternalProxy proxy, boolean blocked) {
        // Every status except PENDING is looked up directly in SYNC_STATUS_TEXT.
        IExternalProxy.SynchronizationStatus syncStatus = proxy.getSynchronizationStatus();
        String text = SYNC_STATUS_TEXT.get(syncStatus);
        // Only PENDING is refined. Being blocked takes precedence, otherwise the last
        // synchronization direction picks one of two pending texts, and any other direction keeps
        // the generic pending text.
        if (syncStatus == IExternalProxy.SynchronizationStatus.PENDING) {
            if (blocked) {
                text = Messages.ExternalProxyWorkingCopy_SYNC_STATUS_PENDING_BLOCKED;
            } else
                switch(proxy.getLastSynchronizationDirection()) {
                case INCOMING:
                    text = Messages.ExternalProxyWorkingCopy_SYNC_STATUS_PENDING_OUTGOING;
                    break;
                case OUTGOING:
                    text = Messages.ExternalProxyWorkingCopy_SYNC_STATUS_PENDING_INCOMING;
                    break;
                default:
                    break;
                }
        }
        return text;
    }

    /**
     * @return the sync rule that this proxy uses or null if not known or found.
     */
    public ISyncRule getSyncRule() {
        return fSyncRule;
    }

    /**
     * @return the external proxy repository URI.
     */
    public String getExternalUri() {
        return fUri;
    }

    /**
     * @return true if this proxy is blocked by other proxies on incoming
     */
    public boolean isIncomingBlocked() {
        // True only for a non-null, non-empty blocker array.
        if (fIncomingBlocking != null && fIncomingBlocking.length > 0)
            return true;
        return false;
    }

    /**
     * @return an array of proxies blocking this proxy or null
     */
    public IExternalProxy[] getIncomingBlocking() {
        return fIncomingBlocking;
    }

    /**
     * @return true if this proxy is blocked by other proxies on outgoing
     */
    public boolean isOutgoingBlocked() {
        if (fOutgoingBlocking != null && fOutgoingBlocking.length > 0)
            return true;
        return false;
    }

    /**
     * @return an array of proxies blocking this proxy or null
     */
    public IExternalProxy[] getOutgoingBlocking() {
        return fOutgoingBlocking;
    }

    /**
     * Run the synchronize incoming operation. This operation is run in a
     * separate job.
     */
    public void synchronizeIncoming() {
        // Does nothing without a proxy. The copy stays invalid until the job's closing doRevert,
        // and a non-system job is shown to the user in the progress views.
        if (fProxy != null) {
            setValid(false);
            fSynchronizeIncoming.setSystem(false);
            fSynchronizeIncoming.schedule();
        }
    }

    /**
     * Run the synchronize outgoing operation. This operation is run in a
     * separate job.
     */
    public void synchronizeOutgoing() {
        if (fProxy != null) {
            setValid(false);
            fSynchronizeOutgoing.setSystem(false);
            fSynchronizeOutgoing.schedule();
        }
    }

    /**
     * Run the synchronize both directions operation. This operation is run in a
     * separate job. Joining with that job may be used to wait.
     *
     * @return the work job
     */
    public Job synchronizeBothDirections() {
        // No proxy check is made here; the job first refreshes and then cancels itself if no proxy
        // was found.
        setValid(false);
        fSynchBothDirections.setSystem(false);
        fSynchBothDirections.schedule();
        return fSynchBothDirections;
    }

    /**
     * Accept the external state as merged. This operation is run in a
     * separate job.
     */
    public void acceptExternalStateAsMerged() {
        if (fProxy != null) {
            setValid(false);
            fSetExternalStateMerged.setSystem(false);
            fSetExternalStateMerged.schedule();
        }
    }


    /**
     * Accept the item state as merged. This operation is run in a
     * separate job.
     */
    public void acceptItemStateAsMerged() {
        if (fProxy != null) {
            setValid(false);
            fSetItemStateMerged.setSystem(false);
            fSetItemStateMerged.schedule();
        }
    }
    /**
     * Delete the external proxy. This proxy will be deleted via the adminClient
     * blocking method.
     *
     */
    public void deleteExternalProxy(IProgressMonitor monitor) {
        // Runs synchronously on the caller's thread, unlike the other operations.
        if (fProxy != null) {
            setValid(false);
            try {
                adminClient().synchronizeDeletionAndWait(fProxy, monitor);
                // Clearing the repository and item id makes the following doRevert build an empty
                // factory proxy instead of refetching the deleted one.
                fRepository = null;
                fItemId = null;
                doRevert(RevertMode.FULL, monitor);
            } catch (NotLoggedInException e) {
            } catch (TeamRepositoryException e) {
                // Deletion failures are logged, not thrown, so the caller cannot tell success from
                // failure except through the resulting state.
                InteropRcpUiPlugin.getDefault().log(Messages.ExternalProxyWorkingCopy_ERROR_DELETING_PROXY, e);
            }
        }
    }

    /*
     * Fetches the proxy and its related state
     */
    private void doRevert(RevertMode mode, IProgressMonitor monitor) throws TeamRepositoryException {

        // if full mode then clear all state
        if (mode == RevertMode.FULL) {
            // Everything derived from the previous proxy is cleared first, so none of it survives
            // when a later step returns early or throws.
            fExternalState = null;
            fExternalProperties = null;
            fLinkedItemHandle = null;
            fLinkedItemProperties = null;
            fLinkedItemRawProperties = null;
            fLinkedItemPropertiesDisplayNames = null;
            fLinkedItemError = null;
            fIncomingBlocking = null;
            fOutgoingBlocking = null;
            fSyncRule = null;
            fUri = null;
            fName = null;
        }

        // With no item id, a new empty proxy takes the place of the fetch. No listener is
        // registered for it, because registerSharedItemListener skips new items.
        if (fItemId == null) {
            fProxy = InteropFactory.INSTANCE.createExternalProxy();
        } else {
            // The listener is tied to the current fProxy object, which is about to be replaced, so
            // it must be removed now.
            unregisterSharedItemListener();

            // now fetch the external proxy and its linked item
            if (mode == RevertMode.FULL) {
                // A handle is built from the stored id and the complete proxy is fetched through
                // the repository's item manager.
                IExternalProxyHandle handle = (IExternalProxyHandle)
                        IExternalProxy.ITEM_TYPE.createItemHandle(fItemId, null);
                try {
                    fProxy = (IExternalProxy) fRepository.itemManager()
                            .fetchCompleteItem(handle, 1, monitor);
                } catch (ItemNotFoundException e) {
                    // the proxy has been deleted
                    fProxy = null;
                    // A deleted proxy leaves the copy valid with a null fProxy and no listener;
                    // getSyncStatusText then reports uninitialized.
                    setValid(true);
                    return;
                }

                // only fetch linked item on full mode
                fLinkedItemHandle = adminClient().getTargetItem(fProxy, monitor);
                if (fLinkedItemHandle != null) {
                    // A linked item that is not a managed item ends the refresh here. The
                    // blockers, URI, name and listener are then not set, so getName falls back to
                    // its default.
                    if (!(fLinkedItemHandle instanceof IManagedItemHandle)) {
                        setValid(true);
                        return;
                    }
                }
            }

            // in full mode and the others
            // find all incoming blockers
            IExternalProxyHandle[] handles = adminClient().getBlockingProxies(fProxy, true, monitor);
            // All blocking proxies are fetched in a single call to fetchCompleteItems.
            if (handles.length != 0) {
                List<IExternalProxy> proxies = fRepository.itemManager()
                        .fetchCompleteItems(Arrays.asList(handles), 0, monitor);
                fIncomingBlocking = proxies.toArray(new IExternalProxy[proxies.size()]);
            }

            // find all outgoing blockers
            handles = adminClient().getBlockingProxies(fProxy, false, monitor);
            if (handles.length != 0) {
                List<IExternalProxy> proxies = fRepository.itemManager()
                        .fetchCompleteItems(Arrays.asList(handles), 0, monitor);
                fOutgoingBlocking = proxies.toArray(new IExternalProxy[proxies.size()]);
            }

            // uri
            URI uri = adminClient().getUri(fProxy, monitor);
            if (uri != null)
                try {
                    // Percent escapes in the URI are decoded as UTF-8 for display; for example,
                    // %20 becomes a space.
                    fUri = java.net.URLDecoder.decode(uri.toString(), "UTF-8"); //$NON-NLS-1$
                } catch (UnsupportedEncodingException e) {
                    fUri = e.toString();
                }

            // in LINKS mode the linked item handle is fetched here
            if (mode == RevertMode.LINKS) {
                // The handle is fetched here only in LINKS mode, because FULL mode already fetched
                // it above.
                fLinkedItemHandle = adminClient().getTargetItem(fProxy, monitor);
            }
            if (fLinkedItemHandle != null) {
                try {
                    // The handle is replaced by the full item, which makes hasFullState true for
                    // the item-state step below. If the fetch fails, the error is kept and the
                    // handle stays unresolved.
                    IItem item = fRepository.itemManager()
                            .fetchCompleteItem(fLinkedItemHandle, 0, monitor);
                    fLinkedItemHandle = item;
                } catch (Exception e) {
                    fLinkedItemError = e;
                }

            }

            // this is for information only
            String status = getSyncStatusText();
            if (status != Messages.ExternalProxyWorkingCopy_SYNC_STATUS_PENDING_OUTGOING &&
                    status != Messages.ExternalProxyWorkingCopy_SYNC_STATUS_PENDING_INCOMING &&
                    status != Messages.ExternalProxyWorkingCopy_SYNC_STATUS_UNITIALIZED) {
                try {
                    if (fLinkedItemHandle != null)
                        InteropRcpUiPlugin.getDefault().log(
                                "Sync status: " + status + //$NON-NLS-1$
                                ". Last error is: " + fProxy.getLastErrorString() + //$NON-NLS-1$
                                ". The workitem id is:" + //$NON-NLS-1$
                                ((Item)fLinkedItemHandle.getFullState()).getPropertyValue("id").toString()); //$NON-NLS-1$
                    else
                        InteropRcpUiPlugin.getDefault().log(
                                "Sync status: " + status + //$NON-NLS-1$
                                ". Last error is: " + fProxy.getLastErrorString()); //$NON-NLS-1$
                } catch (Exception e) {}
            }

            // full mode sync rules and external state
            if (mode == RevertMode.FULL) {
                // now fetch the sync rule
                ISyncRuleHandle ruleHandle = fProxy.getSyncRuleHandle();
                // Without a sync rule, no external or linked-item state is fetched, so the
                // incoming and accept-merge jobs later cancel.
                if (ruleHandle != null) {
                    fSyncRule = (ISyncRule) fRepository.itemManager()
                            .fetchCompleteItem(ruleHandle, 1, monitor);

                    // now grab external state from the item connector service, if requested
                    if (fResolveState) {
                        // External state comes from the item connector service; resolution needs
                        // the sync rule's property mappings.
                        fExternalState = adminClient().getExternalState(fProxy, monitor);
                        if (fExternalState != null) {
                            fExternalProperties = resolveExternalState(fExternalState, fSyncRule, monitor);
                        }

                        // fetch linked item state
                        if (fLinkedItemHandle != null && fLinkedItemHandle.hasFullState()) {
                            // get the raw state of the linked item
                            fLinkedItemRawProperties = adminClient().getTargetItemState(fProxy, monitor);
                            if (fLinkedItemRawProperties != null)
                                fLinkedItemProperties = resolveItemState(fLinkedItemRawProperties, fSyncRule, monitor);
                        }

                        // finally get the property display names of the item type
                        try {
                            // Display names are optional, so a repository failure here leaves the
                            // map null without failing the refresh.
                            fLinkedItemPropertiesDisplayNames = getItemPropertyDipslayNamesMap(monitor);
                        } catch (TeamRepositoryException e) {
                            // it's ok, just not provided
                        }

                    }// if fResolveState
                }// if sync rule
            }// if FULL

            // The external id prefers the proxy's hint, then the decoded URI, then an unknown-id
            // message.
            fExternalId = fProxy.getExternalIdHint();
            if (fExternalId == null) {
                if (fUri == null)
                    fExternalId = Messages.ExternalProxyWorkingCopy_UNKNOWN_EXTERNAL_ID;
                else
                    fExternalId = fUri;
            }
            // The working copy name is formed by binding the external id into the name message.
            fName = NLS.bind(Messages.ExternalProxyWorkingCopy_NAME, fExternalId, new Object[0]);

            // listen for changes to the fetched proxy
            registerSharedItemListener();

        } // if fItemId == null

        // Reached by every path except the early returns, each of which calls setValid(true)
        // itself, so a refresh that does not throw always ends valid.
        setValid(true);

    }

    /*
     * Resolve references in the provided item state
     */
    private Map<String, Object> resolveItemState(Map itemState, ISyncRule syncRule, IProgressMonitor monitor) throws TeamRepositoryException {
        // With no mappings there is nothing to resolve, so the resolved item state stays null.
        List<IPropertyMapping> mappings = syncRule.getPropertyMappings();
        if (mappings == null)
            return null;

        // clone the state
        Map<String, Object> newState = new HashMap<String, Object>(itemState);

        // do the resolution
        for (IPropertyMapping m:mappings) {

            // get only the reference mappings
            if (!isReferenceMapping(m))
                continue;

            // get the item state properties, if none no need to find the reference
            String propName = m.getItemPropertyName();
            // Only reference mappings that name an item property with a value in the state are
            // resolved; every other property keeps its raw value.
            if (propName == null || propName.length() == 0)
                continue;
            Object urisStr = newState.get(propName);
            if (urisStr == null)
                continue;

            // find the synchronization rule for this item reference
            ISyncRule refSyncRule = adminClient().findSyncRule(m.getReferenceSyncRule(), monitor);
            if (refSyncRule == null)
                continue;
            IItemType refItemType = refSyncRule.getSyncItemType();
            if (refItemType == null)
                continue;

            // decode the whitespace separated list of item ids
            List<IItem> resolvedItems = new ArrayList<IItem>();
            // Any failure, such as a malformed id or a failed fetch, ends resolution and returns
            // the map as it stands: mappings before this one are resolved, while this one and all
            // later ones stay raw.
            try {
                Collection<IItemHandle> itemHandles = decodeItemHandleList(urisStr.toString(), refItemType);
                for (IItemHandle itemHandle:itemHandles) {
                    IItem item = fRepository.itemManager().fetchCompleteItem(itemHandle, 0, monitor);
                    resolvedItems.add(item);
                }
            } catch (Exception e) {
                resolvedItems.clear();
                return newState;
            }

            // if one then update with just itself, if more then update with list
            if (resolvedItems.size() == 1) {
                newState.put(propName, resolvedItems.get(0));
            } else if (resolvedItems.size() > 1) {
                // if more put list
                newState.put(propName, resolvedItems);
            }

        }

        // make it available
        return newState;
    }

    /*
     * Resolve references in the provided external state
     */
    private Map<String, Object> resolveExternalState(IExternalState externalState, ISyncRule syncRule, IProgressMonitor monitor) {
        // Works like resolveItemState, but on the external side: the value of each reference
        // mapping is resolved into proxies found by URI.
        List<IPropertyMapping> mappings = syncRule.getPropertyMappings();
        if (mappings == null)
            return null;

        // clone the state
        Map<String, Object> newState = new HashMap<String, Object>(externalState.getState());

        // do the resolution
        for (IPropertyMapping m:mappings) {

            // get only the reference mappings
            if (!isReferenceMapping(m))
                continue;

            // get the external state properties, if none no need to find the reference
            String propName = m.getExternalPropertyName();
            if (propName == null || propName.length() == 0)
                continue;
            Object urisStr = newState.get(propName);
            if (urisStr == null)
                continue;

            // decode the whitespace separated list of URIs
            List<IExternalProxy> resolvedProxies = new ArrayList<IExternalProxy>();
            // URIs with no matching proxy are skipped. A repository failure empties the list, so
            // this property keeps its raw string while the remaining mappings are still resolved.
            Collection<URI> uriList = decodeURIList(urisStr.toString());
            for (URI uri:uriList) {
                try {
                    IExternalProxy p = adminClient().findProxybyUri(uri, monitor);
                    if (p != null)
                        resolvedProxies.add(p);
                } catch (TeamRepositoryException e) {
                    resolvedProxies.clear();
                    break;
                }
            }

            // if one then update with just itself, if more then update with list
            if (resolvedProxies.size() == 1) {
                newState.put(propName, resolvedProxies.get(0));
            } else if (resolvedProxies.size() > 1) {
                // if more put list
                newState.put(propName, resolvedProxies);
            }
        }

        // make it available
        return newState;
    }

    /*
     * Is this mapping a reference mapping
     */
    private boolean isReferenceMapping(IPropertyMapping m) {
        // A mapping counts as a reference mapping when it names a reference sync rule and has no
        // transform extension: rule R with an empty transform counts, rule R with transform X does
        // not.
        String referenceSyncRuleName = m.getReferenceSyncRule();
        String transExt = m.getTransformExtension();
        if (referenceSyncRuleName != null && referenceSyncRuleName.length() != 0 &&
                (transExt == null || transExt.length() == 0)) {
            return true;
        }
        return false;
    }

    /*
     * Creates a map of property names to display names
     */
    private Map<String, String> getItemPropertyDipslayNamesMap(IProgressMonitor monitor) throws TeamRepositoryException {
        // Returns null whenever the sync rule, its item manager id or its item type is missing,
        // and the caller then treats the names as not provided.
        if (fSyncRule == null)
            return null;
        String itemMgrId = fSyncRule.getItemManager();
        if (itemMgrId == null || itemMgrId.length() == 0)
            return null;
        IItemType itemType = fSyncRule.getSyncItemType();
        if (itemType == null)
            return null;
        IProjectArea projectArea = null;
        if (fSyncRule.getProjectArea() != null)
            projectArea = (IProjectArea) fRepository.itemManager().fetchCompleteItem(fSyncRule.getProjectArea(), 0, monitor);
        // For example, namespace ns and type Task give ns.Task; a null namespace gives null.Task,
        // because String.valueOf is used.
        String typeName = new StringBuilder(String.valueOf(itemType.getNamespaceURI())).append(DOT).append(itemType.getName()).toString();
        String qualifier = fSyncRule.getSyncItemTypeQualifier();

        // first find the item manager and the properties of the type
        IManagerInfoDTO[] managerInfoArray = adminClient().getItemManagerInfo(monitor);
        ITypeInfoDTO[] typeInfoArray = null;
        List<IPropertyInfoDTO> properties = null;
        // Searches the managers for the one whose id matches the rule's item manager, then among
        // its types for the qualified name with a matching qualifier; null and empty qualifiers
        // count as equal.
        search_for_manger: for (IManagerInfoDTO mi:managerInfoArray) {
            if (itemMgrId.equals(mi.getId())) {
                typeInfoArray = adminClient().getItemManagerTypeInfo(mi, projectArea, monitor);
                search_for_type: for (ITypeInfoDTO ti:typeInfoArray) {
                    if (typeName.equals(ti.getName())) {
                        String q = ti.getQualifierId();
                        // check if both are null or same value
                        if ((qualifier == null || qualifier.length() == 0)
                                && (q == null || q.length() == 0)
                                || qualifier != null && qualifier.equals(q) ) {
                            properties = ti.getProperties();
                            break search_for_type;
                        }
                    }
                }
            }
            // The outer loop stops at the first manager that yields a matching type; otherwise it
            // goes on to the next manager whose id also matches.
            if (properties != null)
                break search_for_manger;
        }
        if (properties == null)
            return null;

        // get a property mapped to display name
        Map<String, String> map = new HashMap<String, String>();
        // Properties with no name or no display name are left out, so lookups on the returned map
        // may return null.
        for (IPropertyInfoDTO p:properties) {
            if (p.getName() != null && p.getDisplayname() != null &&
                    p.getDisplayname().length() != 0) {
                map.put(p.getName(), p.getDisplayname());
            }
        }

        return map;
    }

    /*
     * Wait for the revert to finish if it is running.
     */
    private void waitForRevertJob() {
        // An interrupt while waiting is ignored, and the caller continues with whatever state is
        // present.
        try {
            fRevertJob.join();
        } catch (InterruptedException e) {
        }
    }

    /**
     * Creates the job that refreshes first to learn the current linked item and external state,
     * runs outgoing then incoming synchronization for whichever is present, and refreshes again
     * only if either ran.
     */
    private Job newSynchBothDirectionsJob() {
        Job aJob = new Job(Messages.ExternalProxyWorkingCopy_RETRY_SYNC_JOB_NAME) {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    boolean outgoingDone = false;
                    boolean incomingDone = false;
                    monitor.subTask(Messages.ExternalProxyWorkingCopy_REFRESHING_STATE);
                    doRevert(RevertMode.FULL, monitor);
                    // A proxy deleted on the server ends the job after the first refresh.
                    if (fProxy == null) return Status.CANCEL_STATUS;
                    if (fLinkedItemHandle != null) {
                        monitor.subTask(Messages.ExternalProxyWorkingCopy_RETRYING_OUTGONG_SYNC);
                        fProxy = adminClient().synchronizeOutgoingAndWait(fLinkedItemHandle, null, null, monitor);
                        outgoingDone = true;
                    }
                    if (fExternalState != null) {
                        monitor.subTask(Messages.ExternalProxyWorkingCopy_INCOMING_SYNC_JOB_NAME);
                        // Incoming synchronization uses the proxy returned by the outgoing call
                        // when both run.
                        fProxy = adminClient().synchronizeIncomingAndWait(fProxy, null, null, null, monitor);
                        incomingDone = true;
                    }
                    if (outgoingDone || incomingDone) {
                        monitor.subTask(Messages.ExternalProxyWorkingCopy_REFRESHING_STATE);
                        refreshLinkedItem(monitor);
                        doRevert(RevertMode.FULL, monitor);
                    }
                } catch (NotLoggedInException e) {
                } catch (TeamRepositoryException e) {
                    return StatusUtil.newStatus(this, e);
                }
                return Status.OK_STATUS;

            }
        };
        return aJob;
    }

    private void registerSharedItemListener() {
        // Only proxies already stored in the repository are tracked, so the empty proxy built for
        // a missing id gets no listener.
        if (fProxy != null && !fProxy.isNewItem()) {
            fRepository.itemManager().addItemChangeListener(fProxy, fProxyChangeListener);
        }
    }

    private void unregisterSharedItemListener() {
        // fRepository is checked too, because the deletion paths set it to null.
        if (fProxy != null && !fProxy.isNewItem() && fRepository != null) {
            fRepository.itemManager().removeItemChangeListener(fProxy, fProxyChangeListener);
        }
    }

    /**
     * Refreshes the item manager's cached copy of the linked item only if that copy is already
     * known; an item that is not cached is not fetched.
     */
    private void refreshLinkedItem(IProgressMonitor monitor) throws TeamRepositoryException {
        IItemHandle linkedItem = adminClient().getTargetItem(fProxy, monitor);
        if (linkedItem != null) {
            IItem shared = fRepository.itemManager().getSharedItemIfKnown(linkedItem);
            if (shared != null)
                fRepository.itemManager().refreshSharedItems(Collections.singletonList(shared), monitor);
        }
    }

    /**
     * Splits on runs of whitespace and builds one handle per id; an empty string gives an empty
     * list, and a malformed id throws, which resolveItemState catches.
     */
    private List<IItemHandle> decodeItemHandleList(String itemIdsListStr, IItemType itemType) {
        if (itemIdsListStr == null || itemIdsListStr.length() == 0)
            return new ArrayList<IItemHandle>();
        String[] strUuids = itemIdsListStr.split("\\s+"); //$NON-NLS-1$
        List<IItemHandle> handles = new ArrayList<IItemHandle>(strUuids.length);
        for (String s:strUuids) {
            UUID itemId = UUID.valueOf(s);
            IItemHandle h = itemType.createItemHandle(itemId, null);
            handles.add(h);
        }
        return handles;
    }

    /**
     * Splits on runs of whitespace and parses each token with URI.create; an empty string gives an
     * empty list.
     */
    private List<URI> decodeURIList(String uriListStr) {
        if (uriListStr == null || uriListStr.length() == 0)
            return new ArrayList<URI>();
        String[] strUris = uriListStr.split("\\s+"); //$NON-NLS-1$
        List<URI> uris = new ArrayList<URI>(strUris.length);
        for (String s:strUris)
            uris.add(URI.create(s));
        return uris;
    }

    /**
     * Synchronized so that concurrent jobs share one client; once the client is cached, later
     * calls no longer read fRepository.
     */
    synchronized private IItemConnectorAdminClient adminClient() {
        if (fAdminClient == null) {
            fAdminClient = (IItemConnectorAdminClient) fRepository.getClientLibrary(IItemConnectorAdminClient.class);
        }
        return fAdminClient;
    }
}
