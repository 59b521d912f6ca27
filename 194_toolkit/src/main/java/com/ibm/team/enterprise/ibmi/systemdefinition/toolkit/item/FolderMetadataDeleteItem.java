/*
 * Pairs the name "folderMetadataDelete" with FolderMetadataDeleteTask from the ibmi tasks package
 * and returns them through getName and getItemClass. Both are static and final, so every instance
 * answers the same way regardless of call order.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItemI;
import com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.tasks.FolderMetadataDeleteTask;

public class FolderMetadataDeleteItem implements IBuildExtensionsTaskItemI {

	/**
	 * Constant shared by all instances.
	 */
	static final private String itemName = "folderMetadataDelete"; //$NON-NLS-1$
	
	//ANT task class
	@SuppressWarnings("rawtypes")
	static final private Class itemClass = FolderMetadataDeleteTask.class;

	/**
	 * The constructor body is empty because no instance fields exist.
	 */
	public FolderMetadataDeleteItem() {
		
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
		// Returns the task class object, not a task instance.
		return itemClass;
	}

	
	
}
