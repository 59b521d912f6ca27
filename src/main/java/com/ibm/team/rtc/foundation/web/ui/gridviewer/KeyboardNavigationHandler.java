/*
 * Handles keyboard focus and key presses for a grid viewer, using two focus-guard elements placed
 * outside the grid so that Tab can leave it. Each key press runs inside a read of the view model.
 * The key goes first to the focused cell or row gadget if it implements IKeyboardHandler, and only
 * otherwise to the built-in space and arrow handling. Focus state lives in fFocusEntry and
 * fFocusColumn, shared with the base class. fIgnoreGuardFocus lets the focus callbacks tell a
 * guard focus caused by this handler from a user tabbing into the grid.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelNavigator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

import java.util.List;

/**
 * A keyboard navigation helper
 */
public class KeyboardNavigationHandler extends AbstractKeyboardNavigationHandler {

    /**
     * Both guards get tabIndex 0 in the constructor, so Tab and Shift+Tab can land on them; focus
     * events on them are filtered by shouldIgnoreFocusGain and shouldIgnoreFocusLost.
     */
    private HTMLElement fTopGuard;

    private HTMLElement fBottomGuard;

    /**
     * True only while onKeyPressed itself focuses a guard, so shouldIgnoreFocusGain leaves focus
     * there instead of pulling it back into the grid.
     */
    private boolean fIgnoreGuardFocus = false;

    public KeyboardNavigationHandler(GridViewer gridViewer, HTMLElement topFocusGuard, HTMLElement bottomFocusGuard) {
        super(gridViewer);
        this.fTopGuard = topFocusGuard;
        this.fBottomGuard = bottomFocusGuard;
        setTabable(fTopGuard, true);
        setTabable(fBottomGuard, true);
    }

    @Override
    protected void doSetFocus() {
        // Focus goes to the row's content element by default. If the row has a cell for the
        // focused column, the cell's node is used instead, or the cell's own focus element when it
        // provides a non-null one. The chosen element gets tabIndex 0 before dijit.focus so that
        // it can take focus.
        HTMLElement focusElement = fFocusEntry.fContentElement;
        if (fFocusColumn != null) {
            CellGadget cell = fFocusEntry.getCell(fFocusColumn);
            if (cell != null) {
                focusElement = cell.getGadgetNode();
                if (cell instanceof IFocusElementProvider) {
                    HTMLElement temp = ((IFocusElementProvider) cell).getFocusElement();
                    if (temp != null) {
                        focusElement = temp;
                    }
                }
            }
        }

        if (focusElement != null) {
            setTabable(focusElement, true);
            dijit.focus(focusElement);
        }
    }

