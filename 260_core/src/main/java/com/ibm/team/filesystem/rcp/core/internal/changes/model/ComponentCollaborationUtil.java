/*
 * Keeps each workspace's and component's remote collaboration (the pull source and publish target)
 * in step with the component sync model. The two setCollaboration methods push a
 * WorkspaceCollaboration into component sync contexts, swap the changed sync infos in the
 * ComponentSyncManager, and then refresh each comparison. updateCollaborations walks every tracked
 * workspace, reads its recorded collaboration from the active workspace manager, applies it per
 * component or to the whole workspace, and finally updates the sync manager. The lookup helpers
 * resolve recorded collaborations to live connections and fall back to the local workspace,
 * writing that fallback back as the stored default when the recorded target is gone.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.utils.ConnectionFacade;
import com.ibm.team.filesystem.client.internal.utils.FlowTableUtil;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncInfo;
import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.WorkspaceCollaboration;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ModelUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.WorkspaceSyncContext;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;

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
	 * Each element must be a ComponentSyncContext, because the collection is cast to that type.
	 * Only contexts whose setCollaboration reports a change get an old-to-new sync info entry, so
	 * the manager replaces just those. Every context is refreshed afterwards, changed or not.
	 * After setWorkRemaining, each refresh gets one unit; with 4 contexts, each refresh is a
	 * quarter of the total.
	 */
	@SuppressWarnings("unchecked")
	public static void setCollaboration(Collection<? extends IComponentSyncContext> contexts, WorkspaceCollaboration remote, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		Map<ComponentSyncInfo, ComponentSyncInfo> oldInfo2NewInfo = new HashMap<ComponentSyncInfo, ComponentSyncInfo>();
		for (ComponentSyncContext context : (Collection<ComponentSyncContext>) contexts) {
			ComponentSyncInfo oldInfo = context.getComponentSyncInfo();
			if (context.setCollaboration(remote.getIncomingCollaboration(), remote.getOutgoingCollaboration())) {
				oldInfo2NewInfo.put(oldInfo, context.getComponentSyncInfo());
			}
		}
		// The sync infos must be replaced before the compare refresh below, so the refresh runs
		// against infos that already carry the new collaboration.
		ComponentSyncManager syncManager = (ComponentSyncManager) FileSystemResourcesPlugin.getComponentSyncModel().getComponentSyncManager();
		syncManager.replace(oldInfo2NewInfo);
		progress.setWorkRemaining(contexts.size());
		for (ComponentSyncContext context : (Collection<ComponentSyncContext>) contexts) {
			context.refreshCompare(progress.newChild(1));
		}
	}
	/**
	 * Records the remote on the workspace context, then narrows its component contexts to one per
	 * component before applying the collaboration to them with 80 of the 100 units. The cast means
	 * the argument must be a WorkspaceSyncContext.
	 */
	@SuppressWarnings("unchecked")
	public static void setCollaboration(IWorkspaceSyncContext wSyncContext, WorkspaceCollaboration remote, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
		monitor = ModelUtil.monitorFor(monitor);
		try {
			monitor.beginTask("", 100);
			((WorkspaceSyncContext)wSyncContext).setRemote(remote);
			IComponentSyncContext[] componentSyncContexts = wSyncContext.getComponentSyncContexts();
			List<IComponentSyncContext> wsContexts = new ArrayList<IComponentSyncContext>();
			for (int i = 0; i < componentSyncContexts.length; i++) {
				IComponentSyncContext context = componentSyncContexts[i];
				// Null entries were already taken as duplicates of an earlier component, and
				// non-local entries never start a group.
				if (context == null || !context.isLocal())
					continue;
				// Every later entry for the same component is nulled so the outer loop skips it. A
				// duplicate that already uses both the new incoming and outgoing connections
				// replaces the kept context, and the last such match wins. For example, with [A
				// local for X, B for X matching remote], B is applied and A is dropped.
				for (int j = i + 1; j < componentSyncContexts.length; j++) {
					IComponentSyncContext compared = componentSyncContexts[j];
					if (compared == null || !compared.getComponent().sameItemId(context.getComponent()))
						continue;
					componentSyncContexts[j] = null;
					boolean isSamePull = compared.getRemoteIncomingConnection().equals(remote.getIncomingCollaboration());
					boolean isSamePublish = compared.getRemoteOutgoingConnection().equals(remote.getOutgoingCollaboration());
					if (isSamePull && isSamePublish) {
						context = compared;
						componentSyncContexts[j] = null;
					}
				}
				wsContexts.add(context);
			}
			setCollaboration(wsContexts, remote, new SubProgressMonitor(monitor, 80));
		} finally {
			monitor.done();
		}
	}

	/**
	 * Progress is 100 units per workspace plus 100 for the final manager update; three workspaces
	 * give 400 units. With a null awm no workspace is touched, but the sync manager is still
	 * updated.
	 */
	public static void updateCollaborations(IComponentSyncModel model, IActiveWorkspaceManager awm, IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException {
		IWorkspaceSyncContext[] wsContexts = model.getWorkspaceSyncContexts();
		SubMonitor progress = SubMonitor.convert(monitor, 100 * (wsContexts.length + 1));
		if (awm != null) {
			for (IWorkspaceSyncContext wSyncContext : wsContexts) {
				// Untracked workspaces are skipped, so only workspaces the given manager tracks
				// have their collaborations reapplied.
				if(awm.isWorkspaceTracked(wSyncContext.getLocal().getResolvedWorkspace()) == false) {
					if(ModelUtil.TRACE_ACTIVE_WORKSPACES) {
						ModelUtil.log("ComponentCollaborationUtil.updateCollaborations(): Skipping untracked workspace - " + wSyncContext.getLocal().getName());
					}
					continue;
				}
				try {
					// The recorded collaboration is read from the plugin's active workspace
					// manager rather than the awm argument.
					WorkspaceCollaboration collaboration = FileSystemResourcesPlugin.getActiveWorkspaceManager().getWorkspaceCollaboration(wSyncContext.getLocal().getResolvedWorkspace(), progress.newChild(10));
					// With nothing recorded, the workspace pulls from and publishes to itself.
					if (collaboration == null) {
						collaboration = new WorkspaceCollaboration(wSyncContext.getLocal(), wSyncContext.getLocal());
					}
					ConnectionFacade pull = wSyncContext.getRemoteIncomingConnectionDescriptor();
					ConnectionFacade publish = wSyncContext.getRemoteOutgoingConnectionDescriptor();
					boolean isSamePull = pull.equals(collaboration.getIncomingCollaboration());
					boolean isSamePublish = publish.equals(collaboration.getOutgoingCollaboration());
					// When the workspace-level pull and publish are unchanged, each component is
					// reconciled on its own against its own recorded collaboration. Otherwise the
					// whole workspace is switched to the new collaboration in one call.
					if (isSamePull && isSamePublish) {
						List<IComponentSyncContext> recycled = new ArrayList<IComponentSyncContext>();
						IComponentSyncContext[] componentSyncContexts = wSyncContext.getComponentSyncContexts();
						for (int i = 0; i < componentSyncContexts.length; i++) {
							IComponentSyncContext context = componentSyncContexts[i];
							if (context == null || !context.isLocal())
								continue;
							// Same per-component grouping as in setCollaboration, except that a
							// matching duplicate is compared against the workspace collaboration
							// and only replaces the kept context.
							for (int j = i + 1; j < componentSyncContexts.length; j++) {
								IComponentSyncContext compared = componentSyncContexts[j];
								if (compared == null || !compared.getComponent().sameItemId(context.getComponent()))
									continue;
								componentSyncContexts[j] = null;
								isSamePull = compared.getRemoteIncomingConnection().equals(collaboration.getIncomingCollaboration());
								isSamePublish = compared.getRemoteOutgoingConnection().equals(collaboration.getOutgoingCollaboration());
								if (isSamePull && isSamePublish) {
									context = compared;
								}
							}
							recycled.add(context);
						}
						for (IComponentSyncContext wsc : recycled) {
							// Each component gets 10 units to look up its collaboration, with the
							// workspace collaboration as fallback, and 70 to apply it.
							WorkspaceCollaboration componentCollaboration = ComponentCollaborationUtil.getComponentCollaborationConnection(wSyncContext.getLocal(), wsc.getComponent(), collaboration, progress.newChild(10));
							setCollaboration(Collections.singletonList(wsc), componentCollaboration, progress.newChild(70));
						}
					} else {
						setCollaboration(wSyncContext, collaboration, progress.newChild(90));						
					}
				} catch (ItemNotFoundException e) {
					// workspace not found, skip it
				} catch (PermissionDeniedException e) {
					// workspace not accessible, skip it
				}
			}
		}
		// Runs after all workspaces, including skipped ones, so the manager recomputes with
		// whatever collaborations are now set.
		IComponentSyncManager manager = model.getComponentSyncManager();
		manager.update(progress.newChild(100));
	}

	/*
	 * WorkspaceConnections
	 */

	public static IConnection[] getAllWorkspaceCollaborationConnections(IWorkspaceConnection connection, IProgressMonitor monitor) throws TeamRepositoryException {
		// Asks the flow table for every collaboration among existing shared workspaces; the
		// incoming and outgoing variants below differ only in which flows they ask for.
		SubMonitor progress = SubMonitor.convert(monitor, 1);

		IWorkspaceConnection[] collaborationConnections = FlowTableUtil.getAllCollaborations(connection, IRepositoryResolver.EXISTING_SHARED, progress.newChild(1));

		return getWorkspaceConnections(collaborationConnections, connection);
	}

	/**
	 * Drops null entries. An empty result is replaced by the private collaboration, so callers
	 * always get at least one connection.
	 */
	private static IConnection[] getWorkspaceConnections(IWorkspaceConnection[] collaborations, IWorkspaceConnection privateCollaboration) {
		List<IConnection> result = new ArrayList<IConnection>();
		
		for (IWorkspaceConnection wc : collaborations) {
			if(wc != null)
				result.add(wc);
		}
		// fall back to the private collaboration when there is no other
		if(result.isEmpty())
			result.add(privateCollaboration);

		return result.toArray(new IConnection[result.size()]);
	}

	public static IConnection[] getAllIncomingWorkspaceCollaborationConnections(IWorkspaceConnection connection, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 1);

		IWorkspaceConnection[] collaborationConnections = FlowTableUtil.getAllIncomingCollaborations(connection, IRepositoryResolver.EXISTING_SHARED, progress.newChild(1));

		return getWorkspaceConnections(collaborationConnections, connection);
	}
	
	public static IConnection[] getAllOutgoingWorkspaceCollaborationConnections(IWorkspaceConnection connection, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 1);

		IWorkspaceConnection[] collaborationConnections = FlowTableUtil.getAllOutgoingCollaborations(connection, IRepositoryResolver.EXISTING_SHARED, progress.newChild(1));

		return getWorkspaceConnections(collaborationConnections, connection);
	}
		
	/**
	 * Returns the workspace connection itself when no collaboration or no incoming collaboration
	 * is recorded; otherwise resolves the recorded one, which may also fall back.
	 */
	public static IConnection getWorkspaceIncomingCollaborationConnection(IWorkspaceConnection connection, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 2);

		WorkspaceCollaboration collaboration = FileSystemResourcesPlugin.getActiveWorkspaceManager().getWorkspaceCollaboration(connection.getResolvedWorkspace(), progress.newChild(1));
		if(collaboration == null || collaboration.getIncomingCollaboration() == null)
			return connection;
		return getWorkspaceCollaborationConnection(connection, collaboration.getIncomingCollaboration(), true, progress.newChild(1));
	}
	
	/**
	 * Mirror of the incoming lookup, using the recorded outgoing collaboration.
	 */
	public static IConnection getWorkspaceOutgoingCollaborationConnection(IWorkspaceConnection connection, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 2);

		WorkspaceCollaboration collaboration = FileSystemResourcesPlugin.getActiveWorkspaceManager().getWorkspaceCollaboration(connection.getResolvedWorkspace(), progress.newChild(1));
		if(collaboration == null || collaboration.getOutgoingCollaboration() == null)
			return connection;
		return getWorkspaceCollaborationConnection(connection, collaboration.getOutgoingCollaboration(), false, progress.newChild(1));
	}
	
	/**
	 * Resolves a recorded collaboration to a live connection, using the workspace connection
	 * itself when the collaboration is null. Any failure returns the local connection instead of
	 * throwing for these three cases.
	 */
	private static IConnection getWorkspaceCollaborationConnection(IWorkspaceConnection connection, ConnectionFacade collaboration, boolean incoming, IProgressMonitor monitor)
			throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 2);

		IConnection remote = null;
		try {
			remote = collaboration == null ? connection : collaboration.getConnection(progress.newChild(1));
			// A facade that yields no connection is treated as not logged in and caught below.
			if (remote == null) {
				throw new NotLoggedInException();
			}
			IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(remote.teamRepository());
			// A connection the repository's workspace manager does not know is treated as missing,
			// the same as an ItemNotFoundException from getConnection.
			if(!wm.knownWorkspaceConnections().contains(remote)) {
				throw new ItemNotFoundException(remote.getContextHandle());
			}
		} catch (ItemNotFoundException e) {
			// A missing target is stored as gone: the recorded incoming or outgoing collaboration
			// is reset to the workspace itself, so later lookups stop failing. Permission and
			// login failures below fall back without changing what is stored.
			IActiveWorkspaceManager awm = FileSystemResourcesPlugin.getActiveWorkspaceManager();
			if(incoming)
				awm.setWorkspaceIncomingCollaboration(connection.getResolvedWorkspace(), connection, true, progress.newChild(1));
			else
				awm.setWorkspaceOutgoingCollaboration(connection.getResolvedWorkspace(), connection, true,	progress.newChild(1));
			remote = connection;
		} catch (PermissionDeniedException ex) {
			remote = connection;
		} catch (NotLoggedInException ex) {
			remote = connection;
		}
		return remote;
	}

	/**
	 * Unlike the raw lookup in updateCollaborations, both directions are resolved to live
	 * connections here, so a missing target is reset and replaced by the local workspace.
	 */
	public static WorkspaceCollaboration getWorkspaceCollaboration(IWorkspaceConnection connection, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 3);

		WorkspaceCollaboration collaboration = FileSystemResourcesPlugin.getActiveWorkspaceManager().getWorkspaceCollaboration(connection.getResolvedWorkspace(), progress.newChild(1));
		if (collaboration == null) {
			collaboration = new WorkspaceCollaboration(connection, connection);
		} else {
			IConnection remotePull = getWorkspaceCollaborationConnection(connection, collaboration.getIncomingCollaboration(), true, progress.newChild(1));
			IConnection remotePublish = getWorkspaceCollaborationConnection(connection, collaboration.getOutgoingCollaboration(), false, progress.newChild(1));
			collaboration = new WorkspaceCollaboration(remotePull, remotePublish);
		}
		return collaboration;
	}
	
	/*
	 * Component Connections
	 */
	public static WorkspaceCollaboration getComponentCollaborationConnection(IWorkspaceConnection connection, IComponentHandle component, WorkspaceCollaboration fallback, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 3);

		IWorkspace wsHandle = connection.getResolvedWorkspace();
		WorkspaceCollaboration collaboration = fallback;
		try {
			WorkspaceCollaboration c = FileSystemResourcesPlugin.getActiveWorkspaceManager().getComponentCollaboration(wsHandle, component, progress.newChild(1));
			if (c != null) {
				collaboration = c;
			} else {
				setDefaultComponentCollaboration(connection, component, fallback, progress.newChild(1));
			}
		} catch (ItemNotFoundException e) {
			// fallback
			setDefaultComponentCollaboration(connection, component, fallback, progress.newChild(1));
		}
		return collaboration;
	}

	/**
	 * Single-direction version of the component lookup: a recorded incoming collaboration wins,
	 * otherwise the fallback is stored and returned.
	 */
	public static ConnectionFacade getComponentIncomingCollaborationConnection(IWorkspaceConnection connection, IComponentHandle component, ConnectionFacade fallback, IProgressMonitor monitor)
			throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 3);

		IWorkspace wsHandle = connection.getResolvedWorkspace();
		ConnectionFacade collaboration = fallback;
		try {
			ConnectionFacade c = FileSystemResourcesPlugin.getActiveWorkspaceManager().getComponentIncomingCollaboration(wsHandle, component, progress.newChild(1));
			if (c != null) {
				collaboration = c;
			} else {
				setDefaultIncomingComponentCollaboration(connection, component, fallback, progress.newChild(1));
			}
		} catch (ItemNotFoundException e) {
			// fallback
			setDefaultIncomingComponentCollaboration(connection, component, fallback, progress.newChild(1));
		}
		return collaboration;
	}

	/**
	 * Outgoing counterpart of the incoming component lookup, storing the fallback as the outgoing
	 * default when none is recorded.
	 */
	public static ConnectionFacade getComponentOutgoingCollaborationConnection(IWorkspaceConnection connection, IComponentHandle component, ConnectionFacade fallback, IProgressMonitor monitor)
			throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 3);

		IWorkspace wsHandle = connection.getResolvedWorkspace();
		ConnectionFacade collaboration = fallback;
		try {
			ConnectionFacade c = FileSystemResourcesPlugin.getActiveWorkspaceManager().getComponentOutgoingCollaboration(wsHandle, component, progress.newChild(1));
			if (c != null) {
				collaboration = c;
			} else {
				setDefaultOutgoingComponentCollaboration(connection, component, fallback, progress.newChild(1));
			}
		} catch (ItemNotFoundException e) {
			// fallback
			setDefaultOutgoingComponentCollaboration(connection, component, fallback, progress.newChild(1));
		}
		return collaboration;
	}

	/**
	 * A workspace fallback is set as the incoming collaboration of this one component only. A
	 * baseline fallback goes through setComponentCollaboration instead. Any other facade,
	 * including null, records nothing.
	 */
	private static void setDefaultIncomingComponentCollaboration(IWorkspaceConnection connection, IComponentHandle component, ConnectionFacade fallback, SubMonitor monitor)
			throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 1);
		if (fallback instanceof IWorkspaceConnection) {
			IWorkspaceConnection c = (IWorkspaceConnection) fallback;
			FileSystemResourcesPlugin.getActiveWorkspaceManager().setComponentIncomingCollaboration(connection.getResolvedWorkspace(), Collections.singletonList(component), c, true,	progress.newChild(1));
		} else if (fallback instanceof IBaselineConnection) {
			IBaselineConnection c = (IBaselineConnection) fallback;
			FileSystemResourcesPlugin.getActiveWorkspaceManager().setComponentCollaboration(connection.getResolvedWorkspace(), component, c, true, progress.newChild(1));
		}
	}
	/**
	 * Same type dispatch as the incoming default, using the outgoing setter for a workspace
	 * fallback.
	 */
	private static void setDefaultOutgoingComponentCollaboration(IWorkspaceConnection connection, IComponentHandle component, ConnectionFacade fallback, SubMonitor monitor)
			throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 1);
		if (fallback instanceof IWorkspaceConnection) {
			IWorkspaceConnection c = (IWorkspaceConnection) fallback;
			FileSystemResourcesPlugin.getActiveWorkspaceManager().setComponentOutgoingCollaboration(connection.getResolvedWorkspace(), Collections.singletonList(component), c, true,	progress.newChild(1));
		} else if (fallback instanceof IBaselineConnection) {
			IBaselineConnection c = (IBaselineConnection) fallback;
			FileSystemResourcesPlugin.getActiveWorkspaceManager().setComponentCollaboration(connection.getResolvedWorkspace(), component, c, true, progress.newChild(1));
		}
	}
	/**
	 * Splits the fallback into its two directions and stores incoming then outgoing, one unit
	 * each.
	 */
	private static void setDefaultComponentCollaboration(IWorkspaceConnection connection, IComponentHandle component,
			WorkspaceCollaboration fallback, SubMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 2);
		setDefaultIncomingComponentCollaboration(connection, component, fallback.getIncomingCollaboration(), progress.newChild(1));
		setDefaultOutgoingComponentCollaboration(connection, component, fallback.getOutgoingCollaboration(), progress.newChild(1));
	}
	
}
