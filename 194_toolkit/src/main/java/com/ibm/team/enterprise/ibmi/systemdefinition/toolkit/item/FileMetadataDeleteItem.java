/*
 * Maps the name "fileMetadataDelete" to FileMetadataDeleteTask from the ibmi tasks package and
 * exposes both through getName and getItemClass. Everything is static and final, so the empty
 * constructor leaves an object with no state of its own.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItemI;
import com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.tasks.FileMetadataDeleteTask;

public class FileMetadataDeleteItem implements IBuildExtensionsTaskItemI {

	/**
	 * getName returns this unchanged from every instance.
	 */
	static final private String itemName = "fileMetadataDelete"; //$NON-NLS-1$
	
	//ANT task class
	@SuppressWarnings("rawtypes")
	static final private Class itemClass = FileMetadataDeleteTask.class;

	/**
	 * Does nothing, since both values the getters return are class-level constants.
	 */
	public FileMetadataDeleteItem() {
		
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
		// Returns, as is, the class literal set at load time.
		return itemClass;
	}

	
	
}
