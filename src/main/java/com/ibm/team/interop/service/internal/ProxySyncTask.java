/*
 * Queues requests to sync external proxies (incoming, outgoing or deletion) in distributed
 * structures and drains them after an outermost transaction succeeds. addSyncRequest appends a
 * request to the proxy's SyncRequestQueue in a distributed map keyed by the proxy id string, and
 * adds that id to a shared pending list whenever a new queue is started. transactionSucceeded
 * takes ids from the pending list through getNextRequestQueue, and processRequestQueue pops each
 * request, publishes the shortened queue, and hands the request to the interop service, signalling
 * the request when it finishes. Shared values are changed by copying, editing the copy and writing
 * it back with compareAndSet or replace, retrying on conflict; a static lock also serializes
 * callers inside this JVM. A distributed set of item ids under outgoing sync causes incoming
 * requests for a proxy with such an id to be dropped.
 */
package com.ibm.team.interop.service.internal;

import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.IExternalProxyHandle;
import com.ibm.team.interop.common.IExternalState;
import com.ibm.team.interop.common.IExternalStateHandle;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.ISyncRuleHandle;
import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.team.jfs.app.distributed.IDistributedMap;
import com.ibm.team.jfs.app.distributed.SerializeableSerializer;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.IImpersonationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.async.AbstractPostOutermostTransactionTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;

import org.apache.commons.logging.Log;
import org.eclipse.emf.ecore.EObject;

/**
 * 
 * This task processes the queued sync requests for external proxies.
 * 
 * The sync requests are queued in a distributed queue map. The keys are the IDs
 * of external proxies. Each entry is a queue of requests about one external
 * proxy to sync.
 * 
 * 
 */
public class ProxySyncTask extends AbstractPostOutermostTransactionTask {

	/**
	 * Returned by getTaskId to identify this task.
	 */
	static final String TASK_ID = "ExternalProxySyncTask"; //$NON-NLS-1$
	/* package */static enum Operation {
		INCOMING, OUTGOING, DELETION
	}

    /**
     * One queued sync request. Its handles are reduced to item id and state id, and serialize
     * writes only ids, flags and item type names, so a request read back from the distributed map
     * carries handles without full state.
     */
    static class SyncRequest implements Serializable {

        private static final long serialVersionUID = 8230691324825500711L;

        private final Operation fOperation;
	    private final IExternalStateHandle fXstateHandle;
        private final IItemHandle fItemHandle;
	    private final ISyncRuleHandle fSyncRuleHandle;
	    private final boolean fIsNestedSync;
	    private final boolean fUnblocking;
	    // the proxy, either as a handle or as a full item
	    private IExternalProxyHandle fProxy;

	    /**
	     * The request UUID generated here is random; deserialize replaces it with the stored one
	     * so a request keeps its identity across the distributed map.
	     */
	    SyncRequest(Operation operation, IItemHandle itemHandle,
                IExternalStateHandle xstateHandle, ISyncRuleHandle syncRuleHandle,
	            boolean isNestedSync, boolean unblocking) {
	        this.fOperation = operation;
	        fIsNestedSync = isNestedSync;
	        fUnblocking = unblocking;
	        fXstateHandle = (IExternalStateHandle) minimize(xstateHandle);
	        fItemHandle = minimize(itemHandle);
	        fSyncRuleHandle = (ISyncRuleHandle) minimize(syncRuleHandle);
	        fRequestUUID=UUID.generate();
	    }

        /**
         * Returns null for null and returns a handle without full state unchanged. For a full item
         * it builds a new handle of the same item type with the same item id and the state id (or
         * null if there is none), so the full item state is not kept in the request.
         */
        IItemHandle minimize(IItemHandle handle) {
            if (handle == null) {
                return null;
            }
            if (!handle.hasFullState()) {
	        	return handle;
	        }
			UUID stateId = null;
			if (handle.hasStateId()) {
	        	stateId = handle.getStateId();
	        }
	        return handle.getItemType().createItemHandle(handle.getItemId(), stateId);
	    }

        /**
         * Returns null while no proxy has been set. A bare handle, as left by deserialize, is
         * fetched completely and the result is stored back in fProxy, so later calls return the
         * full state without fetching again.
         */
        IExternalProxy getProxy(IRepositoryItemService itemService)
                throws TeamRepositoryException {
            if (fProxy == null) {
	            return null;
	        }
            if (fProxy.hasFullState()) {
            	return (IExternalProxy) fProxy.getFullState();
            }
            fProxy = (IExternalProxy) itemService.fetchItem(fProxy, IRepositoryItemService.COMPLETE);
	        return (IExternalProxy) fProxy;
	    }

        void setProxy(IExternalProxy proxy) {
	        fProxy = proxy;
	    }

        Operation getOperation() {
            return fOperation;
	    }

        IExternalStateHandle getXstateHandle() {
            return fXstateHandle;
        }

        IItemHandle getItemHandle() {
            return fItemHandle;
        }

        ISyncRuleHandle getSyncRuleHandle() {
            return fSyncRuleHandle;
        }

        boolean isNestedSync() {
            return fIsNestedSync;
        }

        boolean isUnblocking() {
            return fUnblocking;
        }

        UUID getRequestUUID() {
            return fRequestUUID;
        }

        /**
         * The name is the class name plus ".syncRequest." plus the request UUID value, so it
         * depends only on the request UUID, which serialize and deserialize keep; a copy read back
         * from the map gives the same name as the original.
         */
        String getSignalName() {
            final String requestSignalName = ProxySyncTask.class.getName()
                    + ".syncRequest." //$NON-NLS-1$
                    + getRequestUUID().getUuidValue();
            return requestSignalName;
        }

