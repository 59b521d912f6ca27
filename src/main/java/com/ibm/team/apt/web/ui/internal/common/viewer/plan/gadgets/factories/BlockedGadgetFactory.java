/*
 * Builds a BlockedGadget for boolean values from the inherited parameters, bypassing the parent's
 * type-based choice.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.factories;

import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.BlockedGadget;

public class BlockedGadgetFactory extends AttributeGadgetFactory<Boolean> {

	public BlockedGadget createGadget() {
		return new BlockedGadget(getAttributeGadgetParameters());
	}

}
