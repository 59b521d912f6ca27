package com.ibm.rqm.common;

import com.ibm.rqm.deployment.model.QualityApproval;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.workitem.common.internal.model.Approval;
import com.ibm.team.workitem.common.internal.model.ApprovalDescriptor;
import com.ibm.team.workitem.common.internal.model.ModelFactory;
import com.ibm.team.workitem.common.internal.model.impl.ApprovalDescriptorImpl;
import com.ibm.team.workitem.common.internal.model.impl.ApprovalImpl;
import com.ibm.team.workitem.common.internal.util.Utils;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IApprovalState;
import com.ibm.team.workitem.common.model.IApprovals;
import com.ibm.team.workitem.common.model.WorkItemApprovals;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation of the IApprovals model element API for Quality Approvals
 */
public class Approvals implements IApprovals{

    /**
     * All reads and writes go straight to this item's live approval and descriptor lists; this
     * class keeps no copy of them apart from fMaxId.
     */
    private QualityApproval         approvalItem;

    // Max descriptor ID existing in this work item
    private int                     fMaxId = -1;

    public Approvals(QualityApproval approvalItem)
    {
        this.approvalItem = approvalItem;   
        // Seeds fMaxId from the descriptors already present so createDescriptor never reuses an
        // id; with no descriptors it stays -1 and the first new id is 0.
        updateMaxId();
    }
    /**
     * see {@link IApprovals#getContents()}
     */
    @Override
    public List<IApproval> getContents() 
    {
        List<IApproval> internalApprovals = approvalItem.getInternalApprovals();
        
        // Returned as a new list, so callers can change it without touching the item's approval
        // list.
        return new ArrayList<IApproval>( internalApprovals);
    }

    /**
     * see {@link IApprovals#getDescriptors()}
     */
    @Override
    public List<IApprovalDescriptor> getDescriptors() 
    {
        List<ApprovalDescriptor> internalDescriptors = approvalItem.getInternalApprovalDescriptors();
        return new ArrayList<IApprovalDescriptor>(internalDescriptors);
    }

   
    
    /**
     * see {@link IApprovals#getContents(com.ibm.team.workitem.common.model.IApprovalDescriptor)}
     */	
    @Override
    public List<IApproval> getContents(IApprovalDescriptor descriptor) 
    {
        List<IApproval> approvals = new ArrayList<IApproval>();
        List<IApproval> allApprovals = approvalItem.getInternalApprovals();
        
        for (IApproval approval : allApprovals) {
            // A null descriptor matches approvals whose descriptor lookup gives null, which
            // happens when the approval has no container.
            if (sameDescriptor(getDescriptor(approval), descriptor)) {
                approvals.add(approval);
            }
        }
        
        return approvals;
    }

    /**
     * see {@link IApprovals#contains(com.ibm.team.workitem.common.model.IApprovalDescriptor, com.ibm.team.repository.common.IContributorHandle)}
     */
    public boolean contains(IApprovalDescriptor descriptor, IContributorHandle approver) 
    {
        List<IApproval> approvals = approvalItem.getInternalApprovals();
        
        for (IApproval approval : approvals) {
            // getDescriptor may add a "Restored" descriptor to the item as a side effect, even for
            // a read like this.
            if (sameDescriptor(getDescriptor(approval), descriptor)
                && approval.getApprover().sameItemId(approver)) {
                return true;
            }
        }
        
        return false;
    }
    /**
     * see {@link IApprovals#isClosed(com.ibm.team.workitem.common.model.IApprovalDescriptor)}
     */
    public boolean isClosed(IApprovalDescriptor descriptor)
    {
        List<IApproval> approvals = getContents(descriptor);
        // A descriptor with no approvals counts as closed.
        boolean rtn = true;

        for (IApproval approval : approvals) {
            if (WorkItemApprovals.PENDING_STATE.getIdentifier().equals(approval.getStateIdentifier())) {
                rtn = false;
                break;
            }
        }

        return rtn;
    }
    /**
     * see {@link IApprovals#isClosed(com.ibm.team.workitem.common.model.IApproval)}
     */
    public boolean isClosed(IApproval approval)
    {
        // Any state other than pending, approved or rejected alike, counts as closed.
        return !WorkItemApprovals.PENDING_STATE.getIdentifier().equals(approval.getStateIdentifier());  
    }
    /**
     * see {@link IApprovals#getCumulativeState(com.ibm.team.workitem.common.model.IApprovalDescriptor)}
     */
    public IApprovalState getCumulativeState(IApprovalDescriptor descriptor)
    {
        // Reads the stored cumulative state; it is only recomputed by add and remove of approvals.
        return WorkItemApprovals.getState(descriptor.getCumulativeStateIdentifier());
    }