        /**
         * When non-null, processRequestQueue runs this request through the impersonation service
         * as this contributor.
         */
        IContributorHandle getRunAsUserHandle() {
            return fRunAsUserHandle;
        }

        void setRunAsUserHandle(IContributorHandle runAsUserHandle) {
            fRunAsUserHandle = runAsUserHandle;
        }

        /**
         * The flag is synchronized because the request object can be shared between queue copies.
         */
        synchronized boolean isDone() {
            return fDone;
        }

        synchronized void setDone() {
            fDone = true;
        }

        void setRequestUUID(UUID uuid) {
            fRequestUUID=uuid;
        }
        
        /**
         * Writes operation name, the three flags, then run-as user id, proxy id and request UUID,
         * then sync rule, external state and item handles; deserialize must read in exactly this
         * order. Only item ids and state ids are written, so any full state of the proxy is lost.
         */
        public void serialize(ObjectOutputStream output) throws IOException {

            output.writeUTF(fOperation.toString());
            output.writeBoolean(fIsNestedSync);
            output.writeBoolean(fUnblocking);
            output.writeBoolean(fDone);

            SyncRequestQueueSerializer.writeUUID(output, (fRunAsUserHandle == null ? null : fRunAsUserHandle.getItemId()));
            SyncRequestQueueSerializer.writeUUID(output, (fProxy == null ? null : fProxy.getItemId()));
            SyncRequestQueueSerializer.writeUUID(output, getRequestUUID());
            // For a null handle only the null marker is written and no state id slot follows;
            // deserialize reads a state id only after a non-null item id.
            if (fSyncRuleHandle == null) {
                SyncRequestQueueSerializer.writeUUID(output, null);
            } else {
                SyncRequestQueueSerializer.writeUUID(output, fSyncRuleHandle.getItemId());
                if (fSyncRuleHandle.hasStateId()) {
                    SyncRequestQueueSerializer.writeUUID(output, fSyncRuleHandle.getStateId());
                } else {
                    SyncRequestQueueSerializer.writeUUID(output, null);
                }
            }
            if (fXstateHandle == null) {
                SyncRequestQueueSerializer.writeUUID(output, null);
            } else {
                SyncRequestQueueSerializer.writeUUID(output, fXstateHandle.getItemId());
                if (fXstateHandle.hasStateId()) {
                    SyncRequestQueueSerializer.writeUUID(output, fXstateHandle.getStateId());
                } else {
                    SyncRequestQueueSerializer.writeUUID(output, null);
                }
            }

            if (fItemHandle == null) {
                SyncRequestQueueSerializer.writeUUID(output, null);
            } else {
                SyncRequestQueueSerializer.writeUUID(output, fItemHandle.getItemId());
                if (fItemHandle.hasStateId()) {
                    SyncRequestQueueSerializer.writeUUID(output, fItemHandle.getStateId());
                } else {
                    SyncRequestQueueSerializer.writeUUID(output, null);
                }
                // The item handle can be of any item type, unlike the other handles, so type name
                // and namespace URI are stored for the registry lookup in deserialize.
                IItemType itemType = fItemHandle.getItemType();
                output.writeUTF(itemType.getName());
                output.writeUTF(itemType.getNamespaceURI());
            }
        }

        /**
         * Reads fields in the order serialize wrote them. Contributor and proxy handles are
         * rebuilt without a state id; sync rule and external state handles use their fixed item
         * types; the item handle's type comes from the registry by name and namespace.
         */
        public static SyncRequest deserialize(ObjectInputStream input)
                throws IOException {
            Operation operation = Operation.valueOf(input.readUTF());

            boolean isNestedSync = input.readBoolean();
            boolean unblocking = input.readBoolean();
            boolean isDone = input.readBoolean();
            UUID uuid = null;

            IContributorHandle contributorHandle = null;
            uuid = SyncRequestQueueSerializer.readUUID(input);
            if (uuid != null) {
                contributorHandle = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(uuid, null);
            }

            IExternalProxyHandle proxyHandle = null;
            uuid = SyncRequestQueueSerializer.readUUID(input);
            if (uuid != null) {
                proxyHandle = (IExternalProxyHandle) IExternalProxy.ITEM_TYPE.createItemHandle(uuid,
                        null);
            }
            UUID requestUUID = SyncRequestQueueSerializer.readUUID(input);


            ISyncRuleHandle syncRuleHandle = null;
            uuid = SyncRequestQueueSerializer.readUUID(input);
            if (uuid != null) {
                UUID stateUUID = SyncRequestQueueSerializer.readUUID(input);
                syncRuleHandle = (ISyncRuleHandle) ISyncRule.ITEM_TYPE.createItemHandle(uuid, stateUUID);
            }

            IExternalStateHandle xstateHandle = null;
            uuid = SyncRequestQueueSerializer.readUUID(input);
            if (uuid != null) {
                UUID stateUUID = SyncRequestQueueSerializer.readUUID(input);
                xstateHandle = (IExternalStateHandle) IExternalState.ITEM_TYPE.createItemHandle(uuid, stateUUID);
            }

            IItemHandle itemHandle = null;
            uuid = SyncRequestQueueSerializer.readUUID(input);
            if (uuid != null) {
                UUID stateUUID = SyncRequestQueueSerializer.readUUID(input);
                String typeName = input.readUTF();
                String typeURI = input.readUTF();
                IItemType itemType = IItemType.IRegistry.INSTANCE.getItemType(typeName, typeURI);
                itemHandle = itemType.createItemHandle(uuid, stateUUID);
            }
 
            // The constructor generates a new request UUID, which setRequestUUID below overwrites
            // with the stored one.
            SyncRequest request= new SyncRequest(operation, itemHandle, xstateHandle, syncRuleHandle, isNestedSync, unblocking);
            if (isDone) {
                request.setDone();
            }
            request.setRunAsUserHandle(contributorHandle) ;
            // Assigned directly so the proxy stays a bare handle; getProxy fetches it on first
            // use.
            request.fProxy = proxyHandle ;
            request.setRequestUUID(requestUUID);
            return request;
        }

