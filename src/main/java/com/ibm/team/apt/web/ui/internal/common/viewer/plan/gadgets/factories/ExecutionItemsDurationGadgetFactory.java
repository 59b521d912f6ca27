/*
 * Builds an ExecutionItemsDurationGadget for IDuration values. The override replaces the parent's
 * attribute-type switch, so the factory class, not the attribute type, decides the gadget.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.factories;

import com.ibm.team.apt.api.common.workitem.IDuration;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.ExecutionItemsDurationGadget;

public class ExecutionItemsDurationGadgetFactory extends AttributeGadgetFactory<IDuration> {

	@Override
	public ExecutionItemsDurationGadget createGadget() {
		return new ExecutionItemsDurationGadget(getAttributeGadgetParameters());
	}

}
