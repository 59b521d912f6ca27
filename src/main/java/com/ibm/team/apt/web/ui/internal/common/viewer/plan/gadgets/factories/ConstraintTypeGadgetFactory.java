/*
 * Specialises the drop-down factory for enumeration elements, returning a ConstraintTypeGadget
 * instead of a plain DropDownGadget, with the same inherited parameters.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.factories;

import com.ibm.team.apt.api.common.workitem.IEnumerationElement;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.ConstraintTypeGadget;

public class ConstraintTypeGadgetFactory extends DropDownGadgetFactory<IEnumerationElement> {

	public ConstraintTypeGadget createGadget() {
		return new ConstraintTypeGadget(getAttributeGadgetParameters());
	}

}
