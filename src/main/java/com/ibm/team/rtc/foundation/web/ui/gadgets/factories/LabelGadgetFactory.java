/*
 * Builds LabelGadgets from a label and an icon URL stored once at construction. createGadget hands
 * that same parameters object to each new gadget.
 */
package com.ibm.team.rtc.foundation.web.ui.gadgets.factories;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.team.rtc.foundation.web.ui.gadgets.LabelGadget;

public class LabelGadgetFactory extends DojoObject implements IHTMLGadgetFactory<LabelGadget> {

	@Overload
	public LabelGadgetFactory(String label) {
		// The one-argument form passes JSConstants.VOID as the icon URL instead of a URL string.
		this(label, (String) JSConstants.VOID);
	}

	private final LabelGadget.LabelGadgetParameters fAttributes;

	public LabelGadgetFactory(String label, String iconImageURL) {
		fAttributes = new LabelGadget.LabelGadgetParameters().label(label).iconURL(iconImageURL);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.web.ui.gadgets.factories.IHTMLGadgetFactory#createGadget()
	 */
	public LabelGadget createGadget() {
		return new LabelGadget(fAttributes);
	}

}
