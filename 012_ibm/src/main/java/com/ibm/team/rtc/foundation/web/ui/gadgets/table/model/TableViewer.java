package com.ibm.team.rtc.foundation.web.ui.gadgets.table.model;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.base.dojo.Box;
import com.ibm.jdojo.base.dojo.Coordinates;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dijit.dijit.ViewportDescription;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLElement.HTMLElementAttrs;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.Window.IDeferredRunnable;
import com.ibm.jdojo.dom.events.DragEvent;
import com.ibm.jdojo.dom.events.DragEventType;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSMath;
import com.ibm.jdojox.util.TreeMap;
import com.ibm.jdojox.util.TreeMap.TreeMapElement;
import com.ibm.team.rtc.foundation.api.ui.model.ILinkEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel.Domain;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelNavigator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer;
import com.ibm.team.rtc.foundation.web.IDestroyable;
import com.ibm.team.rtc.foundation.web.ui.gadgets.AbstractStylableDojoObjectHTMLGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.ICollapsible;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IHTMLGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IRefreshable;
import com.ibm.team.rtc.foundation.web.ui.gadgets.SecondaryHorizontalScrollbar;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableContainer;
import com.ibm.team.rtc.foundation.web.ui.model.IViewModelViewer.ViewerExpansionHull;
import com.ibm.team.rtc.foundation.web.ui.model.IViewModelViewer2;

import java.util.List;

/**
 * The TableViewer base class represents an input IViewModel and paints a
 * skeleton table representing the objects in the model.
 * 
 * IViewModelViewer.refresh is invoked when the whole model changes.
 * IViewModelViewer.update is invoked to update one element in the table.
 * IViewModelViewer.remove is invoked to remove one element from the table.
 * IViewModelViewer.add is invoked to add one element to the table.
 * getViewEntryForHTMLGadget is invoked to retrieve the view entry
 * that is represented by the gadget
 * 
 * Everything else comes as a hint e.g. that the currently selected row changes.
 * Model must already be set via IViewModelViewer.setInput.
 */
