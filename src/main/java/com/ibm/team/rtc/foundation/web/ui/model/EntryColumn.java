/*
 * A column that can own nested property-column lists and entry-column lists, each looked up by
 * identifier and guarded by the view model's access check. It also acts as the factory its own
 * nested entry lists use to create more entry columns, so a tree of columns is built recursively.
 */
package com.ibm.team.rtc.foundation.web.ui.model;

import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

public class EntryColumn extends Column implements IEntryColumn, EntryColumnList.IEntryColumnFactory {
	/**
	 * Both arrays start empty and grow only through in-place appends in the add methods; the
	 * getters return these same arrays.
	 */
	private final IPropertyColumnList[] fPropertyColumnsLists= new IPropertyColumnList[0];
	private final IEntryColumnList[] fEntryColumnsLists= new IEntryColumnList[0];
	/**
	 * An opaque descriptor that is kept as given and only returned by getColumnDescriptor.
	 */
	private final Object fColumnDescriptor;
	
	public EntryColumn(String id, Object columnDescriptor, String label, String iconUrl, boolean isCollapsible, IEntryColumnList columnList, ViewModel viewModel) {
		super(id, label, iconUrl, isCollapsible, columnList, viewModel);
		fColumnDescriptor= columnDescriptor;
	}

	/**
	 * The factory method EntryColumnList calls when this column is its factory; it does not use
	 * this instance's state.
	 */
	public IEntryColumn newInstance(String id, Object columnDescriptor, String label, String iconUrl, boolean isCollapsible,  IEntryColumnList columnList, ViewModel viewModel) {
		return new EntryColumn(id, columnDescriptor, label, iconUrl, isCollapsible, columnList, viewModel);
	}
	
	public IEntryColumnList getColumnList() {
		return (IEntryColumnList)fContainer;
	}
	
	public IPropertyColumnList[] getPropertyColumnsLists(IViewModelReader readAccessor) {
		fViewModel.checkAccess(readAccessor);
		return fPropertyColumnsLists;
	}

	public IPropertyColumnList getPropertyColumns(String id, IViewModelReader readAccessor) {
		fViewModel.checkAccess(readAccessor);
		for (IPropertyColumnList columnList : fPropertyColumnsLists) {
			if (columnList.getIdentifier() == id) {
				return columnList;
			}
		}
		return null;
	}

	public IEntryColumnList[] getEntryColumnsLists(IViewModelReader readAccessor) {
		fViewModel.checkAccess(readAccessor);
		return fEntryColumnsLists;
	}

	public IEntryColumnList getEntryColumns(String id, IViewModelReader readAccessor) {
		fViewModel.checkAccess(readAccessor);
		for (IEntryColumnList columnList : fEntryColumnsLists) {
			if (columnList.getIdentifier() == id) {
				return columnList;
			}
		}
		return null;
	}

	public IPropertyColumnList addPropertyColumnList(String id, IViewModelUpdater updateAccessor) {
		fViewModel.checkAccess(updateAccessor);
		// The duplicate check is an assertion, so it runs only when assertions are enabled;
		// otherwise nothing here rejects a repeated id.
		assert getPropertyColumns(id, updateAccessor) == null;
		PropertyColumnList result= new PropertyColumnList(id, this, fViewModel);
		JSArrays.push(fPropertyColumnsLists, result);
		return result;
	}

	public IEntryColumnList addEntryColumnList(String id, IViewModelUpdater updateAccessor) {
		fViewModel.checkAccess(updateAccessor);
		assert getEntryColumns(id, updateAccessor) == null;
		// Passes this column both as the container, which gives the new list a path identifier
		// such as "col/sub", and as the factory, so columns added to that list are EntryColumns.
		EntryColumnList result= new EntryColumnList(id, this, this, fViewModel);
		JSArrays.push(fEntryColumnsLists, result);
		return result;
	}
	
	public Object getColumnDescriptor() {
		return fColumnDescriptor;
	}
}
