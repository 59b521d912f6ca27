/*
 * Builds EditableLabelGadgets from a string value fixed at construction; each createGadget call
 * returns a new gadget.
 */
package com.ibm.team.rtc.foundation.web.ui.gadgets.factories;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.web.ui.gadgets.EditableLabelGadget;

public class EditableLabelGadgetFactory extends DojoObject implements IHTMLGadgetFactory<EditableLabelGadget> {

	private final EditableLabelGadget.EditableLabelGadgetParameters fParameters;

	public EditableLabelGadgetFactory(String value) {
		fParameters = new EditableLabelGadget.EditableLabelGadgetParameters().value(value);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.web.ui.gadgets.factories.IHTMLGadgetFactory#createGadget()
	 */
	public EditableLabelGadget createGadget() {
		// Every call passes this same parameters object, built once in the constructor, to a fresh
		// gadget.
		return new EditableLabelGadget(fParameters);
	}

}
