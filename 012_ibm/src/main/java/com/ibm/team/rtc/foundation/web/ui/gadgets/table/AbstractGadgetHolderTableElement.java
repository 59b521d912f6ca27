/*
 * Wraps a gadget made by a factory in an outer span and an inner span for a table element, and
 * creates the gadget lazily on first request. getContainerElement builds both spans and appends
 * the gadget's element to the inner one, falling back to an ErrorGadget if building or rendering
 * throws. setGadgetFactory and destroy both go through destroyGadgetAndFactory, so after a factory
 * change the next getGadget call builds a fresh gadget from the new factory.
 */
package com.ibm.team.rtc.foundation.web.ui.gadgets.table;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTableCellElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.lang.Console;
import com.ibm.team.rtc.foundation.web.IDestroyable;
import com.ibm.team.rtc.foundation.web.ui.gadgets.ErrorGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IHTMLGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.factories.EmptyGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gadgets.factories.IHTMLGadgetFactory;

public abstract class AbstractGadgetHolderTableElement extends AbstractTableElement {
	
	// Factory creates EVERYTHING for the element
	protected IHTMLGadgetFactory<?> fHTMLGadgetFactory;
	
	// Gadget is the one created from the factory
	protected IHTMLGadget fHTMLGadget;
	
	private HTMLElement fElementContentContainer;
	private HTMLElement fGadgetContentContainer;
	
	private static final String CONTAINER_CLASS_NAME = "element-content-container"; //$NON-NLS-1$
	private static final String CONTENT_CONTAINER_CLASS_NAME = "gadget-content-container"; //$NON-NLS-1$
	
	protected AbstractGadgetHolderTableElement(String identifier, Table table) {
		super(identifier, table);
	}
	
	@Override
	protected HTMLElement getContainerElement() {
		// Each call builds new spans and overwrites both container fields, so getCellContainer and
		// getContentContainer return null until this method has run at least once.
		fElementContentContainer = (HTMLElement)dojo.create(HTMLTags.SPAN, 
				new HTMLTableCellElement.HTMLTableCellElementAttrs().className(CONTAINER_CLASS_NAME) );
		
		fGadgetContentContainer = (HTMLElement)dojo.create(
				HTMLTags.SPAN, 
				new HTMLTableCellElement.HTMLTableCellElementAttrs().className(CONTENT_CONTAINER_CLASS_NAME),
				fElementContentContainer);
		
		try {
			// getGadget runs factory code and the gadget's own rendering, so any exception from
			// either is caught here.
			fGadgetContentContainer.appendChild(getGadget().getHTMLElement());
		}
		catch(Exception t) {
			// Keep from blowing up the world if a column/row/cell wants to throw something.
			fGadgetContentContainer.appendChild(new ErrorGadget().getHTMLElement());
			Console.error(t);
		}
		
		return fElementContentContainer;
	}
	
	public HTMLElement getCellContainer() {
		return fElementContentContainer;
	}
	
	public HTMLElement getContentContainer() {
		return fGadgetContentContainer;
	}
	
	public IHTMLGadgetFactory<?> getGadgetFactory() {
		return fHTMLGadgetFactory;
	}
	
	// This will cause a repaint of the element
	public void setGadgetFactory(IHTMLGadgetFactory<?> contentFactory) {
		// Teardown runs before the new factory is stored, so both fields are null and a gadget
		// requested afterwards comes from the new factory instead of reusing the old gadget.
		destroyGadgetAndFactory();
		fHTMLGadgetFactory = contentFactory;
		refreshGadget();
	}
	
	public IHTMLGadget getGadget() {
		// A missing factory is replaced by an EmptyGadgetFactory, so callers need not set a
		// factory before asking for a gadget.
		if(fHTMLGadgetFactory == null) {
			fHTMLGadgetFactory = new EmptyGadgetFactory();
		}
		
		if(fHTMLGadget == null) {
			fHTMLGadget = fHTMLGadgetFactory.createGadget();
			fHTMLGadget.setParent(this);
		}
		
		return fHTMLGadget;
	}
	
	public void setGadget(Object gadget) {
		fHTMLGadget = (IHTMLGadget) gadget;
	}
	
	protected void destroyGadgetAndFactory() {
		if(fHTMLGadgetFactory != null) {
			if(fHTMLGadgetFactory instanceof IDestroyable) {
				((IDestroyable)fHTMLGadgetFactory).destroy();
			}
		}
		
		if(fHTMLGadget != null) {
			// A gadget that is a widget is torn down with destroyRecursive(true) even if it is
			// also IDestroyable; a gadget that is neither is simply dropped.
			if(fHTMLGadget instanceof _Widget) {
				((_Widget)fHTMLGadget).destroyRecursive(true);
			}
			else if(fHTMLGadget instanceof IDestroyable) {
				((IDestroyable)fHTMLGadget).destroy();
			}
		}

		// Both fields are cleared whether or not anything was destroyable, which is what lets
		// getGadget build again.
		fHTMLGadgetFactory = null;
		fHTMLGadget = null;
	}
	
	@Override
	public void destroy() {
		destroyGadgetAndFactory();
	}
}
