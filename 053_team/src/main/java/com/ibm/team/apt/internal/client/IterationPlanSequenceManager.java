package com.ibm.team.apt.internal.client;

import com.ibm.team.repository.common.IContributorHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Sequence manager that works on the plan items listed in a plan.
 */
public class IterationPlanSequenceManager extends ItemSequenceManager {

    private final IContributorHandle fOwner;

    /**
     * Creates an instance.
     * @param plan the plan to manage
     */
    public IterationPlanSequenceManager(ResolvedIterationPlan plan, IContributorHandle contributor) {
        super(plan);
        fOwner = contributor;
    }

    @Override
    protected Collection<PlanItem> fetchPlanItems() {
        List<PlanItem> result = new ArrayList<PlanItem>();
        for (PlanItem planItem: getPlan().getAllPlanItems()) {
            // Only plan items whose owner has the same item id as the manager's contributor are
            // sequenced; the plan's other items are skipped. A null contributor makes this throw.
            if (fOwner.sameItemId(planItem.getOwner())) {
                result.add(planItem);
            }
        }
        return result;
    }

    @Override
    public IContributorHandle getOwner() {
        return fOwner;
    }

    @Override
    protected ResolvedIterationPlan getPlan() {
        // The cast holds because the constructor only accepts a ResolvedIterationPlan.
        return (ResolvedIterationPlan) super.getPlan();
    }

    /**
     * {@inheritDoc}
     * <p>
     * Implementation returns the owner's absences from the plan.
     * </p>
     */
    @Override
    protected Collection<OutOfOfficeItem> fetchAbsences() {
        return getPlan().getAbsences(getOwner());
    }
}
