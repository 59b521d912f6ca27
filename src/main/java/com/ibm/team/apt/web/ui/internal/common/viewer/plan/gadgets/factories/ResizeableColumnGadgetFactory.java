/*
 * Produces ResizeableColumnGadget instances that carry a reference to another gadget factory. The
 * inner factory is stored through a chaining setter, and each createGadget call packs it into new
 * parameters.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.factories;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.ResizeableColumnGadget;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.ResizeableColumnGadget.ResizeableColumnGadgetParameters;
import com.ibm.team.rtc.foundation.web.ui.gadgets.factories.IHTMLGadgetFactory;

public class ResizeableColumnGadgetFactory extends DojoObject implements IHTMLGadgetFactory<ResizeableColumnGadget> {

	IHTMLGadgetFactory<?> fInternalGadgetFactory;
	
	/**
	 * Returns this so the setter can be chained directly after construction.
	 */
	public ResizeableColumnGadgetFactory setInternalGadgetFactory(IHTMLGadgetFactory<?> internalGadgetFactory) {
		fInternalGadgetFactory = internalGadgetFactory;
		return this;
	}
	
	public ResizeableColumnGadget createGadget() {
		// Each call builds a fresh parameters object; the inner factory is passed unchanged, even
		// when it is null because the setter was never called.
		return new ResizeableColumnGadget(new ResizeableColumnGadgetParameters().fInternalGadgetFactory(fInternalGadgetFactory));
	}

}
