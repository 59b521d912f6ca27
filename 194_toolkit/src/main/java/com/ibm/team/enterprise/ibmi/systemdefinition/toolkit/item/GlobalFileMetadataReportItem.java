/*
 * Maps "globalFileMetadataReport" to GlobalFileMetadataReportTask from the shared systemdefinition
 * tasks package and exposes both through getName and getItemClass. Neither getter computes
 * anything.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItemI;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.GlobalFileMetadataReportTask;

public class GlobalFileMetadataReportItem implements IBuildExtensionsTaskItemI {

	/**
	 * Constant name that getName returns.
	 */
	static final private String itemName = "globalFileMetadataReport"; //$NON-NLS-1$
	
	//ANT task class
	@SuppressWarnings("rawtypes")
	static final private Class itemClass = GlobalFileMetadataReportTask.class;

	/**
	 * Nothing to initialise, since the item has no instance fields.
	 */
	public GlobalFileMetadataReportItem() {
		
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
		// Returns the same class object on each call.
		return itemClass;
	}

	
	
}
