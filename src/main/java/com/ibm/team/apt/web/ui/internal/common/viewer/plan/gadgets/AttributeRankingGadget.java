/*
 * Attribute gadget that differs only by showing a single dash instead of "--" when there is no
 * value.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

public class AttributeRankingGadget<T> extends AttributeGadget<T> {

	public AttributeRankingGadget(AttributeGadgetParameters args) {
		super(args);		
	}

	@Override
	protected String getDefaultLabel() {
		return "-"; //$NON-NLS-1$
	}
}
