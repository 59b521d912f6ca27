/*
 * Watches the component sync model and the workspace connections it holds, and turns their events
 * into port cache requests for PortsCacheManager. One instance, made by init, listens for the
 * model's workspace sync context changes; each such change makes updateTrackedWorkspaces compare
 * the workspaces the active workspace manager tracks with those already followed, attach or detach
 * the patch-update and components listeners, and ask for a workspace refresh or removal. Later
 * event batches from followed workspaces are folded by handleEvents into per-component update
 * requests, merged with any equal request already collected. dispose detaches every listener this
 * instance added.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.ports;

import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.PortsCacheManager.ComponentUpdateRequest;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ModelUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IEvent;
import com.ibm.team.repository.client.util.IEventSource;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.IPropertyChangeEvent;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.PatchUpdateEvent;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.osgi.util.NLS;

/**
 * Registered as a listener on the model and on every followed workspace, so all their events
 * arrive here in batches through handleEvents.
 */
public class PortsManager extends EventSource implements IListener {

	/**
	 * Assigned only by init; getInstance returns null until init has run.
	 */
	private static PortsManager INSTANCE;

	/**
	 * Source of the workspaceSyncContexts events and of the workspace sync contexts that decide
	 * which workspaces are followed.
	 */
	private IComponentSyncModel fComponentSyncModel;

	/**
	 * Workspaces whose patch-update and components events this instance listens to;
	 * updateTrackedWorkspaces and dispose also synchronize on this set.
	 */
	private Set<IWorkspaceConnection> fTrackedWorkspaces;

	/**
	 * Later calls return at once, so the model passed first is the one observed; synchronizing
	 * with getInstance makes every caller see the same instance.
	 */
	public static synchronized void init(IComponentSyncModel model) {
		if (INSTANCE != null) {
			return;
		}

		if (ModelUtil.TRACE_PORT_CACHE_UPDATE) {
			ModelUtil.log("\nPortsManager#init --> new PortsManager(model) - The call stack is shown below:", true);
		}

		INSTANCE = new PortsManager(model);
	}

	public static synchronized PortsManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Creates a new PortsManager
	 */
	private PortsManager(IComponentSyncModel model) {
		fTrackedWorkspaces = new HashSet<IWorkspaceConnection>();
		fComponentSyncModel = model;

		// Only the model listener is added here; the tracked set starts empty and workspaces are
		// followed only once a workspaceSyncContexts event reaches handleEvents.
		fComponentSyncModel.addGenericListener("workspaceSyncContexts", this); //$NON-NLS-1$
	}

