/*
 * Supplies the grid widgets for the color filter table. A row whose wrapped value is an IAction
 * gets an ActionGadget in the action column. Other mapped rows get a ColorizeCell in the content
 * column and, in the action column, a toolbar with a remove action. Every other combination gets
 * an empty cell. No column headers are supplied, and each row uses the plan mode configuration row
 * gadget.
 */
package com.ibm.team.apt.web.ui.internal.viewlet.internal;

import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.web.ui.internal.editor.config.ColorizeCell;
import com.ibm.team.apt.web.ui.internal.editor.config.PlanModeGadgetFactory;
import com.ibm.team.apt.web.ui.internal.util.MappableObject;
import com.ibm.team.rtc.foundation.api.ui.actions.IAction;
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
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ToolbarCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;

public class ColorFiltersGadgetFactory extends AbstractGridGadgetFactory implements IGridGadgetFactory {

	/**
	 * Set through setGridViewer and passed to every gadget created here, so it must be set before
	 * any cell is built.
	 */
	private GridViewer fViewer;

	public CellGadget newCellGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry) {
		ColorFiltersTransformer.Columns descriptor= (ColorFiltersTransformer.Columns) column.getPropertyDescriptor();
		Object rowElement= rowEntry.getElement();
		if (rowElement instanceof IMappable) {
			// A mapped row is treated as a MappableObject, and its value decides which branch
			// runs.
			Object element= ((MappableObject) rowElement).value;
			if (element instanceof IAction) {
				switch (descriptor) {
					case Action:
						return new ActionGadget(column, rowEntry, fViewer);
				}
			} else {
				switch (descriptor) {
					case Content:
						return new ColorizeCell(column, rowEntry, fViewer);
					case Action:
						ToolbarCell toolbarCell= new ToolbarCell(column, (IViewEntry) rowEntry, fViewer);
						// The remove action receives the mapped row element itself, not its
						// unwrapped value.
						toolbarCell.addAction(new RemoveColorFilterAction(fViewer, (IMappable) rowElement));
						return toolbarCell;
				}
			}
		}
		return new EmptyCell(column, fViewer);
	}

	public void setGridViewer(GridViewer gridViewer) {
		this.fViewer= gridViewer;
	}

	public ColumnHeaderGadget newHeaderGadget(IColumn column, IViewEntry<? extends IMappable> viewEntry) {
		// No header gadget is supplied for any column.
		return null;
	}

	public ViewEntryGadget newEntryGadget(IViewEntry<? extends IMappable> rowEntry, IEntryColumn entryColumn, IViewModelReader readAccessor) {
		return new PlanModeGadgetFactory.ConfigurationElementRow(rowEntry, entryColumn, readAccessor, this, fViewer);
	}
}