        /**
         * Set by setDone, either directly or when deserialize reads a true done flag.
         */
        private boolean fDone = false;
        private IContributorHandle fRunAsUserHandle;
        private UUID fRequestUUID;
	}

	// SyncRequestQueueMap data
	private static final String PENDING_REQUEST_QUEUES = ".pendingRequestQueues"; //$NON-NLS-1$
	/**
	 * These suffixes are appended to this class's name to form the distributed names, so every
	 * repository instance resolves to the same shared map and values.
	 */
	private static final String REQUEST_QUEUE_MAP = ".requestQueueMap"; //$NON-NLS-1$
	private static final String ITEMS_CURRENTLY_OUTGOING_SYNC = ".itemsCurrentlyOutgoingSync";

	/**
	 * Created lazily by getSyncRequestQueueMap; maps a proxy id string to that proxy's request
	 * queue.
	 */
	private static IDistributedOperationService.IDistributedMap<String, SyncRequestQueue> fgRequestQueueMap;
	// Distributed values, updated with compareAndSet.
	// pendingRequestQueues is a queue of the ids of proxies to process.
	private static IDistributedOperationService.IDistributedValue<LinkedList<String>> fgPendingRequestQueues;
	/**
	 * Holds the ids passed to addItemOutgoing and not yet removed; read by currentlyOutgoingSync.
	 */
	private static IDistributedOperationService.IDistributedValue<TreeSet<UUID>> fgItemsCurrentlyOutgoingSync;
	/**
	 * Serializes access within this JVM only; conflicts with other instances are handled by the
	 * compareAndSet and replace retry loops.
	 */
	private static Object fgRequestQueueLock = new Object();

	/**
	 * Three cases. No queue for the proxy: a new queue is stored with putIfAbsent and, if that
	 * wins, the proxy id is appended to the pending list. A queue that is not done: a copy with
	 * the request added replaces it, retrying against the latest entry. A done queue: a fresh
	 * queue replaces it and the proxy id is queued again.
	 */
	static void addSyncRequest(IExternalProxyHandle proxyHandle,
	        SyncRequest request, IDistributedOperationService distService)
	        throws TeamRepositoryException {
	    synchronized (fgRequestQueueLock) {
            UUID itemUUID = proxyHandle.getItemId();
	    	String proxyId = itemUUID.getUuidValue();
	    	// An incoming request is dropped while the same item is
	    	// currently being outgoing synced
	    	if(request.getOperation().equals(Operation.INCOMING)){
	    		// The check uses the proxy's item id against the set filled by addItemOutgoing.
	    		if(currentlyOutgoingSync(itemUUID, distService)){
	    			return;
	    		}
	    	}
	    	// Atomically synchronize modifications to the task queue
	    	// Recall, that the request queue and task queue are shared
	    	// among the instances of the repository
	        SyncRequestQueue oldRequestQueue = getSyncRequestQueueMap(
                    distService)
                    .get(proxyId);
	    	// First request for this proxy, or the earlier queue has already been removed.
	    	if (oldRequestQueue == null) {
	            SyncRequestQueue newRequestQueue = new SyncRequestQueue(
	                    proxyHandle);
	    		newRequestQueue.addRequest(request);
                SyncRequestQueue oldQueue = getSyncRequestQueueMap(
                        distService).putIfAbsent(
                        proxyId, newRequestQueue);
	    		// putIfAbsent returned null, so this call stored the queue; only then is the id
	    		// appended, giving one pending-list entry per queue created here.
	    		if (oldQueue == null) {
	    		    // no old queue, ok to get proxies to process queue
	    		    LinkedList<String> oldProxyQueue;
	    		    LinkedList<String> newProxyQueue;
                    // Copy, append, then compareAndSet; if another writer changed the list in
                    // between, the loop rereads it. Example: list [a], another instance appends b
                    // before the compareAndSet, so it fails, the loop rereads [a, b] and writes
                    // [a, b, c].
                    do {
                        oldProxyQueue = getProxiesToProcessQueue(
                                distService).get();
	    		    	newProxyQueue = new LinkedList<String>(oldProxyQueue);
	    		    	newProxyQueue.offer(proxyId);
	    		    }
	    		    while (!getProxiesToProcessQueue(
                            distService).compareAndSet(oldProxyQueue,
                    newProxyQueue));
                // otherwise, there was already a request queue for this proxy,
	            // so do a replace loop instead
	    		} else {
	                boolean succeeded = false;
	                // Another caller stored a queue between the get and putIfAbsent. addRequest
	                // leaves the copy unchanged if that queue is already done.
	                while (!succeeded) {
	                	SyncRequestQueue curRequestQueue = getSyncRequestQueueMap(
	                            distService).get(proxyId);
	                    newRequestQueue = curRequestQueue.copy();
	                    newRequestQueue.addRequest(request);
	                    succeeded = getSyncRequestQueueMap(
	                            distService).replace(proxyId, curRequestQueue,
	                            newRequestQueue);
	                }
	    		}
	    	}
	    	else{
                // there was an old request queue for the proxy ...
	        	if(!oldRequestQueue.fDone){
	        		boolean succeeded = false;
	        		SyncRequestQueue newRequestQueue;
                    while (!succeeded) {
                        // The entry can be null here after a failed replace if it was removed in
                        // the meantime; a fresh queue is then built for the retry.
                        if (oldRequestQueue != null) {
                            newRequestQueue = oldRequestQueue.copy();
                        } else {
                            newRequestQueue = new SyncRequestQueue(
                                    proxyHandle);
                        }
                        // the request queue for this external is not done yet,
                        // so add request to it.
                        newRequestQueue.addRequest(request);
                        succeeded = getSyncRequestQueueMap(
                                distService).replace(proxyId, oldRequestQueue,
                                newRequestQueue);
                        // Reread the current entry so the next copy starts from the value the map
                        // now holds.
                        if (!succeeded) {
                            oldRequestQueue = getSyncRequestQueueMap(
                                    distService)
                                    .get(proxyId);
                        }
	        		}
	        		// done
	        		return;
	        	}
	        	else{
                    // add another SyncRequestQueue to the sync map
	        		SyncRequestQueue newRequestQueue = new SyncRequestQueue(proxyHandle);
	        		// A done queue is being or has been drained, so this new queue starts over;
	        		// appending the id again is what lets getNextRequestQueue reach it.
	        		newRequestQueue.addRequest(request);
		    		boolean succeeded = getSyncRequestQueueMap(
                            distService).replace(proxyId,
                            oldRequestQueue, newRequestQueue);
		    		// The proxy id is appended only when this replace succeeded.
		    		if(succeeded){
                        // update request queue otherwise done
		    			LinkedList<String> oldQueue;
		    			LinkedList<String> newQueue;
		    			do{
		    				oldQueue = getProxiesToProcessQueue(
                                    distService).get();
		    				newQueue = new LinkedList<String>(oldQueue);
		    				newQueue.offer(proxyId);
		    			}
                        while (!getProxiesToProcessQueue(
                                distService).compareAndSet(oldQueue,
                                newQueue));
		    		}
	        	}
	        }
	    }
	}

