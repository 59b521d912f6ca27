/*
 * Queues existing items and adds them as children of a container in batches. add derives the
 * repository from each item's origin and passes the item to the base class, which groups items by
 * repository, parent and owner. serviceCall sends each group's items to the resolved parent in one
 * request and applies the modified containers locally.
 */
package com.ibm.team.internal.filesystem.ui.operations;

import com.ibm.team.containers.common.IItemContainerHandle;
import com.ibm.team.containers.common.IItemContainerResponse;
import com.ibm.team.containers.common.IItemContainerService;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class AddToFolderOperation extends AbstractFolderOperation {
    
	public void add(IItemHandle owner, IItemContainerHandle parent, IItem obj) { 
		// An owner or a parent must be given, because a null parent is later resolved from the
		// owner's root container; the item's origin is cast to a repository, so items from
		// different repositories go into different groups.
		if(obj == null || (owner == null && parent == null)) { 
			throw new IllegalArgumentException();
		}
		addOperand((ITeamRepository)obj.getOrigin(),owner,parent,obj);
	}

	@Override
    public void serviceCall(IItemContainerService service, ITeamRepository repo, IItemHandle owner, IItemContainerHandle target,
									Collection<Object> objToLink, IProgressMonitor monitor) throws TeamRepositoryException {
		
		IProgressMonitor progress = SubMonitor.convert(monitor,100);
		
		// Every operand queued by add is an item, so the group converts to an item-handle array
		// and all of them are added to the target in one request.
		IItemContainerResponse response = service.addChildren(target,objToLink.toArray(new IItemHandle[objToLink.size()]),16);
		
		// Applying the modified containers keeps the client's copies of those containers in line
		// with the server's response.
		repo.itemManager().applyItemUpdates(response.getModifiedContainers());
		
		progress.done();
		
	}

    @Override
    protected String getOperationName() {
        return Messages.AddToFolderOperation_OperationName;
    }
   
    @Override
    protected String getOperationShortId() {
        return "add"; //$NON-NLS-1$
    }
}
