/*
 * Runs synchronization between repository items and external objects through their proxies,
 * deletes proxies, and limits how many background sync tasks run at once. processIncoming and
 * processOutgoing each fetch the proxy and resolve its sync rule, returning early when the rule is
 * missing, disabled or no longer matches. Otherwise they hand a working copy of the proxy to
 * doSynchronizeIncoming or doSynchronizeOutgoing, record status and error on that copy, save it
 * with doSaveProxy, save or generate a change event, and release dependent proxies. A per-thread
 * flag marks sync-task threads so that the save-operation factories return null there. A
 * lock-guarded count of running tasks caps how many queued tasks are started.
 */
package com.ibm.team.interop.service.internal;

import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.IExternalProxy.SynchronizationStatus;
import com.ibm.team.interop.common.IExternalProxyHandle;
import com.ibm.team.interop.common.IExternalState;
import com.ibm.team.interop.common.IExternalStateHandle;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.ISyncRuleHandle;
import com.ibm.team.interop.common.internal.ExternalProxy;
import com.ibm.team.interop.common.internal.ExternalState;
import com.ibm.team.interop.common.internal.SyncDirection;
import com.ibm.team.interop.common.internal.SyncRule;
import com.ibm.team.interop.common.service.IInteropService;
import com.ibm.team.interop.service.internal.InteropChangeEventGenerator.EventType;
import com.ibm.team.interop.service.internal.ProxySyncTask.SyncRequest;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;

/**
 * Implements remote services for interoperability.
 */
public class InteropService extends AbstractInteropService implements IInteropService, IInternalInteropService, ICredentialStrings {

    /**
     * Tracks whether the current thread is running a synchronization task.
     * While it is, no save operations for proxies or external state are
     * created.
     */
    private static ThreadLocal<Boolean> sIsSyncTaskThread = new ThreadLocal<Boolean>() {

        // Every thread starts at FALSE, so the get() in isSyncTask never yields null to unbox;
        // only setIsSyncTask changes the value, and only for its own thread.
        @Override
        protected Boolean initialValue() {
            return Boolean.FALSE;
        }

    };

    /**
     * Some state for the result of an incoming synchronization.
     */
    private static class IncomingSyncResults {

        /**
         * The item that was created, updated, or retrieved for saving for the
         * IExternalProxy.
          */
        IItem syncedItem;

        /**
         * The project area where the change event for the IExternalProxy will
         * be queued.
          */
        IProcessArea processArea;

        /**
         * The created change event, or null if there is None.
          */
        IChangeEvent changeEvent;

        /**
         * The error that kept synchronization from succeeding, or null if no
         * error.
          */
        Throwable error;
        
    	/**
    	 * True iff this operation was cancelled because the item it depends on
    	 * was blocked.
    	 */
    	boolean blocked;

    }

    /**
     * Some state for the result of an outgoing synchronization.
     */
    private static class OutgoingSyncResults {
   	
    	/**
    	 * The proxy as saved by processOutgoingOneState; processOutgoing carries it into the next
    	 * item state's pass, so later passes see the saved copy.
    	 */
    	ExternalProxy proxy;

        /**
         * Passed to doSaveProxy; a non-null value, together with external state on the proxy,
         * makes processOutgoing call unblockProxies.
         */
        URI externalURI;

        /**
         * The external state produced by the outgoing sync; when non-null, processOutgoing queues
         * an incoming sync for it unless the proxy ended in CONFLICT or OUTGOING_ERROR.
         */
        ExternalState externalState;

        /**
         * processOutgoing keeps the first non-null value across all item states and may pass it on
         * to the queued incoming sync.
         */
        IContributorHandle lastExternalStateModifier;

        /**
         * Handed to doSaveProxy and genChangeEvent; null when no item was synced.
         */
        IItem syncedItem;

        /**
         * Process area passed to genChangeEvent when no event was produced by the sync itself.
         */
        IProcessArea processArea;

        /**
         * If still null after the proxy is saved, a STATUS event and possibly an UNBLOCKED event
         * are generated in its place.
         */
        IChangeEvent changeEvent;
        
        /**
         * When true, processOutgoing schedules an incoming sync even if no external state came
         * back.
         */
        boolean concurrentModification;
        
