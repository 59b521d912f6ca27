/*
 * Changes where a local workspace, or some of its components, takes incoming and outgoing changes
 * from. selectionChanged checks the selection and stores the workspace context and any chosen
 * component contexts in fields. run reads those fields, asks the user for a target stream, and
 * reads the flow direction and the "same as repository workspace" choice from the dialog's static
 * getters. It then queues one of two background operations: one resets component flows to the
 * workspace's own collaboration, the other points the workspace or its components at the chosen
 * target. run depends on selectionChanged having enabled the action, since it dereferences
 * workspaceContext directly.
 */
package com.ibm.team.filesystem.ui.actions.flows;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.utils.FlowTableUtil;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.WorkspaceCollaboration;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.ui.INCOMING_OR_OUTGOING;
import com.ibm.team.filesystem.ui.WORKSPACES_OR_STREAMS;
import com.ibm.team.filesystem.ui.WorkspaceAndStreamSelectionDialog;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class SwitchCollaborationAction extends AbstractActionDelegate {

	class MyLabelProvider extends LabelProvider {
		public String getText(Object element) {
			IWorkspaceConnection teamPlace = (IWorkspaceConnection) element;
			return teamPlace.getName();
		}
	}

	/**
	 * Set by selectionChanged whenever it enables the action; null otherwise.
	 */
	private IWorkspaceSyncContext workspaceContext;
	/**
	 * The selected component contexts; null when a whole workspace was selected, which makes run
	 * work at workspace level.
	 */
	private Set<IComponentSyncContext> contexts;
	private INCOMING_OR_OUTGOING flowDirection;
	private boolean isSameAsRepositoryWorkspace = false;
	
	public void run(final Shell shell, IWorkbenchPage page,
			IStructuredSelection selection) {

		final IWorkspaceConnection local = workspaceContext.getLocal();
      
        // List of components to change flow on
        final List<IComponentHandle> components = new ArrayList<IComponentHandle>();
        if (contexts != null) {
        	for (IComponentSyncContext context : contexts) {
        		components.add(context.getComponent());
        	}
        }

        // Get the target flow
        AbstractPlaceWrapper pw = WorkspaceAndStreamSelectionDialog.getWorkspaceOrStream(shell, local.teamRepository(), local,
        		   components, WORKSPACES_OR_STREAMS.STREAMS, true,
                   null, null, true);
		// Read after the dialog returns, whether or not a target was picked.
		flowDirection = WorkspaceAndStreamSelectionDialog.getFlowDirection();
		isSameAsRepositoryWorkspace = WorkspaceAndStreamSelectionDialog.isSameAsRepositoryWorkspace();

		// Resets the selected components to the workspace's own collaboration. It uses two ticks:
		// one to fetch that collaboration and one to apply it.
		if (isSameAsRepositoryWorkspace && !components.isEmpty()) {
            getOperationRunner().enqueue(Messages.DeliverAndOverrideAction_6, new RepositoryOperation() {
                public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
                	
            		SubMonitor progress = SubMonitor.convert(monitor, Messages.SwitchCollaborationAction_ChangingFlowTargetMonitorProgress, 2);
                	
					WorkspaceCollaboration collaboration = FileSystemResourcesPlugin.getActiveWorkspaceManager().getWorkspaceCollaboration(local.getResolvedWorkspace(), progress.newChild(1));
                	FileSystemResourcesPlugin.getActiveWorkspaceManager().setComponentCollaboration(local.getResolvedWorkspace(), components, collaboration, !local.isStream(), progress.newChild(1));
                }});
		} else if (pw != null) {
            getOperationRunner().enqueue(Messages.SwitchCollaborationAction_ChangingFlowTargetJobName, new RepositoryOperation(pw.getRepository()) {
                public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {

                	// One tick fetches the target connection; the remaining two go to at most two
                	// flow updates.
                	SubMonitor progress = SubMonitor.convert(monitor, Messages.SwitchCollaborationAction_ChangingFlowTargetMonitorProgress, 3);
                	
                	IWorkspaceConnection remote = pw.getWorkspaceConnection(progress.newChild(1));
                	
                	boolean persist = !local.isStream(); // persist unless local workspace is a stream
                	
                	if (components.isEmpty()) {
                		// After making remote the incoming target, it is cleared as outgoing if it
                		// currently holds that role too. The outgoing branch below mirrors this.
                		if (flowDirection == INCOMING_OR_OUTGOING.INCOMING) {
                    		FileSystemResourcesPlugin.getActiveWorkspaceManager().setWorkspaceIncomingCollaboration(local.getResolvedWorkspace(), remote, persist, progress.newChild(1));
                    		if (FlowTableUtil.isCurrentOutgoingCollaboration(local, remote.getResolvedWorkspace()))
                    			FileSystemResourcesPlugin.getActiveWorkspaceManager().setWorkspaceOutgoingCollaboration(local.getResolvedWorkspace(), null, persist, progress.newChild(1));
                		} else if (flowDirection == INCOMING_OR_OUTGOING.OUTGOING) {
                    		FileSystemResourcesPlugin.getActiveWorkspaceManager().setWorkspaceOutgoingCollaboration(local.getResolvedWorkspace(), remote, persist, progress.newChild(1));
                    		if (FlowTableUtil.isCurrentIncomingCollaboration(local, remote.getResolvedWorkspace()))
                    			FileSystemResourcesPlugin.getActiveWorkspaceManager().setWorkspaceIncomingCollaboration(local.getResolvedWorkspace(), null, persist, progress.newChild(1));
                		} else {
                        	// Any other direction sets incoming and outgoing together, using both
                        	// remaining ticks.
                        	FileSystemResourcesPlugin.getActiveWorkspaceManager().setWorkspaceCollaboration(local.getResolvedWorkspace(), remote, persist, progress.newChild(2));
                		}
                	} else {
                		// Component-level changes are applied only for BOTH; other directions
                		// leave the components untouched.
                		if (flowDirection == INCOMING_OR_OUTGOING.BOTH) {
                        	FileSystemResourcesPlugin.getActiveWorkspaceManager().setComponentCollaboration(local.getResolvedWorkspace(), components, remote, persist, progress.newChild(2));
                		}
                    }
                }});
        }
	}

	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		
		// Cleared on every selection change, so run never sees state from an earlier selection.
		workspaceContext = null;
		contexts = null;
		boolean enable = false;
		// Assumes a structured selection; any other kind would throw ClassCastException here.
		List ss = ((IStructuredSelection)selection).toList();
		Set<IWorkspaceSyncContext> wscs = ComponentSyncUtil.getWorkspaceContexts(ss);
		// Any selected workspace backed by a stream keeps the action disabled.
		boolean isStream = false;
		for (IWorkspaceSyncContext wsc : wscs) {
			if (wsc.getLocal().isStream()) {
				isStream = true;
				break;
			}
		}
		if (! isStream) {

			// Splits the selection into workspace contexts, component contexts and everything
			// else.
			Set[] result = ComponentSyncUtil.filter(ss, new Class[]{IWorkspaceSyncContext.class, IComponentSyncContext.class, Object.class});
			if (result[2].isEmpty()) {
				// Selection contains no unknown types of roots.
				boolean allFlows = FileSystemResourcesPlugin.getDefault().getPluginPreferences().getBoolean("show_all_flow_targets"); //$NON-NLS-1$
				// With the show-all-flow-targets preference on, the action stays disabled.
				if (! allFlows) {

					// Exactly one selected workspace enables a workspace-level change.
					if (result[0].size() == 1) {
						workspaceContext = (IWorkspaceSyncContext) result[0].iterator().next();
						enable = true;
					}
					
					// A components-only selection qualifies only if every component belongs to the
					// same single workspace, is local, and already has a flow. The loop stops at
					// the first component that fails.
					if (result[0].isEmpty() && !result[1].isEmpty()) {
						// Potential Workspace Selection.
						Set workspaceContexts = ComponentSyncUtil.getWorkspaceContexts(result[1]);
						if (workspaceContexts.size() == 1) {
							boolean isLocal = true;
							boolean hasFlow = true;
							Iterator iContexts = result[1].iterator();
							while (iContexts.hasNext()) {
								IComponentSyncContext context = (IComponentSyncContext) iContexts.next();
								if (! context.isLocal()) {
									isLocal = false;
									break;
								}
								if (! ComponentSyncUtil.hasComponentFlow(context)) {
									hasFlow = false;
									break;
								}
							}
							if (isLocal && hasFlow) {
								workspaceContext = (IWorkspaceSyncContext) workspaceContexts.iterator().next();
								contexts = result[1];
								enable = true;
							}
						}
					}
				}
			}
		}
		// Null-guarded, so this method can be called without an action just to refresh the fields.
		if (action != null)
			action.setEnabled(enable);

	}

}
