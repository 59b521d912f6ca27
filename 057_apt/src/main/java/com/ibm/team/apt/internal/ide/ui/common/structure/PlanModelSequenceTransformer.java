package com.ibm.team.apt.internal.ide.ui.common.structure;

import com.ibm.team.apt.internal.client.IPlanElementDelta;
import com.ibm.team.apt.internal.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.internal.client.IScheduleItem;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.common.Timespan;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Base transformer for plan structures which place schedule items directly as model elements,
 * without creating intermediate container elements, and assign them to time spans.
 */
public abstract class PlanModelSequenceTransformer extends AbstractJavaPlanModelTransformer {

    private TimeSpanFactory fTimeSpanFactory;

    public PlanModelSequenceTransformer(TimeSpanFactory timeSpanFactory, Collection<IPlanningAttributeIdentifier> structureAttributes) {
    	super(structureAttributes);
    	fTimeSpanFactory = timeSpanFactory;
    }

    /**
     * Expiry time of the current time spans, as reported by the factory.
     */
    public Date getTimeSpanExpiration() {
    	return fTimeSpanFactory.getExpiryTime();
    }

	/**
	 * Time spans are recomputed from the plan's reference time before the base refresh runs, so
	 * the refresh works against spans for the current reference time. This step is skipped when no
	 * plan is set.
	 */
	protected void onBeginRefresh() {
	    ResolvedPlan plan = getPlan();
	    if (plan != null) {
	        fTimeSpanFactory.updateTimespans(plan.getReferenceTime());
	    }
	    super.onBeginRefresh();
	}

    /**
     * Only schedule items become model elements.
     */
    @Override
    protected boolean isElementIncluded(PlanElement element) {
        return element instanceof IScheduleItem;
    }

    @Override
    protected List<PlanElement> doTransformElementPath(GroupElement[] groupPath, List<ElementInfo> elementInfoPath) {
        // no intermediary model elements above plan items, since we introduce the IScheduled as model items directly
        return Collections.emptyList();
    }

    @Override
    protected boolean doProcessPlanChanged(IPlanElementDelta delta, final IViewModelUpdater updateAccessor) {
        // A resource planning change triggers a full refresh that keeps the viewer's UI state, and
        // the base delta handling is not run.
        if (delta.affectsAttribute(ResolvedPlan.RESOURCE_PLANNING)) {
            // refresh the viewer while preserving its UI state
            getViewModel().viewerPreservingRefresh();
            return false;
        }
        return super.doProcessPlanChanged(delta, updateAccessor);
    }

    /**
     * An unresolved span that starts before the plan reference time is clipped to start at it and
     * keeps its end. For example, a span from two days before the reference time to one day after
     * becomes reference time to one day after. Resolved items and null spans reach the factory
     * unchanged. A plan must be set when an unresolved span is given.
     */
    protected TimeSpanDefinition findTimeSpan(Timespan scheduledTime, boolean isResolved) {
        if (!isResolved && scheduledTime != null) {
            Date planReferenceTime = getPlan().getReferenceTime();
            if (scheduledTime.getStart().before(planReferenceTime)) {
                // Move the scheduledTime inside of the plan reference time
	            scheduledTime = new Timespan(planReferenceTime, scheduledTime.getEnd());
            }
        }
	    return fTimeSpanFactory.findTimeSpan(scheduledTime, isResolved);
    }

}