    /**
     * internal use by {@link IApprovals#createDescriptor(String, String)}
     */
	public void add(IApprovalDescriptor descriptor)
	{
	    // Checked so that adding the same descriptor twice leaves a single entry.
	    if (!(approvalItem.getInternalApprovalDescriptors().contains(descriptor))) {
	        approvalItem.getInternalApprovalDescriptors().add(descriptor);
	    }
	}

    /**
     * Removes the descriptor together with all of its approvals.
     */
    public boolean remove(IApprovalDescriptor descriptor)
    {
        // delete the approval items in the work item
        List<IApproval> approvals = getContents(descriptor);
        // getContents returns a new list, so removing from the item's list inside this loop does
        // not disturb the iteration; each removal recomputes the cumulative state.
        for (IApproval approval : approvals) {
            remove(approval);            
        }
        
        // delete the descriptor item in the work item
        return approvalItem.getInternalApprovalDescriptors().remove(descriptor);
    }

    /**
     * Adds the approval to its descriptor and updates the descriptor's cumulative state.
     */
	public void add(IApproval approval)
	{
	    ApprovalDescriptor descriptor = null;
        List<ApprovalDescriptor> descriptors = approvalItem.getInternalApprovalDescriptors();
        for (ApprovalDescriptor approvalDescriptor : descriptors) {
            // Descriptors are matched by their int id, not by object identity.
            if (((Approval) approval).getDescriptorId() == approvalDescriptor.getId()) {
                descriptor = approvalDescriptor;
                break;
            }
        }
    	if (descriptor == null) {
    		throw new IllegalArgumentException("Approval descriptor with id "+ ((Approval) approval).getDescriptorId() + " not found");
    	}

        // An approver may hold at most one approval per descriptor; a second one is refused before
        // anything is changed.
        List<IApproval> descriptorApprovals = approvalItem.getApprovals().getContents(descriptor);
        for (IApproval existingApproval : descriptorApprovals) {
            if (existingApproval.getApprover().sameItemId(approval.getApprover())) {
                //Can't add approvals for same approver to the same descriptor
                throw new IllegalArgumentException("Approval descriptor already has an approval with the same approver");
            }
        }
        // Added before the update so the recomputed cumulative state includes this approval.
        approvalItem.getInternalApprovals().add(approval);
        
		updateCumulativeState((ApprovalDescriptorImpl)descriptor);
	}

    /**
     * Removes the approval and updates the cumulative state of its descriptor.
     * @return True if the approval was removed and the cumulative state changed.
     */
    public boolean remove(IApproval approval)
    {
        // Looked up before removal, because getDescriptor finds the descriptor through the
        // approval's container, and the removal detaches it.
        ApprovalDescriptorImpl descriptor = (ApprovalDescriptorImpl) getDescriptor(approval);
        
        boolean rval = approvalItem.getInternalApprovals().remove(approval);
        
        // False when the approval was not in the list, had no descriptor, or the cumulative state
        // did not change.
        if (rval && descriptor != null)
            return updateCumulativeState(descriptor);
        
        return false;
    }

    /**
     * see {@link IApprovals#createApproval(com.ibm.team.workitem.common.model.IApprovalDescriptor, IContributorHandle)}
     */
    public IApproval createApproval(IApprovalDescriptor descriptor, IContributorHandle approver) 
    {
        // The new approval starts pending and is not attached; it only takes effect once passed to
        // add.
        Approval approval = ModelFactory.eINSTANCE.createApproval();
        Utils.initNew(approval);
        
        approval.setDescriptorId(((ApprovalDescriptor)descriptor).getId());
        approval.setApprover(approver);
        approval.setStateIdentifier(WorkItemApprovals.PENDING_STATE.getIdentifier());

        return  approval;
    }
    /**
     * see {@link IApprovals#createDescriptor(String, String)}
     */
    public IApprovalDescriptor createDescriptor(String typeIdentifier, String name)
    {
        ApprovalDescriptor descriptor = ModelFactory.eINSTANCE.createApprovalDescriptor();
        Utils.initNew(descriptor);
        
        // Rescanned first, since descriptors may have been added since construction, for example
        // restored ones. Ids 0 and 3 present gives the new id 4.
        updateMaxId();
        ++fMaxId;
        descriptor.setId(fMaxId);
        descriptor.setTypeIdentifier(typeIdentifier);
        descriptor.setName(name);
        descriptor.setCumulativeStateIdentifier(WorkItemApprovals.PENDING_STATE.getIdentifier());
        
        add(descriptor);
        
        return descriptor;
    }
    /**
     * Do the two IApprovalDescriptors object represent the same entity.
     */
    private boolean sameDescriptor(IApprovalDescriptor d1, IApprovalDescriptor d2)
    {
        // Two nulls are equal; one null and one non-null are not.
        if (d1 != null && d2 != null) {
            //Descriptors are compared by id
            if (((ApprovalDescriptor)d1).getId() == ((ApprovalDescriptor)d2).getId())
                return true;
            else
                return false;
        }
        else {
            //Null descriptors
            if (d1 == d2)
                return true;
            else
                return false;
        }
    }
    /**
     * Update the internal tracker to keep track of the max ID used for Descriptors in this work item
     */
    private void updateMaxId()
    {
        List<ApprovalDescriptor> descriptors = approvalItem.getInternalApprovalDescriptors();
        
        for (ApprovalDescriptor descriptor : descriptors) {
            // fMaxId only ever grows; removing a descriptor does not lower it.
            if (fMaxId < (descriptor).getId()) {
                fMaxId = (descriptor).getId();
            }
        }
    }

