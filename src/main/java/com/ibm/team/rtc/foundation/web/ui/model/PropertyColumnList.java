/*
 * Keeps the ordered property columns of one entry column and lets them be read, added and removed.
 * Every method first passes its reader or updater to fViewModel.checkAccess, so reads need a read
 * scope and changes need an update scope. Columns are kept in insertion order and looked up by id.
 */
package com.ibm.team.rtc.foundation.web.ui.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

public class PropertyColumnList extends DojoObject implements IPropertyColumnList {
	/**
	 * Starts empty; addColumn appends and removeColumn splices, so the order is the order of
	 * addition.
	 */
	private IPropertyColumn[] fColumns= new IPropertyColumn[0];
	private final String fId;
	private final String fPathId;
	private final ViewModel fViewModel;
	
	public PropertyColumnList(String id, IEntryColumn parent, ViewModel viewModel ) {
		super();
		fId= id;
		fViewModel = viewModel;
		
		// For example, a parent identifier "table" and id "summary" give "table/summary".
		fPathId= parent.getIdentifier() + "/" + id;
	}

	public String getId() {
		return fId;
	}

	public String getIdentifier() {
		return fPathId;
	}

	/**
	 * Returns the internal array itself, so callers see later additions and removals.
	 */
	public IPropertyColumn[] getColumns(IViewModelReader readAccessor) {
		fViewModel.checkAccess(readAccessor);
		return fColumns;
	}

	/**
	 * Scans in order and returns the first column whose id matches, or null when none does or the
	 * list is empty.
	 */
	public IPropertyColumn getColumn(String id, IViewModelReader readAccessor) {
		fViewModel.checkAccess(readAccessor);
		for (IPropertyColumn column: fColumns) {				//JavaSE.skip
			if (column.getId() == id) {
				return column;
			}
		}
		return null;
	}
	
	public IPropertyColumn addColumn(String id, String label, String iconUrl, Object propertyDescriptor, IViewModelUpdater updateAccessor) {
		fViewModel.checkAccess(updateAccessor);
		// Precondition: ids must be unique within this list.
		assert getColumn(id, updateAccessor) == null;
		PropertyColumn result= new PropertyColumn(id, propertyDescriptor, label, iconUrl, this, fViewModel);
		JSArrays.push(fColumns, result);
		return result;
	}
	
	public void moveColumn(IPropertyColumn column, int index, IViewModelUpdater updateAccessor) {
		fViewModel.checkAccess(updateAccessor);
		throw new RuntimeException("Not yet implemented");
	}
	
	public void removeColumn(IPropertyColumn column, IViewModelUpdater updateAccessor) {
		fViewModel.checkAccess(updateAccessor);
		// indexOf gives -1 for a column that is not in the list, so removing an unknown column
		// leaves the list unchanged.
		int columnIndex= JSArrays.indexOf(fColumns, column);
		if (columnIndex != -1) {
			JSArrays.splice(fColumns, columnIndex, 1);
		}
		
	}
}
