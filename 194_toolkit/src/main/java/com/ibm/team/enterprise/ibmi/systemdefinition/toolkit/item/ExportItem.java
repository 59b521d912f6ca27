/*
 * Pairs the name "export" with ExportTask from the ibmi tasks package and returns them through the
 * IBuildExtensionsTaskItemI getters. Neither value depends on the instance.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItemI;
import com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.tasks.ExportTask;

public class ExportItem implements IBuildExtensionsTaskItemI {

	/**
	 * Constant name shared by all instances.
	 */
	private static final String itemName = "export"; //$NON-NLS-1$
	
	//ANT task class
	@SuppressWarnings("rawtypes")
	private static final Class itemClass = ExportTask.class;
	
	/**
	 * The constructor body is empty because there are no instance fields; both returned values are
	 * static.
	 */
	public ExportItem() {
		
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
		// Returns the ExportTask class object itself, not a task instance.
		return itemClass;
	}
}
