/*
 * Builds the gadgets that the allocation grid viewer draws: one row gadget per view entry, one
 * header gadget per column, and one cell gadget per row and column pair. The cell type is chosen
 * by looking up the column's ID in a table that the constructor fills once. Each matching cell is
 * created reflectively from the column, the row entry, the grid viewer and the plan editor. The
 * grid viewer is shared by every gadget made here and must be supplied through setGridViewer
 * before the viewer asks for gadgets, because every gadget constructor receives the field as it
 * stands at that moment.
 */
package com.ibm.team.tpt.web.ui.allocation.internal.grid;

import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.AbstractGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ColumnHeaderGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridRow;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.UnsupportedCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;
import com.ibm.team.rtc.foundation.web.ui.model.EntryUtils;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.cells.AllocationActionsCell;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.cells.AllocationCell;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.cells.AllocationPercentCell;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.cells.AllocationUtilizationCell;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.cells.ContributorActionsCell;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.cells.ContributorCell;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.cells.DateRangeCell;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.cells.ProcessAreaCell;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.cells.WorkItemActionCell;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.cells.workitem.AllocationWorkItemIdCell;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.cells.workitem.AllocationWorkItemSummaryCell;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.AllocationElement;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.ContributorElement;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.ProcessAreaElement;

/**
 * Factory for creating all cells within the Allocation Grid
 * 
 */
public class AllocationGadgetFactory extends AbstractGridGadgetFactory implements IGridGadgetFactory
{
	/**
	 * Shared with every row, header and cell gadget; it is null until setGridViewer is called, and
	 * gadgets built before then receive null.
	 */
	private GridViewer fGridViewer;
	
	/** cells mapped against their column ID */
	private final JSMap<Class<? extends CellGadget>> fCellTypes = new JSMap<Class<? extends CellGadget>>(); 
	
	/**
	 * Handed to each mapped cell as its fourth constructor argument; UnsupportedCell and header
	 * gadgets do not receive it.
	 */
	private final PlanEditor fPlanEditor;

	public AllocationGadgetFactory(PlanEditor planEditor) 
	{
		fPlanEditor = planEditor;
		// Keys are AllocationColumns identifiers, and several columns share a cell class: all
		// three progress columns map to AllocationPercentCell, and both date columns map to
		// DateRangeCell. WORK_ITEM_ROW_EFFORT is not registered, so its cells come out as
		// UnsupportedCell.
		fCellTypes.put(AllocationColumns.DATE_RANGE.getIdentifier(), 					DateRangeCell.class);
		fCellTypes.put(AllocationColumns.ALLOCATION_LOAD.getIdentifier(),			AllocationUtilizationCell.class);
		fCellTypes.put(AllocationColumns.CONTRIBUTOR_ROW_ACTION.getIdentifier(),	ContributorActionsCell.class);
		fCellTypes.put(AllocationColumns.CONTRIBUTOR_ROW_SUMMARY.getIdentifier(),	ContributorCell.class);
		fCellTypes.put(AllocationColumns.CONTRIBUTOR_ROW_PROGRESS.getIdentifier(),	AllocationPercentCell.class);
		fCellTypes.put(AllocationColumns.PROCESS_AREA_ROW_SUMMARY.getIdentifier(),	ProcessAreaCell.class);
		fCellTypes.put(AllocationColumns.PROCESS_AREA_ROW_PROGRESS.getIdentifier(),	AllocationPercentCell.class);
		fCellTypes.put(AllocationColumns.ALLOCATION_ROW_SUMMARY.getIdentifier(),	AllocationCell.class);
		fCellTypes.put(AllocationColumns.ALLOCATION_ROW_PROGRESS.getIdentifier(),	AllocationPercentCell.class);
		fCellTypes.put(AllocationColumns.ALLOCATION_ROW_ACTION.getIdentifier(),		AllocationActionsCell.class);
		fCellTypes.put(AllocationColumns.WORK_ITEM_ROW_ID.getIdentifier(),			AllocationWorkItemIdCell.class);
		fCellTypes.put(AllocationColumns.WORK_ITEM_ROW_SUMMARY.getIdentifier(),		AllocationWorkItemSummaryCell.class);
		fCellTypes.put(AllocationColumns.WORK_ITEM_ROW_ACTION.getIdentifier(),		WorkItemActionCell.class);
		fCellTypes.put(AllocationColumns.WORK_ITEM_ROW_DATES.getIdentifier(),		DateRangeCell.class);
	}

