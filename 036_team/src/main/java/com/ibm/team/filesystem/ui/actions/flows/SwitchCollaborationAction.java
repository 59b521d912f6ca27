/*
 * Changes the flow target of a local repository workspace, either for the whole workspace in a
 * chosen direction or for selected components. selectionChanged checks the selection and stores
 * the workspace context in fields, plus the component contexts when only components were selected.
 * run reads those fields, so it depends on selectionChanged having prepared them for the current
 * selection. run asks the user for a stream and a direction, then queues a repository operation
 * that updates the active workspace manager. Persistence is requested only when the local
 * connection is not a stream.
 */
package com.ibm.team.filesystem.ui.actions.flows;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.utils.FlowTableUtil;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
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

public class SwitchCollaborationAction extends AbstractActionDelegate  {

	/**
	 * Set by selectionChanged for the single workspace involved, and null whenever the action was
	 * left disabled.
	 */
	private IWorkspaceSyncContext workspaceContext;
	/**
	 * Non-null only when the selection held component contexts of one workspace and no workspace
	 * context. Null means the whole workspace is the target.
	 */
	private Set<IComponentSyncContext> contexts;
	/**
	 * Read from the dialog class after it closes and used later by the queued operation.
	 */
	private INCOMING_OR_OUTGOING flowDirection;
	private boolean isSameAsRepositoryWorkspace = false;
	
	/**
	 * Casts each element to IWorkspaceConnection, so any other element type throws
	 * ClassCastException.
	 */
	class MyLabelProvider extends LabelProvider {
        @Override
        public String getText(Object element) {
            IWorkspaceConnection teamPlace = (IWorkspaceConnection) element;
            return teamPlace.getName();
        }
    }
	    
	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		
		final IWorkspaceConnection local = workspaceContext.getLocal();
		// An empty list means the whole workspace's flow is changed rather than individual
		// components.
		final List<IComponentHandle> components = new ArrayList<IComponentHandle>();
		if(contexts != null && !contexts.isEmpty()) {	
			for (IComponentSyncContext context : contexts) {
				components.add(context.getComponent());
			}
		}
		
		// The dialog offers streams only, and its direction and same-as-repository-workspace
		// choice are read back from static getters once it returns.
		final AbstractPlaceWrapper pw  = WorkspaceAndStreamSelectionDialog.getWorkspaceOrStream(shell,
			    local.teamRepository(), local, components, WORKSPACES_OR_STREAMS.STREAMS, true, null,null, true);
		flowDirection = WorkspaceAndStreamSelectionDialog.getFlowDirection();
	    isSameAsRepositoryWorkspace = WorkspaceAndStreamSelectionDialog.isSameAsRepositoryWorkspace();

