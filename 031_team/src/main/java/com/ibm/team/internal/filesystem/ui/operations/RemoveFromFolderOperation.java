/*
 * Removes items from a folder on the repository. Callers queue each item with remove, which
 * records the current owner and the item's repository; serviceCall then asks the container service
 * to remove them. If the server reports that an item still has children, serviceCall does not
 * fail. It schedules a UI job to ask the user, and on consent it queues a second removal through
 * the context's operation runner. That second removal runs after serviceCall has already returned.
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

/**
 * Removes items from a folder
 */
public class RemoveFromFolderOperation extends AbstractFolderOperation {
    
    /**
     * Read by remove each time it is called, so setOwner must come before remove for the owner to
     * be recorded with that operand; items queued earlier keep whatever owner was set then.
     */
    private IItemHandle owner = null;
    private UIContext context;
    
    public RemoveFromFolderOperation(UIContext context) {
        this.context = context;
    }

    @Override
    protected void serviceCall(IItemContainerService service, final ITeamRepository repo, IItemHandle owner, final IItemContainerHandle parent, Collection<Object> values, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // Splits the caller's monitor into 100 units; a successful first call reports 25 of them.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        try {
            // First attempt passes 0 as the last argument. Item updates are applied to the local
            // item manager only when the server call succeeds.
            IItemContainerResponse response = service.removeChildren(parent, values.toArray(new IItemHandle[values.size()]), 0);
            repo.itemManager().applyItemUpdates(response.getModifiedContainers());
            progress.worked(25);
        } catch (ItemContainerHasChildrenException e1) {
            // Leaves 50 units for the retry queued below.
            progress.setWorkRemaining(50);
            // Ask the user whether to remove the children as well, then retry in force mode
            new UIJob(context.getDisplay(), Messages.RemoveFromFolderOperation_HasChildrenTitle) {
                // Runs on the display thread because the question dialog needs the context's
                // shell.
                public IStatus runInUIThread(IProgressMonitor monitor) {
                    // If the user declines, nothing is removed and the job still returns OK, so
                    // the exception never reaches the caller.
                    if (DialogUtil.openQuestionDialog(context.getShell(), Messages.RemoveFromFolderOperation_HasChildrenTitle, Messages.RemoveFromFolderOperation_HasChildrenMessage, false)) {
                        // The retry is queued and runs on its own later, not inside this
                        // serviceCall.
                        context.getUserOperationRunner().enqueue(Messages.RemoveFromFolderOperation_HasChildrenTitle, new RepositoryOperation() {
                            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
                                try {
                                    // Same children and parent as the first attempt; only the last
                                    // argument changes, from 0 to 1.
                                    IItemContainerResponse response = service.removeChildren(parent, values.toArray(new IItemHandle[values.size()]), 1);
                                    repo.itemManager().applyItemUpdates(response.getModifiedContainers());
                                    progress.worked(25);
                                } catch (TeamRepositoryException e) {
                                    // A failure in the retry goes to the operation's problem
                                    // collector instead of being thrown.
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

    /**
     * Queues the removal of an item from its parent folder
     * @param currentParent folder the item is removed from
     * @param item item to remove
     */
    public void remove(IItemContainerHandle currentParent, IItem item) {
        if (item == null)
            throw new IllegalArgumentException();
        // A null item is rejected before its origin is read; the origin is cast to ITeamRepository
        // to pick the repository the operand belongs to.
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
        return "remove"; //$NON-NLS-1$
    }

}
