/*
 * Pairs the fixed name getDriverRelease with the GetDriverReleaseTask class and hands both out
 * through the IBuildExtensionsTaskItem getters.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.packaging.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItem;
import com.ibm.team.enterprise.smpe.toolkit.ant.packaging.task.GetDriverReleaseTask;

public class GetDriverReleaseItem implements IBuildExtensionsTaskItem {

	private static final String taskName = "getDriverRelease"; //$NON-NLS-1$

	/**
	 * The class is held, not an instance, so getItemClass never constructs the task.
	 */
	private static final Class<?> itemClass = GetDriverReleaseTask.class;

	public String getName() {
		return taskName;
	}

	public Class<?> getItemClass() {
		return itemClass;
	}

}
