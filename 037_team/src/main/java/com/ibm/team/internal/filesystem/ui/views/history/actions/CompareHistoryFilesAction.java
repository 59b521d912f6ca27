/*
 * Opens comparisons for entries selected in a history view. `run` either compares two selected
 * entries or compares one entry with its previous state. Both paths enqueue a
 * `RepositoryOperation` on the context's user operation runner, so repository fetches run as a
 * job. Work then returns to the display thread to open compare editors, dialogs or views. For
 * files, `ExternalCompareToolUtils` decides from the file name whether an external tool is used;
 * if that tool has no command line set, its preference dialog opens and the comparison ends there.
 * `selectionChanged` keeps the action's label and enabled state in step with the selection size.
 */
package com.ibm.team.internal.filesystem.ui.views.history.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.ClientConfigurationChangeFactory;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.namespace.impl.DescriptionRecord;
import com.ibm.team.filesystem.client.internal.namespace.impl.EraCache;
import com.ibm.team.filesystem.client.internal.snapshot.NamespaceSetId;
import com.ibm.team.filesystem.client.operations.IFileSystemOperation;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.filesystem.ide.ui.internal.util.ExternalCompareToolUtils;
import com.ibm.team.filesystem.rcp.core.internal.compare.OpenFileItemInExternalCompareOperation;
import com.ibm.team.filesystem.rcp.ui.internal.compare.FileChangeEditorInput;
import com.ibm.team.filesystem.rcp.ui.internal.compare.FileStateRemoteFunction;
import com.ibm.team.filesystem.ui.changes.actions.OpenInCompareAction;
import com.ibm.team.filesystem.ui.changes.actions.OpenInExternalCompareAction;
import com.ibm.team.filesystem.ui.changes.actions.OpenInExternalCompareAction.ExternalCommandLinePreference;
import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnOpenInExternalCompare;
import com.ibm.team.internal.filesystem.ui.views.ce.ChangeSummaryView;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangeSetInput;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangesViewConverter;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.StructuralChangesViewInput;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.IRemoteFunction;
import com.ibm.team.repository.rcp.common.NullUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Action delegate whose `run` acts on the structured selection and whose `selectionChanged`
 * relabels the action.
 */
public class CompareHistoryFilesAction extends AbstractActionDelegate {

	@Override
	public void run(final Shell shell, IWorkbenchPage page, IStructuredSelection ss) {
		// An empty selection only shows an information dialog; nothing is enqueued.
		if (ss.size() < 1) {
			MessageDialog.openInformation(shell, null, Messages.CompareHistoryFilesAction_selectStates);
        } else {
			// Exactly two entries are compared with each other. Any other non-empty size takes the
			// first element only: one entry, or three or more if `run` is reached with such a
			// selection.
			if (ss.size() == 2) {
            // `HistoryEntryUtil` picks the two entries and their order; index 0 becomes the first
            // entry passed on.
            IHistoryEntry[] entries = HistoryEntryUtil.getTwoHistoryEntries(ss);
            IHistoryEntry entry1 = entries[0];
            IHistoryEntry entry2 = entries[1];
			    compareHistoryEntries(getContext(), entry1, entry2);
            } else {
			    IHistoryEntry entry = (IHistoryEntry)ss.getFirstElement();
                compareWithPrevious(getContext(), entry);
            }
        }
    }

