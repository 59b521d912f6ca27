/*
 * Replaces the selected component or workspace configurations with their flow targets.
 * selectionChanged enables the action only when the filter leaves nothing outside the component
 * sync context set, the selection has exactly one workspace context, and every component context
 * has one of two accepted type codes. It also sets the label from the target name. run rejects
 * selections holding twin component contexts and asks for confirmation of unresolved changes and
 * conflicts. It then enqueues a repository operation that hands the selection and a replace
 * warning handler to WorkspaceUpdateUtil.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.WorkspaceUpdateUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnWorkspaceUpdate;
import com.ibm.team.internal.filesystem.ui.util.WorkspaceUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Replaces workspace-configurations with their corresponding flow targets
 * Only enabled when all selected contexts belong to a single workspace and are of a supported sync type
 */
public class ReplaceWorkspaceWithFlowTarget extends AbstractActionDelegate {

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        List selectionList = ((IStructuredSelection) selection).toList();
        
        // Index 0 holds the elements matched as component sync contexts, and index 1 holds those
        // matched only by the Object catch-all.
        Set[] filter = ComponentSyncUtil.filter(selectionList, new Class[] { IComponentSyncContext.class, Object.class });
        
        // The two accepted type codes, copied into a modifiable list for allAnyType.
        List<Integer> types = new ArrayList<Integer>(Arrays.asList(new Integer[] { Integer.valueOf(6),
                Integer.valueOf(36) }));
        // All three conditions must hold: nothing in the catch-all set, exactly one workspace
        // context, and every component context of an accepted type.
        boolean enable = filter[1].isEmpty() && ComponentSyncUtil.getWorkspaceContexts(selectionList).size() == 1
                && ComponentSyncUtil.allAnyType(filter[0], types);
        
        action.setEnabled(enable);
        // The label is refreshed on every selection change, even when the action ends up disabled.
        action.setText(NLS.bind(Messages.ReplaceWorkspaceWithFlowTarget_0, DeliverAndOverrideAction.getTargetName(selectionList, true)));
    }

    @Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
    	List selectionToReplace = selection.toList();
    	// Computed before enqueuing and captured by the handler below. For example, a lone
    	// workspace context gives true, while a workspace context plus one component context gives
    	// false.
    	final boolean replacingAll = selectionToReplace.size() == 1 && selectionToReplace.get(0) instanceof IWorkspaceSyncContext; 
    	
    	Set[] filter = ComponentSyncUtil.filter(selectionToReplace, new Class[] { IComponentSyncContext.class, Object.class });
    	// Twin component contexts stop the action with a message before any confirmation or
    	// repository work.
    	if (ComponentSyncUtil.hasComponentContextTwins(filter[0])) {
    		JFaceUtils.showMessage(Messages.ReplaceWorkspaceWithFlowTarget_3, Messages.ContextTwinsSelected_0, 2);
    		return;
    	}

    	// Declining the confirmation ends the action with nothing enqueued.
    	if (!WorkspaceUtil.confirmUnresolvedAndConflictsForReplace(shell, selectionToReplace)) 
    		return;
    	
        // The operation is tied to every team repository that the selection spans.
        getOperationRunner().enqueue(Messages.ReplaceWorkspaceWithFlowTarget_1, new RepositoryOperation(ComponentSyncUtil.getTeamRepositories(selectionToReplace)) {

            @Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
                WarnWorkspaceUpdate warnWorkspaceUpdate = new WarnWorkspaceUpdate(ReplaceWorkspaceWithFlowTarget.this.getContext(), Messages.ReplaceWorkspaceWithFlowTarget_1) {
                    
                	@Override
					public int noBackupBaselineForComponent(Collection<ConfigurationFacade> configurations, IProgressMonitor monitor) {
						return noBackupBaselineForReplace(configurations, monitor);
					}


					@Override
					public int componentInMultipleHierarchies(IWorkspaceConnection workspace,
							Collection<IComponentHandle> selectedComponents, Collection<IComponentHandle> subcomponents, IProgressMonitor monitor) {
												
						// When the whole workspace is replaced, the check is skipped and 0 is
						// returned. Otherwise the full original selection is passed as the set
						// being replaced.
						if (replacingAll)
							return 0;
						return componentInMultipleHierarchiesForReplace(workspace, selectedComponents, subcomponents, selectionToReplace, monitor);						
					}

					@Override
					public int inaccessibleComponentsNotInSeedWorkspace(Collection<ConfigurationFacade> inaccessibleComponents, IProgressMonitor monitor) {
						return inaccessibleComponentsNotInSeedWorkspaceForReplace(inaccessibleComponents, monitor);
					}
                                        
                };

              // WorkspaceUpdateUtil receives the raw selection, the handler and two true flags,
              // and carries out the update on the operation's monitor.
              WorkspaceUpdateUtil.accept(selectionToReplace, warnWorkspaceUpdate, true, true, monitor);
            }
            
        });
        
    }


}
