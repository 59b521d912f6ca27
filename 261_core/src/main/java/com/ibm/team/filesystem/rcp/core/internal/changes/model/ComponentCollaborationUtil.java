/*
 * Switches component sync contexts to a collaboration connection, the remote they are compared
 * against, and then brings the sync model up to date. updateCollaborations walks every workspace
 * sync context and asks the active workspace manager for that workspace's collaboration. If the
 * workspace remote changed, the whole workspace is switched; otherwise each component gets its own
 * stored collaboration. Both paths keep one local context per component and pass them to the
 * collection overload, which swaps changed ComponentSyncInfo objects in the ComponentSyncManager
 * and refreshes comparisons. The get…Connection helpers turn stored context handles into
 * connections and reset a stored collaboration whose item is no longer found.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.ActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncInfo;
import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ModelUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.WorkspaceSyncContext;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class ComponentCollaborationUtil {

	/**
	 * The steps must run in this order: switch every context, have the manager replace old infos
	 * with new ones in one call, then refresh each compare. The old info is read before
	 * setCollaboration because a successful switch replaces the context's info, and only contexts
	 * reporting a change get a pair.
	 */
	public static void setCollaboration(Collection<? extends IComponentSyncContext> contexts, IConnection remote, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		Map<ComponentSyncInfo, ComponentSyncInfo> oldInfo2NewInfo = new HashMap<ComponentSyncInfo, ComponentSyncInfo>();
		// The raw cast means every element must actually be a ComponentSyncContext, otherwise a
		// ClassCastException is thrown here.
		for (ComponentSyncContext context : (Collection<ComponentSyncContext>) (Collection) contexts) {
			ComponentSyncInfo oldInfo = context.getComponentSyncInfo();
			if (context.setCollaboration(remote)) {
				oldInfo2NewInfo.put(oldInfo, context.getComponentSyncInfo());
			}
		}

		// replace is only reached through the concrete ComponentSyncManager, so the manager from
		// the plugin's model must be of that type.
		ComponentSyncManager syncManager = (ComponentSyncManager) FileSystemResourcesPlugin.getComponentSyncModel().getComponentSyncManager();
		syncManager.replace(oldInfo2NewInfo);

		// Whatever work is left is split evenly, one unit per context refresh; with 4 contexts
		// each refresh gets a quarter.
		progress.setWorkRemaining(contexts.size());
		for (ComponentSyncContext context : (Collection<ComponentSyncContext>) (Collection) contexts) {
			context.refreshCompare(progress.newChild(1));
		}
	}

	/**
	 * Sets the workspace remote first and then reduces the component contexts to one local context
	 * per component before switching them; done() in the finally completes the monitor even when
	 * switching throws.
	 */
	public static void setCollaboration(IWorkspaceSyncContext workspaceContext, IConnection remote, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		monitor = ModelUtil.monitorFor(monitor);
		try {
			monitor.beginTask("", 100); //$NON-NLS-1$
			((WorkspaceSyncContext) workspaceContext).setRemote(remote);

			/*
			 * keep one local context per component, preferring the one whose incoming connection is the remote
			 */
			IComponentSyncContext[] contexts = workspaceContext.getComponentSyncContexts();
			List<IComponentSyncContext> recycled = new ArrayList<IComponentSyncContext>();
			// Only a local context starts a scan of the later slots. Later contexts for the same
			// component are nulled so they are not visited again, and one whose incoming
			// connection is the remote replaces the kept context. Example: [A1 local, A2
			// incoming==remote, B1 local] yields recycled [A2, B1].
			for (int i = 0; i < contexts.length; i++) {
				IComponentSyncContext context = contexts[i];
				if (context != null) {
					if (context.isLocal()) {
						for (int j = i + 1; j < contexts.length; j++) {
							IComponentSyncContext other = contexts[j];
							if (other != null) {
								if (other.getComponent().sameItemId(context.getComponent())) {
									contexts[j] = null;
									if (other.getIncomingConnection() == remote) {
										context = other;
										contexts[j] = null;
									}
								}
							}
						}
						recycled.add(context);
					}
				}
			}

			// Only 80 of the 100 units are handed on; the remainder is consumed by done().
			setCollaboration(recycled, remote, new SubProgressMonitor(monitor, 80));
		} finally {
			monitor.done();
		}
	}

	/**
	 * Total work is 100 units per workspace plus 100 for the final manager update. With a null
	 * manager no collaboration is touched and only the update runs.
	 */
	public static void updateCollaborations(IComponentSyncModel model, IActiveWorkspaceManager manager, IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
		IWorkspaceSyncContext[] workspaceContexts = model.getWorkspaceSyncContexts();
		SubMonitor progress = SubMonitor.convert(monitor, 100 * (workspaceContexts.length + 1));
		if (manager != null) {
			for (IWorkspaceSyncContext w : workspaceContexts) {
				// An ItemNotFoundException while handling one workspace abandons only that
				// workspace; the loop moves on to the next.
				try {
					IConnection remote = getWorkspaceCollaborationConnection(w.getLocal(), progress.newChild(10));
					if (remote == null) {
						// A null collaboration falls back to the workspace's own connection, so
						// the workspace is compared with itself.
						remote = w.getLocal();
					}
					// Identity comparison: a different connection object for the same workspace
					// also triggers a full switch.
					if (w.getRemote() != remote) {
						setCollaboration(w, remote, progress.newChild(90));
					} else {
						// Same per-component reduction as the workspace overload, but the
						// workspace remote stays as it is and each kept context is switched
						// separately.
						List<IComponentSyncContext> recycled = new ArrayList<IComponentSyncContext>();
						IComponentSyncContext[] contexts = w.getComponentSyncContexts();
						for (int i = 0; i < contexts.length; i++) {
							IComponentSyncContext context = contexts[i];
							if (context != null) {
								if (context.isLocal()) {
									for (int j = i + 1; j < contexts.length; j++) {
										IComponentSyncContext other = contexts[j];
										if (other != null) {
											if (other.getComponent().sameItemId(context.getComponent())) {
												contexts[j] = null;
												if (other.getIncomingConnection() == remote) {
													context = other;
												}
											}
										}
									}
									recycled.add(context);
								}
							}
						}

						for (IComponentSyncContext context : recycled) {
							// A component with no stored collaboration, or one whose stored item
							// is gone, gets the workspace remote.
							IConnection componentRemote = getComponentCollaborationConnection(w.getLocal(), context.getComponent(), remote, progress.newChild(10));
							setCollaboration(Collections.singletonList(context), componentRemote, progress.newChild(70));
						}
					}
				} catch (ItemNotFoundException e) {
				}
			}
		}
		// Runs whether or not any collaboration changed, so the model is always brought up to
		// date.
		model.getComponentSyncManager().update(progress.newChild(100));
	}

	/**
	 * Resolves every collaboration handle from ComponentFlowUtil and skips handles whose item is
	 * not found. If nothing resolves, the workspace itself is returned, so the array is never
	 * empty.
	 */
	public static IConnection[] getAllWorkspaceCollaborationConnections(IWorkspaceConnection connection, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 3);
		IContextHandle[] collaborationHandles = ComponentFlowUtil.getAllCollaborations(connection);
		List<IConnection> result = new ArrayList<IConnection>();
		for (IContextHandle collaborationHandle : collaborationHandles) {
			try {
				IConnection collaboration = ActiveWorkspaceManager.getConnection(collaborationHandle, progress.newChild(1));
				result.add(collaboration);
			} catch (ItemNotFoundException e) {
			}
		}

		if (result.isEmpty()) {
			result.add(connection);
		}
		return result.toArray(new IConnection[result.size()]);
	}

	/**
	 * Returns the workspace connection itself when no collaboration is stored. A stored handle
	 * whose item is gone makes the stored collaboration point back at the workspace, and the
	 * workspace connection is returned.
	 */
	public static IConnection getWorkspaceCollaborationConnection(IWorkspaceConnection connection, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 3);
		IConnection collaboration = connection;
		IContextHandle collaborationHandle = FileSystemResourcesPlugin.getActiveWorkspaceManager().getWorkspaceCollaboration(connection.getResolvedWorkspace(), progress.newChild(1));
		if (collaborationHandle != null) {
			try {
				collaboration = ActiveWorkspaceManager.getConnection(collaborationHandle, progress.newChild(1));
			} catch (ItemNotFoundException e) {
				FileSystemResourcesPlugin.getActiveWorkspaceManager().setWorkspaceCollaboration(connection.getResolvedWorkspace(), connection.getResolvedWorkspace(), true, progress.newChild(1));
			}
		}

		return collaboration;
	}

	/**
	 * Same pattern per component: the fallback is returned when nothing is stored or the stored
	 * item is gone. In the not-found case the stored collaboration is rewritten to the fallback's
	 * workspace or baseline; a fallback of any other type leaves it unchanged.
	 */
	public static IConnection getComponentCollaborationConnection(IWorkspaceConnection connection, IComponentHandle component, IConnection fallback, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 3);
		IContextHandle connectionHandle = FileSystemResourcesPlugin.getActiveWorkspaceManager().getComponentCollaboration(connection.getResolvedWorkspace(), component, progress.newChild(1));
		IConnection collaboration = fallback;
		if (connectionHandle != null) {
			try {
				collaboration = ActiveWorkspaceManager.getConnection(connectionHandle, progress.newChild(1));
			} catch (ItemNotFoundException e) {
				if (fallback instanceof IWorkspaceConnection) {
					IWorkspaceConnection c= (IWorkspaceConnection) fallback;
					FileSystemResourcesPlugin.getActiveWorkspaceManager().setComponentCollaboration(connection.getResolvedWorkspace(), (Collection) Collections.singletonList(component), c.getResolvedWorkspace(), true, progress.newChild(1));
				} else if (fallback instanceof IBaselineConnection) {
					IBaselineConnection c= (IBaselineConnection) fallback;
					FileSystemResourcesPlugin.getActiveWorkspaceManager().setComponentCollaboration(connection.getResolvedWorkspace(), (Collection) Collections.singletonList(component), c.getBaseline(), true, progress.newChild(1));
				}
			}
		}

		return collaboration;
	}

}
