/*
 * Builds a ConstraintDateGadget for IInstant values, handing it the parameters held by the parent
 * factory instead of using the parent's type mapping.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.factories;

import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.ConstraintDateGadget;

public class ConstraintDateGadgetFactory extends AttributeGadgetFactory<IInstant> {

	public ConstraintDateGadget createGadget() {
		return new ConstraintDateGadget(getAttributeGadgetParameters());
	}

}
