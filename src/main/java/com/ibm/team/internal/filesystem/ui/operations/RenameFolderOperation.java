/*
 * Renames one folder on the server. rename checks the new name and stores it together with the
 * single operand. serviceCall later sends that name for the one queued container and applies the
 * returned container updates to the local item manager.
 */
package com.ibm.team.internal.filesystem.ui.operations;

import com.ibm.team.containers.common.IItemContainer;
import com.ibm.team.containers.common.IItemContainerHandle;
import com.ibm.team.containers.common.IItemContainerResponse;
import com.ibm.team.containers.common.IItemContainerService;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Operation to rename a folder online
 * Standalone use only
 */
public class RenameFolderOperation extends AbstractFolderOperation {

    private String newName;

    public RenameFolderOperation() {}
    
    public void rename(IItemContainer handle, String newName) {
        // Rejects a missing handle, a null or empty name, and a name equal to the current one. In
        // those cases nothing is queued.
        if (handle == null || newName == null || newName.isEmpty() || newName.equals(handle.getName()))
            throw new IllegalArgumentException();
        // Only one rename per operation: a second rename call, or one after other operands were
        // added, throws.
        if (!toAdd.isEmpty())
            throw new IllegalStateException();
        // The folder's own owner is used, and no parent is passed.
        addOperand((ITeamRepository) handle.getOrigin(), handle.getOwner(), null, handle);
        this.newName = newName;
    }

    @Override
    protected void serviceCall(IItemContainerService service, 
            final ITeamRepository repo, IItemHandle owner, 
            IItemContainerHandle parent, Collection<Object> values, 
            IProgressMonitor monitor) throws TeamRepositoryException {
        // Expects exactly the one operand queued by rename, and that operand must be a container
        // handle; anything else throws before the service is called.
        if (values.size() != 1)
            throw new IllegalStateException();
        Object container = values.iterator().next();
        if (!(container instanceof IItemContainerHandle))
            throw new IllegalStateException();
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        IItemContainerResponse response = service.renameContainer((IItemContainerHandle) container, newName, 0);
        repo.itemManager().applyItemUpdates(response.getModifiedContainers());
        progress.done();
    }

    @Override
    protected String getOperationName() {
        return Messages.RenameFolderOperation_OperationName;
    }

    @Override
    protected String getOperationShortId() {
        return "rename"; //$NON-NLS-1$
    }
}
