/*
 * Builds an UnsupportedGadget with no parameters; unlike the attribute factories it holds no
 * state, so it needs no setup before createGadget.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.factories;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.UnsupportedGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.factories.IHTMLGadgetFactory;

public class UnsupportedGadgetFactory extends DojoObject implements IHTMLGadgetFactory<UnsupportedGadget> {

	public UnsupportedGadget createGadget() {
		return new UnsupportedGadget();
	}

}
