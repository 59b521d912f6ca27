/*
 * Singleton that keeps UserLockCache in step with the streams the sync model flows to. init builds
 * the instance once, with a CurrentFlowsManager, and listens to that manager and to the model. A
 * changed flow map makes updateCurrentFlows add or remove per-stream "stream locks" listeners and
 * refresh or drop those streams in the cache; the locked shareables are then recomputed. Property
 * change events from streams or a workspace manager update the cache directly. clear undoes the
 * registrations, disposes the delegate, clears the cache and allows init to run again.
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

    /**
     * Set and cleared only inside the synchronized init and clear; handleEvents runs without that
     * lock.
     */
    static UserLockCacheManager INSTANCE;
    
    UserLockDelegate delegate;
    IComponentSyncModel model;
    CurrentFlowsManager cfm;
    
    Collection<IWorkspaceConnection> currentFlows;
    
    /**
     * A later call returns at once while an instance exists, even if it passes a different model.
     */
    public static synchronized void init(IComponentSyncModel model){
        if(INSTANCE != null){
            return;
        }
        
        INSTANCE = new UserLockCacheManager();
        INSTANCE.model = model;
        INSTANCE.cfm = new CurrentFlowsManager(model);
        // A key-set view of the map held at construction time, used as the baseline for the first
        // diff.
        INSTANCE.currentFlows = INSTANCE.cfm.getCurrentStreamFlows();
        INSTANCE.cfm.addGenericListener(CurrentFlowsManager.CURRENT_FLOWS_AND_COMPONENTS, INSTANCE);
        model.addGenericListener("shareablesChangedRefreshed", INSTANCE); //$NON-NLS-1$
        model.addGenericListener("refreshedRemoteCompleted", INSTANCE); //$NON-NLS-1$
        
        
        INSTANCE.delegate = new UserLockDelegate(INSTANCE);
        
        
    }
    
    
    
    public static synchronized void clear() {
        if(INSTANCE == null){
            return;
        }
        for (IWorkspaceConnection workspaceConnection : INSTANCE.currentFlows) {            
            workspaceConnection.removeGenericListener("stream locks", INSTANCE); //$NON-NLS-1$
        }        
        // The flows manager is disposed first, which removes its model listeners, and then this
        // listener is removed from it.
        INSTANCE.cfm.dispose();
        INSTANCE.cfm.removeGenericListener(CurrentFlowsManager.CURRENT_FLOWS_AND_COMPONENTS, INSTANCE);
        INSTANCE.model.removeGenericListener("shareablesChangedRefreshed", INSTANCE); //$NON-NLS-1$
        INSTANCE.model.removeGenericListener("refreshedRemoteCompleted", INSTANCE); //$NON-NLS-1$
        
        INSTANCE.delegate.dispose();
        UserLockCache.clear();
        INSTANCE.model = null;
        INSTANCE = null;
    }
    
   

    public void handleEvents(List events) {
        for (IEvent e : (List<IEvent>)events) {
            String type = e.getEventType();
            // Flows are updated before the shareables, so stream additions and removals reach the
            // cache before the shareable pass runs.
            if(type.equals(CurrentFlowsManager.CURRENT_FLOWS_AND_COMPONENTS)){
                updateCurrentFlows();
                updateShareables();
            }            
            if(type.equals("refreshedRemoteCompleted") || type.equals("shareablesChangedRefreshed")){ //$NON-NLS-1$ //$NON-NLS-2$
                updateShareables();
            }
            if(e instanceof IPropertyChangeEvent){
                IPropertyChangeEvent pce = (IPropertyChangeEvent) e;
                // Stream events come through the "stream locks" listeners that updateCurrentFlows
                // adds.
                if(e.getEventSource() instanceof IWorkspaceConnection){
                    if(pce.getCategories().contains("stream locks")){ //$NON-NLS-1$
                        IWorkspaceConnection stream = (IWorkspaceConnection) e.getEventSource();
                        UserLockCache.get().update(stream);
                    }                    
                }                
                if(e.getEventSource() instanceof IWorkspaceManager){
                    if(pce.getCategories().contains("user_locks")){ //$NON-NLS-1$
                        UserLockCache.get().updateUserLocks((IPropertyChangeEvent) e);
                    }  
                }                
            }
        }
    }



    /**
     * Example: old {S1,S2}, new {S2,S3}. S1 loses its listener and is removed from the cache, S3
     * gains a listener and is updated, and S2 is left alone.
     */
    private void updateCurrentFlows() {
        Collection<IWorkspaceConnection> currentFlows = this.cfm.getCurrentStreamFlows();
        for (IWorkspaceConnection stream : this.currentFlows) {
            if(!currentFlows.contains(stream)){
                stream.removeGenericListener("stream locks", this); //$NON-NLS-1$
                UserLockCache.get().remove(stream);
            }
        }
        for (IWorkspaceConnection stream : currentFlows) {
            if(!this.currentFlows.contains(stream)){
                stream.addGenericListener("stream locks", this); //$NON-NLS-1$
                UserLockCache.get().update(stream);
            }
        }
        // Keeps the new view as the baseline for the next diff and for clear.
        this.currentFlows = currentFlows;
    }


    private void updateShareables() {
        UserLockCache.get().updateLockedShareables();
        UserLockCache.get().updateUserLockedShareables();
    }

}
