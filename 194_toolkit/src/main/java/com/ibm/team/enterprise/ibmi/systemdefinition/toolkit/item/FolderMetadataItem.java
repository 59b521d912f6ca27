/*
 * Pairs "folderMetadata" with FolderMetadataTask from the ibmi tasks package and returns them
 * through the IBuildExtensionsTaskItemI getters. Both values are class-level constants, so
 * instances carry no state.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItemI;
import com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.tasks.FolderMetadataTask;

public class FolderMetadataItem implements IBuildExtensionsTaskItemI {

	/**
	 * Shared name that getName returns.
	 */
	static final private String itemName = "folderMetadata"; //$NON-NLS-1$
	
	//ANT task class
	@SuppressWarnings("rawtypes")
	static final private Class itemClass = FolderMetadataTask.class;

	/**
	 * Empty, since there are no instance fields to set.
	 */
	public FolderMetadataItem() {
		
	}
	/**
	 * @see com.ibm.team.build.extensions.common.IBuildExtensionsTaskItemI#getName()
	 */
	@Override
	public String getName() {
		return itemName;
	}

	/**
	 * @see com.ibm.team.build.extensions.common.IBuildExtensionsItemI#getItemClass()
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Class getItemClass() {
		// Hands back the FolderMetadataTask class literal unchanged.
		return itemClass;
	}

	
	
}
