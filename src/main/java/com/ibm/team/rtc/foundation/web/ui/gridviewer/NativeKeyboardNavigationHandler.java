package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.NodeList;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.lang.reflection.Properties;

/**
 * This keyboard navigation handler is for HTML controls where the HTML is
 * responsible for navigating through the controls.
 * 
 */
public class NativeKeyboardNavigationHandler extends AbstractKeyboardNavigationHandler {

	public NativeKeyboardNavigationHandler(GridViewer gridViewer) {
		super(gridViewer);
	}
	
	/**
	 * fFocusPath holds child indexes from the entry's gadget node. For example, [1, 0] focuses the
	 * first child of the second child.
	 */
	protected void doSetFocus() {
		if (fFocusEntry != null) {
			Node focusNode = fFocusEntry.getGadgetNode();

			for (int i=0; i < fFocusPath.length; i++) {
				NodeList children = focusNode.childNodes;
				// An index out of range leaves nothing focused and the row not hovered.
				if (fFocusPath.get(i) >= children.length) {
					// The focus path is no longer valid, so
					// clear it out.
					focusNode = null;
					break;
				}
				focusNode = children.item(fFocusPath.get(i));
			}
			if (focusNode != null) {
				if (fFocusEntry instanceof GridRow) {
					((GridRow)fFocusEntry).setHover(true, false);
				}
				
				// Only nodes with a focus function get focus, so text nodes are skipped.
				if (Properties.isFunction(focusNode, "focus")) { //$NON-NLS-1$
					((HTMLElement)focusNode).focus();
				}
			}
		}	
	}

	protected boolean shouldIgnoreFocusGain(Event event) {
		/*
		 * Focus gain events are ignored while an edit session is active.
		 */
		return fEditSessionCount != 0;
	}

	protected boolean shouldIgnoreFocusLost(Event event) {
		/*
		 * Focus lost events are never ignored.
		 */
		return false;
	}

	/**
	 * Dispatches the key down event to the handling gadget.
	 * 
	 * @param event the key down event.
	 */
	protected void onKeyPressed(KeyboardEvent event) {
		if (fFocusEntry != null) {
			/*
			 *  Dispatch to the cell of the focus column if there is one, otherwise
			 *  to the focused entry itself.
			 */
			GridGadget dispatchGadget = null;
			if (fFocusColumn != null) {
				dispatchGadget = fFocusEntry.getCell(fFocusColumn);
			}
			if (dispatchGadget == null) {
				dispatchGadget = fFocusEntry;
			}
			// A dispatch gadget that is not an IKeyboardHandler leaves the key event unhandled.
			if (dispatchGadget instanceof IKeyboardHandler) {
				((IKeyboardHandler)dispatchGadget).onKeyDown(event);
			}
		}
	}	
 
}
