/*
 * Narrows a column list to entry columns and adds lookup by id, plain, front and collapsible
 * creation, and removal. Changes take an updater from an ongoing model update, while reads take a
 * reader.
 */
package com.ibm.team.rtc.foundation.api.ui.model;

public interface IEntryColumnList extends IColumnList {

	public IEntryColumn[] getColumns(IViewModelReader viewModelUpdater);
	public IEntryColumn getColumn(String columnId, IViewModelReader viewModelReader) ;
	public IEntryColumn addColumnAtFront(String id, String label, String icon, boolean isCollapsible, Object expandElementsColumn, IViewModelUpdater viewModelUpdater);
	public IEntryColumn addColumn(String id, String label, String icon, Object hullDescriptor, IViewModelUpdater viewModelUpdater);
	public IEntryColumn addCollapsibleColumn(String id, String label, String icon, Object columnDescriptor, IViewModelUpdater viewModelUpdater);
	
	public void removeColumn(IEntryColumn column, IViewModelUpdater updater);
}
