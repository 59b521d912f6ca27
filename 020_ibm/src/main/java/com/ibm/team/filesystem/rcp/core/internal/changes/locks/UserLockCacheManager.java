/*
 * Decides which stream connections have their lock data cached and keeps UserLockCache in step
 * with them. Streams come from two sources: the current flows reported by the sync model, and
 * per-requester registrations through addStreamToTrack. A stream gets a "stream locks" listener
 * and a cache update when it enters either source, and loses both only when it is in neither. Sync
 * model, flow and user-lock events all arrive at handleEvents; init must run before getInstance
 * returns anything, and clear undoes every registration.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.locks;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.repository.client.util.IEvent;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.IPropertyChangeEvent;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserLockCacheManager implements IListener {
    
    private static UserLockCacheManager INSTANCE;
    
    /**
     * return this only if you know what you are doing. it may be null.
     * @return A valid instance or null if not yet initialized.
     */
    public static synchronized UserLockCacheManager getInstance() {
        return INSTANCE;
    }
    
    private CurrentFlowsManager fCurrentFlowsManager;
    /**
     * Snapshot of the flows from the last check; updateCurrentFlows diffs the new set against it
     * to find streams to attach and detach.
     */
    private Set<IWorkspaceConnection> fCurrentFlowsInSyncModel;
    /**
     * Requester ID to the streams it asked to track; every access is synchronized on this map.
     */
    private Map<String, Set<IWorkspaceConnection>> fStreamsToTrack = new HashMap<String, Set<IWorkspaceConnection>>();
    private UserLockDelegate fDelegate;
    private IComponentSyncModel fSyncModel;
    
    /**
     * A second call is ignored while an instance exists, even with a different model. The delegate
     * is created last, after the other fields are set, and subscribes the instance to user lock
     * events of each repository.
     */
    public static synchronized void init(IComponentSyncModel model) {
        if (INSTANCE != null)
            return;
        
        INSTANCE = new UserLockCacheManager();
        INSTANCE.fSyncModel = model;
        INSTANCE.fCurrentFlowsManager = new CurrentFlowsManager(model);
        INSTANCE.fCurrentFlowsInSyncModel = INSTANCE.fCurrentFlowsManager.getCurrentStreamFlows();
        INSTANCE.fCurrentFlowsManager.addGenericListener("current_flows_components", INSTANCE); //$NON-NLS-1$
        model.addGenericListener("shareablesChangedRefreshed", INSTANCE); //$NON-NLS-1$
        model.addGenericListener("refreshedRemoteCompleted", INSTANCE); //$NON-NLS-1$
        
        INSTANCE.fDelegate = new UserLockDelegate(INSTANCE);
    }
    
    /**
     * Connections that are not streams are ignored. The set keeps one entry per stream for a
     * requester, but the listener registration, cache update and shareable refresh run again on
     * every call.
     */
    public void addStreamToTrack(String requesterId, IWorkspaceConnection stream) {
        if (!stream.isStream()) {
            return;
        }
        
        synchronized (fStreamsToTrack) {
            Set<IWorkspaceConnection> streams = fStreamsToTrack.get(requesterId);
            if (streams == null) {
                streams = new HashSet<IWorkspaceConnection>();
            }
            streams.add(stream);
            fStreamsToTrack.put(requesterId, streams);
        }
        stream.addGenericListener("stream locks", this); //$NON-NLS-1$
        UserLockCache.get().update(stream);
        updateShareables();
    }
    
    /**
     * The listener and cached data are dropped only when this requester actually held the stream,
     * the stream is not a current flow, and no other requester still tracks it.
     */
    public void removeStreamToTrack(String requesterId, IWorkspaceConnection stream) {
        boolean isRemoved = false;
        synchronized (fStreamsToTrack) {
            Set<IWorkspaceConnection> streams = fStreamsToTrack.get(requesterId);
            if (streams != null) {
                isRemoved = streams.remove(stream);
                // Empty sets are removed so isStreamTrackedOutsideOfSyncModel and clear do not
                // walk stale requester entries.
                if (streams.isEmpty()) {
                    fStreamsToTrack.remove(requesterId);
                }
            }
        }
        if (isRemoved) {
            if (!fCurrentFlowsInSyncModel.contains(stream) && !isStreamTrackedOutsideOfSyncModel(stream)) {
                stream.removeGenericListener("stream locks", this); //$NON-NLS-1$
                UserLockCache.get().remove(stream);
                updateShareables();
            }
        }
    }
    
    private boolean isStreamTrackedOutsideOfSyncModel(IWorkspaceConnection stream) {
        synchronized (fStreamsToTrack) {
            for (Set<IWorkspaceConnection> streams : fStreamsToTrack.values()) {
                if (streams.contains(stream)) { return true; }
            }
        }
        return false;
    }
    
    /**
     * One event can pass several checks; on a flows change, stream listeners are attached or
     * removed before locked shareables are recomputed.
     */
    @Override
    public void handleEvents(List events) {
        for (IEvent event : (List<IEvent>) events) {
            String type = event.getEventType();
            if (type.equals("current_flows_components")) { //$NON-NLS-1$
                updateCurrentFlows();
                updateShareables();
            }
            if (type.equals("refreshedRemoteCompleted") || type.equals("shareablesChangedRefreshed")) { //$NON-NLS-1$ //$NON-NLS-2$
                updateShareables();
            }
            
            if (event instanceof IPropertyChangeEvent) {
                IPropertyChangeEvent pce = (IPropertyChangeEvent) event;
                // A per-stream lock change updates just that stream, while user lock changes
                // forwarded by the delegate from a workspace manager are queued for the background
                // rebuild in UserLockCache.
                if (event.getEventSource() instanceof IWorkspaceConnection && pce.getCategories().contains("stream locks")) { //$NON-NLS-1$
                    IWorkspaceConnection stream = (IWorkspaceConnection) event.getEventSource();
                    UserLockCache.get().update(stream);
                }
                if (event.getEventSource() instanceof IWorkspaceManager && pce.getCategories().contains("user_locks")) { //$NON-NLS-1$
                    UserLockCache.get().updateUserLocks(pce);
                }
            }
        }
    }
    
    /**
     * Streams that left the flows are detached unless some requester still tracks them; streams
     * new to the flows are attached. The snapshot is replaced last so both loops compare against
     * the previous set.
     */
    private void updateCurrentFlows() {
        
        Set<IWorkspaceConnection> currentFlows = fCurrentFlowsManager.getCurrentStreamFlows();
        
        // remove from old
        for (IWorkspaceConnection stream : fCurrentFlowsInSyncModel) {
            if (!currentFlows.contains(stream) && !isStreamTrackedOutsideOfSyncModel(stream)) {
                stream.removeGenericListener("stream locks", this); //$NON-NLS-1$
                UserLockCache.get().remove(stream);
            }
        }
        //add to new
        for (IWorkspaceConnection stream : currentFlows) {
            if (!fCurrentFlowsInSyncModel.contains(stream)) {
                stream.addGenericListener("stream locks", this); //$NON-NLS-1$
                UserLockCache.get().update(stream);
            }
        }
        
        fCurrentFlowsInSyncModel = currentFlows;
    }
    
    private void updateShareables() {
        UserLockCache.get().updateLockedShareables();
        UserLockCache.get().updateUserLockedShareables();
    }
    
    /**
     * Removes the "stream locks" listener from every flow and tracked stream, unhooks the flow
     * manager, sync model and delegate, and drops the UserLockCache singleton, so a later init and
     * get start from scratch.
     */
    public static synchronized void clear() {
        if (INSTANCE == null) { return; }
        for (IWorkspaceConnection workspaceConnection : INSTANCE.fCurrentFlowsInSyncModel) {
            workspaceConnection.removeGenericListener("stream locks", INSTANCE); //$NON-NLS-1$
        }
        for (Set<IWorkspaceConnection> streams : INSTANCE.fStreamsToTrack.values()) {
            for (IWorkspaceConnection workspaceConnection : streams) {
                workspaceConnection.removeGenericListener("stream locks", INSTANCE); //$NON-NLS-1$
            }
        }
        INSTANCE.fCurrentFlowsManager.dispose();
        INSTANCE.fCurrentFlowsManager.removeGenericListener("current_flows_components", INSTANCE); //$NON-NLS-1$
        INSTANCE.fSyncModel.removeGenericListener("shareablesChangedRefreshed", INSTANCE); //$NON-NLS-1$
        INSTANCE.fSyncModel.removeGenericListener("refreshedRemoteCompleted", INSTANCE); //$NON-NLS-1$
        INSTANCE.fDelegate.dispose();
        UserLockCache.clear();
        
        INSTANCE.fSyncModel = null;
        INSTANCE = null;
    }
    
}
