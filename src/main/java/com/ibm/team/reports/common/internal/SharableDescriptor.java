/*
 * Defines a repository item for a descriptor that can be shared. It holds a name, description,
 * owner, process area, project area and shared flag, and each has set, unset and is-set accessors.
 * The item is also its own handle, so it can be passed wherever a SharableDescriptorHandle or the
 * public ISharableDescriptor is expected.
 */
package com.ibm.team.reports.common.internal;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.reports.common.ISharableDescriptor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.SimpleItem;

public interface SharableDescriptor extends SimpleItem, SharableDescriptorHandle, ISharableDescriptor {
	String getName();
	void setName(String newName);
	void unsetName();
	boolean isSetName();
	String getDescription();
	void setDescription(String newDescription);
	void unsetDescription();
	boolean isSetDescription();
	IContributorHandle getOwner();
	void setOwner(IContributorHandle newOwner);
	void unsetOwner();
	boolean isSetOwner();
	IProcessAreaHandle getProcessArea();
	void setProcessArea(IProcessAreaHandle newProcessArea);
	void unsetProcessArea();
	boolean isSetProcessArea();
	/**
	 * For this boolean, isSetShared is the only way to tell an explicit false from a value that
	 * was never set.
	 */
	boolean isShared();
	void setShared(boolean newShared);
	void unsetShared();
	boolean isSetShared();
	IProjectAreaHandle getProjectArea();
	void setProjectArea(IProjectAreaHandle newProjectArea);
	void unsetProjectArea();
	boolean isSetProjectArea();
}