    /* package */static int getPendingRequestQueueLength(
            IDistributedOperationService distService)
            throws TeamRepositoryException {
        // Counts proxy ids waiting in the pending list, not individual requests; a proxy appended
        // twice counts twice.
        synchronized (fgRequestQueueLock) {
	        return getProxiesToProcessQueue(
                    distService).get().size();
	    }
	}

    /* package */static boolean isDeletionScheduled(
            IExternalProxyHandle proxyHandle,
            IDistributedOperationService distService)
            throws TeamRepositoryException {
	    // True when the proxy's queue holds a deletion request, including one already popped for
	    // processing and kept as the last request.
	    synchronized (fgRequestQueueLock) {
            SyncRequestQueue requestQueue = getSyncRequestQueueMap(distService)
	                .get(proxyHandle.getItemId().getUuidValue());
	        if (requestQueue == null) {
	            return false;
	        }
	        return requestQueue.findDeletionRequest() != null;
	    }
	}

	@Override
    public String getTaskId() {
		return TASK_ID;
	}

	/**
	 * Nothing is queued or removed when the transaction fails.
	 */
	@Override
    public void transactionFailed(EObject[] data) {
	    // ignore
    }

	/**
	 * Sleeps, marks the interop service as running the sync task, then drains queues until
	 * getNextRequestQueue returns null or throws; notifySyncTaskEnd runs in every case.
	 */
	@Override
    public void transactionSucceeded(EObject[] data, boolean wasReadOnly) {
		// Delay before the queued requests are processed. Specified in ms.
		try {
			// An InterruptedException clears the thread's interrupt status, so an interrupt during
			// this sleep is not seen by the check in getNextRequestQueue.
			Thread.sleep(10000);
		} catch (InterruptedException e) {
			// ignore
		}
        interopService().setIsSyncTask();
	    try {
	        // Pull out the task from the queue and execute while it's not done
	        SyncRequestQueue requestQueue;
            // The loop ends as soon as getNextRequestQueue returns null.
            while ((requestQueue = getNextRequestQueue(distributedService())) != null) {
	            processRequestQueue(requestQueue, distributedService());
	        }
	    } catch (TeamRepositoryException e) {
	        // A TeamRepositoryException, including the interruption raised by getNextRequestQueue,
	        // ends the draining; ids not yet taken stay in the pending list.
	        getLog().error(Messages.getServerString("ProxySyncTask.ERROR_DURING_SYNC"), e);
	    }
	    finally{
	    	interopService().notifySyncTaskEnd();
	    }
	}

