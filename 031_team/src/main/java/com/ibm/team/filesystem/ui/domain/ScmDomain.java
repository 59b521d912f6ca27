package com.ibm.team.filesystem.ui.domain;

import com.ibm.team.internal.filesystem.ui.ItemContainerManager;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.operations.AddToFolderOperation;
import com.ibm.team.internal.filesystem.ui.operations.MoveToFolderOperation;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.TreeProviderDomain;
import com.ibm.team.repository.rcp.ui.internal.parts.PartSiteJobRunner;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConcurrentTreeContentProvider;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.progress.UIJob;

/**
 * Provides drag and drop handling for a tree provider.
 */
public abstract class ScmDomain extends TreeProviderDomain {

	private IOperationRunner dndOperationRunner;

	/**
	 * Is the target a valid DnD target?
	 * 
	 * @pre target != null
	 * @pre selection != null
	 * @pre operation == 1 (copy) || operation == 4 (move)
	 * @param target
	 *            drop target
	 * @param selection
	 *            drag/drop source
	 * @param operation
	 *            the DnD operation
	 * @return whether the target is a valid DnD target
	 */
	public boolean validateDrop(Object target, ISelection selection, int operation) {
		SelectionValidator.DropTargetWrapper dropTarget = new SelectionValidator.DropTargetWrapper(target);
		SelectionValidator selectionValidator = new SelectionValidator(selection);
		return selectionValidator.isValid(dropTarget, false);
	}

	/**
	 * Determine if the sources are within the domain. Sources will be filtered
	 * on this rule along with other domain specific validation.
	 * 
	 * @param containerOwner
	 *            the drop target container's owner
	 * @return whether the sources are in like domain(s) as the drop target
	 */
	abstract protected boolean areSourcesInDomain(IItemHandle containerOwner);

	/**
	 * Are the items in the selection DnD movable?
	 * 
	 * @pre selection != null
	 * @param selection
	 *            drag/drop source
	 * @return drop operations
	 */
	public int getSupportedOperationsForSelection(ISelection selection) {
		// 1 = copy, always supported
		int result = 1;
		SelectionValidator validator = new SelectionValidator(selection);
		if (validator.canBeMoved()) {
			// Move is offered only when the sources share the target's domain and no source sits
			// under an all-node or query-item wrapper parent.
			if (areSourcesInDomain(validator.getOwner()) && !validator.hasAllNodeParent()
					&& !validator.hasQueryItemWrapperParent())
				// 4 = move
				result = result | 4;
		}
		return result;
	}

	/**
	 * Perform the DnD operation
	 * 
	 * @pre target != null
	 * @pre selection != null
	 * @pre operation == 1 (copy) || operation == 4 (move)
	 * @param target
	 *            drop target
	 * @param selection
	 *            drag/drop source
	 * @param dndOperation
	 *            the DnD operation
	 * @return whether the operation was performed
	 */
	public boolean performDrop(Object target, ISelection selection, int dndOperation) {
		// Only copy (1) and move (4) are handled; any other code is ignored and reported as not
		// performed.
		boolean result = false;
		switch (dndOperation) {
		case 1:
			doAdd(new SelectionValidator.DropTargetWrapper(target), selection);
			// True means the operation was enqueued, not that it succeeded; failures are reported
			// through the runner's status collector.
			result = true;
			break;
		case 4:
			doMove(new SelectionValidator.DropTargetWrapper(target), selection);
			result = true;
			break;
		}
		return result;
	}

	private void doAdd(final SelectionValidator.DropTargetWrapper target, final ISelection selection) {
		final AddToFolderOperation operation = new AddToFolderOperation();
		SelectionValidator validator = new SelectionValidator(selection);
		// With no target owner, nothing is added, but the empty operation is still enqueued and
		// change events still fire.
		if (target.getOwner() != null) {
			for (SelectionValidator.ItemWrapper wrapper : validator.getItems()) {
				operation.add(target.getOwner(), target.getParentFolder(), wrapper.getItem());
			}
		}

		getDnDOperationRunner().enqueue(Messages.AddToFolderAction_OperationName, new RepositoryOperation() {
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
					throws TeamRepositoryException, OperationFailedException {
				operation.run(monitor, problems);
			}
		});
		// Fired on every drop, which clears the tree selection through containerChangeListener.
		ItemContainerManager.getInstance().fireChangeEvents();
	}

	private void doMove(final SelectionValidator.DropTargetWrapper target, final ISelection selection) {
		final MoveToFolderOperation operation = new MoveToFolderOperation();
		SelectionValidator validator = new SelectionValidator(selection);
		if (target.getOwner() != null) {
			// Every item moves into the same target container, each from its own owner and parent
			// folder.
			operation.setTarget(target.getItemContainer());
			for (SelectionValidator.ItemWrapper wrapper : validator.getItems()) {
				operation.move(wrapper.getOwner(), wrapper.getParentFolder(), wrapper.getItem());
			}
		}

		getDnDOperationRunner().enqueue(Messages.MoveToFolderAction_OperationName, new RepositoryOperation() {
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
					throws TeamRepositoryException, OperationFailedException {
				operation.run(monitor, problems);
			}
		});
		ItemContainerManager.getInstance().fireChangeEvents();
	}

	protected IOperationRunner getDnDOperationRunner() {
		// The runner is created on first use and kept, so a workbench part that appears later is
		// not picked up.
		if (dndOperationRunner == null) {
			IWorkbenchPart workbenchPart = getWorkbenchPart();
			if (workbenchPart == null) {
				// With no workbench part, a plain job named after this domain is used instead of a
				// part-site runner.
				dndOperationRunner = new JobRunner(getName(), true);
			} else {
				dndOperationRunner = new PartSiteJobRunner(workbenchPart.getSite(), true);
			}
		}
		return dndOperationRunner;
	}

	ItemContainerManager.IItemContainerListener containerChangeListener = new ItemContainerManager.IItemContainerListener() {
		public void contentChanged() {
			// The selection is reset in a UIJob because the viewer must be touched on the UI
			// thread, wherever contentChanged is called from.
			UIJob job = new UIJob(Messages.ScmDomain_setTreeSelectionJobName) {
				public IStatus runInUIThread(IProgressMonitor monitor) {
					ConcurrentTreeContentProvider contentProvider = internalGetContentProvider();
					// The provider or viewer may already be gone by the time the job runs.
					if (contentProvider != null && contentProvider.getViewer() != null) {
						contentProvider.getViewer().setSelection(new StructuredSelection(), false);
					}
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		}

	};

	protected void attachContainerChangeListener() {
		ItemContainerManager.getInstance().addListener(containerChangeListener);
	}

	protected void detachContainerChangeListener() {
		ItemContainerManager.getInstance().removeListener(containerChangeListener);
	}

	public void dispose() {
		// Detached first so that no further jobs are scheduled for this domain once it is
		// disposed.
		detachContainerChangeListener();
		super.dispose();
	}
}
