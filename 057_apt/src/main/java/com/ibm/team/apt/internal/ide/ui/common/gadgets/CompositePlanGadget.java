/*
 * Composite gadget base that narrows the inherited outline resources to the plan-specific type;
 * the cast requires the gadget tree to use plan outline resources.
 */
package com.ibm.team.apt.internal.ide.ui.common.gadgets;

import com.ibm.team.apt.internal.ide.ui.common.PlanOutlineResources;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.CompositeGadget;

/**
 * Composite gadget with access to the plan outline resources.
 */
public abstract class CompositePlanGadget extends CompositeGadget {

	public CompositePlanGadget(CompositeGadget parent) {
		super(parent);
	}

	protected PlanOutlineResources getPlanOutlineResources() {
		return (PlanOutlineResources) getOutlineResources();
	}

}
