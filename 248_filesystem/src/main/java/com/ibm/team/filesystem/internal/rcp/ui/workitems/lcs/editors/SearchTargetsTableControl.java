package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors;

import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.AbstractSearchTargetWorkspaceEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetBaselineEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetSnapshotEntry;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.RawSnapshotWrapper;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;
import com.ibm.team.repository.rcp.ui.internal.viewers.MenuManagerWithDefaultAdditions;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Control used for providing a list of streams, repository workspaces, snapshots, and
 * baselines that the user would like to retrieve information about.
 */
@SuppressWarnings("restriction")
public class SearchTargetsTableControl extends SearchTargetsControl {
	// Unique identifier for the table control
	public static final String CONTROL_ID = "com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.LocateChangeSetsPage.SearchTargetsTableControl";

	// Index representing column that will contain the search target's name
	public static final int SEARCH_TARGET_COLUMN_INDEX = 0;
	/**
	 * Weights are relative: 45 + 25 + 15 + 15 = 100, so each weight is that column's percentage of
	 * the table width.
	 */
	private final int SEARCH_TARGET_COLUMN_WEIGHT = 45;
	private final String COLUMN_SEARCH_TARGETS = "searchTargets";
	// Index representing column that will contain whether the search target
	// contains the C or not
	public static final int RESULTS_COLUMN_INDEX = 1;
	public final int RESULTS_COLUMN_WEIGHT = 25;
	private final String COLUMN_RESULTS = "results";
	// Index representing column that will contain number of C's directly
	// included in target
	public static final int INCLUDED_DIRECTLY_COLUMN_INDEX = 2;
	public static final int INCLUDED_DIRECTLY_COLUMN_WEIGHT = 15;
	private final String COLUMN_INCLUDED_DIRECTLY = "includedDirectly";
	// Index representing column that will contain number of C's included
	// using external tools such as Clearporting
	public static final int INCLUDED_VIA_PORTING_COLUMN_INDEX = 3;
	public final int INCLUDED_VIA_PORTING_COLUMN_WEIGHT = 15;
	private final String COLUMN_INCLUDED_VIA_PORTING = "includedViaPorting";

	// Keys for getting the properties of all columns
	private final String[] COLUMN_PROPERTIES = { COLUMN_SEARCH_TARGETS,
			COLUMN_RESULTS, COLUMN_INCLUDED_DIRECTLY,
			COLUMN_INCLUDED_VIA_PORTING };

	// Viewer for table
	private TableViewer fTableViewer;

	// Column for search target name
	private TableColumn fSearchTargetsNameColumn;
	// Column for results
	private TableColumn fResultsColummn;
	// Column for included directly
	private TableColumn fIncludedDirectlyColumn;
	// Column for included via porting
	private TableColumn fIncludedViaPortingColumn;
	
	// Pop-up menu for the table
	private MenuManager fPopupMenu;

	// Sorter for table viewer
	private SearchTargetsTableComparator fSearchTargetsTableSorter;

