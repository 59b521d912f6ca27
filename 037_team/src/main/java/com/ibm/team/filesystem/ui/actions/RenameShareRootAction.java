/*
 * Asks for a new name for one selected shareable and renames the root item of its share in the
 * repository. The UI thread checks the selection and reads the name from an input dialog. A
 * runnable passed to runOnSelection then does the repository work in order: it groups shareables
 * by component, rejects any shareable that is not the root of its own share, and verifies that the
 * shares are in sync. For each component it then saves renamed working copies, commits them into a
 * change set and applies the commit report locally. The runnable shares oldName, isProject and
 * desiredName with run through the closure, and reports errors as returned statuses.
 */
package com.ibm.team.filesystem.ui.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.TempHelper;
import com.ibm.team.filesystem.client.internal.operations.UpdateOperation;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.client.operations.IVerifyInSyncOperation;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.client.operations.UpdateDilemmaHandler;
import com.ibm.team.filesystem.ui.actions.teamplace.CommonAction;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnCommitUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Rename a shareable's share root in the repository.
 */
public class RenameShareRootAction extends CommonAction {
    
    /**
     * Characters the dialog rejects after the workspace name check passes; the validator reports
     * the first of them, in array order, that occurs in the text.
     */
    private static final char[] INVALID_CHARACTERS = {'\\', ':', '/'};