    /**
     * Internal use only. Update the cumulative state attribute
     * @param descriptor. Descriptor to update.
     * @return True if an update was needed.
     */
    public static boolean updateCumulativeState(ApprovalDescriptorImpl descriptor) 
    {
        // Compute the effective state of all the approvals that match the
        // descriptor. Rejected is reported even if just a single reject is found.
        // Pending is reported if no rejects are found and the set contain one or
        // more pending states. Approved only if there are approvals and every one
        // is approved.
        boolean rval = false;
        
        String initialState = descriptor.getCumulativeStateIdentifier();
        // The descriptor must be contained in a quality approval, otherwise this cast fails.
        IQualityApproval workItem = (IQualityApproval) descriptor.eContainer();
        List<IApproval> approvals = workItem.getApprovals().getContents(descriptor);
        IApprovalState computedState = WorkItemApprovals.PENDING_STATE;
        // No approvals means pending. Otherwise approved, pending and approved gives pending, and
        // any rejected gives rejected regardless of order.
        if (!approvals.isEmpty()) {
            computedState = WorkItemApprovals.APPROVED_STATE; 
            for (IApproval approval : approvals) {
                if (WorkItemApprovals.REJECTED_STATE.getIdentifier().equals(approval.getStateIdentifier())) {
                    computedState = WorkItemApprovals.REJECTED_STATE;
                    break;
                }
                else if (WorkItemApprovals.PENDING_STATE.getIdentifier().equals(approval.getStateIdentifier())) {
                    computedState = WorkItemApprovals.PENDING_STATE;
                }
            }
        }
        // Only writes when the value differs, so the return value tells callers whether anything
        // changed.
        if (!initialState.equals(computedState.getIdentifier())) {
            descriptor.setCumulativeStateIdentifier(computedState.getIdentifier());
            rval = true;
        }
        
        return rval;
    }
    /**
     * Utility function to find the descriptor for a given approval.
     * Note that this returns a non-null result when there is a consistency error in the 
     * approval model, that is when the descriptor for the approval can't be found
     */
    public static IApprovalDescriptor getDescriptor(IApproval approval) 
    {
    	ApprovalImpl approvalImpl = (ApprovalImpl) approval;
        QualityApproval workItem = (QualityApproval) approvalImpl.eContainer();
        // A detached approval has no descriptor.
        if (workItem == null) {
        	return null;
        }
        List<ApprovalDescriptor> descriptors = workItem.getInternalApprovalDescriptors();

        for (ApprovalDescriptor descriptor : descriptors) {
            if (approvalImpl.getDescriptorId() == ((ApprovalDescriptor)descriptor).getId()) {
                return descriptor;
            }
        }
        
        // if we are in this case it means we have received approvals with missing descriptor
        // workaround issue by adding a descriptor.
    	ApprovalDescriptor descriptor  = ModelFactory.eINSTANCE.createApprovalDescriptor();
        Utils.initNew(descriptor);
        // The restored descriptor reuses the approval's id so later lookups find it and do not add
        // another one.
        descriptor.setId(approvalImpl.getDescriptorId());
        descriptor.setTypeIdentifier(WorkItemApprovals.APPROVAL_TYPE.getIdentifier());
        descriptor.setName("Restored");
        descriptor.setCumulativeStateIdentifier(WorkItemApprovals.PENDING_STATE.getIdentifier());     
        
        workItem.getInternalApprovalDescriptors().add(descriptor);

        return descriptor;
    }




}
