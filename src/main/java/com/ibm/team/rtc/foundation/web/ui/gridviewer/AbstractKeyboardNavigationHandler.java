/*
 * Tracks which row gadget and column hold keyboard focus inside the grid viewer, and brings that
 * focus back after edits or other work that may rebuild rows. Capturing focus and blur listeners
 * on the grid's DOM node record the focused entry, column and child-index path, and move the hover
 * style to the focused row; key-down events go to the subclass's onKeyPressed. Edit sessions and
 * focus-preserve blocks are counted, so nested begin/end pairs act only at the outermost end, and
 * only if the grid had focus when the outermost block began. initialize must run before any events
 * arrive, and dispose removes the listeners again. When the focused node is gone or its entry is
 * disposed, ensureFocusNodeValid finds a replacement through the view model.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.NodeList;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelNavigator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

import java.util.List;

/**
 * Abstract implementation of the IKeyboardNavigationHandler interface
 */
public abstract class AbstractKeyboardNavigationHandler extends DojoObject implements
		IKeyboardNavigationHandler {

	protected final GridViewer fGridViewer;
	/**
	 * Handles returned by dojo.connect and released in dispose; dispose sets this to null, so a
	 * second dispose returns early.
	 */
	private ConnectHandle[] fEventHandlers;
	/**
	 * Nesting depth of edit sessions; while it is above zero, losing focus does not schedule
	 * removal of the row's hover.
	 */
	protected int fEditSessionCount;

	public AbstractKeyboardNavigationHandler(GridViewer gridViewer) {
		fEventHandlers = new ConnectHandle[0];
		fEditSessionCount = 0;
		fFocusPreserveCount = 0;
		fMustRestoreFocus = false;
		fGridViewer = gridViewer;
	}
	
	public void initialize() {
		// The third argument true registers in the capture phase, so focus and blur on any
		// descendant reach these handlers even though those events do not bubble.
		Functions.applyDirect(fGridViewer.domNode, "addEventListener", new Object[] { getFocusEventName(), fFocusGainHandler, true });
		Functions.applyDirect(fGridViewer.domNode, "addEventListener", new Object[] { getBlurEventName(), fFocusLostHandler, true });
		
		JSArrays.push(fEventHandlers, dojo.connect (fGridViewer.domNode,
				KeyboardEventType.KEY_DOWN, (IEventHandler<KeyboardEvent>) Functions.getFunction(this,
						"onKeyPressed")));
	}

	public void dispose() {
		if (fEventHandlers == null)
			return;

		for (ConnectHandle handle : fEventHandlers) {
			dojo.disconnect(handle);
		}
		
		Functions.applyDirect(fGridViewer.domNode, "removeEventListener", new Object[] { getFocusEventName(), fFocusGainHandler, true });
		Functions.applyDirect(fGridViewer.domNode, "removeEventListener", new Object[] { getBlurEventName(), fFocusLostHandler, true });

		fEventHandlers = null;
	}

	/**
	 * Only the outermost begin records whether the grid had focus; for begin, begin, end, end,
	 * focus is restored on the second end only.
	 */
	public void onBeginEditSession() {
		if (fEditSessionCount == 0) {
			fMustRestoreFocusAfterEdit = fGridViewerHasFocus;
		}
		fEditSessionCount++;
	}

	/**
	 * The pending flag is cleared even when restoreFocus is false, so skipping the restore at the
	 * outermost end cancels it for good.
	 */
	public void onEndEditSession(boolean restoreFocus) {
		fEditSessionCount--;
		assert fEditSessionCount >= 0;
		if (fEditSessionCount == 0 && fMustRestoreFocusAfterEdit) {
			if (restoreFocus)
				showFocus(ensureFocusNodeValid(fFocusEntry), fFocusColumn);
			fMustRestoreFocusAfterEdit = false;
		}
	}

	public void beginPreserveFocus() {
		if (fFocusPreserveCount == 0) {
			fFocusPreserveWasInEditMode = fEditSessionCount > 0;
			fMustRestoreFocus = fGridViewerHasFocus;
		}
		fFocusPreserveCount++;
	}

	public void endPreserveFocus() {
		fFocusPreserveCount--;
		assert fFocusPreserveCount >= 0;
		if (fFocusPreserveCount == 0 && fMustRestoreFocus) {
			// The focused gadget may have been rebuilt or disposed while focus was preserved, so
			// it is revalidated before focus is shown again.
			ViewEntryGadget newFocusNode = ensureFocusNodeValid(fFocusEntry);
			showFocus(newFocusNode, fFocusColumn);
			// If an edit was running when preserving began, the focused cell is asked to resume
			// edit mode, provided it is editable.
			if (fFocusPreserveWasInEditMode && fFocusEntry != null && fFocusColumn != null) {
				CellGadget cell = fFocusEntry.getCell(fFocusColumn);
				if (cell != null && cell instanceof IEditableCell) {
					((IEditableCell) cell).restoreEditMode();
				}
			}
			fMustRestoreFocus = false;
		}
	}

	public IViewEntry<? extends IMappable> getFocusedViewEntry() {
		return fFocusEntry != null ? fFocusEntry.getViewEntry() : null;
	}
	
	/**
	 * Drops the focused entry and its row hover without calling doSetFocus; the focused column is
	 * left as it was.
	 */
	public void clearFocusedViewEntry() {
		if(fFocusEntry != null) {
			fGridViewerHasFocus = false;
			if(fFocusEntry instanceof GridRow) {
				GridRow focusRemoveRow = ((GridRow) fFocusEntry);
				focusRemoveRow.setHover(false, false);
			}
			fFocusEntry = null;
		}
	}	

	/**
	 * A null gadget changes nothing. Otherwise the gadget is materialized first, so that its DOM
	 * node exists before doSetFocus, and the hover moves from the previous row to the new one.
	 */
	protected void showFocus(ViewEntryGadget entryGadget, IPropertyColumn column) {
		if (entryGadget != null) {
			fGridViewer.ensureMaterialized(entryGadget);
			if (entryGadget != fFocusEntry) {
				if (fFocusEntry instanceof GridRow)
					((GridRow) fFocusEntry).setHover(false, false);
				fFocusEntry = entryGadget;
			}
			if (entryGadget instanceof GridRow)
				((GridRow) entryGadget).setHover(true, false);
			fFocusColumn = column;
			doSetFocus();
		}
	}

	protected abstract void doSetFocus();

	/**
	 * Returns currentEntry as it is while it still has a node and a live entry. Otherwise, inside
	 * a model read, it tries in turn: the gadget for the same entry if it is visible, then the
	 * primary entry for the same element, then the first entry holding that element in the content
	 * subtree, and finally the first entry after the content root. A null currentEntry goes
	 * straight to that last step.
	 */
	protected ViewEntryGadget ensureFocusNodeValid(final ViewEntryGadget currentEntry) {
		if(currentEntry == null || currentEntry.getGadgetNode() == null
				|| currentEntry.getViewEntry().isDisposed()) {
			return fGridViewer.getViewModel().readModel(new IViewModelReadFunction<ViewEntryGadget, RuntimeException>() {
				public ViewEntryGadget run(IViewModelReader readAccessor) throws RuntimeException {
					if(currentEntry != null) {
						IViewEntry<? extends IMappable> viewEntry = currentEntry.getViewEntry();
						if(!viewEntry.isDisposed()) {
							ViewEntryGadget newGadget = fGridViewer.getViewEntryGadget(viewEntry);
							if (newGadget != null && isVisible(newGadget))
								return newGadget;
						}
						
						IMappable element = viewEntry.getElement();
						IViewEntry<IMappable> candidateEntry = readAccessor.getEntryNavigator(true).findPrimaryEntry(element);
						if (candidateEntry == null)
							candidateEntry = readAccessor.getEntryNavigator(true).findFirstEntryInSubtree(element, readAccessor.getRootEntry(IViewModel.Domain.Content));
		
						if(candidateEntry != null) {
							ViewEntryGadget newGadget = fGridViewer.getViewEntryGadget(candidateEntry);
							if (newGadget != null && isVisible(newGadget))
								return newGadget;
						}
					}
			
					return findNextEntry(null, readAccessor);
				}			
			});
		} else
			return currentEntry;
	}

	
	/**
	 * Handle a key pressed event for modifications of the selection and navigations
	 * of the focus 
	 * @param evt the keyboard event object
	 */
	protected abstract void onKeyPressed(KeyboardEvent evt);

	
	
	/**
	 * Finds the next visible row in tree order. An expanded start with children yields its first
	 * child; otherwise it tries each ancestor's next sibling, from the start upward, until one has
	 * a gadget under expanded parents. Example: rows A (collapsed, child A1) and B; from A or from
	 * A1 the result is B. It returns start when nothing follows, and with a null start it begins
	 * at the content root.
	 */
	@SuppressWarnings("unchecked")
	protected ViewEntryGadget findNextEntry(ViewEntryGadget start, IViewModelReader readAccessor) {
		IViewModelNavigator navigator = readAccessor.getEntryNavigator(true);

		ViewEntryGadget candidateGadget = start;
		IViewEntry<?> candidateEntry = null;
		if (candidateGadget == null) {
			candidateEntry = readAccessor.getRootEntry(IViewModel.Domain.Content);
			candidateGadget = fGridViewer.getViewEntryGadget((IViewEntry<? extends IMappable>) candidateEntry);
		} else
			candidateEntry = candidateGadget.getViewEntry();

		if (candidateEntry != null && candidateGadget != null) {
			if (candidateGadget.isExpanded()) {
				// expanded: first child comes next
				List<IViewEntry<?>> entries = navigator.childEntries(candidateEntry);
				if (entries.size() > 0)
					return fGridViewer.getViewEntryGadget((IViewEntry<? extends IMappable>) entries.get(0));
			}
			// The loop stops at the root entry, so a sibling of the root is never considered.
			while (!candidateEntry.isRootEntry()) {
				// next sibling
				IViewEntry<?> successorEntry = navigator.successorEntry(candidateEntry);
				if (successorEntry != null) {
					ViewEntryGadget entryGadget = fGridViewer.getViewEntryGadget((IViewEntry<? extends IMappable>) successorEntry);
					if (entryGadget != null && isVisible(entryGadget))
						return entryGadget;
				}
				
				candidateEntry = navigator.parentEntry(candidateEntry);
			}
			return start;
		} else
			return start;
	}

	/**
	 * True when every ancestor gadget is expanded; the gadget's own expansion state does not
	 * matter, and a gadget with no parent counts as visible.
	 */
	private boolean isVisible(ViewEntryGadget entryGadget) {
		ViewEntryGadget p = (ViewEntryGadget) entryGadget.getParent();
		while (p != null) {
			if (!p.isExpanded())
				return false;
			p = (ViewEntryGadget) p.getParent();
		}
		return true;
	}

	/**
	 * Checks if the given focus gain event should be used to retrieve the focussed view
	 * entry
	 * @param evt the focus gain event
	 * @return true if the event should be ignored
	 */
	protected abstract boolean shouldIgnoreFocusGain(Event evt);

	/**
	 * Checks if the given focus lost event should be used to reset the focussed view entry,
	 * and toggle the hover style of the row.
	 * @param evt the focus lost event
	 * @return true if the event should be ignored
	 */
	protected abstract boolean shouldIgnoreFocusLost(Event evt);

	private boolean fGridViewerHasFocus;
	protected ViewEntryGadget fFocusEntry;
	protected IPropertyColumn fFocusColumn;
	/**
	 * Child indices from the focused row's node down to the element that last received focus,
	 * rebuilt on each focus gain.
	 */
	protected JSArray<Integer> fFocusPath;
	private boolean fMustRestoreFocus;
	private boolean fMustRestoreFocusAfterEdit;
	private boolean fFocusPreserveWasInEditMode;
	private int fFocusPreserveCount;
	
	/**
	 * A blurred row waiting to lose its hover, and the id of the zero-delay timer that will remove
	 * it; zero means no timer is pending.
	 */
	private GridRow fFocusRemoveRow;
	private int fRemoveFocusTimeout;
	
	// tracks the focused view entry and column when focus enters the grid
	private IEventHandler<Event> fFocusGainHandler = new IEventHandler<Event>() {
		
		public void handle(Event evt) {
			if (shouldIgnoreFocusGain(evt))
				return;

			fGridViewerHasFocus = true;
			// Focus that arrives during an edit session makes the outermost end restore focus,
			// even if the grid lacked focus when the session began.
			if (fEditSessionCount > 0)
				fMustRestoreFocusAfterEdit = true;

			ViewEntryGadget focusEntry = fGridViewer.getAspect((HTMLElement) evt.target, ViewEntryGadget.class);

			// A target outside any row gadget falls back to the previous focused entry,
			// revalidated.
			if (focusEntry == null) {
				focusEntry = fFocusEntry != null ? ensureFocusNodeValid(fFocusEntry) : null;
			}

			fFocusPath = getPath(focusEntry.fGadgetNode, (HTMLElement) evt.target);

			if (focusEntry instanceof GridRow) {
				// Focus returning before the deferred blur cleanup has run cancels the timer; the
				// pending row is unhovered at once unless it is the row that is gaining focus
				// again.
				if (fRemoveFocusTimeout != 0) {
					BrowserEnvironment.window.clearTimeout(fRemoveFocusTimeout);
					fRemoveFocusTimeout = 0;
					removeFocusRow((GridRow) focusEntry);
				}
	
				if (focusEntry != fFocusEntry && fFocusEntry instanceof GridRow)
					((GridRow) fFocusEntry).setHover(false, false);
	
				((GridRow) focusEntry).setHover(true, false);
			}

			CellGadget cellGadget = fGridViewer.getAspect((HTMLElement) evt.target, CellGadget.class);
			if (cellGadget != null)
				fFocusColumn = cellGadget.fColumn;

			fFocusEntry = focusEntry;

			// Only focus on an element inside the cell reaches the cell's listener, not focus on
			// the cell node itself.
			if (cellGadget != null && (cellGadget instanceof IFocusListener)
					&& (HTMLElement) evt.target != cellGadget.getGadgetNode())
				((IFocusListener) cellGadget).onFocusGain(evt);
		}
		
	};
	
	private IEventHandler<Event> fFocusLostHandler = new IEventHandler<Event>() {
		
		public void handle(Event evt) {
			if(shouldIgnoreFocusLost(evt))
				return;
			
			fGridViewerHasFocus = false;
			if(fFocusEntry instanceof GridRow) {
				// Hover removal is deferred with a zero-delay timeout so that a focus gain that
				// follows within the grid can cancel it; during an edit session the row keeps its
				// hover.
				if(fEditSessionCount == 0) {
					fFocusRemoveRow = (GridRow) fFocusEntry;
					fRemoveFocusTimeout = BrowserEnvironment.window.setTimeout(
							new Window.IDeferredRunnable() {
								public void run() {
									removeFocusRow(null);
									fRemoveFocusTimeout = 0;
								}
							}
					, 0);
				}
				
				CellGadget cellGadget = fGridViewer.getAspect((HTMLElement) evt.target, CellGadget.class);
				if(cellGadget != null && (cellGadget instanceof IFocusListener)
						&& (HTMLElement) evt.target != cellGadget.getGadgetNode())
					((IFocusListener) cellGadget).onFocusLost(evt);
			} else {
				// When the focused entry is not a row, any focus listener found at the event
				// target is told about the blur.
				IFocusListener focusListener = fGridViewer.getAspect((HTMLElement) evt.target, IFocusListener.class);
				if(focusListener != null)
					focusListener.onFocusLost(evt);
			}
		}
		
	};

	/**
	 * Unhovers the pending row unless it is newRow; a null argument always unhovers it.
	 */
	private void removeFocusRow(GridRow newRow) {
		if (fFocusRemoveRow != null && fFocusRemoveRow != newRow) {
			fFocusRemoveRow.setHover(false, false);
			fFocusRemoveRow = null;
		}
	}

    /**
     * Walks up from successor, recording each node's index among its parent's childNodes (text
     * nodes included), then reverses the list. Example: a target that is child 1 of the row's
     * child 3 gives [3, 1]. The walk stops at ancestor, at null, or at any node that is not an
     * element.
     */
    private JSArray<Integer> getPath(HTMLElement ancestor, HTMLElement successor) {
        JSArray<Integer> result = new JSArray<Integer>();
        Node current = successor;
        while (current != ancestor && current != null && current.nodeType == 1) {
            Node parent = current.parentNode;
            NodeList children = parent.childNodes;
            for (int i = 0; i < children.length; i++) {
                Node child = children.item(i);
                if (current == child) {
                    result.push(i);
                    break;
                }
            }
            current = parent;
        }

        return result.reverse();
    }
	
    private String getFocusEventName() {
    	// Internet Explorer gets focusin and focusout, the bubbling forms of focus and blur.
    	return dojo.isIE() ? "focusin" : "focus";
    }
    
    private String getBlurEventName() {
    	return dojo.isIE() ? "focusout" : "blur";
    }
	
}
