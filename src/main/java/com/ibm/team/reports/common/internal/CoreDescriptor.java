/*
 * Model interface for the core descriptor. For both name and description it adds unset and isSet
 * calls beside the accessors, so an EMF-style model can tell a value that was set from one that
 * never was.
 */
package com.ibm.team.reports.common.internal;

import com.ibm.team.reports.common.ICoreDescriptor;
import com.ibm.team.repository.common.model.SimpleItem;

/**
 * @model className="CoreDescriptor" interface="true" abstract="true"
 */
public interface CoreDescriptor extends SimpleItem, CoreDescriptorHandle, ICoreDescriptor {

	/**
	 * @model required="true" changeable="true"
	 */
	public String getName();

	@Override
	public void setName(String newName);

	/**
	 * Returns name to its unset state, after which isSetName reports false.
	 */
	public void unsetName();

	public boolean isSetName();

	/**
	 * @collate none
	 * @model
	 */
	@Override
	public String getDescription();

	@Override
	public void setDescription(String newDescription);

	public void unsetDescription();

	public boolean isSetDescription();

}