	/**
	 * Goes through the batch in order, adding requests to local sets, and sends each non-empty set
	 * in one call to the cache manager at the end.
	 */
	public void handleEvents(List events) {
		Set<ComponentUpdateRequest> componentsToRefresh = new HashSet<ComponentUpdateRequest>();
		Set<IWorkspaceConnection> workspacesToRefresh = new HashSet<IWorkspaceConnection>();

		for (Object obj : events) {
			IEvent event = (IEvent) obj;
			IEventSource source = event.getEventSource();
			// A workspaceSyncContexts category re-diffs the followed workspaces right away, so
			// later events in the same batch are checked against the updated set.
			if (source instanceof ComponentSyncModel) {
				for (Object category : event.getCategories()) {
					if ("workspaceSyncContexts".equals(category)) { //$NON-NLS-1$
						if (ModelUtil.TRACE_PORT_CACHE_UPDATE) {
							ModelUtil
									.log("\nPortsManager#handleEvents : Event category = workspaceSyncContexts"); //$NON-NLS-1$
						}

						updateTrackedWorkspaces();
					}
				}
			}

			if (event instanceof IPropertyChangeEvent) {
				IPropertyChangeEvent pce = (IPropertyChangeEvent) event;
				Object affectedObject = pce.getObject();

				if (affectedObject instanceof IWorkspaceConnection) {
					IWorkspaceConnection workspace = (IWorkspaceConnection) affectedObject;

					if (fTrackedWorkspaces.contains(workspace) && "components".equals(pce.getProperty())) { //$NON-NLS-1$
						Object oldValue = pce.getOldValue();
						Object newValue = pce.getNewValue();

						// Only a removal (old component handle, no new value) is acted on;
						// component additions are not handled here.
						if (oldValue instanceof IComponentHandle && newValue == null) {
							if (ModelUtil.TRACE_PORT_CACHE_UPDATE) {
								ModelUtil.log(NLS.bind("\nPortsManager#handleEvents : Component {0} removed", //$NON-NLS-1$
										((IComponentHandle) oldValue).getItemId().getUuidValue()));
							}

							if (!workspacesToRefresh.contains(workspace)) {
								IComponentHandle componentHandle = (IComponentHandle) oldValue;
								// A removed component gets a request with both flags set.
								componentsToRefresh.add(new ComponentUpdateRequest(workspace, componentHandle, true,
										true));
							}
						}
					}
				}
			}

			if (event instanceof PatchUpdateEvent) {
				PatchUpdateEvent patchUpdateEvent = (PatchUpdateEvent) event;

				logPatchUpdateEvent(patchUpdateEvent);

				IWorkspaceConnection workspace = patchUpdateEvent.getWorkspaceConnection();
				ITeamRepository repo = (ITeamRepository) workspace.teamRepository();

				if (!workspacesToRefresh.contains(workspace)) {
					// There were changes to components that can be refreshed at
					// the component level
					for (Iterator<UUID> it = patchUpdateEvent.getComponentsWithCurrentPatchChanges().iterator(); it
							.hasNext();) {
						UUID uuid = (UUID) it.next();
						// The handle is built from the repository of the event's workspace and the
						// component UUID, with no state id.
						IComponentHandle componentHandle = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(
								repo, uuid, null);
						// Current-patch changes build a request with only the first flag set.
						ComponentUpdateRequest newComponentUpdateRequest = new ComponentUpdateRequest(workspace,
								componentHandle, true, false);

						// check to see if we already have a component refresh
						// for this component
						boolean alreadyExists = false;
						for (ComponentUpdateRequest existingEntry : componentsToRefresh) {
							// An equal request may already be in the set, for example from a
							// removal or an earlier event; adding an equal element to a HashSet
							// keeps the old one, so the new request's flags are copied onto the
							// existing entry instead.
							if (newComponentUpdateRequest.equals(existingEntry)) {
								alreadyExists = true;

								if (newComponentUpdateRequest.isUpdateCurrentPort()) {
									existingEntry.requestUpdateCurrentPort();
								}
								if (newComponentUpdateRequest.isRefreshCurrentPortItems()) {
									existingEntry.refreshCurrentPortItems();
								}
								break;
							}
						}
						if (!alreadyExists) {
							componentsToRefresh.add(newComponentUpdateRequest);
						}
					}

					for (Iterator<UUID> it = patchUpdateEvent.getComponentsWithAcceptQueueChanges().iterator(); it
							.hasNext();) {
						UUID uuid = (UUID) it.next();
						IComponentHandle componentHandle = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(
								repo, uuid, null);
						// Accept-queue changes build a request with only the second flag set; they
						// are merged the same way as above, but through the pending-port flags.
						ComponentUpdateRequest newComponentUpdateRequest = new ComponentUpdateRequest(workspace,
								componentHandle, false, true);

						// check to see if we already have a component refresh
						// for this component
						boolean alreadyExists = false;
						for (ComponentUpdateRequest existingEntry : componentsToRefresh) {
							if (newComponentUpdateRequest.equals(existingEntry)) {
								alreadyExists = true;
								if (newComponentUpdateRequest.isUpdatePendingPorts()) {
									existingEntry.requestUpdatePendingPorts();
								}
								if (newComponentUpdateRequest.isRefreshPendingPortItems()) {
									existingEntry.refreshPendingPortItems();
								}
								break;
							}
						}
						if (!alreadyExists) {
							componentsToRefresh.add(newComponentUpdateRequest);
						}
					}
				}
			}
		}

		// Each cache call is made only when its set is non-empty.
		if (workspacesToRefresh.size() > 0) {
			requestPortCacheWorkspaceRefresh(workspacesToRefresh);
		}

		if (componentsToRefresh.size() > 0) {
			requestPortCacheComponentRefresh(componentsToRefresh);
		}
	}

