/*
 * Finds the timeline handle for each plan element through the team member area attribute and
 * returns a map from element to handle. It serves the inherited resolver base class. Only the team
 * member area is declared as a dependency.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.util.TypedJSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.process.IProcessArea;
import com.ibm.team.apt.api.common.process.ITimeline;

public class TimelineAttribute extends AbstractItemResolverAttribute<ITimeline> implements IPlanningAttributeDependent {

    public TimelineAttribute(
    		IPlanningAttributeDescription description,
            IPlanningClient planningClient,
            IPlanContext context)
    {
        super(description, planningClient, context);
    }

    /**
     * The team member area is the single input from which the timeline handle is reached.
     */
    public IPlanningAttributeIdentifier[] getDependentAttributes() {
        return new IPlanningAttributeIdentifier[] {
        		IPlanItem.TEAM_MEMBER_AREA,
        };
    }

	@Override
	protected TypedJSMap<IPlanElement, IUIItemHandle<ITimeline>> handlesForPlanElements(IPlanModel planModel, IPlanElement[] planElements) {
		TypedJSMap<IPlanElement, IUIItemHandle<ITimeline>> result = new TypedJSMap<IPlanElement, IUIItemHandle<ITimeline>>();
		for (IPlanElement planElement : planElements) {
			IUIItemHandle<ITimeline> handle = null;
			IProcessArea processArea = (IProcessArea) planElement.getAttributeValue(IPlanItem.TEAM_MEMBER_AREA);
			if (processArea != null) {
				handle = processArea.getTimeline();
				if (handle != null) {
					result.put(planElement, handle);					
				}
			} 
		}
		return result;
	}
}
