/*
 * Pairs the task item name zVMFetch with zVMFetchTask, returning both from static constants so
 * that each call yields the identical name and class.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.zimport.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItem;
import com.ibm.team.enterprise.smpe.toolkit.ant.zimport.task.zVMFetchTask;

public class zVMFetchItem implements IBuildExtensionsTaskItem {

	private static final String taskName = "zVMFetch";
	private static final Class<?> itemClass = zVMFetchTask.class;
	
	@Override
	public String getName() {
		return taskName;
	}

	@Override
	public Class<?> getItemClass() {
		return itemClass;
	}
}
