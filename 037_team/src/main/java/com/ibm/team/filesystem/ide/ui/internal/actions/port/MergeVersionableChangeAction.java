package com.ibm.team.filesystem.ide.ui.internal.actions.port;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.internal.util.ItemUtil;
import com.ibm.team.filesystem.ide.ui.internal.util.ExternalCompareToolUtils;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.VersionableChangeNode;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnIgnorePortChangeDilemmaHandler;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * This action merges one versionable change node by its state (deleted, added or item missing).
 * Each state leads to a blocking dialog whose choice is handed to the mark-as-resolved,
 * resolve-with-proposed, set-parent or compare actions.
 */
public class MergeVersionableChangeAction extends AbstractPortAction {

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);

        // The action stays disabled unless the selection passes isValidSelection, so run only sees
        // a single mergeable node.
        action.setEnabled(isValidSelection(selection));
    }

    @Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        // The shell and runner come from the action context, not from the shell parameter passed
        // to run.
        mergeVersionableChange(selection, page, getContext().getShell(), getContext().getUserOperationRunner());
    }

    /**
     * Determine whether the given selection is a single change that can be merged
     *
     * @param selection
     * @return true if the selection is a single change that can be merged
     */
    public static boolean isValidSelection(ISelection selection) {
        // A selection is valid only when it holds exactly one mergeable change node. Null, empty,
        // multi-element or non-structured selections return false.
        boolean isValid = false;
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection)selection;
            if (ss.size() == 1) {
                Object object = ss.getFirstElement();
                if (object instanceof VersionableChangeNode) {
                    VersionableChangeNode versionableChangeNode = (VersionableChangeNode)object;
                    isValid = versionableChangeNode.canBeMerged();
                }
            }
        }
        return isValid;
    }

    /**
     * Attempts to allow the selected change to be merged to the component. Various choices will be
     * offered based on the selection.
     *
     * @param selection
     * @param page
     * @param shell
     * @param runner
     */
    public static void mergeVersionableChange(IStructuredSelection selection, final IWorkbenchPage page, final Shell shell,
        final IOperationRunner runner) {
        // This method is public and static, so the selection is checked again here. An invalid
        // selection returns quietly with no feedback.
        if (isValidSelection(selection) && selection.getFirstElement() instanceof VersionableChangeNode) {
            final VersionableChangeNode versionableChangeNode = (VersionableChangeNode)selection.getFirstElement();
            IWorkspaceConnection workspace = versionableChangeNode.getWorkspaceConnection();
            IComponentHandle component = versionableChangeNode.getComponent();

            IComponentSyncModel model = FileSystemResourcesPlugin.getComponentSyncModel();
            // A component that is not loaded in the local sandbox gets a dialog instead of a job,
            // because the handlers below need local shareables to work.
            if (!model.getLocalSynchronizationManager().isShared(workspace.getResolvedWorkspace(), component)) {
                showRequestMergeOnUnloadedComponentDialog(versionableChangeNode);
            } else {

                // The job name defaults to the generic merge text. It is then replaced by the
                // first state that matches, checked in the same order as the dispatch inside the
                // job.
                String jobName = NLS.bind(Messages.MergeVersionableChangeAction_MERGE_JOB_NAME,
                    versionableChangeNode.getVersionableType(true));
                if (versionableChangeNode.isDeleted()) {
                    jobName = NLS.bind(Messages.MergeVersionableChangeAction_MERGE_RESOURCE_DELETION_JOB_NAME,
                        versionableChangeNode.getVersionableType(true));
                } else if (versionableChangeNode.isAdded()) {
                    jobName = NLS.bind(Messages.MergeVersionableChangeAction_MERGE_RESOURCE_ADDITION_JOB_NAME,
                        versionableChangeNode.getVersionableType(true));
                } else if (versionableChangeNode.isItemMissing()) {
                    jobName = NLS.bind(Messages.MergeVersionableChangeAction_MERGE_ITEM_MISSING_JOB_NAME,
                        versionableChangeNode.getVersionableType(true));
                }

                // Run the following in a background job
                runner.enqueue(jobName, new RepositoryOperation(versionableChangeNode.getRepository()) {
                    @Override
                    public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
                        throws TeamRepositoryException, FileSystemException, OperationFailedException {

                        // The node's state is read again when the job runs, not when it was
                        // enqueued. A node flagged with several states takes only the first
                        // matching branch. A node matching none makes the job finish without doing
                        // anything.
                        if (versionableChangeNode.isDeleted()) {
                            // Merge a resource deletion
                            MergeVersionableChangeAction.mergeResourceDeletion(versionableChangeNode, page, shell, runner,
                                monitor);
                        } else if (versionableChangeNode.isAdded()) {
                            // Merge a resource addition
                            MergeVersionableChangeAction.mergeResourceAddition(versionableChangeNode, page, shell, runner,
                                monitor);
                        } else if (versionableChangeNode.isItemMissing()) {
                            // Merge a missing resource
                            MergeVersionableChangeAction.mergeMissingResource(versionableChangeNode, page, shell, runner,
                                monitor);
                        }
                    }
                });
            }
        }

    }

    /**
     * Deal with the deletion of a resource
     *
     * @param versionableChangeNode
     * @param page
     * @param shell
     * @param runner
     * @param monitor
     * @throws FileSystemException
     */
    public static void mergeResourceDeletion(final VersionableChangeNode versionableChangeNode,
        final IWorkbenchPage page, final Shell shell, final IOperationRunner runner, IProgressMonitor monitor)
        throws FileSystemException {
        // A node that is not a deletion is a no-op. Direct callers can pass any node without
        // checking its state first.
        if (versionableChangeNode.isDeleted()) {
            // The 100 units are split 50 for locating the shareable and 50 for the existence
            // check. When findShareable returns null, the second half is never claimed.
            SubMonitor progress = SubMonitor.convert(monitor, 100);
            String versionableType = versionableChangeNode.getVersionableType(false);
            String versionableTypeCaps = versionableChangeNode.getVersionableType(true);
            String versionableName = versionableChangeNode.getName();

            String dialogTitle = NLS.bind(Messages.MergeVersionableChangeAction_DELETE_DIALOG_TITLE, versionableTypeCaps);
            String ignoreButton = Messages.MergeVersionableChangeAction_DELETE_DIALOG_IGNORE_BUTTON;
            String deleteButton = Messages.MergeVersionableChangeAction_DELETE_DIALOG_DELETE_BUTTON;

            IWorkspaceConnection workspace = versionableChangeNode.getWorkspaceConnection();
            IComponent component = versionableChangeNode.getComponent();

            // Find the resource that was deleted
            IShareable shareable = ComponentSyncUtil.findShareable(workspace.getContextHandle(), component,
                versionableChangeNode.getVersionable(), progress.newChild(50));

            if (shareable != null && shareable.exists(progress.newChild(50))) {

                // The resource exists locally
                if (versionableChangeNode.isAutoResolvable()) {
                    // Auto-resolve with proposed
                    ResolveVersionableChangeWithProposedAction.resolveVersionableChangeWithProposed(new StructuredSelection(
                        versionableChangeNode), page, shell, runner);
                } else if (versionableChangeNode.hasDescendants()) {
                    // Ask user how to handle the conflict since this is a folder with descendants
                    String dialogMsg = NLS.bind(
                        Messages.MergeVersionableChangeAction_DELETE_WITH_DESCENDANTS_DIALOG_MESSAGE, versionableType);
                    // For a folder with descendants, Open in Compare is never offered, whatever
                    // the item type.
                    openMergeDialog(versionableChangeNode, dialogTitle, dialogMsg, ignoreButton, deleteButton, false,
                        4, page, shell, runner);
                } else {
                    // Ask user how to handle the conflict since this is an existing resource that was deleted
                    String dialogMsg = null;
                    boolean allowOpenInCompare = false;
                    // Only file items get the compare option. openMergeDialog also checks the
                    // handle type, so both checks must agree for the extra button to appear.
                    if (versionableChangeNode.getVersionable() instanceof IFileItemHandle) {
                        // Allow the file to be opened in Compare
                        allowOpenInCompare = true;
                        dialogMsg = NLS.bind(Messages.MergeVersionableChangeAction_DELETE_FILE_DIALOG_MESSAGE,
                            versionableName);
                    } else {
                        dialogMsg = NLS.bind(Messages.MergeVersionableChangeAction_DELETE_DIALOG_MESSAGE,
                            versionableType, versionableName);
                    }

                    openMergeDialog(versionableChangeNode, dialogTitle, dialogMsg, ignoreButton, deleteButton,
                        allowOpenInCompare, 3, page, shell, runner);
                }
            } else {
                // Resource doesn't exist locally, auto-resolve with proposed
                ResolveVersionableChangeWithProposedAction.resolveVersionableChangeWithProposed(new StructuredSelection(
                    versionableChangeNode), page, shell, runner);
            }
            progress.done();
        }

    }

    /**
     * Deal with the addition of a resource
     *
     * @param versionableChangeNode
     * @param page
     * @param shell
     * @param runner
     * @param monitor
     * @throws FileSystemException
     */
    public static void mergeResourceAddition(final VersionableChangeNode versionableChangeNode,
        final IWorkbenchPage page, final Shell shell, final IOperationRunner runner, IProgressMonitor monitor)
        throws FileSystemException {
        // A node that is not an addition is a no-op.
        if (versionableChangeNode.isAdded()) {
            SubMonitor progress = SubMonitor.convert(monitor, 100);
            String versionableType = versionableChangeNode.getVersionableType(false);
            String versionableTypeCaps = versionableChangeNode.getVersionableType(true);
            String versionableName = versionableChangeNode.getName();

            String ignoreButton = Messages.MergeVersionableChangeAction_IGNORE_BUTTON;
            String addButton = Messages.MergeVersionableChangeAction_ADD_BUTTON;
            String overwriteButton = Messages.MergeVersionableChangeAction_OVERWRITE_BUTTON;

            IWorkspaceConnection workspace = versionableChangeNode.getWorkspaceConnection();
            IComponent component = versionableChangeNode.getComponent();

            // Find the resource that was added remotely but exists locally
            IShareable existingShareable = ComponentSyncUtil.findShareable(workspace.getContextHandle(), component,
                versionableChangeNode.getVersionable(), progress.newChild(25));

            // An addition whose item already exists locally offers Overwrite instead of Add. That
            // choice still means resolve with proposed.
            if (existingShareable != null && existingShareable.exists(progress.newChild(25))) {

                // The item already exists locally, ask user how to handle the conflict
                String dialogTitle = NLS.bind(
                    Messages.MergeVersionableChangeAction_ADD_ALREADY_EXISTS_DIALOG_TITLE, versionableTypeCaps);
                String dialogMsg = null;
                boolean allowOpenInCompare = false;
                if (versionableChangeNode.getVersionable() instanceof IFileItemHandle) {
                    // Allow the file to be opened in Compare
                    allowOpenInCompare = true;
                    dialogMsg = NLS.bind(
                        Messages.MergeVersionableChangeAction_ADD_FILE_ALREADY_EXISTS_DIALOG_MESSAGE, versionableName);
                } else {
                    dialogMsg = NLS.bind(Messages.MergeVersionableChangeAction_ADD_ALREADY_EXISTS_DIALOG_MESSAGE,
                        versionableType, versionableName);
                }

                openMergeDialog(versionableChangeNode, dialogTitle, dialogMsg, ignoreButton, overwriteButton,
                    allowOpenInCompare, 3, page, shell, runner);

            } else {
                // Handle the case when the resource doesn't exist locally

                // See if the item depends on any other changes
                progress.setWorkRemaining(50);
                // Dependence on another change is checked before a missing parent. Such an item
                // only gets an informational message and no action is taken.
                if (versionableChangeNode.isDependentOnChange()) {
                    // Tell the user that the item can't be added at this time
                    String dialogTitle = NLS.bind(
                        Messages.MergeVersionableChangeAction_ADD_DEPENDS_ON_PARENT_DIALOG_TITLE, versionableTypeCaps);
                    String dialogMsg = NLS.bind(Messages.MergeVersionableChangeAction_ADD_DEPENDS_ON_PARENT_DIALOG_MESSAGE,
                        versionableType, versionableName);

                    DialogUtil.pauseIfNeededBeforeShowingDialog();
                    JFaceUtils.showMessageBlocking(dialogTitle, dialogMsg, 2);
                } else if (versionableChangeNode.isMissingParent()) {
                    // The parent folder is missing, so the item cannot just be added.
                    // Allow the user to ignore the change, set a parent or cancel the operation.
                    String dialogTitle = NLS.bind(
                        Messages.MergeVersionableChangeAction_ADD_MISSING_PARENT_DIALOG_TITLE, versionableTypeCaps);
                    String dialogMsg = NLS.bind(Messages.MergeVersionableChangeAction_ADD_MISSING_PARENT_DIALOG_MESSAGE,
                        versionableType, versionableName);
                    String setParentButton = Messages.MergeVersionableChangeAction_SET_PARENT_BUTTON;
                    String cancelButton = Messages.MergeVersionableChangeAction_CANCEL_BUTTON;

                    DialogUtil.pauseIfNeededBeforeShowingDialog();
                    // The button order sets the returned code: 0 marks as resolved, 1 sets a
                    // parent, 2 cancels. The final argument equals the index of the Cancel entry.
                    // Any other code does nothing.
                    int code = JFaceUtils.showMessageButtonsBlocking(dialogTitle, dialogMsg, new String[] {
                        ignoreButton, setParentButton, cancelButton }, 3, 2);

                    switch (code) {
                    case 0: // Mark as Resolved
                        MarkVersionableChangeAsResolvedAction.markVersionableChangeAsResolved(new StructuredSelection(
                            versionableChangeNode), new WarnIgnorePortChangeDilemmaHandler(shell), page, shell, runner);
                        break;
                    case 1: // Set Parent
                        SetVersionableChangeParentFolderAction.reparentVersionableChange(new StructuredSelection(
                            versionableChangeNode), shell, runner);
                        break;
                    case 2: // Cancel
                    default:
                        break;
                    }
                } else {
                    // The item doesn't already exist locally, see if it can be added

                    // Compute hasNameCollision
                    boolean hasNameCollision = false;
                    IVersionableHandle versionableAtAddLocation = null;
                    IVersionableHandle parentHandle = versionableChangeNode.getVersionableChange().getParent();

                    // first see whether parent location is shared, and if so determine whether a name
                    // collision exists by checking local components
                    if (parentHandle != null) {
                        IShareable parentShareable = ComponentSyncUtil.findShareable(workspace.getContextHandle(),
                            component, parentHandle, progress.newChild(25));
                        if (parentShareable != null) {
                            // parent shareable exists so check whether a shareable exists at the add location
                            IRelativeLocation addLocation = parentShareable.getLocalPath().append(versionableName);
                            // The sandbox is searched with the resource type of the incoming
                            // versionable. A file and a folder at the same path are therefore
                            // looked up by the incoming kind.
                            IShareable shareableAtAddLocation = parentShareable.getSandbox().findShareable(addLocation,
                                ResourceType.getResourceType(versionableChangeNode.getVersionable()));
                            if (shareableAtAddLocation != null
                                && shareableAtAddLocation.exists(progress.newChild(25))) {
                                // a shareable exists so there is a name collision
                                hasNameCollision = true;
                                // get the versionable that already exists at the add location
                                versionableAtAddLocation = shareableAtAddLocation.getVersionable(progress.newChild(25));
                            }
                        } else {
                            if (versionableChangeNode.hasNameCollision()) {
                                hasNameCollision = true;
                            }
                        }
                    } else {
                        if (versionableChangeNode.hasNameCollision()) {
                            hasNameCollision = true;
                        }
                    }

                    if (hasNameCollision == true) {
                        // There is an existing versionable at the location of the version being added
                        // Either use the name of the versionable, or have a general name when we cannot be sure what
                        // the versionable type is
                        String shareableAtAddLocationType = Messages.MergeVersionableChangeAction_FILE_OR_FOLDER;
                        // versionableAtAddLocation is only set when the local probe found an
                        // existing shareable. A collision reported only by the node flag keeps the
                        // generic file-or-folder wording.
                        if (versionableAtAddLocation != null) {
                            shareableAtAddLocationType = ItemUtil.getVersionableType(versionableAtAddLocation, false);
                        }

                        String dialogTitle = NLS.bind(
                            Messages.MergeVersionableChangeAction_ADD_WITH_NAME_COLLISION_DIALOG_TITLE,
                            versionableTypeCaps);
                        String dialogMsg = NLS.bind(
                            Messages.MergeVersionableChangeAction_ADD_WITH_NAME_COLLISION_DIALOG_MESSAGE, new String[] {
                                versionableType, versionableName, shareableAtAddLocationType });

                        // When the changed item is a folder and the versionable that existing in the location of the
                        // added folder is also a folder, then ask the user if they would like to merge the existing
                        // folder and the added folder together
                        if (versionableChangeNode.isFolder() && versionableAtAddLocation != null
                            && versionableAtAddLocation instanceof IFolderHandle) {
                            dialogMsg = NLS.bind(
                                Messages.MergeVersionableChangeAction_ADD_FOLDER_WITH_NAME_COLLISION_DIALOG_MESSAGE,
                                versionableName);
                            overwriteButton = Messages.MergeVersionableChangeAction_MERGE_BUTTON;
                        }

                        // Ask user how to handle the collision
                        openMergeDialog(versionableChangeNode, dialogTitle, dialogMsg, ignoreButton, overwriteButton,
                            false, 3, page, shell, runner);
                    } else {
                        // Ask user if it is okay to add the resource
                        String dialogTitle = NLS.bind(Messages.MergeVersionableChangeAction_ADD_DIALOG_TITLE,
                            versionableTypeCaps);
                        String dialogMsg = NLS.bind(Messages.MergeVersionableChangeAction_ADD_DIALOG_MESSAGE,
                            versionableType, versionableName);

                        // No collision was found, so the user is asked to add the item. Index 1,
                        // Add, resolves with proposed.
                        openMergeDialog(versionableChangeNode, dialogTitle, dialogMsg, ignoreButton, addButton, false,
                            3, page, shell, runner);
                    }
                }

            }
            progress.done();
        }

    }

    /**
     * Deal with the case where the resource of the change doesn't exist locally
     *
     * @param versionableChangeNode
     * @param page
     * @param shell
     * @param runner
     * @param monitor
     * @throws FileSystemException
     */
    public static void mergeMissingResource(final VersionableChangeNode versionableChangeNode,
        final IWorkbenchPage page, final Shell shell, final IOperationRunner runner, IProgressMonitor monitor)
        throws FileSystemException {
        // Unlike the deletion and addition handlers, this method has no state guard. It runs its
        // checks for any node passed in.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        IWorkspaceConnection workspace = versionableChangeNode.getWorkspaceConnection();
        IComponent component = versionableChangeNode.getComponent();
        String versionableType = versionableChangeNode.getVersionableType(false);
        String versionableTypeCaps = versionableChangeNode.getVersionableType(true);
        String versionableName = versionableChangeNode.getName();

        String ignoreButton = Messages.MergeVersionableChangeAction_IGNORE_BUTTON;
        String addButton = Messages.MergeVersionableChangeAction_ADD_BUTTON;
        String overwriteButton = Messages.MergeVersionableChangeAction_OVERWRITE_BUTTON;

        // See if the item depends on any other changes
        if (versionableChangeNode.isDependentOnChange()) {
            // Tell the user that the item can't be added at this time
            String dialogTitle = NLS.bind(
                Messages.MergeVersionableChangeAction_MISSING_ITEM_WITH_DEPENDS_ON_DIALOG_TITLE, versionableTypeCaps);
            String dialogMsg = NLS.bind(
                Messages.MergeVersionableChangeAction_MISSING_ITEM_WITH_DEPENDS_ON_DIALOG_MESSAGE, versionableType,
                versionableName);
            DialogUtil.pauseIfNeededBeforeShowingDialog();
            JFaceUtils.showMessageBlocking(dialogTitle, dialogMsg, 2);
        } else if (versionableChangeNode.isMissingParent()) {
            // The parent folder is missing, so the item cannot just be added.
            // Allow the user to ignore the change, set a parent or cancel the operation.
            String dialogTitle = NLS.bind(
                Messages.MergeVersionableChangeAction_MISSING_ITEM_AND_MISSING_PARENT_DIALOG_TITLE, versionableTypeCaps);
            String dialogMsg = NLS.bind(
                Messages.MergeVersionableChangeAction_MISSING_ITEM_AND_MISSING_PARENT_DIALOG_MESSAGE, versionableType,
                versionableName);
            String setParentButton = Messages.MergeVersionableChangeAction_SET_PARENT_BUTTON;
            String cancelButton = Messages.MergeVersionableChangeAction_CANCEL_BUTTON;

            DialogUtil.pauseIfNeededBeforeShowingDialog();
            // Codes follow the button array: 0 ignores, 1 sets a parent, 2 cancels. Any other code
            // leaves the change untouched.
            int code = JFaceUtils.showMessageButtonsBlocking(dialogTitle, dialogMsg, new String[] { ignoreButton,
                setParentButton, cancelButton }, 3, 2);

            switch (code) {
            case 0: // Mark as Resolved (Ignore Version)
                MarkVersionableChangeAsResolvedAction.markVersionableChangeAsResolved(new StructuredSelection(
                    versionableChangeNode), new WarnIgnorePortChangeDilemmaHandler(shell), page, shell, runner);
                break;
            case 1: // Set Parent
                SetVersionableChangeParentFolderAction.reparentVersionableChange(new StructuredSelection(
                    versionableChangeNode), shell, runner);
                break;
            case 2: // Cancel
            default:
                break;
            }
        } else {
            // The item doesn't already exist locally, see if it can be added

            // Compute hasNameCollision
            boolean hasNameCollision = false;
            IVersionableHandle versionableAtAddLocation = null;
            IVersionableHandle parentHandle = versionableChangeNode.getVersionableChange().getParent();

            // first see whether parent location is shared, and if so determine whether a name
            // collision exists by checking local components
            if (parentHandle != null) {
                IShareable parentShareable = ComponentSyncUtil.findShareable(workspace.getContextHandle(), component,
                    parentHandle, progress.newChild(25));
                if (parentShareable != null) {
                    // parent shareable exists so check whether a shareable exists at the add location
                    IRelativeLocation addLocation = parentShareable.getLocalPath().append(versionableName);
                    IShareable shareableAtAddLocation = parentShareable.getSandbox().findShareable(addLocation,
                        ResourceType.getResourceType(versionableChangeNode.getVersionable()));
                    if (shareableAtAddLocation != null && shareableAtAddLocation.exists(progress.newChild(25))) {
                        // a shareable exists so there is a name collision
                        hasNameCollision = true;
                        // get the versionable that already exists at the add location
                        versionableAtAddLocation = shareableAtAddLocation.getVersionable(progress.newChild(25));
                    }
                }

                // also use the change node's own name collision check
                if (versionableChangeNode.hasNameCollision()) {
                    hasNameCollision = true;
                }
            } else {
                if (versionableChangeNode.hasNameCollision()) {
                    hasNameCollision = true;
                }
            }

            if (hasNameCollision == true) {
              //There is a name collision at the location of the version being added
                //So either use the name of the versionable, or have a general name when we cannot be sure what
                //the versionable type is
              String shareableAtAddLocationType = Messages.MergeVersionableChangeAction_FILE_OR_FOLDER;
              if (versionableAtAddLocation != null) {
                  shareableAtAddLocationType = ItemUtil.getVersionableType(versionableAtAddLocation, false);
              }

              String dialogTitle = NLS.bind(
                Messages.MergeVersionableChangeAction_MISSING_ITEM_WITH_NAME_CONFLICT_DIALOG_TITLE, versionableTypeCaps);
              String dialogMsg = NLS.bind(
                Messages.MergeVersionableChangeAction_MISSING_ITEM_WITH_NAME_CONFLICT_DIALOG_MESSAGE, new String[] { versionableType, versionableName, shareableAtAddLocationType });

              // When the changed item is a folder and the versionable that existing in the location of the
              // added folder is also a folder, then ask the user if they would like to merge the existing
              // folder and the added folder together
              if (versionableChangeNode.isFolder() && versionableAtAddLocation != null
                  && versionableAtAddLocation instanceof IFolderHandle) {

                  dialogMsg = NLS.bind(
                      Messages.MergeVersionableChangeAction_MISSING_FOLDER_WITH_FOLDER_NAME_CONFLICT_DIALOG_MESSAGE, versionableName);
                  overwriteButton = Messages.MergeVersionableChangeAction_MERGE_BUTTON;
              }

              //Ask user how to handle the collision
              openMergeDialog(versionableChangeNode, dialogTitle, dialogMsg, ignoreButton, overwriteButton, false, 3, page, shell, runner);

            } else {
                // Ask user if it is okay to add the resource
                String dialogTitle = NLS.bind(Messages.MergeVersionableChangeAction_MISSING_ITEM_DIALOG_TITLE,
                    versionableTypeCaps);
                String dialogMsg = NLS.bind(Messages.MergeVersionableChangeAction_MISSING_ITEM_DIALOG_MESSAGE,
                    versionableType, versionableName);

                // With no collision, Add in this dialog resolves with proposed, as it does for
                // additions.
                openMergeDialog(versionableChangeNode, dialogTitle, dialogMsg, ignoreButton, addButton, false,
                    3, page, shell, runner);
            }

        }
        progress.done();
    }

    /**
     * The two resolution buttons are always at indices 0 and 1, so codes 0 and 1 mean the same
     * thing in both dialog layouts. Only the position of Cancel moves.
     */
    private static void openMergeDialog(VersionableChangeNode versionableChangeNode, String dialogTitle,
        String dialogMsg, String markAsResolvedButton, String resolveWithProposedButton, boolean allowOpenInCompare,
        int dialogSeverity, IWorkbenchPage page, Shell shell, IOperationRunner runner) {
        String openInCompareButton = Messages.MergeVersionableChangeAction_OPEN_IN_COMPARE_BUTTON;
        String cancelButton = Messages.MergeVersionableChangeAction_CANCEL_BUTTON;

        DialogUtil.pauseIfNeededBeforeShowingDialog();

        // The extra compare button needs both the caller's flag and a file handle. Otherwise the
        // three-button layout is used.
        if (allowOpenInCompare && versionableChangeNode.getVersionable() instanceof IFileItemHandle) {
            int code = JFaceUtils.showMessageButtonsBlocking(dialogTitle, dialogMsg, new String[] {
                markAsResolvedButton, resolveWithProposedButton, openInCompareButton, cancelButton }, dialogSeverity,
                3);

            switch (code) {
            case 0: // Mark as Resolved (Ignore Version)
                MarkVersionableChangeAsResolvedAction.markVersionableChangeAsResolved(new StructuredSelection(
                    versionableChangeNode), new WarnIgnorePortChangeDilemmaHandler(shell), page, shell, runner);
                break;
            case 1: // Resolve with Proposed
                ResolveVersionableChangeWithProposedAction.resolveVersionableChangeWithProposed(new StructuredSelection(
                    versionableChangeNode), page, shell, runner);
                break;
            case 2: // Open in Compare
            {
                // The choice between the external compare tool and the compare editor is made from
                // the item's name alone.
                boolean useExternalCompareTool = ExternalCompareToolUtils.shouldUseExternalCompareTool(versionableChangeNode.getName());
                AbstractActionDelegate actionDelegate = useExternalCompareTool ? new OpenVersionableChangeInExternalCompareAction()
                        : new OpenVersionableChangeInCompareEditorAction();
                runActionDelegate(actionDelegate, new StructuredSelection(versionableChangeNode), page, shell, false);
            }
            // Opening the compare view applies no resolution. Control reaches the Cancel case and
            // leaves the change pending, so the user must run Merge again after comparing.
            case 3: // Cancel
            default:
                break;
            }
        } else {
            int code = JFaceUtils.showMessageButtonsBlocking(dialogTitle, dialogMsg, new String[] {
                markAsResolvedButton, resolveWithProposedButton, cancelButton }, dialogSeverity,
                2);

            switch (code) {
            case 0: // Mark as Resolved (Ignore Version)
                MarkVersionableChangeAsResolvedAction.markVersionableChangeAsResolved(new StructuredSelection(
                    versionableChangeNode), new WarnIgnorePortChangeDilemmaHandler(shell), page, shell, runner);
                break;
            case 1: // Resolve with Proposed
                ResolveVersionableChangeWithProposedAction.resolveVersionableChangeWithProposed(new StructuredSelection(
                    versionableChangeNode), page, shell, runner);
                break;
            case 2: // Cancel
            default:
                break;
            }
        }
    }

    private static void runActionDelegate(final AbstractActionDelegate actionDelegate,
        final IStructuredSelection selection, final IWorkbenchPage page, final Shell shell,
        final boolean checkActionEnablement) {
        Display display = shell.getDisplay();
        // If the display is already disposed, the delegate is skipped silently and the caller gets
        // no signal that nothing was opened.
        if (display.isDisposed())
            return;
        // The merge handlers run inside a background repository job, but the action delegate must
        // run on the UI thread. syncExec blocks the job until the delegate's run returns, so no
        // later step in the job overlaps with it.
        shell.getDisplay().syncExec(new Runnable() {
            @Override
            public void run() {
                actionDelegate.init(page.getWorkbenchWindow());
                // When checkActionEnablement is false, the delegate runs even if its own selection
                // rules would have disabled it. The only caller here passes false.
                if (checkActionEnablement) {
                    // A stub action receives the selection; the delegate only runs if it ends up enabled.
                    Action tempAction = new Action() {
                    };
                    actionDelegate.selectionChanged(tempAction, selection);
                    if (tempAction.isEnabled()) {
                        actionDelegate.run(shell, page, selection);
                    }
                } else {
                    actionDelegate.run(shell, page, selection);
                }
            }
        });

    }

}
