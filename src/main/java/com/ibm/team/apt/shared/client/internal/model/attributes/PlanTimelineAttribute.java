/*
 * Supplies the timeline of the plan's iteration for plan-model elements. It declares
 * PLAN_ITERATION as its only dependent attribute, because each timeline handle is read from that
 * attribute's value on the model.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.util.TypedJSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.process.ITimeline;

public class PlanTimelineAttribute extends AbstractItemResolverAttribute<ITimeline> implements IPlanningAttributeDependent {
    /**
     * Single shared array returned by getDependentAttributes.
     */
    private static final IPlanningAttributeIdentifier[] ATTRIBUTES = new IPlanningAttributeIdentifier[] { IResolvedPlan.PLAN_ITERATION };

    public PlanTimelineAttribute(IPlanningAttributeDescription attrDesc, IPlanningClient planningClient, IPlanContext planContext) {
        super(attrDesc, planningClient, planContext);
    }

    @Override
    public IPlanningAttributeIdentifier[] getDependentAttributes() {
        return ATTRIBUTES;
    }

    @Override
    protected TypedJSMap<IPlanElement, IUIItemHandle<ITimeline>> handlesForPlanElements(IPlanModel planModel, IPlanElement[] planElements) {
        TypedJSMap<IPlanElement, IUIItemHandle<ITimeline>> result = new TypedJSMap<IPlanElement, IUIItemHandle<ITimeline>>();

        for (int i = 0; i < planElements.length; i++) {
            // Only plan-model elements get an entry, so an array of one plan model and ten plan
            // items yields a map with one entry.
            if (planElements[i] instanceof IPlanModel) {
                // Requires PLAN_ITERATION to already hold an iteration on that model before this
                // runs.
                result.put(planElements[i], ((IIteration) planElements[i].getAttributeValue(IResolvedPlan.PLAN_ITERATION)).getTimeline());
            }
        }

        return result;
    }

}
