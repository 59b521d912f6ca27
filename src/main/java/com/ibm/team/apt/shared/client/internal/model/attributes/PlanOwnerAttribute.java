/*
 * Supplies the process area that owns the plan, returning a map with a single entry keyed by the
 * plan model that holds the owner handle from the plan record.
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
import com.ibm.team.apt.api.common.process.IProcessArea;

public class PlanOwnerAttribute extends AbstractItemResolverAttribute<IProcessArea> {

    public PlanOwnerAttribute(IPlanningAttributeDescription attrDesc, IPlanningClient planningClient, IPlanContext planContext) {
        super(attrDesc, planningClient, planContext);
    }
    
    @Override
    protected TypedJSMap<IPlanElement, IUIItemHandle<IProcessArea>> handlesForPlanElements(IPlanModel planModel, IPlanElement[] planElements) {
        TypedJSMap<IPlanElement, IUIItemHandle<IProcessArea>> result = new TypedJSMap<IPlanElement, IUIItemHandle<IProcessArea>>();
        // The element array is ignored: only the plan model gets an entry, whatever elements are
        // passed in.
        result.put(planModel, ((IResolvedPlan) planModel.getAdapter(IResolvedPlan.class)).getPlanRecord().getOwner());
        return result;
    }

}
