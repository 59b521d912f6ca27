/*
 * Replaces a workspace, or selected components of it, with the content of its flow target.
 * selectionChanged enables the action only for component sync contexts that belong to exactly one
 * workspace context and pass ComponentSyncUtil.allAnyType against the codes 6 and 36. It also
 * updates the action text from the target name. run stops if twin contexts are selected or the
 * user declines the unresolved-changes confirmation. Otherwise it enqueues a repository operation
 * that calls WorkspaceUpdateUtil.accept. The WarnWorkspaceUpdate passed to that call routes three
 * of its prompts to the replace-specific handlers.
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
 * Replaces the given workspace or workspace components with the content of
 * the flow target(s) of the given workspace or component.
 */
public class ReplaceWorkspaceWithFlowTarget extends AbstractActionDelegate  {

    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        List list = ((IStructuredSelection) selection).toList();
        // filter is given IComponentSyncContext and Object. Enablement below requires the Object
        // set to be empty, so only component contexts are allowed.
        Set[] filter = ComponentSyncUtil.filter(list,
                new Class[] { IComponentSyncContext.class, Object.class });
        List<Integer> types = new ArrayList<Integer>(Arrays.asList(new Integer[]{Integer.valueOf(6), Integer.valueOf(36)}));
        // All three conditions must hold. For example, a selection that spans two workspace
        // contexts stays disabled even if every component type matches.
        boolean enable = filter[1].isEmpty() && ComponentSyncUtil.getWorkspaceContexts(list).size() == 1 && ComponentSyncUtil.allAnyType(filter[0], types);
        action.setEnabled(enable);        
        // Update action text based on selected contexts
        action.setText(NLS.bind(Messages.ReplaceWorkspaceWithFlowTarget_0, DeliverAndOverrideAction.getTargetName(list, true)));
    }

    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        final List<Object> selectionToReplace = selection.toList();
        // This is true only for a selection of exactly one IWorkspaceSyncContext. It is captured
        // as final for the operation below.
        final boolean replacingAll = selectionToReplace.size() == 1 && selectionToReplace.get(0) instanceof IWorkspaceSyncContext;
        Set[] filter = ComponentSyncUtil.filter(selectionToReplace, new Class[]{IComponentSyncContext.class, Object.class});
        if (ComponentSyncUtil.hasComponentContextTwins(filter[0])){
             // Selected twin contexts end the action with a message before any confirmation or
             // repository work takes place.
             JFaceUtils.showMessage(Messages.ReplaceWorkspaceWithFlowTarget_3, Messages.ContextTwinsSelected_0, 2);
             return;
        }

        // confirm with the user if unresolved changes or conflicts exist
        if (! WorkspaceUtil.confirmUnresolvedAndConflictsForReplace(shell, selectionToReplace))
            return;
        
        // Enqueue the operation
        getOperationRunner().enqueue(
                Messages.ReplaceWorkspaceWithFlowTarget_1,
                new RepositoryOperation(ComponentSyncUtil.getTeamRepositories(selectionToReplace)) {
                    // Runs when the operation runner processes the queued operation, against the
                    // repositories of the selected elements.
                    public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
                        WarnWorkspaceUpdate warnWorkspaceUpdate = new WarnWorkspaceUpdate(
                                ReplaceWorkspaceWithFlowTarget.this.getContext(),
                                Messages.ReplaceWorkspaceWithFlowTarget_1,
                                Messages.ReplaceWorkspaceWithFlowTarget_UncheckedInChangesDialogMessage,
                                Messages.ReplaceWorkspaceWithFlowTarget_UncheckedInChangesDialogCheckInButton,
                                Messages.ReplaceWorkspaceWithFlowTarget_UncheckedInChangesDialogReplaceButton){

                            @Override
                            public int noBackupBaselineForComponent(Collection<ConfigurationFacade> configurations,
                                    IProgressMonitor monitor) {
                                // Hands a missing backup baseline to the inherited
                                // replace-specific handler.
                                return noBackupBaselineForReplace(configurations, monitor);
                            }
                            
                            @Override
                            public int componentInMultipleHierarchies(IWorkspaceConnection workspace, Collection<IComponentHandle> selectedComponents, 
                                    Collection<IComponentHandle> subcomponents, IProgressMonitor monitor) {
                                /*do not ask if the user really wants to replace multiple components that are located in the 
                                 * same hierarchy location if we are replacing all components
                                 */
                                if (replacingAll)
                                    return 0;
                                                                        
                                // For a partial replace, the full original selection is passed to
                                // the handler along with the affected components.
                                return componentInMultipleHierarchiesForReplace(workspace, selectedComponents, subcomponents, selectionToReplace, monitor);
                            }

                            @Override
                            public int inaccessibleComponentsNotInSeedWorkspace(
                                    Collection<ConfigurationFacade> inaccessibleComponents, 
                                    IProgressMonitor monitor) {
                                // Inaccessible components that are not in the seed workspace go to
                                // the replace-specific handler.
                                return inaccessibleComponentsNotInSeedWorkspaceForReplace(inaccessibleComponents, monitor);
                            }
                        };
                        // The warning object supplies the user prompts that the update may raise
                        // while it replaces the selection.
                        WorkspaceUpdateUtil.accept(selectionToReplace, warnWorkspaceUpdate, true, true, monitor);
                    }
            });
    }

    
}
