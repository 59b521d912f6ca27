package com.ibm.team.scm.common;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;

/**
 * A component: a tree of versionables under one root folder.
 */
public interface IComponent extends IAuditable, IComponentHandle {

	/**
	 * The item type of components.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("Component", "com.ibm.team.scm"); //$NON-NLS-1$ //$NON-NLS-2$

	String NAME_PROPERTY = "name"; //$NON-NLS-1$

	String ROOT_FOLDER_PROPERTY = "rootFolder"; //$NON-NLS-1$

	String INITIAL_BASELINE_PROPERTY = "initialBaseline"; //$NON-NLS-1$

	/**
	 * @return the name of the component
	 */
	String getName();

	/**
	 * @return the root folder of the component's tree
	 */
	IFolderHandle getRootFolder();

	/**
	 * @return the baseline the component was created with
	 */
	IBaselineHandle getInitialBaseline();
}
