/*
 * Replaces components in a remote workspace with the local ones. `selectionChanged` enables the
 * action for a selection within one tracked workspace and labels it with the common target name
 * from `getTargetName`. `run` splits the selection into whole workspace contexts and single
 * component contexts, and refuses twin contexts. It then shows a stronger warning if any target
 * component has a hierarchy. After the user confirms, a background operation groups the replace
 * requests by target workspace and demands a single target. It then applies one replace operation
 * per source component in a single call.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.utils.ConnectionFacade;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IFlowNodeConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IComponentHierarchyResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class DeliverAndOverrideAction extends AbstractActionDelegate {

	/**
	 * One replace request: the target workspace, the components to replace in it, and the
	 * connection given to `replaceComponent` as the seed of each.
	 */
	protected static class ReplaceOperationData {
		public IWorkspaceConnection connection;
		public List<? extends IComponentHandle> sources;
		public IConnection seed;
	}

	/**
	 * Produces one shared target name, or the fallback message. If exactly one whole workspace is
	 * selected, its cached remote connection seeds the name. Every component context must then
	 * match it. For example, components targeting "A" and "A" give "A", while "A" and "B" give the
	 * fallback. With two or more workspaces, only component contexts decide.
	 */
	public static String getTargetName(List selection, boolean incoming) {
		String targetName = null;
		Set[] filter = ComponentSyncUtil.filter(selection, new Class[] { IWorkspaceSyncContext.class, IComponentSyncContext.class, Object.class });
		Set<IWorkspaceSyncContext> workspaces = filter[0];
		Set<IComponentSyncContext> contexts = filter[1];
		if (workspaces.size() == 1) {
			IWorkspaceSyncContext context = workspaces.iterator().next();
			ConnectionFacade desc = incoming ? context.getRemoteIncomingConnectionDescriptor() :
					context.getRemoteOutgoingConnectionDescriptor();
			// A connection that is not cached returns null here, leaving the name to the component
			// contexts.
			IConnection remote = desc.getCachedConnection();
			if (remote != null) {
				targetName = remote.getName();
			}
		}
		for (IComponentSyncContext context : contexts) {
			ConnectionFacade connection = incoming ? context.getRemoteIncomingConnection() :
					context.getRemoteOutgoingConnection();
			String name = connection.getName();
			if (targetName == null) {
				targetName = name;
			}
			else if (!targetName.equals(name)) {
				targetName = null;
				break;
			}
		}
		return targetName != null ? targetName : Messages.DeliverAndOverrideAction_0;
	}

    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        List list = ((IStructuredSelection)selection).toList();
        Set[] filter = ComponentSyncUtil.filter(list, new Class[] { IComponentSyncContext.class, Object.class });
        // Enabled only if every item falls in the component-context set, all selected items share
        // exactly one workspace context, and that set passes the `allType` check.
        boolean enable = filter[1].isEmpty() && ComponentSyncUtil.getWorkspaceContexts(list).size() == 1 && ComponentSyncUtil.allType(filter[0], 10);
        if (enable) {
        	IWorkspaceSyncContext wsc = (IWorkspaceSyncContext) ComponentSyncUtil.getWorkspaceContexts(list).iterator().next();
        	IWorkspaceConnection wc = wsc.getLocal();
        	IActiveWorkspaceManager manager = FileSystemResourcesPlugin.getActiveWorkspaceManager();
        	// Even a matching selection is disabled when the active workspace manager does not
        	// track the local workspace.
        	if (!manager.isWorkspaceTracked(wc.getResolvedWorkspace())) {
        		enable = false;
        	}
        }
		action.setEnabled(enable);
		// The label is refreshed even when the action is disabled.
		action.setText(NLS.bind(Messages.DeliverAndOverrideAction_1, getTargetName(list, false)));
	}

	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		List list = selection.toList();
		Set[] filter = ComponentSyncUtil.filter(list, new Class[] { IWorkspaceSyncContext.class, IComponentSyncContext.class, Object.class });
		final Set<IWorkspaceSyncContext> workspaces = filter[0];
		final Set<IComponentSyncContext> contexts = filter[1];
		// Twin contexts abort the action before any remote lookup or confirmation.
		if (ComponentSyncUtil.hasComponentContextTwins(contexts)) {
			JFaceUtils.showMessage(Messages.DeliverAndOverrideAction_7,
					Messages.ContextTwinsSelected_0,
					2);
			return;
		}
		boolean replaceTargetContainsHierarchy= false;
		// This copy checks both the directly selected components and every component of the
		// selected workspaces, without changing `contexts`.
		Set<IComponentSyncContext> componentsToCheck= new HashSet<IComponentSyncContext>(contexts);
		for (IWorkspaceSyncContext workspace : workspaces) {
			componentsToCheck.addAll(Arrays.asList(workspace.getComponentSyncContexts()));
		}
		for (IComponentSyncContext component : componentsToCheck) {
			// Only targets that are workspace connections are checked; other team places are
			// skipped.
			if (!(component.getRemoteOutgoingTeamPlace() instanceof IWorkspaceConnection)) {
				continue;
			}
			IWorkspaceConnection wc= (IWorkspaceConnection) component.getRemoteOutgoingTeamPlace();
			IComponentHierarchyResult hierarchy = wc.getComponentHierarchy(Collections.singletonList(component.getComponent()));
			// A flattened map with more than one entry means the target component has more than
			// itself in its hierarchy; the first such component ends the scan.
			if (hierarchy.getFlattenedElementsMap().size() > 1) {
				replaceTargetContainsHierarchy= true;
				break;
			}
		}
		String dialogTitle= Messages.DeliverAndOverrideAction_2;
		String dialogMessage;
		int severity;
		if (replaceTargetContainsHierarchy) {
			dialogMessage= Messages.DeliverAndOverrideAction_3_NoBackupBaseline;
			severity= 4;
		} else {
			dialogMessage= Messages.DeliverAndOverrideAction_3;
			severity= 5;
		}
		String[] dialogButtons= new String[] {
				Messages.DeliverAndOverrideAction_4,
				Messages.DeliverAndOverrideAction_5 };
		// A false result means the user declined, and nothing is queued.
		if (!JFaceUtils.showMessageBlocking(dialogTitle, dialogMessage, dialogButtons, severity)) {
			return;
		}
		getOperationRunner().enqueue(Messages.DeliverAndOverrideAction_6, new RepositoryOperation(ComponentSyncUtil.getTeamRepositories(list)) {
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
				// Two ticks: each whole-workspace connection lookup takes one, and the final apply
				// takes one.
				SubMonitor progress = SubMonitor.convert(monitor, 2);
				try {
					// Sort out the replace operations: one IWorkspaceConnection for each component.
					Map<IWorkspaceConnection, List<ReplaceOperationData>> groupedReplaces = new HashMap<IWorkspaceConnection, List<ReplaceOperationData>>();
					// First the whole workspaces.
					for (IWorkspaceSyncContext workspaceContext : workspaces) {
						IComponentSyncContext[] workspaceComponents = workspaceContext.getComponentSyncContexts();
						List<IComponentHandle> components = new ArrayList<IComponentHandle>(workspaceComponents.length);
						for (IComponentSyncContext context : workspaceComponents) {
							components.add(context.getComponent());
						}
						ReplaceOperationData data = new DeliverAndOverrideAction.ReplaceOperationData();
						// For a whole workspace, the target is resolved through the outgoing
						// descriptor, which is why progress is passed. All of its components
						// become sources, and the local workspace is the seed.
						data.connection = (IWorkspaceConnection) workspaceContext.getRemoteOutgoingConnectionDescriptor().getConnection(progress.newChild(1));
						data.sources = components;
						data.seed = workspaceContext.getLocal();
						List<ReplaceOperationData> replaces = groupedReplaces.get(data.connection);
						if (replaces == null) {
							replaces = new ArrayList<ReplaceOperationData>();
							groupedReplaces.put(data.connection, replaces);
						}
						replaces.add(data);
					}
					for (IComponentSyncContext context : contexts) {
						ReplaceOperationData data = new ReplaceOperationData();
						// For a single component, the target is its outgoing remote team place and
						// the seed is its outgoing team place.
						data.connection = (IWorkspaceConnection) context.getRemoteOutgoingTeamPlace();
						data.sources = Arrays.asList(new IComponent[] { context.getComponent() });
						data.seed = context.getOutgoingTeamPlace();
						List<ReplaceOperationData> replaces = groupedReplaces.get(data.connection);
						if (replaces == null) {
							replaces = new ArrayList<ReplaceOperationData>();
							groupedReplaces.put(data.connection, replaces);
						}
						replaces.add(data);
					}
					Set<IWorkspaceConnection> connections = groupedReplaces.keySet();
					// No target or several targets fail the whole operation with an error status
					// before any change. For example, two components delivering to different
					// workspaces end up here.
					if (connections.size() != 1) {
						throw new OperationFailedException(new Status(4, "com.ibm.team.filesystem.ide.ui", Messages.DeliverAndOverrideAction_8));
					}
					List<IFlowNodeConnection.IComponentOp> replaceOps = new ArrayList<IFlowNodeConnection.IComponentOp>();
					IWorkspaceConnection connection = connections.iterator().next();
					List<DeliverAndOverrideAction.ReplaceOperationData> replaces = groupedReplaces.get(connection);
					for (ReplaceOperationData data : replaces) {
						for (int count= 0; count < data.sources.size(); count++) {
							// Each source component becomes its own replace operation against the
							// same seed.
							replaceOps.add(connection.componentOpFactory().replaceComponent(data.sources.get(count), data.seed, false));
						}
					}
					// All replacements go to the target in one call.
					connection.applyComponentOperations(replaceOps, progress.newChild(1));
				} finally {
					// Finishes the original monitor even when a lookup or the apply throws.
					monitor.done();
				}
			}
		});
	}
}