    /**
     * Repeatedly copies the shared queue, pops the next request from the copy and replaces the
     * shared entry with the copy; only when that replace succeeds is the request processed, so the
     * shared entry no longer lists it. The entry is reread after every pass so requests added
     * meanwhile are picked up and a done flag set by processRequest ends the loop.
     */
    private void processRequestQueue(SyncRequestQueue requestQueue,
            IDistributedOperationService distService)
            throws TeamRepositoryException {
	    
	    IExternalProxyHandle proxyHandle = requestQueue.getProxyHandle();

	    SyncRequestQueue newRequestQueue = null;
	    String proxyId = proxyHandle.getItemId().getUuidValue();
	    try {
            newRequestQueue = requestQueue.copy();
            while (true) {

                // get the next request and 
                // remove the corresponding entry in the map
                SyncRequest request=newRequestQueue.getNextRequest();
                // getNextRequest returns null when the copy is done or empty, and marks the copy
                // done; that copy is not written back.
                if (request==null) {
                    break;
                }
                // Succeeds only if the map still holds requestQueue, i.e. nobody changed the entry
                // since it was read.
                boolean succeeded = getSyncRequestQueueMap(
                        distService).replace(proxyId,
                        requestQueue, newRequestQueue);

                if (succeeded) {
                    // Without a run-as user the request runs under the task's own identity.
                    if (request.getRunAsUserHandle() == null) {
                        processRequest(newRequestQueue, request, proxyHandle);
                    } else {
                    
                        // process the request as a particular user

                        final SyncRequest syncRequest = request;
                        // Final copies so the anonymous runnable can capture them.
                        final SyncRequestQueue syncRequestQueue = newRequestQueue;
                        IImpersonationService.ImpersonationRunnable impersonationRunnable =
                            new IImpersonationService.ImpersonationRunnable() {
                                public void run() throws Exception {

                                    processRequest(syncRequestQueue, syncRequest, proxyHandle);
                                }
                            };

                        try {
                            impersonationService().runAs(
                                    request.getRunAsUserHandle(), impersonationRunnable);
                        } catch (Throwable ex) {
                            // The cause of an ExecutionException is logged so the log shows the
                            // underlying failure; the loop goes on with the next request.
                            if (ex instanceof ExecutionException) {
                                ex = ex.getCause();
                            }
                            getLog().error(
                                    Messages.getServerString("ProxySyncTask.ERROR_DURING_SYNC"), ex);
                        }
                    }
                } else {
                    // The request is not processed; the loop rereads the entry and pops again from
                    // a fresh copy.
                    requestQueue = getSyncRequestQueueMap(
                            distService).get(proxyId);
                    newRequestQueue = requestQueue.copy();
                }
                // Rereading at the end of each pass sees requests added by addSyncRequest and the
                // done flag set by processRequest.
                requestQueue = getSyncRequestQueueMap(
                        distService).get(proxyId);
                newRequestQueue = requestQueue.copy();
            }	    	
	    } finally {
            try {
	    		if(getLog().isDebugEnabled()){
	    			getLog().debug("done processing queue, releasing any requests " +
                            "still in the queue");
	    		}
	            // On every exit, the current entry's remaining requests are signalled so waiters
	            // are released, then the entry is removed if it still matches.
	            newRequestQueue = getSyncRequestQueueMap(
	                    distService).get(proxyId);
	            // releaseAllWaiters empties only this local object; the map entry is not changed
	            // by it.
	            newRequestQueue.releaseAllWaiters(distService, interopService(), getLog());
                // Also, remove the now empty request queue.
	            removeRequestQueue(newRequestQueue, distributedService());
	        } catch (TeamRepositoryException e) {
	            // Errors during cleanup are logged and not rethrown, so transactionSucceeded goes
	            // on with the next queue.
	            getLog().error(Messages.getServerString("ProxySyncTask.ERROR_DURING_SYNC"), e);
	        }
	        
	    }
	}

    /**
     * Dispatches on the operation to the interop service. Incoming and outgoing results are stored
     * on the request; a null result, and every deletion, marks the shared queue done so
     * processRequestQueue stops popping and addSyncRequest starts a fresh queue for later
     * requests. Any Throwable is logged, and triggerSignal runs in the finally block so a request
     * is signalled whether it succeeded or failed.
     */
    private void processRequest(SyncRequestQueue requestQueue,
            SyncRequest request, IExternalProxyHandle proxyHandle)
            throws TeamRepositoryException {
        String proxyId = proxyHandle.getItemId().getUuidValue();
	    try {
            switch (request.getOperation()) {
            case INCOMING: {
                IExternalProxy resultProxy = interopService()
                        .processIncoming(proxyHandle,
                                request.getXstateHandle(), request.getItemHandle(),
                                request.getSyncRuleHandle(), request.isNestedSync(),
                                request.isUnblocking());
                request.setProxy(resultProxy);
                if (resultProxy == null) {
                    // setting the state to done after completing the incoming 
                	// request if there is an outgoing request coming while we 
                	// are doing an incoming, the outgoing request should be
                	// scheduled in the next iteration
                	while(true){
                		SyncRequestQueue currentRequestQueue = getSyncRequestQueueMap(
                                distributedService()).get(
                                proxyId);
	                	// A missing entry leaves nothing to mark; the loop simply ends.
	                	if(currentRequestQueue!=null){
	                		SyncRequestQueue updatedRequestQueue = currentRequestQueue.copy();
	                		updatedRequestQueue.setDone();
	                		if(!getSyncRequestQueueMap(
                                distributedService()).replace(
	                						proxyId, currentRequestQueue,
	                						updatedRequestQueue)){
	                			// Another writer changed the entry; reread and mark again.
	                			continue;
	                		}
	                	}
			    		if(getLog().isDebugEnabled()){
			    			getLog().debug(logPrefix(proxyHandle) +
                                    "process incoming request");
			    		}
			    		break;
	                	
	                }
	               }
                break;
            }
            case OUTGOING: {
                IExternalProxy resultProxy = interopService()
                        .processOutgoing(request.getItemHandle(), proxyHandle,
                                request.getXstateHandle(), request.getSyncRuleHandle(),
                                request.isNestedSync(), request.isUnblocking());
                request.setProxy(resultProxy);
                if (resultProxy == null) {
                    // Same done-marking retry loop as for incoming: copy, setDone, replace, and
                    // retry on conflict.
                    while (true) {
                        SyncRequestQueue currentRequestQueue = getSyncRequestQueueMap(
                                distributedService()).get(
                                proxyId);
                        if (currentRequestQueue != null) {
                            SyncRequestQueue newRequestQueue = currentRequestQueue
                                    .copy();
                            newRequestQueue.setDone();
                            if (!getSyncRequestQueueMap(
                                    distributedService()).replace(
                                    proxyId,
                                    currentRequestQueue,
                                    newRequestQueue)) {
                                continue;
                            }
                        }
			    		break;
                	
                }
	               }
                break;
            }
            case DELETION: {
                interopService().processDeletion(proxyHandle);
                // A deletion closes the queue regardless of the outcome of processDeletion, unless
                // it threw.
                while (true) {
                    SyncRequestQueue currentRequestQueue = getSyncRequestQueueMap(
                            distributedService()).get(proxyId);
                    if (currentRequestQueue != null) {
                        SyncRequestQueue newRequestQueue = currentRequestQueue
                                .copy();
                        newRequestQueue.setDone();
                        if (!getSyncRequestQueueMap(
                                distributedService()).replace(proxyId,
                                currentRequestQueue, newRequestQueue)) {
                            continue;
                        }
                    }
			    	break;
                
            }
	           }
                break;
            }
        } catch (Throwable e) {
            getLog().error(Messages.getServerString("ProxySyncTask.ERROR_DURING_SYNC"), e);
        } finally {
            // Runs after success, failure or a caught Throwable.
            interopService().triggerSignal(request);
        }
	}
	