    @Override
    public void run(final Shell shell, final IWorkbenchPage page, final IStructuredSelection selection) {
        // An empty or missing selection does nothing; there is no warning dialog for it.
        if (selection == null || selection.isEmpty()) {
            return;
        }
        
        // Show a simple dialog that lets the user change the name of this share root
        final IShareable[] shareables = extractShareables(selection.toArray());
        // Zero or several shareables both produce the warning, even when the selection itself has
        // one element that does not adapt.
        if (shareables.length != 1) {
            MessageDialog.openWarning(shell, Messages.RenameShareRootAction_RenameDialogTitle, Messages.RenameShareRootAction_CannotRenameDialogMessage);
            return;
        }
        
        final IWorkspace workspace = ResourcesPlugin.getWorkspace();
        final IShareable shareable = shareables[0];
        // The old name fills the dialog at first and is later bound into the change set comment.
        final String oldName = shareable.getLocalPath().getName();
        final IResource resourceAdapter = (IResource) shareable.getAdapter(IResource.class);
        // Chooses the comment template: the project message when the shareable adapts to a project
        // resource, otherwise the share root message.
        final boolean isProject = resourceAdapter != null && resourceAdapter.getType() == IResource.PROJECT;
        InputDialog input  = new InputDialog(
            shell, 
            Messages.RenameShareRootAction_RenameDialogTitle, 
            Messages.RenameShareRootAction_NewNameLabel, 
            oldName,
            new IInputValidator() {
                public String isValid(String newText) {
                    // Validates with the project resource type even when the shareable is a
                    // folder, so project naming rules apply to every share root.
                    IStatus nameStatus = workspace.validateName(newText, IResource.PROJECT);
                    if (!nameStatus.isOK())
                        return nameStatus.getMessage();
                    // Returning a message disables the dialog's OK button; null at the end marks
                    // the text as valid.
                    for (int i = 0; i < INVALID_CHARACTERS.length; i++) {
                        int index = newText.indexOf(INVALID_CHARACTERS[i]);
                        if (index >= 0) {
                            String message = NLS.bind(Messages.RenameShareRootAction_BackslashInvalidCharacter, Character.valueOf(INVALID_CHARACTERS[i]),
                                    newText);
                            return message; 
                        }
                    }
                    return null;
                }
            });
        
        // Save the user's input
        final String[] desiredName = new String[1];
        // The one-element array lets the anonymous runnable read the name; it is filled only when
        // the user presses OK.
        if (input.open() == Window.OK) {
            desiredName[0] = (String) input.getValue();
        }
        
        // Cancel leaves the slot null, so nothing is scheduled.
        if (desiredName[0] == null) {
            return;
        }

        // Rename the selected shareables in the repository
        runOnSelection(selection, new ITeamPlaceRunnable() {
            @Override
            public IStatus run(final IWorkspaceConnection teamPlace, Object[] selection, IProgressMonitor monitor) {
                final IShareable[] shareables = extractShareables(selection);
                // Of 100 units, one each goes to partitioning, the root check and the sync check;
                // the rest is later split by shareable count.
                SubMonitor progress = SubMonitor.convert(monitor, 100);
                Map<IComponentHandle, IShareable[]> sharesByComponent;
                
                try {
                    // Groups the shareables by component so that each component gets one change
                    // set and one commit.
                    sharesByComponent = partitionByComponent(shareables, progress.newChild(1));
                } catch (final FileSystemException e) {
                    throw TempHelper.throwEx(e);
                }
                
                // default warn commit handler
                CommitDilemmaHandler problemHandler = new WarnCommitUser(shell, getOperationName());
                
                // Shares to check for being in sync, keyed by path
                final HashMap<String, IShare> toVerify = new HashMap<String, IShare>();
                
                // Make sure each share is the actual share root
                SubMonitor verifyProgress = progress.newChild(1).setWorkRemaining(shareables.length);
                // All shares are checked before anything is committed, so one non-root shareable
                // aborts the whole rename with a status naming its path.
                for (Map.Entry<IComponentHandle, IShareable[]> entry : sharesByComponent.entrySet()) {
                    IShareable[] toRename = entry.getValue();
                    try {
                        for (int i = 0; i < toRename.length; i++) {
                            IShareable currentShareable = toRename[i];
                            IShare currentShare = currentShareable.getShare(verifyProgress.newChild(1));
                            if (currentShare != null) {
                                // Check whether it's actually the share root
                                if (!currentShare.getShareable().equals(currentShareable)) {
                                    // It's not; display a message
                                    String path = getPathString(currentShareable);
                                    return StatusUtil.newStatus(this, NLS.bind(Messages.RenameShareRootAction_0, path));
                                }
                                // Keying by path means two shareables of the same share are
                                // verified only once; shareables without a share are skipped here.
                                toVerify.put(currentShare.getPath().toString(), currentShare);
                            }
                        }
                    } catch (FileSystemException e) {
                        TempHelper.throwEx(e);
                        
                    }
                }
                
                // Verify that the shares are in sync
                try {
                   // The verify operation uses the out-of-sync handler of the warn-commit handler;
                   // a failure returns before any rename happens.
                   IVerifyInSyncOperation op = IOperationFactory.instance.getVerifyInSyncOperation(problemHandler.getOutOfSyncDilemmaHandler());
                   op.addToVerify(teamPlace, toVerify.values());
                   op.run(progress.newChild(1));
                } catch (FileSystemException e) {
                    return StatusUtil.newStatus(this, e);
                } catch (TeamRepositoryException e) {
                    return StatusUtil.newStatus(this, e);
                }
                
                
                // Setup handlers for the update operation that is run after the rename is committed.
                
                // Out-of-sync shares are ignored; they were verified above
                final CommitDilemmaHandler finalProblemHandler = problemHandler;
                // Because sync was verified above, the update that follows the commit ignores
                // out-of-sync shares: it ignores them all and answers 0 to the callback. Backup
                // prompts still go to the warn-commit handler.
                UpdateDilemmaHandler ignoreSyncs = new UpdateDilemmaHandler() {
                    public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler() {
                        return new OutOfSyncDilemmaHandler() {
                            public boolean willIgnoreAllSharesOutOfSync() {
                                return true;
                            }
                            public int outOfSync(Collection<IShareOutOfSync> sharesOutOfSync) {
                                return 0;
                            }
                            public BackupDilemmaHandler getBackupDilemmaHandler() {
                                return finalProblemHandler.getBackupDilemmaHandler();
                            }
                        };
                    }
                    public BackupDilemmaHandler getBackupDilemmaHandler() {
                        return finalProblemHandler.getBackupDilemmaHandler();
                    }
                    
                };
                
                // Setup the monitor for commiting the name changes
                progress.setWorkRemaining(shareables.length);
                
                // Iterate over the components
                for (Map.Entry<IComponentHandle, IShareable[]> entry : sharesByComponent.entrySet()) {
                    IComponentHandle component = entry.getKey();
                    IShareable[] toRename = entry.getValue();
                    // Each component gets as many parent units as it has shareables, split into
                    // 100. That is 5 for share lookup, 15 for fetching and 15 for change set
                    // creation, then reset to 65 as 30 for the commit and 35 for the update. For
                    // example, 3 shareables take 3 parent units.
                    SubMonitor iterationProgress = progress.newChild(toRename.length).setWorkRemaining(100);
                    
                    // Rename the shares in the repository
                    try {
                        List<IVersionableHandle> itemsToCompare = new ArrayList<IVersionableHandle>(toRename.length);
                        final List<IShare> toCommitList = new ArrayList<IShare>(toRename.length);
                        SubMonitor shareProgress = iterationProgress.newChild(5).setWorkRemaining(toRename.length);
                        for (int i = 0; i < toRename.length; i++) {
                            IShareable currentShareable = toRename[i];
                            // Looks up each share again so that its root versionable handle can be
                            // collected; itemsToCompare keeps the order of toRename.
                            IShare currentShare = currentShareable.getShare(shareProgress.newChild(1));
                            toCommitList.add(currentShare);
                            itemsToCompare.add(currentShare.getSharingDescriptor().getRootVersionable());
                        }
                        
                        List<IWorkspaceConnection.IConfigurationOp> addType = new ArrayList<IWorkspaceConnection.IConfigurationOp>(toRename.length);
                        // Fetches full versionables from this component's configuration; null
                        // results are skipped below and produce no save op.
                        List<IVersionable> completeItems = teamPlace.configuration(component).fetchCompleteItems(itemsToCompare, iterationProgress.newChild(15));
                        for (Iterator<IVersionable> i = completeItems.iterator(); i.hasNext();) {
                            IVersionable itemToRename = i.next();
                            if (itemToRename != null) {
                                // The name is set on a working copy and queued as a save op; every
                                // root in the component gets the same new name.
                                itemToRename = (IVersionable) itemToRename.getWorkingCopy();
                                itemToRename.setName(desiredName[0]);
                                addType.add(teamPlace.configurationOpFactory().save(itemToRename));
                            }
                        }
                        
                        // Use the existing changeset or generate one from the share roots
                        IChangeSetHandle changeSet = teamPlace.getCurrentChangeSet(component);
                        // An existing current change set for the component is reused; otherwise a
                        // new one is created. For example, renaming "core" to "core2" binds "core"
                        // and "core2" into the template.
                        if (changeSet == null) {
                            String message;
                            if (isProject) {
                                message = NLS.bind(Messages.RenameShareRootAction_RenameProjectMessage, oldName, desiredName[0]);
                            } else {
                                message = NLS.bind(Messages.RenameShareRootAction_RenameShareRootMessage, oldName, desiredName[0]);
                            }
                            
                            changeSet = (IChangeSetHandle) teamPlace.createChangeSet(component, message, true, iterationProgress.newChild(15));
                        }
                        
                        // Commit the change set
                        iterationProgress.setWorkRemaining(65);
                        // Commits all save ops of this component in one call; the resulting report
                        // drives the local update.
                        IUpdateReport commitReport = teamPlace.commit(changeSet, addType, iterationProgress.newChild(30));
                        
                        // Apply the commit report to the local shares
                        UpdateOperation updateOp = new UpdateOperation(teamPlace, Collections.singletonList(commitReport), 3, ignoreSyncs, null);
                        // Applies only this component's commit report to the local shares, with
                        // the sync-ignoring handler built above.
                        updateOp.run(iterationProgress.newChild(35));
                    } catch (FileSystemException e) {
                        // The first failing component returns its status; commits already made for
                        // earlier components are not undone here.
                        return StatusUtil.newStatus(this, e);
                    } catch (TeamRepositoryException e) {
                        return StatusUtil.newStatus(this, e);
                    }
                }
                
                // OK is reached only after every component has been committed and updated.
                return Status.OK_STATUS;
            }
        });
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        if (selection instanceof IStructuredSelection) {
            // Enabled for exactly one selected element; any other kind of selection disables the
            // action.
            action.setEnabled(((IStructuredSelection) selection).size() == 1);
        } else {
            action.setEnabled(false);
        }
    }
    
    @Override
    protected String getOperationName() {
        // Also used as the title of the warn-commit handler in the runnable.
        return Messages.RenameShareRootAction_RenamingShareRootInRepositoryJobName;
    }
    
    /**
     * Prefers the workspace-relative path of the adapted resource and otherwise uses the
     * shareable's OS-specific full path; used in the "not a share root" message.
     */
    protected static String getPathString(IShareable shareable) {
        String path;
        Object resource = shareable.getAdapter(IResource.class);
        if (resource instanceof IResource) {
            IResource r = (IResource)resource;
            path = r.getFullPath().toString();
        } else {
            path = shareable.getFullPath().toOSString();
        }
        return path;
    }

}
