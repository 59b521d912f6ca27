/*
 * Makes the constraint date read-only while the plan item has no constraint type or its type is
 * the as-soon-as-possible literal, and defers to DateGadget's rule otherwise.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.common.workitem.IEnumerationElement;

public class ConstraintDateGadget extends DateGadget {

	public ConstraintDateGadget(AttributeGadgetParameters args) {
		super(args);
	}

	public static final String AS_SOON_AS_POSSIBLE = "constraintEnum.literal.asap";

	protected boolean isAttributeReadOnly(){
		// Only the constraint date attribute gets this rule; every other attribute goes straight
		// to the superclass check.
		if (fAttribute.getId() == IPlanItem.CONSTRAINT_DATE.getId()) {
			IEnumerationElement constraintType = (IEnumerationElement)fElement.getAttributeValue(IPlanItem.CONSTRAINT_TYPE);
			if (constraintType == null || constraintType.getLiteralId() == AS_SOON_AS_POSSIBLE) {
				return true;
			}
		}
		return super.isAttributeReadOnly();
	}
}
