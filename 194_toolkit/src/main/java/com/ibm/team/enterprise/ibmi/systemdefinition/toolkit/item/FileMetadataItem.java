/*
 * Pairs the name "fileMetadata" with FileMetadataTask from the ibmi tasks package and returns both
 * through the IBuildExtensionsTaskItemI getters. No value is computed; the class only holds two
 * static constants.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItemI;
import com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.tasks.FileMetadataTask;

public class FileMetadataItem implements IBuildExtensionsTaskItemI {

	/**
	 * Same string for all instances.
	 */
	static final private String itemName = "fileMetadata"; //$NON-NLS-1$
	
	//ANT task class
	@SuppressWarnings("rawtypes")
	static final private Class itemClass = FileMetadataTask.class;

	/**
	 * Empty body, since there is nothing per instance to initialise.
	 */
	public FileMetadataItem() {
		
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
		// Returns the FileMetadataTask class literal bound at class load.
		return itemClass;
	}

	
	
}
