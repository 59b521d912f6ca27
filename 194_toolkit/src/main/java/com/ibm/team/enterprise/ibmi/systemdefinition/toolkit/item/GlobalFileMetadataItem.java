/*
 * Pairs "globalFileMetadata" with GlobalFileMetadataTask from the shared systemdefinition tasks
 * package and returns them from getName and getItemClass. Both are static and final, so the
 * answers never vary.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItemI;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.GlobalFileMetadataTask;

public class GlobalFileMetadataItem implements IBuildExtensionsTaskItemI {

	/**
	 * getName returns this string verbatim.
	 */
	static final private String itemName = "globalFileMetadata"; //$NON-NLS-1$
	
	//ANT task class
	@SuppressWarnings("rawtypes")
	static final private Class itemClass = GlobalFileMetadataTask.class;

	/**
	 * Empty, since nothing per instance needs setting.
	 */
	public GlobalFileMetadataItem() {
		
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
		// Returns the class literal, not a task instance.
		return itemClass;
	}

	
	
}
