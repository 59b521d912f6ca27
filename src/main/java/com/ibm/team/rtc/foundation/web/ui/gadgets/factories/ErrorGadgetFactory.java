/*
 * Supplies a new ErrorGadget on each createGadget call, with no input and no state kept between
 * calls.
 */
package com.ibm.team.rtc.foundation.web.ui.gadgets.factories;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.web.ui.gadgets.ErrorGadget;

public class ErrorGadgetFactory extends DojoObject implements IHTMLGadgetFactory<ErrorGadget> {

	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.web.ui.gadgets.factories.IHTMLGadgetFactory#createGadget()
	 */
	public ErrorGadget createGadget() {
		return new ErrorGadget();
	}

}
