/*
 * Renders an IViewModel as an ARIA tree grid built from gadgets, one ViewEntryGadget per visible
 * entry under a RootEntryGadget. Model change callbacks (refresh, add, remove, update, resort,
 * reveal, link changes) each run inside a model read or update function and touch only the gadgets
 * that exist. Gadgets register under generated "gN" ids, and DOM events are routed to them by
 * walking up from the event target. Column widths are computed from weights, bounds and user
 * resize deltas, then written as dynamic CSS rules. Virtualization, link layout and header sizing
 * are refreshed lazily: they are held back while beginUpdate/endUpdate calls are nested and
 * rechecked by a timer while the viewer is active.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.djConfig;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.Menu;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dijit.popup;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.dom.events.UIEvent;
import com.ibm.jdojo.jazz.ui.HoverPopup;
import com.ibm.jdojo.jazz.util.ResizeNotifier;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.ScopeVariable;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSMath;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.jdojo.util.TypedJSMap;
import com.ibm.jdojo.util.TypedJSSet;
import com.ibm.team.rtc.foundation.api.ui.essentials.IColumnViewEntryComparator;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IConnectionPositionObservator;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.ILinkEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryVisitor;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.Platform;
import com.ibm.team.rtc.foundation.web.ui.items.model.Future;
import com.ibm.team.rtc.foundation.web.ui.model.Column;
import com.ibm.team.rtc.foundation.web.ui.model.EntryColumn;
import com.ibm.team.rtc.foundation.web.ui.model.EntryUtils;
import com.ibm.team.rtc.foundation.web.ui.model.IViewModelViewer;
import com.ibm.team.rtc.foundation.web.ui.model.IViewModelViewer2;
import com.ibm.team.rtc.foundation.web.ui.model.ViewEntry;
import com.ibm.team.rtc.foundation.web.ui.service.IKeyBindingService;
import com.ibm.team.rtc.foundation.web.ui.util.HTML5Features;
import com.ibm.team.rtc.foundation.web.ui.util.ListenerList;
import com.ibm.team.rtc.foundation.web.ui.util.PopupMenuManager;

import java.util.List;

/**
 * Grid viewer widget.
 *
 * This viewer implements a tree grid. Model content is connected through IViewModel on the <i>input</i> attribute.
 *
 */
public class GridViewer extends _Widget implements IViewModelViewer2 {

	/**
	 * Attribute name under which each gadget node stores its "gN" key into fGadgetMap; getAspect
	 * and the parent lookups read it back to map DOM nodes to gadgets.
	 */
	private static final String GADGET_ID = "gadgetId";
	/**
	 * Matches every dot globally, so that a qualified class name can be turned into a DOM id
	 * fragment with underscores.
	 */
	private static final JSRegExp ID_FIX = new JSRegExp("\\.", "g");
	/**
	 * Pixel width that calculateWidths assigns to a collapsed column, whatever its weight or
	 * minimum.
	 */
	private static final int COLLAPSED_COLUMN_WIDTH = 21;

	/**
	 * Expanded entries keyed by entry identifier. Each root refresh re-expands every entry in it.
	 * It stays null until the first root refresh creates it, and that is also the only time the
	 * transformer's initial expansion list is consulted.
	 */
	private JSMap<IViewEntry<?>> fExpansionOrderMap;

	/**
	 * GridViewer widget parameters.
	 */
	public static class GridViewerAttrs extends _Widget._WidgetParameters {
		/**
		 * Gadget factory.
		 */
		public IGridGadgetFactory fGadgetFactory;
		/**
		 * Visual style.
		 */
		public IVisualStyle fVisualStyle;
		/**
		 * Is read only?
		 */
		public boolean fIsReadOnly;
		/**
		 * Indicates if the viewer should use the native keyboard navigation (provided by the browser)
		 * or the custom implementation (provided by the grid viewer)
		 */
		public boolean fUseNativeKeyboardNavigation;

		public GridViewerAttrs(final IGridGadgetFactory gadgetFactory) {

		}

		public GridViewerAttrs(final IGridGadgetFactory gadgetFactory, final IVisualStyle visualStyle) {

		}

		public GridViewerAttrs(final IGridGadgetFactory gadgetFactory, final IVisualStyle visualStyle, final boolean isReadOnly) {

		}

		public GridViewerAttrs(final IGridGadgetFactory gadgetFactory, final IVisualStyle visualStyle,
							   final boolean isReadOnly, final boolean useNativeKeyboardNavigation) {

		}
	}

	/**
	 * Per-column layout state: generated CSS class name, current pixel width and x offset, bounds
	 * and weight cached per column generation, the user's accumulated resize delta, the collapse
	 * flag, and whether size listeners still have to hear about a width change.
	 */
	private static class ColumnInfo {
		private IColumn column;
		private String className;
		private int width;
		private int minWidth;
		private int maxWidth;
		private double weight;
		private int resizeDelta;
		private int generation;
		private int xPos;
		private boolean collapsed;
		private boolean notifyListeners;
		private ListenerList<IColumnSizeListener> resizeListeners;

		private ColumnInfo(final IColumn column, final String className, final int resizeDelta, final boolean collapsed) {

		}
	}

	/**
	 * Source of the generated column class names "c1", "c2", and so on, taken by getColumnInfo.
	 */
	private int fNextColumnRuleId = 1;
	private final TypedJSMap<IColumn, ColumnInfo> fColumnInfos = new TypedJSMap<IColumn, ColumnInfo>();
	private final IGridGadgetFactory fGadgetFactory;
	private final IVisualStyle fVisualStyle;
	/**
	 * Set in postCreate only when the visual style is an IVirtualTableStyle; every virtualization
	 * call is skipped while it is null.
	 */
	protected VirtualTableContext fVirtualTableContext;
	private IViewModel fViewModel;
	/**
	 * Replaced with a new empty map on each root refresh; registerGadget and unregisterGadget keep
	 * it matched to the live ViewEntryGadgets.
	 */
	private TypedJSMap<IViewEntry<?>, ViewEntryGadget> fEntryGadgets;
	RootEntryGadget fRoot;
	/**
	 * The two focus guards enclose the rendered rows: postCreate places both in the widget, and
	 * refresh inserts the root gadget right after the top guard.
	 */
	private final HTMLElement fBottomFocusGuard;
	private final HTMLElement fTopFocusGuard;
	private int fNextGadgetId = 1;
	/**
	 * Gadgets keyed by the "gN" id that registerGadget writes into their node's GADGET_ID
	 * attribute.
	 */
	private JSMap<GridGadget> fGadgetMap = new JSMap<GridGadget>();
	private String fResizeListener;
	private final DynamicStyleManager fStyleManager = new DynamicStyleManager();
	/**
	 * For each entry that is the source or target of a registered link, the link entries touching
	 * it; validateLinks walks these keys.
	 */
	private TypedJSMap<IViewEntry<?>, JSArray<ILinkEntry>> fLinks;
	/**
	 * Reference count of registered links per column, so that observation and resize listeners are
	 * attached on the first link and detached after the last.
	 */
	private TypedJSMap<IPropertyColumn, Integer> fLinkColumns;
	/**
	 * Fires when a connection column's descriptor reports moved positions; all link layouts are
	 * recomputed.
	 */
	private final IConnectionPositionObservator.IPositionListener fColumnObservationListener = new IConnectionPositionObservator.IPositionListener() {
		public void onChange() {
			GridViewer.this.validateLinks();
		}
	};
	private final IColumnSizeListener fLinkColumnResizeListener = new IColumnSizeListener() {
		public void onColumnSizeChange(final IColumn column, final int newSize,
				final IViewModelReader readAccessor) {
			GridViewer.this.validateLinks();
		}
	};
	/**
	 * Chosen once in the constructor: NativeDragDropController when HTML5 drag and drop is
	 * supported, otherwise DragDropController.
	 */
	private final IDragDropController fDragDropController;
	private final IKeyboardNavigationHandler fKeyboardHandler;
	private final boolean fUseNativeKeyboardNavigation;
	/**
	 * While false, headers use a no-op rule updater, column listeners are not notified, the height
	 * poll stops, and virtualization refreshes are skipped.
	 */
	private boolean fIsActive = true;
	private final IColumnComparatorListener[] fColumnComparatorListeners = new IColumnComparatorListener[0];
	private IColumnViewEntryComparator fCurrentColumnComparator = null;
	private boolean fComparatorInitializedWithAscending = false;
	private IColumn fCurrentColumnComparatorSource = null;
	private boolean fRefreshVirtualizationState;
	private boolean fIsReadOnly;
	/**
	 * Nesting depth of beginUpdate/endUpdate; isInUpdate is true while it is above zero.
	 */
	private int fUpdatesCounter = 0;
	private String textDir;
	/**
	 * True while a deferred refresh from oneShotRefreshVirtualization is queued, so that repeated
	 * requests share one timeout.
	 */
	boolean fPendingRefreshVirtualizationState;

	/**
	 * The gadget factory gets the viewer before anything else. The focus guards are created before
	 * the keyboard handler because the custom handler takes both guards; the native handler only
	 * needs the viewer.
	 */
	@SuppressWarnings("unchecked")
	public GridViewer(final GridViewerAttrs parameters) {
		super();
		fGadgetFactory = parameters.fGadgetFactory;
		fVisualStyle = parameters.fVisualStyle;
		fIsReadOnly = parameters.fIsReadOnly;
		fUseNativeKeyboardNavigation = parameters.fUseNativeKeyboardNavigation;

		fGadgetFactory.setGridViewer(this);

		fTopFocusGuard = (HTMLElement) dojo.create(HTMLTags.DIV, null);
		fBottomFocusGuard = (HTMLElement) dojo.create(HTMLTags.DIV, null);

		if (fUseNativeKeyboardNavigation) {
			fKeyboardHandler = new NativeKeyboardNavigationHandler(this);
		} else {
			fKeyboardHandler = new KeyboardNavigationHandler(this, fTopFocusGuard, fBottomFocusGuard);
		}

		fDragDropController = HTML5Features.DragAndDrop.isSupported()
				? new NativeDragDropController(this)
				: new DragDropController(this);
		fAltKeyIsDown = false;
	}

	/**
	 * Gets the view model.
	 * @return the view model
	 */
	@Override
	@SuppressWarnings("unchecked")
	public IViewModel getViewModel() {
		return fViewModel;
	}

	/**
	 * Null until the first root refresh, so callers must expect null before content has been
	 * rendered.
	 */
	public JSMap<IViewEntry<?>> getExpansionOrderMap() {
		return fExpansionOrderMap;
	}

