/*
 * Removes the selected components from one workspace connection, together with any child
 * components they bring along. The run method first records the selected wrappers by item id.
 * Inside the runnable given to runOnSelection, it reads each connection's component hierarchy to
 * find which selected components have children, and fetches the extra child components. After that
 * it posts UI work that may show a no-backup-baseline warning and then calls removeComponents.
 * removeComponents confirms with the user and checks for outgoing changes, then enqueues a job
 * that verifies sync, unshares and applies the deletion operations. The three maps created in run
 * are filled inside the runnable and read later by the posted UI callback.
 */
package com.ibm.team.filesystem.ui.actions.teamplace;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.operations.IUnshareOperation;
import com.ibm.team.filesystem.client.operations.IVerifyInSyncOperation;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnUnShareUser;
import com.ibm.team.internal.filesystem.ui.util.WarnUpdateUser;
import com.ibm.team.internal.filesystem.ui.util.WarnWorkspaceUpdate;
import com.ibm.team.internal.filesystem.ui.util.WorkspaceUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.IFlowNodeConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IComponentHierarchyResult;
import com.ibm.team.scm.common.internal.subcomponents.SubcomponentCommonUtils;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 *
 * Action to remove one or more components in a contributer place
 *
 */
public class RemoveComponentsInContributorPlaceAction extends CommonAction {

	/**
	 * Enabled only when every selected contributor-place wrapper has the same workspace connection
	 * object; items of other types are ignored before deferring to the superclass check.
	 */
	@Override
	protected boolean isEnabled() {
		IStructuredSelection selection= getStructuredSelection();
		IWorkspaceConnection wc= null;
		for (final Object o : selection.toList()) {
			if (o instanceof ContributorPlaceComponentWrapper) {
				ContributorPlaceComponentWrapper wrapper= (ContributorPlaceComponentWrapper)o;
				if (wc == null) {
					wc= wrapper.getWorkspaceConnection();
					
				} else {
					// Connections are compared by reference, so two distinct connection objects
					// for the same workspace still disable the action.
					if (wrapper.getWorkspaceConnection() != wc) {
						return false;
					}
				}
			}
		}
		return super.isEnabled();
	}
	
