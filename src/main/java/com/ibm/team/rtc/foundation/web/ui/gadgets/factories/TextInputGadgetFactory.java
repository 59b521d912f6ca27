/*
 * Builds TextInputGadgets from a value, title, placeholder and maximum length captured at
 * construction. createGadget passes the same parameters object to each new gadget.
 */
package com.ibm.team.rtc.foundation.web.ui.gadgets.factories;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.web.ui.gadgets.TextInputGadget;

public class TextInputGadgetFactory extends DojoObject implements IHTMLGadgetFactory<TextInputGadget> {

	private TextInputGadget.TextInputGadgetParameters fAttributes;

	public TextInputGadgetFactory(String value, String title, String placeholder, Integer maxLength) {
		// Fields are assigned directly rather than through chained setters. Any argument,
		// including maxLength, may be null and is stored as given.
		fAttributes = new TextInputGadget.TextInputGadgetParameters();
		fAttributes.value = value;
		fAttributes.title = title;
		fAttributes.placeholder = placeholder;
		fAttributes.maxLength = maxLength;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.web.ui.gadgets.factories.IHTMLGadgetFactory#createGadget()
	 */
	public TextInputGadget createGadget() {
		return new TextInputGadget(fAttributes);
	}

}