        /**
         * Any Throwable from the sync lands here and turns the proxy status into OUTGOING_ERROR
         * instead of propagating.
         */
        Throwable error;

        /**
         * True iff this operation was cancelled because the item it depends on
         * was blocked.
         */
        boolean blocked;

    }

    /**
     * Returns null when the proxy no longer exists or no rule matches any more (after deleting the
     * link). Returns the fetched proxy unchanged when it has no rule or the rule is disabled.
     * Otherwise returns the newly saved proxy.
     */
    @Override
    public IExternalProxy processIncoming(
    		IExternalProxyHandle proxyHandle, 
    		IExternalStateHandle xstateHandle,
    		IItemHandle syncedItemStateHandle,  
    		ISyncRuleHandle syncRuleHandle, 
    		boolean isNestedSync,
    		boolean unblocking)
            throws TeamRepositoryException {

    	Log log = getLog();
    	// The contributor is fetched only for the debug message, so the extra fetch happens only
    	// with debug logging on.
    	if (log.isDebugEnabled()){
    		IContributor who = (IContributor) itemService().fetchItem(getAuthenticatedContributor(), null);
    		log.debug(logPrefix(proxyHandle) + "Attempting incoming sync; running as " + who.getUserId());
    	}

        ExternalProxy proxy = null;
        try {
            // A missing proxy means it was deleted after the request was queued, so the request is
            // dropped with a null result.
            proxy = (ExternalProxy) itemService().fetchItem(proxyHandle, IRepositoryItemService.COMPLETE);
        } catch(ItemNotFoundException ex) {
        	if (log.isDebugEnabled()) 
            	log.debug(logPrefix(proxyHandle) + "Proxy deleted after sync request queued; ignoring");
        	return null;
        }
        // Status is reset to OK and the old error is cleared on the working copy, so a previous
        // failure does not linger unless this run fails again.
        ExternalProxy workingProxy = (ExternalProxy) proxy.getWorkingCopy();
        workingProxy.setSynchronizationStatus(SynchronizationStatus.OK);
        workingProxy.setLastSyncDirection(SyncDirection.INCOMING_LITERAL);
        workingProxy.setLastErrorString(null);

        SyncRule syncRule = null;
        ExternalState xstate = null;
        IncomingSyncResults results = null;
        try {
            // Falls back to the proxy's own external state; if it has none, xstate stays null and
            // is passed along as null.
            if (xstateHandle == null) {
                xstateHandle = proxy.getExternalStateItemHandle();
            }
            if (xstateHandle != null) {
                xstate = getFullExternalState(xstateHandle);
            }

            if (syncRuleHandle == null) {
                syncRuleHandle = proxy.getSyncRule();
            }
            // Neither the caller nor the proxy supplies a rule, so the proxy is returned as
            // fetched and nothing is saved.
            if (syncRuleHandle == null) {
            	if (log.isDebugEnabled()) 
                	log.debug(logPrefix(proxyHandle) + "No sync rule for proxy; abandoning incoming sync");
                return proxy;
            }
            syncRule = (SyncRule) itemService().fetchItem(syncRuleHandle, IRepositoryItemService.COMPLETE);
            if (!isSynchronizationEnabled(syncRule)) {
            	if (log.isDebugEnabled()) 
                	log.debug(logPrefix(proxyHandle) + "Synchronization disabled for sync rule; abandoning incoming sync");
                return proxy;
            }
            URI uri = getExternalLinkUri(proxyHandle);
            
            // The stored rule is only a starting point; the finder may pick a different rule for
            // this URI, and null means no rule covers the external object any more.
            syncRule = syncRuleFinder().findBestSyncRuleForExternalObject(syncRule, uri, workingProxy, xstate, isNestedSync);
            if (syncRule == null) {
            	if (log.isDebugEnabled()) 
                	log.debug(logPrefix(proxyHandle) + NLS.bind("Synchronization no longer configured for external object {0}; disconnecting", uri.toString(), new Object[0]));
                // No rules left that synchronize this item's external
                // counterpart. Disconnect the link.
                processDeletion(proxyHandle);
                return null;
            }
            
            // The linked item handle comes from the fetched proxy, not the working copy.
            results = doSynchronizeIncoming(workingProxy, xstate, getLinkedItemHandle(proxy), syncRule, syncedItemStateHandle);
        } catch (Throwable t) {
        	
            // Any failure inside the try, even before the rule is resolved, becomes results.error,
            // so the proxy is still saved with INCOMING_ERROR rather than the exception escaping.
            results = new IncomingSyncResults();
            results.error = t;
            
        }
        
        if (results.error != null) {
            String errorString = getErrorString(results.error);
            workingProxy.setLastErrorString(errorString);
            workingProxy.setSynchronizationStatus(SynchronizationStatus.INCOMING_ERROR);
        }
        
        // Read after error handling; it may also differ from OK if doSynchronizeIncoming changed
        // the working copy. The cycle count is reset only on OK.
        SynchronizationStatus syncStatus = workingProxy.getSynchronizationStatus();
        if (syncStatus == SynchronizationStatus.OK) {
            workingProxy.setCycleCount(0);
        }
        
        if (log.isDebugEnabled()) 
        	log.debug(logPrefix(proxyHandle) + "Completed incoming sync; updating proxy state");
        // The blocked flag, external state and synced item from the results all go into the save;
        // the URI is taken from the originally fetched proxy.
        ExternalProxy savedProxy = (ExternalProxy) doSaveProxy(workingProxy, results.blocked, xstate, syncRule, getExternalLinkUri(proxy), results.syncedItem);
        
        IChangeEvent changeEvent = results.changeEvent;
        // Event precedence: the sync's own event, else a generated STATUS event, else an UNBLOCKED
        // event only when this call is unblocking. For example, no sync event, no STATUS event and
        // unblocking=true yields UNBLOCKED.
        if (changeEvent == null) {
            changeEvent = genChangeEvent(EventType.STATUS, savedProxy, syncRule, xstate, results.syncedItem, results.processArea);
        }
        if (changeEvent == null && unblocking) {
            changeEvent = genChangeEvent(EventType.UNBLOCKED, savedProxy, syncRule, xstate, results.syncedItem, results.processArea);
        }
        if (changeEvent != null) {
            changeEventService().save(changeEvent);
        }

        // syncStatus was captured before the save, so release of dependents depends on the
        // pre-save status (OK or PENDING) and on the saved proxy having external state.
        if (savedProxy != null && savedProxy.getExternalState() != null && (syncStatus == SynchronizationStatus.OK || syncStatus == SynchronizationStatus.PENDING)) {
            // Blocked proxies are released when the rule has no item type or an item was actually
            // synced; dependency links are removed in both cases.
            if (syncRule.getSyncItemType() == null || results.syncedItem != null) {
                unblockProxies(savedProxy, true);
            }
            undependsOnProxies(savedProxy);
        }

        // update any stats
        syncStats().incomingSync(statsLog(), syncRule.getSyncItemType());
        
        return savedProxy;
    }