	/**
	 * Removes the selected component from the contributors place.
	 *
	 * @param selection A selection containing the selected components to be removed.
	 */
	@Override
	public void run(final Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		// Keyed by component item id, so selecting the same component twice yields one entry.
		final Map<UUID, WorkspaceComponentWrapper> selectedComponentsToRemove = NewCollection.hashMap(selection.size());
		final Map<UUID, WorkspaceComponentWrapper> subcomponentsToRemove = NewCollection.hashMap();
		// Filled inside the runnable and read afterwards on the display thread to decide whether
		// to show the no-backup-baseline warning.
		final Map<UUID, WorkspaceComponentWrapper> selectedComponentsWithSubcomponents = NewCollection.hashMap(selection.size());
		
        for (final Object o : selection.toList()) {
            if (o instanceof ContributorPlaceComponentWrapper) {
                final ContributorPlaceComponentWrapper wrapper = (ContributorPlaceComponentWrapper) o;
                selectedComponentsToRemove.put(wrapper.getItem().getItemId(), wrapper);
            }
        }

		// The per-connection run ignores its selection argument and works from
		// selectedComponentsToRemove, which was captured from the outer selection, so each
		// connection's hierarchy is checked against all selected ids.
		runOnSelection(selection, new TeamPlaceRunnable() {
			public IStatus run(IWorkspaceConnection workspaceConnection, Object[] selection, IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException {
				// Index of this workspace's component handles by item id, so child ids from the
				// hierarchy can be turned back into handles; ids with no handle here are skipped.
				Map<UUID, IComponentHandle> componentsInWorkspace = new HashMap<UUID, IComponentHandle>();
				for(Object o : workspaceConnection.getComponents()) {
					if (o instanceof IComponentHandle) {
						IComponentHandle component = (IComponentHandle)o;
						componentsInWorkspace.put(component.getItemId(), component);
					}
				}

		        final IComponentHierarchyResult hierarchy = workspaceConnection.getComponentHierarchy(null);
		        final Map<UUID, Collection<IComponentHandle>> parentToChildMap = hierarchy.getParentToChildrenMap();

		        //Find the components with subcomponents in order to prompt the user in the warn dialog before removing
		        for(Map.Entry<UUID, WorkspaceComponentWrapper> entry : selectedComponentsToRemove.entrySet()) {
		            // A component with no entry in the parent-to-children map, or with an empty
		            // child list, is not counted as having subcomponents.
		            Collection<IComponentHandle> children = parentToChildMap.get(entry.getKey());
		            if(children != null && !children.isEmpty()) {
		                selectedComponentsWithSubcomponents.put(entry.getKey(), entry.getValue());
		            }
	            }

		        // The returned id collection is modified in place. removeAll drops the selected
		        // ids so only extra descendants remain; for example, if {A, B, C} comes back for
		        // selected {A, B}, only C is fetched and added to the removal.
		        Collection<UUID> childrenToRemove = SubcomponentCommonUtils.determineUniqueHierarchy(selectedComponentsToRemove.keySet(), hierarchy.getParentToChildrenMap());
		        childrenToRemove.removeAll(selectedComponentsToRemove.keySet());
		        List<IComponentHandle> toFetch = new ArrayList<IComponentHandle>();
		        for (UUID id : childrenToRemove) {
		        	IComponentHandle child = componentsInWorkspace.get(id);
		        	if (child != null) {
		        		toFetch.add(child);
		        	}
		        }

				// Full items are fetched so the child wrappers carry loaded components whose names
				// can appear in the confirmation message. Only retrieved items that are IComponent
				// instances become wrappers.
				IFetchResult fetchResult = workspaceConnection.teamRepository().itemManager().fetchCompleteItemsPermissionAware(toFetch, 0, monitor);
				for (Object retrievedItem : fetchResult.getRetrievedItems()) {
					if (retrievedItem instanceof IComponent) {
						IComponent component = (IComponent) retrievedItem;
						WorkspaceComponentWrapper wrapper = WorkspaceComponentWrapper.newWrapper(workspaceConnection, component);
						// Keyed by item id, so a child reached from several selected parents is
						// stored once.
						subcomponentsToRemove.put(wrapper.getComponent().getItemId(), wrapper);
					}
				}

				return Status.OK_STATUS;
			}

			// The maps are read only after super.run returns. The dialogs are posted with
			// asyncExec so they open on the display thread, and the result is returned without
			// waiting for the user's answer.
			public IStatus run(Map<ITeamRepository,Map<IWorkspaceConnection,Object[]>> selectionForEachRepoByWorkspace, final IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException {
				IStatus result = super.run(selectionForEachRepoByWorkspace, monitor);
                shell.getDisplay().asyncExec( new Runnable() {
                    public void run() {
                        if ( ! selectedComponentsWithSubcomponents.isEmpty() ){
                            // Declining the warning aborts the whole removal; nothing further is
                            // prompted or enqueued.
                            if ( ! shouldContinueWithNoBackupBaseline( shell, selectedComponentsWithSubcomponents ) ){
                                return;
                            }
                        }
                        IOperationRunner runner = getOperationRunner();
                        removeComponents(shell, new HashSet<WorkspaceComponentWrapper>(selectedComponentsToRemove.values()), new HashSet<WorkspaceComponentWrapper>(subcomponentsToRemove.values()), runner);
                    }
                } );
				return result;
			}
		});
	}
	
    /**
     * Returns true to go on with the removal. The dialog appears only while the preference is
     * true. Choosing Yes stores the inverse of the toggle, so ticking the toggle turns off later
     * prompts. Any other return code, including closing the dialog, cancels. If the preference is
     * false, it returns true without asking.
     */
    private boolean shouldContinueWithNoBackupBaseline(Shell shell, Map<UUID, WorkspaceComponentWrapper> selectedComponentsWithSubcomponents) {
        boolean shouldContinueToRemoveComponents = true;
        if ( ! selectedComponentsWithSubcomponents.isEmpty() ) {
            IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
            String prefKey = "warn_no_backup_baseline_before_remove";
            boolean prompt = store.getBoolean(prefKey);
            if (prompt) {
                String dialogTitle = WarnWorkspaceUpdate.getNoBackupBaselineForRemoveTitle();
                String dialogMessage;
                // A single component gets a message naming it; two or more get the plural message.
                if (selectedComponentsWithSubcomponents.size() == 1) {
                    WorkspaceComponentWrapper component = selectedComponentsWithSubcomponents.values().iterator().next();
                    dialogMessage = WarnWorkspaceUpdate.getNoBackupBaselineForRemoveSingleMessage(component.getComponent());
                } else {
                    dialogMessage = WarnWorkspaceUpdate.getNoBackupBaselineForRemovePluralMessage();
                }

                String[] yesNoButtons = {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL};
                // Default button index 1 makes No the default, and the toggle starts unticked.
                MessageDialogWithToggle dialog = new MessageDialogWithToggle(shell, dialogTitle, null, dialogMessage, MessageDialog.WARNING, yesNoButtons, 1, Messages.PreferencesListener_18, false);
                dialog.open();
                if ( dialog.getReturnCode() == IDialogConstants.YES_ID ) {
                    store.setValue(prefKey, !dialog.getToggleState());
                } else {
                    shouldContinueToRemoveComponents = false;
                }
            }
        }

        return shouldContinueToRemoveComponents;
    }

	@Override
	protected String getOperationName() {
		return Messages.DeleteComponentsInContributorPlaceAction_DeleteComponentsJobName;
	}
	
	/**
	 * Remove the components represented by the given wrappers.
	 * @param shell The shell.
	 * @param selectedComponentsToRemove The workspace components to remove.
	 * @param subcomponentsToRemove Any subcomponents to the components to remove. 
	 * @param runner The operation runner.
	 */
	public static void removeComponents(final Shell shell, Set<WorkspaceComponentWrapper> selectedComponentsToRemove, Set<WorkspaceComponentWrapper> subcomponentsToRemove, IOperationRunner runner) {
		// Sized for the sum of both sets; the union is what gets prompted about, checked for
		// outgoing changes and removed.
		Set<WorkspaceComponentWrapper> allComponentsToRemove = new HashSet<WorkspaceComponentWrapper>(selectedComponentsToRemove.size() + subcomponentsToRemove.size());
		allComponentsToRemove.addAll(selectedComponentsToRemove);
		allComponentsToRemove.addAll(subcomponentsToRemove);
		String message;
		// Message choice: with no subcomponents, the text is singular for one selection and
		// counted for more. With subcomponents, one selected plus one child names both components,
		// one selected plus three children counts the 3 children, and two or more selected counts
		// the selected components.
		if (subcomponentsToRemove.isEmpty()) {
			if (selectedComponentsToRemove.size() == 1) {
				message = Messages.DeleteComponentsInContributorPlaceAction_DeleteComponentDialogMessage;
			} else {
				message = NLS.bind(Messages.DeleteComponentsInContributorPlaceAction_DeleteComponentsDialogMessage, selectedComponentsToRemove.size());
			}
		} else {
			if (selectedComponentsToRemove.size() == 1) {
				if(subcomponentsToRemove.size() == 1) {
					WorkspaceComponentWrapper selectedWrapper = selectedComponentsToRemove.iterator().next();
					WorkspaceComponentWrapper subComponentWrapper = subcomponentsToRemove.iterator().next();
					message = 
							NLS.bind(
									Messages.RemoveComponentsInContributorPlaceAction_RemoveComponentHierarchyDialogMessage1, 
									selectedWrapper.getComponent().getName(), 
									subComponentWrapper.getComponent().getName());
				} else {
					message = NLS.bind(Messages.RemoveComponentsInContributorPlaceAction_RemoveComponentHierarchyDialogMessage2, subcomponentsToRemove.size());
				}
			} else {
				message = NLS.bind(Messages.RemoveComponentsInContributorPlaceAction_RemoveComponentHierarchyDialogMessage3, selectedComponentsToRemove.size());
			}
		}
		
		// Inform user that by deleting this component they may also delete content already shared in other workspaces
		final UnloadAction.UnshareWarningResults promptResults = UnloadAction.promptIfNeeded(shell, Messages.DeleteComponentsInContributorPlaceAction_ConfirmDeleteDialogTitle, message, new StructuredSelection(allComponentsToRemove), true, false);
		// Cancelling the unshare warning ends the action before any change. The delete-content
		// choice from this prompt is passed to the unshare operation later.
		if (promptResults.isCancelled()) {
			return;
		}
		
		// If we have outgoing changes just bail
		if (cancelDeleteForOutgoingChanges(shell, allComponentsToRemove)) {
			return;
		}

		final String jobName = Messages.DeleteComponentsInContributorPlaceAction_DeletingComponentsJobName;
		runner.enqueue(jobName, new RepositoryOperation() {
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
				
				// Of the 100 units, 25 go to the sync check, 1 to unsharing and 25 to applying the
				// operations.
				SubMonitor progress= SubMonitor.convert(monitor, 100);
				WarnUpdateUser problemHandler = new WarnUpdateUser(shell, jobName);
				IVerifyInSyncOperation verifyOp = IOperationFactory.instance.getVerifyInSyncOperation(problemHandler.getOutOfSyncDilemmaHandler());
				final List<IFlowNodeConnection.IComponentDeletionOp> ops = NewCollection.arrayList();
				List<IComponentHandle> componentHandles = NewCollection.arrayList();
				// Needs at least one wrapper, since an empty set would make next() throw. Only
				// wrappers sharing this first connection object are processed; isEnabled already
				// blocks selections that mix connections.
				IWorkspaceConnection connection = allComponentsToRemove.iterator().next().getWorkspaceConnection();
                for (WorkspaceComponentWrapper wrapper : allComponentsToRemove) {
                	if (wrapper.getWorkspaceConnection() == connection) {
                    	IFlowNodeConnection.IComponentDeletionOp deletionOp = connection.componentOpFactory().removeComponent(wrapper.getComponent(), false);
                    	ops.add(deletionOp);
                    	verifyOp.addToVerify(connection, wrapper.getComponent());
                    	componentHandles.add(wrapper.getComponent());
                	}
                }

                // The sync check runs before unsharing, and out-of-sync cases go to the
                // WarnUpdateUser dilemma handler.
                verifyOp.run(progress.newChild(25));
                // Unshares the local content of the same components, deleting it only if the user
                // chose that in the earlier prompt.
                final IUnshareOperation op = IOperationFactory.instance.getUnshareOperation(new WarnUnShareUser(shell, Messages.DeleteComponentsInContributorPlaceAction_UnShareOperationTitle, promptResults.isDeleteContent()), IRepositoryResolver.EXISTING_SHARED);
                op.requestUnshare(connection, componentHandles);
                op.setDeleteContent(promptResults.isDeleteContent());
                op.run(progress.newChild(1));

    			// Deletion operations are applied last, after the sync check and the unshare have
    			// run.
    			connection.applyComponentOperations(ops, progress.newChild(25));
			}
		});
	}

	/**
     * Inform the user that by deleting this component they may also be deleting un-committed content.
     * @param shell The shell
     * @param componentWrappers The components to be deleted.
     * @return <code>true</code> if the deletion has been cancelled. If <code>false</code> then outgoing changes are not present, or the user has chosen to continue with deletion.
     */
    private static boolean cancelDeleteForOutgoingChanges(Shell shell, Set<WorkspaceComponentWrapper> componentWrappers) {
    	// The user is asked only when some component has undelivered changes. The confirm result
    	// is negated, so true means the user declined and the deletion stops.
    	if (hasOutgoingChanges(componentWrappers)) {
    		String message;
    		if (componentWrappers.size() == 1) {
    			message = Messages.DeleteComponentsInContributorPlaceAction_ComponentOutgoingChangeSetsDialogMessage;
    		} else {
    			message = Messages.DeleteComponentsInContributorPlaceAction_ComponentsOutgoingChangeSetsDialogMessage;
    		}
    		return !DialogUtil.openConfirm(shell, Messages.DeleteComponentsInContributorPlaceAction_ConfirmDeleteDialogTitle, message, false);
    	}
    	return false;
    }
    
    /**
     * Determine if any of the components to be deleted have outgoing changes.
     * @param componentWrappers
     * @return <code>true</code> if one of the components has outgoing changes, <code>false</code> otherwise.
     */
    private static boolean hasOutgoingChanges(Set<WorkspaceComponentWrapper> componentWrappers) {
		// Stops at the first wrapper reported as having undelivered changes.
		for (final Iterator<WorkspaceComponentWrapper> iterator = componentWrappers.iterator(); iterator.hasNext();) {
			if (WorkspaceUtil.hasUndeliveredChanges(iterator.next(), false)) {
				return true;
			}
		}
		return false;
	}
}
