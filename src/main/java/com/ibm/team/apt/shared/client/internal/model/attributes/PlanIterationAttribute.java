/*
 * Supplies the iteration stored in the plan's record as an attribute value, returning a map with a
 * single entry keyed by the plan model that holds the record's iteration handle.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.util.TypedJSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.process.IIteration;

public class PlanIterationAttribute extends AbstractItemResolverAttribute<IIteration> {

    public PlanIterationAttribute(IPlanningAttributeDescription attrDesc, IPlanningClient planningClient, IPlanContext planContext) {
        super(attrDesc, planningClient, planContext);
    }

    @Override
    protected TypedJSMap<IPlanElement, IUIItemHandle<IIteration>> handlesForPlanElements(IPlanModel planModel, IPlanElement[] planElements) {
        TypedJSMap<IPlanElement, IUIItemHandle<IIteration>> result = new TypedJSMap<IPlanElement, IUIItemHandle<IIteration>>();
        // The plan model itself is the key, and planElements is never consulted, so the map always
        // has exactly one entry.
        result.put(planModel, ((IResolvedPlan) planModel.getAdapter(IResolvedPlan.class)).getPlanRecord().getIteration());
        return result;
    }

}
