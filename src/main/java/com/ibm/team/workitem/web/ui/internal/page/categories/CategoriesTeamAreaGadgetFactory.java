/*
 * Builds the widgets for a grid that shows team areas as rows. The grid asks it for row, header
 * and cell gadgets as it renders, and each gadget gets the viewer set through setGridViewer. Rows
 * become CategoriesTeamAreaGridRow instances. Cells are picked by column id from a small registry,
 * and any column without an entry falls back to an UnsupportedCell.
 */
package com.ibm.team.workitem.web.ui.internal.page.categories;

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
import com.ibm.team.rtc.foundation.web.ui.gridviewer.UnsupportedCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;

public class CategoriesTeamAreaGadgetFactory extends AbstractGridGadgetFactory implements IGridGadgetFactory {

	/**
	 * Maps a column identifier to the cell class built for it; the constructor registers only the
	 * TEAM_AREA column, keyed by the same identifier that the transformer uses when it adds that
	 * column.
	 */
	private final JSMap<Class<? extends CellGadget>> fCellTypes;
	private GridViewer fGridViewer;
	
	public CategoriesTeamAreaGadgetFactory() {
		fCellTypes = new JSMap<Class<? extends CellGadget>>();
		fCellTypes.put(CategoriesTeamAreaGridRow.CategoriesTeamAreaColumns.TEAM_AREA.getIdentifier(), CategoriesTeamAreaCell.class);		
	}
	
	/**
	 * Must be called before the grid asks for gadgets; until then fGridViewer is null and every
	 * gadget is built with a null viewer.
	 */
	public void setGridViewer(GridViewer gridViewer) {
		this.fGridViewer = gridViewer;
	}

	public ViewEntryGadget newEntryGadget(IViewEntry<? extends IMappable> rowEntry, IEntryColumn entryColumn, IViewModelReader readAccessor) {
		return new CategoriesTeamAreaGridRow(rowEntry, entryColumn, readAccessor, this, fGridViewer);
	}
	
	public ColumnHeaderGadget newHeaderGadget(IColumn column, IViewEntry<? extends IMappable> viewEntry) {
		return new ColumnHeaderGadget(column, fGridViewer);
	}

	/**
	 * Looks the class up by column id and builds it reflectively with the arguments (column,
	 * rowEntry, viewer), so each registered class must accept that argument order.
	 */
	public CellGadget newCellGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry) {		
		Class<? extends CellGadget> cellType = this.fCellTypes.get(column.getId());
		if (cellType != null) {
			return (CellGadget) Types.newInstance(cellType, new Object[] { column, rowEntry, this.fGridViewer });
		}
		return new UnsupportedCell(column, (IViewEntry) rowEntry, this.fGridViewer);
	}

}
