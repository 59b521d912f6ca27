/*
 * Base for a grid table cell: it builds a td with the gridcell role, the column's class names plus
 * any extra display classes, a column-label tooltip and an optional tab stop, then lets subclasses
 * fill in the content. A focus manager, created on each createGadget, records in a static field
 * the last cell whose node received focus. When setVirtual(false) runs while a manager exists and
 * this cell was the last one focused, its node is focused again, so focus can survive the cell's
 * node being recreated.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

public abstract class CellGadget extends GridGadget {

	/**
	 * Remembers the last focused cell so that, when its gadget node is recreated,
	 * the previously focussed cell reacquires the focus.
	 */
	private static class CellGadgetFocusManager extends DojoObject {

		/**
		 * Static, so a single last-focused cell is shared by every cell gadget.
		 */
		private static CellGadget fgLastFocused = null;
		
		final CellGadget fCellGadget;
		private final IEventHandler<Event> fFocusHandler;
		
		public static CellGadget getLastFocused() {
			return fgLastFocused;
		}
		public static void setLastFocused(CellGadget row) {
			fgLastFocused = row;
		}
		
		public CellGadgetFocusManager(CellGadget cellGadget) {
			fCellGadget = cellGadget;
			fFocusHandler = new IEventHandler<Event>() {
				public void handle(Event event) {
					CellGadgetFocusManager.setLastFocused(fCellGadget);
				}
			};
			// The listener is attached only if the gadget node already exists when the manager is
			// built.
			addListener();
		}
		
		private void addListener() {
			HTMLElement gadgetNode = fCellGadget.getGadgetNode();
			if(gadgetNode != null) {
				gadgetNode.addEventListener(getFocusEventType(), fFocusHandler, false);
			}
		}
		
		public void correctFocus() {
			HTMLElement element = fCellGadget.getGadgetNode();
			if(element != null && getLastFocused() == fCellGadget) {
				element.focus();
			}
		}
		
		private EventType getFocusEventType() {
			return dojo.isIE() ? EventType.FOCUS_IN : EventType.FOCUS;
		}
		
		public void removeListener() {
			HTMLElement gadgetNode = fCellGadget.getGadgetNode();
			if(gadgetNode != null) {
				// The same handler instance and capture flag used in addListener are needed for
				// the removal to match.
				gadgetNode.removeEventListener(getFocusEventType(), fFocusHandler, false);
			}
		}
	}
	
	public final IPropertyColumn fColumn;

	protected final IViewEntry<? extends IMappable> fRowEntry;

	private String[] fDisplayClasses;

	/**
	 * True until doCreate builds the node, and set back to true by doDestroy.
	 */
	protected boolean fIsVirtual = true;
	
	private CellGadgetFocusManager fFocusManager;

	public CellGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
		super(viewer);
		fColumn = column;
		fRowEntry = rowEntry;
	}

	/**
	 * Classes are stored so that later node creations include them; if the node already exists
	 * they are also added to it directly.
	 */
	public void addDisplayClasses(String... classes) {
		if (fDisplayClasses == null)
			fDisplayClasses = new String[0];
		JSArrays.pushArray(fDisplayClasses, classes);
		if (fGadgetNode != null)
			dojo.addClass(fGadgetNode, classes);
	}
	
	/**
	 * For use by extensions.
	 */
	protected void doCreateCellContent(HTMLElement cellContainer) {
		
	}

	@Override
	protected HTMLElement doCreate() {
		// Example: column class "c1" with display classes "a" and "b" gives "cell c1 a b".
		String classNames = new StringBuilder("cell ").append(fViewer.getColumnClassName(fColumn)).toString();
		if (fDisplayClasses != null)
			classNames = new StringBuilder(classNames).append(' ').append(JSArrays.join(fDisplayClasses, " ")).toString();

		HTMLElement result = (HTMLElement) dojo.create(HTMLTags.TD, new HTMLElement.HTMLElementAttrs().className(classNames));
		dijit.setWaiRole(result, "gridcell");
		
		// A tab index of 0 puts the cell in the tab order unless the viewer uses native keyboard
		// navigation.
		if(!fViewer.useNativeKeyboardNavigation()) {
			((HTMLAnchorElement) result).tabIndex = 0;
		}
		
		String label = fColumn.getLabel();
		if (label != null)
			result.title = label;
		
		doCreateCellContent(result);
		setVirtual(false);
		return result;
	}

	@Override
	protected void doDestroy() {
		setVirtual(true);
		fFocusManager.removeListener();
	}
	
	protected void setVirtual(boolean isVirtual) {
		fIsVirtual = isVirtual;
		if(!this.fIsVirtual && this.fFocusManager != null) {
			this.fFocusManager.correctFocus();
		}
	}
	
	@Override
	public HTMLElement createGadget() {
		HTMLElement result = super.createGadget();
		// A new manager is made for each created node, so the focus listener is attached to the
		// current node.
		this.fFocusManager = new CellGadgetFocusManager(this);
		return result;
	}

}
