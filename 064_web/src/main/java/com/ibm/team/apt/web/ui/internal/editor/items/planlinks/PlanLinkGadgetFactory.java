/*
 * Builds the grid gadgets for the plan links view: one row gadget per view entry, chosen by the
 * entry's element type, and one cell gadget per column, chosen by the column identifier. Row
 * gadgets are handed this factory, so the cells inside each row come from newCellGadget. Every
 * gadget is bound to the same GridViewer. setGridViewer must therefore be called before any gadget
 * is created, or the gadgets receive null.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.planlinks;

import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.web.client.internal.query.SearchResult;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.AbstractGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ColumnHeaderGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.EmptyCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.UnsupportedCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;
import com.ibm.team.rtc.foundation.web.ui.model.EntryUtils;

public class PlanLinkGadgetFactory extends AbstractGridGadgetFactory implements IGridGadgetFactory {

	private GridViewer fGridViewer;
	/**
	 * Maps a column identifier string to the cell class built for that column; it is filled once
	 * in the constructor and only read after that.
	 */
	private final JSMap<Class<? extends CellGadget>> fCellTypes;
	private final PlanEditor fPlanEditor;

	public PlanLinkGadgetFactory(PlanEditor planEditor) {
		fCellTypes = new JSMap<Class<? extends CellGadget>>();
		fPlanEditor = planEditor;
		
		// Name and comment columns share one cell class. Each class listed here must have a
		// constructor taking column, row entry, grid viewer and plan editor, because newCellGadget
		// builds them reflectively with exactly those four arguments.
		fCellTypes.put(PlanLinkColumns.NAME.getIdentifier(), PlanLinkCell.class);
		fCellTypes.put(PlanLinkColumns.COMMENTS.getIdentifier(), PlanLinkCell.class);
		fCellTypes.put(PlanLinkColumns.ACTION.getIdentifier(), PlanLinkActionCell.class);
		fCellTypes.put(PlanLinkColumns.PROGRESS.getIdentifier(), PlanLinkProgressCell.class);
		fCellTypes.put(PlanLinkColumns.LINK_TYPE_INFO.getIdentifier(), PlanLinkTypeCell.class);
		fCellTypes.put(PlanLinkColumns.MESSAGE.getIdentifier(), PlanLinksGadgets.MessageCell.class);
		fCellTypes.put(PlanLinkColumns.IMPLEMENTED_ITEMS.getIdentifier(), RequirementLinkImplementedByCell.class);
		fCellTypes.put(PlanLinkColumns.IMPLEMENTED_ITEM_MARKER.getIdentifier(), ImplementedItemMarkerCell.class);
	}

	@Override
	public CellGadget newCellGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry) {
		// The empty column is handled before the map lookup because it has no entry in fCellTypes
		// and its cell needs neither row nor editor.
		if(column.getId().equals(PlanLinkColumns.EMPTY.getIdentifier())) {
			return new EmptyCell(column, fGridViewer);
		}
		// Progress on a related-plan row is special-cased ahead of the map because that cell needs
		// the row's search result entry, which the generic four-argument construction can't pass;
		// progress on other rows falls through to PlanLinkProgressCell.
		if(column.getId().equals(PlanLinkColumns.PROGRESS.getIdentifier()) && rowEntry.getElement() instanceof RelatedPlanLinkElement) {
			SearchResult.ResultEntry resultEntry = ((RelatedPlanLinkElement) rowEntry.getElement()).getResultEntry();
			return new PlanLinkProgressCell.RelatedPlanLinkProgressCell(column, rowEntry, fGridViewer, resultEntry);
		}

		Class<? extends CellGadget> cellType = fCellTypes.get(column.getId());
		if(cellType != null) {
			return (CellGadget) Types.newInstance(cellType, 
					column,
					rowEntry,
					fGridViewer,
					fPlanEditor);
		}

		// A column identifier not handled above, for example one missing from the map, yields a
		// placeholder UnsupportedCell instead of failing.
		return new UnsupportedCell(column, (IViewEntry) rowEntry, fGridViewer);
	}
	
	public void setGridViewer(GridViewer gridViewer) {
		fGridViewer = gridViewer;
	}
	
	
	@Override
	public ColumnHeaderGadget newHeaderGadget(IColumn column, IViewEntry<? extends IMappable> viewEntry) {
		return new ColumnHeaderGadget(column, fGridViewer);
	}

	public ViewEntryGadget newEntryGadget(IViewEntry<? extends IMappable> rowEntry, IEntryColumn entryColumn, IViewModelReader readAccessor) {
		// The checks run in this order and the first match wins; an element of none of these four
		// types throws.
		if(EntryUtils.isType(rowEntry, PlanLinkTypeElement.class)) {
			return new PlanLinkTypeRow(rowEntry, entryColumn, readAccessor, this, fGridViewer);
		} 
		if(EntryUtils.isType(rowEntry, PlanLinkElement.class)) {
			return new PlanLinkRow(rowEntry, entryColumn, readAccessor, this, fGridViewer);
		}
		if(EntryUtils.isType(rowEntry, RequirementImplementedByItemElement.class)) {
			return new RequirementImplementedByLinkRow(rowEntry, entryColumn, readAccessor, this, fGridViewer);
		}
		if(EntryUtils.isType(rowEntry, PlanLinksGadgets.MessageElement.class)) {
			return new PlanLinksGadgets.MessageRow(rowEntry, entryColumn, readAccessor, this, fGridViewer);
		}
		
		throw new JavaScriptException("Must not happen"); //$NON-NLS-1$
	}	

}
