/*
 * Routes model-update requests to the jobs of an EventManagerJobPool built for one sync model and
 * workspace manager. Work whose mutator parent is a SuspendedActivitySource goes to the pool's
 * suspended-sources job. Work with a repository hint goes to a per-repository secondary job, and
 * the rest goes to the primary job. Where the DEGRADED_NOMULTIPLEUPDATEJOBS flag is checked, it
 * sends the work to the primary job instead. update also queues an UpdateEvent for listeners, and
 * block polls the pool until no job is busy.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.update.util;

import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.update.IUpdateManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.SuspendedActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.listeners.EventManagerJobPool;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.listeners.UpdateChangesJob;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IModelMutator;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.EventSource;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeoutException;

public class UpdateManager extends EventSource implements IUpdateManager {
    /**
     * Created once in the constructor, which hands this manager to the pool along with the model
     * and the workspace manager.
     */
    EventManagerJobPool pool;

    public UpdateManager(ComponentSyncModel model, IActiveWorkspaceManager manager){
        pool = new EventManagerJobPool(this,model,manager);
    }
    
    @Override
    public IUpdateManager requestModelUpdate(Object type){
        // The job is chosen from the type alone with no repository hint, so only the suspend
        // context-refresh type reaches the suspended-sources job.
        return getUpdateChangesJob(type).requestModelUpdate(type);
    }
    
    @Override
    public IUpdateManager requestUpdate(IMutate element) {
        UpdateChangesJob job;
        // The choice follows the parent of the element's mutator, not the element itself; the
        // degraded flag is not consulted on this path.
        if(element.getModelMutator().getParent() instanceof SuspendedActivitySource)
           job = pool.getUpdateSuspendedActivitySourcesJob();
        else
            job = pool.getPrimaryJob();
        return job.requestUpdate(element);
    }
    
    @Override
    public IUpdateManager requestUpdate(Set elements, Object type) {
        // Refresh requests for dirty items are split by each mutator's parent, so suspended
        // sources refresh on their own job; the degraded flag is not consulted in this branch.
        if(type == "MODEL_MUTATOR_REFRESH_DIRTY_ITEMS"){
            // sort the model mutators into Activity source and suspended activity source
            Set<IModelMutator> suspended = new HashSet<IModelMutator>();
            Set<IModelMutator> other = new HashSet<IModelMutator>();
                // Every element must be an IModelMutator, or the unchecked cast fails during
                // iteration.
                for(IModelMutator element : (Set<IModelMutator>)elements){
                    if(element.getParent() instanceof SuspendedActivitySource )
                        suspended.add(element);
                    else
                        other.add(element);
                }
            
            // An empty half is skipped. For example, three mutators that all sit under suspended
            // sources queue work on the suspended job only.
            if(suspended.size() != 0)
                pool.getUpdateSuspendedActivitySourcesJob().requestUpdate(suspended,type);
          
            if(other.size() != 0)
                pool.getPrimaryJob().requestUpdate(other, type);
            return this;
        }
        // Any other type goes through the hint-free job choice below.
        return getUpdateChangesJob(type).requestUpdate(elements,type);
    }
    
    private UpdateChangesJob getUpdateChangesJob(Object operation, ITeamRepository repoHint){
        // The checks run in a fixed order: degraded flag, then repository hint, then operation.
        // For example, CONTEXT_REFRESH_SUSPEND_OPERATION with a non-null hint lands on the
        // secondary job, because the hint is checked first.
        if(ComponentSyncModel.DEGRADED_NOMULTIPLEUPDATEJOBS)
            return pool.getPrimaryJob();
        if(repoHint != null)
            return pool.getSecondaryJob(repoHint);
        if(operation == "CONTEXT_REFRESH_SUSPEND_OPERATION")
            return pool.getUpdateSuspendedActivitySourcesJob(); 
        return pool.getPrimaryJob();
    }
    
    private UpdateChangesJob getUpdateChangesJob(Object operation){   
        return getUpdateChangesJob(operation, null); 
    }
    
    @Override
    public void update(Object operation,Collection wrappers, ITeamRepository repoHint) {
        // Listeners get the event before any job is asked for work. When not degraded, operations
        // other than the OSLC link refresh stop after this event.
        queueEvent(new UpdateEvent(this,"Update Status Queued",operation,wrappers));
        if(ComponentSyncModel.DEGRADED_NOMULTIPLEUPDATEJOBS){
            // In degraded mode the primary job gets an OSLC link-target refresh whatever operation
            // was passed. Wrappers are copied into a new HashSet, which drops duplicates.
            pool.getPrimaryJob().requestSecondaryUpdate("REFRESH_OSLC_LINK_TARGETS_BY_REPO_OPERATION",repoHint, new HashSet(wrappers));
            return;
        }
        if(operation == "REFRESH_OSLC_LINK_TARGETS_BY_REPO_OPERATION")
            pool.getSecondaryJob(repoHint).requestSecondaryUpdate("REFRESH_OSLC_LINK_TARGETS_BY_REPO_OPERATION",repoHint,new HashSet(wrappers));
    }
    
    @Override
    public void block(int timeoutSeconds) throws TimeoutException {
        EventManagerJobPool jobPool = getJobPool();
        int total = 0;
        try{
        while (true) {
            if(!jobPool.isBusy())
                return;
            Thread.sleep(1000);
            total += 1;
            if(timeoutSeconds != -1 && total >= timeoutSeconds)
                throw new TimeoutException();
            
        }
        }catch(InterruptedException e){
            FileSystemResourcesPlugin.log(e);
        }
        
    }

    @Override
    public EventManagerJobPool getJobPool() {
        return pool;
    }
    
    @Override
    public void dispose() {
    }  
}