	/**
	 * Constructor
	 * 
	 * @param toolkit Toolkit to use for creating the control
	 * @param parentComposite	Composite in which the control will be placed 
	 * @param parentPart The IWorkbenchPartSite that this control is associated with
	 * @param tableInput	Input for the table control
	 * @param runner	IOperationRunner used for updating the table viewer when deferring
	 * 				a server connection
	 */
	public SearchTargetsTableControl(FormToolkit toolkit, Composite parentComposite, IWorkbenchPartSite parentPart, SearchTargetsControlInput tableInput, IOperationRunner runner) {
		super(toolkit, parentComposite, parentPart, tableInput, runner);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControl#createStructuredViewer(
	 * org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createStructuredViewer(Composite viewerComposite) {
		// Adjust style bits here
		int tableStyle = SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION;
		Table table = createTable(viewerComposite, tableStyle);

		// Define behavior of table
		GridDataFactory.fillDefaults().grab(true, true).hint(150, 150).span(1, 2).applyTo(table);
		
		// Columns must be created in index order (0 to 3). Both table.getColumn(index) and the
		// label provider's column index rely on that order.
		TableColumnLayout columnLayout = new TableColumnLayout();
		
		// Search targets name column
		fSearchTargetsNameColumn = new TableColumn(table, SWT.NONE);
		fSearchTargetsNameColumn.setText(Messages.SearchTargetsControl_SearchTargetColumnTitle);
		setSelectionListenerOnColumn(fSearchTargetsNameColumn, COLUMN_SEARCH_TARGETS);
		columnLayout.setColumnData(fSearchTargetsNameColumn, new ColumnWeightData(SEARCH_TARGET_COLUMN_WEIGHT));
		
		// Results column
		fResultsColummn = new TableColumn(table, SWT.NONE);
		fResultsColummn.setText(Messages.SearchTargetsControl_ResultColumnTitle);
		setSelectionListenerOnColumn(fResultsColummn, COLUMN_RESULTS);
		columnLayout.setColumnData(fResultsColummn, new ColumnWeightData(RESULTS_COLUMN_WEIGHT));
		
		// Included directly column
		fIncludedDirectlyColumn = new TableColumn(table, SWT.NONE);
		fIncludedDirectlyColumn.setText(Messages.SearchTargetsTableControl_IncludedDirectlyColumnTitle);
		setSelectionListenerOnColumn(fIncludedDirectlyColumn, COLUMN_INCLUDED_DIRECTLY);
		columnLayout.setColumnData(fIncludedDirectlyColumn, new ColumnWeightData(INCLUDED_DIRECTLY_COLUMN_WEIGHT));
		
		// Included via porting column
		fIncludedViaPortingColumn = new TableColumn(table, SWT.NONE);
		fIncludedViaPortingColumn.setText(Messages.SearchTargetsTableControl_IncludedViaPortingColumnTitle);
		setSelectionListenerOnColumn(fIncludedViaPortingColumn, COLUMN_INCLUDED_VIA_PORTING);
		columnLayout.setColumnData(fIncludedViaPortingColumn, new ColumnWeightData(INCLUDED_VIA_PORTING_COLUMN_WEIGHT));
		
		// The weights take effect only because this layout is set on the table's parent composite.
		viewerComposite.setLayout(columnLayout);

		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		// Sorting set up
		table.setSortColumn(table.getColumn(SEARCH_TARGET_COLUMN_INDEX));
		// This is only the initial header indicator. The updateTableSorting call below replaces it
		// with the column and direction stored in the input.
		table.setSortDirection(SWT.UP);
		
		fTableViewer = new TableViewer(table);
		// The property order must match the column indices.
		fTableViewer.setColumnProperties(COLUMN_PROPERTIES);
		// Label Provider
		SearchTargetsTableLabelProvider labelProvider = new SearchTargetsTableLabelProvider(fTableViewer);
		// Sorter
		fSearchTargetsTableSorter = new SearchTargetsTableComparator(labelProvider);
		// The comparator reads column text through the same label provider the viewer uses, so
		// sorting follows the displayed labels. It is set before setInput so the first fill is
		// already sorted.
		fTableViewer.setComparator(fSearchTargetsTableSorter);
		fTableViewer.setLabelProvider(labelProvider);
		// Content provider
		fTableViewer.setContentProvider(new SearchTargetsTableContentProvider());
		fTableViewer.setInput(getSearchTargetsControlInput());
		fTableViewer.setFilters(new ViewerFilter[] { getViewerFilter() });
		// Selection Listener
		fTableViewer.addSelectionChangedListener(getSelectionChangedListener());
		// Open Listener
		fTableViewer.addOpenListener(getOpenListener());
		// Key Listener
		fTableViewer.getControl().addKeyListener(getDeleteKeyListener());
		// Sorting on columns
		updateTableSorting();
		// Context menu
		addTableContextMenu();
		
		// Get and set selection from table input
		StructuredSelection latestRecordedSelection = getSearchTargetsControlInput().getLastSelection();
		// The selection is restored after sorting and filters are in place. Passing true scrolls
		// the table to reveal it.
		if (latestRecordedSelection != null) {
			fTableViewer.setSelection(latestRecordedSelection, true);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControl#getStructuredViewer()
	 */
	@Override
	public StructuredViewer getStructuredViewer() {
		return fTableViewer;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControl#refreshStructuredViewer(boolean)
	 */
	@Override
	public void refreshStructuredViewer(boolean updateLabels) {
		fTableViewer.refresh(updateLabels);
		
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControl#getCurrentViewerSelection()
	 */
	@Override
	public IStructuredSelection getCurrentViewerSelection() {
		// A TableViewer's selection is an IStructuredSelection, so this cast holds.
		return (IStructuredSelection) fTableViewer.getSelection();
			
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControl#addViewerDropSupport()
	 */
	@Override
	public void addViewerDropSupport() {
		// Only LocalSelectionTransfer is accepted, so drops must come from a selection dragged
		// inside the same workbench.
		fTableViewer.addDropSupport(DND.DROP_DEFAULT | DND.DROP_COPY | DND.DROP_MOVE
				| DND.DROP_LINK,
				new Transfer[] { LocalSelectionTransfer.getTransfer() },
				new SearchTargetsControlDropTargetAdapter(this));
		
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControl#addViewerTooltipSupport()
	 */
	@Override
	public void addViewerTooltipSupport() {
		new TooltipSupport(fTableViewer.getTable(), true, true) {	
			@Override
			public Object getElement(Control control, int x, int y) {
				if (control instanceof Table) {
					Table table = (Table) control;
					TableItem item = table.getItem(new Point(x, y));
					if (item != null) {
						// With a reduced hotspot, when column 0 has an image and the pointer is
						// off it, a tooltip is offered only if column 1 has no image or the
						// pointer is on that image. That path returns the entry itself, and only
						// when its repository is logged in.
						if (isHoverHotspotReduced()) {
							// Hotspot is reduced
							// So don't accept a tooltip proposal unless over label or icon
							if (item.getImage(0) != null && !item.getImageBounds(0).contains(x, y)) {
								if (item.getImage(1) == null || item.getImageBounds(1).contains(x, y)) {
									Object element = null;
									if (item.getData() instanceof SearchTargetEntry) {
										SearchTargetEntry searchTarget = (SearchTargetEntry)item.getData();
	
										// Don't show a tooltip for this item if it's a deferred item
										if (searchTarget.getRepository().loggedIn()) {
											element = searchTarget;
										}
									}
									return element;
								}
							}
							else if (item.getData() instanceof SearchTargetEntry) {
								SearchTargetEntry searchTarget = (SearchTargetEntry)item.getData();

								// Don't show a tooltip for this item if it's a deferred item
								if (!searchTarget.getRepository().loggedIn()) {
									return null;
								}
								
								// Check if entry is AbstractSearchTargetEntry, return a stream or workspace wrapper
								if (searchTarget instanceof AbstractSearchTargetWorkspaceEntry) {
									AbstractSearchTargetWorkspaceEntry streamEntry = (AbstractSearchTargetWorkspaceEntry)searchTarget;
									return streamEntry.getWrapper();
								}
								else if (searchTarget instanceof SearchTargetSnapshotEntry) {
									SearchTargetSnapshotEntry snapshotEntry = (SearchTargetSnapshotEntry)searchTarget;
									return snapshotEntry.getWrapper();
								}
								else if (searchTarget instanceof SearchTargetBaselineEntry) {
									SearchTargetBaselineEntry baselineEntry = (SearchTargetBaselineEntry)searchTarget;
									return baselineEntry.getWrapper();
								}
								else {
									// Return what's relevant otherwise
									return searchTarget;									
								}

							} 
						} else {
							// Hotspot is normal
							return item.getData();
						}
					}  
				}
				return null;
			}
			
			@Override
			protected void hoverToolTipOpened() {
				// Only the two wrapper types with a non-null, logged-in repository are openable.
				// Anything else, including a bare SearchTargetEntry, is not.
				Object element = getElement();
				boolean openable = true;
				if (element instanceof AbstractPlaceWrapper) {
					AbstractPlaceWrapper place = (AbstractPlaceWrapper)element;
					openable = place.getRepository() != null && place.getRepository().loggedIn();
				}
				else if (element instanceof RawSnapshotWrapper) {
					RawSnapshotWrapper rawSnapshot = (RawSnapshotWrapper)element;
					openable = rawSnapshot.getRepository() != null && rawSnapshot.getRepository().loggedIn();
				}
				else {
					openable = false;
				}
				
				
				setOpenable(openable);
			}
			
			protected void openRequested(Object element) {
				// Elements other than the two wrapper types are ignored.
				if (element instanceof AbstractPlaceWrapper) {
					AbstractPlaceWrapper place = (AbstractPlaceWrapper) element;
					openWorkspaceEditor(place.getWorkspace());
				} 
				else if (element instanceof RawSnapshotWrapper) {
					RawSnapshotWrapper rawSnapshot = (RawSnapshotWrapper) element;
					openSnapshotEditor(rawSnapshot.getSnapshot());
				}
			}
		};
		
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControl#requiresRecursiveRemoval()
	 */
	@Override
	public boolean requiresRecursiveRemoval() {
		// We do NOT want subitems of items that are being removed to also be removed
		// for the table view
		return false;
	}

	/**
	 * Builds and returns a viewer filter that includes all search target entries
	 * 
	 * 
	 * @return Viewer filter that includes all search target entries
	 */
	private ViewerFilter getViewerFilter() {
	
		// Every element passes this filter.
		return new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				// For now, include all search target entries - none are being filtered out
				return true;
			}
		};
	}

	/**
	 * Sets a column's {@link SelectionListener}.  The listener is used to determine
	 * which column to sort on and whether to perform a reverse sort or not.
	 * 
	 * @param column	Column to set the listener on
	 * @param columnProperty	Property of the column
	 */
	private void setSelectionListenerOnColumn(TableColumn column, final String columnProperty) {
		column.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A property that matches none of the four keys sorts by name.
				int sortColumn = 0;
				if (columnProperty.equals(COLUMN_SEARCH_TARGETS)) {
					sortColumn = SEARCH_TARGET_COLUMN_INDEX;
				}
				else if (columnProperty.equals(COLUMN_RESULTS)) {
					sortColumn = RESULTS_COLUMN_INDEX;
				}
				else if (columnProperty.equals(COLUMN_INCLUDED_DIRECTLY)) {
					sortColumn = INCLUDED_DIRECTLY_COLUMN_INDEX;
				}
				else if (columnProperty.equals(COLUMN_INCLUDED_VIA_PORTING)) {
					sortColumn = INCLUDED_VIA_PORTING_COLUMN_INDEX;
				}
				getSearchTargetsControlInput().setTableSortColumn(sortColumn);
				// Every header click flips the stored direction, even when switching to a
				// different column. So a newly chosen column may start descending.
				getSearchTargetsControlInput().setTableSortReverse(!getSearchTargetsControlInput().isTableSortReverse());
				updateTableSorting();
			}
		});
	}
	
	/**
	 * Organizes the table viewer's objects based on whether a given column is to be sorted
	 * and on whether a reverse sort is to be performed or not
	 */
	private void updateTableSorting() {
		// Sort state lives in the input, not in the control. A control built on the same input
		// restores the same column and direction.
		int sortColumn = getSearchTargetsControlInput().getTableSortColumn();
		boolean reverse = getSearchTargetsControlInput().isTableSortReverse();
		fSearchTargetsTableSorter.setSortColumn(sortColumn);
		Table table = fTableViewer.getTable();
		// sortColumn must be 0 to 3 here, because Table.getColumn throws IllegalArgumentException
		// for any other index.
		table.setSortColumn(table.getColumn(sortColumn));
		if (reverse) {
			table.setSortDirection(SWT.DOWN);
			// The header arrow and the comparator's direction are set together so they always
			// agree.
			fSearchTargetsTableSorter.setReverse(reverse);
		} else {
			table.setSortDirection(SWT.UP);
			fSearchTargetsTableSorter.setReverse(reverse);
		}
		// Update visuals (e.g. sort images)
		refreshStructuredViewer(false);
	}
		
	/**
	 * Adds the context menu for the table viewer
	 */
	private void addTableContextMenu() {
		fPopupMenu = new MenuManagerWithDefaultAdditions();
		ContextMenuHelper.buildStandardContextMenuGroups(fPopupMenu);
		ContextMenuHelper.addNewSubmenu(fPopupMenu, false);

		fPopupMenu.createContextMenu((fTableViewer.getControl()));
		// The menu is made visible explicitly whenever a menu-detect event reaches the table.
		fTableViewer.getTable().addListener(SWT.MenuDetect, new Listener() {
			@Override
			public void handleEvent(Event event) {
				fPopupMenu.getMenu().setVisible(true);

			}
		});

		// Registering under CONTROL_ID with the viewer as selection provider lets menu
		// contributions target this table and act on its selection.
		getParentPartSite().registerContextMenu(
				SearchTargetsTableControl.CONTROL_ID, fPopupMenu,
				fTableViewer);
	}
}
