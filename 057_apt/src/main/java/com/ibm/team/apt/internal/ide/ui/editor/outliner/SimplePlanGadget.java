package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.ide.ui.common.PlanOutlineResources;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.CompositeGadget;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.SimpleGadget;

/**
 * Abstract root class for all plan outliner gadgets.
 */
public abstract class SimplePlanGadget extends SimpleGadget {

	/**
	 * Creates item instance for plan outlines.
	 * 
	 * @param item The parent plan outline item.
	 */
	protected SimplePlanGadget(CompositeGadget item) {
		super(item);
	}

	/**
	 * Returns the outline resources as a {@link PlanOutlineResources} instance.
	 */
	protected PlanOutlineResources getPlanOutlineResources() {
		// The outline resources must be PlanOutlineResources, or this cast throws a
		// ClassCastException.
		return (PlanOutlineResources) getOutlineResources();
	}

}
