/*
 * Derives, for each plan item, an effective plan duration from its corrected and original
 * estimates, time spent and resolved flag. initialize computes the value for every element and
 * then completes the future. onChange recomputes it and reports the old and new values to the
 * delta builder. setValue never defines this attribute itself; it writes the entered duration to
 * time spent for resolved items, and otherwise to the original or corrected estimate.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeListener;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.planning.IPlanDuration;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.workitem.IDuration;
import com.ibm.team.apt.shared.client.internal.duration.PlanDuration;

public class EffectiveDurationAttribute extends SharedPlanningAttribute<IPlanDuration> implements IPlanningAttributeListener {

    
    public EffectiveDurationAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient, IPlanContext context) {
        super(description, planningClient, context);
    }

    /**
     * The attributes that computeValue reads, plus ITEM_TYPE, because the result also depends on
     * whether the work item type is top level.
     */
    public IPlanningAttributeIdentifier[] getDependentAttributes() {
        return new IPlanningAttributeIdentifier[] { IPlanItem.CORRECTED_ESTIMATE, 
                                                    IPlanItem.ORIGINAL_ESTIMATE,
                                                    IPlanItem.TIMESPENT,
                                                    IPlanItem.RESOLVED,
                                                    IPlanItem.ITEM_TYPE
                                                    };
    }

    @Override
    public void initialize(IPlanModel planModel, IPlanElement[] planElements, IFuture<Void, Object> future, Flag... flags) {
        for (IPlanElement planElement : planElements) {
            // Defined without a delta builder, so initialization reports no changes.
            planElement.define(this, computeValue(planElement));
        }
        future.callback(null);
    }

    @Override
    public void setValue(IPlanElement planElement, IPlanDuration value) {
        // The cast is unboxed directly, so the element must carry a non-null RESOLVED value.
        boolean resolved = (Boolean)planElement.getAttributeValue(IPlanItem.RESOLVED);
        if (resolved) {
            // For a resolved item, the entered duration is taken as time spent and neither
            // estimate is touched.
            planElement.setAttributeValue(IPlanItem.TIMESPENT, value);
        } else {
            if(!value.isSpecified()) {
                //To unspecify the duration we need to do it unconditionally
                planElement.setAttributeValue(IPlanItem.ORIGINAL_ESTIMATE, value);
                planElement.setAttributeValue(IPlanItem.CORRECTED_ESTIMATE, value);
            } else {
                // A specified value goes to the corrected estimate only once an original estimate
                // exists; otherwise it becomes the original estimate. For example, with no
                // original estimate, entering 4h sets ORIGINAL_ESTIMATE to 4h. Entering 6h
                // afterwards sets CORRECTED_ESTIMATE to 6h and keeps the 4h original.
                IDuration estimate = (IDuration)planElement.getAttributeValue(IPlanItem.ORIGINAL_ESTIMATE);
                if(estimate != null && estimate.isSpecified()) {
                    planElement.setAttributeValue(IPlanItem.CORRECTED_ESTIMATE, value);
                } else {
                    planElement.setAttributeValue(IPlanItem.ORIGINAL_ESTIMATE, value);
                }
            }
        }
    }
    
    @Override
    public void onChange(IPlanModelDeltaBuilder deltaBuilder, IPlanElementDelta delta) {
        IPlanElement planElement = delta.getPlanElement();
        IDuration duration = computeValue(planElement);
        // define returns the previous value, which is passed to the delta builder along with the
        // recomputed one.
        Object oldValue = planElement.define(this, duration);
        deltaBuilder.changed(planElement, this, oldValue, duration);
    }
    
    protected IPlanDuration computeValue(IPlanElement planElement) {
        IPlanItem planItem = (IPlanItem) planElement.getAdapter(IPlanItem.class);
        // Elements that do not adapt to a plan item, and items of a top-level work item type, get
        // an unspecified duration instead of one built from their estimates.
        if(planItem == null) {
            return PlanDuration.UNSPECIFIED;
        }
        if(planItem.getWorkItemType().isTopLevel()) {
            return PlanDuration.UNSPECIFIED;
        }
        // These lines require the corrected estimate, original estimate, time spent and RESOLVED
        // values all to be present on the element.
        Long totalEstimateMillis = ((IDuration)planElement.getAttributeValue(IPlanItem.CORRECTED_ESTIMATE)).getMilliseconds();
        Long originalEstimateMillis = ((IDuration)planElement.getAttributeValue(IPlanItem.ORIGINAL_ESTIMATE)).getMilliseconds();
        Long timespentMillis = ((IDuration)planElement.getAttributeValue(IPlanItem.TIMESPENT)).getMilliseconds();
        boolean isResolved = (Boolean)planElement.getAttributeValue(IPlanItem.RESOLVED);
        // The original estimate is passed first, then the corrected estimate (held in
        // totalEstimateMillis), time spent and resolved state.
        PlanDuration duration = new PlanDuration(originalEstimateMillis, totalEstimateMillis, timespentMillis, isResolved);
        return duration;
    }
}
