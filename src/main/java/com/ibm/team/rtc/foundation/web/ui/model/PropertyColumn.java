/*
 * Column bound to a property descriptor, created by a property column list and keeping that list
 * as its container.
 */
package com.ibm.team.rtc.foundation.web.ui.model;

import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumnList;

/**
 * A property column.
 */
public class PropertyColumn extends Column implements IPropertyColumn {
	/**
     * The corresponding property descriptor.
     */
	private final Object fPropertyDescriptor;
	
	public PropertyColumn(String id, Object propertyDescriptor, String label, String iconUrl, IPropertyColumnList container, ViewModel viewModel) {
		super(id, label, iconUrl, false, container, viewModel);
		fPropertyDescriptor= propertyDescriptor;
	}

	public Object getPropertyDescriptor() {
		return fPropertyDescriptor;
	}

	/**
	 * The cast holds for columns built through the constructor, which only accepts a property
	 * column list as container.
	 */
	public IPropertyColumnList getColumnList() {
		return (IPropertyColumnList) fContainer;
	}
}
