/*
 * Pushes the accept-queue and current-patch (port) state of workspaces to a server notification
 * channel. startPortUpdateRefreshNotification creates one anonymous listener and attaches it to
 * the shared ComponentSyncModel, to learn when workspace sync contexts come and go. It also
 * attaches the same listener to each context's local workspace connection, to hear PatchUpdate
 * events. Each new or existing context gets an immediate snapshot through notifyIfNeeded, and each
 * later PatchUpdate event is forwarded as it arrives. Both paths end in sendPortsUpdateEvent,
 * which queues an AcceptQueueDTORefreshEvent on the channel.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.restproxy.notification.IServerNotificationChannel;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.repository.client.util.IEvent;
import com.ibm.team.repository.client.util.IEventSource;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.IPropertyChangeEvent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.PatchUpdateEvent;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Methods to fill ports update DTOs.
 */
public class PortUpdateDTOUtil {
	
	public static void startPortUpdateRefreshNotification(final IServerNotificationChannel notifier) {
		// One listener instance serves both the model and every workspace connection, which is why
		// handleEvents can pass `this` when it subscribes or unsubscribes a connection.
		final IListener listener = new IListener(){

			@Override
			public void handleEvents(List eventList) {
				for (Object object : eventList) {
					IEvent event = (IEvent)object;
					
					// listen to components being added and removed
					IEventSource source = event.getEventSource();
					// Only property changes from the component sync model about its
					// workspaceSyncContexts property are handled here. PatchUpdate events from
					// connections fall through to the check further down.
					if (source instanceof ComponentSyncModel){
						if (event instanceof IPropertyChangeEvent) {
							IPropertyChangeEvent e = (IPropertyChangeEvent)event;
							if (e.getProperty().equals("workspaceSyncContexts")) { //$NON-NLS-1$
								// An added context is subscribed for PatchUpdate events and then
								// sent its current state at once, so ports that already exist are
								// reported without waiting for a change. Elements that are not
								// workspace sync contexts are skipped.
								if (e.getEventType().equals("com.ibm.team.repository.PropertyAdd")){ //$NON-NLS-1$
									Object object2 = e.getNewValue();
									if (object2 instanceof IWorkspaceSyncContext){
										IWorkspaceSyncContext wsc = (IWorkspaceSyncContext)object2;
										wsc.getLocal().addGenericListener("com.ibm.team.scm.PatchUpdate", this); //$NON-NLS-1$
										notifyIfNeeded(notifier, wsc);
									}
								} else
								if (e.getEventType().equals("com.ibm.team.repository.PropertyAddMany")){ //$NON-NLS-1$
									Collection c = (Collection)e.getNewValue();
									for (Object object2 : c) {
										if (object2 instanceof IWorkspaceSyncContext){
											IWorkspaceSyncContext wsc = (IWorkspaceSyncContext)object2;
											wsc.getLocal().addGenericListener("com.ibm.team.scm.PatchUpdate", this); //$NON-NLS-1$
											notifyIfNeeded(notifier, wsc);
										}
									}
								} else
								if (e.getEventType().equals("com.ibm.team.repository.PropertyRemove")){ //$NON-NLS-1$
									Object object2 = e.getOldValue();
									if (object2 instanceof IWorkspaceSyncContext){
										IWorkspaceSyncContext wsc = (IWorkspaceSyncContext)object2;
										wsc.getLocal().removeGenericListener("com.ibm.team.scm.PatchUpdate", this); //$NON-NLS-1$
									}
								} else
								if (e.getEventType().equals("com.ibm.team.repository.PropertyRemoveMany")){ //$NON-NLS-1$
									Collection c = (Collection)e.getOldValue();
									for (Object object2 : c) {
										if (object2 instanceof IWorkspaceSyncContext){
											IWorkspaceSyncContext wsc = (IWorkspaceSyncContext)object2;
											wsc.getLocal().removeGenericListener("com.ibm.team.scm.PatchUpdate", this); //$NON-NLS-1$
										}
									}
								}
							}
						}
					}
					
					// listen to port changes
					if (event instanceof PatchUpdateEvent){
						PatchUpdateEvent portEvent = ((PatchUpdateEvent)event);
						sendPortsUpdateEvent(portEvent.getWorkspaceConnection(), portEvent.getComponentsWithCurrentPatchChanges(), portEvent.getComponentsWithAcceptQueueChanges(), notifier);
					}
				}
			}
		};
		IComponentSyncModel csm = ComponentSyncModel.getInstance();
		// The model listener is attached before the existing contexts are walked, so a context
		// added in between still arrives as a PropertyAdd event.
		csm.addGenericListener("workspaceSyncContexts", listener); //$NON-NLS-1$
		for (IWorkspaceSyncContext wsc : csm.getWorkspaceSyncContexts()) {
			IWorkspaceConnection wc = wsc.getLocal();
			wc.addGenericListener("com.ibm.team.scm.PatchUpdate", listener); //$NON-NLS-1$
			notifyIfNeeded(notifier, wsc);
		}
	}
	
	/**
	 * Queues one refresh event keyed by the workspace's context handle. It holds the item ids of
	 * components whose current patch changed and of those whose accept queue changed.
	 */
	private static void sendPortsUpdateEvent(IWorkspaceConnection ws, Collection<UUID> currentPortChanges, Collection<UUID> pendingPortChanges, IServerNotificationChannel notifier){
		notifier.queueNotification("AcceptQueueDTORefreshNotification", //$NON-NLS-1$
						IFilesystemRestClient.AcceptQueueDTORefreshEvent.TYPE, 
						new IFilesystemRestClient.AcceptQueueDTORefreshEvent(ws.getContextHandle(), currentPortChanges, pendingPortChanges));
	}
	
	/**
	 * Builds a snapshot of one workspace. A component goes in the current list when it has a
	 * current patch, and in the pending list when its accept queue size is above zero, so it may
	 * be in both. For example, component A with a patch and an empty queue, and component B with
	 * no patch and 3 queued changes, give current [A] and pending [B]. Nothing is sent when both
	 * lists are empty.
	 */
	private static void notifyIfNeeded(final IServerNotificationChannel notifier, IWorkspaceSyncContext wsc){
		IWorkspaceConnection wc = wsc.getLocal();
		// A TeamRepositoryException from any repository query drops the whole snapshot for that
		// workspace, so no partial event is sent.
		try {
			List<IComponentHandle> components = wc.getComponents();
			List<UUID> currentPortChanges = new ArrayList<UUID>();
			List<UUID> pendingPortChanges = new ArrayList<UUID>();
			for (IComponentHandle ch : components) {
				if (wc.getCurrentPatch(ch) != null){
					currentPortChanges.add(ch.getItemId());
				}
				long pendingChanges = wc.getAcceptQueueSize(ch);
				if (pendingChanges > 0){
					pendingPortChanges.add(ch.getItemId());
				}
			}
			if (!(currentPortChanges.isEmpty() && pendingPortChanges.isEmpty())){
				sendPortsUpdateEvent(wc, currentPortChanges, pendingPortChanges, notifier);
			}
		} catch (TeamRepositoryException e) {
			// ignore
		}
	}

}
