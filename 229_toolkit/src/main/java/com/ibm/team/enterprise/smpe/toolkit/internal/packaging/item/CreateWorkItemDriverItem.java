/*
 * Pairs the fixed name createWorkItemDriver with the CreateWorkItemDriverTask class and hands both
 * out through the IBuildExtensionsTaskItem getters.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.packaging.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItem;
import com.ibm.team.enterprise.smpe.toolkit.ant.packaging.task.CreateWorkItemDriverTask;

public class CreateWorkItemDriverItem implements IBuildExtensionsTaskItem {

	/**
	 * getName returns this literal unchanged, so its spelling and case must stay exactly as
	 * written.
	 */
	private static final String taskName = "createWorkItemDriver"; //$NON-NLS-1$

	private static final Class<?> itemClass = CreateWorkItemDriverTask.class;

	public String getName() {
		return taskName;
	}

	public Class<?> getItemClass() {
		return itemClass;
	}

}
