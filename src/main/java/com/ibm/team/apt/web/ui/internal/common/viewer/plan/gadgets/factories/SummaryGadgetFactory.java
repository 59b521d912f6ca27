/*
 * Extends the attribute factory and adds a separate method that builds a TaskboardSummaryGadget
 * from the inherited parameters. Those parameters must be set through the parent's setter before
 * that method is called.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.factories;

import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.AttributeGadget;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.TaskboardSummaryGadget;

public class SummaryGadgetFactory<T> extends AttributeGadgetFactory<T> {

	public AttributeGadget<T> createGadget() {
		Console.error("Summary Gadget is not yet implemented");
		throw new JavaScriptException("Summary Gadget is not yet implemented");
	}
	
	public TaskboardSummaryGadget createTaskboardSummaryGadget() {
		return new TaskboardSummaryGadget(getAttributeGadgetParameters());
	}

}