public abstract class TableViewer extends AbstractStylableDojoObjectHTMLGadget
        implements IViewModelViewer2, IDestroyable {
    private static final String TableViewer_COULD_NOT_REMOVE_ALL_CHILD_ELEMENT = "TableViewer: Not all child element could be removed. If this is not fixed, this could causes error when continuing to use this Viewer."; //$NON-NLS-1$

    private static final String TABLE_VIEWER_CSS_CLASS = "com-ibm-team-rtc-foundation-web-ui-gadgets-table-model-TableViewer"; //$NON-NLS-1$

    // variable to define, how many children should be handled at one time
    // during initialiation
    private static final int BATCHSIZE = 150;

    private IViewModel fViewModel;
    protected final TableContainer fTableContainer;

    /**
     * Keyed by view entry identifier. Having an element here is what "has a row" means throughout
     * this class, and a missing element is treated as collapsed.
     */
    protected final TreeMap<TreeMapPair> fViewEntryIdtoHTMLGadget;
    protected final JSMap<IViewEntry<?>> fTaskNoteToIViewEntry;

    protected final JSArray<IHTMLGadget> fGadgetsToRemove;
    /**
     * Keyed by view entry identifier. A full refresh rebuilds it, and the content root is always
     * in it.
     */
    protected JSMap<IViewEntry<?>> fInitialExpansionMap;

    private ConnectHandle fDragOverDocumentHandle;

    // auto-scroll trigger distances and scroll amounts
    private static final int SLOW_TRIGGER_AUTOSCROLL = 128;
    /**
     * The closer the pointer is to an edge, the faster the scroll: within 8 scrolls by 64, within
     * 32 by 16, and within 128 by 4.
     */
    private static final int MEDIUM_TRIGGER_AUTOSCROLL = 32;
    private static final int FAST_TRIGGER_AUTOSCROLL = 8;
    private static final int SLOW_AUTOSCROLL_OFFSET = 4;
    private static final int MEDIUM_AUTOSCROLL_OFFSET = 16;
    private static final int FAST_AUTOSCROLL_OFFSET = 64;

    private IEventHandler<DragEvent> onDragOverDocument;

    private ConnectHandle fOnResize;

    private static final String TableViewer_ERROR_NOT_IMPLEMENTED_ADD_LINK = "Not implemented: addLink"; //$NON-NLS-1$
    private static final String TableViewer_ERROR_NOT_IMPLEMENTED_REMOVE_LINK = "Not implemented: removeLink"; //$NON-NLS-1$
    private static final String TableViewer_ERROR_NOT_IMPLEMENTED_SET_SELECTION_STATE = "Not implemented: setSelectionState"; //$NON-NLS-1$
    private static final String TableViewer_ERROR_NOT_IMPLEMENTED_SET_LOADING_STATE = "Not implemented: setLoadingState"; //$NON-NLS-1$

    /**
     * The constructor of the TableViewer.
     */
    public TableViewer() {
        fTableContainer = new TableContainer();
        // The container is parented to this viewer before the root element is built, and
        // getHTMLElement then appends its element.
        fTableContainer.setParent(this);

        fGadgetsToRemove = new JSArray<IHTMLGadget>();
        fViewEntryIdtoHTMLGadget = new TreeMap<TreeMapPair>();
        fInitialExpansionMap = new JSMap<IViewEntry<?>>();
        fTaskNoteToIViewEntry = new JSMap<IViewEntry<?>>();

        addClass(TABLE_VIEWER_CSS_CLASS);
    }

    /**
     * @see com.ibm.team.rtc.foundation.web.ui.model.IViewModelViewer#setInput(IViewModel)
     */
    public void setInput(IViewModel viewModel) {
        fViewModel = viewModel;
    }

    /**
     * Returns the view model set via setInput.
     */
    public IViewModel getViewModel() {
        return fViewModel;
    }

    /**
     * @see com.ibm.team.rtc.foundation.web.ui.model.IViewModelViewer2#beginUpdate()
     */
    public void beginUpdate() {
        // Pair with endUpdate, which re-enables updates and disposes the gadgets queued in
        // fGadgetsToRemove.
        fTableContainer.allowUpdates(false);
    }

    /**
     * @see com.ibm.team.rtc.foundation.web.ui.model.IViewModelViewer2#endUpdate()
     */
    public void endUpdate() {
        fTableContainer.allowUpdates(true);
        // Updates are re-enabled before the queued gadgets are torn down. pop takes them from the
        // end, so they go in reverse order of queueing.
        while (fGadgetsToRemove.length > 0) {
            IHTMLGadget gadget = fGadgetsToRemove.pop();
            if (gadget instanceof _Widget) {
                ((_Widget) gadget).destroyRecursive(true);
            } else if (gadget instanceof IDestroyable) {
                ((IDestroyable) gadget).destroy();
            }
            // The element is detached after destruction only if it is still attached. Gadgets that
            // are neither widgets nor IDestroyable are only detached.
            if (gadget.getHTMLElement().parentNode != null) {
                gadget.getHTMLElement().parentNode.removeChild(gadget
                        .getHTMLElement());
            }
        }
    }

    /**
     * @see com.ibm.team.rtc.foundation.web.ui.model.IViewModelViewer#refresh(IViewEntry)
     */
    public void refresh(final IViewEntry<? extends IMappable> viewEntry) {
        fViewModel
                .readModel(new IViewModelReadFunction<Void, RuntimeException>() {

                    public Void run(IViewModelReader readAccessor)
                            throws RuntimeException {
                        // A null or root entry rebuilds the whole table. Any other entry keeps its
                        // own row and only has its children rebuilt.
                        if (viewEntry == null || viewEntry.isRootEntry()) {
                            // Start from scratch, representing a new model for
                            // the whole view.
                            clear();

                            IViewEntry<Domain> contentRoot = readAccessor
                                    .getRootEntry(Domain.Content);
                            if (contentRoot != null) {
                                // The root must be in the tree map before evaluateViewEntry, which
                                // looks the parent up by identifier and does nothing if it is
                                // absent.
                                fViewEntryIdtoHTMLGadget.setRoot(
                                        contentRoot.getIdentifier(),
                                        new TreeMapPair().viewEntry(contentRoot));
                                fInitialExpansionMap.clear();
                                fInitialExpansionMap.put(
                                        contentRoot.getIdentifier(), contentRoot);

                                // Get the first levels which should be initially
                                // expanded. Not all tables need this, thus only
                                // get the full initial expansion map when needed
                                IViewModelTransformer modelTransformer = fViewModel
                                        .getModelTransformer();
                                if (modelTransformer != null) {
                                    List<IViewEntry<?>> elements = modelTransformer
                                            .getElementsToExpandInitially();
                                    if (elements != null) {
                                        // The root is put in first and later duplicates are
                                        // skipped, so the first entry seen for an identifier wins.
                                        for (IViewEntry<?> entry : elements) {
                                            if (fInitialExpansionMap.get(entry
                                                    .getIdentifier()) == null) {
                                                fInitialExpansionMap.put(
                                                        entry.getIdentifier(),
                                                        entry);
                                            }
                                        }
                                    }
                                }

                                evaluateViewEntry(readAccessor, contentRoot);
                            }

                        } else {
                            TreeMapElement<TreeMapPair> treeEntry = fViewEntryIdtoHTMLGadget
                                    .getElementByIdentifier(viewEntry
                                            .getIdentifier());
                            if (treeEntry == null) {
                                // Revealing expands the ancestors, which may create the row, so
                                // the lookup is repeated. If it is still missing, nothing more is
                                // done for this entry.
                                revealEntry(readAccessor, viewEntry);
                                // retry to find entry
                                treeEntry = fViewEntryIdtoHTMLGadget
                                        .getElementByIdentifier(viewEntry
                                                .getIdentifier());
                            } else {
                                if (treeEntry.getData() instanceof IRefreshable) {
                                    ((IRefreshable) treeEntry.getData())
                                            .refreshGadget();
                                }
                            }
                            if (treeEntry != null) {
                                // Remove all children from list. This seems to
                                // be the simplest way through all implementations
                                // to assure the correct states.
                                TreeMapElement<TreeMapPair> previousChild = null;
                                TreeMapElement<TreeMapPair> currentChild = null;
                                // removeElement is expected to take the child out of treeEntry's
                                // children, so the loop always takes index 0. If the same child is
                                // still first after removal, the loop stops rather than spinning
                                // forever.
                                while (treeEntry.getChildren().length > 0) {
                                    currentChild = treeEntry.getChildren()[0];
                                    if (previousChild == currentChild) {
                                        // something with wrong tree state
                                        break;

                                    }
                                    removeElement(readAccessor, currentChild);
                                    previousChild = currentChild;
                                }
                                // Leftover children are only logged. The entry is still
                                // re-evaluated below, so stale rows may sit beside new ones.
                                if (treeEntry.getChildren().length > 0) {
                                    Console
                                            .error(TableViewer_COULD_NOT_REMOVE_ALL_CHILD_ELEMENT);
                                }

                                evaluateViewEntry(readAccessor, viewEntry);
                            }
                        }

                        return null;
                    }
                });

    }

    /**
     * Checks whether a view entry is visible by its filter marker
     * 
     * @param viewEntry
     */
    protected boolean isViewEntryVisible(IViewEntry<?> viewEntry) {
        // The root counts as visible whatever its visibility flag says.
        if (viewEntry.isVisible() || viewEntry.isRootEntry()) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether a view entry is collapsed
     * 
     * @param viewEntry
     */
    protected boolean getIsCollaspedViewEntry(IViewEntry<?> viewEntry) {
        // if this viewEntry not exist as element in our map, it is collapsed
        TreeMapElement<TreeMapPair> gadget = fViewEntryIdtoHTMLGadget
                .getElementByIdentifier(viewEntry.getIdentifier());
        // An entry with no row is treated as collapsed. A row whose gadget is null or not
        // ICollapsible counts as expanded.
        if (gadget == null) {
            return true;
        }
        // if TreeMapElement implement the ICollapsible, than check state
        if (gadget.getData().gadget instanceof ICollapsible) {
            if (((ICollapsible) gadget.getData().gadget).isCollapsible()
                    && ((ICollapsible) gadget.getData().gadget).isCollapsed()) {
                return true;
            }
            return false;
        }

        // table element always expanded if they don't support collapse function
        return false;
    }

    /**
     * Set collapse state of a view entry. A collapse action does not do
     * anything, if the view entries does not exist in map or have not
     * implemented the ICollapsible interface.
     * 
     * @param viewEntry
     * @param collaspe
     */
    protected void setIsCollaspedViewEntry(IViewEntry<?> viewEntry,
            boolean collaspe) {
        TreeMapElement<TreeMapPair> gadget = fViewEntryIdtoHTMLGadget
                .getElementByIdentifier(viewEntry.getIdentifier());
        // This is a no-op for entries without a row, without a gadget, or whose gadget is not
        // collapsible.
        if (gadget == null || gadget.getData().gadget == null) {
            return;
        }
        if (gadget.getData().gadget instanceof ICollapsible
                && ((ICollapsible) gadget.getData().gadget).isCollapsible()) {
            ((ICollapsible) gadget.getData().gadget).setIsCollapsed(collaspe);
        }
    }

    /**
     * Evaluate a view entry. Adds graphical representations for the visible
     * children of viewEntry and evaluates the children that are already in the
     * TreeMap and not collapsed. The first batch of children is handled
     * immediately, the remaining batches after a short delay.
     * 
     * @param readAccessor
     * @param viewEntry
     */
    protected void evaluateViewEntry(final IViewModelReader readAccessor,
            final IViewEntry<?> viewEntry) {
        final IViewModelNavigator navigator = readAccessor
                .getEntryNavigator(false);
        List<IViewEntry<?>> childEntries = navigator.childEntries(viewEntry);
        // An entry without children does nothing, so batches always holds at least one batch when
        // shift runs below.
        if (childEntries.size() > 0) {
            final TreeMapElement<TreeMapPair> treeEntry = fViewEntryIdtoHTMLGadget
                    .getElementByIdentifier(viewEntry.getIdentifier());
            // Children are drawn only under a parent that already has a row.
            if (treeEntry != null) {
                // split children into batches of BATCHSIZE children
                final JSArray<JSArray<IViewEntry<?>>> batches = getBatches(childEntries);

                // handle first batch immediately
                handleViewEntries(readAccessor, batches.shift(), treeEntry);

                // handle all other immediately after a small delay, so that the
                // ui can update first and it is not blocked until the table is
                // fully populated
                BrowserEnvironment.window
                        .setTimeout(
                                new Window.IDeferredRunnable() {

                                    public void run() {
                                        // The deferred work opens its own readModel and uses that
                                        // reader, because the outer read function has already
                                        // returned by the time the timeout fires.
                                        fViewModel
                                                .readModel(new IViewModelReadFunction<IViewEntry<?>, RuntimeException>() {

                                                    public IViewEntry<?> run(
                                                            IViewModelReader readAccessor)
                                                            throws RuntimeException {
                                                        while (batches.length > 0) {
                                                            JSArray<IViewEntry<?>> entries = batches
                                                                    .shift();
                                                            if (entries != null) {
                                                                handleViewEntries(
                                                                        readAccessor,
                                                                        entries,
                                                                        treeEntry);
                                                            }
                                                        }
                                                        return null;
                                                    }
                                                });
                                    }
                                }, 50);
            }
        }
    }

    private void handleViewEntries(IViewModelReader readAccessor,
            JSArray<IViewEntry<?>> entries, TreeMapElement<TreeMapPair> treeEntry) {
        for (final IViewEntry<?> childEntry : entries.toArray()) {
            boolean isViewEntryVisible = isViewEntryVisible(childEntry);
            // Both flags are read before addElement runs, so an entry that is not yet in the tree
            // map counts as collapsed. After addElement creates its row, the call below marks the
            // new gadget collapsed if it is collapsible, so freshly added rows start closed.
            boolean isCollapsedViewEntry = getIsCollaspedViewEntry(childEntry);

            // only handle this child when visible and
            // added as gadget when not already included in map
            // updated only when already in map and not collapsed
            if (isViewEntryVisible
                    && fViewEntryIdtoHTMLGadget
                            .getElementByIdentifier(childEntry.getIdentifier()) == null) {
                addElement(readAccessor, treeEntry, childEntry);
            } else if (isViewEntryVisible && !isCollapsedViewEntry) {
                evaluateViewEntry(readAccessor, childEntry);
            }

            if (isCollapsedViewEntry) {
                setIsCollaspedViewEntry(childEntry, isCollapsedViewEntry);
            }
        }
    }

    /**
     * Return a list of arrays that contain a batch of BATCHSIZE IViewEntries if
     * possible
     * 
     * @param viewEntries
     * @return
     */
    private JSArray<JSArray<IViewEntry<?>>> getBatches(
            List<IViewEntry<?>> viewEntries) {
        // 300 entries give two batches of 150 with no trailing empty batch. An empty list gives an
        // empty array.
        JSArray<JSArray<IViewEntry<?>>> batches = new JSArray<JSArray<IViewEntry<?>>>();
        JSArray<IViewEntry<?>> batch = new JSArray<IViewEntry<?>>();

        for (IViewEntry<?> entries : viewEntries) {
            batch.push(entries);

            if (batch.length == BATCHSIZE) {
                batches.push(batch);
                batch = new JSArray<IViewEntry<?>>();
            }
        }

        // add the last elements also to batches only if there is sth left in it
        if (batch.length > 0) {
            batches.push(batch);
        }
        return batches;
    }

    protected abstract void resortElement(IViewModelReader readAccessor,
            IViewEntry<?> viewEntry);

    protected abstract void addElement(IViewModelReader readAccessor,
            TreeMapElement<TreeMapPair> treeEntry, IViewEntry<?> viewEntry);

    protected abstract void removeElement(IViewModelReader readAccessor,
            TreeMapElement<TreeMapPair> treeEntry);

    protected abstract void updateElement(IViewModelReader readAccessor,
            TreeMapElement<TreeMapPair> treeEntry, String[] properties);

    /**
     * Remove all items from the table
     */
    public void clear() {
        // Only the tree map and the container are emptied. fInitialExpansionMap is reset
        // separately by a full refresh.
        fViewEntryIdtoHTMLGadget.clear();
        fTableContainer.clear();
    }

    /**
     * 
     * @see com.ibm.team.rtc.foundation.web.ui.gadgets.IHTMLGadget#getHTMLElement()
     */
    public HTMLElement getHTMLElement() {
        // The root element is built once, on first request. The event handlers are therefore
        // connected only once, and a secondary scrollbar requested earlier is created here.
        if (fRootElement == null) {
            fRootElement = (HTMLElement) dojo.create(HTMLTags.DIV,
                    new HTMLElementAttrs().className(getClasses()));
            fRootElement.appendChild(fTableContainer.getHTMLElement());

            if (fHasSecondaryScrollbar) {
                createSecondaryScrollbarElement();
            }
            setupEventHandlers();
        }
        return fRootElement;
    }

    private boolean fHasSecondaryScrollbar = false;
    private SecondaryHorizontalScrollbar fSecondaryScrollbar;
    private HTMLElement fSecondaryScrollbarElement;

    private void setupEventHandlers() {
        // Auto-Scrolling functionality when dragging the mouse close to the edge of the browser window
        if (fDragOverDocumentHandle == null) {
            fDragOverDocumentHandle = dojo.connect(
                    BrowserEnvironment.window.document,
                    DragEventType.DRAG_OVER,
                    (IEventHandler<DragEvent>) dojo.hitch(this,
                            onDragOverDocument));
        }
        // IE workaround: when window size is changed within IE, the table flow moves down a reasonable offset and thus is not visible for the user anymore
        //                the workaround: set the width of the root element explicitly,
        //                add resize event handler and update the width whenever the window is
        //                resized and when the window has finished rendering
        if (dojo.isIE() && dojo.isIE == 9.0) {
            fOnResize = dojo.connect(BrowserEnvironment.window,
                    EventType.ONRESIZE, new IEventHandler<Event>() {
                        public void handle(Event event) {
                            setContainerSize();
                        }
                    });
            // adjust the width of the root element after a small waiting period
            BrowserEnvironment.window.setTimeout(new IDeferredRunnable() {
                public void run() {
                    setContainerSize();
                }
            }, 100);
        }
    }

    /**
     * Gets the table gadget for the specified element
     * 
     * @param viewEntry
     * @return
     */
    public IHTMLGadget getViewEntryGadget(
            IViewEntry<? extends IMappable> viewEntry) {
        TreeMapElement<TreeMapPair> gadget = fViewEntryIdtoHTMLGadget
                .getElementByIdentifier(viewEntry.getIdentifier());

        return gadget == null ? null : gadget.getData().gadget;
    }

    /**
     * @param viewEntry
     */
    public void resort(final IViewEntry<? extends IMappable> viewEntry) {
        // Sorting is left entirely to the subclass, run inside a read of the model.
        fViewModel
                .readModel(new IViewModelReadFunction<Void, RuntimeException>() {
                    public Void run(IViewModelReader readAccessor)
                            throws RuntimeException {
                        resortElement(readAccessor, viewEntry);
                        return null;
                    }
                });
    }

    /**
     * Utility method only called from readModel.
     * 
     * @param readAccessor
     * @param entry
     */
    protected void revealEntry(IViewModelReader readAccessor,
            IViewEntry<?> entry) {
        if (!entry.isRootEntry()) {
            IViewEntry<?> parentEntry = readAccessor.getParent(entry);
            if (!parentEntry.isRootEntry()) {
                // Ancestors are handled top-down: the recursion reaches the highest non-root
                // ancestor before any expandState runs, so each parent has a row before its child
                // is expanded. The root's direct children and the entry itself are never expanded
                // here.
                revealEntry(readAccessor, parentEntry);
                expandState(readAccessor, parentEntry, true);
            }
        }
    }

    /**
     * @see com.ibm.team.rtc.foundation.web.ui.model.IViewModelViewer#reveal(IViewEntry)
     */
    public void reveal(final IViewEntry<? extends IMappable> entry) {
        fViewModel
                .readModel(new IViewModelReadFunction<Void, RuntimeException>() {
                    public Void run(IViewModelReader readAccessor)
                            throws RuntimeException {
                        revealEntry(readAccessor, entry);
                        return null;
                    }
                });
    }

    /**
     * Not implemented
     * 
     * @see com.ibm.team.rtc.foundation.web.ui.model.IViewModelViewer#addLink(ILinkEntry)
     */
    public void addLink(ILinkEntry linkEntry) {
        // Links are not supported. The call only logs an error and changes nothing.
        Console.error(TableViewer_ERROR_NOT_IMPLEMENTED_ADD_LINK);
    }

    /**
     * Not implemented
     * 
     * @see com.ibm.team.rtc.foundation.web.ui.model.IViewModelViewer#removeLink(ILinkEntry)
     */
    public void removeLink(ILinkEntry linkEntry) {
        Console.error(TableViewer_ERROR_NOT_IMPLEMENTED_REMOVE_LINK);
    }

    /**
     * Utility method only called from readModel.
     * 
     * @param readAccessor
     * @param entry
     * @param expanded
     */
    protected void expandState(IViewModelReader readAccessor,
            IViewEntry<?> entry, boolean expanded) {
        // This is true when the current state differs from the one requested. For example,
        // expanded=true on a collapsed entry, or expanded=false on an expanded one.
        if (getIsCollaspedViewEntry(entry) == expanded) {
            // need to set new state
            TreeMapElement<TreeMapPair> treeElement = fViewEntryIdtoHTMLGadget
                    .getElementByIdentifier(entry.getIdentifier());

            if (treeElement == null && expanded) {
                // not in view yet
                // need to reveal it first
                revealEntry(readAccessor, entry);
            }
            setIsCollaspedViewEntry(entry, !expanded);
        }
        // Expanding always re-evaluates the children, even when the entry was already open.
        // handleViewEntries then adds only the children not yet in the map.
        if (expanded) {
            evaluateViewEntry(readAccessor, entry);
        }
    }

    /**
     * @see com.ibm.team.rtc.foundation.web.ui.model.IViewModelViewer#setExpandedState(IViewEntry,
     *      boolean)
     */
    public void setExpandedState(final IViewEntry<? extends IMappable> entry,
            final boolean expanded) {
        fViewModel
                .readModel(new IViewModelReadFunction<Void, RuntimeException>() {

                    public Void run(IViewModelReader readAccessor)
                            throws RuntimeException {
                        expandState(readAccessor, entry, expanded);
                        return null;
                    }
                });
    }

    /**
     * Not implemented
     * 
     * @see com.ibm.team.rtc.foundation.web.ui.model.IViewModelViewer#setLoadingState(IViewEntry,
     *      boolean)
     */
    public void setLoadingState(IViewEntry<?> entry, boolean expanded) {
        // Only logs an error. The loading state is not shown.
        Console.error(TableViewer_ERROR_NOT_IMPLEMENTED_SET_LOADING_STATE);
    }

    /**
     * Not implemented
     * 
     * @see com.ibm.team.rtc.foundation.web.ui.model.IViewModelViewer#setSelectionState(IViewEntry,
     *      boolean)
     */
    public void setSelectionState(IViewEntry<? extends IMappable> entry,
            boolean selected) {
        // Only logs an error. Selection is not tracked by this viewer.
        Console.error(TableViewer_ERROR_NOT_IMPLEMENTED_SET_SELECTION_STATE);
    }

    /**
     * 
     * @see com.ibm.team.rtc.foundation.web.ui.model.IViewModelViewer2#getExpansionHull(IViewEntry)
     */
    public ViewerExpansionHull getExpansionHull(
            final IViewEntry<? extends IMappable> entry) {
        return fViewModel
                .readModel(new IViewModelReadFunction<ViewerExpansionHull, RuntimeException>() {
                    public ViewerExpansionHull run(IViewModelReader readAccessor)
                            throws RuntimeException {
                        // A collapsed entry, including one without a row, yields null rather than
                        // an empty hull.
                        if (getIsCollaspedViewEntry(entry)) {
                            return null;
                        }
                        ViewerExpansionHull result = new ViewerExpansionHull();
                        // fill from map
                        getExpansionHullRecursive(readAccessor, entry, result);
                        return result;
                    }
                });
    }

    private void getExpansionHullRecursive(IViewModelReader readAccessor,
            IViewEntry<?> entry, ViewerExpansionHull hull) {
        // Every visited level gets a non-null, possibly empty expandedChildren map.
        if (hull.expandedChildren == null) {
            hull.expandedChildren = new JSMap<ViewerExpansionHull>();
        }
        for (IViewEntry<?> child : readAccessor.getChildren(entry)) {
            if (!getIsCollaspedViewEntry(child)) {
                ViewerExpansionHull childHull = new ViewerExpansionHull();
                // fill from map
                getExpansionHullRecursive(readAccessor, child, childHull);
                // Hull keys are the identifier of the entry's element (IMappable), not the view
                // entry identifier used as the tree map key.
                hull.expandedChildren.put(
                        ((IMappable) child.getElement()).getIdentifier(),
                        childHull);
            }
        }
    }

    /**
     * @see com.ibm.team.rtc.foundation.web.ui.model.IViewModelViewer2#setExpansionHull(IViewEntry, ViewerExpansionHull)
     */
    public void setExpansionHull(
            final IViewEntry<? extends IMappable> entry,
            final ViewerExpansionHull expansionHull) {
        fViewModel
                .readModel(new IViewModelReadFunction<Void, RuntimeException>() {

                    public Void run(IViewModelReader readAccessor)
                            throws RuntimeException {
                        if (expansionHull == null) {
                            // collapse recursively
                            expandState(readAccessor, entry, false);
                        } else {
                            // expand recursively according to the hull
                            expandState(readAccessor, entry, true);
                            setExpansionHullRecursive(readAccessor, entry,
                                    expansionHull);
                            // reveal the element at the end. Call reveal will
                            // reveal automatically the complete tree up to the
                            // element. Thus this will reveal only expanded
                            // elements
                            reveal(entry);
                        }
                        return null;
                    }

                });
    }

    private void setExpansionHullRecursive(IViewModelReader readAccessor,
            IViewEntry<?> entry, ViewerExpansionHull hull) {
        for (IViewEntry<?> child : readAccessor.getChildren(entry)) {
            // Children missing from the hull, or all children when expandedChildren is null, are
            // collapsed. Children listed in the hull are expanded before their own children are
            // processed.
            ViewerExpansionHull childHull = hull.expandedChildren == null ? null
                    : hull.expandedChildren.get(((IMappable) child.getElement())
                            .getIdentifier());
            if (childHull != null) {
                // expand according to the hull
                expandState(readAccessor, child, true);
                setExpansionHullRecursive(readAccessor, child, childHull);
            } else {
                expandState(readAccessor, child, false);
            }
        }
    }

    /**
     * @see com.ibm.team.rtc.foundation.web.ui.model.IViewModelViewer#add(IViewEntry,
     *      IViewEntry)
     */
    public void add(final IViewEntry<? extends IMappable> parentViewEntry,
            final IViewEntry<? extends IMappable> viewEntry) {
        fViewModel
                .readModel(new IViewModelReadFunction<Void, RuntimeException>() {
                    public Void run(IViewModelReader readAccessor)
                            throws RuntimeException {
                        // treeEntry is null when the parent has no row. addElement receives it as
                        // is.
                        TreeMapElement<TreeMapPair> treeEntry = fViewEntryIdtoHTMLGadget
                                .getElementByIdentifier(parentViewEntry
                                        .getIdentifier());
                        addElement(readAccessor, treeEntry, viewEntry);
                        return null;
                    }

                });
    }

    /**
     * @see com.ibm.team.rtc.foundation.web.ui.model.IViewModelViewer#remove(IViewEntry)
     */
    public void remove(final IViewEntry<? extends IMappable> viewEntry) {
        fViewModel
                .readModel(new IViewModelReadFunction<Void, RuntimeException>() {
                    public Void run(IViewModelReader readAccessor)
                            throws RuntimeException {
                        // treeEntry is null when the entry has no row. removeElement receives it
                        // as is.
                        TreeMapElement<TreeMapPair> treeEntry = fViewEntryIdtoHTMLGadget
                                .getElementByIdentifier(viewEntry
                                        .getIdentifier());
                        removeElement(readAccessor, treeEntry);
                        return null;
                    }

                });
    }

    /**
     * @see com.ibm.team.rtc.foundation.web.ui.model.IViewModelViewer#update(IViewEntry,
     *      String[])
     */
    public void update(final IViewEntry<? extends IMappable> viewEntry,
            final String[] properties) {
        fViewModel
                .readModel(new IViewModelReadFunction<Void, RuntimeException>() {
                    public Void run(IViewModelReader readAccessor)
                            throws RuntimeException {
                        // treeEntry is null when the entry has no row. updateElement receives it
                        // as is.
                        TreeMapElement<TreeMapPair> treeEntry = fViewEntryIdtoHTMLGadget
                                .getElementByIdentifier(viewEntry
                                        .getIdentifier());
                        updateElement(readAccessor, treeEntry, properties);
                        return null;
                    }
                });
    }

    protected boolean onDragOverDocument(DragEvent event) {
        // get the viewport description
        dijit.ViewportDescription viewPort = dijit.getViewport();

        // Constrain the auto-scroll to the container element
        HTMLElement tableContainer = fRootElement;

        // Get the boundaries to check against
        int leftBoundary = 0;
        int rightBoundary = viewPort.w;
        // Horizontal bounds are the viewport clipped to the container's on-screen extent, so
        // auto-scroll reacts only within the table.
        if (tableContainer != null) {
            Coordinates containerPosition = dojo.position(tableContainer);
            leftBoundary = JSMath.max(leftBoundary, containerPosition.x);
            rightBoundary = JSMath.min(rightBoundary, containerPosition.x
                    + containerPosition.w);
        }

        // Compute the offset from the left and right edge, relative to the container element (if specified)
        int leftOffset = 0 - leftBoundary;
        int rightOffset = rightBoundary - 0;

        // compute the horizontal scroll amount
        int dx = getHorizontalScrollAmount(leftOffset, rightOffset);
        // compute the vertical scroll amount
        int dy = getVerticalScrollAmount(viewPort.h, 0);

        // scroll the table container, if specified
        if (dx != 0) {
            BrowserEnvironment.window.scrollBy(dx, 0);
            ViewportDescription viewPortAfterScroll = dijit.getViewport();
            // The window is scrolled first. Only when its left edge did not move, meaning the
            // window could not scroll, is the container's own scrollLeft moved instead.
            if (viewPort.l == viewPortAfterScroll.l && tableContainer != null) // only scroll if the scroll to
                                                                               // window fails
                tableContainer.scrollLeft += dx;
        }
        // scroll the window, if specified
        if (dy != 0) {
            BrowserEnvironment.window.scrollBy(0, dy);
        }
        // Returns false for the handler result.
        return false;
    }

    /**
     * Compute amount of vertical scrolling to do
     * 
     * @param viewportHeight
     * @param yCoordinate
     */
    private int getVerticalScrollAmount(int viewportHeight, int yCoordinate) {
        int dy = 0;
        // Zones are tested fastest first, so the nearest edge zone wins. With viewportHeight 600:
        // y=5 gives -64, y=590 gives +16 (between 568 and 592), and any y from 128 to 472 gives 0.
        if (yCoordinate < FAST_TRIGGER_AUTOSCROLL) {
            dy = -FAST_AUTOSCROLL_OFFSET;
        } else if (yCoordinate > viewportHeight - FAST_TRIGGER_AUTOSCROLL) {
            dy = FAST_AUTOSCROLL_OFFSET;
        } else if (yCoordinate < MEDIUM_TRIGGER_AUTOSCROLL) {
            dy = -MEDIUM_AUTOSCROLL_OFFSET;
        } else if (yCoordinate > viewportHeight - MEDIUM_TRIGGER_AUTOSCROLL) {
            dy = MEDIUM_AUTOSCROLL_OFFSET;
        } else if (yCoordinate < SLOW_TRIGGER_AUTOSCROLL) {
            dy = -SLOW_AUTOSCROLL_OFFSET;
        } else if (yCoordinate > viewportHeight - SLOW_TRIGGER_AUTOSCROLL) {
            dy = SLOW_AUTOSCROLL_OFFSET;
        }
        return dy;
    }

    /**
     * Compute amount of horizontal scrolling to do
     * 
     * @param leftOffset
     * @param rightOffset
     */
    private int getHorizontalScrollAmount(int leftOffset, int rightOffset) {
        int dx = 0;
        // Left is checked before right at each tier. For example, leftOffset 20 with rightOffset
        // 500 gives -16, and both offsets at 128 or more give 0.
        if (leftOffset < FAST_TRIGGER_AUTOSCROLL) {
            dx = -FAST_AUTOSCROLL_OFFSET;
        } else if (rightOffset < FAST_TRIGGER_AUTOSCROLL) {
            dx = FAST_AUTOSCROLL_OFFSET;
        } else if (leftOffset < MEDIUM_TRIGGER_AUTOSCROLL) {
            dx = -MEDIUM_AUTOSCROLL_OFFSET;
        } else if (rightOffset < MEDIUM_TRIGGER_AUTOSCROLL) {
            dx = MEDIUM_AUTOSCROLL_OFFSET;
        } else if (leftOffset < SLOW_TRIGGER_AUTOSCROLL) {
            dx = -SLOW_AUTOSCROLL_OFFSET;
        } else if (rightOffset < SLOW_TRIGGER_AUTOSCROLL) {
            dx = SLOW_AUTOSCROLL_OFFSET;
        }
        return dx;
    }

    private void setContainerSize() {
        Coordinates elementPosition = dojo.position(fRootElement);
        Box bodyPosition = dojo.contentBox(dojo.body());
        // 15 == scrollbar width
        int availableWidth = bodyPosition.w - elementPosition.x - 15;
        availableWidth = JSMath.max(availableWidth, 300);
        dojo.style(fRootElement, "width", availableWidth + "px"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Sub classes of TableViewer can activating the use of a secondary bottom
     * scrollbar by calling this method.
     */
    protected void addSecondaryScrollbar() {
        // The flag lets getHTMLElement create the scrollbar later when the root element does not
        // exist yet. The call below does nothing in that case or when a scrollbar already exists.
        fHasSecondaryScrollbar = true;
        createSecondaryScrollbarElement();
    }

    private void createSecondaryScrollbarElement() {
        // Guards against a missing root element and against creating a second scrollbar.
        if (fRootElement != null && fSecondaryScrollbar == null) {
            fSecondaryScrollbar = new SecondaryHorizontalScrollbar(fRootElement);
            fSecondaryScrollbarElement = fSecondaryScrollbar.getHTMLElement();
            fRootElement.appendChild(fSecondaryScrollbarElement);
        }
    }

    private void removeSecondaryHorizontalScrollbar() {
        // The element is detached before the scrollbar object is destroyed. Both fields are reset
        // so a repeated call is a no-op.
        if (fSecondaryScrollbarElement != null) {
            fRootElement.removeChild(fSecondaryScrollbarElement);
            fSecondaryScrollbarElement = null;
        }
        if (fSecondaryScrollbar != null) {
            fSecondaryScrollbar.destroy();
            fSecondaryScrollbar = null;
        }
    }

    /**
     * @see com.ibm.team.rtc.foundation.web.IDestroyable#destroy()
     */
    @Override
    public void destroy() {
        // Handles are nulled after disconnecting, so calling destroy again does not disconnect
        // twice. The table contents are left in place.
        if (fDragOverDocumentHandle != null) {
            dojo.disconnect(fDragOverDocumentHandle);
            fDragOverDocumentHandle = null;
        }
        if (fOnResize != null) {
            dojo.disconnect(fOnResize);
            fOnResize = null;
        }
        removeSecondaryHorizontalScrollbar();
    }

    /**
     * @param gadget
     * @return
     */
    public IViewEntry getViewEntryForHTMLGadget(IHTMLGadget gadget) {
        JSMap<TreeMapElement<TreeMapPair>> elements = fViewEntryIdtoHTMLGadget
                .getElements();
        // This is a linear scan over every row comparing gadgets by identity. It returns null when
        // no row holds the gadget.
        for (String key : elements.keys()) {
            TreeMapElement<TreeMapPair> pair = elements.get(key);
            TreeMapPair data = pair.getData();
            if (data.gadget == gadget) {
                return data.viewEntry;
            }
        }
        return null;
    }

    protected void tableWidthChanged() {
        // Does nothing unless a secondary scrollbar was created.
        if (fSecondaryScrollbar != null) {
            fSecondaryScrollbar.setSecondaryScrollbarAttributes();
        }
    }

    public static class TreeMapPair {
        public IViewEntry<?> viewEntry;
        public IHTMLGadget gadget;

        /**
         * Setters return the pair so they can be chained, as in new
         * TreeMapPair().viewEntry(contentRoot).
         */
        public native TreeMapPair viewEntry(IViewEntry<?> viewEntry);

        public native TreeMapPair gadget(IHTMLGadget gadget);
    }
}
