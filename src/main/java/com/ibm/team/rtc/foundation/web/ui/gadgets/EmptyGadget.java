/*
 * Supplies a gadget with nothing to show: getHTMLElement creates a bare span on first call and
 * returns that same span afterwards.
 */
package com.ibm.team.rtc.foundation.web.ui.gadgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;

public class EmptyGadget extends AbstractDojoObjectHTMLGadget {
	
	public EmptyGadget()
	{
		super();
	}
	
	@Override
	public HTMLElement getHTMLElement() {
		if (this.fRootElement == null) {
			this.fRootElement = (HTMLElement)dojo.create(HTMLTags.SPAN, null);
		}
		
		return this.fRootElement;
	}
}
