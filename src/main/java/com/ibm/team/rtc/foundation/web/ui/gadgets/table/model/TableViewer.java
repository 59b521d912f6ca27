/*
 * Mirrors a view-model tree into per-entry HTML gadgets inside a table container, leaving the
 * creation, removal, update and re-sorting of each gadget to subclasses through four abstract
 * methods. A TreeMap keyed by view-entry identifier holds one TreeMapPair per rendered entry, and
 * every lookup of an entry's gadget or collapsed state goes through it. Public viewer operations
 * each run inside fViewModel.readModel, so setInput must come first. Children are rendered in
 * batches of 150: the first synchronously, the rest in a callback about 50 ms later. Separately,
 * the viewer autoscrolls the window while something is dragged over the document and can host a
 * secondary horizontal scrollbar.
 */
package com.ibm.team.rtc.foundation.web.ui.gadgets.table.model;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Window;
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
import com.ibm.team.rtc.foundation.web.ui.model.IViewModelViewer;
import com.ibm.team.rtc.foundation.web.ui.model.IViewModelViewer.ViewerExpansionHull;
import com.ibm.team.rtc.foundation.web.ui.model.IViewModelViewer2;
import com.ibm.team.rtc.foundation.web.ui.util.IVisibilityAdjuster;

import java.util.Iterator;
import java.util.List;

/**
 * Implements the {@link IViewModelViewer} interface for tables. Methods to be
 * overridden by abstract implementations:
 * <ul>
 * <li><code>resortElement</code></li>
 * <li><code>addElement</code></li>
 * <li><code>removeElement</code></li>
 * <li><code>updateElement</code></li>
 * </ul>
 */
