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

/**
 * <p>
 * Table element that holds an {@link IHTMLGadget} created by an {@link IHTMLGadgetFactory}.
 * </p>
 * <p>
 * It is meant to be extended.
 * </p>
 */
public abstract class AbstractGadgetHolderTableElement extends AbstractTableElement {

	/**
	 * <p>
	 * <b>Developers:</b> This object should be used and modified by ONLY you.
	 * </p>
	 */
	protected IHTMLGadgetFactory<?> fHTMLGadgetFactory;

	/**
	 * <p>
	 * <b>Developers:</b> This object should be used and modified by ONLY you.
	 * </p>
	 */
	protected IHTMLGadget fHTMLGadget;

	private HTMLElement fElementContentContainer;

	private HTMLElement fGadgetContentContainer;

	private static final String CONTAINER_CLASS_NAME = "element-content-container";

	private static final String CONTENT_CONTAINER_CLASS_NAME = "gadget-content-container";

	protected AbstractGadgetHolderTableElement(String identifier, Table table) {
		super(identifier, table);
	}

	/**
	 * <p>
	 * <b>Consumers:</b> You should not used this method to add content to this element based on child object of this
	 * class. Please use {@link #setGadget(Object)} and {@link #refreshGadget()} instead.
	 * </p>
	 * <p>
	 * Builds the container elements for this element and appends the gadget's HTMLElement to them, or an
	 * {@link ErrorGadget} if retrieving it fails.
	 * </p>
	 */
	protected HTMLElement getContainerElement() {
		// This rebuilds both containers on each call and replaces the old references. Until it
		// runs, getCellContainer and getContentContainer return null.
		fElementContentContainer = (HTMLElement) dojo
			.create(HTMLTags.SPAN, new HTMLTableCellElement.HTMLTableCellElementAttrs().className(CONTAINER_CLASS_NAME));
		fGadgetContentContainer = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLTableCellElement.HTMLTableCellElementAttrs().className(
			CONTENT_CONTAINER_CLASS_NAME), fElementContentContainer);
		// getGadget may build the gadget through the factory. Any exception while building or
		// rendering it is logged, and an ErrorGadget is shown in its place, so the cell never
		// stays empty.
		try {
			fGadgetContentContainer.appendChild(getGadget().getHTMLElement());
		} catch (Exception t) {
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

	public void setGadgetFactory(IHTMLGadgetFactory<?> contentFactory) {
		// Destroy first so the old factory and gadget are released, not the new ones. The next
		// getGadget then builds from contentFactory, and refreshGadget redraws now or queues the
		// refresh.
		destroyGadgetAndFactory();
		fHTMLGadgetFactory = contentFactory;
		refreshGadget();
	}

	/**
	 * @return the content to display
	 */
	public IHTMLGadget getGadget() {
		// A missing factory is replaced by an empty one, so lazy creation always has a source.
		if (fHTMLGadgetFactory == null) {
			fHTMLGadgetFactory = new EmptyGadgetFactory();
		}
		if (fHTMLGadget == null) {
			fHTMLGadget = fHTMLGadgetFactory.createGadget();
			// The parent is set only for gadgets created here. A gadget passed to setGadget does
			// not get this element as its parent.
			fHTMLGadget.setParent(this);
		}
		return fHTMLGadget;
	}

	/**
	 * Sets the content to display. The given object must implement {@link IHTMLGadget}.
	 *
	 * @param gadget
	 */
	public void setGadget(Object gadget) {
		// The previous gadget is not destroyed here, and the factory is left as it is.
		fHTMLGadget = (IHTMLGadget) gadget;
	}

	/**
	 * Destroys the current gadget factory and gadget, if they are destroyable, and clears both.
	 */
	protected void destroyGadgetAndFactory() {
		if (fHTMLGadgetFactory != null && fHTMLGadgetFactory instanceof IDestroyable) {
			((IDestroyable) fHTMLGadgetFactory).destroy();
		}
		// Widgets use destroyRecursive so child widgets go too. Passing true tells Dijit to
		// preserve the DOM nodes. A gadget that is both a widget and IDestroyable takes only this
		// branch.
		if (fHTMLGadget != null && fHTMLGadget instanceof _Widget) {
			((_Widget) fHTMLGadget).destroyRecursive(true);
		} else if (fHTMLGadget != null && fHTMLGadget instanceof IDestroyable) {
			((IDestroyable) fHTMLGadget).destroy();
		}
		// Both are cleared even when they are not destroyable, so the next getGadget starts again
		// from EmptyGadgetFactory.
		fHTMLGadgetFactory = null;
		fHTMLGadget = null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.web.IDestroyable#destroy()
	 */
	public void destroy() {
		destroyGadgetAndFactory();
	}

}
