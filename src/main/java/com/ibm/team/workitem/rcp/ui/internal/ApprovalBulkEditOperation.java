/*
 * Applies the approval edits recorded in a shared ApprovalInfoSet to one work item's working copy.
 * apply fetches the changes stored under the item's id and first deletes the descriptors marked
 * removed, along with their approvals. For each remaining change it finds the existing descriptor
 * whose type and name match the change's original, or creates a new one. It then sets the name,
 * type, due date and approver list. Approvers are compared by item id, not by handle object, so
 * two handles for the same contributor count as one.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IApprovals;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.ui.internal.ApprovalInfoSet.ApproverInfo;
import com.ibm.team.workitem.rcp.ui.internal.ApprovalInfoSet.DescriptorInfo;
import com.ibm.team.workitem.rcp.ui.internal.ApprovalInfoSet.DueDateInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ApprovalBulkEditOperation implements IBulkEditOperation {

    private ApprovalInfoSet fInfoSet;
    private IAttribute      fAttribute;

    public ApprovalBulkEditOperation(IAttribute attribute, ApprovalInfoSet infoSet) {
        fAttribute = attribute;
        fInfoSet = infoSet;
    }

    public IStatus apply(WorkItemWorkingCopy workingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
        IWorkItem workItem = workingCopy.getWorkItem();

        // A null or empty set means nothing was recorded for this work item id, which is reported
        // as OK with an info message rather than as a failure.
        Set<DescriptorInfo> changes = fInfoSet.getChanges(workItem.getId());
        if (changes == null || changes.isEmpty()) {
            return new WorkItemChangeStatus(workItem, IStatus.OK, Messages.ApprovalBulkEditOperation_NO_CHANGES_INFO_STATUS);
        }

        // Handle any explicitly removed approval descriptors
        changes = handleRemovedApprovals(workItem, changes);

        // Handle modification of approval descriptors
        for (DescriptorInfo change : changes) {
            // A change with no original (a newly added descriptor) never matches, so a fresh
            // descriptor is created for it.
            IApprovalDescriptor descriptor = getExistingDescriptor(workItem, change);
            if (descriptor == null) {
                descriptor = createDescriptor(workItem, change.getType().getIdentifier(), change.getName());
            } else {
                // An existing descriptor is updated in place, so its current approvals survive for
                // reconcileApprovers to adjust.
                descriptor.setName(change.getName());
                descriptor.setTypeIdentifier(change.getType().getIdentifier());
            }

            // Reconcile due date
            DueDateInfo dueDate = change.getDueDate(workItem.getId());
            if (dueDate != null) {
                descriptor.setDueDate(dueDate.getTimestamp());
            } else {
                // A change without a due date clears any previous due date instead of leaving it
                // as it was.
                descriptor.setDueDate(null);
            }

            // Reconcile approvers
            reconcileApprovers(workItem, descriptor, change);
        }

        return new WorkItemChangeStatus(workItem, Status.OK_STATUS);
    }

    private IApprovalDescriptor createDescriptor(IWorkItem workItem, String typeId, String name) {
        IApprovalDescriptor desc = workItem.getApprovals().createDescriptor(typeId, name);
        workItem.getApprovals().add(desc);
        return desc;
    }

    /**
     * Matching uses only the type identifier and name of the change's original. If several
     * existing descriptors share both, the first in list order wins.
     */
    private IApprovalDescriptor getExistingDescriptor(IWorkItem workItem, DescriptorInfo change) {
        if (change.getOriginal() != null) {
            List<IApprovalDescriptor> existingList = workItem.getApprovals().getDescriptors();
            for (IApprovalDescriptor existing : existingList) {
                if (areEquivalent(existing, change.getOriginal())) {
                    return existing;
                }
            }
        }

        return null;
    }

    private Set<DescriptorInfo> handleRemovedApprovals(IWorkItem workItem, Set<DescriptorInfo> changes) {
        // Working on a copy lets removed changes be filtered out while the original set is being
        // iterated.
        Set<DescriptorInfo> changesWithoutRemovals = new HashSet<ApprovalInfoSet.DescriptorInfo>(changes);

        for (DescriptorInfo change : changes) {
            if (change.isRemoved()) {
                // When no existing descriptor matches, nothing is deleted. The change is still
                // dropped, so apply will not create a descriptor for it.
                IApprovalDescriptor descriptor = getExistingDescriptor(workItem, change);
                if (descriptor != null) {
                    IApprovals approvalsObj = workItem.getApprovals();

                    // Delete all child approval objects (approvals)
                    List<IApproval> approvals = approvalsObj.getContents(descriptor);
                    // All approvals under the descriptor are deleted first, and then the
                    // descriptor itself.
                    for (IApproval approval : approvals) {
                        approvalsObj.remove(approval);
                    }

                    // Remove the parent approval object (approval descriptor)
                    approvalsObj.remove(descriptor);
                }

                // Remove the change record from the change set
                changesWithoutRemovals.remove(change);
            }
        }

        return changesWithoutRemovals;
    }

    private void reconcileApprovers(IWorkItem workItem, IApprovalDescriptor descriptor, DescriptorInfo change) {
        List<IApproval> approvals = workItem.getApprovals().getContents(descriptor);
        // Keys are the approver handles of the descriptor's current approvals.
        Map<IContributorHandle, IApproval> existing = extractContributorHandlesFromApprovals(approvals);

        Set<IContributorHandle> changed = extractContributorHandlesFromChange(change, workItem.getId());

        // Combine the contributor handles from the original and the change.
        // We combine them by reducing them by ItemId.
        Set<IContributorHandle> combined = combine(new HashSet<IContributorHandle>(existing.keySet()), changed);

        // Example: existing {A,B} and changed {B,C} give combined {A,B,C}. A's approval is
        // removed, C gets a new approval, and B's approval is left untouched because it appears in
        // both lists.
        for (IContributorHandle contrib : combined) {
            // combine iterates the existing handles first, so in this branch contrib is always an
            // existing key and existing.get finds its approval.
            if (contains(existing.keySet(), contrib) && !contains(changed, contrib)) {
                // The approver appears in the original list, but not in the new list.
                // Remove the approver.
                workItem.getApprovals().remove(existing.get(contrib));
            } else if (!contains(existing.keySet(), contrib) && contains(changed, contrib)) {
                // The approver does not appear in the original list, but does in the new list
                // Add the approver.
                IApproval approval = workItem.getApprovals().createApproval(descriptor, contrib);
                workItem.getApprovals().add(approval);
            }
        }
    }

    /**
     * Deduplicates by item id and keeps the first handle seen, taking s1 before s2. A plain set
     * union could keep two different handle objects for the same contributor.
     */
    private Set<IContributorHandle> combine(Set<IContributorHandle> s1, Set<IContributorHandle> s2) {
        List<Set<IContributorHandle>> sets = new ArrayList<Set<IContributorHandle>>();
        sets.add(s1);
        sets.add(s2);

        Set<IContributorHandle> result = new HashSet<IContributorHandle>();
        Set<UUID> uuids = new HashSet<UUID>();

        for (Set<IContributorHandle> set : sets) {
            for (IContributorHandle handle : set) {
                if (!uuids.contains(handle.getItemId())) {
                    uuids.add(handle.getItemId());
                    result.add(handle);
                }
            }
        }

        return result;
    }

    private boolean contains(Set<IContributorHandle> set, IContributorHandle contrib) {
        for (IContributorHandle curr : set) {
            // Linear scan by item id, because handles from different sources may not compare equal
            // as objects.
            if (curr.sameItemId(contrib)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Descriptors are treated as equivalent on type identifier and name alone; due dates and
     * approvers are ignored.
     */
    private boolean areEquivalent(IApprovalDescriptor d1, IApprovalDescriptor d2) {
        if (d1.getTypeIdentifier().equals(d2.getTypeIdentifier()) && d1.getName().equals(d2.getName())) {
            return true;
        } else {
            return false;
        }

    }

    private Map<IContributorHandle, IApproval> extractContributorHandlesFromApprovals(Collection<IApproval> approvals) {
        Map<IContributorHandle, IApproval> result = new HashMap<IContributorHandle, IApproval>();
        for (IApproval approval : approvals) {
            // Approvals whose approver handles are equal overwrite each other, so only the last
            // one is kept in the map.
            result.put(approval.getApprover(), approval);
        }
        return result;
    }

    private Set<IContributorHandle> extractContributorHandlesFromChange(DescriptorInfo change, int id) {
        // The id selects this work item's approvers within the change.
        Set<ApproverInfo> approvers = change.getApprovers(id);
        Set<IContributorHandle> result = new HashSet<IContributorHandle>();

        for (ApproverInfo approver : approvers) {
            result.add(approver.getContributorHandle());
        }

        return result;
    }

    public String[] getProperties() {
        // The attribute's type is reported as the single property this operation touches.
        return new String[] { fAttribute.getAttributeType() };
    }

    public boolean hasChanges() {
        // The answer comes from the whole shared info set, not from any single work item.
        return fInfoSet.hasChanged();
    }

}
