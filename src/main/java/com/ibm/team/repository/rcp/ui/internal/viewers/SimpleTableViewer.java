/*
 * Wraps a JFace TableViewer around an SWT table. Rows come from a set with listeners, and each
 * column is a TableViewerColumn backed by a ColumnData that supplies labels, comparators, paint
 * hooks and a context menu. setInput wraps the caller's set in a PendingNodeSet and then a
 * DeferredSet before handing it to the viewer. The content provider's known elements are flattened
 * into a leaf set, which the selection provider watches. Header clicks rebuild a most-recent-first
 * sort history that becomes one comparator, unless setSorter installs a custom comparator. Column
 * state and the sort column go to the optional Preferences node in storePrefs, which also runs
 * when the control is disposed.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.jface.viewerutilities.ContextMenuHelper;
import com.ibm.team.repository.rcp.ui.internal.Messages;
import com.ibm.team.repository.rcp.ui.internal.RepositoryUiPlugin;
import com.ibm.team.repository.rcp.ui.internal.tree.IObservableTree;
import com.ibm.team.repository.rcp.ui.internal.tree.ObservableSetToSetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.utils.IRunnableWithSelection;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.parts.IBusyHandler;
import com.ibm.team.repository.rcp.ui.parts.IContextMenuHandler;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.databinding.observable.Observables;
import org.eclipse.core.databinding.observable.set.IObservableSet;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class SimpleTableViewer<R> {

	/**
	 * Style bits used for tables created by this viewer when no style is given.
	 */
	private static final int DEFAULT_STYLE = 84738;

	/**
	 * Group id for the separator placed after the refactoring group; showSubmenu prepends the
	 * current column's own context menu to this group.
	 */
	private static final String COLUMN_ACTIONS = "column_actions";
	
	TableViewer tableViewer;

	/**
	 * Columns in the order addColumn added them; this order drives the Columns submenu and the
	 * preference save loop, and disposed empties it.
	 */
	List<ColumnData<R>> columnData = new ArrayList<ColumnData<R>>();
	/**
	 * Maps each caller's TableViewerColumn to its ColumnData so setSortColumn, setVisible and
	 * removeColumn can find it; SWT events instead reach ColumnData through getColumnData on the
	 * TableColumn.
	 */
	private Map mapTableViewerColumnOntoColumnData = new HashMap();
	/**
	 * Optional decorator from setRowDecorator; this viewer listens to it and disposes it when it
	 * is replaced or the table is disposed.
	 */
	IViewerLabelProvider rowDecorator = null;
	private SimpleTableViewerLabelProvider<R> labelProvider;
	private MenuManager popupMenu;
	private ISetWithListeners<R> knownElements;
	private EarlySelectionProvider selectionProvider;
	private ConcurrentStructuredContentProvider contentProvider;

	/**
	 * Relays change events from any column's label provider to the table's label provider so the
	 * named rows are relabelled.
	 */
	private ILabelProviderListener columnLabelProviderListener = new ILabelProviderListener() {

		public void labelProviderChanged(LabelProviderChangedEvent event) {
			labelProvider.fireChangeEvent(event.getElements());
		}
	};

	/**
	 * Starts with no column and forward order; the header listener compares a clicked column
	 * against its data to decide whether the click flips direction.
	 */
	private SimpleTableViewerColumnSorter<R> currentSorter = new SimpleTableViewerColumnSorter<R>(null, true);
  
	/**
	 * Header listeners are told first, then the table is sorted. For example, a first click on a
	 * column whose default order is not inverted sorts forward, and a second click on the same
	 * column sorts backward because currentSorter.data now matches it.
	 */
	private SelectionListener headerSelectionListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			ColumnData<R> data = getColumnData((TableColumn) e.widget);
			TableViewerColumn<R> column = data.getColumn();
			for (IPartResult<TableViewerColumn<R>> next : tableHeaderListeners) {
				next.setResult(column);
			}
			boolean forward = !data.getColumn().isDefaultSortOrderInverted();
			if (data == currentSorter.data)
				forward = !currentSorter.forwardSort;
			doSetSortColumn(data, forward);
		}
	};

	private IRunnableWithSelection runnableWithSelection;

	/**
	 * Runs the handler only for a single selected row that is not the pending node; multi-row and
	 * empty double clicks are ignored.
	 */
	private IDoubleClickListener doubleClickListener = new IDoubleClickListener() {

		public void doubleClick(DoubleClickEvent event) {
			ISelection sel = event.getSelection();
			if (sel instanceof IStructuredSelection && runnableWithSelection != null) {
				IStructuredSelection ssel = (IStructuredSelection) sel;
				if (ssel.size() != 1)
					return;
				Object firstElement = ssel.getFirstElement();
				if( firstElement == PendingNodeSet.PENDING_NODE) {
					return;
				}
				runnableWithSelection.run(firstElement, tableViewer.getControl().getShell());
			}
		}
	};

	private MenuManager columnsMenu;

	/**
	 * The column context menu currently inserted into popupMenu, or null; showSubmenu swaps it.
	 */
	private IContributionItem currentSubmenu = null;

	private Preferences savedState;

	/**
	 * Incremented by addColumn to build each new column's preference key ("1", "2", ...);
	 * removeColumn never decrements it, so keys stay unique for the viewer's lifetime.
	 */
	private int columnCounter;


	private IContextMenuHandler cmh;


	/**
	 * While non-null, column sorting is suspended: doSetSortColumn only clears the header
	 * indicator, and getCurrentColumnSorter stops reading the history.
	 */
	private Comparator<R> customSorter = null;
	
	private ILabelProviderListener rowDecoratorListener = new ILabelProviderListener() {

		public void labelProviderChanged(LabelProviderChangedEvent event) {
			// A null element array means every row may have changed, so all rows are relabelled
			// rather than only the named ones.
			Object[] elements = event.getElements();
			if (elements == null)
				labelProvider.fireAllElementsChanged();
			else
				labelProvider.fireChangeEvent(elements);
		}
	};

	private SimpleTableViewerTooltipSupport<R> tooltipSupport;

	/**
	 * Most recent first, and each column appears at most once because doSetSortColumn removes a
	 * column's earlier entry before prepending it; the whole list is handed to a MultiComparator.
	 */
	private List<SimpleTableViewerColumnSorter<R>> sortHistory = new ArrayList<SimpleTableViewerColumnSorter<R>>();

	/**
	 * Starts empty; setInput replaces it but carries over the deferred flag, so a deferUpdates
	 * call survives a change of input.
	 */
	private DeferredSet deferredSet = new DeferredSet<Object>(EmptySetWithListeners.createInstance());

	/**
	 * Hands owner-draw erase events to the listener of the column at event.index; returns quietly
	 * if the table or column is disposed, the index is past the last column, or the column has no
	 * ColumnData.
	 */
	private Listener eraseListener = new Listener() {

		public void handleEvent(Event event) {
			Table t = tableViewer.getTable();
			if (t.isDisposed())
				return;
			if (t.getColumnCount() > event.index) {
				TableColumn tc = t.getColumn(event.index);
				if (tc.isDisposed())
					return;
				ColumnData<R> data = getColumnData(tc);
				if (data == null)
					return;
				Listener el = data.getColumn().getEraseListener();
				if (el != null)
					el.handleEvent(event);
			}
		}
	};
	/**
	 * Same routing as the erase listener, for owner-draw paint events.
	 */
	private Listener paintListener = new Listener() {

		public void handleEvent(Event event) {
			Table t = tableViewer.getTable();
			if (t.isDisposed())
				return;
			if (t.getColumnCount() > event.index) {
				TableColumn tc = t.getColumn(event.index);
				if (tc.isDisposed())
					return;
				ColumnData<R> data = getColumnData(tc);
				if (data == null)
					return;
				Listener el = data.getColumn().getPaintListener();
				if (el != null)
					el.handleEvent(event);
			}
		}
	};
	private List<IPartResult<TableViewerColumn<R>>> tableHeaderListeners = new ArrayList<IPartResult<TableViewerColumn<R>>>();
	/**
	 * The caller's own input without the PendingNodeSet wrapper, kept for getInput; never null,
	 * since null input is stored as an empty set.
	 */
	private ISetWithListeners<R> savedInput = EmptySetWithListeners.createInstance();

	public SimpleTableViewer(Composite parent) {
		this(parent, null, null);
	}
	
	/**
	 * Used for production of table viewer with default style which presents
	 * horizontal and vertical rules and a column header
	 * 
	 * @param parent
	 * @param savedState
	 * @param cmh 
	 */
	public SimpleTableViewer(Composite parent, Preferences savedState, IContextMenuHandler cmh) {
		this(parent, DEFAULT_STYLE, savedState, cmh);
	}

	/**
	 * Used for production of table viewer with a provided style. The column
	 * header and lines are always made visible.
	 * 
	 * @param parent
	 * @param style 
	 * @param savedState
	 * @param cmh 
	 */
	public SimpleTableViewer(Composite parent, int style, Preferences savedState, IContextMenuHandler cmh) {
		// The table is created with the given style, then the header and grid lines are switched
		// on regardless of that style.
		this(new Table(parent, style), savedState, cmh);
		Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
	}
	
	/**
	 * Used to wrap another table widget instead of creating one. WARNING: use
	 * method at your own risk
	 * 
	 * @param theTable
	 *            the external table widget
	 */
	public SimpleTableViewer(Table theTable) {
		this(theTable, null, null);
	}

	/**
	 * Used to wrap another table widget instead of creating one. WARNING: use
	 * method at your own risk
	 * 
	 * @param theTable
	 *            the external table widget
	 */
	public SimpleTableViewer(Table theTable, Preferences savedState, IContextMenuHandler cmh) {
		tableViewer = new TableViewer(theTable);
		// Hash lookup lets the viewer find a row's item by element, so row elements need
		// consistent equals and hashCode.
		tableViewer.setUseHashlookup(true);
		theTable.addListener(SWT.EraseItem, eraseListener);
		theTable.addListener(SWT.PaintItem, paintListener);
		this.savedState = savedState;
		contentProvider = new ConcurrentStructuredContentProvider();
		tableViewer.setContentProvider(contentProvider);

		popupMenu = new MenuManager();
		columnsMenu = new MenuManager(Messages.SimpleTableViewer_1);
		// Items are rebuilt each time the menu is shown, giving one checkable action per column
		// that toggles its visibility.
		columnsMenu.add(new CompoundContributionItem() {

			protected IContributionItem[] getContributionItems() {
				ArrayList<IContributionItem> result = new ArrayList<IContributionItem>();
				for (final ColumnData<R> nextColumn : columnData) {
					Action nextAction = new Action(nextColumn.getColumn().getHeaderText()) {
						public void run() {
							nextColumn.setVisible(!nextColumn.isVisible());
							super.run();
						}
					};
					nextAction.setChecked(nextColumn.isVisible());
					nextAction.setImageDescriptor(nextColumn.getColumn().getHeaderImage());
					result.add(new ActionContributionItem(nextAction));
				}
				return result.toArray(new IContributionItem[result.size()]);
			}
		});
		// Hidden until addColumn has added a second column.
		columnsMenu.setVisible(false);

		ContextMenuHelper.buildStandardContextMenuGroups(popupMenu);
		// Must follow buildStandardContextMenuGroups, because the new group is placed after the
		// refactoring group that call creates.
		popupMenu.insertAfter("jazz.refactoring.group", new Separator(COLUMN_ACTIONS));
		popupMenu.add(columnsMenu);
		popupMenu.createContextMenu(tableViewer.getControl());

		labelProvider = new SimpleTableViewerLabelProvider<R>(this);
		tableViewer.setLabelProvider(labelProvider);

		tableViewer.addDoubleClickListener(doubleClickListener);
		// Shows the context menu of the column under the cursor, if it has one
		tableViewer.getControl().addListener(SWT.MenuDetect, new Listener() {

			public void handleEvent(Event event) {
				Table t = tableViewer.getTable();
				Point displayCoordinates = new Point(event.x, event.y);
				// mapColumn turns the cursor point into a column position, and getColumn takes its
				// creation index, so reordered columns still resolve to the right TableColumn.
				SWTUtil.ColumnPosition position = SWTUtil.mapColumn(t, displayCoordinates);
				IContributionItem columnMenuManager = null;
				if (position != null) {
					TableColumn tc = t.getColumn(position.creationIndex);
					ColumnData<R> data = getColumnData(tc);
					columnMenuManager = data.getColumn().getContextMenu();
				}
				// With no column under the cursor, or a column without a menu, any previously
				// inserted column menu is removed.
				if (columnMenuManager == null) {
					showSubmenu(null);
				} else {
					showSubmenu(columnMenuManager);
				}
				popupMenu.getMenu().setVisible(true);
				popupMenu.updateAll(true);
			}
		});

		tableViewer.getControl().addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				SimpleTableViewer.this.disposed();
			}
		});

		if (cmh != null) {
			this.cmh = cmh;
		} else {
			this.cmh = new ContextMenuHandler(null);
		}

		tooltipSupport = new SimpleTableViewerTooltipSupport<R>(this);

		// Flattens the content provider's known elements: a nested IObservableSet is expanded into
		// its members, and the pending node contributes nothing, so knownElements holds only leaf
		// rows.
		LeafNodesSet newKnownElements = new LeafNodesSet(new IObservableTree() {

			/**
			 * The pending node has no children; nested sets are expanded into
			 * their elements. Any other element is a leaf.
			 */
			public IObservableSet createChildSet(Object element) {
				if (element == PendingNodeSet.PENDING_NODE) {
					return Observables.emptyObservableSet();
				}
				if (element instanceof IObservableSet) {
					return (IObservableSet) element;
				}
				return null;
			}
		});
		newKnownElements.setInput(contentProvider.getKnownElements());
		knownElements = new ObservableSetToSetWithListeners(newKnownElements);

		// Reveals the first newly selected row before the viewer is updated, and strips the
		// pending node from both the selection returned and the selection fired.
		selectionProvider = new EarlySelectionProvider(tableViewer, getKnownElements()) {
			protected void notifyViewer(IStructuredSelection newSelection) {
				if (!newSelection.isEmpty())
					tableViewer.reveal(newSelection.getFirstElement());
				super.notifyViewer(newSelection);
			};

			public ISelection getSelection() {
				return FilteredSelectionProvider.getFilteredSelection(super.getSelection(), PendingNodeFilter.getDefault());
			}

			protected void doFireSelectionChange(ISelection selection) {
				super.doFireSelectionChange(FilteredSelectionProvider.getFilteredSelection(selection, PendingNodeFilter
						.getDefault()));
			}
		};

	}

	/**
	 * The previous decorator is unregistered and disposed here, so the viewer takes ownership of
	 * any decorator passed in.
	 */
	public void setRowDecorator(IViewerLabelProvider provider) {
		if (rowDecorator != null) {
			rowDecorator.removeListener(rowDecoratorListener);
			rowDecorator.dispose();
		}
		rowDecorator = provider;
		if (rowDecorator != null)
			rowDecorator.addListener(rowDecoratorListener);
	}

	public void reveal(Object toReveal) {
		tableViewer.reveal(toReveal);
	}

	public void setDoubleClickHandler(IRunnableWithSelection runnable) {
		this.runnableWithSelection = runnable;
	}

	public void addDragSupport(int operations, Transfer[] transferTypes, DragSourceListener listener) {
		tableViewer.addDragSupport(operations, transferTypes, listener);
	}

	public IContextMenuHandler getContextMenuHandler() {
		return cmh;
	}

	/**
	 * Passing the item already shown returns early; otherwise the old item is removed, the new one
	 * is prepended to the column-actions group, and the menu is marked dirty so it is rebuilt.
	 */
	private void showSubmenu(IContributionItem object) {
		if (object == currentSubmenu)
			return;

		if (currentSubmenu != null) {
			popupMenu.remove(currentSubmenu);
			currentSubmenu = null;
		}

		if (object != null) {
			popupMenu.prependToGroup(COLUMN_ACTIONS, object);
			currentSubmenu = object;
		}

		popupMenu.markDirty();
	}

	protected Display getDisplay() {
		return tableViewer.getTable().getDisplay();
	}

	/**
	 * Preferences are stored first, while the columns still exist. Each ColumnData is disposed
	 * before any column, and the lists are cleared so later calls see no columns.
	 */
	protected void disposed() {
		storePrefs();
		if (popupMenu != null)
			popupMenu.dispose();
		selectionProvider.dispose();
		selectionProvider = null;
		if (rowDecorator != null) {
			rowDecorator.removeListener(rowDecoratorListener);
			rowDecorator.dispose();
			rowDecorator = null;
		}
		tableViewer.getTable().removeListener(SWT.EraseItem, eraseListener);
		tableViewer.getTable().removeListener(SWT.PaintItem, paintListener);
		for (ColumnData<R> next : columnData) {
			next.dispose();
		}
		for (ColumnData<R> next : columnData) {
			next.getColumn().dispose();
		}
		columnData.clear();
		mapTableViewerColumnOntoColumnData.clear();
		tableHeaderListeners.clear();
	}

	/**
	 * Does nothing without a preferences node. Each column saves under a child node named by its
	 * id; sortColumn and forwardSort are written only while a column sort is active; a flush
	 * failure is logged, not thrown.
	 */
	public void storePrefs() {
		if (savedState == null)
			return;

		for (ColumnData<R> next : columnData) {
			Preferences pref = savedState.node(next.getId());
			next.save(pref);
		}

		if (currentSorter != null && currentSorter.data != null) {
			savedState.put("sortColumn", currentSorter.data.getId());
			savedState.putBoolean("forwardSort", currentSorter.forwardSort);
		}
		try {
			savedState.flush();
		} catch (BackingStoreException e) {
			RepositoryUiPlugin.log(e);
		}
	}

	public MenuManager getContextMenu() {
		return popupMenu;
	}

	/**
	 * Filter for selected elements.
	 */
	public void setSelectionCriteria(IFilter newSelection) {
		selectionProvider.setSelection(newSelection);
	}

	public void setInput(ISetWithListeners<R> _input) {
		// Null input becomes an empty set; any other input is wrapped in a PendingNodeSet before
		// the viewer sees it.
		ISetWithListeners<R> input = _input == null ? EmptySetWithListeners.createInstance() : new PendingNodeSet(_input);
		savedInput = _input == null ? EmptySetWithListeners.createInstance() : _input;
		// Selection events are muted while the viewer's input is swapped and re-enabled in
		// finally, even if setInput throws.
		try {
			selectionProvider.disableEvents(true);
			boolean wasDeferred = deferredSet.isDeferred();
			deferredSet = new DeferredSet<Object>((ISetWithListeners) input);
			deferredSet.setDeferred(wasDeferred);
			tableViewer.setInput(deferredSet);
		} finally {
			selectionProvider.disableEvents(false);
		}

	}

	public void setSortColumn(TableViewerColumn column, boolean forward) {
		// A column not added through addColumn maps to null, which clears the header indicator and
		// records a sorter with no column.
		ColumnData data = (ColumnData) mapTableViewerColumnOntoColumnData.get(column);
		doSetSortColumn(data, forward);
	}

	public TableViewerColumn getSortColumn() {
		SimpleTableViewerColumnSorter<R> currentSorter = null;
		currentSorter = getCurrentColumnSorter();
		if (currentSorter == null || currentSorter.getData() == null)
			return null;
		return currentSorter.getData().getColumn();
	}

	public boolean isForwardSort() {
		SimpleTableViewerColumnSorter<R> currentSorter = getCurrentColumnSorter();
		if (currentSorter == null)
			return true;
		return currentSorter.isForwardSort();
	}

	/**
	 * Without a custom sorter, the head of the history is the current sorter; with one, the last
	 * stored sorter is returned unchanged.
	 */
	private SimpleTableViewerColumnSorter<R> getCurrentColumnSorter() {
		if (customSorter == null && !sortHistory.isEmpty())
			currentSorter = sortHistory.iterator().next();
		return currentSorter;
	}

	/**
	 * Sorts by the given column, forward or back. Does nothing but clear the
	 * sort indicator while a custom sorter is set.
	 * 
	 * @param column column to use
	 * @param forward <code>true</code> to sort forward
	 */
	private void doSetSortColumn(ColumnData column, boolean forward) {
		// Example: with history [A], sorting by B gives [B, A], so rows order by B with ties
		// broken by A; sorting A again gives [A, B].
		Table table = tableViewer.getTable();
		if (customSorter != null) {
			table.setSortColumn(null);
			table.setSortDirection(SWT.NONE);
			return;
		}
		SimpleTableViewerColumnSorter<R> newSorter = new SimpleTableViewerColumnSorter<R>(column, forward);
		if (column == null || column.getSwtWidget() == null) {
			table.setSortColumn(null);
			table.setSortDirection(SWT.NONE);
		} else {
			table.setSortColumn(column.getSwtWidget());
			table.setSortDirection(forward ? SWT.UP : SWT.DOWN);
		}
		removeFromSortHistory(column);
		List<SimpleTableViewerColumnSorter<R>> newSortHistory = new ArrayList<SimpleTableViewerColumnSorter<R>>();
		newSortHistory.add(newSorter);
		newSortHistory.addAll(sortHistory);
		sortHistory = newSortHistory;
		setSortOrder(newSorter);
	}

	private void removeFromSortHistory(ColumnData column) {
		SimpleTableViewerColumnSorter<R> found = null;
		for (SimpleTableViewerColumnSorter<R> next : sortHistory) {
			if (next.data == column) {
				found = next;
				break;
			}
		}
		if (found != null)
			sortHistory.remove(found);
	}

	private void setSortOrder(SimpleTableViewerColumnSorter<R> order) {
		currentSorter = order;
		tableViewer.setSorter(new ComparatorSorter(new MultiComparator<SimpleTableViewerColumnSorter<R>>((List) sortHistory)));
	}

	public void setLimit(int limit) {
		// Does nothing.
	}

	public void setFilter(IFilter filter) {
		contentProvider.setFilter(filter);
	}

	public Table getTable() {
		return tableViewer.getTable();
	}

	public void setVisible(TableViewerColumn<R> theColumn, boolean visible) {
		ColumnData<R> columnData = (ColumnData) mapTableViewerColumnOntoColumnData.get(theColumn);
		if (columnData != null)
			columnData.setVisible(visible);
	}

	@SuppressWarnings("unchecked")
	public void addColumn(TableViewerColumn<R> theColumn) {
		// The counter value becomes the column's key; for example, the third column added gets "3"
		// and its state node savedState.node("3").
		++columnCounter;
		String key = "" + columnCounter;
		Preferences columnState = null;
		if (savedState != null)
			columnState = savedState.node(key);
		ColumnData<R> data = new ColumnData<R>(theColumn, tableViewer.getTable(), columnState, key, columnCounter,
				headerSelectionListener);
		columnData.add(data);
		mapTableViewerColumnOntoColumnData.put(theColumn, data);
		data.labelProvider.addListener(columnLabelProviderListener);
		// The first column added becomes the initial sort in its default direction; a later column
		// whose id matches the saved sortColumn replaces it with the saved direction.
		if (columnData.size() == 1)
			doSetSortColumn(data, !theColumn.isDefaultSortOrderInverted());

		if (savedState != null) {
			String sortCol = savedState.get("sortColumn", "");
			if (data.getId().equals(sortCol))
				doSetSortColumn(data, savedState.getBoolean("forwardSort", true));
		}
		// Because columnCounter is never decremented, the Columns menu stays visible after columns
		// are removed.
		columnsMenu.setVisible(columnCounter > 1);
	}

	public void removeColumn(TableViewerColumn theColumn) {
		// Takes the column out of the map, the sort history and the column list and disposes its
		// ColumnData; the TableViewerColumn itself is not disposed here, unlike in disposed.
		ColumnData data = (ColumnData) mapTableViewerColumnOntoColumnData.remove(theColumn);
		if (data != null) {
			removeFromSortHistory(data);
			columnData.remove(data);
			data.labelProvider.removeListener(columnLabelProviderListener);
			data.dispose();
		}
	}

	public ISelectionProvider getSelectionProvider() {
		return selectionProvider;
	}

	public IStructuredSelection getSelection() {
		return (IStructuredSelection) getSelectionProvider().getSelection();
	}

	public SimpleTableViewer setProgressService(IBusyHandler progress) {
		contentProvider.setProgressService(progress);
		return this;
	}

	/**
	 * Note that the known elements contained in this set may not be set using the setInput because of way the
	 * PendingNodeSet is constructed an intervenes between the given set and the set that the table has
	 * been associated with. Instead, you should use the {@link #getInput()} method.   
	 */
	public ISetWithListeners<R> getKnownElements() {
		return knownElements;
	}

	public void setSorter(Comparator<R> comparator) {
		// Clears the column sort indicator without touching the history. Rows are then ordered by
		// a MixedTypeComparator: String values compare case-insensitively, and everything else
		// uses the given comparator.
		customSorter = comparator;
		doSetSortColumn(null, true);
		MixedTypeComparator<Object> pendingNodeFilter = new MixedTypeComparator<Object>();
		pendingNodeFilter.put(String.class, new Comparator<String>() {
			public int compare(String o1, String o2) {
				return o1.compareToIgnoreCase(o2);
			}
		});
		pendingNodeFilter.put(Object.class, (Comparator)comparator);
		tableViewer.setSorter(new ComparatorSorter(pendingNodeFilter));
	}

	public void deferUpdates(boolean isDeferred) {
		// Acts on the current deferred set; setInput copies the flag onto the next one.
		deferredSet.setDeferred(isDeferred);
	}
	
	public void addHeaderListener(IPartResult<TableViewerColumn<R>> toAdd) {
		tableHeaderListeners.add(toAdd);
	}

	public void removeHeaderListener(IPartResult<TableViewerColumn<R>> toRemove) {
		tableHeaderListeners.remove(toRemove);
	}

	/**
	 * Reads the ColumnData attached to the SWT column under the ColumnData class name; returns
	 * null for a column without one, which the paint and erase listeners check.
	 */
	private ColumnData<R> getColumnData(TableColumn tc) {
		return (ColumnData<R>) tc.getData(ColumnData.class.getName());
	}

	/**
	 * Returns the caller's unwrapped input, not the PendingNodeSet-wrapped set the viewer actually
	 * shows.
	 */
	public ISetWithListeners<R> getInput() {
		return savedInput;
	}
}
