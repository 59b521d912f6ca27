/*
 * Decides whether a plan configuration element applies to a plan of a given type. Only elements
 * that are planning attribute descriptions of checker-report type are filtered, and every other
 * element passes. Of those, the scheduling check is dropped for traditional plans, the
 * contributes-to-release-plan check is dropped for cross-project plans, and the cross-project plan
 * check applies only to cross-project plans.
 */
package com.ibm.team.apt.web.ui.internal.util;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.common.planning.IConfigurationElement;
import com.ibm.team.apt.api.common.planning.IPlanType;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.planning.PlanningAttributeType;

public class PlanCheckFilter extends DojoObject {
	/**
	 * Computed once in the constructor from the plan type id.
	 */
	private final boolean fIsCrossProjectPlan;
	private boolean fIsTraditional;

	public PlanCheckFilter(IPlanType planType, boolean isTraditional) {
		assert(planType != null);
		this.fIsCrossProjectPlan = _isCrossProjectPlan(planType); 
		fIsTraditional = isTraditional;
	}

	public boolean applies(IConfigurationElement element) {
		if (_isPlanCheck(element)) {
			return _doApply(element);
		} 
		return true;
	}
	
	/**
	 * Compares the attribute id with the three known checks; a checker-report attribute matching
	 * none of them still applies.
	 */
	private boolean _doApply(IConfigurationElement element) {
		if(_getAttribute(element).getId() == IPlanItem.SCHEDULING_CHECK.getId()) {
			return !fIsTraditional;
		} else if(_getAttribute(element).getId() == IPlanItem.CONTRIBUTES_TO_RELEASE_PLAN_CHECK.getId()) {
			return !fIsCrossProjectPlan;
		} else if(_getAttribute(element).getId() == IPlanItem.CROSS_PROJECT_PLAN_CHECK.getId()) {
			return fIsCrossProjectPlan;
		}
		return true;
	}

	private boolean _isPlanCheck(IConfigurationElement element) {
		IPlanningAttributeDescription attribute = _getAttribute(element);
		if (attribute != null) {
			if (PlanningAttributeType.CHECKERREPORT == attribute.getAttributeType()) {
				return true;
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Returns null when the element is not an attribute description, which _isPlanCheck treats as
	 * no plan check, so _doApply never receives null here.
	 */
	private IPlanningAttributeDescription _getAttribute(IConfigurationElement element) {
		if (Types.isInstance(element, IPlanningAttributeDescription.class)) {
			return (IPlanningAttributeDescription) Types.cast(element, IPlanningAttributeDescription.class);
		}
		return null;
	}
	
	private boolean _isCrossProjectPlan(IPlanType planType) {
		return "com.ibm.team.apt.plantype.crossProject".equals(planType.getId());
	}
	
	@SuppressWarnings("unused")
	private boolean _isTraditionalProjectPlan(IPlanType planType) {
		return "com.ibm.team.apt.plantype.crossProject".equals(planType.getId());
	}
}
