/*
 * Builds a patch from the change entries selected in the change summary view. execute first
 * rejects any selection that holds an incomplete entry. It then queues a repository operation that
 * turns each selected parent entry into a ChangeFolder of FileChanges, and each lone item entry
 * into a single FileChange. The resulting list is passed, on the shell's display, to a
 * CreatePatchAction initialised with the view. Both the completeness check and the conversion
 * expect every selected element to be either a CombinedChangeSetsParentEntry or a
 * CombinedChangeSetsItemEntry; any other type fails the cast.
 */
package com.ibm.team.internal.filesystem.ui.handlers;

import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.ui.changes.actions.CreatePatchAction;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.patches.ChangeFolder;
import com.ibm.team.internal.filesystem.ui.views.ce.AggregateChangesTree;
import com.ibm.team.internal.filesystem.ui.views.ce.ChangeSummaryView;
import com.ibm.team.internal.filesystem.ui.views.ce.CombinedChangeSetsItemEntry;
import com.ibm.team.internal.filesystem.ui.views.ce.CombinedChangeSetsParentEntry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.statushandlers.StatusManager;

public class NewPatchHandler extends AbstractHandler {

	public final Object execute(final ExecutionEvent event) throws ExecutionException {

		final IStructuredSelection selection = (IStructuredSelection)HandlerUtil.getCurrentSelectionChecked(event);

		// This check runs before any job is queued, so one incomplete entry stops the whole patch
		// and only the error status is shown. The entry may be selected directly or sit under a
		// selected parent.
		if (!isComplete(selection)) {
			StatusManager.getManager().handle(new Status(IStatus.ERROR, Messages.NewPatchHandler_incompleteChangeDialogTitle, Messages.NewPatchHandler_incompleteChangeDialogMessage), StatusManager.SHOW);
			return null;
		}
		
		final IWorkbenchWindow activeWorkbenchWindow = HandlerUtil.getActiveWorkbenchWindowChecked(event);
		final ChangeSummaryView view = (ChangeSummaryView)HandlerUtil.getActivePartChecked(event);
		// The repository comes from the view's snapshot, so the active part must be a
		// ChangeSummaryView or the cast fails.
		final ITeamRepository repository = view.getSnapshotId().getRepository();

		JobRunner jobRunner = new JobRunner(true);
		jobRunner.enqueue(Messages.CreatePatchAction_ComputingPatchJobName, new RepositoryOperation(repository) {
			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
					throws TeamRepositoryException, OperationFailedException {
				final List<Object> selectedElements = new ArrayList<Object>();
				// Holds the parents already turned into folders. An item entry whose parent is in
				// this set is skipped, because its change is already inside that folder. For
				// example, selecting parent P with items A and B, and then A itself, yields one
				// folder holding A and B and no separate change for A.
				final Set<CombinedChangeSetsParentEntry> processed = new HashSet<CombinedChangeSetsParentEntry>();
				for (Object element : selection.toArray()) {
					if (element instanceof CombinedChangeSetsParentEntry) {
						final CombinedChangeSetsParentEntry parent = (CombinedChangeSetsParentEntry)element;
						ChangeFolder changeFolder = null;
						for (CombinedChangeSetsItemEntry entry : parent.getItemEntries()) {
							UUID componentId = getComponentId(parent);
							// The folder is created on the first item entry and identified by the
							// parent's folder item id within its component. It is then reused for
							// the remaining entries.
							if (changeFolder == null) {
								changeFolder = new ChangeFolder(new SiloedItemId(IFolder.ITEM_TYPE, parent.getFolderItemId(), componentId));								
							}
							changeFolder.addChange(createFileChange(componentId, entry));
						}
						processed.add(parent);
						selectedElements.add(changeFolder);
					} else  {
						CombinedChangeSetsItemEntry entry = (CombinedChangeSetsItemEntry) element;
						if (!processed.contains(entry.getParent())) {
							selectedElements.add(createFileChange(getComponentId(entry), entry));
						}
					}
				}

				// The patch action opens UI, so it runs through SWTUtil.greedyExec on the shell's
				// display rather than directly inside the repository operation.
				final Shell shell = activeWorkbenchWindow.getShell();
				SWTUtil.greedyExec(shell.getDisplay(), shell, new Runnable() {
					public void run() {
						AbstractActionDelegate action = new CreatePatchAction();
						action.init((IViewPart) view);
						action.run(shell, activeWorkbenchWindow.getActivePage(), new StructuredSelection(selectedElements));
					}
				});
			}

			// Pairs the before and after file states that AggregateChangesTree builds for the
			// entry with an item id siloed by the given component.
			private FileChange createFileChange(UUID componentId, final CombinedChangeSetsItemEntry entry)
					throws TeamRepositoryException {
				FileState afterFileState = AggregateChangesTree.createAfterFileState(entry, null);
				FileState beforeFileState = AggregateChangesTree.createBeforeFileState(entry, null);
				SiloedItemId<IVersionable> itemId = new SiloedItemId(entry.getVersionableHandle().getItemType(), entry.getItemId(), componentId);
				FileChange change = new FileChange(beforeFileState, afterFileState, itemId);
				return change;
			}
		});

		return null;
	}

	/**
	 * Returns false at the first incomplete item entry, and looks inside selected parents as well.
	 * An empty selection returns true.
	 */
	private boolean isComplete(IStructuredSelection selection) {
		for (Object element : selection.toArray()) {
			if (element instanceof CombinedChangeSetsParentEntry) {
				CombinedChangeSetsParentEntry parent = (CombinedChangeSetsParentEntry)element;
				for (CombinedChangeSetsItemEntry entry : parent.getItemEntries()) {
					if (entry.isIncomplete()) {
						return false;
					}
				}
			} else {
				CombinedChangeSetsItemEntry entry = (CombinedChangeSetsItemEntry) element;
				if (entry.isIncomplete()) {
					return false;
				}
			}
		}
		return true;
	}

	private static UUID getComponentId(final CombinedChangeSetsItemEntry item) {
		return getComponentId(item.getParent());
	}

	/**
	 * The component id is read from the parent's own parent, the component-level entry. The item
	 * overload reaches it through the item's parent.
	 */
	private static UUID getComponentId(final CombinedChangeSetsParentEntry parent) {
		return parent.getParent().getComponentId();
	}
}