	/**
	 * Keeps the local connection of each workspace sync context whose resolved workspace the
	 * active workspace manager tracks; untracked ones are only logged when tracing.
	 */
	private Set<IWorkspaceConnection> getPCViewTrackedWorkspaces(IComponentSyncModel model) {
		Set<IWorkspaceConnection> result = new HashSet<IWorkspaceConnection>();

		IActiveWorkspaceManager manager = FileSystemResourcesPlugin.getActiveWorkspaceManager();

		for (IWorkspaceSyncContext wsc : model.getWorkspaceSyncContexts()) {
			if (manager.isWorkspaceTracked(wsc.getLocal().getResolvedWorkspace())) {
				result.add(wsc.getLocal());
			} else {
				if (ModelUtil.TRACE_PORT_CACHE_UPDATE) {
					ModelUtil
							.log("PortsManager#getPCViewTrackedWorkspaces(): Skipping untracked workspace " + wsc.getLocal().getName()); //$NON-NLS-1$
				}
			}
		}
		return result;
	}

	/**
	 * Compares the wanted set with the followed set: with {A, B} followed and {B, C} wanted, C is
	 * added and A removed, while B keeps its listeners and gets no request.
	 */
	private void updateTrackedWorkspaces() {

		synchronized (fTrackedWorkspaces) {
			Set<IWorkspaceConnection> newPCViewTrackedWorkspaces = this.getPCViewTrackedWorkspaces(fComponentSyncModel);
			Set<IWorkspaceConnection> workspacesToAdd = new HashSet<IWorkspaceConnection>(newPCViewTrackedWorkspaces);
			for (Iterator<IWorkspaceConnection> it = fTrackedWorkspaces.iterator(); it.hasNext();) {
				workspacesToAdd.remove(it.next());
			}
			Set<IWorkspaceConnection> workspacesToRemove = new HashSet<IWorkspaceConnection>(fTrackedWorkspaces);
			for (Iterator<IWorkspaceConnection> it = newPCViewTrackedWorkspaces.iterator(); it.hasNext();) {
				workspacesToRemove.remove(it.next());
			}

			if (workspacesToAdd.size() > 0) {
				for (Iterator<IWorkspaceConnection> it = workspacesToAdd.iterator(); it.hasNext();) {
					IWorkspaceConnection workspace = it.next();
					if (!fTrackedWorkspaces.contains(workspace)) {
						fTrackedWorkspaces.add(workspace);
						// Both categories are needed: PatchUpdate feeds the current-patch and
						// accept-queue requests, and components feeds the removal requests in
						// handleEvents.
						workspace.addGenericListener("com.ibm.team.scm.PatchUpdate", this); //$NON-NLS-1$
						workspace.addGenericListener("components", this); //$NON-NLS-1$
					}
				}

				// Newly followed workspaces get a workspace refresh, passed as a separate copy of
				// the add set.
				requestPortCacheWorkspaceRefresh(new HashSet<IWorkspaceConnection>(workspacesToAdd));
			}

			if (workspacesToRemove.size() > 0) {
				for (Iterator<IWorkspaceConnection> it = workspacesToRemove.iterator(); it.hasNext();) {
					IWorkspaceConnection workspace = it.next();
					if (fTrackedWorkspaces.contains(workspace)) {
						fTrackedWorkspaces.remove(workspace);
						workspace.removeGenericListener("com.ibm.team.scm.PatchUpdate", this); //$NON-NLS-1$
						workspace.removeGenericListener("components", this); //$NON-NLS-1$
					}
				}

				// Workspaces no longer followed have their cache entries removed instead of
				// refreshed.
				requestPortCacheRemoval(new HashSet<IWorkspaceConnection>(workspacesToRemove));
			}
		}
	}