    /**
     * Returns null when the proxy is gone or no rule matches; returns the proxy unchanged when the
     * rule is disabled or has no external manager; otherwise returns the proxy saved after the
     * last item state.
     */
    @Override
    public IExternalProxy processOutgoing(IItemHandle itemHandle,
            IExternalProxyHandle proxyHandle,
            IExternalStateHandle syncedXstateHandle, 
            ISyncRuleHandle syncRuleHandle, 
            boolean isNestedSync,
            boolean unblocking)
            throws TeamRepositoryException {
    	
    	Log log = getLog();

        ExternalProxy proxy;
        // A new proxy exists only in memory, so it is used as given.
        if(proxyHandle.hasFullState() && ((IExternalProxy)proxyHandle).isNewItem()) {
            // a new proxy is already in memory, no need to fetch it
            proxy = (ExternalProxy) proxyHandle.getFullState();
        } else {
        	try {
				proxy = (ExternalProxy) itemService().fetchItem(proxyHandle, IRepositoryItemService.COMPLETE);
			} catch(ItemNotFoundException ex) {
            	if (log.isDebugEnabled()) 
                	log.debug(logPrefix(proxyHandle) + "Proxy deleted after sync request queued; ignoring");
				return null;
			}
        }
        
        SyncRule syncRule = null;
        if (syncRuleHandle == null) {
            syncRuleHandle = proxy.getSyncRule();
        }
        if (syncRuleHandle == null) {
        	if (log.isDebugEnabled()) 
            	log.debug(logPrefix(proxyHandle) + "No sync rule for proxy; abandoning outgoing sync");
            return proxy;
        }
        
        syncRule = (SyncRule) itemService().fetchItem(syncRuleHandle, IRepositoryItemService.COMPLETE);
        // Like the incoming path, the finder may swap in another rule for this item, or return
        // null when none applies.
        syncRule = syncRuleFinder().findBestSyncRuleForItem(syncRule, itemHandle, isNestedSync);
        if (syncRule == null) {
        	if (log.isDebugEnabled()) 
            	log.debug(logPrefix(proxyHandle) + NLS.bind("Synchronization no longer configured for {0} item {1}; disconnecting", itemHandle.getItemType().getName(), new Object[]{itemHandle.getItemId()}));

            // A new proxy was never stored, so there is no link to disconnect; null is returned
            // either way.
            if (!proxy.isNewItem()) {
                // No rules left that synchronize this type of item.
                // Disconnect the link.
                processDeletion(proxyHandle);
            }
            return null;
        }
        
        if (! isSynchronizationEnabled(syncRule)) {
        	if (log.isDebugEnabled()) 
            	log.debug(logPrefix(proxyHandle) + "Synchronization disabled for sync rule; abandoning outgoing sync");
            return proxy;
        }

        // An empty or null external manager means there is no external system to write to.
        if (syncRule.getExternalManager() == null || syncRule.getExternalManager().length() == 0) {
            // Nothing to sync to
        	if (log.isDebugEnabled()) 
            	log.debug(logPrefix(proxyHandle) + "No external manager defined in sync rule; abandoning outgoing sync");
            return proxy;
        }

        // make sure properly loaded with state id
        IItemHandle itemStateHandle;
        // STATE_HANDLE_PROPERTIES is fetched so that the handle carries a state id before the
        // states are chosen.
        if (!itemHandle.hasStateId()) {
            itemStateHandle = itemService().fetchItem(itemHandle, STATE_HANDLE_PROPERTIES);
        } else {
            // else assume already loaded
            itemStateHandle = itemHandle;
        }
        
        List<IItemHandle> stateHandles;
        // A caller-supplied external state pins the sync to the current item state. Otherwise,
        // with sync-all enabled on an auditable item, the states after the last synced-out state
        // are used, falling back to just the current state when that lookup returns none.
        if (syncedXstateHandle != null) {
            stateHandles = Collections.singletonList(itemStateHandle);
        } else if (itemStateHandle.isAuditable() && syncRule.isSyncAllItemStates()) {
            // Retrieve all predecessor item states that need to be sync'd
            UUID lastSyncedOutState = proxy.getLastSyncedOutItemStateId();
            stateHandles = getPredecessorStateHandles((IAuditableHandle) itemStateHandle, lastSyncedOutState);
            if (stateHandles.isEmpty()) {
            	stateHandles.add(itemStateHandle);
            }
        } else {
            stateHandles = Collections.singletonList(itemStateHandle);
        }

        IContributorHandle externalStateModifier = null;
        URI uri = null;
        OutgoingSyncResults results = null;
        UUID itemUUID = proxy.getItemId();
        try {
        	// The item is registered as outgoing for the whole loop, and the finally block
        	// unregisters it even if a save inside the loop throws.
        	ProxySyncTask.addItemOutgoing(itemUUID, distributedService());
        	for (IItemHandle stateHandle : stateHandles) {
        		// For a new proxy the URI stays null in the first pass; after that pass the saved
        		// proxy replaces it, so later passes look the URI up.
        		if (uri == null && !proxy.isNewItem()) {
        			uri = getExternalLinkUri(proxy);
        		}
        		// Each state is synced against the proxy saved by the previous pass, so the states
        		// are applied one after another.
        		results = processOutgoingOneState(stateHandle, proxy, uri, syncRule, syncedXstateHandle, unblocking);
        		if (results.proxy != null) {
        			proxy = results.proxy;
        		}
        		// Only the first non-null modifier is kept; later states cannot overwrite it.
        		if (externalStateModifier == null) {
        			externalStateModifier = results.lastExternalStateModifier;
        		}
        	}
        } finally {
        	ProxySyncTask.removeItemOutgoing(itemUUID, distributedService());
        }

        // results holds the outcome of the last item state, so only its change event is saved
        // here.
        if (results.changeEvent != null) {
            changeEventService().save(results.changeEvent);
        }
        
        SynchronizationStatus status = proxy.getSynchronizationStatus();
        // The follow-up incoming sync brings the external side's returned state back in, and is
        // skipped when the proxy is in CONFLICT or OUTGOING_ERROR.
        if ((results.externalState != null || results.concurrentModification) &&
        		status != SynchronizationStatus.CONFLICT
        		&& status != SynchronizationStatus.OUTGOING_ERROR) {
        	if (log.isDebugEnabled()) 
            	log.debug(logPrefix(proxy) + "Scheduling incoming sync for state returned by outgoing sync");
        	// Trace: running as a non-admin gives null; running as admin with an admin modifier
        	// gives null; running as admin with another user's modifier keeps that user.
        	if (!getAuthenticatedContributor().getItemId().equals(Contributor.ADMIN_UUID)
        			|| (externalStateModifier != null && externalStateModifier.getItemId().equals(Contributor.ADMIN_UUID))) {
        		// only pass on a non-admin modifier when running as admin
        		externalStateModifier = null;
        	}
            // The last state's external state is passed; it may be null when only a concurrent
            // modification triggered the follow-up.
            queueSynchronizeIncoming(proxy, results.externalState, null, syncRule, false, false, externalStateModifier);
        }

        // Dependents are released only when the last pass reported an external URI and the proxy
        // holds external state.
        if (proxy != null && proxy.getExternalState() != null && results.externalURI != null) {
            unblockProxies(proxy, false);
        }

        return proxy;
    }

