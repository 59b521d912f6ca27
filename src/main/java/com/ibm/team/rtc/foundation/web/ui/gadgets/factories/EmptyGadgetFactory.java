/*
 * Supplies a new EmptyGadget on each createGadget call, with no input or state.
 * AbstractGadgetHolderTableElement falls back to it when no factory is set.
 */
package com.ibm.team.rtc.foundation.web.ui.gadgets.factories;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.web.ui.gadgets.EmptyGadget;

public class EmptyGadgetFactory extends DojoObject implements IHTMLGadgetFactory<EmptyGadget> {

	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.web.ui.gadgets.factories.IHTMLGadgetFactory#createGadget()
	 */
	public EmptyGadget createGadget() {
		return new EmptyGadget();
	}

}