    @Override
    protected void onKeyPressed(final KeyboardEvent event) {

        // The reader passed to run is what findNextEntry and findPreviousEntry use to walk the
        // rows.
        fGridViewer.getViewModel().readModel(new IViewModelReadFunction<Void, RuntimeException>() {

            public Void run(IViewModelReader readAccessor) throws RuntimeException {

                // Tab: move focus to a guard element so the browser leaves the grid
                if (event.keyCode == 9) {
                    HTMLElement targetGuard = event.shiftKey ? fTopGuard : fBottomGuard;

                    // The finally clears the flag even if focusing throws; if it stayed set, later
                    // user tabbing onto a guard would no longer restore focus to the grid.
                    fIgnoreGuardFocus = true;
                    try {
                        dijit.focus(targetGuard);

                    } finally {
                        fIgnoreGuardFocus = false;
                    }
                    return null;
                }

                boolean result = false;
                if (fFocusEntry != null) {
                    // The key goes to the cell in the focused column, or to the row gadget when no
                    // column is focused or the row has no such cell. The built-in handling below
                    // runs only when that handler returns false or none exists.
                    GridGadget dispatchGadget = fFocusColumn != null ? fFocusEntry.getCell(fFocusColumn) : null;
                    if (dispatchGadget == null) {
                        dispatchGadget = fFocusEntry;
                    }
                    if (dispatchGadget instanceof IKeyboardHandler) {
                        result = ((IKeyboardHandler) dispatchGadget).onKeyDown(event);
                    }
                }

                if (!result) {
                    switch (event.keyCode) {
                    // Space toggles selection of the focused row and does nothing when no row is
                    // focused.
                    case 32: // space
                        if (fFocusEntry != null) {
                            IViewEntry<? extends IMappable> viewEntry = fFocusEntry.getViewEntry();
                            fGridViewer.getViewModel().setSelected(viewEntry, !fFocusEntry.isSelected());
                            result = true;
                        }
                        break;
                    case 40: // down
                        // Up and down keep the current column across rows. The target cell's inner
                        // focus is reset to its first element (forward true) before focus is shown
                        // there.
                        ViewEntryGadget newDownFocus = findNextEntry(fFocusEntry, readAccessor);
                        iterateCustomFocus(newDownFocus, fFocusColumn, true, true);
                        showFocus(newDownFocus, fFocusColumn);

                        result = true;
                        break;
                    case 38: // up
                        ViewEntryGadget newUpFocus = findPreviousEntry(fFocusEntry, readAccessor);
                        iterateCustomFocus(newUpFocus, fFocusColumn, true, true);
                        showFocus(newUpFocus, fFocusColumn);

                        result = true;
                        break;
                    case 39: // right
                        // Plain Right first steps through the focus elements inside the current
                        // cell. Only when none is left does focus move to the next column, whose
                        // inner focus is reset to its first element. At the last column findColumn
                        // returns null, so focus stays. Ctrl+Right, or Alt+Right on Mac, expands
                        // the focused row instead.
                        if (!event.ctrlKey && (!dojo.isMac() || !event.altKey)) {
                            if (iterateCustomFocus(fFocusEntry, fFocusColumn, false, true)) {
                                showFocus(fFocusEntry, fFocusColumn);
                            } else {
                                IPropertyColumn newColumn = findColumn(fFocusColumn, true);
                                if (newColumn != null) {
                                    iterateCustomFocus(fFocusEntry, newColumn, true, true);
                                    showFocus(fFocusEntry, newColumn);
                                }
                            }

                        } else {
                            if (fFocusEntry != null) {
                                fGridViewer.setExpandedState(fFocusEntry.getViewEntry(), true);
                            }
                        }
                        result = true;
                        break;
                    case 37: // left

                        // Mirrors Right: it steps backwards inside the cell, then moves to the
                        // previous column with its inner focus reset from the end (forward false).
                        // Ctrl or Mac Alt collapses the row.
                        if (!event.ctrlKey && (!dojo.isMac() || !event.altKey)) {
                            if (iterateCustomFocus(fFocusEntry, fFocusColumn, false, false)) {
                                showFocus(fFocusEntry, fFocusColumn);
                            } else {
                                IPropertyColumn newColumn = findColumn(fFocusColumn, false);
                                iterateCustomFocus(fFocusEntry, newColumn, true, false);
                                showFocus(fFocusEntry, newColumn);
                            }
                        } else {
                            if (fFocusEntry != null) {
                                fGridViewer.setExpandedState(fFocusEntry.getViewEntry(), false);
                            }
                        }
                        result = true;
                        break;
                    }

                    // The default is prevented only for keys handled here, which stops the browser
                    // from also scrolling the page on space and the arrow keys.
                    if (result) {
                        event.preventDefault();

                    }
                }
                return null;
            }
        });
    }

