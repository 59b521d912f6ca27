/*
 * Connects the user lock cache to its change sources: init registers one listener on the
 * current-flows manager, the component sync model and, through UserLockDelegate, each repository's
 * workspace manager, and clear removes those registrations and drops the shared UserLockCache.
 * handleEvents routes each event to recomputing locked shareables, tracking which connections are
 * current flows, or pushing per-stream and per-user lock changes into UserLockCache.get(). A
 * second init while an instance exists does nothing.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.locks;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.repository.client.util.IEvent;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.IPropertyChangeEvent;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;

import java.util.Collection;
import java.util.List;

public class UserLockCacheManager implements IListener {

    static UserLockCacheManager INSTANCE;

    UserLockDelegate delegate;
    CurrentFlowsManager cfm;

    IComponentSyncModel model;
    /**
     * Baseline set of current-flow connections that updateCurrentFlows diffs against a fresh set.
     */
    Collection<IWorkspaceConnection> currentFlows;

    synchronized public static void init(IComponentSyncModel model) {
        if (INSTANCE != null) {
            return;
        } else {
            INSTANCE = new UserLockCacheManager();
            INSTANCE.model = model;
            INSTANCE.cfm = new CurrentFlowsManager(model);
            INSTANCE.currentFlows = INSTANCE.cfm.getCurrentFlows();
            INSTANCE.cfm.addGenericListener("current_flows_components", INSTANCE);
            model.addGenericListener("shareablesChangedRefreshed", INSTANCE);
            model.addGenericListener("refreshedRemoteCompleted", INSTANCE);

            INSTANCE.delegate = new UserLockDelegate(INSTANCE);
        }
    }

    synchronized public static void clear() {
        if (INSTANCE == null) {
            return;
        } else {
            // Teardown mirrors init, and clearing UserLockCache last means a later get starts from
            // empty caches.
            INSTANCE.cfm.dispose();
            INSTANCE.cfm.removeGenericListener("current_flows_components", INSTANCE);
            INSTANCE.model.removeGenericListener("shareablesChangedRefreshed", INSTANCE);
            INSTANCE.model.removeGenericListener("refreshedRemoteCompleted", INSTANCE);

            INSTANCE.delegate.dispose();

            UserLockCache.clear();
            INSTANCE = null;
        }
    }

    @Override
    public void handleEvents(List events) {
        for (IEvent event : (List<IEvent>) events) {
            String type = event.getEventType();

            // these events drive/update the shareable cache
            if (type.equals("current_flows_components")) {
                // Flows are updated first so the shareable recomputation sees the new set of
                // connections.
                updateCurrentFlows();
                updateShareables();
            }
            if (type.equals("refreshedRemoteCompleted") || type.equals("shareablesChangedRefreshed")) {
                updateShareables();
            }

            // these events directly update the lock cache on a per stream/lock report basis
            if (event instanceof IPropertyChangeEvent) {
                IPropertyChangeEvent pce = (IPropertyChangeEvent) event;
                // Per-stream lock changes arrive from connections that updateCurrentFlows
                // registered on.
                if (event.getEventSource() instanceof IWorkspaceConnection && pce.getCategories().contains("stream locks")) {
                    IWorkspaceConnection stream = (IWorkspaceConnection) event.getEventSource();
                    UserLockCache.get().update(stream);
                }
                if (event.getEventSource() instanceof IWorkspaceManager && pce.getCategories().contains("user_locks")) {
                    IWorkspaceManager eventSource = (IWorkspaceManager) event.getEventSource();
                    // These arrive through the delegate; the event carries the old and new report
                    // lists that the cache queues.
                    UserLockCache.get().updateUserLocks(pce);
                }
            }
        }
    }

    /**
     * Connections that left lose their listener and cached locks, newcomers gain both, and the
     * fresh set becomes the baseline: old {A,B} and new {B,C} remove A, add C and leave B alone.
     */
    private void updateCurrentFlows() {
        Collection<IWorkspaceConnection> currentFlows = cfm.getCurrentFlows();
        for (IWorkspaceConnection stream : this.currentFlows) {
            if (!currentFlows.contains(stream)) {
                stream.removeGenericListener("stream locks", this);
                UserLockCache.get().remove(stream);
            }
        }
        for (IWorkspaceConnection stream : currentFlows) {
            if (!this.currentFlows.contains(stream)) {
                stream.addGenericListener("stream locks", this);
                UserLockCache.get().update(stream);
            }
        }
        this.currentFlows = currentFlows;
    }

    /**
     * Recomputes the inherited shareable cache, then schedules the user cache job, which rebuilds
     * the user shareable cache.
     */
    private void updateShareables() {
        UserLockCache.get().updateLockedShareables();
        UserLockCache.get().updateUserLockedShareables();
    }

}
