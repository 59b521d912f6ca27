/*
 * Compares two selected change nodes by their file states, either in the Eclipse compare editor or
 * in an external compare tool. run checks for exactly two nodes and queues a repository operation
 * over both nodes' repositories. In the background it fetches each node's FileState for its file
 * name, builds FileItemWrapper objects and date-stamped labels, then asks ExternalCompareToolUtils
 * whether the first file's name calls for an external tool. The external path runs an
 * OpenFileItemInExternalCompareOperation with the configured command line, or opens the preference
 * dialog when none is set. The internal path opens the compare editor through CompareFilesAction
 * on the UI thread.
 */
package com.ibm.team.internal.filesystem.ui.views.history.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.operations.IFileSystemOperation;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.ide.ui.internal.util.ExternalCompareToolUtils;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ChangeNode;
import com.ibm.team.filesystem.rcp.core.internal.compare.OpenFileItemInExternalCompareOperation;
import com.ibm.team.filesystem.rcp.ui.internal.compare.FileStateRemoteFunction;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.changes.actions.OpenInExternalCompareAction;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnOpenInExternalCompare;
import com.ibm.team.internal.filesystem.ui.views.history.HistoryViewUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.IRemoteFunction;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.text.DateFormat;
import java.util.Arrays;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class CompareStatesAction extends AbstractActionDelegate {

    public void run(final Shell shell, final IWorkbenchPage page, IStructuredSelection selection) {
        // Any other count, such as zero or three, shows an information dialog and stops.
        if (selection.size() != 2) {
            MessageDialog.openInformation(shell, null, Messages.CompareHistoryFilesAction_selectStates);
            return;
        }

        // The page context supplies the operation runner here. Inside the operation it also
        // supplies the display and shell used for UI work.
        final UIContext context = UIContext.createPageContext(shell, page);
        Object[] sel = selection.toArray();
        // Elements must be ChangeNode instances; any other type makes this cast throw
        // ClassCastException.
        final ChangeNode node1 = (ChangeNode)sel[0];
        final ITeamRepository repo1 = node1.getNamespace().getRepository();
        final ChangeNode node2 = (ChangeNode)sel[1];
        final ITeamRepository repo2 = node2.getNamespace().getRepository();
        context.getUserOperationRunner().enqueue(Messages.CompareStatesAction_operationMessage,
                new RepositoryOperation(Arrays.asList(repo1, repo2)) {
                    public void repositoryRun(IProgressMonitor monitor, IStatusCollector status)
                            throws TeamRepositoryException, FileSystemException {

                        // Progress is split 40 and 40 for the two state fetches, and 20 for the
                        // external compare run. The internal path marks the remaining units done
                        // instead.
                        SubMonitor progress = SubMonitor.convert(monitor, 100);

                        IRemoteFunction<FileState> leftStateComputer = new FileStateRemoteFunction(repo1,
                                createStateId(node1.getState()));
                        IRemoteFunction<FileState> rightStateComputer = new FileStateRemoteFunction(repo2,
                                createStateId(node2.getState()));

                        // The names start empty, so the wrappers below can still be built when a
                        // fetch fails.
                        String name1 = "";
                        String name2 = "";
                        FileState leftFileState = null;
                        FileState rightFileState = null;
                        // Both names are read only after both fetches succeed, so a failure in
                        // either fetch leaves both names empty. The failure is logged as a
                        // warning, not shown to the user, and the comparison continues.
                        try {
                            leftFileState = leftStateComputer.compute(progress.newChild(40));
                            rightFileState = rightStateComputer.compute(progress.newChild(40));
                            name1 = leftFileState.getPath().getName();
                            name2 = rightFileState.getPath().getName();
                        } catch (TeamRepositoryException e) {
                            Status s = new Status(
                                    IStatus.WARNING,
                                    "com.ibm.team.filesystem.ide.ui",
                                    Messages.CompareStatesAction_failedToRetrieveFileDescriptionMessage, e);
                            UiPlugin.getDefault().getLog().log(s);
                        }

                        // Create a FileItemWrapper for the left and right hand side of the compare.
                        final FileItemWrapper fiw1 = createFileItemWrapper(node1, name1);
                        final FileItemWrapper fiw2 = createFileItemWrapper(node2, name2);

                        // Each label binds the node's change-type text and its date, formatted in
                        // the medium date and time style of the default locale.
                        final DateFormat formatter =
                                DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);

                        final String label1 =
                                NLS.bind(Messages.CompareStatesAction_comparisonLabel,
                                        HistoryViewUtil.getChangeTypeText(node1.getType()),
                                        formatter.format(node1.getDate()));
                        final String label2 =
                                NLS.bind(Messages.CompareStatesAction_comparisonLabel,
                                        HistoryViewUtil.getChangeTypeText(node2.getType()),
                                        formatter.format(node2.getDate()));


                        // Only the first wrapper's name decides whether the external tool is used;
                        // the second file's name is not consulted.
                        boolean useExternalCompareTool = ExternalCompareToolUtils.shouldUseExternalCompareTool(fiw1.getName());
                        if (useExternalCompareTool) {
                            final OpenInExternalCompareAction.ExternalCommandLinePreference externalCommandLinePreference = OpenInExternalCompareAction
                            .get2WayRemoteCompareCommandLine();
                            final String commandLine = externalCommandLinePreference.getCommandLine();

                            // prompt the user for the command line if it is not yet set
                            if (commandLine == null) {
                                SWTUtil.greedyExec(context.getDisplay(), new Runnable() {
                                    public void run() {
                                        Shell shell = context.getShell();
                                        // The shell may have been disposed by the time this
                                        // runnable executes, so the dialog opens only on a live
                                        // shell.
                                        if (!shell.isDisposed()) {
                                            externalCommandLinePreference.openPreferenceDialog(shell);
                                        }
                                    }
                                });
                                return;
                            }

                            // Both labels get a leading space before being passed to the external
                            // tool.
                            final String leftLabel = new StringBuilder(" ").append(label1).toString(); //$NON-NLS-1$
                            final String rightLabel = new StringBuilder(" ").append(label2).toString(); //$NON-NLS-1$

                            IFileSystemOperation externalCompareOperation =
                                    new OpenFileItemInExternalCompareOperation(commandLine, leftFileState,
                                            leftLabel, rightFileState, rightLabel, new WarnOpenInExternalCompare(context));
                            // The remaining 20 progress units go to the external compare run.
                            externalCompareOperation.run(progress.newChild(20));
                        } else {
                            // asyncExec queues the editor opening on the UI thread without
                            // waiting, so this operation returns before the editor appears.
                            progress.done();
                            Display.getDefault().asyncExec(new Runnable(){
                                public void run() {
                                    // The wrappers go in reverse selection order, matching the
                                    // order used by CompareFilesAction.run.
                                    CompareFilesAction.openCompareEditor(page, fiw2, fiw1, label1, label2);
                                }});
                        }
                    }

                });
    }

    /**
     * Builds a wrapper from the node's state id, the given name and the node's namespace. The name
     * is empty when the state fetch failed.
     */
    private FileItemWrapper createFileItemWrapper(final ChangeNode node, String fqName) {
        StateId<IFileItem> stateId = createStateId(node.getState());
        FileItemWrapper fiw = new FileItemWrapper(stateId, fqName, node.getNamespace());
        return fiw;
    }

    /**
     * A null state becomes a StateId for the null item marked STATE_DELETED, which
     * CompareFilesAction checks for deleted states; any other handle is wrapped directly.
     */
    @SuppressWarnings("unchecked")
    private StateId<IFileItem> createStateId(IVersionableHandle state) {
        StateId<IFileItem> stateId;
        if (state == null) {
            stateId = new StateId<IFileItem>(ItemId.getNullItem(ItemId.getNullItemType()),
                    StateId.STATE_DELETED);
        } else {
            stateId = new StateId<IFileItem>(state);
        }
        return stateId;
    }
}
