/*
 * An ordered list of entry columns under a parent column. It creates columns through an injected
 * factory, checks update access on every add or remove, and builds its path identifier from the
 * parent's. Columns can be added at the end, which appends in place, or at the front, which
 * rebuilds the array.
 */
package com.ibm.team.rtc.foundation.web.ui.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

public class EntryColumnList extends DojoObject implements IEntryColumnList {
	private final String fId;
	private final ViewModel fViewModel;
	private IEntryColumnFactory fEntryColumnFactory;
	/**
	 * Not final because addColumnAtFront replaces the array; a caller still holding an array from
	 * getColumns keeps the old contents after that, but does see later appends made at the end.
	 */
	private IEntryColumn[] fColumns= new IEntryColumn[0];
	private final String fPathId;

	public EntryColumnList(String id, IEntryColumn container, IEntryColumnFactory entryColumnFactory, ViewModel viewModel) {
		fId= id;
		fEntryColumnFactory= entryColumnFactory;
		fViewModel= viewModel;
		// Needs a non-null container, because its identifier is read here; container "root/col"
		// and id "sub" give "root/col/sub".
		fPathId= container.getIdentifier()+"/"+id;
	}
	
	public String getId() {
		return fId;
	}
	
	public String getIdentifier() {
		return fPathId;
	}

	public IEntryColumn[] getColumns(IViewModelReader readAccessor) {
		fViewModel.checkAccess(readAccessor);
		return fColumns;
	}

	public IEntryColumn getColumn(String id, IViewModelReader readAccessor) {
		fViewModel.checkAccess(readAccessor);
		for (IEntryColumn column : fColumns) {
			if (column.getId() == id) {
				return column;
			}
		}
		return null;
	}
	
	public IEntryColumn addColumnAtFront(String id, String label, String iconUrl, boolean collapsible, Object columnDescriptor, IViewModelUpdater updateAccessor) {
		// The column is created first, so the access check and duplicate assertion run before the
		// array changes.
		IEntryColumn column= createColumn(id, label, iconUrl, columnDescriptor, collapsible, updateAccessor);
		IEntryColumn[] columns= fColumns;
		// Builds a fresh array with the new column followed by the old ones, so [a, b] becomes
		// [new, a, b].
		fColumns= new IEntryColumn[0];
		JSArrays.push(fColumns, column);
		JSArrays.pushArray(fColumns, columns);
		return column;
	}
	
	public IEntryColumn addColumn(String id, String label, String iconUrl, Object columnDescriptor, IViewModelUpdater updateAccessor) {
		return doAddColumn(id, label, iconUrl, columnDescriptor, false, updateAccessor);
	}
	
	public void removeColumn(IEntryColumn column, IViewModelUpdater updateAccessor) {
		fViewModel.checkAccess(updateAccessor);
		int columnIndex= JSArrays.indexOf(fColumns, column);
		// Removing a column that is not in the list does nothing; only the first occurrence is
		// removed.
		if (columnIndex != -1) {
			JSArrays.splice(fColumns, columnIndex, 1);
		}
	}
	
	public IEntryColumn addCollapsibleColumn(String id, String label, String iconUrl, Object columnDescriptor, IViewModelUpdater updateAccessor) {
		return doAddColumn(id, label, iconUrl, columnDescriptor, true, updateAccessor);
	}
	
	private IEntryColumn doAddColumn(String id, String label, String iconUrl, Object columnDescriptor, boolean isCollapsible, IViewModelUpdater updateAccessor) {
		IEntryColumn result= createColumn(id, label, iconUrl, columnDescriptor, isCollapsible, updateAccessor);
		JSArrays.push(fColumns, result);
		return result;
	}
	
	private IEntryColumn createColumn(String id, String label, String iconUrl, Object columnDescriptor, boolean isCollapsible, IViewModelUpdater updateAccessor) {
		fViewModel.checkAccess(updateAccessor);
		assert getColumn(id, updateAccessor) == null;
		// Passes this list as the column's container, so the new column's path identifier extends
		// this list's.
		IEntryColumn result=  fEntryColumnFactory.newInstance(id, columnDescriptor, label, iconUrl, isCollapsible, this, fViewModel);
		return result;
	}
		
	interface IEntryColumnFactory {
		public IEntryColumn newInstance(String id, Object columnDescriptor, String label, String iconUrl, boolean isCollapsible,  IEntryColumnList columnList, ViewModel viewModel);
	}
	
}
