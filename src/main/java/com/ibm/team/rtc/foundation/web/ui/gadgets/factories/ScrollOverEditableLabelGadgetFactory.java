/*
 * Builds ScrollOverEditableLabelGadgets from a string value fixed at construction. Each
 * createGadget call returns a new gadget built from one shared parameters object.
 */
package com.ibm.team.rtc.foundation.web.ui.gadgets.factories;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.web.ui.gadgets.ScrollOverEditableLabelGadget;

public class ScrollOverEditableLabelGadgetFactory extends DojoObject implements IHTMLGadgetFactory<ScrollOverEditableLabelGadget> {

	private final ScrollOverEditableLabelGadget.ScrollOverEditableLabelGadgetParameters fParameters;

	public ScrollOverEditableLabelGadgetFactory(String value) {
		fParameters = new ScrollOverEditableLabelGadget.ScrollOverEditableLabelGadgetParameters().value(value);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.web.ui.gadgets.factories.IHTMLGadgetFactory#createGadget()
	 */
	public ScrollOverEditableLabelGadget createGadget() {
		// The parameters object was built once in the constructor and is reused unchanged for
		// every gadget this factory creates.
		return new ScrollOverEditableLabelGadget(fParameters);
	}

}
