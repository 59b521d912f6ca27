/*
 * Provides the grid action bound to one contributor row of the allocation view. The constructor
 * reads the row's contributor element and the model's root input, and derives an action id from
 * the contributor's identifier. When run, handle asks the browser user to confirm, then in one
 * model update deletes the contributor from the root element and removes its row entry from the
 * grid.
 */
package com.ibm.team.tpt.web.ui.allocation.internal.tab.actions;

import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.web.ui.internal.view.plan.actions.Action;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.tpt.web.ui.allocation.internal.AllocationUtils;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.AllocationElement;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.AllocationRootElement;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.ContributorElement;
import com.ibm.team.tpt.web.ui.internal.TPTImagePool;

import java.util.List;

/**
 * Action to remove user contributor from the grid. It also removes User from the plan.
 *
 */

public class RemoveUserAction extends Action{
    
    /**
     * Built once in the constructor, so each contributor row gets its own action id; a contributor
     * identifier "u1" gives "delete.allocation.u1".
     */
    private final String fID;
    private final IViewEntry< ? extends IMappable> fContributorViewEntry;
    /**
     * Captured at construction and used later by handle, so the action acts on the element the row
     * held when the action was created.
     */
    private ContributorElement fContributorElement ;
    private AllocationRootElement fRootElement;

  
    /**
     * Precondition: the entry is non-null, its element is a ContributorElement and its model's
     * input is an AllocationRootElement, otherwise a cast throws ClassCastException. The assert
     * only runs with assertions enabled; without them a null entry fails on the next line with
     * NullPointerException.
     */
    public RemoveUserAction(IViewEntry<? extends IMappable> contributorViewEntry) {
    	this.fContributorViewEntry = contributorViewEntry;
    	assert(this.fContributorViewEntry != null);
    	this.fContributorElement = (ContributorElement) fContributorViewEntry.getElement();
    	this.fRootElement = (AllocationRootElement) fContributorViewEntry.getModel().getInput();
        fID = ("delete.allocation." + this.fContributorElement.getIdentifier());
    }
    
    @Override
    public String getIconUrl() { return TPTImagePool.REMOVE_USER.toUri(); }
    
    @Override
    public String getId() { return fID; }
    
    @Override
    public String getName() { return "Remove user from plan"; }
    
    /**
     * Always reports the action as available, whatever the contributor's state.
     */
    @Override
    public boolean canHandle() {
    	return true;
    }
    
    @Override
    public void handle(){

    	// Cancelling the browser dialog returns before any change, so nothing is deleted.
    	if(!BrowserEnvironment.window.confirm("Removing the user from the current plan will also remove the user from the project area. Do you want to remove the user?")){
    		return;
    	}
    	
    	// Both the data deletion and the grid row removal run inside the same update function
    	// passed to updateModel; the contributor element is returned as the function's result.
    	fContributorViewEntry.getModel().updateModel(new IViewModelUpdateFunction<ContributorElement, RuntimeException>(){

			@Override
			public ContributorElement run(IViewModelUpdater updateAccessor) throws RuntimeException {
				
				// The contributor is removed from the root element first, then its view entry is
				// removed through the updater.
				fRootElement.deleteContributor(fContributorElement);
				updateAccessor.removeEntry(fContributorViewEntry);							
				return fContributorElement;
			}					
    	});    	
    	
    }
    
    /**
     * Removes the contributor's child entries from the grid and deletes their already saved allocations.
     */
    private void removeAllChildren() {
        fContributorViewEntry.getModel().updateModel(new IViewModelUpdateFunction<ContributorElement, RuntimeException>() {
            
            @Override
			public ContributorElement run(IViewModelUpdater updateAccessor) throws RuntimeException {
                List<IViewEntry< ?  >> contributorChildren = updateAccessor.getChildren(fContributorViewEntry);
                if (contributorChildren == null || contributorChildren.size() == 0)
                    return fContributorElement;
                
                for (IViewEntry< ?> contributorChild : contributorChildren) {
                	
                	if(contributorChild.getElement() instanceof AllocationElement){
                		
                		AllocationUtils.removeAllocationChildren(updateAccessor, contributorChild);
                		
                		AllocationElement contribChild = (AllocationElement)contributorChild.getElement();
                		if(!contribChild.isNewItem()){
                			fRootElement.deleteAllocation(contribChild);
                		}
                	}
                	
                    updateAccessor.removeEntry(contributorChild);
                }
                return fContributorElement;
            }
            
        });
    }
}