    /**
     * Compares two history entries. Either both entries refer to files, or both
     * refer to configurations; if only one of them refers to a file, a warning is shown.
     */
    public static void compareHistoryEntries(final UIContext context, final IHistoryEntry entry1, final IHistoryEntry entry2) {
        // A null target item marks an entry that refers to a configuration rather than a file. The
        // three branches below cover two files, two configurations, or a mix of the two.
        final AbstractFileSystemItemWrapper wrapper1 = entry1.getTargetItem();
        final AbstractFileSystemItemWrapper wrapper2 = entry2.getTargetItem();
        IOperationRunner runner = context.getUserOperationRunner();
        // both entries have a target file, so we are comparing files
        if (wrapper1 != null && wrapper2 != null) {
			// The display is captured here on the calling thread. Inside the job,
			// `Display.getCurrent()` returns null because the job thread is not a UI thread.
			final Display d = Display.getCurrent();
			runner.enqueue(Messages.CompareHistoryFilesAction_comparingFilesJobName, new RepositoryOperation() {
                @Override
				public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException {
					ChangeSetWrapper cs1 = entry1.getChangeSet();
					ChangeSetWrapper cs2 = entry2.getChangeSet();
					// If either entry has no change set, the job ends without comparing and
					// without telling the user.
					if (cs1 != null && cs2 != null) {
                        Collection<IChangeSet> changeSets = new ArrayList<IChangeSet>();
                        changeSets.add(cs1.getChangeSet());
                        changeSets.add(cs2.getChangeSet());
                        ITeamRepository repo = entry1.getRepository();
                        
                        // Both change sets are fetched in one call, and the result is keyed by
                        // `ItemId`. The two lookups below therefore use `ItemId.forItem` on the
                        // same change sets that were put in the list.
                        Map<ItemId<IChangeSet>, DescriptionRecord> descriptions = EraCache.fetchDescriptions(repo, changeSets, IRepositoryResolver.EXISTING_SHARED, monitor);
                        final DescriptionRecord d1 = descriptions.get(ItemId.forItem(cs1.getChangeSet()));
                        final DescriptionRecord d2 = descriptions.get(ItemId.forItem(cs2.getChangeSet()));
                        // Only the first entry's file name decides between the external tool and
                        // the built-in compare editor.
                        boolean useExternalCompareTool = ExternalCompareToolUtils.shouldUseExternalCompareTool(wrapper1.getName());
                        
                        if (useExternalCompareTool ) {
                            final ExternalCommandLinePreference externalCommandLinePreference = OpenInExternalCompareAction.get2WayRemoteCompareCommandLine();
                            String commandLine = externalCommandLinePreference.getCommandLine();
                            // With no command line configured, the preference dialog is opened on
                            // the UI thread and the job returns. The user must start the
                            // comparison again after setting the preference.
                            if (commandLine == null) {
                                final Shell shell = context.getShell();
                                SWTUtil.greedyExec(shell.getDisplay(), new Runnable() {
                                    public void run() {
                                        // The shell may have been closed while the job was
                                        // running, so the dialog opens only if the shell is still
                                        // alive.
                                        if (!shell.isDisposed()) {
                                            externalCommandLinePreference.openPreferenceDialog(shell, null);
                                        }
                                    }
                                });
                                return;
                            }
                            // Progress is scaled to 100 units. Each of the two file-state fetches
                            // below takes a child of 10.
                            SubMonitor progress = SubMonitor.convert(monitor, 100);
                            
                            IRemoteFunction<FileState> leftStateComputer = new FileStateRemoteFunction(wrapper1.getRepositoryHandle(), wrapper1.getFileItem());
                            FileState leftFileState = leftStateComputer.compute(progress.newChild(10));
                            IRemoteFunction<FileState> rightStateComputer = new FileStateRemoteFunction(wrapper2.getRepositoryHandle(), wrapper2.getFileItem());
                            FileState rightFileState = rightStateComputer.compute(progress.newChild(10));
                            String leftDescription = d1.getDescription();
                            String rightDescription =  d2.getDescription();
                            // Each label is the change set description with a leading space.
                            String leftLabel = " " + leftDescription; //$NON-NLS-1$
                            String rightLabel = " " + rightDescription; // $NON-NLS-1$
                            IFileSystemOperation externalCompareOperation = new OpenFileItemInExternalCompareOperation(commandLine, leftFileState, leftLabel, rightFileState, rightLabel, 
                                            new WarnOpenInExternalCompare(context));
                            externalCompareOperation.run(monitor);
                        } else if (d1 != null && d2 != null) {
    						// The compare editor is opened asynchronously on the captured display,
    						// since widgets cannot be touched from the job thread. This path runs
    						// only when both descriptions were found.
    						d.asyncExec(new Runnable() {
                                public void run() {
    								CompareFilesAction.openCompareEditor(context.getPage(), wrapper2, wrapper1,
                                            d1.getDescription(), d2.getDescription());
                                }
                            });
                        }
                    }
                }
            });
		} else if (wrapper1 == null && wrapper2 == null) {
			// we are comparing configurations
			final Display d = Display.getCurrent();
			// Configuration comparison is handed to `ShowInChangeExplorerAction`, together with
			// the display captured before the job started.
			runner.enqueue(Messages.CompareHistoryFilesAction_comparingConfigurationsJobName, new RepositoryOperation() {
                @Override
				public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
                    ShowInChangeExplorerAction.compareHistoryEntries(d, context.getPage(), entry1, entry2, monitor);
                }
            });
		} else {
			// A file entry paired with a configuration entry only gets a warning dialog. No job is
			// enqueued.
			context.asyncExec(new Runnable() {
                public void run() {
	                MessageDialog.openWarning(context.getShell(), Messages.CompareHistoryFilesAction_CannotCompareFilesDialogTitle,
                            Messages.CompareHistoryFilesAction_CannotCompareFilesDialogMessage);
                }
            });
		}
    }

    /**
     * Compares one entry with its predecessor. For a file target, it shows the before and after
     * states of that file in the entry's change set. For a configuration entry, it opens either a
     * change summary or a change explorer.
     */
    public static void compareWithPrevious(final UIContext context, final IHistoryEntry entry) {
        // The display comes from the context here, so it is valid even when this method is not
        // called on the UI thread.
        final Display d = context.getDisplay();
        final AbstractFileSystemItemWrapper targetItem = entry.getTargetItem();
        if(targetItem != null) {
            context.getUserOperationRunner().enqueue(Messages.CompareHistoryFilesAction_fetchingJobName, new RepositoryOperation() {
                @Override
                public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                    // Work is split as 25 units for finding the file change and 75 for the
                    // external compare operation.
                    SubMonitor progress = SubMonitor.convert(monitor, 100);
                    IChangeSet changeSet = entry.getChangeSet().getChangeSet();
                    // The target is the entry's item placed within the component of the entry's
                    // change set. `getChangeForTarget` looks only within that single change set.
                    SiloedItemId<IVersionable> target = SiloedItemId.create(targetItem.getItem(), ChangeSetUtil.getComponent(changeSet));
                    List<FileChange> changes = ClientConfigurationChangeFactory.getChangeForTarget(entry.getRepository(), Collections.singletonList(changeSet),
                            progress.newChild(25), target);
                    // If the change set holds no change for this item, an error dialog is shown
                    // and the job stops.
                    if(changes.isEmpty()) {
                        d.asyncExec(new Runnable() {
                            public void run() {
                                MessageDialog.openError(context.getShell(), null, Messages.CompareHistoryFilesAction_noChangesDialogText);
                            }
                        });
                        return;
                    }
                    // When several changes are returned, only the first is compared.
                    final FileChange change = changes.iterator().next();
                    // The external-tool decision uses the name from the change's final state path.
                    boolean useExternalCompareTool = ExternalCompareToolUtils.shouldUseExternalCompareTool(change.getFinal().getPath().getName());
                    if (useExternalCompareTool) {
                        // open the file change in the configured external compare tool
                        final ExternalCommandLinePreference externalCommandLinePreference = OpenInExternalCompareAction.get2WayRemoteCompareCommandLine();
                        String commandLine = externalCommandLinePreference.getCommandLine();
                        if (commandLine == null) {
                            final Shell shell = context.getShell();
                            SWTUtil.greedyExec(shell.getDisplay(), new Runnable() {
                                public void run() {
                                    if (!shell.isDisposed()) {
                                        externalCommandLinePreference.openPreferenceDialog(shell, null);
                                    }
                                }
                            });
                            return;
                        }
                        // The final state goes on the left and the initial state on the right. The
                        // labels are the same `OpenAction_0` and `OpenAction_1` pair that the
                        // built-in editor path applies below.
                        FileState leftFileState = change.getFinal();
                        FileState rightFileState = change.getInitial();
                        String leftLabel = " " + Messages.OpenAction_0; //$NON-NLS-1$
                        String rightLabel = " " + Messages.OpenAction_1; //$NON-NLS-1$
                        progress.setTaskName(Messages.OpenInExternalCompareAction_2);
                        IFileSystemOperation externalCompareOperation = new OpenFileItemInExternalCompareOperation(commandLine, leftFileState, leftLabel, rightFileState, rightLabel,
                            new WarnOpenInExternalCompare(context));
                        // The external compare gets the 75-unit child that is left after the
                        // change lookup.
                        externalCompareOperation.run(progress.newChild(75));
                        
                    } else {
                        // No more job work follows, so the remaining progress is set to zero
                        // before the editor opens on the UI thread.
                        progress.setWorkRemaining(0);
                        d.asyncExec(new Runnable() {
                            public void run() {
                                FileChangeEditorInput input = FileChangeEditorInput.createFrom(change);
                                input.setLabels(Messages.OpenAction_0, Messages.OpenAction_1);
                                OpenInCompareAction.openCompareEditor(input, context.getPage());
                            }
                        });
                    }
                }
            });
        } else {
            context.getUserOperationRunner().enqueue(Messages.CompareHistoryFilesAction_fetchingChangeSetsJobName, new RepositoryOperation() {
                @Override
                public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
                    final StructuralChangesViewInput input;
                    // An entry with change semantics becomes a `ChangeSetInput` straight from its
                    // namespace and change set, with no fetch. Otherwise `HistoryEntryUtil`
                    // computes the input and may return null.
                    if (entry.hasChangeSemantics()) {
                        input = new ChangeSetInput(NamespaceSetId.create(entry.getDynamicContext().getNamespace()), entry.getChangeSet().getChangeSet());
                    } else {
                        input = HistoryEntryUtil.compareWithPrevious(entry, monitor);
                    }
                    // A null input opens nothing and shows no message.
                    if(input != null) {
                        d.asyncExec(new Runnable() {
                            public void run() {
                                // A `ChangeSetInput` opens the change summary view for its
                                // outgoing side, limited to the entry's single change set. Any
                                // other input opens the change explorer on the page.
                                if (input instanceof ChangeSetInput) {
                                    ChangeSummaryView.open(input.getOutgoing(), 
                                                           Collections.singletonList(entry.getChangeSet().getChangeSet()));
                                } else {
                                    ChangesViewConverter.openChangeExplorer(context.getPage(), input);
                                }
                            }
                        });
                    }
                }
            });
        }
    }
    /**
     * Sets the label to the plain compare text, or to the compare-with-previous text for a single
     * entry. The action is enabled only for one or two entries. A selection that is not structured
     * keeps the default label and leaves the enabled state unchanged.
     */
    @Override
	public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
		String actionName = Messages.CompareHistoryFilesAction_compareAction;
		// The icon is reset on every selection change, whatever the selection is.
		action.setImageDescriptor(ImagePool.CHANGES_VIEW_ICON);
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) selection;
	        if (ss.size() == 1 ) {
	            actionName = Messages.CompareHistoryFilesAction_compareWithPreviousAction;        
	        }
	        action.setEnabled(ss.size() == 1 || ss.size() == 2);
        }
        // `NullUtil.equals` allows the current text to be null. The text is written only when it
        // differs from the chosen label.
        if (!NullUtil.equals(action.getText(), actionName)) { 
		    action.setText(actionName);
        }
	}
}