    /**
     * Syncs one item state: resets a working copy to OK, runs doSynchronizeOutgoing, turns any
     * Throwable into OUTGOING_ERROR, saves the proxy into results.proxy and ensures a change event
     * where one can be generated. Unlike the incoming path, the last sync direction is not set
     * here.
     */
    private OutgoingSyncResults processOutgoingOneState(
			IItemHandle itemHandle,
			ExternalProxy proxy,
			URI uri,
			SyncRule syncRule,
			IExternalStateHandle syncedXstateHandle,
			boolean unblocking) throws TeamRepositoryException {
    	
    	Log log = getLog();

    	if (log.isDebugEnabled()){
    		IContributor who = (IContributor) itemService().fetchItem(getAuthenticatedContributor(), null);
    		log.debug(logPrefix(proxy) + "Attempting outgoing sync; running as " + who.getUserId());
    	}
    	
    	ExternalProxy workingProxy = (ExternalProxy) proxy.getWorkingCopy();
        workingProxy.setSynchronizationStatus(SynchronizationStatus.OK);
        workingProxy.setLastErrorString(null);

        OutgoingSyncResults results = null;
        try {
    		IItemHandle itemStateHandle;
    		// The handle may arrive without a state id, so one is fetched before syncing.
    		if (!itemHandle.hasStateId()) {
    			itemStateHandle = itemService().fetchItem(itemHandle, STATE_HANDLE_PROPERTIES);
    		} else {
    			// else assume already loaded
    			itemStateHandle = itemHandle;
    		}

    		results = doSynchronizeOutgoing(workingProxy, uri, itemStateHandle, syncRule, syncedXstateHandle);
    		
        } catch (Throwable t) {
        	// The catch covers the fetch as well as the sync, so either failure is recorded as an
        	// error result instead of being thrown.
        	results = new OutgoingSyncResults();
            results.error = t;
        }

        if (results.error != null) {
            String errorString = getErrorString(results.error);
            workingProxy.setLastErrorString(errorString);
            workingProxy.setSynchronizationStatus(SynchronizationStatus.OUTGOING_ERROR);
        }

        SynchronizationStatus syncStatus = workingProxy.getSynchronizationStatus();
        if (syncStatus == SynchronizationStatus.OK) {
            workingProxy.setCycleCount(0);
        }
        
        if (log.isDebugEnabled()) 
        	log.debug(logPrefix(proxy) + "Completed outgoing sync; updating proxy state");
        // The saved proxy is stored in the results, and processOutgoing uses it for the next state
        // and for its return value.
        results.proxy = (ExternalProxy) doSaveProxy(workingProxy, results.blocked, results.externalState, syncRule, results.externalURI, results.syncedItem);

        // Same event precedence as the incoming path: the sync's event, else STATUS, else
        // UNBLOCKED when unblocking.
        if (results.changeEvent == null) {
            results.changeEvent = genChangeEvent(EventType.STATUS, results.proxy, syncRule, results.externalState, results.syncedItem, results.processArea);
        }

        if (results.changeEvent == null && unblocking) {
            results.changeEvent = genChangeEvent(EventType.UNBLOCKED, results.proxy, syncRule, results.externalState, results.syncedItem, results.processArea);
        }
        
        return results;
	}

