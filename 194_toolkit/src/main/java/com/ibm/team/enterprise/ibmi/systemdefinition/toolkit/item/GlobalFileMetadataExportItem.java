/*
 * Maps "globalFileMetadataExport" to GlobalFileMetadataExportTask from the shared systemdefinition
 * tasks package and exposes both through the IBuildExtensionsTaskItemI getters. The object holds
 * no state of its own.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItemI;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.GlobalFileMetadataExportTask;

public class GlobalFileMetadataExportItem implements IBuildExtensionsTaskItemI {

	/**
	 * Constant name shared by all instances.
	 */
	static final private String itemName = "globalFileMetadataExport"; //$NON-NLS-1$
	
	//ANT task class
	@SuppressWarnings("rawtypes")
	static final private Class itemClass = GlobalFileMetadataExportTask.class;

	/**
	 * Does nothing, since there are no instance fields.
	 */
	public GlobalFileMetadataExportItem() {
		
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
		// Each call returns the same GlobalFileMetadataExportTask class object.
		return itemClass;
	}

	
	
}
