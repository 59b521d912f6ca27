/*
 * Builds a patch from the changes selected in the Change Summary view. execute first uses
 * isComplete to check that every selected entry, and every child of a selected folder entry, is
 * comparable, and it shows an error status when one is not. It then runs a repository operation in
 * a background job. That job turns folder entries into ChangeFolder objects and item entries into
 * FileChange objects, each identified by a SiloedItemId whose component id is found through the
 * entry's parent chain. When at least one change was built, CreatePatchAction runs with those
 * changes as its selection.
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

/**
 * Creates a patch from the changes selected in the Change Summary View.
 * 
 * The action only creates a patch for selected changes.
 * 
 * In addition to that, <strong>selected changes must be
 * comparable</strong>, including every child of a selected
 * directory change.
 * 
 */
public class NewPatchHandler extends AbstractHandler {

	@Override
	public final Object execute(ExecutionEvent event)
			throws ExecutionException {
		final IStructuredSelection selection = (IStructuredSelection) HandlerUtil
				.getCurrentSelectionChecked(event);
		// The check runs before any job starts, so an incomplete selection never reaches the
		// repository operation.
		if (!isComplete(selection)) {
			StatusManager.getManager().handle(
					new Status(IStatus.ERROR,
							Messages.NewPatchHandler_incompleteChangeDialogTitle,
							Messages.NewPatchHandler_incompleteChangeDialogMessage),
					StatusManager.SHOW);
			return null;
		}
		final IWorkbenchWindow activeWorkbenchWindow = HandlerUtil
				.getActiveWorkbenchWindowChecked(event);
		final ChangeSummaryView view = (ChangeSummaryView) HandlerUtil
				.getActivePartChecked(event);
		// The repository comes from the view's snapshot, not from the selected entries, so every
		// change is read through that one repository.
		ITeamRepository repository = view.getSnapshotId()
				.getRepository();
		JobRunner runner = new JobRunner(true);
		runner.enqueue(
				Messages.CreatePatchAction_ComputingPatchJobName,
				new RepositoryOperation(repository) {

					@Override
					public void repositoryRun(
							IProgressMonitor monitor,
							IStatusCollector problems)
							throws TeamRepositoryException,
							OperationFailedException {
						List<Object> selectedElements = new ArrayList<Object>();
						// Holds the parent entries already turned into a ChangeFolder, so that
						// their children selected alongside them are not added a second time as
						// separate changes.
						final Set<CombinedChangeSetsParentEntry> processed = new HashSet<CombinedChangeSetsParentEntry>();
						Object[] selectedObjects = selection
								.toArray();
						for (Object selected : selectedObjects) {
							if (selected instanceof CombinedChangeSetsParentEntry) {
								// folder change
								CombinedChangeSetsParentEntry changeSetsParentEntry = (CombinedChangeSetsParentEntry) selected;
								ChangeFolder changeFolder = null;
								for (CombinedChangeSetsItemEntry targetFolderEntry : changeSetsParentEntry
										.getItemEntries()) {
									// Create the folder on the first child
									// and keep adding children.
									UUID componentId = getComponentId(changeSetsParentEntry);
									// The ChangeFolder is created on the first child and is keyed
									// by the parent's folder item id and the component id.
									if (changeFolder == null) {
										changeFolder = new ChangeFolder(
												new SiloedItemId<IVersionable>(
														IFolder.ITEM_TYPE,
														changeSetsParentEntry
																.getFolderItemId(),
														componentId));
									}
									changeFolder.addChange(createFileChange(
											componentId,
											targetFolderEntry));
								}
								processed.add(changeSetsParentEntry);
								selectedElements.add(changeFolder);
							} else if (selected instanceof CombinedChangeSetsItemEntry) {
								// normal change or child of a folder change
								CombinedChangeSetsItemEntry targetEntry = (CombinedChangeSetsItemEntry) selected;
								// Check if parent folder was already
								// processed
								if (!processed.contains(targetEntry.getParent())) {
									// Only a parent handled earlier in this loop suppresses its
									// child; a child that comes before its parent in the selection
									// order is added as its own change.
									selectedElements
											.add(createFileChange(
													getComponentId(targetEntry),
													targetEntry));
								}
							}
						}
						// An empty list, such as one from an empty selection, ends the operation
						// without opening the patch action.
						if(selectedElements.isEmpty()){
							return;
						}
						Shell shell = activeWorkbenchWindow.getShell();
						// SWT widgets may only be used on their display's thread, so the action
						// run is passed to SWTUtil.greedyExec with the shell's display instead of
						// running on the job thread.
						SWTUtil.greedyExec(shell.getDisplay(),  shell, new Runnable() {
							public void run() {
								AbstractActionDelegate action = new CreatePatchAction();
								action.init((IViewPart) view);
								action.run(shell, activeWorkbenchWindow
										.getActivePage(),
										new StructuredSelection(selectedElements));
							}
						});
					}

					// Builds one FileChange for an item entry. The before and after states come
					// from AggregateChangesTree with a null second argument. The versionable id
					// combines the handle's item type, the entry's item id and the given component
					// id.
					private FileChange createFileChange(
							UUID componentId,
							CombinedChangeSetsItemEntry targetEntry)
							throws TeamRepositoryException {
						FileState after = AggregateChangesTree.createAfterFileState(targetEntry, null);
						FileState before = AggregateChangesTree.createBeforeFileState(targetEntry, null);
						SiloedItemId<IVersionable> versionableId = new SiloedItemId<IVersionable>(
								targetEntry.getVersionableHandle()
										.getItemType(),
								targetEntry.getItemId(),
								componentId);
						return new FileChange(before,
								after,
								versionableId);
					}
				});

		return null;
	}

	/**
	 * Determines if every element in the given selection can be compared.
	 * @param selection the selection to inspect
	 * @return if every element can be compared
	 */
	private boolean isComplete(IStructuredSelection selection) {
		// An empty selection passes, as does a folder entry with no children; any element of
		// another type fails the check at once.
		for (Object selection1 : selection.toArray()) {
			if (selection1 instanceof CombinedChangeSetsParentEntry) {
				CombinedChangeSetsParentEntry parent = (CombinedChangeSetsParentEntry) selection1;
				// parent entry is complete if all children are also complete
				for (CombinedChangeSetsItemEntry item : parent
						.getItemEntries()) {
					if (!item.isComparable()) {
						return false;
					}
				}
			} else if (selection1 instanceof CombinedChangeSetsItemEntry) {
				CombinedChangeSetsItemEntry item = (CombinedChangeSetsItemEntry) selection1;
				if (!item.isComparable()) {
					// isComplete fails if it contains an uncomparable item.
					return false;
				}
			} else {
				// unknown type
				return false;
			}
		}
		return true;
	}

	/**
	 * An item entry uses the component id of its parent folder entry.
	 */
	private static UUID getComponentId(CombinedChangeSetsItemEntry targetEntry) {
		return getComponentId(targetEntry.getParent());
	}

	/**
	 * A folder entry reads its component id from its own parent, so an item's component id comes
	 * from two levels up.
	 */
	private static UUID getComponentId(
			CombinedChangeSetsParentEntry changeSetsParentEntry) {
		return changeSetsParentEntry.getParent()
				.getComponentId();
	}
}
