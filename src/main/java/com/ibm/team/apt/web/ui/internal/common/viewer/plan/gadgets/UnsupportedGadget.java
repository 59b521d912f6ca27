/*
 * Renders a span with the text Unsupported and a class name derived from this class's qualified
 * name. The span is built on the first getHTMLElement call and the same element is returned
 * afterwards.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.team.rtc.foundation.web.ui.gadgets.AbstractDojoObjectHTMLGadget;

public class UnsupportedGadget extends AbstractDojoObjectHTMLGadget {
	private static final String CLASS_NAME = UnsupportedGadget.class.getName().replace('.', '-'); //$NON-NLS-1$

	@Override
	public HTMLElement getHTMLElement()
	{
		if (this.fRootElement == null) {
			this.fRootElement = (HTMLElement)dojo.create(HTMLTags.SPAN, 
					new HTMLElement.HTMLElementAttrs()
						.className(CLASS_NAME));
			this.fRootElement.appendChild(dojo.doc.createTextNode("Unsupported")); //$NON-NLS-1$
		}

		return this.fRootElement;
	}

}