public abstract class TableViewer extends AbstractStylableDojoObjectHTMLGadget implements
        IViewModelViewer2, IVisibilityAdjuster, IDestroyable {

	/**
	 * Data carried by each TreeMap node: the view entry and the gadget that renders it. The root
	 * node built in refresh has no gadget.
	 */
	public static class TreeMapPair {
		public IViewEntry<?> viewEntry;

		public IHTMLGadget gadget;

		/**
		 * Chained setter with a native body; refresh uses it as new
		 * TreeMapPair().viewEntry(rootEntry).
		 */
		public native TreeMapPair viewEntry(IViewEntry<?> viewEntry );
		
		public native TreeMapPair gadget(IHTMLGadget gadget );

	}

	/**
	 * Logged by refresh when its child-removal loop stops while children remain under the
	 * refreshed node.
	 */
	static final private String TableViewer_COULD_NOT_REMOVE_ALL_CHILD_ELEMENT = "TableViewer: Not all child element could be removed. If this is not fixed, this could causes error when continuing to use this Viewer.";

	/**
	 * The final container and maps are created here so every later method can use them without
	 * null checks.
	 */
	public TableViewer() {
		super();
		this.fTableContainer = new TableContainer();
		this.fTableContainer.setParent(this);
		this.fGadgetsToRemove = new JSArray<IHTMLGadget>();
		this.fViewEntryIdtoHTMLGadget = new TreeMap<TreeMapPair>();
		this.fInitialExpansionMap = new JSMap<IViewEntry<?>>();
		this.fTaskNoteToIViewEntry = new JSMap<IViewEntry<?>>();
		this.addClass(TABLE_VIEWER_CSS_CLASS);
	}

	/**
	 * Only stores the model; nothing is rendered until refresh builds the tree.
	 */
	@Override
	public void setInput(IViewModel input) {
		fViewModel = input;
	}

	public IViewModel getViewModel() {
		return fViewModel;
	}

	@Override
	public void beginUpdate() {
		this.fTableContainer.allowUpdates(false);
	}

	@Override
	public void endUpdate() {
		// Updates are re-enabled before the queue is drained, and pop empties it last-in
		// first-out.
		this.fTableContainer.allowUpdates(true);

		while (this.fGadgetsToRemove.length > 0) {
			IHTMLGadget gadgetToRemove = this.fGadgetsToRemove.pop();
			// A dijit widget is destroyed recursively; otherwise an IDestroyable gets destroy();
			// any other gadget is only detached below.
			if (gadgetToRemove instanceof _Widget)
				((_Widget) gadgetToRemove).destroyRecursive(true);
			else if (gadgetToRemove instanceof IDestroyable)
				((IDestroyable) gadgetToRemove).destroy();

			// The destroy step may already have taken the node out of the DOM, and removeChild
			// needs a non-null parent.
			if (gadgetToRemove.getHTMLElement().parentNode != null)
				gadgetToRemove.getHTMLElement().parentNode.removeChild(gadgetToRemove
						.getHTMLElement());

		}
	}

	@Override
	public void refresh(final IViewEntry<? extends IMappable> viewEntry) {
		final TableViewer localThis = this;
		fViewModel.readModel(new IViewModelReadFunction<Void, RuntimeException>() {
			@Override
			public Void run(IViewModelReader readAccessor) throws RuntimeException {
				if (viewEntry != null && !viewEntry.isRootEntry()) {
					TreeMap.TreeMapElement<TreeMapPair> treeEntry = localThis.fViewEntryIdtoHTMLGadget
							.getElementByIdentifier(viewEntry.getIdentifier());
					// An entry not yet in the tree first has its ancestors revealed and expanded,
					// which can render it, so the lookup is repeated.
					if (treeEntry == null) {
						localThis.revealEntry(readAccessor, viewEntry);
						treeEntry = localThis.fViewEntryIdtoHTMLGadget
								.getElementByIdentifier(viewEntry.getIdentifier());
					} else if (treeEntry.getData() instanceof IRefreshable) {
						((IRefreshable) treeEntry.getData()).refreshGadget();
					}

					if (treeEntry != null) {
						TreeMap.TreeMapElement<TreeMapPair> previousChild = null;
						TreeMap.TreeMapElement<TreeMapPair> currentChild = null;

						// Removes the first child until none remain; removeElement must unlink it
						// from the node's children. If the same child is still first on the next
						// pass, the loop stops instead of spinning forever.
						while (treeEntry.getChildren().length > 0) {
							currentChild = treeEntry.getChildren()[0];

							if (previousChild == currentChild)
								break;

							localThis.removeElement(readAccessor, currentChild);

							previousChild = currentChild;
						}

						if (treeEntry.getChildren().length > 0)
							Console.error(TableViewer_COULD_NOT_REMOVE_ALL_CHILD_ELEMENT);

						// Children are re-created from the current model once the old ones are
						// gone.
						localThis.evaluateViewEntry(readAccessor, viewEntry);
					}
				} else {
					// Full rebuild: the tree and container are emptied, then the root node is set
					// with an entry but no gadget.
					localThis.clear();
					IViewEntry<IViewModel.Domain> rootEntry = (IViewEntry<IViewModel.Domain>) readAccessor
							.getRootEntry(IViewModel.Domain.Content);

					if (rootEntry != null) {
						localThis.fViewEntryIdtoHTMLGadget.setRoot(rootEntry.getIdentifier(),
								new TreeMapPair().viewEntry(rootEntry));

						// The initial-expansion map is reset to the root plus the transformer's
						// initial elements, keyed by identifier.
						localThis.fInitialExpansionMap.clear();
						localThis.fInitialExpansionMap.put(rootEntry.getIdentifier(), rootEntry);
						IViewModelTransformer modelTransformer = localThis.fViewModel
								.getModelTransformer();
						if (modelTransformer != null) {
							List<IViewEntry<?>> elements = modelTransformer
									.getElementsToExpandInitially();
							if (elements != null) {
								IViewEntry<?> entry;
								for (Iterator<IViewEntry<?>> iter = elements.iterator(); iter
										.hasNext();) {
									entry = iter.next();
									// An identifier already present keeps its first entry, so
									// duplicates in the list are dropped.
									if (localThis.fInitialExpansionMap.get(entry.getIdentifier()) == null)
										localThis.fInitialExpansionMap.put(entry.getIdentifier(),
												entry);
								}
							}
						}

						localThis.evaluateViewEntry(readAccessor, rootEntry);
					}
				}
				return null;
			}
		});
	}

	public boolean isViewEntryVisible(IViewEntry<?> viewEntry) {
		// The root counts as visible even when its own isVisible() is false.
		return (viewEntry.isVisible() || viewEntry.isRootEntry());
	}

	/**
	 * True when the entry has no tree node, so entries not yet rendered count as collapsed. True
	 * also when the gadget is collapsible and collapsed. False otherwise, including a null gadget
	 * such as the root's.
	 */
	protected boolean getIsCollaspedViewEntry(IViewEntry<?> viewEntry) {
		TreeMapElement<TreeMapPair> gadget = fViewEntryIdtoHTMLGadget
				.getElementByIdentifier(viewEntry.getIdentifier());

		if (gadget == null)
			return true;
		else if (gadget.getData().gadget instanceof ICollapsible) {
			if (((ICollapsible) gadget.getData().gadget).isCollapsible()
					&& ((ICollapsible) gadget.getData().gadget).isCollapsed())
				return true;
			else
				return false;
		} else
			return false;
	}

	/**
	 * Silently does nothing when the entry is not rendered or its gadget is not collapsible.
	 */
	protected void setIsCollaspedViewEntry(IViewEntry<?> viewEntry, boolean collaspe) {
		TreeMapElement<TreeMapPair> gadget = fViewEntryIdtoHTMLGadget
				.getElementByIdentifier(viewEntry.getIdentifier());

		if (gadget != null && gadget.getData().gadget instanceof ICollapsible
				&& ((ICollapsible) gadget.getData().gadget).isCollapsible())
			((ICollapsible) gadget.getData().gadget).setIsCollapsed(collaspe);
	}

	@SuppressWarnings({
		"unchecked"
	})
	protected void evaluateViewEntry(IViewModelReader readAccessor, IViewEntry<?> viewEntry) {
		IViewModelNavigator navigator = readAccessor.getEntryNavigator(false);

		List<IViewEntry<?>> childEntries = navigator.childEntries(viewEntry);

		if (childEntries.size() > 0) {
			final TreeMapElement<TreeMapPair> treeEntry = fViewEntryIdtoHTMLGadget
					.getElementByIdentifier(viewEntry.getIdentifier());

			if (treeEntry != null) {
				final JSArray<JSArray<IViewEntry<?>>> batches = getBatches(childEntries);
				JSArray<IViewEntry<?>> currentChildEntriesArray = batches.shift();
				handleViewEntries(readAccessor, currentChildEntriesArray, treeEntry);

				// the remaining batches are handled deferred
				BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
					public void run() {
						fViewModel.readModel(new IViewModelReadFunction<IViewEntry<?>, RuntimeException>() {
							public IViewEntry<?> run(IViewModelReader readAccessor)
									throws RuntimeException {
								while (batches.length > 0) {
									JSArray<IViewEntry<?>> currentChildEntriesArray = batches
											.shift();
									if (currentChildEntriesArray != null) {
										handleViewEntries(readAccessor, currentChildEntriesArray,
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

	/**
	 * Handles one batch in order. Because handleViewEntries can call evaluateViewEntry, each
	 * expanded level schedules its own deferred callback for its remaining batches.
	 */
	private void handleViewEntries(
	IViewModelReader readAccessor, JSArray<IViewEntry<?>> entries,
			TreeMapElement<TreeMapPair> treeEntry) {

		for (IViewEntry<?> childEntry : (IViewEntry<?>[]) entries.toArray()) {
			boolean isViewEntryVisible = isViewEntryVisible(childEntry);
			// Read before addElement, so a child that had no node yet is seen as collapsed. After
			// addElement creates it, the setter below collapses the new collapsible gadget.
			boolean isCollapsedViewEntry = getIsCollaspedViewEntry(childEntry);

			// A visible child with no node is added. A visible, rendered, expanded child has its
			// own children evaluated. Invisible children are skipped.
			if (isViewEntryVisible
					&& fViewEntryIdtoHTMLGadget
							.getElementByIdentifier(childEntry.getIdentifier()) == null)
				addElement(readAccessor, treeEntry, childEntry);
			else if (isViewEntryVisible && !isCollapsedViewEntry)
				evaluateViewEntry(readAccessor, childEntry);

			if (isCollapsedViewEntry) // workaround to collapse the element, as long as the element
				// is not visible
				setIsCollaspedViewEntry(childEntry, true);
		}
	}

	/**
	 * Splits the list in order into arrays of BATCHSIZE, plus one shorter trailing array. An empty
	 * list yields no batches. Example: 151 entries give batches of 150 and 1.
	 */
	private JSArray<JSArray<IViewEntry<?>>> getBatches(List<IViewEntry<?>> viewEntries) {
		JSArray<JSArray<IViewEntry<?>>> batches = new JSArray<JSArray<IViewEntry<?>>>();
		JSArray<IViewEntry<?>> currentChildEntriesArray = new JSArray<IViewEntry<?>>();
		for (IViewEntry<?> iViewEntry : viewEntries) {
			currentChildEntriesArray.push(iViewEntry);
			if (currentChildEntriesArray.length == BATCHSIZE) {
				batches.push(currentChildEntriesArray);
				currentChildEntriesArray = new JSArray<IViewEntry<?>>();
			}
		}
		if (currentChildEntriesArray.length > 0)
			batches.push(currentChildEntriesArray);
		return batches;
	}

	/**
	 * Subclasses place the entry's gadget again after its sort position changed.
	 */
	protected abstract void resortElement(IViewModelReader readAccessor, IViewEntry<?> viewEntry);

	/**
	 * Subclasses create the child's gadget under the parent node. In add, that node is whatever
	 * the lookup returned, which is null for an unrendered parent.
	 */
	protected abstract void addElement(IViewModelReader readAccessor,
			TreeMapElement<TreeMapPair> treeEntry, IViewEntry<?> childEntry);

	/**
	 * refresh relies on this taking the node out of its parent's children, or its removal loop
	 * stops early.
	 */
	protected abstract void removeElement(IViewModelReader readAccessor,
			TreeMapElement<TreeMapPair> treeEntry);

	/**
	 * propertyNames lists what changed on the entry; the node can be null when the entry is not
	 * rendered.
	 */
	protected abstract void updateElement(IViewModelReader readAccessor,
			TreeMapElement<TreeMapPair> treeEntry, String[] propertyNames);

	/**
	 * Drops all nodes and container content; gadgets are not passed through the endUpdate destroy
	 * queue.
	 */
	public void clear() {
		this.fViewEntryIdtoHTMLGadget.clear();
		fTableContainer.clear();
	}

	/**
	 * The root element is created once, on the first call. That call also attaches a scrollbar
	 * requested earlier by addSecondaryScrollbar and connects the event handlers, so they are set
	 * up only once.
	 */
	public HTMLElement getHTMLElement() {
		// The root element contains the fTableContainer
		if (fRootElement == null) {
			fRootElement = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs()
					.className(getClasses()));
			fRootElement.appendChild(fTableContainer.getHTMLElement());
			if (fHasSecondaryScrollbar)
				createSecondaryScrollbarElement();

			setupEventHandlers();
		}
		return fRootElement;
	}

	private void setupEventHandlers() {
		// The guard prevents a second document-level drag-over connection.
		if (fDragOverDocumentHandle == null)
			fDragOverDocumentHandle = dojo.connect(BrowserEnvironment.window.document,
					DragEventType.DRAG_OVER,
					(IEventHandler<DragEvent>) dojo.hitch(this, this.onDragOverDocument));

		// The resize listener and the one-off sizing after 100 ms are added only when dojo reports
		// IE version 9.
		if (dojo.isIE() && dojo.isIE == 9f) { // only for IE9
			fOnResize = dojo.connect(BrowserEnvironment.window, EventType.ONRESIZE,
					new IEventHandler<Event>() {
						public void handle(Event event) {
							setContainerSize();
						}
					});

			BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {

				public void run() {
					setContainerSize();
				}

			}, 100);

		}
	}

	/**
	 * Null when the entry has no node; the root node yields null too, since it has no gadget.
	 */
	public IHTMLGadget getViewEntryGadget(IViewEntry<? extends IMappable> viewEntry) {
		TreeMap.TreeMapElement<TreeMapPair> gadget = fViewEntryIdtoHTMLGadget
				.getElementByIdentifier(viewEntry.getIdentifier());

		return gadget == null ? null : gadget.getData().gadget;
	}

	@Override
	public void resort(final IViewEntry<? extends IMappable> viewEntry) {
		final TableViewer localThis = this;
		fViewModel.readModel(new IViewModelReadFunction<Void, RuntimeException>() {
			@Override
			public Void run(IViewModelReader readAccessor) throws RuntimeException {
				localThis.resortElement(readAccessor, viewEntry);

				return null;
			}

		});
	}

	/**
	 * Walks up before acting, so the outermost ancestor is expanded first. Example: D under C
	 * under B under the root: B is expanded, then C. D itself and entries directly under the root
	 * are not expanded.
	 */
	protected void revealEntry(IViewModelReader readAccessor, IViewEntry<?> viewEntry) {
		if (!viewEntry.isRootEntry()) {
			IViewEntry<?> parentEntry = readAccessor.getParent(viewEntry);
			if (!parentEntry.isRootEntry()) {
				revealEntry(readAccessor, parentEntry);
				expandState(readAccessor, parentEntry, true);
			}
		}

	}

	@Override
	public void reveal(final IViewEntry<? extends IMappable> entry) {
		final TableViewer localThis = this;

		fViewModel.readModel(new IViewModelReadFunction<Void, RuntimeException>() {
			@Override
			public Void run(IViewModelReader readAccessor) throws RuntimeException {
				localThis.revealEntry(readAccessor, entry);
				return null;
			}
		});
	}

	public void addLink(ILinkEntry linkEntry) {
		// Only logs; links are not shown by this viewer.
		Console.error(TableViewer_ERROR_NOT_IMPLEMENTED_ADD_LINK);
	}

	public void removeLink(ILinkEntry linkEntry) {
		Console.error(TableViewer_ERROR_NOT_IMPLEMENTED_REMOVE_LINK);
	}

	/**
	 * State changes only when it differs from the request, since collapsed == expand means
	 * expanding a collapsed entry or collapsing an expanded one. Expanding evaluates the children
	 * every time, so an already expanded entry still gets missing children rendered.
	 */
	protected void expandState(IViewModelReader readAccessor, IViewEntry<?> viewEntry,
			boolean expand) {
		if (getIsCollaspedViewEntry(viewEntry) == expand) {
			TreeMapElement<TreeMapPair> treeElement = fViewEntryIdtoHTMLGadget
					.getElementByIdentifier(viewEntry.getIdentifier());

			// Expanding an unrendered entry reveals its ancestors first; if the entry still has no
			// node, the setter below does nothing.
			if (treeElement == null && expand)
				revealEntry(readAccessor, viewEntry);

			setIsCollaspedViewEntry(viewEntry, !expand);
		}

		if (expand)
			evaluateViewEntry(readAccessor, viewEntry);
	}

	@Override
	public void setExpandedState(final IViewEntry<? extends IMappable> entry, final boolean expanded) {
		final TableViewer localThis = this;
		fViewModel.readModel(new IViewModelReadFunction<Void, RuntimeException>() {
			@Override
			public Void run(IViewModelReader readAccessor) throws RuntimeException {
				localThis.expandState(readAccessor, entry, expanded);
				return null;
			}
		});
	}

	@Override
	public void setLoadingState(IViewEntry<?> element, boolean isLoading) {
		// Only logs; loading state is not shown.
		Console.error(TableViewer_ERROR_NOT_IMPLEMENTED_SET_LOADING_STATE);
	}

	@Override
	public void setSelectionState(IViewEntry<? extends IMappable> entry, final boolean selected) {
		// Only logs; selection state is not shown.
		Console.error(TableViewer_ERROR_NOT_IMPLEMENTED_SET_SELECTION_STATE);
	}

	@Override
	public ViewerExpansionHull getExpansionHull(final IViewEntry<? extends IMappable> savedEntry) {
		return fViewModel
				.readModel(new IViewModelReadFunction<ViewerExpansionHull, RuntimeException>() {

					public ViewerExpansionHull run(IViewModelReader readAccessor)
							throws RuntimeException {

						// A collapsed or unrendered entry saves no hull; setExpansionHull reads
						// null as collapse.
						if (getIsCollaspedViewEntry(savedEntry))
							return null;

						ViewerExpansionHull savedHull = new ViewerExpansionHull();

						getExpansionHullRecursive(readAccessor, savedEntry, savedHull);

						return savedHull;
					}
				});
	}

	/**
	 * Records every model child that is not collapsed, keyed by its element's identifier, with a
	 * nested hull of its own expanded children. Unrendered children count as collapsed and are
	 * left out. Each recorded hull gets a map, possibly empty.
	 */
	private void getExpansionHullRecursive(IViewModelReader readAccessor,
			IViewEntry<?> selectedEntry, ViewerExpansionHull expansionHull) {
		if (expansionHull.expandedChildren == null)
			expansionHull.expandedChildren = new JSMap<ViewerExpansionHull>();
		for (IViewEntry<?> entry : readAccessor.getChildren(selectedEntry)) {
			if (!getIsCollaspedViewEntry(entry)) {
				ViewerExpansionHull childExpansionHull = new ViewerExpansionHull();
				getExpansionHullRecursive(readAccessor, entry, childExpansionHull);
				expansionHull.expandedChildren.put(((IMappable) entry.getElement()).getIdentifier(),
						childExpansionHull);
			}
		}
	}

	@Override
	public void setExpansionHull(final IViewEntry<? extends IMappable> selectedEntry,
			final ViewerExpansionHull expansionHull) {
		fViewModel.readModel(new IViewModelReadFunction<Void, RuntimeException>() {

			public Void run(IViewModelReader readAccessor) throws RuntimeException {
				// A null hull collapses the entry. Otherwise the entry is expanded, its
				// descendants are restored, and then it is revealed through a nested readModel.
				if (expansionHull == null)
					expandState(readAccessor, selectedEntry, false);
				else {
					expandState(readAccessor, selectedEntry, true);
					setExpansionHullRecursive(readAccessor, selectedEntry, expansionHull);
					reveal(selectedEntry);
				}
				return null;
			}
		});
	}

	/**
	 * Children whose element identifier is in the map are expanded and restored recursively; all
	 * others, or all children when the map is null, are collapsed. Keys must match those from
	 * getExpansionHullRecursive.
	 */
	private void setExpansionHullRecursive(IViewModelReader readAccessor,
			IViewEntry<?> selectedEntry, ViewerExpansionHull expansionHull) {
		for (IViewEntry<?> entry : readAccessor.getChildren(selectedEntry)) {
			ViewerExpansionHull childHull = expansionHull.expandedChildren == null ? null
					: (ViewerExpansionHull) expansionHull.expandedChildren.get(((IMappable) entry.getElement())
							.getIdentifier());
			if (childHull != null) {
				// expand
				expandState(readAccessor, entry, true);
				setExpansionHullRecursive(readAccessor, entry, childHull);
			} else
				// collapse
				expandState(readAccessor, entry, false);
		}
	}

	@Override
	public void add(final IViewEntry<? extends IMappable> parentViewEntry,
			final IViewEntry<? extends IMappable> viewEntry) {
		fViewModel.readModel(new IViewModelReadFunction<Void, RuntimeException>() {
			public Void run(IViewModelReader readAccessor) throws RuntimeException {
				// The lookup can return null for an unrendered parent; the result is passed on as
				// is.
				TreeMapElement<TreeMapPair> treeMapPair = fViewEntryIdtoHTMLGadget
						.getElementByIdentifier(parentViewEntry.getIdentifier());

				addElement(readAccessor, treeMapPair, viewEntry);

				return null;
			}
		});

	}

	@Override
	public void remove(final IViewEntry<? extends IMappable> viewEntry) {
		fViewModel.readModel(new IViewModelReadFunction<Void, RuntimeException>() {
			public Void run(IViewModelReader readAccessor) throws RuntimeException {
				// The node can be null; removeElement receives it unchanged.
				TreeMapElement<TreeMapPair> treeMapPair = fViewEntryIdtoHTMLGadget
						.getElementByIdentifier(viewEntry.getIdentifier());

				removeElement(readAccessor, treeMapPair);

				return null;
			}
		});
	}

	@Override
	public void update(final IViewEntry<? extends IMappable> viewEntry, final String[] propertyNames) {
		fViewModel.readModel(new IViewModelReadFunction<Void, RuntimeException>() {
			public Void run(IViewModelReader readAccessor) throws RuntimeException {
				TreeMapElement<TreeMapPair> treeMapPair = fViewEntryIdtoHTMLGadget
						.getElementByIdentifier(viewEntry.getIdentifier());

				updateElement(readAccessor, treeMapPair, propertyNames);

				return null;
			}
		});

	}

	/**
	 * Class name added to the viewer in the constructor and used for the root element's classes.
	 */
	final private static String TABLE_VIEWER_CSS_CLASS = "com-ibm-team-rtc-foundation-web-ui-gadgets-table-model-TableViewer";

	/**
	 * Number of child entries handled per batch in evaluateViewEntry.
	 */
	private static final int BATCHSIZE = 150;

	private IViewModel fViewModel;

	protected final TableContainer fTableContainer;

	/**
	 * One node per rendered entry, keyed by view-entry identifier; refresh sets the root.
	 */
	protected final TreeMap<TreeMapPair> fViewEntryIdtoHTMLGadget;

	protected final JSMap<IViewEntry<?>> fTaskNoteToIViewEntry;

	/**
	 * Gadgets queued for destruction; endUpdate drains it.
	 */
	protected final JSArray<IHTMLGadget> fGadgetsToRemove;

	/**
	 * Rebuilt on each full refresh from the root and the transformer's initial elements.
	 */
	protected JSMap<IViewEntry<?>> fInitialExpansionMap;

	/**
	 * Null while not connected; destroy disconnects it and resets it.
	 */
	private ConnectHandle fDragOverDocumentHandle;

	/**
	 * Trigger constants are pixel distances from an edge; offset constants are pixels scrolled per
	 * drag-over event. The closer the pointer is to an edge, the larger the step.
	 */
	private static final int SLOW_TRIGGER_AUTOSCROLL = 128;

	private static final int MEDIUM_TRIGGER_AUTOSCROLL = 32;

	private static final int FAST_TRIGGER_AUTOSCROLL = 8;

	private static final int SLOW_AUTOSCROLL_OFFSET = 4;

	private static final int MEDIUM_AUTOSCROLL_OFFSET = 16;

	private static final int FAST_AUTOSCROLL_OFFSET = 64;

	private IEventHandler<DragEvent> onDragOverDocument;

	/**
	 * Set only under IE9 by setupEventHandlers.
	 */
	private ConnectHandle fOnResize;

	final private static String TableViewer_ERROR_NOT_IMPLEMENTED_ADD_LINK = "Not implemented: addLink";

	final private static String TableViewer_ERROR_NOT_IMPLEMENTED_REMOVE_LINK = "Not implemented: removeLink";

	final private static String TableViewer_ERROR_NOT_IMPLEMENTED_SET_SELECTION_STATE = "Not implemented: setSelectionState";

	final private static String TableViewer_ERROR_NOT_IMPLEMENTED_SET_LOADING_STATE = "Not implemented: setLoadingState";

	@SuppressWarnings("Unused")
	protected boolean onDragOverDocument(DragEvent e) {
		dijit.ViewportDescription viewport = dijit.getViewport();

		HTMLElement rootElement = this.fRootElement;

		int minXViewport = 0;
		int maxXViewport = viewport.w;

		if (rootElement != null) {
			dojo.Coordinates position = dojo.position(rootElement);

			minXViewport = JSMath.max(minXViewport, position.x);
			maxXViewport = JSMath.min(maxXViewport, position.x + position.w);
		}

		int dx = this.getHorizontalScrollAmount(e.pageX - minXViewport, maxXViewport - e.pageX);

		int dy = this.getVerticalScrollAmount(viewport.h, e.pageY);

		if (dx != 0) {
			BrowserEnvironment.window.scrollBy(dx, 0);
			dijit.ViewportDescription viewportAfterScroll = dijit.getViewport();
			// If scrolling the window left the viewport's left edge unchanged, the window could
			// not scroll, so the root element's own content is scrolled instead.
			if (viewport.l == viewportAfterScroll.l && rootElement != null) {
				rootElement.scrollLeft += dx;
			}
		}

		if (dy != 0) {
			BrowserEnvironment.window.scrollBy(0, dy);
		}

		return false;
	}

	/**
	 * Fast bands at both edges are tested before medium ones, then slow ones, and the first match
	 * wins. Example with height 800: pageY=5 gives -64, pageY=100 gives -4, pageY=790 gives +16,
	 * and pageY=400 gives 0.
	 */
	private int getVerticalScrollAmount(int viewportHeight, int pageY) {
		int dy;
		if (pageY < FAST_TRIGGER_AUTOSCROLL)
			dy = -1 * FAST_AUTOSCROLL_OFFSET;
		else if (pageY > viewportHeight - FAST_TRIGGER_AUTOSCROLL)
			dy = FAST_AUTOSCROLL_OFFSET;
		else if (pageY < MEDIUM_TRIGGER_AUTOSCROLL)
			dy = -1 * MEDIUM_AUTOSCROLL_OFFSET;
		else if (pageY > viewportHeight - MEDIUM_TRIGGER_AUTOSCROLL)
			dy = MEDIUM_AUTOSCROLL_OFFSET;
		else if (pageY < SLOW_TRIGGER_AUTOSCROLL) {
			dy = -1 * SLOW_AUTOSCROLL_OFFSET;
		} else if (pageY > viewportHeight - SLOW_TRIGGER_AUTOSCROLL)
			dy = SLOW_AUTOSCROLL_OFFSET;
		else
			dy = 0;
		return dy;
	}

	/**
	 * At each tier the left distance is tested first, so when both sides are under a threshold the
	 * view scrolls left. Example: deltaLeft=50 and deltaRight=20 give +16.
	 */
	private int getHorizontalScrollAmount(int deltaLeft, int deltaRight) {
		int dx;

		if (deltaLeft < FAST_TRIGGER_AUTOSCROLL)
			dx = -1 * FAST_AUTOSCROLL_OFFSET;
		else if (deltaRight < FAST_TRIGGER_AUTOSCROLL)
			dx = FAST_AUTOSCROLL_OFFSET;
		else if (deltaLeft < MEDIUM_TRIGGER_AUTOSCROLL)
			dx = -1 * MEDIUM_AUTOSCROLL_OFFSET;
		else if (deltaRight < MEDIUM_TRIGGER_AUTOSCROLL)
			dx = MEDIUM_AUTOSCROLL_OFFSET;
		else if (deltaLeft < SLOW_TRIGGER_AUTOSCROLL)
			dx = -1 * SLOW_AUTOSCROLL_OFFSET;
		else if (deltaRight < SLOW_TRIGGER_AUTOSCROLL)
			dx = SLOW_AUTOSCROLL_OFFSET;
		else
			dx = 0;
		return dx;
	}

	@SuppressWarnings("Unused")
	protected void tableWidthChanged() {
		if (fSecondaryScrollbar != null)
			fSecondaryScrollbar.setSecondaryScrollbarAttributes();
	}

	/**
	 * Widens the root to the body's content width minus its x offset minus 15, but not below 300.
	 * Example: body 1200 and x=100 give 1085px; body 350 and x=100 give 235, raised to 300.
	 */
	private void setContainerSize() {
		dojo.Coordinates fRootElementCoordinates = dojo.position(fRootElement);

		dojo.Box bodyEntitySize = dojo.contentBox(dojo.body());
		int newWidth = bodyEntitySize.w - fRootElementCoordinates.x - 15;

		newWidth = JSMath.max(newWidth, 300);

		dojo.style(fRootElement, "width", newWidth + "px");
	}

	private SecondaryHorizontalScrollbar fSecondaryScrollbar;

	private HTMLElement fSecondaryScrollbarElement;

	/**
	 * The flag lets getHTMLElement attach the scrollbar later; the scrollbar is created now only
	 * if the root element already exists.
	 */
	protected void addSecondaryScrollbar() {
		fHasSecondaryScrollbar = true;
		createSecondaryScrollbarElement();
	}

	private boolean fHasSecondaryScrollbar = false;

	private void createSecondaryScrollbarElement() {
		// Requires the root element and creates at most one scrollbar.
		if ((fRootElement != null) && (fSecondaryScrollbar == null)) {
			this.fSecondaryScrollbar = new SecondaryHorizontalScrollbar(fRootElement);
			this.fSecondaryScrollbarElement = this.fSecondaryScrollbar.getHTMLElement();
			fRootElement.appendChild(this.fSecondaryScrollbarElement);
		}
	}

	/**
	 * Detaches the element before destroying the scrollbar; both references are nulled so a
	 * repeated call does nothing.
	 */
	private void removeSecondaryHorizontalScrollbar() {
		if (this.fSecondaryScrollbarElement != null) {
			fRootElement.removeChild(this.fSecondaryScrollbarElement);
			this.fSecondaryScrollbarElement = null;
		}
		if (fSecondaryScrollbar != null) {
			fSecondaryScrollbar.destroy();
			this.fSecondaryScrollbar = null;
		}
	}

	/**
	 * Disconnects the document and resize handlers and drops the scrollbar; the container and
	 * entry gadgets are left alone. A second call finds every handle null and does nothing.
	 */
	public void destroy() {
		if (this.fDragOverDocumentHandle != null) {
			dojo.disconnect(this.fDragOverDocumentHandle);
			this.fDragOverDocumentHandle = null;
		}

		if (this.fOnResize != null) {
			dojo.disconnect(this.fOnResize);
			this.fOnResize = null;
		}
		
		removeSecondaryHorizontalScrollbar();
	}

	/**
	 * Linear scan over all nodes comparing gadgets by identity. Returns the first matching entry,
	 * or null when the gadget is not in the tree.
	 */
	public IViewEntry getViewEntryForHTMLGadget(IHTMLGadget gadget) {
		JSMap<TreeMapElement<TreeMapPair>> elements = this.fViewEntryIdtoHTMLGadget.getElements();

		for (String key : elements.keys()) {

			TreeMapElement<TreeMapPair> currentValue = elements.get(key);
			TreeMapPair data = currentValue.getData();

			if (data.gadget == gadget)
				return data.viewEntry;

		}

		return null;
	}
}