	private void requestPortCacheComponentRefresh(Set<ComponentUpdateRequest> components) {
		PortsCacheManager.getInstance().requestPortCacheComponentRefresh(components);
	}

	private void requestPortCacheWorkspaceRefresh(Set<IWorkspaceConnection> workspaces) {
		PortsCacheManager.getInstance().requestPortCacheWorkspaceRefresh(workspaces);
	}

	private void requestPortCacheRemoval(Set<IWorkspaceConnection> workspaces) {
		PortsCacheManager.getInstance().requestPortCacheWorkspaceRemoval(workspaces);
	}

	public Object clone() throws CloneNotSupportedException {
		// Always throws, so no second instance can be made by cloning.
		throw new CloneNotSupportedException();
	}

	public void dispose() {
		if (ModelUtil.TRACE_PORT_CACHE_UPDATE) {
			ModelUtil.log("PortsManager#dispose", true); //$NON-NLS-1$
		}

		// The model listener goes first, so no new workspaceSyncContexts event can re-add
		// workspaces while the tracked set is cleared below.
		fComponentSyncModel.removeGenericListener("workspaceSyncContexts", this); //$NON-NLS-1$

		synchronized (fTrackedWorkspaces) {
			for (Iterator<IWorkspaceConnection> it = fTrackedWorkspaces.iterator(); it.hasNext();) {
				IWorkspaceConnection workspace = (IWorkspaceConnection) it.next();
				workspace.removeGenericListener("com.ibm.team.scm.PatchUpdate", this); //$NON-NLS-1$
				workspace.removeGenericListener("components", this); //$NON-NLS-1$
			}
			fTrackedWorkspaces.clear();
		}
	}

	private void logPatchUpdateEvent(PatchUpdateEvent patchUpdateEvent) {
		if (ModelUtil.TRACE_PORT_CACHE_UPDATE) {
			final String NEW_LINE = "\n"; //$NON-NLS-1$
			final String SPACES = "   "; //$NON-NLS-1$
			final String NONE = "<none>"; //$NON-NLS-1$

			StringBuffer acceptQueueChanges = new StringBuffer(SPACES + "Components with Current Merge Changes:"); //$NON-NLS-1$
			if (patchUpdateEvent.getComponentsWithCurrentPatchChanges().size() != 0) {
				for (Iterator<UUID> it2 = patchUpdateEvent.getComponentsWithCurrentPatchChanges().iterator(); it2
						.hasNext();) {
					UUID uuid = (UUID) it2.next();
					acceptQueueChanges.append(NEW_LINE);
					acceptQueueChanges.append(SPACES + SPACES + uuid.getUuidValue());
				}
			} else {
				acceptQueueChanges.append(NEW_LINE);
				acceptQueueChanges.append(SPACES + SPACES + NONE);
			}

			StringBuffer mergeQueueChanges = new StringBuffer(SPACES + "Components with Merge Queue Changes:"); //$NON-NLS-1$
			if (patchUpdateEvent.getComponentsWithAcceptQueueChanges().size() != 0) {
				for (Iterator<UUID> it2 = patchUpdateEvent.getComponentsWithAcceptQueueChanges().iterator(); it2
						.hasNext();) {
					UUID uuid = (UUID) it2.next();
					mergeQueueChanges.append(NEW_LINE);
					mergeQueueChanges.append(SPACES + SPACES + uuid.getUuidValue());
				}
			} else {
				mergeQueueChanges.append(NEW_LINE);
				mergeQueueChanges.append(SPACES + SPACES + NONE);
			}

			ModelUtil
					.log(NLS
							.bind("\nPortsManager#handleEvents : PatchUpdateEvent received for workspace \"{0}\" with the following data:\n{1}\n{2}", //$NON-NLS-1$
									new String[] { patchUpdateEvent.getWorkspaceConnection().getName(),
											acceptQueueChanges.toString(), mergeQueueChanges.toString() }));
		}

	}

}
