/*
 * Creates the cells, column headers and row gadgets for a grid of available resources.
 * newCellGadget handles entries whose element is an IAvailabilityElement: the date range,
 * allocation percent and available hours columns become text labels, computed from the element
 * against the grid model's input. Any other column is looked up by id in a registry of cell
 * classes, and unknown columns fall back to an unsupported cell. Every gadget receives the viewer
 * stored by setGridViewer, so that call should come before any gadget is created.
 */
package com.ibm.team.tpt.web.ui.allocation.internal.tab.dialogs.grid;

import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.AbstractGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ColumnHeaderGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.LabelCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.UnsupportedCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;
import com.ibm.team.tpt.web.ui.allocation.internal.tab.dialogs.grid.cells.AvailableResourceCell;
import com.ibm.team.tpt.web.ui.allocation.internal.tab.dialogs.grid.cells.AvailableResourceCheckBoxColumnHeader;
import com.ibm.team.tpt.web.ui.allocation.internal.tab.dialogs.grid.cells.AvailableResourceCheckboxCell;
import com.ibm.team.tpt.web.ui.allocation.internal.tab.dialogs.grid.elements.AvailabilityRootElement;
import com.ibm.team.tpt.web.ui.allocation.internal.tab.dialogs.grid.elements.IAvailabilityElement;
import com.ibm.team.tpt.web.ui.allocation.internal.tab.dialogs.grid.rows.AvailableResourceRow;

public class AvailableResourcesGadgetFactory
	extends AbstractGridGadgetFactory
	implements IGridGadgetFactory {
	
	private GridViewer fGridViewer;
	/**
	 * Maps a column identifier to the cell class built for it; only the checkbox and name columns
	 * are registered.
	 */
	private final JSMap<Class<? extends CellGadget>> fCellTypes;
	
	public AvailableResourcesGadgetFactory(){
		super();
		
		fCellTypes = new JSMap<Class<? extends CellGadget>>();
		
		fCellTypes.put(AvailableResourceColumns.CHECKBOX.getIdentifier(),	AvailableResourceCheckboxCell.class);
		fCellTypes.put(AvailableResourceColumns.NAME.getIdentifier(),		AvailableResourceCell.class);
	}
	
	@Override
	public CellGadget newCellGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry) {
		// Rows whose element is not an availability element cannot be cast below, so they get a
		// placeholder cell.
		if(rowEntry.getElement() instanceof IAvailabilityElement == false) {
			return new UnsupportedCell(column, rowEntry, fGridViewer);
		}
		
		IAvailabilityElement availibilityElement = (IAvailabilityElement) rowEntry.getElement();
		// Assumes every property column's descriptor is an AvailableResourceColumns constant.
		AvailableResourceColumns columns = (AvailableResourceColumns) column.getPropertyDescriptor();


		// Only the three computed columns return here; any other constant falls through to the
		// registry lookup.
		switch(columns)
		{
			case DATERANGE:
				return new LabelCell(availibilityElement.getDateRange(getRootElement(rowEntry)),
						(String) null, column, rowEntry, fGridViewer);
			case ALLOCATIONPERCENT:
				return new LabelCell(availibilityElement.getAllocationPercent(getRootElement(rowEntry)),
						(String) null, column, rowEntry, fGridViewer);
			case AVAILABLE_HOURS:
				return new LabelCell(availibilityElement.getAllocationHours(getRootElement(rowEntry)),
						(String) null, column, rowEntry, fGridViewer);
		}
		
		// For example, the CHECKBOX identifier resolves to AvailableResourceCheckboxCell and is
		// then built reflectively.
		Class<? extends CellGadget> cellType = fCellTypes.get(column.getId());
		if(cellType != null){
			// The registered class is built with the column, row entry and viewer as arguments, in
			// that order.
			return (CellGadget)Types.newInstance(
							cellType,
							new Object[]{column, rowEntry, fGridViewer});
		}
			
		// Reached when a column is neither computed nor registered.
		return new UnsupportedCell(column, rowEntry, fGridViewer);
	}
	
	public ColumnHeaderGadget newHeaderGadget(IColumn column, IViewEntry<? extends IMappable> viewEntry) {
		// The checkbox column gets its own header class; every other column gets the plain header.
		if(column.getId() == AvailableResourceColumns.CHECKBOX.getIdentifier())
		{
			return new AvailableResourceCheckBoxColumnHeader(column, fGridViewer);
		}
		return new ColumnHeaderGadget(column, fGridViewer);
	}

	@Override
	public ViewEntryGadget newEntryGadget(
			IViewEntry<? extends IMappable> rowEntry, IEntryColumn entryColumn,
			IViewModelReader readAccessor) {
		// The row receives this factory along with the shared viewer.
		return new AvailableResourceRow(rowEntry, entryColumn, readAccessor, this, fGridViewer);
	}
	
	public void setGridViewer(GridViewer gridViewer) {
		fGridViewer  = gridViewer;
	}
	
	/**
	 * The model's input is cast to the root element, which the label values are computed against.
	 */
	private AvailabilityRootElement getRootElement(IViewEntry<? extends IMappable> rowEntry) {
		return (AvailabilityRootElement) rowEntry.getModel().getInput();
	}
}
