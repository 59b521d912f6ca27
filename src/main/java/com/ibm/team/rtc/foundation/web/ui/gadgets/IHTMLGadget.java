/*
 * Exposes a gadget's root HTML element and a free-form parent object.
 */
package com.ibm.team.rtc.foundation.web.ui.gadgets;

import com.ibm.jdojo.dom.HTMLElement;

public interface IHTMLGadget {
	public HTMLElement getHTMLElement();
	public Object getParent();
	public void setParent(Object element);
}
