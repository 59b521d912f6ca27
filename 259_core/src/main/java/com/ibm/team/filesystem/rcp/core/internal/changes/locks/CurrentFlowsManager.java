/*
 * Caches, for each stream that is the incoming side of some component sync context, the item ids
 * of the components that flow from it. The constructor fills the cache at once and listens for the
 * model's "refreshedRemoteCompleted" and "componentSyncContexts" events. Each of those events
 * schedules a job that recomputes the cache, swaps it in when it differs and queues change events.
 * dispose removes both listeners.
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

	/**
	 * The map is replaced as a whole and never edited in place, so volatile is enough for readers
	 * to see either the old map or the new one.
	 */
	volatile HashMap<IWorkspaceConnection, HashSet<UUID>> stream2ComponentItemIds;
	IComponentSyncModel model;
	
	public static final String CURRENT_FLOWS = "current_flows"; //$NON-NLS-1$
	public static final String CURRENT_FLOWS_AND_COMPONENTS = "current_flows_components"; //$NON-NLS-1$
	
	Job updateJob = new Job(Messages.LockCache_0) {
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			return CurrentFlowsManager.this.update(monitor);
		}
	};
	
	public CurrentFlowsManager(IComponentSyncModel model) {
		this.model = model;
		stream2ComponentItemIds = getCurrentFlowsAndComponents(model);
		model.addGenericListener("refreshedRemoteCompleted", this); //$NON-NLS-1$
		model.addGenericListener("componentSyncContexts", this); //$NON-NLS-1$
	}
	
	/**
	 * Returns a key view of the map current at the time of the call; a later update replaces the
	 * map and does not change this view.
	 */
	public Collection<IWorkspaceConnection> getCurrentFlows() {
		return stream2ComponentItemIds.keySet();
	}
	
	public HashMap<IWorkspaceConnection, HashSet<UUID>> getCurrentFlowsAndComponents() {
		return stream2ComponentItemIds;
	}
	
	@Override
	public void handleEvents(List events) {
		updateJob.schedule(1000);
	}
	
	public void dispose() {
		model.removeGenericListener("refreshedRemoteCompleted", this); //$NON-NLS-1$
		model.removeGenericListener("componentSyncContexts", this); //$NON-NLS-1$
	}
	
	/**
	 * Null incoming places and non-stream places are skipped, and contexts that share a stream
	 * merge their ids into one set. For example, two contexts on stream S with components a and b
	 * give {S: {a, b}}.
	 */
	public static HashMap<IWorkspaceConnection, HashSet<UUID>> getCurrentFlowsAndComponents(IComponentSyncModel model) {
		HashMap<IWorkspaceConnection, HashSet<UUID>> result = new HashMap<IWorkspaceConnection, HashSet<UUID>>();
		for (IComponentSyncContext context : model.getComponentSyncContexts()) {
			IWorkspaceConnection wc = context.getIncomingTeamPlace();
			if (wc != null && wc.isStream()) {
				HashSet<UUID> value = result.get(wc);
				if (value == null) {
					value = new HashSet<UUID>();
					result.put(wc, value);
				}
				value.add(context.getComponent().getItemId());
			}
		}
		return result;
	}
	
	public static HashSet<IWorkspaceConnection> getCurrentFlows(IComponentSyncModel model) {
		HashSet<IWorkspaceConnection> streams = new HashSet<IWorkspaceConnection>();
		for (IComponentSyncContext context : model.getComponentSyncContexts()) {
			IWorkspaceConnection wc = context.getIncomingTeamPlace();
			if (wc != null && wc.isStream()) {
				streams.add(wc);
			}
		}
		return streams;
	}
	
	/**
	 * An unchanged map queues nothing. Old {S: {a}} and new {S: {a, b}} queue only
	 * CURRENT_FLOWS_AND_COMPONENTS, while new {S: {a}, T: {c}} also queues CURRENT_FLOWS because
	 * the stream set differs.
	 */
	private IStatus update(IProgressMonitor monitor) {
		SubMonitor progress = SubMonitor.convert(monitor, Messages.LockCache_1, 100); 
		HashMap<IWorkspaceConnection, HashSet<UUID>> newStream2ComponentItemIds = getCurrentFlowsAndComponents(model);
		if (!newStream2ComponentItemIds.equals(stream2ComponentItemIds)) {
			boolean sameStreams = stream2ComponentItemIds.keySet().equals(newStream2ComponentItemIds.keySet());
			stream2ComponentItemIds = newStream2ComponentItemIds;
			queueEvent(new Event(this, CURRENT_FLOWS_AND_COMPONENTS));
			if (!sameStreams) {
				queueEvent(new Event(this, CURRENT_FLOWS));	
			}
		}
		progress.done();
		return Status.OK_STATUS;
	}
}