	/**
	 * Logs around doSynchronizeDeletion; both process methods also call this when no sync rule
	 * matches any more.
	 */
	@Override
    public void processDeletion(IExternalProxyHandle proxyHandle) throws TeamRepositoryException {
    	
		Log log = getLog();
    	if (log.isDebugEnabled()) 
        	log.debug(logPrefix(proxyHandle) + "Deleting proxy");

        doSynchronizeDeletion(proxyHandle);
        
        if (log.isDebugEnabled()) 
        	log.debug(logPrefix(proxyHandle) + "Proxy deleted.");
    }

	/**
	 * Marks only the calling thread; from then on, both create…Operation factories on that thread
	 * return null.
	 */
	@Override
	public void setIsSyncTask() {
		sIsSyncTaskThread.set(Boolean.TRUE);
	}
	
	private boolean isSyncTask() {
		return sIsSyncTaskThread.get().booleanValue();
	}
	
	/**
	 * A sync task has completed. Decrement number of currently running sync
	 * tasks and start as many pending tasks as possible.
	 */
	@Override
	public void notifySyncTaskEnd() {
		// The lower bound keeps the count from going negative. startPendingSyncTasks takes the
		// same monitor again, which Java monitors allow on the same thread. Failures are logged,
		// not thrown.
		synchronized (runningSyncTaskCountLock()) {
			if (getLog().isDebugEnabled()) {
				getLog().debug("in notifySyncTaskEnd()");
			}
			try {
				if (runningSyncTaskCount() > 0) {
					decrRunningSyncTaskCount();
					startPendingSyncTasks();
				}
			} catch (TeamRepositoryException e) {
				getLog().error(Messages.getServerString("InteropService.ERROR_STARTING_PENDING_SYNC_TASKS"), e); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * The request is queued first and tasks are started right away, so a free slot picks it up
	 * without waiting for another task to end.
	 */
	@Override
	protected void addSyncRequest(IExternalProxyHandle proxyHandle, SyncRequest request) throws TeamRepositoryException {
		ProxySyncTask.addSyncRequest(proxyHandle, request, distributedService());
        startPendingSyncTasks();
	}
	
	/**
	 * Start tasks for sync requests in the sync queue.
	 */
	private void startPendingSyncTasks() throws TeamRepositoryException {
		if (getLog().isDebugEnabled()) {
			getLog().debug("in startPendingSyncTasks()");
		}
		// Counting and starting happen under one lock, so concurrent callers cannot both claim the
		// same free slots.
		synchronized (runningSyncTaskCountLock()) {
			int pendingCount = ProxySyncTask.getPendingRequestQueueLength(distributedService());
			if (getLog().isDebugEnabled()) {
				getLog().debug("number of request queues to be processed = " + pendingCount);
			}
			if (pendingCount > 0) {
				int currentlyRunningTaskCount = runningSyncTaskCount();
				if (getLog().isDebugEnabled()) {
					getLog().debug("currentlyRunningTaskCount = " + currentlyRunningTaskCount);
				}
				// Trace: max 4, running 3, pending 5 gives 1 slot and starts 1 task. With 6
				// running, max(4-6, 0) gives 0, so nothing starts.
				int maxTasksToStart = Math.max(getMaxAllowedSyncTasks() - runningSyncTaskCount(), 0);
				int tasksToStart = Math.min(pendingCount, maxTasksToStart);
				if (getLog().isDebugEnabled()) {
					getLog().debug("tasksToStart = " + tasksToStart);
				}
				for (int i = 0; i < tasksToStart; i++) {
					try {
						runInTransaction(true, new ITransactionRunnable() {

							public Object run() throws TeamRepositoryException {
								// Each task is scheduled to run after the current outermost
								// transaction, and the surrounding transaction commits that
								// scheduling.
								transactionService().executeTaskAfterCurrentOutermostTransaction(getComponentId(), "ExternalProxySyncTask", null); //$NON-NLS-1$
								return null;
							}

						});
						// Counted only after the scheduling transaction returns normally; a
						// failure skips this increment.
						incrRunningSyncTaskCount();
					} catch(TeamRepositoryException ex) {
						// ignored; the task is not counted as running
					}
				}
			}
		}
	}

	private int getMaxAllowedSyncTasks() {
		// Trace: no property gives 4, a property of 1 is raised to the floor of 2, and 8 stays 8.
		Integer maxSyncTasksProperty = getIntegerConfigProperty("service.maxsyncthreads");
		int numSyncTasks = (maxSyncTasksProperty == null) ? 4 : maxSyncTasksProperty.intValue();
		return Math.max(numSyncTasks, 2);
	}

    /**
     * Returns null on sync-task threads or when no process area can be found. The area comes from
     * the target item, or else the proxy's linked item, and falls back to the rule's project area.
     * A development line is looked up only for project areas.
     */
    private SaveExternalProxyOperation createSaveProxyOperation(IExternalProxy proxy, IItemHandle targetItemHandle, URI externalURI, IExternalState externalState) throws TeamRepositoryException {
		if (isSyncTask()) {
			return null;
		}
    	IProcessArea processArea = null;
		IDevelopmentLine devLine = null;
		ISyncRule syncRule = getSyncRule(proxy);
    	if (syncRule != null) {
			IItemHandle linkedItemHandle = targetItemHandle;
			if (linkedItemHandle == null) {
				linkedItemHandle = getLinkedItemHandle(proxy);
			}
			if (linkedItemHandle != null) {
				processArea = getLinkedItemProcessArea(syncRule, linkedItemHandle);
			}
			if (processArea == null) {
				processArea = getSyncRuleProjectArea(syncRule);
			}
    	}
		if (processArea == null) {
			return null;
		}
		if (processArea instanceof IProjectArea) {
			devLine = findCurrentDevelopmentLine((IProjectArea) processArea);
		}
		return new SaveExternalProxyOperation(proxy, targetItemHandle, externalURI, externalState, syncRule, processArea, devLine, this);
	}

	/**
	 * Same logic as createSaveProxyOperation, except the proxy is found from the external state
	 * and its linked item is always used; with no owning proxy the result is null.
	 */
	private SaveExternalStateOperation createSaveExternalStateOperation(IExternalState externalState) throws TeamRepositoryException {
		if (isSyncTask()) {
			return null;
		}
		IProcessArea processArea = null;
		IDevelopmentLine devLine = null;
		IExternalProxy proxy = findProxybyExternalState(externalState);
		if (proxy != null) {
			ISyncRule syncRule = getSyncRule(proxy);
			if (syncRule != null) {
				IItemHandle linkedItemHandle = getLinkedItemHandle(proxy);
				if (linkedItemHandle != null) {
					processArea = getLinkedItemProcessArea(syncRule, linkedItemHandle);
				}
				if (processArea == null) {
					processArea = getSyncRuleProjectArea(syncRule);
				}
			}
		}
		if (processArea == null) {
			return null;
		}
		if (processArea instanceof IProjectArea) {
			devLine = findCurrentDevelopmentLine((IProjectArea) processArea);
		}
		return new SaveExternalStateOperation(externalState, processArea, devLine, this);
	}
	
}
