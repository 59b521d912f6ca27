/*
 * A drop-down gadget for enumeration attribute values that only passes its parameters to
 * DropDownGadget.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.team.apt.api.common.workitem.IEnumerationElement;

public class EnumerationGadget extends DropDownGadget<IEnumerationElement> {

	public EnumerationGadget(AttributeGadgetParameters args) {
		super(args);
	}
}
