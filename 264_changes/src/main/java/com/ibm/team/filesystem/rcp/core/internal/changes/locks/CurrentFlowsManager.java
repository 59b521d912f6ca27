/*
 * Tracks the streams that the component sync model's contexts flow to, either as the remote
 * incoming or the remote outgoing place, and the component item IDs for each stream. The map is
 * computed in the constructor. It is recomputed by updateJob one second after the model fires
 * "refreshedRemoteCompleted" or "componentSyncContexts". When the map differs,
 * CURRENT_FLOWS_AND_COMPONENTS is queued, and CURRENT_FLOWS as well if the set of streams changed.
 * The static helpers compute the same views from any model without an instance.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.locks;

import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.repository.client.util.Event;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;

public class CurrentFlowsManager extends EventSource implements IListener {
    public static final String CURRENT_FLOWS = "current_flows"; //$NON-NLS-1$
    public static final String CURRENT_FLOWS_AND_COMPONENTS = "current_flows_components"; //$NON-NLS-1$
    /**
     * Replaced as a whole by update rather than edited; volatile so readers on other threads get
     * the latest reference.
     */
    volatile HashMap<IWorkspaceConnection, HashSet<UUID>> stream2ComponentItemIds;
    IComponentSyncModel model;
    
    Job updateJob = new Job(Messages.LockCache_0) {
        protected IStatus run(IProgressMonitor monitor) {
            return update(monitor);
        }        
    };    

    
    
    
    public CurrentFlowsManager(IComponentSyncModel model){
        this.model = model;
        this.stream2ComponentItemIds = getCurrentStreamFlowsAndComponents(model);
        model.addGenericListener("refreshedRemoteCompleted", this); //$NON-NLS-1$
        model.addGenericListener("componentSyncContexts", this); //$NON-NLS-1$
    }
    
    /**
     * Returns the key-set view of the map current at this call; since update swaps in a new map,
     * the view stays tied to the map of that moment.
     */
    public Collection<IWorkspaceConnection> getCurrentStreamFlows(){
        return stream2ComponentItemIds.keySet();
    }

    /**
     * Returns the held map itself, not a copy.
     */
    public HashMap<IWorkspaceConnection, HashSet<UUID>> getCurrentStreamFlowsAndComponents() {
        return stream2ComponentItemIds;
    }

    public void handleEvents(List events) {
        // The events are not inspected; either registered type just schedules a recompute one
        // second later.
        updateJob.schedule(1000);
    }

    public void dispose() {
        model.removeGenericListener("refreshedRemoteCompleted", this); //$NON-NLS-1$
        model.removeGenericListener("componentSyncContexts", this); //$NON-NLS-1$
    }


    /**
     * Example: context A has incoming and outgoing stream S1 and component C1; context B has
     * outgoing S2, incoming null and component C2. The result is {S1:{C1}, S2:{C2}}. Places that
     * are null or not streams are skipped.
     */
    public static HashMap<IWorkspaceConnection, HashSet<UUID>> getCurrentStreamFlowsAndComponents(IComponentSyncModel model) {
        HashMap<IWorkspaceConnection, HashSet<UUID>> result = new HashMap<IWorkspaceConnection, HashSet<UUID>>();
        for (IComponentSyncContext context : model.getComponentSyncContexts()) {
            addFlowAndComponent(context.getRemoteIncomingTeamPlace(), context.getComponent(), result);
            addFlowAndComponent(context.getRemoteOutgoingTeamPlace(), context.getComponent(), result);
        }
        return result;
    }


    /**
     * Streams are merged by IWorkspaceConnection equality, so several contexts sharing a stream
     * add their component IDs to one set.
     */
    private static void addFlowAndComponent(IWorkspaceConnection wc, IComponent component, HashMap<IWorkspaceConnection, HashSet<UUID>> result) {
        if (wc != null && wc.isStream()) {

            HashSet<UUID> value = result.get(wc);
            if (value == null) {
                value = new HashSet<UUID>();
                result.put(wc, value);
            }
            value.add(component.getItemId());
        }
    }


    public static HashSet<IWorkspaceConnection> getCurrentStreamFlows(IComponentSyncModel model) {
        HashSet<IWorkspaceConnection> streams = new HashSet<IWorkspaceConnection>();
        for (IComponentSyncContext context : model.getComponentSyncContexts()) {
            IWorkspaceConnection wc = context.getRemoteIncomingTeamPlace();
            if (wc != null && wc.isStream()) {
                streams.add(wc);
            }
            wc = context.getRemoteOutgoingTeamPlace();
            if (wc != null && wc.isStream()) {
                streams.add(wc);
            }
        }
        return streams;
    }

    /**
     * Like getCurrentStreamFlows, but looks only at the outgoing place of each context.
     */
    public static HashSet<IWorkspaceConnection> getOutgoingCurrentStreamFlows(IComponentSyncModel model) {
        HashSet<IWorkspaceConnection> streams = new HashSet<IWorkspaceConnection>();
        for (IComponentSyncContext context : model.getComponentSyncContexts()) {
            IWorkspaceConnection wc = context.getRemoteOutgoingTeamPlace();
            if (wc != null && wc.isStream()) {
                streams.add(wc);
            }
        }
        return streams;
    }

    private IStatus update(IProgressMonitor monitor) {
        SubMonitor progress = SubMonitor.convert(monitor, Messages.LockCache_1, 100);
        HashMap<IWorkspaceConnection, HashSet<UUID>> newStream2ComponentItemIds = getCurrentStreamFlowsAndComponents(model);
        // Uses HashMap and HashSet equality, so an unchanged mapping queues no event even if the
        // contexts came back in a different order.
        if (!newStream2ComponentItemIds.equals(stream2ComponentItemIds)) {
            // Computed before the swap, because the old key set is not reachable afterwards.
            boolean sameStreams = stream2ComponentItemIds.keySet().equals(newStream2ComponentItemIds.keySet());
            stream2ComponentItemIds = newStream2ComponentItemIds;
            queueEvent(new Event(this, CURRENT_FLOWS_AND_COMPONENTS));
            if(!sameStreams){
                queueEvent(new Event(this, CURRENT_FLOWS));
            }
        }
        progress.done();
        return Status.OK_STATUS;
    }

   
}
