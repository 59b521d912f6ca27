/*
 * Declares the packaging detail definition item type, a system definition that is also its own
 * handle. It holds a binary flag, data set handles for location, distlib and syslib, a function
 * override handle, an extension and a folder, plus read-only id, MCS type, processor and original
 * values.
 */
package com.ibm.team.enterprise.systemdefinition.common.model;

import com.ibm.team.repository.common.IItemType;

/**
 * A packaging detail definition: how packaging ships an item.
 */
public interface IPackagingDetailDefinition extends ISystemDefinition, IPackagingDetailDefinitionHandle {

	/**
	 * The item type of PackagingDetailDefinition items.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("PackagingDetailDefinition", "com.ibm.team.enterprise.systemdefinition"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * A Boolean object, so the flag can be null as well as true or false.
	 */
	Boolean getBinary();

	void setBinary(Boolean binary);

	IDataSetDefinitionHandle getDistlib();

	void setDistlib(IDataSetDefinitionHandle distlib);

	IDataSetDefinitionHandle getLocation();

	void setLocation(IDataSetDefinitionHandle location);

	IDataSetDefinitionHandle getSyslib();

	void setSyslib(IDataSetDefinitionHandle syslib);

	IFunctionDefinitionHandle getFmidoverride();

	void setFmidoverride(IFunctionDefinitionHandle fmidoverride);

	/**
	 * The original distlib, syslib and function override have getters only, while their current
	 * counterparts above can also be set.
	 */
	IDataSetDefinitionHandle getOriginalDistlib();

	IDataSetDefinitionHandle getOriginalSyslib();

	IFunctionDefinitionHandle getOriginalFmidoverride();

	String getExtension();

	void setExtension(String extension);

	String getFolder();

	void setFolder(String folder);

	String getId();

	String getMcstype();

	String getProcessor();
}
