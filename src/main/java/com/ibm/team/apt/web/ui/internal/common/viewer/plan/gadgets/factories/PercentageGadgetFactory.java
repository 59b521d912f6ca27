/*
 * Builds a PercentageGadget over Double values from the inherited parameters, skipping the
 * parent's attribute-type switch.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.factories;

import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.PercentageGadget;

public class PercentageGadgetFactory extends AttributeGadgetFactory<Double> {

	public PercentageGadget createGadget() {
		return new PercentageGadget(getAttributeGadgetParameters());
	}

}
