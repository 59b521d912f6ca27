/*
 * Builds a WorkItemIdGadget for Integer values from the inherited parameters, overriding the
 * parent's attribute-type switch.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.factories;

import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.WorkItemIdGadget;

public class WorkItemIdGadgetFactory extends AttributeGadgetFactory<Integer> {

	public WorkItemIdGadget createGadget() {
		return new WorkItemIdGadget(getAttributeGadgetParameters());
	}

}
