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
import com.ibm.team.rtc.foundation.web.ui.gridviewer.EntryColumnHeaderGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.UnsupportedCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;

public class CategoriesGadgetFactory extends AbstractGridGadgetFactory implements IGridGadgetFactory {

	private final JSMap<Class<? extends CellGadget>> fCellTypes = new JSMap<Class<? extends CellGadget>>();
	private GridViewer fGridViewer;


	/**
	 * Keys are column identifiers, so a column missing here renders as an unsupported cell rather
	 * than failing.
	 */
	public CategoriesGadgetFactory() {
		fCellTypes.put(CategoriesColumns.ACTIONS.getIdentifier(), CategoriesActionCell.class);
		fCellTypes.put(CategoriesColumns.MARKERS.getIdentifier(), MarkerCell.class);
		fCellTypes.put(CategoriesColumns.CATEGORIES.getIdentifier(), CategoriesCell.class);
		fCellTypes.put(CategoriesColumns.ASSOCIATED_TEAM_AREA.getIdentifier(), CategoriesAssociatedTeamAreasCell.class);
		fCellTypes.put(CategoriesColumns.VISIBILITY.getIdentifier(), CategoriesVisibilityCell.class);
		fCellTypes.put(CategoriesColumns.READ_ACCESS.getIdentifier(), CategoriesReadAccessCell.class);
	}

	/**
	 * Gadgets created before this call receive a null grid viewer, so set it before the grid asks
	 * for rows, headers or cells.
	 */
	public void setGridViewer(GridViewer gridViewer) {
		fGridViewer = gridViewer;
	}

	@Override
	public ViewEntryGadget newEntryGadget(IViewEntry<? extends IMappable> rowEntry, IEntryColumn entryColumn,
											IViewModelReader readAccessor) {
		return new CategoryGridRow(rowEntry, entryColumn, readAccessor, this, fGridViewer);
	}

	@Override
	public ColumnHeaderGadget newHeaderGadget(IColumn column, IViewEntry<? extends IMappable> viewEntry) {
		// Entry columns get their dedicated header gadget; every other column type falls back to
		// the plain header.
		if (column instanceof IEntryColumn) {
			return new EntryColumnHeaderGadget((IEntryColumn)column, fGridViewer);
		}
		return new ColumnHeaderGadget(column, fGridViewer);
	}

	@Override
	public CellGadget newCellGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry) {
		// Any mapped class is built from column, row entry and grid viewer in that order, so new
		// cell types need a matching constructor. Unmapped ids fall back to UnsupportedCell.
		Class<? extends CellGadget> cellType = fCellTypes.get(column.getId());
		if (cellType != null) {
			return (CellGadget) Types.newInstance(cellType, new Object[] { column, rowEntry, fGridViewer });
		}
		return new UnsupportedCell(column, (IViewEntry<? extends IMappable>) rowEntry, fGridViewer);
	}
}
