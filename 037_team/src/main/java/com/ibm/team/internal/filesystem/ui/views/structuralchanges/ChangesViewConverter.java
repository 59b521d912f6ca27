/*
 * Opens the Change Explorer view on a comparison between two configurations. Every public compare
 * overload ends by building a SnapshotCompareInput from two SnapshotIds and passing it to
 * openChangeExplorer. Namespace arguments are wrapped with NamespaceSetId.create. A SnapshotId
 * paired with a namespace is first resolved, in a background repository operation, to that
 * component's namespace inside the snapshot, and the comparison is then finished on the UI thread.
 * compareWithBaseline lets the user pick a baseline and compares the namespace against it, and an
 * empty port-exploration input shows a message instead of opening the view.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.snapshot.ISnapshot;
import com.ibm.team.filesystem.client.internal.snapshot.NamespaceSetId;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.internal.filesystem.ui.BaselineSelectionDialog;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.wizards.component.ComponentConfigurationPickerWizard;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.Parts;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.ui.IWorkbenchPage;

public class ChangesViewConverter {
	
	public static void openChangeExplorer(IWorkbenchPage page, StructuralChangesViewInput input) {
		if(input instanceof ChangeSetPortExplorationInput) {
			ChangeSetPortExplorationInput portExplorationInput = (ChangeSetPortExplorationInput) input;
			// An empty port-exploration input shows a message and stops here, so the view is never
			// opened with nothing in it.
			if(portExplorationInput.isEmpty()) {
				JFaceUtils.showMessage(Messages.ChangesViewConverter_NOTHING_TO_SHOW_DIALOG_TITLE, 
	                    Messages.ChangesViewConverter_NOTHING_TO_SHOW_DIALOG_MESSAGE,
	                    0);
				return;
			}
		}
		// Every other input, including a non-empty port-exploration one, opens the view identified
		// by this id with the input passed to it.
		Parts.openView(page, input, "com.ibm.team.filesystem.ui.changes.views.ChangeExplorerView"); //$NON-NLS-1$
	}

    public static void compare(IWorkbenchPage page, final SnapshotId snapshot1, final SnapshotId snapshot2) {
        // Builds a UI context from the page's window shell and page so the context-based overload
        // can do the work.
        final UIContext context = UIContext.createPageContext(page.getWorkbenchWindow().getShell(), page);
        compare(context, snapshot1, snapshot2);
    }

    public static void compare(final UIContext context, final SnapshotId snapshot1, final SnapshotId snapshot2) {
        IWorkbenchPage page = context.getPage();
        StructuralChangesViewInput input = SnapshotCompareInput.create(snapshot1, snapshot2);
        openChangeExplorer(page, input);
    }
    
    /**
     * The invertArguments flag records that the caller supplied the snapshot first: the
     * SnapshotId-first overload swaps its arguments and passes true, so the callback restores the
     * caller's order.
     */
    private static void compare(final UIContext context, final ItemNamespace source, final SnapshotId target, final boolean invertArguments) {
        // The nulls are rejected before anything is queued, so a bad call fails at once on the
        // calling thread.
        if(target == null || source == null || context == null)
            throw new IllegalArgumentException("Arguments must not be null"); //$NON-NLS-1$
        // Runs in the background against the repository that holds the source namespace.
        context.getUserOperationRunner().enqueue(Messages.ChangesViewConverter_fetchingComponentJobName, new RepositoryOperation(source.getRepository()) {
            @Override
            public void repositoryRun(final IProgressMonitor monitor, final IStatusCollector problems)
                    throws TeamRepositoryException, FileSystemException, OperationFailedException {
                // Progress is split in three parts: 20 units to fetch the component id, 40 to load
                // the snapshot and 20 to find the namespace.
                final SubMonitor progress = SubMonitor.convert(monitor, 100);
                // Resolve component
                final ItemId<IComponent> component = source.fetchComponentId(progress.newChild(20));
                // Resolve Snapshot
                final ISnapshot snapshot = target.getSnapshot(progress.newChild(40));
                // The target side becomes the namespace of the source's component as it stands in
                // the target snapshot.
                final ItemNamespace targetNamespace = snapshot.getNamespaceFor(component, progress.newChild(20));
                
                // Finishes on the UI thread. For example, compare(ctx, snapA, nsB) calls this
                // helper with nsB, snapA and true, resolves nsA in snapA, and ends in compare(ctx,
                // nsA, nsB), which keeps the snapshot side on the left.
                context.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        if(invertArguments)
                            ChangesViewConverter.compare(context, targetNamespace, source);
                        else
                            ChangesViewConverter.compare(context, source, targetNamespace);
                    }
                });
            }
        });
    }
    
    public static void compare(UIContext context, SnapshotId source, ItemNamespace target) {
        compare(context, target, source, true);
    }
    
    public static void compare(UIContext context, ItemNamespace source, SnapshotId target) {
        compare(context, source, target, false);
    }
    
    public static void compare(UIContext context, final ItemNamespace source, final ItemNamespace target) {
        // Wraps each namespace as a set id so that both kinds of argument reach the same
        // SnapshotId comparison.
        compare(context, NamespaceSetId.create(source), NamespaceSetId.create(target));
    }

    
    public static void compareWithBaseline(final UIContext context, final ItemNamespace namespace) {
        ComponentConfigurationPickerWizard.ConfigurationPickerInput input = new ComponentConfigurationPickerWizard.ConfigurationPickerInput(ComponentConfigurationPickerWizard.ConfigurationPickerInput.ConfigurationPickerMode.NON_SPECIFIC, false);
        final IPartResult<BaselineSelectionDialog.BaselineSelectionDialogResult> resultReceiver = new IPartResult<BaselineSelectionDialog.BaselineSelectionDialogResult>() {
            @Override
            public void setResult(BaselineSelectionDialog.BaselineSelectionDialogResult result) {
                // The namespace the user started from stays the source, and the chosen baseline's
                // namespace becomes the target.
                ChangesViewConverter.compare(context, namespace, result.getBaselineNamespace());
            }
        };
        // Opens the baseline selection dialog for this namespace and hands its result to the
        // receiver above, which starts the comparison.
        BaselineSelectionDialog.getBaseline(input, context, Messages.BaselineSelectionDialog_2, namespace, resultReceiver);
    }

}
