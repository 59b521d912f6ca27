/*
 * Bases an IHTMLGadget on a dijit _Widget, so the widget's own domNode serves as the gadget's HTML
 * element and a separate field holds whatever parent object setParent was given. The overloaded
 * constructors pass JSConstants.VOID in place of any omitted argument.
 */
package com.ibm.team.rtc.foundation.web.ui.gadgets;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.team.rtc.foundation.web.ui.util.NodeUtils;

/**
 * AbstractWidgetHTMLGadget is a base class for widget-based gadgets.
 */
public abstract class AbstractWidgetHTMLGadget extends _Widget implements IHTMLGadget {
	public AbstractWidgetHTMLGadget(_Widget._WidgetParameters properties, HTMLElement node) {
		super(properties, node);
	}
	
	@Overload
	public AbstractWidgetHTMLGadget(_Widget._WidgetParameters properties) {
		this(properties, (HTMLElement)JSConstants.VOID);
	}

	@Overload
	public AbstractWidgetHTMLGadget() {
		this((_Widget._WidgetParameters)JSConstants.VOID, (HTMLElement)JSConstants.VOID);
	}
	
	/**
	 * Returns domNode as set up by the _Widget base, so it is whatever node the widget builds or
	 * was given.
	 */
	public HTMLElement getHTMLElement() {
		return this.domNode;
	}
	
	private Object fParent;
	public Object getParent() {
		return this.fParent;
	}
	
	public void setParent(Object element) {
		this.fParent = element;
	}
	
	/**
	 * removes everything from this object's HTML element
	 */
	protected void emptyDomNode() {
		NodeUtils.empty(this.domNode);
	}
}
