/*
 * Moves items from their current container to one shared target container. move filters out moves
 * into the item itself or into its current parent, then queues the item under a key whose parent
 * is the current container. serviceCall moves each group from that parent to the target in one
 * request. If no target was set, it fetches the owner's root container on the first call and keeps
 * it.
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

public class MoveToFolderOperation extends AbstractFolderOperation {
    
    /**
     * Shared by every group; null stands for the owner's root container, which serviceCall fetches
     * once and then keeps.
     */
    private IItemContainerHandle target;
    
    public void move(IItemHandle owner, IItemContainerHandle currentParent, IItem obj) { 
    	if(owner == null || obj == null) { 
    		throw new IllegalArgumentException();
    	}
    	// Both checks use the target as it is now, so setTarget has to be called before move; for
    	// example, with no target and a null current parent the move is skipped.
    	boolean sameItemId = obj.sameItemId(target);
		boolean sameContainerId =  target == null ? currentParent == null : target.sameItemId(currentParent);
		// Skip moves into the item itself or into its current parent
		if (!sameItemId && !sameContainerId) {
			addOperand((ITeamRepository)obj.getOrigin(),owner,currentParent,obj);
		}
    }
    
    @Override
    public void serviceCall(IItemContainerService manager, ITeamRepository repo, IItemHandle owner, IItemContainerHandle currentParent,
            Collection<Object> objToLink, IProgressMonitor monitor) throws TeamRepositoryException {
        
        // Fetching the root counts for 33 of 100 units; the remaining 67 cover the move whether or
        // not a fetch happened.
        SubMonitor progress = SubMonitor.convert(monitor,100);    
        
        if (target == null) { 
            // Once set from the first group's owner, this root stays the target for every later
            // group, including groups with a different owner.
            this.target = manager.getRootContainer("com.ibm.team.scm.container.root",owner,0); //$NON-NLS-1$
            progress.worked(33);
        }
        progress.setWorkRemaining(67);
        
        // The parent from the group key is the source container, and every item in the group moves
        // from it to the target in one request.
        IItemContainerResponse response = manager.moveChildren(currentParent,target,objToLink.toArray(new IItemHandle[objToLink.size()]),16);
        
        repo.itemManager().applyItemUpdates(response.getModifiedContainers());
        
        progress.done();
    }
    
    public void setTarget(IItemContainerHandle target) { 
        this.target = target;
    }
    
    public IItemContainerHandle getTarget() { 
        return this.target;
    }
    
    @Override
    protected String getOperationName() {
        return Messages.MoveToFolderOperation_OperationName;
    }
   
    @Override
    protected String getOperationShortId() {
        return "move"; //$NON-NLS-1$
    }

}
