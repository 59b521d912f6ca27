/*
 * A problem attached to a whole plan item rather than to one attribute. Equality requires the
 * exact same class, an equal plan item and equal base fields per doEquals. The hash folds the
 * item's hash into doHashCode with multiplier 89.
 */
package com.ibm.team.apt.internal.client.problems;

import com.ibm.team.apt.internal.client.PlanItem;

public class GeneralProblem extends Problem {

	private PlanItem fPlanItem;
	
	public GeneralProblem(Severity severity, int id, String message, PlanItem planItem, Class<? extends PlanCheck> checker) {
		super(severity, id, message, checker);
		fPlanItem = planItem;
	}
	
	public PlanItem getPlanItem() {
		return fPlanItem;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!getClass().equals(obj.getClass())) {
			return false;
		}
		GeneralProblem other = (GeneralProblem) obj;
		if (fPlanItem.equals(other.fPlanItem) && super.doEquals(other)) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return super.doHashCode() * 89 + fPlanItem.hashCode();
	}
}
