/*
 * Queues folder-creation requests through add, and when the inherited serviceCall hook runs, asks
 * the container service to create the named containers under a target and applies the returned
 * modified containers to the repository's item manager.
 */
package com.ibm.team.internal.filesystem.ui.operations;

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

public class CreateFolderOperation extends AbstractFolderOperation {

    
    /**
     * Rejects a null repository or owner and a null or empty name; parent is not checked, so null
     * passes through, and addOperand receives owner before parent.
     */
    public void add(ITeamRepository repo, IItemContainerHandle parent, IItemHandle owner, String name) {
        if (repo == null || owner == null || name == null || name.isEmpty()) {
            throw new IllegalArgumentException();
        }
        addOperand(repo,owner,parent,name);
    }

    @Override
    public void serviceCall(IItemContainerService service, ITeamRepository repo, IItemHandle owner, IItemContainerHandle target,
            Collection<Object> objToLink, IProgressMonitor monitor) throws TeamRepositoryException {
        
        IProgressMonitor progress = SubMonitor.convert(monitor,100);

        // Every element of objToLink must be a String, or toArray throws ArrayStoreException.
        IItemContainerResponse response = service.createContainers(target,owner,objToLink.toArray(new String[objToLink.size()]),0);
        
        // Applying the modified containers keeps the repository's item manager in step with the
        // server after creation.
        repo.itemManager().applyItemUpdates(response.getModifiedContainers());
        
        progress.done();

    }

    @Override
    protected String getOperationName() {
        return Messages.CreateFolderOperation_OperationName;
    }

    @Override
    protected String getOperationShortId() {
        // Fixed, untranslated identifier, unlike the localized operation name above.
        return "create"; //$NON-NLS-1$
    }
    
}
