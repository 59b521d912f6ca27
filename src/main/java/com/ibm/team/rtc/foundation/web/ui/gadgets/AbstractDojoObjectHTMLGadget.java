package com.ibm.team.rtc.foundation.web.ui.gadgets;

import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.web.ui.util.NodeUtils;

/**
 * The AbstractDojoObjectHTMLGadget is an abstract implementation for IHTMLGadget that 
 * is implemented via a DojoObject.
 */
public abstract class AbstractDojoObjectHTMLGadget extends DojoObject implements IHTMLGadget {
	
	/**
	 * The parent of this gadget 
	 */
	private Object fParent;
	
	/**
	 * The root element of this gadget 
	 */
	protected HTMLElement fRootElement;
	
	
	public Object getParent() {
		return this.fParent;
	}
	
	public void setParent(Object element) {
		this.fParent = element;
	}

	
	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.web.ui.gadgets.IHTMLGadget#getHTMLElement()
	 */
	public HTMLElement getHTMLElement() {
		// Stays null until a subclass creates the root, which subclasses do lazily in their own
		// getHTMLElement.
		return this.fRootElement;
	}
	
	/**
	 * removes everything from this object's HTML element
	 */
	protected void emptyRootElement() {
		// Clears the root's contents; the root element itself is kept.
		NodeUtils.empty(this.fRootElement);
	}
}