	@Override
	public CellGadget newCellGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry) {
		// The lookup uses the column's ID, so it only finds a class when that ID equals an
		// identifier registered in the constructor.
		Class<? extends CellGadget> cellType = fCellTypes.get(column.getId());
		
		if (cellType != null) {
			// Arguments are passed in this fixed order, so every registered cell class needs a
			// constructor that takes the column, row entry, grid viewer and plan editor.
			return Types.newInstance(
					cellType,
					new Object[] {column, rowEntry, fGridViewer, fPlanEditor});
		}
		
		// Any column whose ID has no entry in the table falls back to this cell instead of
		// failing.
		return new UnsupportedCell(column, rowEntry, fGridViewer);
	}
	

	@Override
	public ColumnHeaderGadget newHeaderGadget(IColumn column, IViewEntry<? extends IMappable> viewEntry) {
		return new ColumnHeaderGadget(column, fGridViewer);
	}
	

	/**
	 * The factory method given back to the grid viewer for every
	 * entry will read the IViewEntry[viewItem] to determine with
	 * IElement Type the viewItem represents. Then it returns
	 * the appropriate GridRow
	 */
	public ViewEntryGadget newEntryGadget(IViewEntry<? extends IMappable> rowEntry,
											IEntryColumn entryColumn,
											IViewModelReader readAccessor)
	{
		// Type checks run in order and the first match wins; every type gets the same GridRow and
		// only the display class differs, so a ProcessAreaElement entry gets "processAreaRow".
		ViewEntryGadget viewEntryGadget = null;
		if(EntryUtils.isType(rowEntry, AllocationElement.class)){
			viewEntryGadget = new GridRow(rowEntry, entryColumn, readAccessor, this, fGridViewer);
			viewEntryGadget.setDisplayClasses(new String[] {"allocationRow"});
		}else if (EntryUtils.isType(rowEntry, ProcessAreaElement.class)){
			viewEntryGadget = new GridRow(rowEntry, entryColumn, readAccessor, this, fGridViewer);
			viewEntryGadget.setDisplayClasses(new String[] {"processAreaRow"});
		}else if (EntryUtils.isType(rowEntry, ContributorElement.class)){
			// Besides building the row, this branch calls toggleExpansionState on the shared grid
			// viewer each time a contributor row gadget is built, which needs fGridViewer to be
			// set already.
			viewEntryGadget = new GridRow(rowEntry, entryColumn, readAccessor, this, fGridViewer);
			viewEntryGadget.setDisplayClasses(new String[] {"contributorRow"});
			// Make sure the contributor element is immediately expanded
			fGridViewer.toggleExpansionState(rowEntry);
		}else if (EntryUtils.isType(rowEntry, IPlanElement.class)){
			viewEntryGadget = new GridRow(rowEntry, entryColumn, readAccessor, this, fGridViewer);
			viewEntryGadget.setDisplayClasses(new String[] {"item"});
		}else{
			// An entry of any type not checked above aborts row creation with an exception rather
			// than returning null.
			throw new JavaScriptException("Must not happen");
		}
		
		return viewEntryGadget;
	}

	/**
	 * Must run before the viewer requests gadgets; the factory keeps only the most recent viewer
	 * passed in.
	 */
	public void setGridViewer(GridViewer gridViewer) {
		fGridViewer = gridViewer;
	}
	
}
