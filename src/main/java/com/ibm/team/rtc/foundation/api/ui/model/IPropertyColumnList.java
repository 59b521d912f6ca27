/*
 * Narrows a column list to property columns and adds lookup by id, adding, moving to an index, and
 * removal. Changes need an updater from an ongoing model update, while reads need a reader.
 */
package com.ibm.team.rtc.foundation.api.ui.model;

public interface IPropertyColumnList extends IColumnList {

	public IPropertyColumn[] getColumns(IViewModelReader viewModelUpdater);
	public IPropertyColumn getColumn(String columnId, IViewModelReader viewModelReader) ;
	public IPropertyColumn addColumn(String id, String label, String icon, Object predefinedPropertyKey, IViewModelUpdater viewModelUpdater);
	
	public void moveColumn(IPropertyColumn column, int index, IViewModelUpdater updater);
	public void removeColumn(IPropertyColumn column, IViewModelUpdater updater);
}
