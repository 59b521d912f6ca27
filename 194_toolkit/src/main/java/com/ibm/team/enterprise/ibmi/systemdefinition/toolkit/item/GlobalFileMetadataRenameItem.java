/*
 * Pairs "globalFileMetadataRename" with GlobalFileMetadataRenameTask from the shared
 * systemdefinition tasks package and returns both through the IBuildExtensionsTaskItemI getters.
 * The class keeps no instance state.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItemI;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.GlobalFileMetadataRenameTask;

public class GlobalFileMetadataRenameItem implements IBuildExtensionsTaskItemI {

	/**
	 * Same string from every instance.
	 */
	static final private String itemName = "globalFileMetadataRename"; //$NON-NLS-1$
	
	//ANT task class
	@SuppressWarnings("rawtypes")
	static final private Class itemClass = GlobalFileMetadataRenameTask.class;

	/**
	 * Empty body, because both returned values are class-level constants.
	 */
	public GlobalFileMetadataRenameItem() {
		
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
		// Returns the GlobalFileMetadataRenameTask class object set at class load.
		return itemClass;
	}

	
	
}