	    // Here the selected components take the workspace's own current collaboration. The method
	    // returns early, so the picked stream is not used. The two progress units cover fetching
	    // and then setting.
	    if(isSameAsRepositoryWorkspace && !components.isEmpty()) {
            getOperationRunner().enqueue(Messages.DeliverAndOverrideAction_6,
                    new RepositoryOperation() {
                        public void repositoryRun(IProgressMonitor monitor,
                                IStatusCollector problems) throws TeamRepositoryException {
                            SubMonitor progress = SubMonitor.convert(monitor, Messages.SwitchCollaborationAction_ChangingFlowTargetMonitorProgress, 2);
                            WorkspaceCollaboration collaboration = FileSystemResourcesPlugin.getActiveWorkspaceManager().getWorkspaceCollaboration(local.getResolvedWorkspace(), progress.newChild(1));

                            FileSystemResourcesPlugin.getActiveWorkspaceManager().setComponentCollaboration(local.getResolvedWorkspace(), components, collaboration, !local.isStream(), progress.newChild(1));
                        }
                    });
	        return;
	    }
		// A null wrapper queues nothing.
		if (pw != null ) {
			getOperationRunner().enqueue(Messages.SwitchCollaborationAction_ChangingFlowTargetJobName,  
					new RepositoryOperation(pw.getRepository()) {

						public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
								throws TeamRepositoryException, FileSystemException, OperationFailedException {

							// Of the three units, one resolves the remote and the other two cover
							// one set plus an optional clear, or a single two-unit set.
							SubMonitor progress = SubMonitor.convert(monitor, Messages.SwitchCollaborationAction_ChangingFlowTargetMonitorProgress, 3);
							IWorkspaceConnection remote = pw.getWorkspaceConnection(progress.newChild(1));
							boolean persist = !local.isStream();
							if(components.isEmpty()) {
								// For example, if the local workspace flows outgoing to stream S
								// and the user makes S incoming, incoming is set to S and outgoing
								// is cleared to null. S then no longer stays the outgoing target
								// as well.
								if(flowDirection == INCOMING_OR_OUTGOING.INCOMING) {
									FileSystemResourcesPlugin.getActiveWorkspaceManager().setWorkspaceIncomingCollaboration(local.getResolvedWorkspace(), remote, persist, progress.newChild(1));
									// remove outgoing flow
									if (FlowTableUtil.isCurrentOutgoingCollaboration(local, remote.getResolvedWorkspace())) {
										FileSystemResourcesPlugin.getActiveWorkspaceManager().setWorkspaceOutgoingCollaboration(local.getResolvedWorkspace(), null, persist, progress.newChild(1));
									}
								}
								else if (flowDirection == INCOMING_OR_OUTGOING.OUTGOING){
									FileSystemResourcesPlugin.getActiveWorkspaceManager().setWorkspaceOutgoingCollaboration(local.getResolvedWorkspace(), remote, persist, progress.newChild(1));
									// remove incoming flow
									if (FlowTableUtil.isCurrentIncomingCollaboration(local, remote.getResolvedWorkspace())) {
										FileSystemResourcesPlugin.getActiveWorkspaceManager().setWorkspaceIncomingCollaboration(local.getResolvedWorkspace(), null, persist, progress.newChild(1));
									}
								}
								else {
									// Any other direction sets the remote as the target for both
									// directions at once.
									FileSystemResourcesPlugin.getActiveWorkspaceManager().setWorkspaceCollaboration(local.getResolvedWorkspace(), remote, persist, progress.newChild(2));
								}
							}
							else {
								// components only get a flow target for both directions
								if(flowDirection == INCOMING_OR_OUTGOING.BOTH) {
									FileSystemResourcesPlugin.getActiveWorkspaceManager().setComponentCollaboration(local.getResolvedWorkspace(), components, remote, persist, progress.newChild(2));	
								}
							}
						}
			}
			
			);
		}

	}

	
	@Override
 	public void selectionChanged(IAction action, ISelection selection) {	
		super.selectionChanged(action, selection);
		workspaceContext = null;
		contexts = null;
		  
		boolean enable = false;
		// Assumes the selection is structured, since any other kind fails this cast.
		List selectedItems = ((IStructuredSelection) selection).toList();
		Set<IWorkspaceSyncContext> wscs = ComponentSyncUtil.getWorkspaceContexts(selectedItems);
		boolean isStream = false;
		boolean isUntrackedWorkspace = false;
		IActiveWorkspaceManager manager = FileSystemResourcesPlugin.getActiveWorkspaceManager();
		
		// Any stream or untracked workspace among the selected contexts leaves the action
		// disabled. The loop stops at the first one found.
		for (IWorkspaceSyncContext wsc: wscs) {
			IWorkspaceConnection workspaceConnection = wsc.getLocal();
			
			if (workspaceConnection.isStream()) {
				isStream = true;
				break;
			}
			
			if (!manager.isWorkspaceTracked(workspaceConnection.getResolvedWorkspace())) {
				isUntrackedWorkspace = true;
				break;
			}
		}
		
		if (!isStream && !isUntrackedWorkspace) {
			// The checks below treat result[0] as workspace contexts, result[1] as component
			// contexts and result[2] as everything else. Any item outside these two kinds keeps
			// the action disabled.
			Set[] result = ComponentSyncUtil.filter(selectedItems, new Class[] { IWorkspaceSyncContext.class, IComponentSyncContext.class, Object.class });
			if (result[2].isEmpty() ) {
				// preference to show all flows
				boolean allFlows=FileSystemResourcesPlugin.getDefault().getPluginPreferences().getBoolean("show_all_flow_targets");
				// While the show_all_flow_targets preference is on, the action stays disabled.
				if(!allFlows) {
					// Exactly one selected workspace context enables a whole-workspace change.
					// Components selected together with it are ignored, because contexts stays
					// null and the component branch below needs result[0] to be empty.
					if (result[0].size() == 1) {
						workspaceContext = (IWorkspaceSyncContext)result[0].iterator().next();
						enable = true;
					}
					
					// look for components anywhere in current workspace
					if(result[0].isEmpty() && !result[1].isEmpty()) {
					    // Components are accepted only when they all belong to one workspace, so
					    // components from two workspaces leave the action disabled.
					    Set workspaceContexts = ComponentSyncUtil.getWorkspaceContexts(result[1]);
						if (workspaceContexts.size() == 1) {
							// all component contexts must be local and have a flow
							boolean isLocal=true;
							boolean hasFlow=true;
							for (Iterator iContexts = result[1].iterator(); iContexts.hasNext();) {
								IComponentSyncContext context = (IComponentSyncContext) iContexts.next();
								if(context.isLocal()==false) {
									isLocal=false;
									break;
								}
								if(!ComponentSyncUtil.hasComponentFlow(context)) {
									hasFlow=false;
									break;
								}
							}
							if(isLocal && hasFlow) {
								workspaceContext = (IWorkspaceSyncContext) workspaceContexts.iterator().next();	
								contexts=result[1];
								enable = true;
							}
						}
												
					}
				}
			}
		}
		// A null action only updates the fields.
		if (action != null)
			action.setEnabled(enable);

	}
}
