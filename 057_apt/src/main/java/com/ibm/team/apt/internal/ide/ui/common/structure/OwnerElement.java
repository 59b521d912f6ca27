/*
 * Represents a group folder for one contributor in a plan outline. Its sort category is fixed in
 * the constructor: the plan's null owner is "unassigned", a member contributor of an iteration
 * plan is "team member", and anyone else is "other". compareTo puts team members first, then
 * others, then unassigned, and uses the superclass order within a category. Dropping a plan item
 * on the group sets that item's owner to this contributor.
 */
package com.ibm.team.apt.internal.ide.ui.common.structure;

import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.ResolvedIterationPlan;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import org.eclipse.core.runtime.IProgressMonitor;

public class OwnerElement extends AbstractItemElement {

    private final IContributor fOwner;
    /**
     * These values are used directly as sort keys, and lower values sort first.
     */
    private static final int CATEGORY_TEAMMEMBER = 0;
    private static final int CATEGORY_OTHER = 1;
    private static final int CATEGORY_UNASSIGNED = 2;
    private final int fCategory;

    public OwnerElement(ResolvedPlan plan, IContributor owner) {
        super(owner.getItemHandle());
        fOwner = owner;

        int category = CATEGORY_OTHER;
        if (fOwner.sameItemId(plan.getNullOwner())) {
            category = CATEGORY_UNASSIGNED;
        } else if (plan instanceof ResolvedIterationPlan) {
            ResolvedIterationPlan iterationPlan = (ResolvedIterationPlan) plan;
            if (iterationPlan.getMemberContributors().contains(fOwner)) {
                category = CATEGORY_TEAMMEMBER;
            }
        }
        fCategory = category;
    }

    public IContributor getOwner() {
        return fOwner;
    }

    @Override
    public String getId() {
        return fOwner.getItemId().getUuidValue();
    }

    @Override
    public String getLabel() {
        return fOwner.getName();
    }

    @Override
    public boolean adopt(PlanElement toAdopt, IViewEntry<? extends GroupElement> targetEntry, IProgressMonitor monitor) {
        // Only plan items have an owner; any other element is refused with false and left
        // unchanged.
        if(!(toAdopt instanceof PlanItem)) {
            return false;
        }
        
        ((PlanItem)toAdopt).setOwner(fOwner);
        return true;
    }
    
    @Override
    public int compareTo(GroupElement o) {
        if(o instanceof OwnerElement) {
            OwnerElement other = (OwnerElement)o;
            if(fCategory != other.fCategory) {
                // The categories range from 0 to 2, so the difference cannot overflow. For
                // example, team member (0) against unassigned (2) gives -2.
                return fCategory - other.fCategory;
            }
        }
        
        // Reached for non-owner groups and for owners in the same category.
        return super.compareTo(o);
    }
}
