/*
 * Builds a ComplexityIntegerGadget typed over Double values from the inherited parameters,
 * overriding the parent's type-based selection.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.factories;

import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.ComplexityIntegerGadget;

public class ComplexityIntegerGadgetFactory extends AttributeGadgetFactory<Double> {

	public ComplexityIntegerGadget createGadget() {
		return new ComplexityIntegerGadget(getAttributeGadgetParameters());
	}

}
