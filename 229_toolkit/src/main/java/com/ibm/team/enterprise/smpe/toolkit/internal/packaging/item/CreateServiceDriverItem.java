/*
 * Pairs the fixed name createServiceDriver with the CreateServiceDriverTask class and hands both
 * out through the IBuildExtensionsTaskItem getters.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.packaging.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItem;
import com.ibm.team.enterprise.smpe.toolkit.ant.packaging.task.CreateServiceDriverTask;

public class CreateServiceDriverItem implements IBuildExtensionsTaskItem {

	private static final String taskName = "createServiceDriver"; //$NON-NLS-1$

	/**
	 * The class object is held, not an instance, so getItemClass creates no task and has no side
	 * effects.
	 */
	private static final Class<?> itemClass = CreateServiceDriverTask.class;
	
	public String getName() {
		return taskName;
	}

	public Class<?> getItemClass() {
		return itemClass;
	}

}
