/*
 * Selects plan elements by comparing a plan item's team member area with the plan owner of its
 * plan model, by item id. Elements that are not plan items, or that have no team member area, are
 * always kept. The constructor declares the two planning attributes that doSelect reads.
 */
package com.ibm.team.apt.shared.ui.internal.filters;

import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.common.planning.IConfigurationElement;
import com.ibm.team.apt.api.common.process.IProcessArea;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

public class SubTeamFilter extends AbstractPlanElementFilter implements IPlanningAttributeDependent {

	public SubTeamFilter(IConfigurationElement configuration) {
		// The configuration argument is not passed on; the superclass only receives the two
		// attributes this filter depends on.
		super(new IPlanningAttributeIdentifier<?>[] {IPlanItem.TEAM_MEMBER_AREA, IResolvedPlan.PLAN_OWNER});
	}

	@Override
	public boolean isFilterProperty(IViewEntry<?> viewEntry, String propertyId) {
		// Only the category property is reported as a filter property; every other property id
		// gives false.
		if (propertyId == IPlanItem.CATEGORY.getId()) {
			return true;
		}
		return false;
	}

	@Override
	protected boolean doSelect(IViewEntry<IPlanElement> viewEntry, IViewModelReader reader) {
		IPlanElement element = viewEntry.getElement();
		IPlanModel planModel = element.getPlanModel();
		IPlanItem planItem = (IPlanItem) element.getAdapter(IPlanItem.class);
		// Elements that do not adapt to a plan item are never filtered out.
		if (planItem == null) {
			return true;
		}
		IProcessArea category = element.getAttributeValue(IPlanItem.TEAM_MEMBER_AREA);
		// A plan item with no team member area is kept rather than hidden.
		if (category == null) {
			return true;
		}
		IProcessArea area = planModel.getAttributeValue(IResolvedPlan.PLAN_OWNER);
		if (category.getItemId() == area.getItemId()) {
			return true;
		}
		return false;
	}
}
