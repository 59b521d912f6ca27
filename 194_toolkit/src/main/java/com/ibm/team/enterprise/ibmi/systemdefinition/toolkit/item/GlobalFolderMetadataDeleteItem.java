/*
 * Pairs "globalFolderMetadataDelete" with GlobalFolderMetadataDeleteTask from the shared
 * systemdefinition tasks package and returns both through the IBuildExtensionsTaskItemI getters.
 * Every instance answers identically because both values are static and final.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItemI;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.GlobalFolderMetadataDeleteTask;

public class GlobalFolderMetadataDeleteItem implements IBuildExtensionsTaskItemI {

	/**
	 * getName returns this unchanged for all instances.
	 */
	static final private String itemName = "globalFolderMetadataDelete"; //$NON-NLS-1$
	
	//ANT task class
	@SuppressWarnings("rawtypes")
	static final private Class itemClass = GlobalFolderMetadataDeleteTask.class;

	/**
	 * Empty, since the item stores nothing per instance.
	 */
	public GlobalFolderMetadataDeleteItem() {
		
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
		// Returns the task class object, never a task instance.
		return itemClass;
	}

	
	
}
