/*
 * Builds a ComplexityDurationGadget for IDuration values, passing along the parameters set on the
 * parent factory instead of consulting its type switch.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.factories;

import com.ibm.team.apt.api.common.workitem.IDuration;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.ComplexityDurationGadget;

public class ComplexityDurationGadgetFactory extends AttributeGadgetFactory<IDuration> {

	public ComplexityDurationGadget createGadget() {
		return new ComplexityDurationGadget(getAttributeGadgetParameters());
	}

}
