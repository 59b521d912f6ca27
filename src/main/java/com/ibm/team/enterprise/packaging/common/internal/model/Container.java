/*
 * Declares the container model type, which extends the repository Helper and the public IContainer
 * view. Most attributes come with get, set, unset and isSet methods, so callers can tell a value
 * that was explicitly set from one that was never assigned.
 */
package com.ibm.team.enterprise.packaging.common.internal.model;

import com.ibm.team.enterprise.packaging.common.model.IContainer;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.List;
import java.util.Map;

public interface Container extends Helper, IContainer{
	public String getName();
	public void setName(String newValue);
	public void unsetName();
	public boolean isSetName();

	public ContainerType getType();
	public void setType(ContainerType newValue);
	public void unsetType();
	public boolean isSetType();

	public String getChangeType();
	public void setChangeType(String newValue);
	public void unsetChangeType();
	public boolean isSetChangeType();

	public boolean isMissing();
	/**
	 * For this boolean, isSetMissing is the only way to tell an explicit false from an unset
	 * value.
	 */
	public void setMissing(boolean newValue);
	public void unsetMissing();
	public boolean isSetMissing();

	public String getRootDir();
	public void setRootDir(String newValue);
	public void unsetRootDir();
	public boolean isSetRootDir();

	public String getDeployType();
	public void setDeployType(String newValue);
	public void unsetDeployType();
	public boolean isSetDeployType();

	/**
	 * Properties and resources declare no setter, only get, unset and isSet.
	 */
	public Map getProperties();
	public void unsetProperties();
	public boolean isSetProperties();

	public IWorkItemHandle getWorkitem();
	public void setWorkitem(IWorkItemHandle newValue);
	public void unsetWorkitem();
	public boolean isSetWorkitem();

	public List getResources();
	public void unsetResources();
	public boolean isSetResources();
}
