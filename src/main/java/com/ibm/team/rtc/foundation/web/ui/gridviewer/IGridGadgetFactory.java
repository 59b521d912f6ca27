/*
 * Central factory for the grid's gadgets. It adds column headers, entry gadgets and the root entry
 * gadget to the cells it inherits. setGridViewer gives it the viewer after construction.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

public interface IGridGadgetFactory extends IGridCellFactory {
	/**
	 * HeaderGadget calls this once per column and places each result in its header row.
	 */
	public ColumnHeaderGadget newHeaderGadget(IColumn column, IViewEntry<? extends IMappable> viewEntry);	
	
	public ViewEntryGadget newEntryGadget(IViewEntry<? extends IMappable> viewEntry, IEntryColumn node, IViewModelReader readAccessor);
	
	public RootEntryGadget newRootEntryGadget(IViewEntry<IViewModel.Domain> root, IViewModelReader readAccessor, GridViewer gridViewer);
	
	public void setGridViewer(GridViewer gridViewer);
}
