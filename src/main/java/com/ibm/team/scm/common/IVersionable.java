package com.ibm.team.scm.common;

import java.util.Map;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;

/**
 * A state of a versionable: a file, folder or link in a component.
 */
public interface IVersionable extends IAuditable, IVersionableHandle {

	/**
	 * The item type of versionables.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("Versionable", "com.ibm.team.scm"); //$NON-NLS-1$ //$NON-NLS-2$

	String NAME_PROPERTY = "name"; //$NON-NLS-1$

	String PARENT_PROPERTY = "parent"; //$NON-NLS-1$

	/**
	 * @return the name of the versionable in its parent folder
	 */
	String getName();

	void setName(String name);

	/**
	 * @return the folder that holds the versionable, or null for a root folder
	 */
	IFolderHandle getParent();

	void setParent(IFolderHandle parent);

	/**
	 * @return the user properties of the versionable, by key
	 */
	Map<String, String> getUserProperties();

	void setUserProperty(String key, String value);

	void removeUserProperty(String key);
}
