/*
 * Problem tied to one plan item, raised by the scheduling checks. Two instances are equal when
 * they are the same class, refer to equal plan items, have equal messages and pass the base
 * doEquals. hashCode mixes the same parts with multiplier 89, keeping it consistent with equals;
 * both need a non-null plan item and message.
 */
package com.ibm.team.apt.internal.client.problems;

import com.ibm.team.apt.internal.client.PlanItem;

public class SchedulingProblem extends Problem {

	private PlanItem fPlanItem;

	public SchedulingProblem(Problem.Severity severity, int id, String message, PlanItem planItem, Class<? extends PlanItemCheck> checker) {
		super(severity, id, message, checker);
		fPlanItem = planItem;
	}

	public PlanItem getPlanItem() {
		return fPlanItem;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || !getClass().equals(obj.getClass()))
			return false;

		SchedulingProblem other = (SchedulingProblem) obj;

		if (!fPlanItem.equals(other.fPlanItem) || !super.doEquals(other) || !getMessage().equals(other.getMessage()))
			return false;

		return true;
	}

	public int hashCode() {
		return (super.doHashCode() * 89 + fPlanItem.hashCode()) * 89 + getMessage().hashCode();
	}
}
