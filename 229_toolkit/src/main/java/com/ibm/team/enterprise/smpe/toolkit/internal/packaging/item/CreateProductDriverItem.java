/*
 * Pairs the fixed name createProductDriver with the CreateProductDriverTask class and hands both
 * out through the IBuildExtensionsTaskItem getters.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.packaging.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItem;
import com.ibm.team.enterprise.smpe.toolkit.ant.packaging.task.CreateProductDriverTask;

public class CreateProductDriverItem implements IBuildExtensionsTaskItem {

	/**
	 * Both fields are constants, so each getter returns the identical value on every call.
	 */
	private static final String taskName = "createProductDriver"; //$NON-NLS-1$

	private static final Class<?> itemClass = CreateProductDriverTask.class;

	public String getName() {
		return taskName;
	}

	public Class<?> getItemClass() {
		return itemClass;
	}

}