	/**
	 * Toggles the expansion state
	 * @param viewEntry
	 */
	public void toggleExpansionState(final IViewEntry<? extends IMappable> viewEntry) {
		// The new state is the inverse of what the gadget shows; an entry without a gadget counts
		// as collapsed, so toggling it expands it.
		final boolean newState = !getExpansionState(viewEntry);

		//Update the expansion map state
		if(!newState) {
			// Collapsing drops the entry here. Expanding is recorded by setExpandedState, or not
			// at all on the modifier-key path below.
			fExpansionOrderMap.remove(viewEntry.getIdentifier());
		}

		// With the modifier key held (Option on Mac, Control elsewhere), the state is pushed
		// through the model to the entry and all its descendants. The visitor returns true so the
		// walk continues into every subtree.
		if(fAltKeyIsDown) {
			//Extend the expansion state to child entries
			final IViewModel viewModel = getViewModel();
			viewModel.readModel(new IViewModelReadFunction<Void, RuntimeException>() {
				public Void run(final IViewModelReader readAccessor) throws RuntimeException {
					readAccessor.accept(new IViewEntryVisitor() {
						public boolean visit(final IViewEntry<?> entry) {
							viewModel.setEntryExpandState(entry, newState);
							return true;
						}
					}, viewEntry);

					return null;
				}
			});
		} else {
			// Without the modifier only this entry changes, through the viewer's own expansion
			// logic.
			setExpandedState(viewEntry, newState);
		}
	}

	/**
	 * Changes the expansion state of a given entry.
	 *
	 * @param entry
	 * @param setExpanded
	 */
	@Override
	public void setExpandedState(final IViewEntry<? extends IMappable> entry, final boolean setExpanded) {
		// The expansion order map is updated first, so the requested state survives a later root
		// refresh even if no gadget exists yet.
		ViewEntryGadget entryGadget = fEntryGadgets.get(entry);

		//Update the expansion map state
		if(setExpanded) {
			fExpansionOrderMap.put(entry.getIdentifier(), entry);
		} else {
			fExpansionOrderMap.remove(entry.getIdentifier());
		}

		// Expanding an entry with no gadget first reveals its ancestors, and then looks the gadget
		// up again because reveal may have created it.
		if (entryGadget == null && setExpanded) {
			// entry is not visible but it wants to be expanded -> show it
			reveal(entry);
			entryGadget = fEntryGadgets.get(entry);
		}
		if (entryGadget != null) {
			if (entryGadget.hasUnloadedChildren() && setExpanded) {
				// don't expand the entry (just show the loading indicator) if there are not-yet-loaded children and the user expanded the entry
				// -> the entry will be expanded when the child entries are loaded
				expandUnloadedChildren(entryGadget, setExpanded);
			} else {
				entryGadget.setExpansionState(setExpanded);
				refreshVirtualizationState();
			}
		}
	}

	/**
	 * The callback runs once the gadget has loaded its missing children. It applies the requested
	 * state and queues one deferred virtualization refresh, because the load finishes outside any
	 * update bracket.
	 */
	private void expandUnloadedChildren(final ViewEntryGadget entryGadget, final boolean setExpanded) {
		entryGadget.getUnloadedChildren(new Future.ICallback<ViewEntry<?>>() {
			public void call(final ViewEntry<?> item) {
				// entry was expanded by the user
				// now (when the child entries are loaded and added) it should also be expanded
				entryGadget.setExpansionState(setExpanded);
				oneShotRefreshVirtualization();
			}
		});
	}

	@Override
	public void setLoadingState(final IViewEntry<?> entry, final boolean loading) {
		// Entries without a gadget are ignored; the loading indicator is shown only on rendered
		// rows.
		ViewEntryGadget entryGadget = fEntryGadgets.get(entry);
		if (entryGadget != null) {
			entryGadget.setLoadingState(loading);		}
	}

	/**
	 * Tells whether an entry is expanded or not.
	 *
	 * @param viewEntry view entry
	 * @return <code>true</code> when the entry is expanded, <code>false</code> otherwise
	 */
	public boolean getExpansionState(final IViewEntry<? extends IMappable> viewEntry) {
		// Reports only the rendered state: false for entries that have no gadget, even if the
		// model or the expansion order map says otherwise.
		final ViewEntryGadget entryGadget = fEntryGadgets.get(viewEntry);
		if (entryGadget != null && entryGadget.isExpanded())
			return true;
		else
			return false;
	}

	/**
	 * Activates or deactivates grid viewer. If a viewer is deactivated its
	 * dynamic style rules will be frozen (not updated), so there can be only
	 * static size information properly set. If the viewer is active (which is default)
	 * the size information changes dynamically.
	 *
	 * @param active
	 *            true if active
	 */
	public void setActive(final boolean active) {
		// Nothing happens when the state does not change. On reactivation, headers and viewport
		// are recomputed because CSS rules were frozen while inactive, and the height poll is
		// restarted if it is not running. Deactivation cancels the pending poll and resets its
		// handle to 0.
		if (fIsActive != active) {
			fIsActive = active;
			if (active) {
				updateHeaders();
				// initializes virtualization
				updateViewport();

				if (fHeightPollFnHandle == 0) {
					fHeightPollFnHandle = BrowserEnvironment.window.setTimeout(fHeightPollFn, HEIGHT_POLL_FREQUENCY);
				}
			} else {
				if (fHeightPollFnHandle != 0) {
					BrowserEnvironment.window.clearTimeout(fHeightPollFnHandle);
					fHeightPollFnHandle = 0;
				}
			}
		}
	}

	/**
	 * Allows for clients to update the browser layout without reloading the view
	 */
	public void updateLayout() {
		// Does nothing while inactive; setActive(true) performs the same header and viewport pass
		// when the viewer is reactivated.
		if(fIsActive) {
			updateHeaders();
			updateViewport();
		}
	}

	/**
	 * Gets the gadget corresponding to an entry.
	 * @param viewEntry the view entry
	 * @return a gadget
	 */
	public ViewEntryGadget getViewEntryGadget(final IViewEntry<? extends IMappable> viewEntry) {
		return fEntryGadgets.get(viewEntry);
	}

	/**
	 * Gives focus to the grid viewer
	 */
	public void focus() {
		// The top focus guard is focused here because the
		// 'focus guard/keyboard navigation handlers' contract is provided between the top
		// and the bottom focus guard.
		fTopFocusGuard.focus();
	}

	/**
	 * Gets the focused entry in the grid viewer
	 */
	public IViewEntry<? extends IMappable> getFocusedViewEntry() {
		// Both getting and clearing the focused entry go to whichever keyboard handler was chosen
		// in the constructor.
		return fKeyboardHandler.getFocusedViewEntry();
	}

	/**
	 * Clears the focused entry in the grid viewer
	 */
	public void clearFocusedViewEntry() {
		fKeyboardHandler.clearFocusedViewEntry();
	}

	/**
	 * Sets the direction of this component based on content directionality.
	 * @param dir
	 * 		The component's directionality. If null do not do anything
	 */
	public void setBaseTextDir(final String dir) {
		// A null direction is ignored, so the previous textDir stays in place and publishTextDir
		// is not called.
		if (dir != null) {
			this.textDir = dir;
			publishTextDir();
		}
	}

	public void publishTextDir() {
		/* See implementations for logic */
	}

	public String getBaseTextDir() {
		return this.textDir;
	}

	void registerGadget(final GridGadget gadget) {
		// Ids are "g1", "g2", ... in registration order and are never reused within a viewer. The
		// DOM id is set only when the node has none; for example, gadget number 7 of class
		// a.b.Gadget gets "a_b_Gadget_7".
		int id = fNextGadgetId++;
		HTMLElement gadgetNode = gadget.getGadgetNode();
		final String gadgetId = "g" + id;
		gadgetNode.setAttribute(GADGET_ID, gadgetId);
		if (gadgetNode.id == "") {
			gadgetNode.id = JSStrings.replace(Types.getName(gadget.getClass()), ID_FIX, "_") + "_" + id;
		}
		fGadgetMap.put(gadgetId, gadget);

		// View entry gadgets are also indexed by their entry, which is how every model callback
		// finds its row.
		if (gadget instanceof ViewEntryGadget) {
			fEntryGadgets.put(((ViewEntryGadget) gadget).getViewEntry(), (ViewEntryGadget) gadget);
		}

		// The viewer's read-only flag is ORed into each new gadget, so gadgets created after
		// setReadOnly(true) are read-only too; a gadget that is already read-only stays so.
		gadget.setReadOnly(gadget.isReadOnly() || isReadOnly());

		fDragDropController.registerGadget(gadget);
	}

	boolean useNativeKeyboardNavigation() {
		return fUseNativeKeyboardNavigation;
	}

	void unregisterGadget(final GridGadget gadget) {
		// A gadget whose node is already gone cannot be looked up by its attribute, so only its
		// fEntryGadgets mapping is removed.
		HTMLElement gadgetNode = gadget.getGadgetNode();
		if (gadgetNode != null) {
			final String gadgetId = gadgetNode.getAttribute(GADGET_ID);
			fGadgetMap.remove(gadgetId);
		}

		if (gadget instanceof ViewEntryGadget) {
			fEntryGadgets.remove(((ViewEntryGadget) gadget).getViewEntry());
		}
	}

