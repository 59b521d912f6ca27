package com.ibm.team.build.common.model;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IItemType;

/**
 * A build folder: a named folder that groups build definitions of a process area, inside a parent folder or at
 * the top.
 */
public interface IBuildFolder extends IBuildItem, IBuildFolderHandle {

	/**
	 * The item type of build folders.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("BuildFolder", "com.ibm.team.build"); //$NON-NLS-1$ //$NON-NLS-2$

	String PROPERTY_NAME = "name"; //$NON-NLS-1$

	String PROPERTY_PARENT = "parent"; //$NON-NLS-1$

	String PROPERTY_PROCESS_AREA = "processArea"; //$NON-NLS-1$

	String getName();

	void setName(String name);

	/**
	 * @return the folder this one is in, or null for a folder at the top
	 */
	IBuildFolderHandle getParent();

	void setParent(IBuildFolderHandle parent);

	/**
	 * @return the project area or team area the folder belongs to
	 */
	IProcessAreaHandle getProcessArea();

	void setProcessArea(IProcessAreaHandle processArea);
}