    @Override
    protected boolean shouldIgnoreFocusGain(Event event) {
        // Focus on a guard never counts as focus entering the grid. When it comes from the user
        // rather than from onKeyPressed, focus is sent back to the remembered entry and column,
        // through ensureFocusNodeValid.
        if (event.target == fTopGuard || event.target == fBottomGuard) {

            if (!fIgnoreGuardFocus) {
                showFocus(ensureFocusNodeValid(fFocusEntry), fFocusColumn);
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean shouldIgnoreFocusLost(Event event) {
        // A guard losing focus is likewise not treated as the grid losing focus.
        if (event.target == fTopGuard || event.target == fBottomGuard) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the entry exists and its cell in column implements
     * IFocusElementProvider and reports that it moved inner focus. resetFocus and forward are
     * passed through unchanged. False tells the caller to move to another cell or row.
     */
    private boolean iterateCustomFocus(ViewEntryGadget entryGadget, IPropertyColumn column, boolean resetFocus, boolean forward) {
        if (entryGadget != null) {
            CellGadget cell = entryGadget.getCell(column);
            if (cell instanceof IFocusElementProvider) {
                return ((IFocusElementProvider) cell).nextFocusElement(resetFocus, forward);
            }
        }
        return false;
    }
    
    /**
     * tabIndex 0 puts the element in the normal tab order; -1 would make it focusable by script
     * only. All calls shown pass true.
     */
    private void setTabable(HTMLElement element, boolean tabable) {
        ((HTMLAnchorElement) element).tabIndex = tabable ? 0 : -1;
    }

    /**
     * Returns the neighbour of start among the focused row's property columns. A null or absent
     * start gives index -1, so forwards yields column 0 and backwards yields null. For example,
     * with three columns and start at index 2, forwards reaches index 3, past the end, and returns
     * null, while backwards returns column 1.
     */
    private IPropertyColumn findColumn(IPropertyColumn start, boolean forwards) {
        if (fFocusEntry != null) {
            IColumn[] columns = fFocusEntry.fPropertyColumns;
            if (columns.length == 0) {
                return null;
            }

            int startIndex = start != null ? JSArrays.indexOf(columns, start) : -1;

            if (forwards) {
                startIndex++;
                if (startIndex < columns.length) {
                    return (IPropertyColumn) columns[startIndex];
                }

            } else {
                startIndex--;
                if (startIndex >= 0) {
                    return (IPropertyColumn) columns[startIndex];
                }
            }
            return null;

        }
        return null;
    }

    /**
     * Returns the entry displayed above the given one, or the last visible entry if none is given.
     */
    private ViewEntryGadget findPreviousEntry(ViewEntryGadget start, IViewModelReader readAccessor) {
        IViewModelNavigator navigator = readAccessor.getEntryNavigator(true);

        // With no focused row, Up lands on the last visible descendant of the content root, that
        // is, the bottom row.
        if (start == null) {
            ViewEntryGadget rootGadget = fGridViewer.getViewEntryGadget((IViewEntry<? extends IMappable>) readAccessor.getRootEntry(IViewModel.Domain.Content));
            return getLastChild(rootGadget, readAccessor);
        }

        // An expanded previous sibling is not itself the row above; getLastChild descends to its
        // last visible row. Without a sibling the parent is the row above, unless it is the root:
        // start is then the top row and is returned unchanged.
        IViewEntry<?> candidateEntry = navigator.predecessorEntry(start.getViewEntry());
        if (candidateEntry != null) {
            return getLastChild(fGridViewer.getViewEntryGadget((IViewEntry<? extends IMappable>) candidateEntry), readAccessor);
        } else {
            IViewEntry<?> parentEntry = navigator.parentEntry(start.getViewEntry());
            if (!parentEntry.isRootEntry()) {
                return fGridViewer.getViewEntryGadget((IViewEntry<? extends IMappable>) parentEntry);
            } else {
                return start;
            }
        }
    }

    /**
     * Recursively follows the last child while the gadget is expanded and has children. For
     * example, expanded A with children B and C, where C is expanded with child D, returns D; a
     * collapsed A returns A itself.
     */
    private ViewEntryGadget getLastChild(ViewEntryGadget entryGadget, IViewModelReader readAccessor) {
        IViewModelNavigator navigator = readAccessor.getEntryNavigator(true);

        if (entryGadget.isExpanded()) {
            List<IViewEntry<?>> childEntries = navigator.childEntries(entryGadget.getViewEntry());
            if (childEntries.size() > 0) {
                ViewEntryGadget lastChild = fGridViewer.getViewEntryGadget((IViewEntry<? extends IMappable>) childEntries.get(childEntries.size() - 1));
                return getLastChild(lastChild, readAccessor);
            }
        }
        return entryGadget;
    }
}