    /**
     * 
     * @param distService
     *            the distributed operation service for managing the
     *            distributed request queue map
     * @return the next request queue from the head of the
     *         pending request queue or <code>null</code> if there's no queue left.
     * @throws TeamRepositoryException
     *             if the current thread is interrupted
     */
    private static SyncRequestQueue getNextRequestQueue(
            IDistributedOperationService distService)
            throws TeamRepositoryException {
        // Takes the head id with a compareAndSet loop so two instances do not take the same list
        // entry.
        synchronized (fgRequestQueueLock) {
            while (true) {
                // Checked on each pass so an interrupted task stops waiting for the compareAndSet
                // to succeed.
                if (Thread.currentThread().isInterrupted()) {
                    throw new TeamRepositoryException(new InterruptedException());
                }

                LinkedList<String> oldQueues = getProxiesToProcessQueue(
                        distService).get();
                if (oldQueues.isEmpty()) {
                    return null;
                }
                // The shared list is never changed in place; a copy is polled and written back.
                LinkedList<String> newQueues = new LinkedList<String>(oldQueues);
                String proxyId = newQueues.poll();
                boolean updated = getProxiesToProcessQueue(
                        distService).compareAndSet(
                        oldQueues, newQueues);
                // The map entry for the taken id is returned and may be null if it was already
                // removed, which also ends the loop in transactionSucceeded.
                if (updated) {
                    // if the queue is updated then we continue with the
                    // next pending request queue
                    return getSyncRequestQueueMap(
                            distService).get(proxyId);
                }
                // if the queue is not updated then we continue the looping
            }
        }
    }
	
    /**
     * The two-argument remove deletes the entry only if the map still holds a matching queue, so a
     * queue replaced by addSyncRequest in the meantime survives.
     */
    private static void removeRequestQueue(
            SyncRequestQueue requestQueue,
            IDistributedOperationService distService)
            throws TeamRepositoryException {
	    synchronized (fgRequestQueueLock) {
            String proxyId = requestQueue.getProxyHandle().getItemId()
	              .getUuidValue();
            getSyncRequestQueueMap(distService)
	                .remove(proxyId, requestQueue);
	    }
	}

	/**
	 * Copy-and-compareAndSet loop; while the id is in the set, addSyncRequest drops incoming
	 * requests for a proxy with that id.
	 */
	public static void addItemOutgoing(UUID itemId,
            IDistributedOperationService distService)
            throws TeamRepositoryException {
		TreeSet<UUID> oldSet;
		TreeSet<UUID> newSet;
		do{
            oldSet = getItemsCurrentlyOutgoingSync(distService)
                    .get();
		    newSet = new TreeSet<UUID>(oldSet);
		    newSet.add(itemId);
		}
        while (!getItemsCurrentlyOutgoingSync(distService)
                .compareAndSet(oldSet, newSet));
	}
	/**
	 * Same loop as addItemOutgoing; removing an id that is absent leaves the set equal but still
	 * writes it back.
	 */
	public static void removeItemOutgoing(UUID itemId,
            IDistributedOperationService distService)
            throws TeamRepositoryException {
		TreeSet<UUID> oldSet;
		TreeSet<UUID> newSet;
		do{
            oldSet = getItemsCurrentlyOutgoingSync(distService)
                    .get();
		    newSet = new TreeSet<UUID>(oldSet);
		    newSet.remove(itemId);
		}
        while (!getItemsCurrentlyOutgoingSync(distService)
                .compareAndSet(oldSet, newSet));
	}

    /**
     * A single read with no retry; addSyncRequest calls it while holding the request queue lock.
     */
    private static boolean currentlyOutgoingSync(UUID itemId,
            IDistributedOperationService distService)
            throws TeamRepositoryException {
        TreeSet<UUID> set = getItemsCurrentlyOutgoingSync(distService)
                .get();
    	return set.contains(itemId);
	}

    /**
     * Each helper looks the service up again on every call.
     */
    private IInternalInteropService interopService() {
	    return (IInternalInteropService) getService(IInternalInteropService.class);
	}

    private IImpersonationService impersonationService() {
		return (IImpersonationService) getService(IImpersonationService.class);
	}

    private IRepositoryItemService itemService() {
	    return (IRepositoryItemService) getService(IRepositoryItemService.class);
	}

    private IDistributedOperationService distributedService() {
        return (IDistributedOperationService) getService(IDistributedOperationService.class);
    }

