/*
 * Associates the task item name zVMPassword with zVMPasswordTask through two fixed static
 * constants that getName and getItemClass return unchanged.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.zimport.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItem;
import com.ibm.team.enterprise.smpe.toolkit.ant.zimport.task.zVMPasswordTask;

public class zVMPasswordItem implements IBuildExtensionsTaskItem {

	private static final String taskName = "zVMPassword";
	private static final Class<?> itemClass = zVMPasswordTask.class;

	@Override
	public String getName() {
		return taskName;
	}

	@Override
	public Class<?> getItemClass() {
		return itemClass;
	}
}
