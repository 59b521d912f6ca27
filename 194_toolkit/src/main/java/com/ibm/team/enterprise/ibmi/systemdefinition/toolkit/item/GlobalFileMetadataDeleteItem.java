/*
 * Pairs the name "globalFileMetadataDelete" with GlobalFileMetadataDeleteTask, which comes from
 * the shared systemdefinition tasks package rather than the ibmi one. The getters return these
 * static constants, so results are fixed for every instance.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItemI;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.GlobalFileMetadataDeleteTask;

public class GlobalFileMetadataDeleteItem implements IBuildExtensionsTaskItemI {

	/**
	 * getName returns this unchanged.
	 */
	static final private String itemName = "globalFileMetadataDelete"; //$NON-NLS-1$
	
	//ANT task class
	@SuppressWarnings("rawtypes")
	static final private Class itemClass = GlobalFileMetadataDeleteTask.class;

	/**
	 * Empty constructor, since both values live at class level.
	 */
	public GlobalFileMetadataDeleteItem() {
		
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
		// Returns the task class object bound when this class loaded.
		return itemClass;
	}

	
	
}