	void setColumnComparator(final IColumn source, final IColumnViewEntryComparator comparator) {
		// Each call cycles one column through three states. A new source column gets the
		// comparator, forced to descending if it starts ascending. A second call on the same
		// column flips it to ascending and re-sorts. A third call removes it, flips it back, and
		// clears the source. Listeners receive the resulting source and comparator, both null
		// after removal.
		fViewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {

			public Void run(final IViewModelUpdater updateAccessor) throws RuntimeException {
				// A click on a different column replaces the current comparator. Columns are
				// compared by id, not by object identity.
				if (fCurrentColumnComparator == null
						|| fCurrentColumnComparatorSource.getId() != source.getId()) {

					if (fCurrentColumnComparator != null) {
						fViewModel.removeComparator(fCurrentColumnComparator);
					}

					fCurrentColumnComparatorSource = source;
					fCurrentColumnComparator = comparator;
					fComparatorInitializedWithAscending = false;
					if (fCurrentColumnComparator.isAscending()) {
						fCurrentColumnComparator.switchDirection();
					}

					fViewModel.addComparator(fCurrentColumnComparator);
				} else if (fCurrentColumnComparator.isAscending() == fComparatorInitializedWithAscending) {
					fCurrentColumnComparator.switchDirection();
					fViewModel.refreshSortOrder();
				} else {
					fViewModel.removeComparator(fCurrentColumnComparator);
					fCurrentColumnComparator.switchDirection();
					fCurrentColumnComparatorSource = null;
					fCurrentColumnComparator = null;
				}

				for (final IColumnComparatorListener listener : fColumnComparatorListeners) {
					listener.onColumnComparatorChanged(fCurrentColumnComparatorSource,
							fCurrentColumnComparator);
				}

				return null;
			}

		});
	}

	void addColumnComparatorListener(final IColumnComparatorListener listener) {
		JSArrays.push(fColumnComparatorListeners, listener);
	}

	void removeColumnComparatorListener(final IColumnComparatorListener listener) {
		// Only the first occurrence is removed; listeners that are not registered are ignored.
		int index = JSArrays.indexOf(fColumnComparatorListeners, listener);
		if (index != -1) {
			JSArrays.splice(fColumnComparatorListeners, index, 1);
		}
	}

	void ensureMaterialized(final ViewEntryGadget gadget) {
		// Without virtualization every row is already materialized, so the call does nothing.
		if (fVirtualTableContext != null) {
			fVirtualTableContext.ensureMaterialized(gadget);
		}
	}

	public IColumn getColumn(final String id) {
		// Linear scan over the known column infos; the first column whose id matches wins, and
		// null means the column has not been laid out yet.
		for (final ColumnInfo columnInfo : fColumnInfos.values()) {
			if (columnInfo.column.getId() == id)
				return columnInfo.column;
		}
		return null;
	}

	public String getColumnClassName(final IColumn column) {
		final ColumnInfo columnInfo = fColumnInfos.get(column);
		// Expects the column to have been laid out already, because this lookup does not create a
		// ColumnInfo the way getColumnInfo does. The same holds for the width and x-position
		// getters below.
		return columnInfo.className;
	}

	public int getColumnWidth(final IColumn column) {
		final ColumnInfo columnInfo = fColumnInfos.get(column);
		return columnInfo.width;
	}

	public int getColumnXPos(final IColumn column) {
		final ColumnInfo columnInfo = fColumnInfos.get(column);
		return columnInfo.xPos;
	}

	public void addColumnSizeListener(final IColumn column, final IColumnSizeListener listener) {
		// getColumnInfo creates the info on demand, so listeners can be attached before the first
		// header update; the listener list itself is created lazily.
		assert (column instanceof Column);
		final ColumnInfo columnInfo = getColumnInfo(column);
		if (columnInfo.resizeListeners == null) {
			columnInfo.resizeListeners = new ListenerList<IColumnSizeListener>();
		}
		columnInfo.resizeListeners.addListener(listener);
	}

	public void removeColumnSizeListener(final IColumn column, final IColumnSizeListener listener) {
		assert (column instanceof Column);
		final ColumnInfo columnInfo = getColumnInfo(column);
		if (columnInfo.resizeListeners != null) {
			columnInfo.resizeListeners.removeListener(listener);
		}
	}

	// x and y measured relative to the grid viewer
	GridGadget findGadget(final int x, final int y, final GridGadget hint) {
		// The search starts at the hint gadget if it is still attached, otherwise at the root. It
		// then climbs to enclosing gadgets until one reports a hit at (x, y), which makes repeated
		// nearby lookups, such as during a drag, cheap.
		assert fRoot != null;
		GridGadget lookup = hint != null && hint.getGadgetNode() != null ? hint : fRoot;
		while (lookup != null) {
			final GridGadget result = lookup.findGadget(x, y);
			if (result != null)
				return result;
			lookup = getParentGadget(lookup);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	<T> T getAspect(final HTMLElement start, final Class<T> supports) {
		// Climbs from the event target toward the viewer's domNode and returns the nearest
		// registered gadget that implements the requested type. It stops at the domNode, at a
		// non-element node, or at the document top; gadgets of other types on the way are skipped.
		for (Node target = start; target != domNode && (target != null && target.nodeType == 1); target = target.parentNode) {
			final String gadgetId = ((Element) target).getAttribute(GADGET_ID);
			if (gadgetId != null && gadgetId.length() > 0) {
				final GridGadget gridGadget = fGadgetMap.get(gadgetId);
				if (gridGadget != null && Types.isInstance(gridGadget, supports))
					return (T) Types.cast(gridGadget, supports);
			}
		}
		return null;
	}

	private boolean hasParentWithClassName(final HTMLElement start, final String className) {
		// Unlike getAspect this walk is not bounded by the viewer, so it also finds ancestors
		// outside the grid, such as a popup container.
		for (Node target = start; target != null && target.nodeType == 1; target = target.parentNode) {
			if (dojo.hasClass((Element) target, className)) {
				return true;
			}
		}
		return false;
	}

	GridGadget getParentGadget(final GridGadget start) {
		assert start.fViewer == this;
		// Starts at the parent node, so the gadget itself is never returned. The first registered
		// ancestor of any type is the answer.
		for (Node target = start.getGadgetNode().parentNode; target != domNode; target = target.parentNode) {
			final String gadgetId = ((Element) target).getAttribute(GADGET_ID);
			if (gadgetId != null && gadgetId.length() > 0) {
				return fGadgetMap.get(gadgetId);
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	<T> T getParentGadgetOfType(final GridGadget start, final Class<T> type) {
		assert start.fViewer == this;
		// Starts at the gadget's own node, so the gadget itself is returned when it already has
		// the requested type.
		for (Node target = start.getGadgetNode(); target != domNode; target = target.parentNode) {
			final String gadgetId = ((Element) target).getAttribute(GADGET_ID);
			if (gadgetId != null && gadgetId.length() > 0) {
				final GridGadget gridGadget = fGadgetMap.get(gadgetId);
				if (Types.isInstance(gridGadget, type))
					return (T) Types.cast(gridGadget, type);
			}
		}
		return null;
	}

	dijit.Position getDistance(final ViewEntryGadget source, final ViewEntryGadget target) {
		// In a virtual table the offset comes from computed row tops, and -1 for either row gives
		// null. Otherwise real DOM positions are used: a position of (0, 0) is treated as not
		// displayed, and a failing position call also gives null.
		if (fVirtualTableContext != null) {
			int sourceTop = fVirtualTableContext.getEntryTopPosition(source);
			if (sourceTop == -1)
				return null;

			int targetTop = fVirtualTableContext.getEntryTopPosition(target);
			if (targetTop == -1)
				return null;

			return new dijit.Position(0, targetTop - sourceTop);
		}
		try {
			dojo.Coordinates sourcePos = dojo.position(source.getGadgetNode());
			if (sourcePos.x == 0 && sourcePos.y == 0)
				return null;
			dojo.Coordinates targetPos = dojo.position(target.getGadgetNode());
			if (targetPos.x == 0 && targetPos.y == 0)
				return null;
			return new dijit.Position(targetPos.x - sourcePos.x, targetPos.y - sourcePos.y);
		} catch (RuntimeException e) {
			// wrong element (not visible anymore)
			return null;
		}
	}

	public void onBeginEditSession() {
		fKeyboardHandler.onBeginEditSession();
	}

	public void onEndEditSession(final boolean restoreFocus) {
		fKeyboardHandler.onEndEditSession(restoreFocus);
	}

	@SuppressWarnings("deprecation")
	public JSMap<Boolean> onBeforePrint() {
		// Turns off virtualization on every entry gadget so that printing renders all rows. The
		// returned map holds each gadget's previous fIsVirtual flag under its gadget id.
		final JSMap<Boolean> savedVirtualSettings = new JSMap<Boolean>();
		for (final String key : fGadgetMap.keys()) {
			final GridGadget gadget = fGadgetMap.get(key);
			if (gadget instanceof ViewEntryGadget) {
				final ViewEntryGadget currentGadget = (ViewEntryGadget) gadget;
				savedVirtualSettings.put(key, currentGadget.fIsVirtual);
				currentGadget.setVirtual(false);
			}
		}
		return savedVirtualSettings;
	}

	@SuppressWarnings("deprecation")
	public void onAfterPrint(final JSMap<Boolean> savedVirtualSettings) {
		// Restores each saved flag by gadget id. The gadgets saved by onBeforePrint are expected
		// to still be registered, because each key is looked up and cast without a null check.
		for (final String key : savedVirtualSettings.keys()) {
			((ViewEntryGadget) fGadgetMap.get(key)).setVirtual(savedVirtualSettings.get(key));
		}
	}

	// *** IViewModelViewer2 implementation
	@Override
	@SuppressWarnings("unchecked")
	public void setInput(final IViewModel viewModel) {
		// Only stores the model; nothing is rendered until refresh is called.
		fViewModel = viewModel;
	}

	@Override
	public void beginUpdate() {
		// Focus preservation starts only for the outermost call in a nested sequence of
		// beginUpdate calls.
		if (!isInUpdate()) {
			fKeyboardHandler.beginPreserveFocus();
		}
		++fUpdatesCounter;
	}

	@Override
	public void endUpdate() {
		// Only the outermost endUpdate does the deferred work: a virtualization refresh requested
		// during the update, ending focus preservation, then a header pass.
		--fUpdatesCounter;
		assert (fUpdatesCounter >= 0);
		if (!isInUpdate()) {
			// virtualization state should be updated only when view is not in update mode
			if (fRefreshVirtualizationState) {
				refreshVirtualizationState();
			}
			fKeyboardHandler.endPreserveFocus();
			updateHeaders();
		}
	}

	protected boolean isInUpdate() {
		if (fUpdatesCounter > 0)
			return true;
		return false;
	}

	@Override
	public void refresh(final IViewEntry<? extends IMappable> viewEntry) {
		final GridViewer gridViewer = this;
		fViewModel.readModel(new IViewModelReadFunction<Undefined, RuntimeException>() {
			public Undefined run(final IViewModelReader readAccessor) throws RuntimeException {
				// A null or root entry rebuilds the whole grid. The expansion hull is captured
				// before the old root is destroyed, because getExpansionHull reads the old
				// gadgets.
				if (viewEntry == null || viewEntry.isRootEntry()) {
					// destroy the root entry entirely
					IViewModelViewer.ViewerExpansionHull rootExpansionHull = null;
					if (fRoot != null) {
						rootExpansionHull = getExpansionHull(fRoot.getViewEntry());
					}
					if (fRoot != null) {
						fRoot.destroy();
						fRoot = null;
						if (djConfig.isDebug) {
							assertNoDanglingGadgets();
						}
					}
					// Both gadget indexes start empty, because every gadget of the old tree has
					// been destroyed and the new tree registers fresh ones.
					fGadgetMap = new JSMap<GridGadget>();
					fEntryGadgets = new TypedJSMap<IViewEntry<?>, ViewEntryGadget>();
					updateHeaders();

					/*
					 * updateHeaders calls notifyColumnListeners which may cause model updates. We'd have to
					 * add a refreshLater method to IViewModel for having specific updates work correctly.
					 */

					fLinks = new TypedJSMap<IViewEntry<?>, JSArray<ILinkEntry>>();
					// Link bookkeeping is rebuilt from the Connection domain, registering only
					// visible link entries; the visitor keeps walking into every child.
					fLinkColumns = new TypedJSMap<IPropertyColumn, Integer>();

					final IViewEntry<IViewModel.Domain> linksRoot = (IViewEntry<IViewModel.Domain>) readAccessor.getRootEntry(IViewModel.Domain.Connection);
					if (linksRoot != null) {
						readAccessor.accept(new IViewEntryVisitor() {
							public boolean visit(final IViewEntry<?> entry) {
								if (EntryUtils.isType(entry, ILinkEntry.class)) {
									// react only on visible link entries
									if (entry.isVisible()) {
										GridViewer.this.registerLink((ILinkEntry) entry.getElement());
									}
									return true;
								}
								return true;
							}
						}, linksRoot);
					}

					final IViewEntry<IViewModel.Domain> contentRoot = (IViewEntry<IViewModel.Domain>) readAccessor.getRootEntry(IViewModel.Domain.Content);
					if (contentRoot != null) {
						final TypedJSSet<IViewEntry<?>> toExpand = new TypedJSSet<IViewEntry<?>>();

						// Expanded entries are matched in the new content tree by element
						// identifier, so expansion survives even though the entries may be new
						// objects.
						if (rootExpansionHull != null) {
							initializeExpansionHull(contentRoot, rootExpansionHull, toExpand, readAccessor);
						}

						// The transformer's initial expansion list is used only on the very first
						// root refresh, and only when no previous hull produced anything to
						// expand.
						if (fExpansionOrderMap == null) {
							fExpansionOrderMap = new JSMap<IViewEntry<?>>();
							if(toExpand.keys().length == 0) {
								final IViewModelTransformer modelTransformer = fViewModel.getModelTransformer();
								if( modelTransformer != null) {
									final List<IViewEntry<?>> elements = modelTransformer.getElementsToExpandInitially();
									if (elements != null) {
										for (final IViewEntry<?> entry : elements) {
											toExpand.add(entry);
											fExpansionOrderMap.put(entry.getIdentifier(), entry);
										}
									}
								}
							}
						}

						// Every entry remembered in the expansion order map is expanded again, on
						// top of what the hull supplied.
						for (final IViewEntry<?> entry : fExpansionOrderMap.values()) {
							toExpand.add(entry);
						}

						fRoot = fGadgetFactory.newRootEntryGadget(contentRoot, readAccessor, gridViewer);
						final HTMLElement createGadget = fRoot.createGadget();

						fRoot.buildEntryForRefresh(toExpand, readAccessor, viewEntry);
						// The new root is inserted right after the top focus guard, so rendered
						// rows always sit between the two guards.
						dojo.place(createGadget, fTopFocusGuard, dojo.Position.after);

						// Virtualization is flagged rather than run now; updateViewport, endUpdate
						// or the height poll picks it up.
						fRefreshVirtualizationState = true;
					}
				} else {
					// Partial refresh: only a rendered entry is rebuilt, with its subtree's
					// expansion captured before and reapplied after, because gadget.refresh
					// recreates its children.
					final ViewEntryGadget entryGadget = fEntryGadgets.get(viewEntry);
					if (entryGadget != null) {
						final IViewModelViewer.ViewerExpansionHull expansionHull = getExpansionHull(viewEntry);
						entryGadget.refresh(readAccessor);
						setExpansionHull(viewEntry, expansionHull);
						fRefreshVirtualizationState = true;
					}
				}
				return Undefined.VALUE();
			}

		});
	}

	public void preserveExpansionState() {
		// Re-applies every remembered expansion through setExpandedState, which may reveal
		// ancestors and load missing children.
		for (IViewEntry<?> entry : fExpansionOrderMap.values()) {
			setExpandedState((IViewEntry<? extends IMappable>) entry, true);
		}
	}

	/**
	 * Inits the expansion hull
	 * @param entry
	 * @param expansionHull
	 * @param toExpand
	 * @param readAccessor
	 */
	private void initializeExpansionHull(final IViewEntry<? extends IMappable> entry,
			final IViewModelViewer.ViewerExpansionHull expansionHull, final TypedJSSet<IViewEntry<?>> toExpand,
			final IViewModelReader readAccessor) {
		// The root entry itself is never added, because the root gadget is always shown expanded.
		if (!entry.isRootEntry()) {
			toExpand.add(entry);
		}

		if (expansionHull.expandedChildren != null) {
			for (final IViewEntry<?> childEntry : readAccessor.getChildren(entry)) {
				// find the hull matching the entry (by the identifier of corresponding elements)
				final IViewModelViewer.ViewerExpansionHull childHull = expansionHull.expandedChildren.get(((IMappable) childEntry.getElement()).getIdentifier());
				// Children with no matching hull are skipped, so only branches that were expanded
				// before are followed.
				if (childHull != null) {
					initializeExpansionHull((IViewEntry<? extends IMappable>) childEntry, childHull, toExpand, readAccessor);
				}
			}
		}
	}

	@Override
	public void add(final IViewEntry<? extends IMappable> parentViewEntry, final IViewEntry<? extends IMappable> viewEntry) {
		// A new child is rendered only under a parent that already has a gadget; otherwise it will
		// appear when the parent is built.
		final ViewEntryGadget entryGadget = fEntryGadgets.get(parentViewEntry);
		if (entryGadget != null) {
			fViewModel.readModel(new IViewModelReadFunction<Undefined, RuntimeException>() {
				public Undefined run(final IViewModelReader readAccessor) throws RuntimeException {
					entryGadget.addChild(viewEntry, readAccessor);
					return Undefined.VALUE();
				}
			});
			fRefreshVirtualizationState = true;
		}
	}

	@Override
	public void addLink(final ILinkEntry linkEntry) {
		// register the link entry as soon as possible
		registerLink(linkEntry);

		// The link is registered even when its source row is not rendered, so that the link and
		// column counts stay complete.
		final ViewEntryGadget sourceGadget = fEntryGadgets.get(linkEntry.getSource());
		if (sourceGadget != null) {
			sourceGadget.addLink(linkEntry);
		}
	}

	@Override
	public void remove(final IViewEntry<? extends IMappable> viewEntry) {
		// The child is detached through its parent gadget, looked up from the model parent; the
		// virtualization refresh is flagged for later.
		final ViewEntryGadget entryGadget = fEntryGadgets.get(viewEntry);
		if (entryGadget != null) {
			fViewModel.readModel(new IViewModelReadFunction<Undefined, RuntimeException>() {
				public Undefined run(final IViewModelReader readAccessor) throws RuntimeException {
					final ViewEntryGadget parentViewEntryGadget = fEntryGadgets.get(readAccessor.getParent(viewEntry));
					if (parentViewEntryGadget != null) {
						parentViewEntryGadget.removeChild(entryGadget, readAccessor);
					}
					return Undefined.VALUE();
				}
			});
			fRefreshVirtualizationState = true;
		}
	}

	@Override
	public void removeLink(final ILinkEntry linkEntry) {
		// unregister the link entry as soon as possible
		unregisterLink(linkEntry);

		final ViewEntryGadget sourceGadget = fEntryGadgets.get(linkEntry.getSource());
		if (sourceGadget != null) {
			sourceGadget.removeLink(linkEntry);
		}
	}

	@Override
	public void update(final IViewEntry<? extends IMappable> viewEntry, final String[] properties) {
		// The gadget lookup happens inside the read function, so the gadget index is consulted
		// while the model is readable.
		fViewModel.readModel(new IViewModelReadFunction<Void, RuntimeException>() {
			public Void run(final IViewModelReader readAccessor) throws RuntimeException {
				final ViewEntryGadget entryGadget = fEntryGadgets.get(viewEntry);
				if (entryGadget != null) {
					entryGadget.update(properties, readAccessor);
				}
				return null;
			}
		});
	}

	@Override
	public void resort(final IViewEntry<? extends IMappable> viewEntry) {
		// Only a rendered entry is re-sorted; since row order changes, virtualization is flagged
		// for refresh.
		final ViewEntryGadget entryGadget = fEntryGadgets.get(viewEntry);
		if (entryGadget != null) {
			fViewModel.readModel(new IViewModelReadFunction<Undefined, RuntimeException>() {
				public Undefined run(final IViewModelReader readAccessor) throws RuntimeException {
					entryGadget.resort(readAccessor);
					return Undefined.VALUE();
				}
			});
			fRefreshVirtualizationState = true;
		}
	}

	@Override
	public void reveal(final IViewEntry<? extends IMappable> entry) {
		fViewModel.readModel(new IViewModelReadFunction<Void, RuntimeException>() {
			public Void run(final IViewModelReader readAccessor) throws RuntimeException {
				// Collects the entry and its ancestors below the root, then expands them from the
				// topmost down. For entry C under B under A, the loop visits A, B, C. It stops at
				// the first ancestor without a gadget, because nothing below it can be rendered.
				JSArray<IViewEntry<? extends IMappable>> toReveal = new JSArray<IViewEntry<? extends IMappable>>();
				IViewEntry<? extends IMappable> viewEntry = entry;
				while (!viewEntry.isRootEntry()) {
					toReveal.push(viewEntry);
					viewEntry = (IViewEntry<? extends IMappable>) readAccessor.getParent(viewEntry);
				}
				for (int i = toReveal.length - 1; i >= 0; --i) {
					ViewEntryGadget gadget = fEntryGadgets.get(toReveal.get(i));
					if (gadget == null) {
						break;
					}
					// Missing children are requested before expanding; the callback expands the
					// gadget again once they arrive.
					if (gadget.hasUnloadedChildren()) {
						expandUnloadedChildren(gadget, true);
					}
					gadget.setExpansionState(true);
				}

				oneShotRefreshVirtualization();
				return null;
			}
		});
	}

	private void oneShotRefreshVirtualization() {
		// Any number of calls before the timer fires result in one refresh: the flag stays set
		// until the deferred run clears it.
		if (!fPendingRefreshVirtualizationState) {
			fPendingRefreshVirtualizationState = true;
			final Window.IDeferredRunnable refreshRunnable = new Window.IDeferredRunnable() {
				public void run() {
					refreshVirtualizationState();
					fPendingRefreshVirtualizationState = false;
				}
			};
			BrowserEnvironment.window.setTimeout(refreshRunnable, 0);
		}
	}

	@Override
	public void setSelectionState(final IViewEntry<? extends IMappable> entry, final boolean selected) {
		final ViewEntryGadget entryGadget = fEntryGadgets.get(entry);
		if (entryGadget != null) {
			entryGadget.setSelectionState(selected);
		}
	}

	@Override
	public IViewModelViewer.ViewerExpansionHull getExpansionHull(final IViewEntry<? extends IMappable> entry) {
		// Returns null when the entry has no gadget or is collapsed. Otherwise it returns a tree,
		// keyed by element identifier, of the expanded descendants only.
		return fViewModel.readModel(new IViewModelReadFunction<IViewModelViewer.ViewerExpansionHull, RuntimeException>() {
			public IViewModelViewer.ViewerExpansionHull run(final IViewModelReader readAccessor) throws RuntimeException {
				if (fEntryGadgets != null) {
					final ViewEntryGadget entryGadget = fEntryGadgets.get(entry);
					if (entryGadget != null) {
						if (entryGadget.isExpanded()) {
							final IViewModelViewer.ViewerExpansionHull result = new IViewModelViewer.ViewerExpansionHull();
							getExpansionHullRecursive(entryGadget.fChildEntryGadgets, result);
							return result;
						}
					}
				}
				return null;
			}
		});
	}

	private void getExpansionHullRecursive(final ViewEntryGadget[] entryGadgets, final IViewModelViewer.ViewerExpansionHull hull) {
		// Collapsed children are omitted, and expandedChildren stays null when no child is
		// expanded.
		for (final ViewEntryGadget entryGadget : entryGadgets) {
			if (entryGadget.isExpanded()) {
				if (hull.expandedChildren == null)
					hull.expandedChildren = new JSMap<IViewModelViewer.ViewerExpansionHull>();
				final IViewModelViewer.ViewerExpansionHull childHull = new IViewModelViewer.ViewerExpansionHull();
				getExpansionHullRecursive(entryGadget.fChildEntryGadgets, childHull);
				hull.expandedChildren.put(((IMappable) entryGadget.getViewEntry().getElement()).getIdentifier(), childHull);
			}
		}
	}

	@Override
	public void setExpansionHull(final IViewEntry<? extends IMappable> entry, final IViewModelViewer.ViewerExpansionHull expansionHull) {
		fViewModel.readModel(new IViewModelReadFunction<Void, RuntimeException>() {
			public Void run(final IViewModelReader readAccessor) throws RuntimeException {
				// Reveals and then applies the hull, before the single virtualization refresh at
				// the end. A null hull collapses the entry itself.
				if (fEntryGadgets != null) {
					//don't just setExpanded(true) without reveal(): we might be still waiting for updates from the model,
					//expanding now would render matching children which do not yet exist in the new model
					//There is no use case for setExpansionHull on a collapsed, non-revealed element anyway.
					reveal(entry);
					final ViewEntryGadget entryGadget = fEntryGadgets.get(entry);
					if (entryGadget != null) {
						if (expansionHull != null) {
							setExpansionHullRecursive(entryGadget.fChildEntryGadgets, expansionHull);
						} else {
							entryGadget.setExpansionState(false);
						}
					}
					refreshVirtualizationState();
				}
				return null;
			}
		});

	}

	private void setExpansionHullRecursive(final ViewEntryGadget[] entryGadgets, final IViewModelViewer.ViewerExpansionHull hull) {
		for (final ViewEntryGadget entryGadget : entryGadgets) {
			// Each child is expanded if the hull names its element identifier and collapsed
			// otherwise, so the result matches the hull exactly.
			final IViewModelViewer.ViewerExpansionHull childHull = hull.expandedChildren != null ? hull.expandedChildren.get(((IMappable) entryGadget.getViewEntry().getElement()).getIdentifier()) : null;
			if (childHull != null) {
				entryGadget.setExpansionState(true);
				setExpansionHullRecursive(entryGadget.fChildEntryGadgets, childHull);
			} else {
				entryGadget.setExpansionState(false);
			}
		}
	}

	JSArray<ILinkEntry> getLinks(final IViewEntry<?> viewEntry) {
		return fLinks.get(viewEntry);
	}

	private void registerLink(final ILinkEntry linkEntry) {
		// Each link is listed under both its source and its target entry. The column count goes 1,
		// 2, ... as links are added; listeners are attached only when it goes from none to 1.
		doRegisterLink(linkEntry.getSource(), linkEntry);
		doRegisterLink(linkEntry.getTarget(), linkEntry);
		final Integer count = fLinkColumns.get(linkEntry.getColumn());
		if (count == null) {
			fLinkColumns.put(linkEntry.getColumn(), 1);
			final Object propertyDescriptor = linkEntry.getColumn().getPropertyDescriptor();
			if (propertyDescriptor instanceof IConnectionPositionObservator) {
				((IConnectionPositionObservator) propertyDescriptor).addObservationListener(fColumnObservationListener);
			}

			addColumnSizeListener(linkEntry.getColumn(), fLinkColumnResizeListener);
		} else {
			fLinkColumns.put(linkEntry.getColumn(), count + 1);
		}
	}

	private void unregisterLink(final ILinkEntry linkEntry) {
		doUnregisterLink(linkEntry.getSource(), linkEntry);
		doUnregisterLink(linkEntry.getTarget(), linkEntry);
		// Mirror of registerLink. For two links in one column the count goes 2, then 1, then the
		// entry is removed and both listeners are detached.
		final Integer count = fLinkColumns.get(linkEntry.getColumn());
		if (count == 1) {
			fLinkColumns.remove(linkEntry.getColumn());
			final Object pd = linkEntry.getColumn().getPropertyDescriptor();
			if (pd instanceof IConnectionPositionObservator) {
				((IConnectionPositionObservator) pd).removeObservationListener(fColumnObservationListener);
			}

			removeColumnSizeListener(linkEntry.getColumn(), fLinkColumnResizeListener);
		} else {
			assert (count > 0);
			fLinkColumns.put(linkEntry.getColumn(), count - 1);
		}
	}

	private void doRegisterLink(final IViewEntry<?> entry, final ILinkEntry linkEntry) {
		// The list for an entry is created on first use; the same link may be pushed twice if
		// source and target are the same entry.
		JSArray<ILinkEntry> links = fLinks.get(entry);
		if (links == null) {
			links = new JSArray<ILinkEntry>();
			fLinks.put(entry, links);
		}
		links.push(linkEntry);
	}

	private void doUnregisterLink(final IViewEntry<?> entry, final ILinkEntry linkEntry) {
		final JSArray<ILinkEntry> links = fLinks.get(entry);
		if (links != null) {
			// Removes only the first identical link, and drops the map key instead of leaving an
			// empty list.
			for (int i = 0; i < links.length; ++i) {
				if (linkEntry == links.get(i)) {
					if (links.length == 1) {
						fLinks.remove(entry);
					} else {
						links.splice(i, 1);
					}
					return;
				}
			}
		}
	}

	private void validateLinks() {
		// Asks every rendered gadget that has links to recompute their drawing; unrendered entries
		// are skipped.
		for (final String viewEntryKey : fLinks.keys()) {
			final ViewEntryGadget viewEntryGadget = fEntryGadgets.get(viewEntryKey);
			if (viewEntryGadget != null) {
				viewEntryGadget.updateLinks(null);
			}
		}
	}

	// *** end of IViewModelViewer2 implementation

	private static final int HEIGHT_POLL_FREQUENCY = 400;
	private int fHeightPollFnHandle = 0;
	/**
	 * Polls the viewport to catch height changes that fire no event. The function reschedules
	 * itself only while the viewer is active and stores 0 otherwise, which setActive uses to
	 * decide whether to restart it.
	 */
	private final Window.IDeferredRunnable fHeightPollFn = new Window.IDeferredRunnable() {
		public void run() {
			updateViewport();
			fHeightPollFnHandle = fIsActive ? BrowserEnvironment.window.setTimeout(fHeightPollFn, HEIGHT_POLL_FREQUENCY) : 0;
		}
	};
	/**
	 * Hover chain: the mouse-over gadgets around the last pointer target, innermost first, as
	 * collected by updateHoverElements.
	 */
	private IMouseOverListener[] fLastMouseOverGadgets = JSArrays.<IMouseOverListener> create();
	private HTMLElement fLastMouseOverElement = null;
	private HoverPopup fHoverPopup;
	private dojo.Coordinates fHoverPopupPosition;
	private ITooltipListener.TooltipParameters fLastTooltipParameters;
	private ConnectHandle fTooltipMouseOver;
	private ConnectHandle fTooltipMouseOut;
	/**
	 * Timer handle of a pending tooltip close; 0 means no close is scheduled.
	 */
	private int fTooltipCloseToken;
	private static final String TOOLTIP_MAX_DISTANCE = "10em";
	/**
	 * Converted once at class initialization; compared in squared form against the pointer's
	 * distance to the tooltip box.
	 */
	private static final int TOOLTIP_MAX_DISTANCE_PX = MeasureUtil.INSTANCE.convertToPixels(TOOLTIP_MAX_DISTANCE);
	private static final int TOOLTIP_CLOSE_DELAY = 800;
	/**
	 * Increases on every mouse move, so a delayed hover check can tell whether the pointer moved
	 * again in the meantime.
	 */
	private int fMouseMoveToken;
	private PopupMenuManager.PopupHandle fPopupMenuHandle;

	private boolean fMouseIsOver;
	/**
	 * Tracks whether the modifier key is held; the key bindings in postCreate set and clear it,
	 * and toggleExpansionState reads it.
	 */
	private boolean fAltKeyIsDown;
	/* Key binding for the modifier key: Option key on Mac, Control key elsewhere */
	private IKeyBindingService.IKeyListenerHandle fOnAltKeyDownHandle;
	private IKeyBindingService.IKeyListenerHandle fOnAltKeyUpHandle;

	@Override
	public void postCreate() {
		super.postCreate();

		// The guards are placed first, so the root gadget placed later after the top guard lands
		// between them.
		dojo.place(fTopFocusGuard, domNode);
		dojo.place(fBottomFocusGuard, domNode);

		dojo.addClass(domNode, "com-ibm-team-rtc-gridViewer");

		if (fVisualStyle != null) {
			dojo.addClass(domNode, fVisualStyle.getStyleClasses());

			// Only a visual style that is an IVirtualTableStyle enables virtualization; any other
			// style renders every row.
			if (fVisualStyle instanceof IVirtualTableStyle) {
				fVirtualTableContext = new VirtualTableContext(this, (IVirtualTableStyle) fVisualStyle);
			}
		}

		dijit.setWaiRole(domNode, "treegrid"); //$NON-NLS-W$

		// Clicks close an open popup menu, then go to the nearest click-handling gadget. A handler
		// that returns true, or throws, has the default action prevented; exceptions are logged
		// rather than propagated.
		connect(domNode, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(final MouseEvent event) {
				if (fPopupMenuHandle != null && !fPopupMenuHandle.isClosed()) {
					fPopupMenuHandle.close();
					updateHoverElements(event);
				}

				final IMouseClickHandler handler = GridViewer.this.getAspect((HTMLElement) event.target, IMouseClickHandler.class);
				try {
					if (handler != null && handler.onMouseClick(event))
						event.preventDefault();
				} catch (final Exception e) {
					event.preventDefault();
					Console.error(e);
				}
			}
		});

		connect(domNode, MouseEventType.DBL_CLICK, new IEventHandler<MouseEvent>() {
			public void handle(final MouseEvent event) {
				if (fPopupMenuHandle != null && !fPopupMenuHandle.isClosed()) {
					fPopupMenuHandle.close();
					updateHoverElements(event);
				}

				final IMouseDoubleClickHandler handler = GridViewer.this.getAspect((HTMLElement) event.target, IMouseDoubleClickHandler.class);
				try {
					if (handler != null && handler.onMouseDoubleClick(event)) {
						dojo.stopEvent(event);
						event.preventDefault();
					}
				} catch (final Exception e) {
					dojo.stopEvent(event);
					Console.error(e);
				}
			}
		});

		fTooltipCloseToken = 0;
		// Moves are ignored while a popup menu is open. Otherwise the hover chain is updated, the
		// current tooltip is kept, hidden or scheduled to close, and a 500 ms hover check is
		// armed.
		connect(domNode, MouseEventType.MOUSE_MOVE, new IEventHandler<MouseEvent>() {
			public void handle(final MouseEvent event) {
				fMouseIsOver = true;
				++fMouseMoveToken;

				// if we have open the drop-down menu then we don't call mouse enter/leave and don't show (and don't hide) the hover popup
				if (fPopupMenuHandle != null && !fPopupMenuHandle.isClosed())
					return;

				updateHoverElements(event);

				// If the pointer is over the tooltip's anchor or inside it, a pending close is
				// cancelled. If it is farther than TOOLTIP_MAX_DISTANCE_PX from the popup box, the
				// tooltip closes at once; otherwise a delayed close starts.
				if (fLastTooltipParameters != null) {
					if (fLastMouseOverElement == fLastTooltipParameters.around ||
							dojo.isDescendant(fLastMouseOverElement, fLastTooltipParameters.around)) {
						cancelHidingTooltip();
					}
					else if (squaredDistanceToPosition(0, 0, fHoverPopupPosition) > TOOLTIP_MAX_DISTANCE_PX * TOOLTIP_MAX_DISTANCE_PX) {
						hideTooltip();
					} else {
						beginHidingTooltip();
					}
				}

				final IMouseHoverListener hoverListener = GridViewer.this.getAspect((HTMLElement) event.target, IMouseHoverListener.class);
				final ITooltipListener tooltipProvider = GridViewer.this.getAspect((HTMLElement) event.target, ITooltipListener.class);
				if (hoverListener != null || tooltipProvider != null) {
					// The hover check fires only if no other move happened within 500 ms. A hover
					// listener that returns true suppresses the tooltip.
					final int currentMoveToken = fMouseMoveToken;

					BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
						public void run() {
							if (currentMoveToken != fMouseMoveToken) {
								return;
							}

							final HTMLElement target = (HTMLElement) event.target;

							if (hoverListener != null && hoverListener.onMouseHover(target)) {
								return;
							}

							if (tooltipProvider != null) {
								final ITooltipListener.TooltipParameters tooltipParams = tooltipProvider.onTooltip(target);
								// A tooltip opens only if none is shown, or if the new anchor is
								// neither the current anchor nor inside it, so moving within one
								// anchor does not reopen it.
								if (tooltipParams != null && (fLastTooltipParameters == null || tooltipParams.around != fLastTooltipParameters.around && !dojo.isDescendant(tooltipParams.around, fLastTooltipParameters.around))) {
									showTooltip(tooltipParams);
								}
							}
						}
					}, 500);
				}
			}
		});

		connect(domNode, MouseEventType.MOUSE_OUT, new IEventHandler<MouseEvent>() {
			public void handle(final MouseEvent event) {
				// Leaving the grid clears the hover chain and starts the tooltip close, unless a
				// popup menu is open.
				fMouseIsOver = false;

				// if we have open the drop-down menu then we don't call mouse enter/leave and don't show (and don't hide) the hover popup
				if (fPopupMenuHandle != null && !fPopupMenuHandle.isClosed())
					return;

				onMouseOut();
			}
		});

		// Browser resizes recompute column rules and the visible range.
		fResizeListener = ResizeNotifier.register(new ResizeNotifier.ResizeNotifierParameters(new Window.IDeferredRunnable() {
			public void run() {
				updateHeaders();
				updateViewport();
			}
		}));

		fDragDropController.initialize();
		fKeyboardHandler.initialize();

		// The modifier is Option (18) on Mac and Control (17) elsewhere; its down and up events
		// drive fAltKeyIsDown.
		final IKeyBindingService keyBindingService = Platform.getInstance().getService(IKeyBindingService.class);
		// key codes: 18 = Alt/Option, 17 = Control
		final int modifierKey = dojo.isMac() ? 18 : 17;

		fOnAltKeyDownHandle = keyBindingService.registerKey(modifierKey, KeyboardEventType.KEY_DOWN, new IKeyBindingService.IKeyListener() {
			public void handle(final KeyboardEvent event) {
				fAltKeyIsDown = true;
			}
		});
		fOnAltKeyUpHandle = keyBindingService.registerKey(modifierKey, KeyboardEventType.KEY_UP, new IKeyBindingService.IKeyListener() {
			public void handle(final KeyboardEvent event) {
				fAltKeyIsDown = false;
			}
		});

		// Window scrolling changes the visible part of the grid, so the virtual range is
		// recomputed.
		connect(BrowserEnvironment.window, "onscroll", new IEventHandler<UIEvent>() { //$NON-NLS-W$
			public void handle(final UIEvent event) {
				updateViewport();
			}
		});

		// Header measurement is deferred with a zero timeout so it runs after the widget is shown
		// and has a width.
		fHeightPollFnHandle = BrowserEnvironment.window.setTimeout(fHeightPollFn, HEIGHT_POLL_FREQUENCY);

		/*
		 * Initial update of headers is deferred so that it measures after the view has been shown.
		 */
		BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
			public void run() {
				updateHeaders();
			}
		}, 0);
	}

	public boolean isPerformingNativeDrag() {
		// Only the native controller can report a native drag; with the fallback controller this
		// is always false.
		if (fDragDropController instanceof NativeDragDropController && ((NativeDragDropController) fDragDropController).isPerformingNativeDrag()) {
			return true;
		} else {
			return false;
		}
	}

	private void onMouseOut() {
		// Leave events go only to gadgets whose node still exists; destroyed gadgets in the old
		// chain are skipped.
		for (final IMouseOverListener mouseOverGadget : fLastMouseOverGadgets) {
			if (((GridGadget) mouseOverGadget).fGadgetNode != null)
				mouseOverGadget.onMouseLeave(fLastMouseOverElement);
		}
		fLastMouseOverGadgets = JSArrays.<IMouseOverListener> create();
		fLastMouseOverElement = null;

		if (fLastTooltipParameters != null) {
			beginHidingTooltip();
		}
	}

	@Override
	public void destroy(final boolean preserveDom) {
		// With preserveDom the gadget tree is left alone. Either way, the resize listener, poll,
		// controllers and key bindings are released before the widget itself is destroyed.
		if (!preserveDom && fRoot != null) {
			fRoot.destroy();
			fRoot = null;
			if (djConfig.isDebug)
				assertNoDanglingGadgets();
		}

		ResizeNotifier.unregister(fResizeListener);
		if (fHeightPollFnHandle != 0)
			BrowserEnvironment.window.clearTimeout(fHeightPollFnHandle);

		fDragDropController.dispose();
		fKeyboardHandler.dispose();

		fOnAltKeyDownHandle.deregister();
		fOnAltKeyUpHandle.deregister();

		super.destroy(preserveDom);
	}

	private void updateViewport() {
		// The grid's page position is needed to turn the browser viewport into grid coordinates.
		// If it cannot be measured, nothing is updated, not even a pending virtualization refresh.
		if (fIsActive && fVirtualTableContext != null) {
			dojo.Coordinates position = null;
			try {
				position = dojo.position(domNode, true);
			} catch (final RuntimeException e) {
				// position not available
			}

			if (position != null) {
				if (fRefreshVirtualizationState) {
					refreshVirtualizationState();
				}

				final dijit.ViewportDescription viewport = dijit.getViewport();
				// Example: page scrolled to 500 with the grid starting at 200 gives the range 300
				// to 300 plus the viewport height. A grid starting below the viewport top gives a
				// negative top, which is clamped to 0.
				int top = viewport.t - position.y;
				int bottom = top + viewport.h;
				if (top < 0) {
					top = 0;
				}

				fVirtualTableContext.viewportChanged(top, bottom);
			}
		}
	}

	void refreshVirtualizationState() {
		// During an update only the flag is set, and endUpdate or updateViewport performs it
		// later. Otherwise row positions, the virtual state and then link drawing are refreshed in
		// that order.
		if (fIsActive && fVirtualTableContext != null) {
			if (isInUpdate()) {
				fRefreshVirtualizationState = true;
			} else {
				fRefreshVirtualizationState = false;
				fVirtualTableContext.entryChanged();
				fVirtualTableContext.updateVirtualizationState();
				validateLinks();
			}
		}
	}

	private void updateHoverElements(final MouseEvent event) {
		// Mouse enter/leave
		HTMLElement oldLastMouseOverElement = fLastMouseOverElement;
		// Walks from the target outward through enclosing mouse-over gadgets. Gadgets not yet in
		// the chain get onMouseEnter, except during a drag operation.
		fLastMouseOverElement = (HTMLElement) event.target;
		IMouseOverListener handler = GridViewer.this.getAspect((HTMLElement) event.target, IMouseOverListener.class);
		IMouseOverListener[] mouseOverGadgets = new IMouseOverListener[0];
		while (handler != null) {
			if (dojo.indexOf(fLastMouseOverGadgets, handler) == -1 && !fDragDropController.isInDragOperation()) {
				JSArrays.push(fLastMouseOverGadgets, handler);
				handler.onMouseEnter(fLastMouseOverElement);
			}
			JSArrays.push(mouseOverGadgets, handler);
			handler = GridViewer.this.getAspect((HTMLElement) ((GridGadget) handler).getGadgetNode().parentNode, IMouseOverListener.class);
		}
		// Gadgets from the previous chain that are missing from the new one and still attached get
		// onMouseLeave with the previous target element.
		for (int i = 0; i < fLastMouseOverGadgets.length; i++) {
			final IMouseOverListener listener = fLastMouseOverGadgets[i];
			if (((GridGadget) listener).fGadgetNode != null && dojo.indexOf(mouseOverGadgets, listener) == -1)
				listener.onMouseLeave(oldLastMouseOverElement);
		}
		fLastMouseOverGadgets = mouseOverGadgets;
	}

	private int squaredDistanceToPosition(int x, int y, final dojo.Coordinates p) {
		// Clamps the point into the rectangle and returns the squared distance to that clamped
		// point, which is 0 inside. Example: point (0,0) and box x=50, y=20, w=100, h=40 give
		// (50,20) and 2500+400=2900.
		int px = x;
		int py = y;
		if (px < p.x) px = p.x;
		if (px > p.x + p.w) px = p.x + p.w;
		if (py < p.y) py = p.y;
		if (py > p.y + p.h) py = p.y + p.h;
		return (x - px) * (x - px) + (y - py) * (y - py);
	}

	private void hideTooltip() {
		// Also cancels any pending close timer, so a later beginHidingTooltip can schedule a new
		// one.
		fHoverPopup.close();
		fHoverPopup.destroy(false);
		fHoverPopup = null;
		fLastTooltipParameters = null;
		cancelHidingTooltip();
	}

	private void beginHidingTooltip() {
		// At most one close timer is pending; further requests are ignored until it fires or is
		// cancelled.
		if (fTooltipCloseToken != 0)
			return;

		// A close delay given by the tooltip provider wins; otherwise TOOLTIP_CLOSE_DELAY of 800
		// ms applies.
		final int closeDelay = fLastTooltipParameters.closeDelay != Undefined.INT() ? fLastTooltipParameters.closeDelay : TOOLTIP_CLOSE_DELAY;
		fTooltipCloseToken = BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
			public void run() {
				fTooltipCloseToken = 0;
				hideTooltip();
			}
		}, closeDelay);
	}

	private void cancelHidingTooltip() {
		if (fTooltipCloseToken != 0) {
			BrowserEnvironment.window.clearTimeout(fTooltipCloseToken);
			fTooltipCloseToken = 0;
		}
	}

	private Element findParentElementWithClass(final Element element, final String className) {
		// Returns the element itself or its nearest element ancestor with the class, or null once
		// a non-element parent is reached.
		Element result = element;
		while (result != null && !dojo.hasClass(result, className)) {
			if (result.parentNode.nodeType == 1) {
				result = (Element) result.parentNode;
			} else {
				result = null;
			}
		}
		return result;
	}

	private void showTooltip(final ITooltipListener.TooltipParameters tooltipParams) {
		// Only one tooltip exists at a time; an open one is closed before the new parameters are
		// stored.
		if (fHoverPopup != null) {
			hideTooltip();
		}
		fLastTooltipParameters = tooltipParams;

		final HoverPopup.HoverPopupConstructorParameters popupParams = new HoverPopup.HoverPopupConstructorParameters();
		popupParams.programmatic = true;
		popupParams.around = new Node[] { tooltipParams.around };
		if (tooltipParams.html != Undefined.VALUE()) {
			popupParams.html = tooltipParams.html;
		}
		if (tooltipParams.createContents != Undefined.VALUE()) {
			popupParams.createContents = new HoverPopup.ICreateContentsCallback() {
				public Node invoke(final HoverPopup hoverPopup) {
					return tooltipParams.createContents.invoke();
				}
			};
		}
		if (tooltipParams.maxWidth != Undefined.INT()) {
			popupParams.maxWidth = tooltipParams.maxWidth;
		}
		if (tooltipParams.maxHeight != Undefined.INT()) {
			popupParams.maxHeight = tooltipParams.maxHeight;
		}
		if (tooltipParams.orientation != null) {
			popupParams.orientation = (HoverPopup.Orientation) (Object) tooltipParams.orientation;
		}
		// Tooltips persist by default unless the provider sets persist explicitly.
		popupParams.persist = tooltipParams.persist != Undefined.BOOLEAN() ? tooltipParams.persist : true;
		// On close, the provider's own callback runs first, then the hover listeners on the popup
		// container are disconnected.
		popupParams.onClose = new HoverPopup.ICloseCallback() {
			public void invoke(final HoverPopup hoverPopup) {
				if (fLastTooltipParameters != null && fLastTooltipParameters.onClose != null) {
					fLastTooltipParameters.onClose.invoke();
				}
				if (fTooltipMouseOver != null) {
					dojo.disconnect(fTooltipMouseOver);
					fTooltipMouseOver = null;
				}
				if (fTooltipMouseOut != null) {
					dojo.disconnect(fTooltipMouseOut);
					fTooltipMouseOut = null;
				}
			}
		};

		fHoverPopup = new HoverPopup(popupParams);
		fHoverPopup.open(tooltipParams.around);

		// The popup box, found by class or else the content node, is measured once here; mouse
		// moves later compare against this stored position.
		Element popupContainer = findParentElementWithClass(fHoverPopup.content, "jazz-ui-HoverPopup");
		if (popupContainer == null) {
			popupContainer = fHoverPopup.content;
		}
		fHoverPopupPosition = dojo.position(popupContainer);

		// A persistent tooltip stays open while the pointer is over it and starts the delayed
		// close when the pointer leaves it.
		if (popupParams.persist) {
			fTooltipMouseOver = dojo.connect(popupContainer, MouseEventType.MOUSE_OVER, new IEventHandler<MouseEvent>() {
				public void handle(final MouseEvent event) {
					cancelHidingTooltip();
				}
			});
			fTooltipMouseOut = dojo.connect(popupContainer, MouseEventType.MOUSE_OUT, new IEventHandler<MouseEvent>() {
				public void handle(final MouseEvent event) {
					beginHidingTooltip();
				}
			});
		}
	}

	@Overload
	public void showMenu(final Menu menu, final HTMLElement gadgetNode) {
		// The two-argument form passes JSConstants.VOID as the destroy flag.
		showMenu(menu, gadgetNode, (Boolean) JSConstants.VOID);
	}

	public void showMenu(final Menu menu, final HTMLElement gadgetNode, final Boolean destroyAfterClose) {
		final popup.PopupArgs args = new popup.PopupArgs();

		// When requested, the menu is destroyed after its popup closes, so one-off menus do not
		// accumulate.
		if (destroyAfterClose) {
			args.onClose(new popup.IPopupCallback() {
				public void run() {
					menu.destroy(false);
				}
			});
		}

		showPopup(args.popup(menu).around(gadgetNode));
		menu.startup();
	}

	public void showPopup(final popup.PopupArgs popupArgs) {
		// An edit session is opened so the keyboard handler keeps its state while the popup owns
		// focus. The caller's close, execute and cancel callbacks are wrapped and still run after
		// the viewer's own handling.
		onBeginEditSession();

		// Focus is restored on close by default; only a cancel whose focus ended up outside any
		// dijitPopup turns this off.
		final ScopeVariable<Boolean> restoreFocus = new ScopeVariable<Boolean>(true);

		final popup.IPopupCallback onClose = popupArgs.onClose;
		// On close, the edit session ends with the decided focus behaviour. If the pointer left
		// the grid while the menu was open, the skipped mouse-out handling runs now.
		popupArgs.onClose = new popup.IPopupCallback() {
			public void run() {
				onEndEditSession(restoreFocus.value);
				fPopupMenuHandle = null;
				if (!fMouseIsOver) {
					onMouseOut();
				}
				if (onClose != null) {
					onClose.run();
				}
			}
		};

		final popup.IPopupCallback onExecute = popupArgs.onExecute;
		popupArgs.onExecute = new popup.IPopupCallback() {
			public void run() {
				restoreFocus.value = true;
				if (onExecute != null) {
					onExecute.run();
				}
			}
		};

		final popup.IPopupCallback onCancel = popupArgs.onCancel;
		popupArgs.onCancel = new popup.IPopupCallback() {
			public void run() {
				// restore the focus only if it is still inside a popup
				final HTMLElement focusedElement = (HTMLElement) Properties.getProperty(dojo.doc, "activeElement"); //$NON-NLS-W$
				if (focusedElement != Undefined.VALUE() && focusedElement != null
						&& hasParentWithClassName(focusedElement, "dijitPopup")) { //$NON-NLS-W$
					restoreFocus.value = true;
				} else {
					restoreFocus.value = false;
				}

				if (onCancel != null) {
					onCancel.run();
				}
			}
		};

		fPopupMenuHandle = PopupMenuManager.INSTANCE.show(popupArgs);
	}

	public void setReadOnly(final boolean readOnly) {
		// Applies the flag to every registered gadget, overriding gadgets that set their own
		// read-only state.
		this.fIsReadOnly = readOnly;

		for (final String key : fGadgetMap.keys()) {
			fGadgetMap.get(key).setReadOnly(readOnly);
		}
	}

	public boolean isReadOnly() {
		return fIsReadOnly;
	}

	private void updateHeaders() {
		if (fViewModel != null) {
			fViewModel.readModel(new IViewModelReadFunction<Void, RuntimeException>() {
				public Void run(final IViewModelReader readAccessor) throws RuntimeException {
					// When inactive, a no-op rule updater is used, so widths are computed but no
					// CSS rule changes and no listener is notified.
					final DynamicStyleManager.IRuleUpdater ruleUpdater = fIsActive ? fStyleManager.beginUpdate() : DummyRuleUpdater.INSTANCE;
					try {
						final EntryColumn rootColumn = (EntryColumn) readAccessor.getRootColumn();
						if (rootColumn != null) {
							int width = 0;
							try {
								// An unmeasurable grid lays out with width 0.
								width = dojo.position(domNode).w;
							} catch (final RuntimeException e) {
								// position not available
							}
							updateColumn(rootColumn, width, 0, ruleUpdater, readAccessor);
						}
					} finally {
						// Rules are committed before listeners are notified, so listeners see the
						// new widths already applied.
						if (fIsActive) {
							fStyleManager.endUpdate();
							notifyColumnListeners(readAccessor);
						}
					}
					return null;
				}
			});
		}
	}

	private void updateColumn(final Column column, final int width, final int xPos, final DynamicStyleManager.IRuleUpdater ruleUpdater,
			final IViewModelReader readAccessor) {
		// The previous width becomes the resize base for the children. If it is NaN, the new width
		// is used, so no rescaling happens. A width change marks the column for listener
		// notification.
		final ColumnInfo columnInfo = getColumnInfo(column);
		int resizeBase = JSNumbers.isNaN(columnInfo.width) ? width : columnInfo.width;
		if (columnInfo.width != width) {
			// the width has changed - notify the listeners
			columnInfo.notifyListeners = true;
			columnInfo.width = width;
		}
		columnInfo.xPos = xPos;

		// Each column gets a rule scoped to this widget's id, for example "#grid_1 .c3 { width:
		// 240px; }", so several viewers on one page do not interfere.
		final String selector = "#" + id + " ." + columnInfo.className;
		final String style = "width: " + width + "px;";
		ruleUpdater.setRule(selector, style);

		// Entry columns also get a resize-handle rule with a negative margin on the trailing side
		// for the text direction. Their child column lists are then laid out within the same
		// width.
		if (column instanceof EntryColumn) {
			if (isLeftToRight()) {
				ruleUpdater.setRule("#" + id + " ." + columnInfo.className + "_resize",
						"margin-right: -" + width + "px");
			} else {
				ruleUpdater.setRule("#" + id + " ." + columnInfo.className + "_resize",
						"margin-left: -" + width + "px");
			}

			for (final IEntryColumnList entryColumnList : ((EntryColumn) column).getEntryColumnsLists(readAccessor)) {
				updateColumns((Column[]) entryColumnList.getColumns(readAccessor), width, resizeBase, ruleUpdater,
						readAccessor);
			}

			for (final IPropertyColumnList propertyColumnList : ((EntryColumn) column).getPropertyColumnsLists(readAccessor)) {
				updateColumns((Column[]) propertyColumnList.getColumns(readAccessor), width, resizeBase, ruleUpdater,
						readAccessor);
			}
		}
	}

	private ColumnInfo getColumnInfo(final IColumn column) {
		// A new info is created when none exists or when a different column object has taken the
		// key. The collapse flag is carried over and a new class name is assigned.
		ColumnInfo columnInfo = fColumnInfos.get(column);

		if (columnInfo == null || columnInfo.column != column) {
			final ColumnInfo oldInfo = columnInfo;
			columnInfo = new ColumnInfo(column, "c" + (fNextColumnRuleId++), 0, false);
			if (oldInfo != null) {
				columnInfo.collapsed = oldInfo.collapsed;
			}
			fColumnInfos.put(column, columnInfo);
		}
		// Bounds and weight are re-read only when the column generation changes. The minimum is
		// never below 5 pixels, and with no maximum given the cap is 20000 pixels.
		if (column instanceof Column && columnInfo.generation != ((Column) column).getGeneration()) {
			/* 5 is an arbitrary minimal column width - it can't be decreased to zero */
			columnInfo.minWidth = JSMath.max(column.getMinimalSize() != null ? getPixelsSize(column.getMinimalSize()) : 5, 5);
			columnInfo.maxWidth = column.getMaximalSize() != null ? getPixelsSize(column.getMaximalSize()) : 20000;
			columnInfo.weight = column.getWeight();
			columnInfo.generation = ((Column) column).getGeneration();
		}

		return columnInfo;
	}

	public boolean isColumnCollapsed(final IColumn column) {
		return getColumnInfo(column).collapsed;
	}

	private void updateColumns(final Column[] columns, final int width, final int resizeBase, final DynamicStyleManager.IRuleUpdater ruleUpdater,
			final IViewModelReader readAccessor) {
		// Columns are placed left to right with one pixel between neighbours: widths 101 and 197
		// give x positions 0 and 102.
		final int[] widths = calculateWidths(columns, width, resizeBase);
		int childXPos = 0;
		for (int i = 0; i < widths.length; i++) {
			updateColumn(columns[i], widths[i], childXPos, ruleUpdater, readAccessor);
			childXPos += widths[i] + 1;
		}
	}

	private int[] calculateWidths(final Column[] columns, final int width, final int resizeBase) {
		// Each column starts at its minimum plus its resize delta. The rest of the width, less one
		// pixel per gap, is shared by weight in rounds until nothing is left or a round adds
		// nothing, capped at each maximum. Then columns below their minimum are raised and the
		// excess is taken back by weight.
		final int[] widths = new int[0];

		ColumnInfo[] columnInfos = new ColumnInfo[0];
		// Resize deltas scale with the parent width, for example by 2 when the parent grows from
		// 200 to 400 pixels. A zero base gives factor 0, which clears the deltas.
		final double resizeDeltaCorrection = resizeBase == 0 ? 0 : ((double) width) / resizeBase;
		double totalWeight = 0;
		int pixelsToDistribute = width;
		int columnCount = 0;

		for (int i = 0; i < columns.length; i++) {
			final ColumnInfo columnInfo = getColumnInfo(columns[i]);
			columnInfo.resizeDelta *= resizeDeltaCorrection;
			JSArrays.push(columnInfos, columnInfo);
			JSArrays.pushInt(widths, columnInfo.minWidth + columnInfo.resizeDelta, new int[0]);
			pixelsToDistribute -= widths[columnCount];
			totalWeight += columnInfo.weight;
			columnCount++;
		}

		// initial assignment of space - take in account the
		// margins required to distinguish border areas between columns
		pixelsToDistribute -= columnCount - 1;
		// Example: width 300, two columns with minimum 5, deltas 0 and weights 1 and 2 start at 5
		// and 5. That leaves 290, minus 1 for the gap, so 289 pixels are shared.
		if (pixelsToDistribute < 0)
			pixelsToDistribute = 0;

		int previousDistribution = 0;
		// Continuing the example: a fraction of 96.33 adds 96 and 192, giving 101 and 197 with 1
		// pixel left. The next round adds 0 to both, so the loop stops with that pixel unassigned.
		while (pixelsToDistribute > 0 && pixelsToDistribute != previousDistribution) {
			previousDistribution = pixelsToDistribute;
			// keep in mind that new space can be still added due
			// the maximum size constraint
			final double fraction = pixelsToDistribute / totalWeight;
			for (int i = 0; i < columnCount; ++i) {
				int toAdd = 0;
				final ColumnInfo columnInfo = columnInfos[i];
				// A collapsed column is fixed at COLLAPSED_COLUMN_WIDTH, and that amount is
				// charged against the remaining pixels.
				if (columnInfo.collapsed) {
					widths[i] = COLLAPSED_COLUMN_WIDTH;
					toAdd = COLLAPSED_COLUMN_WIDTH;
				} else {
					toAdd = (int) (columnInfo.weight * fraction);
					// The addition is cut so the column reaches its maximum exactly; the surplus
					// stays in the pool for the next round.
					if (toAdd + widths[i] > columnInfo.maxWidth) {
						toAdd -= toAdd + widths[i] - columnInfo.maxWidth;
					}
					widths[i] += toAdd;
				}
				pixelsToDistribute -= toAdd;
			}
		}

		// check the minimum size of columns and reassign extra space originating from there
		pixelsToDistribute = 0;
		// Any column still below its minimum is raised to it. The pixels borrowed this way are
		// counted for removal from the other columns.
		for (int i = 0; i < columnCount; ++i) {
			final ColumnInfo columnInfo = columnInfos[i];
			if (widths[i] < columnInfo.minWidth) {
				pixelsToDistribute += (columnInfo.minWidth - widths[i]);
				widths[i] = columnInfo.minWidth;
			}
		}

		previousDistribution = 0;
		// Borrowed pixels are removed in proportion to weight, never pushing a column below its
		// minimum; the loop stops when a round removes nothing.
		while (pixelsToDistribute > 0 && pixelsToDistribute != previousDistribution) {
			previousDistribution = pixelsToDistribute;
			final double fraction = pixelsToDistribute / totalWeight;
			for (int i = 0; i < columnCount; ++i) {
				final ColumnInfo columnInfo = columnInfos[i];
				int toRemove = (int) (columnInfo.weight * fraction);
				if (widths[i] - toRemove < columnInfo.minWidth) {
					toRemove = columnInfo.minWidth - widths[i];
				}
				widths[i] -= toRemove;
				pixelsToDistribute -= toRemove;
			}
		}

		return widths;
	}

	public void collapseColumn(final IColumn columnEntry) {
		// Only the flag changes here; the model refresh triggers the layout pass that applies
		// COLLAPSED_COLUMN_WIDTH.
		fColumnInfos.get(columnEntry.getIdentifier()).collapsed = true;
		fViewModel.refresh();
	}

	public void expandColumn(final IColumn columnEntry) {
		fColumnInfos.get(columnEntry.getIdentifier()).collapsed = false;
		fViewModel.refresh();
	}

	public void resizeColumn(final IColumn columnEntry, final int delta) {
		// Moves the border between this column and its left neighbour, so the first column of a
		// list cannot be resized. The delta is clamped by both columns' bounds and recorded in
		// their resize deltas so later layouts keep it.
		fViewModel.updateModel(new IViewModelUpdateFunction<Undefined, RuntimeException>() {
			public Undefined run(final IViewModelUpdater updateAccessor) throws RuntimeException {
				final ColumnInfo thisInfo = getColumnInfo(columnEntry);
				final IColumnList columnList = columnEntry.getColumnList();
				final IColumn[] columns = columnList.getColumns(updateAccessor);
				int index = JSArrays.indexOf(columns, columnEntry);

				// only interactive changes are enabled by now
				if (index > 0) {
					// Example: width 100 and delta 30 give a target of 70 and a delta of 30. A
					// left neighbour of 150 grows to 180, and this column shrinks to 70 with its x
					// position moved 30 to the right.
					int targetSize = JSMath.max(JSMath.min(thisInfo.width - delta, thisInfo.maxWidth), thisInfo.minWidth);
					int targetDelta = thisInfo.width - targetSize;
					final IColumn prev = columns[index - 1];
					final ColumnInfo prevInfo = fColumnInfos.get(prev);
					int prevTargetSize = prevInfo.width + targetDelta;
					if (prevTargetSize > prevInfo.maxWidth) {
						targetDelta -= prevTargetSize - prevInfo.maxWidth;
					} else if (prevTargetSize < prevInfo.minWidth) {
						targetDelta += prevInfo.minWidth - prevTargetSize;
					}

					final DynamicStyleManager.IRuleUpdater ruleUpdater = fStyleManager.beginUpdate();
					try {
						// Only rules that already exist are updated, so an interactive drag does
						// not rebuild the whole stylesheet.
						ruleUpdater.allowUpdatedOnly();
						prevInfo.resizeDelta += targetDelta;
						thisInfo.resizeDelta -= targetDelta;
						updateColumn((Column) prev, prevInfo.width + targetDelta, prevInfo.xPos, ruleUpdater,
								updateAccessor);
						updateColumn((Column) columnEntry, thisInfo.width - targetDelta,
								thisInfo.xPos + targetDelta, ruleUpdater, updateAccessor);
					} finally {
						fStyleManager.endUpdate();
						notifyColumnListeners(updateAccessor);
					}
				}

				return Undefined.VALUE();
			}
		});
	}

	private void notifyColumnListeners(final IViewModelReader readAccessor) {
		// Nothing is sent while inactive, and the notify flags stay set until a later active pass.
		// Each flag is cleared before its listeners run.
		if (!fIsActive)
			return;
		for (final String columnKey : fColumnInfos.keys()) {
			final ColumnInfo columnInfo = fColumnInfos.get(columnKey);
			if (columnInfo.notifyListeners) {
				columnInfo.notifyListeners = false;
				if (columnInfo.resizeListeners != null) {
					for (final IColumnSizeListener listener : columnInfo.resizeListeners.getListeners()) {
						// A failing listener is logged and the remaining listeners still run.
						try {
							listener.onColumnSizeChange(columnInfo.column, columnInfo.width, readAccessor);
						} catch (final RuntimeException e) {
							Console.log(e);
						}
					}
				}
			}
		}
	}

	private int getPixelsSize(final IColumn.Size minimalSize) {
		// The size and unit name are joined into a CSS length, such as 10 and em into "10em", and
		// converted with MeasureUtil.
		return MeasureUtil.INSTANCE.convertToPixels(minimalSize.size + minimalSize.unit.name());
	}

	private void assertNoDanglingGadgets() {
		// Debug check after a root gadget is destroyed: any gadgets left registered are reported
		// with counts per class name.
		final String[] keys = fGadgetMap.keys();
		if (keys.length > 0) {
			final JSMap<Integer> countsByType = new JSMap<Integer>();
			for (final String key : keys) {
				final GridGadget gadget = fGadgetMap.get(key);
				final String typeName = Types.getName(gadget.getClass());
				final Integer count = countsByType.get(typeName);
				countsByType.put(typeName, count != null ? count + 1 : 1);
			}
			String message = "found " + keys.length + " dangling entry gadgets";
			for (final String type : countsByType.keys()) {
				message += "\n  " + type + ": " + countsByType.get(type);
			}
			Console.warn(message);
		}
	}

	private static class DummyRuleUpdater extends DojoObject implements DynamicStyleManager.IRuleUpdater {
		/**
		 * No-op rule updater used while the viewer is inactive, so the layout code can run without
		 * changing any CSS rule.
		 */
		public static final DynamicStyleManager.IRuleUpdater INSTANCE = new DummyRuleUpdater();

		private DummyRuleUpdater() {
			super();
		}

		public void allowUpdatedOnly() {
		}

		public void setRule(final String selector, final String rule) {
		}
	}

}
