/*
 * Removes items from their current containers, batched through AbstractFolderOperation. remove
 * files each item under its repository, its current parent and the owner last set by setOwner.
 * serviceCall tries a plain removal. If a container still has children, it asks the user in a UI
 * job and, on a yes, queues a forced removal.
 */
package com.ibm.team.internal.filesystem.ui.operations;

import com.ibm.team.containers.common.IItemContainerHandle;
import com.ibm.team.containers.common.IItemContainerResponse;
import com.ibm.team.containers.common.IItemContainerService;
import com.ibm.team.containers.common.ItemContainerHasChildrenException;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.ui.progress.UIJob;

public class RemoveFromFolderOperation extends AbstractFolderOperation {

	/**
	 * Read at each remove call, so items added before and after setOwner can fall into different
	 * groups.
	 */
	private IItemHandle owner = null;
	
	private UIContext context;
	
	public RemoveFromFolderOperation(UIContext context) {
		super();
		this.context = context;
	}

	@Override
	protected void serviceCall(final IItemContainerService service, final ITeamRepository repo, final IItemHandle owner, final IItemContainerHandle parent,
		final Collection<Object> values, IProgressMonitor monitor) throws TeamRepositoryException {
		
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		try {
			// Flag 0 is a plain removal. The returned modified containers are applied to the
			// repository's item manager, so its copies of those containers are updated.
			IItemContainerResponse response = service.removeChildren(parent, values.toArray(new IItemHandle[values.size()]), 0);
			repo.itemManager().applyItemUpdates(response.getModifiedContainers());
			progress.worked(25);
		} catch (ItemContainerHasChildrenException e) {
			progress.setWorkRemaining(50);
			new UIJob(context.getDisplay(), Messages.RemoveFromFolderOperation_HasChildrenTitle) {
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					// Declining leaves the items in place and still returns OK.
					if (DialogUtil.openQuestionDialog(context.getShell(), Messages.RemoveFromFolderOperation_HasChildrenTitle, Messages.RemoveFromFolderOperation_HasChildrenMessage, false)) {
						context.getUserOperationRunner().enqueue(Messages.RemoveFromFolderOperation_HasChildrenTitle, new RepositoryOperation() {
							public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
								try {
									// flag 1 forces removal of containers that still have children
									IItemContainerResponse response = service.removeChildren(parent, values.toArray(new IItemHandle[values.size()]), 1);
									repo.itemManager().applyItemUpdates(response.getModifiedContainers());
									progress.worked(25);
								} catch (TeamRepositoryException e) {
									// Failures of the forced removal are reported to that queued
									// operation's collector rather than thrown.
									problems.reportProblem(StatusUtil.newStatus(this, e));
								}
							}
						});
					}
					return Status.OK_STATUS;
				}
			}.schedule();
		}
	}
	
	public void remove(final IItemContainerHandle currentParent, final IItem item) {
		if (item == null) {
			throw new IllegalArgumentException();
		}
		// The repository is taken from the item's origin, which must be an ITeamRepository.
		addOperand((ITeamRepository) item.getOrigin(), owner, currentParent, item);
	}
	
	public void setOwner(IItemHandle owner) {
		this.owner = owner;
	}

	@Override
	protected String getOperationName() {
		return Messages.RemoveFromFolderOperation_OperationName;
	}

	@Override
	protected String getOperationShortId() {
		// Forms the process identifier "com.ibm.team.artifactfolders.modify#remove".
		return "remove";
	}
}
