/*
 * Builds a ComplexityEnumerationGadget for enumeration-element values from the parameters stored
 * through the inherited setter, which must be called before createGadget.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.factories;

import com.ibm.team.apt.api.common.workitem.IEnumerationElement;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.ComplexityEnumerationGadget;

public class ComplexityEnumerationGadgetFactory extends AttributeGadgetFactory<IEnumerationElement> {

	public ComplexityEnumerationGadget createGadget() {
		return new ComplexityEnumerationGadget(getAttributeGadgetParameters());
	}
}
