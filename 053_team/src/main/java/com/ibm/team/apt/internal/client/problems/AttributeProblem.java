/*
 * A problem tied to one plan item and one of its attributes. Equality and hashing combine both
 * with the base problem's own fields through doEquals and doHashCode, so two problems for the same
 * item and attribute from the same checker compare equal.
 */
package com.ibm.team.apt.internal.client.problems;

import com.ibm.team.apt.internal.client.Attribute;
import com.ibm.team.apt.internal.client.PlanItem;

public class AttributeProblem extends Problem {

	private PlanItem fPlanItem;
	private Attribute fAttribute;
	
	public AttributeProblem(Severity severity, int id, String message, PlanItem planItem, Attribute attribute, Class<? extends PlanCheck> checker) {
		super(severity, id, message, checker);
		fPlanItem = planItem;
		fAttribute = attribute;
	}
	
	public PlanItem getPlanItem() {
		return fPlanItem;
	}
	
	public Attribute getAttribute() {
		return fAttribute;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// The classes must match exactly, so an instance of a subclass never equals an instance of
		// this class.
		if (!getClass().equals(obj.getClass())) {
			return false;
		}
		AttributeProblem other = (AttributeProblem) obj;
		if (fPlanItem.equals(other.fPlanItem) && fAttribute.equals(other.fAttribute) && super.doEquals(other)) {
			return true;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		int result = super.doHashCode();
		// Each step multiplies by 89 before adding the next field's hash, so swapping the item and
		// the attribute changes the result.
		result = result * 89 + fPlanItem.hashCode();
		result = result * 89 + fAttribute.hashCode();
		return result;
	}
}
