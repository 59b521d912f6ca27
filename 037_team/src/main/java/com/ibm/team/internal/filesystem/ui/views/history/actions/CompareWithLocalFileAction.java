/*
 * Lets the user compare a repository version of a file, held in an AbstractFileSystemItemWrapper,
 * with the copy loaded on disk. selectionChanged enables the action for a single wrapper, run
 * passes that wrapper to compareFile, and compareFile enqueues a background operation on the
 * context's user operation runner. The operation finds the loaded shareables for the item's ID in
 * the wrapper's workspace and reports zero or several matches in a dialog. For a single file or
 * symbolic link it either runs the configured external compare tool inside the job or opens the
 * built-in compare editor on the UI thread. Dialogs and the editor are posted back to the display
 * captured when compareFile was called.
 */
package com.ibm.team.internal.filesystem.ui.views.history.actions;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.client.operations.IFileSystemOperation;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.ide.ui.internal.compare.DelegatingSaveableCompareEditorInput;
import com.ibm.team.filesystem.ide.ui.internal.util.ExternalCompareToolUtils;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.filesystem.rcp.core.internal.compare.OpenShareableInExternalCompareOperation;
import com.ibm.team.filesystem.rcp.ui.internal.compare.FileStateRemoteFunction;
import com.ibm.team.filesystem.ui.changes.actions.OpenInCompareAction;
import com.ibm.team.filesystem.ui.changes.actions.OpenInExternalCompareAction;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnOpenInExternalCompare;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.IRemoteFunction;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Compares the loaded local copy of a file with the selected repository version of that file.
 */
public class CompareWithLocalFileAction extends AbstractActionDelegate {

    /**
     * Enabled only when the selection holds exactly one element and that element is an
     * AbstractFileSystemItemWrapper; an empty, multiple or non-structured selection disables the
     * action. The enabled flag is set before the superclass sees the selection.
     */
    public void selectionChanged(IAction action, ISelection selection) {
        boolean isEnabled = false;
        
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) selection;
            if (ss.size() == 1) {
                Object first = ss.getFirstElement();
                if (first != null && first instanceof AbstractFileSystemItemWrapper) {
                    isEnabled = true;
                }
            }
        }
        action.setEnabled(isEnabled);
        super.selectionChanged(action, selection);
    }

    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        // The unchecked cast depends on selectionChanged having enabled the action only for a
        // single wrapper.
        final AbstractFileSystemItemWrapper wrapper = (AbstractFileSystemItemWrapper) selection.getFirstElement();
        compareFile(getContext(), wrapper);
    }

    public static void compareFile(final UIContext context, final AbstractFileSystemItemWrapper wrapper) {
        // Display.getCurrent() is non-null only on a UI thread, so compareFile must be called from
        // the UI thread. The captured display and shell are reused from the job thread to post
        // dialogs and the editor.
        final Display display = Display.getCurrent();
        final Shell shell = context.getShell();
        context.getUserOperationRunner().enqueue(Messages.CompareWithLocalFileAction_comparingFilesJobName,
            new RepositoryOperation() {
                @Override
                public void repositoryRun(IProgressMonitor monitor, IStatusCollector collector) throws OperationFailedException, TeamRepositoryException {
                    // The 100 units are split as 60 for finding shareables, 1 for the resource
                    // type and 29 for the share, then 5 for the remote state and 5 for the
                    // external compare. That adds up to 100 on the external-tool path.
                    SubMonitor progress = SubMonitor.convert(monitor, 100);
                    IShareable shareable = null;
                    final Set<IShareable> shareables = CoreShareablesUtil.findShareables(wrapper.getFileItem().getItemId(), wrapper.getWorkspace(), progress.newChild(60));

                    // A count other than one cannot pick a single local copy, so the job stops
                    // after queuing a message. Zero means the file is not loaded; two or more
                    // means it is loaded in several places.
                    if (shareables.size() != 1) {
                        display.asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                String dialogTitle = Messages.CompareWithLocalFileAction_ErrorDialogTitle;
                                String dialogMessage;
                                if (shareables.size() == 0) {
                                    dialogMessage =  NLS.bind(Messages.CompareWithLocalFileAction_fileNotLoadedErrorMessage, wrapper.getName());
                                }
                                else {
                                    // more than one shared file was found
                                    dialogMessage =  NLS.bind(Messages.CompareWithLocalFileAction_fileLoadedMoreThanOnceErrorMessage, wrapper.getName());
                                }
                                MessageDialog.openInformation(shell, dialogTitle, dialogMessage);
                            }
                        });
                        return;
                    }
                    else if (shareables.size() == 1) {
                        shareable = shareables.iterator().next();
                    }
                    
                    if (shareable != null) {
                        ResourceType resourceType = shareable.getResourceType(progress.newChild(1));
                        // Folders and other resource types fall through, and the job ends without
                        // any message.
                        if (resourceType == ResourceType.FILE || resourceType == ResourceType.SYMBOLIC_LINK) {
                            final ISharingDescriptor desc = shareable.getShare(progress.newChild(29)).getSharingDescriptor();
                            final ITeamRepository repository = RepositoryUtils.getTeamRepository(desc);

                            final IShareable finalShareable = shareable;
                            // ExternalCompareToolUtils decides, per shareable, between the
                            // external tool and the built-in editor.
                            boolean useExternalCompareTool = ExternalCompareToolUtils.shouldUseExternalCompareTool(shareable);
                            if (useExternalCompareTool) {
                                final OpenInExternalCompareAction.ExternalCommandLinePreference externalCommandLinePreference = OpenInExternalCompareAction.get2WayLocalCompareCommandLine();
                                String commandLine = externalCommandLinePreference.getCommandLine();
                                // With no two-way command line configured, the preference dialog
                                // opens instead and no comparison runs. The disposal check covers
                                // the shell being closed before the runnable executes.
                                if (commandLine == null) {
                                    SWTUtil.greedyExec(shell.getDisplay(), new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!shell.isDisposed()) {
                                                externalCommandLinePreference.openPreferenceDialog(shell, null);
                                            }
                                        }
                                    });
                                    return; // there is no command line defined
                                }

                                // The external tool needs a concrete FileState, so the remote
                                // state is computed here in the job. The built-in editor below
                                // receives a FileStateRemoteFunction rather than a computed state.
                                IRemoteFunction<FileState> remoteStateComputer = new FileStateRemoteFunction(repository, wrapper.getFileItem());
                                FileState remoteFileState = remoteStateComputer.compute(progress.newChild(5)); 

                                IFileSystemOperation externalCompareOperation = new OpenShareableInExternalCompareOperation(commandLine, finalShareable,
                                    remoteFileState, new WarnOpenInExternalCompare(context));

                                externalCompareOperation.run(progress.newChild(5));

                            }
                            else {
                                // Creating the editor touches SWT widgets, so it is posted to the
                                // UI thread instead of running in the job.
                                display.asyncExec(new Runnable() {
                                    @Override
                                    public void run() {
                                        OpenInCompareAction.openCompareEditor(DelegatingSaveableCompareEditorInput.createInput(context.getPage(), finalShareable,
                                            new FileStateRemoteFunction(repository, wrapper.getFileItem()), false), context.getPage());
                                    }
                                });
                            }
                        }
                    }
                }
            });
    }

}
