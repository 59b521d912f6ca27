/*
 * A generic factory that returns an AttributeRankingGadget for value type T, built from the
 * parent's stored parameters.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.factories;

import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.AttributeRankingGadget;

public class AttributeRankingGadgetFactory<T> extends AttributeGadgetFactory<T> {

	public AttributeRankingGadget<T> createGadget() {
		return new AttributeRankingGadget<T>(getAttributeGadgetParameters());
	}

}
