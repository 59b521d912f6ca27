/*
 * Base factory for attributes whose values implement IUIItem; it builds a generic DropDownGadget
 * from the stored parameters, and subclasses narrow the gadget further.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.factories;

import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.DropDownGadget;

public class DropDownGadgetFactory<T extends IUIItem> extends AttributeGadgetFactory<T> {

	@Override
	public DropDownGadget<T> createGadget() {
		return new DropDownGadget<T>(getAttributeGadgetParameters());
	}

}
