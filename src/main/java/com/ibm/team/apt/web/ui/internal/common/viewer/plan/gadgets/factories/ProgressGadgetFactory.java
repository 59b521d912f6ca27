/*
 * Builds a ProgressGadget for String values from the parameters stored on the parent factory,
 * regardless of attribute type.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.factories;

import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.ProgressGadget;

public class ProgressGadgetFactory extends AttributeGadgetFactory<String> {

	public ProgressGadget createGadget() {
		return new ProgressGadget(getAttributeGadgetParameters());
	}

}