    /**
     * Created on first use and cached in the static field; the name is fixed so all instances
     * share one map.
     */
    private static IDistributedOperationService.IDistributedMap<String, SyncRequestQueue> getSyncRequestQueueMap(
            IDistributedOperationService distService)
            throws TeamRepositoryException {
        if (fgRequestQueueMap == null) {
            fgRequestQueueMap = distService.getStringKeyedMap(ProxySyncTask.class.getName()
                    + REQUEST_QUEUE_MAP, new SyncRequestQueueSerializer());
        }
        return fgRequestQueueMap;
    }

    private static IDistributedOperationService.IDistributedValue<LinkedList<String>> getProxiesToProcessQueue(
            IDistributedOperationService distService)
            throws TeamRepositoryException {
        // compareAndSet with null installs an empty list only if no instance has stored one yet;
        // an existing list is kept.
        if (fgPendingRequestQueues == null) {
	        fgPendingRequestQueues = distService.getValueHolder(ProxySyncTask.class.getName()
                    + PENDING_REQUEST_QUEUES,
                    new SerializeableSerializer(ProxySyncTask.class.getClassLoader()));
	        fgPendingRequestQueues.compareAndSet(null, new LinkedList<String>());
	    }
	    return fgPendingRequestQueues;
	}

    private static IDistributedOperationService.IDistributedValue<TreeSet<UUID>> getItemsCurrentlyOutgoingSync(
            IDistributedOperationService distService)
            throws TeamRepositoryException {
        // Same lazy setup as the pending list, starting from an empty set.
        if (fgItemsCurrentlyOutgoingSync == null) {
            fgItemsCurrentlyOutgoingSync = distService.getValueHolder(ProxySyncTask.class.getName()
                    + ITEMS_CURRENTLY_OUTGOING_SYNC, new SerializeableSerializer(
                    ProxySyncTask.class.getClassLoader()));
	        fgItemsCurrentlyOutgoingSync.compareAndSet(null, new TreeSet<UUID>());
	    }
		return fgItemsCurrentlyOutgoingSync;
	}

    /**
     * Formats the item type name, a space, the item id, a colon and a space.
     */
    private String logPrefix(IItemHandle itemHandle){
		return String.format("%s %s: ", itemHandle.getItemType().getName(), itemHandle.getItemId().toString());
	}

	/**
	 * One proxy's FIFO of requests plus a done flag and the last request popped. Instances held in
	 * the map are replaced rather than edited: callers copy, change the copy and write it back.
	 */
	private static class SyncRequestQueue implements Serializable {

        private static final long serialVersionUID = -7345608384412322483L;
        private final IExternalProxyHandle fProxyHandle;

        /**
         * Only a handle is kept, never the full proxy item; the serializer writes just the item id
         * anyway.
         */
        public SyncRequestQueue(IExternalProxyHandle proxyHandle) {
            this.fProxyHandle = proxyHandle.hasFullState() ? (IExternalProxyHandle) ((IItem) proxyHandle)
                    .getItemHandle() : proxyHandle;
        }
	    
	    public IExternalProxyHandle getProxyHandle() {
	        return fProxyHandle;
	    }

	    /**
	     * Once done the queue refuses new requests and returns false; callers then start a new
	     * queue.
	     */
	    synchronized boolean addRequest(SyncRequest req) {
	    	if(this.fDone)
	    		return false;
	        fRequestQueue.offer(req);
	        return true;
	    }

        /**
         * Returns null without polling when done. Polling an empty queue also marks it done, so a
         * queue that runs dry closes itself.
         */
        synchronized SyncRequest getNextRequest() {
            fLastRequest = fDone ? null : fRequestQueue.poll();
            if(fLastRequest==null){
                fDone = true; 
            }
            return fLastRequest;
	    }


	    /**
	     * Find a deletion request in the queue or <code>null</code> if none is
	     * found.
	     * 
	     */
	    synchronized SyncRequest findDeletionRequest() {
	        // The last popped request counts because processRequestQueue removes a request from
	        // the shared queue before processing it, so a deletion still running is found.
	        if (fLastRequest != null) {
	            if (fLastRequest.getOperation() == ProxySyncTask.Operation.DELETION) {
	                return fLastRequest;
	            }
	        }
            Iterator<SyncRequest> iterator = fRequestQueue.iterator();
	        while (iterator.hasNext()) {
	            SyncRequest request = iterator.next();
	            if (request.getOperation() == ProxySyncTask.Operation.DELETION) {
	                return request;
	            }
	        }
	        return null;
	    }

	    
	    /**
	     * Has a side effect: an empty queue is marked done when this is called.
	     */
	    synchronized boolean isDone() {
	        if (this.fRequestQueue.size() == 0) {
	        	fDone = true;
	        }
	    	return this.fDone;
	    }
	    synchronized void setDone() {
	    	this.fDone = true;
	    }

	    /**
	     * Signals and removes every remaining request in FIFO order, so any waiter for them is
	     * released even though the request never ran.
	     */
	    synchronized void releaseAllWaiters(IDistributedOperationService distService, IInternalInteropService interopService, 
                Log log) throws TeamRepositoryException {
	        if(log.isDebugEnabled()){
	            log.debug("number of remaining requests to be released: " + this.fRequestQueue.size());
	        }
            while (this.fRequestQueue.size() > 0) {
	    		SyncRequest request = this.fRequestQueue.poll();
	    		interopService.triggerSignal(request);
	    	}
	    }
	    
	    /**
	     * A snapshot array in queue order; changing it does not affect the queue.
	     */
	    public SyncRequest[] getAllRequests(){
	    	return this.fRequestQueue.toArray(new SyncRequest[this.fRequestQueue.size()]);
	    }

	    /**
	     * Uses only the proxy id, consistent with equals, since equal queues have the same id.
	     */
	    @Override
	    public int hashCode() {
	    	final int prime=31;
	    	int result=1;
	    	result =prime * result + getProxyHandle().getItemId().hashCode();
	    	return result;
	    }

