/*
 * Model interface for folder descriptors that declares the parent as a model attribute and adds
 * unset and isSet calls for it.
 */
package com.ibm.team.reports.common.internal;

import com.ibm.team.reports.common.IFolderDescriptor;
import com.ibm.team.reports.common.IFolderDescriptorHandle;

/**
 * @model className="FolderDescriptor" interface="true" abstract="true"
 */
public interface FolderDescriptor extends SharableDescriptor, FolderDescriptorHandle, IFolderDescriptor {

	/** @model */
	@Override
	public IFolderDescriptorHandle getParent();

	@Override
	public void setParent(IFolderDescriptorHandle newParent);

	public void unsetParent();

	public boolean isSetParent();

}
