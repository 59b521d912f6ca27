/*
 * Builds a map from plan elements to the project area handles that the base resolver works on. A
 * resolved plan takes its handle from its plan record, and a plan item takes it from its work
 * item. Elements that are neither, or whose handle is null, are left out of the map.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.util.TypedJSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.process.IProjectArea;

public class ProjectAreaAttribute extends AbstractItemResolverAttribute<IProjectArea> {

	public ProjectAreaAttribute(IPlanningAttributeDescription delegate, IPlanningClient planningClient, IPlanContext context) {
		super(delegate, planningClient, context);
	}

	protected TypedJSMap<IPlanElement, IUIItemHandle<IProjectArea>> handlesForPlanElements(IPlanModel planModel, IPlanElement[] planElements) {
		TypedJSMap<IPlanElement, IUIItemHandle<IProjectArea>> result= new TypedJSMap<IPlanElement, IUIItemHandle<IProjectArea>>();
		for(int i=0; i<planElements.length; i++) {
			IPlanElement planElement= planElements[i];
			IUIItemHandle<IProjectArea> projectAreaHandle= null;
			// The resolved-plan adapter is checked first, so an element that adapts to both types
			// uses its plan record's project area.
			if (planElement.getAdapter(IResolvedPlan.class)!=null) {
				projectAreaHandle= ((IResolvedPlan)planElement.getAdapter(IResolvedPlan.class)).getPlanRecord().getProjectArea();
			} else if (planElement.getAdapter(IPlanItem.class)!=null) {
				projectAreaHandle= ((IPlanItem)planElement.getAdapter(IPlanItem.class)).getWorkItem().getProjectArea();
			}
			// Skipping null handles keeps the map limited to elements that actually have a project
			// area.
			if (projectAreaHandle!=null)
				result.put(planElement, projectAreaHandle);
		}
		return result;
	}


}