	    /**
	     * Queues are equal when proxy id, done flag and request count match. Example: a queue
	     * holding one incoming request equals a queue holding one outgoing request for the same
	     * proxy if both are not done.
	     */
	    @Override
	    public boolean equals(Object obj) {
	        if (this == obj) {
	            return true;
	        }
	        if (obj == null) {
	            return false;
	        }
	        if (getClass() != obj.getClass()) {
	            return false;
	        }
	    	final SyncRequestQueue queueToCompare=(SyncRequestQueue)obj;
	    	if(!getProxyHandle().getItemId().equals(queueToCompare.getProxyHandle().getItemId()))
	    		return false;
	    	if(this.fDone != queueToCompare.fDone)
	    		return false;
	    	SyncRequest[] syncRequests=getAllRequests();
	    	SyncRequest[] requestsToCompare=queueToCompare.getAllRequests();
	    	if(syncRequests.length!=requestsToCompare.length)
	    		return false;
	    	// only the number of requests is compared, not the requests themselves
	    	return true;
	    }

        /**
         * The new queue holds the same request objects, not copies, together with the done flag
         * and last request.
         */
        public SyncRequestQueue copy() {
            SyncRequestQueue requestQueue = new SyncRequestQueue(getProxyHandle());
            for (SyncRequest syncRequest : getAllRequests()) {
                requestQueue.addRequest(syncRequest);
            }
            // Done is set after the requests are added because addRequest refuses requests once
            // the queue is done.
            if (this.fDone) {
                requestQueue.setDone();
            }
            requestQueue.fLastRequest = fLastRequest;
            return requestQueue;
        }
	    /**
	     * LinkedList used as a FIFO: offer appends, poll takes the head.
	     */
	    private final Queue<SyncRequest> fRequestQueue = new LinkedList<SyncRequest>();
        // The last request removed from the queue; findDeletionRequest still
        // takes it into account.
        private SyncRequest fLastRequest;
	    /**
	     * Once true, addRequest refuses and getNextRequest returns null.
	     */
	    private boolean fDone = false;
	}

    /**
     * Converts a queue to bytes and back: done flag, proxy id, a flag plus the last request, the
     * request count, then each request in queue order.
     */
    private static class SyncRequestQueueSerializer implements
            IDistributedMap.Serializer<SyncRequestQueue, byte[]> {

        public byte[] serialize(SyncRequestQueue originalInput)
                throws DistributedOperationException {
            try {
                // serialize the originalInput to bytes
                ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
                ObjectOutputStream output = new ObjectOutputStream(byteOutput);
                try {
                    // deserialize reads these fields in exactly this order.
                    output.writeBoolean(originalInput.fDone);
                    writeUUID(output, originalInput.fProxyHandle.getItemId());

                    if (originalInput.fLastRequest == null) {
	                	output.writeBoolean(false);
	                }
	            	else{
	                	output.writeBoolean(true);
	                    originalInput.fLastRequest.serialize(output);
	                }
                    output.writeInt(originalInput.fRequestQueue.size());

                    Iterator<SyncRequest> syncRequestIter = originalInput.fRequestQueue.iterator();
                    while (syncRequestIter.hasNext()) {
                        syncRequestIter.next().serialize(output);
                    }
                } finally {
                    // Closing the ObjectOutputStream flushes its buffered data, so this must
                    // happen before toByteArray is read.
                    output.close();
                }
                return byteOutput.toByteArray();
            } catch (IOException e) {
                throw new DistributedOperationException(e);
            }
        }

        public SyncRequestQueue deserialize(byte[] serializedOutput)
                throws DistributedOperationException {
            try {
                // deserialize bytes to the object
                ObjectInputStream input = new ObjectInputStream(new ByteArrayInputStream(
                        serializedOutput));
                boolean done = input.readBoolean();
                UUID uuid = readUUID(input);

                boolean lastRequestExist = input.readBoolean();
                SyncRequest lastRequest = null;
                if (lastRequestExist) {
                    lastRequest = SyncRequest.deserialize(input);
                }

                // The proxy handle is rebuilt from the id alone, without a state id.
                IExternalProxyHandle proxyHandle = (IExternalProxyHandle) IExternalProxy.ITEM_TYPE.createItemHandle(uuid,
                        null);

                int queueSize = input.readInt();
                // Requests are added before setDone below, because a done queue would refuse them.
                SyncRequestQueue syncRequestQueue = new SyncRequestQueue(proxyHandle);
                for (int i=0; i < queueSize; i++) {
                    syncRequestQueue.addRequest(SyncRequest.deserialize(input));
                }
                if (done) {
                    syncRequestQueue.setDone();
                }
                // Set directly since there is no setter; findDeletionRequest relies on it.
                syncRequestQueue.fLastRequest=lastRequest;
                return syncRequestQueue;
            } catch (IOException e) {
                throw new DistributedOperationException(e);
            }
        }

        /**
         * A leading true means null and nothing follows; otherwise false then the UUID string
         * value. readUUID reads the same layout.
         */
        private static void writeUUID(ObjectOutputStream dOut, UUID id) throws IOException {
            if (id == null) {
                dOut.writeBoolean(true);
            } else {
                dOut.writeBoolean(false);
                dOut.writeUTF(id.getUuidValue());
            }
        }

        private static UUID readUUID(ObjectInputStream dIn) throws IOException {
            boolean isNull = dIn.readBoolean();
            if (isNull) {
                return null;
            } else {
                return UUID.valueOf(dIn.readUTF());
            }
        }
    }
}
