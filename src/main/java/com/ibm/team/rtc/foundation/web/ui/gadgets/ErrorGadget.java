/*
 * Shows a fixed error text in place of a gadget. On first call getHTMLElement builds a span with
 * the gadget's CSS class holding the localized ErrorGadget_CELL_LABEL text; later calls return
 * that same span.
 */
package com.ibm.team.rtc.foundation.web.ui.gadgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;

public class ErrorGadget extends AbstractDojoObjectHTMLGadget {
	//constants
	private static final String CLASS_NAME = "com-ibm-team-rtc-foundation-web-ui-tableviewer-gadgets-ErrorGadget";
	
	public ErrorGadget()
	{
		super();
	}

	public HTMLElement getHTMLElement() {
		if (this.fRootElement == null) {
			this.fRootElement = (HTMLElement)dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className(CLASS_NAME));
			
			this.fRootElement.appendChild(dojo.doc.createTextNode(Messages.ErrorGadget_CELL_LABEL));
		}
		return this.fRootElement;
	}
}
