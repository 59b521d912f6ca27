/*
 * Maps the task item name zOSFetch to zOSFetchTask; getName and getItemClass simply return static
 * constants, so the pairing cannot change at runtime.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.zimport.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItem;
import com.ibm.team.enterprise.smpe.toolkit.ant.zimport.task.zOSFetchTask;

public class zOSFetchItem implements IBuildExtensionsTaskItem {

	private static final String taskName = "zOSFetch";
	private static final Class<?> itemClass = zOSFetchTask.class;
	
	@Override
	public String getName() {
		return taskName;
	}

	@Override
	public Class<?> getItemClass() {
		return itemClass;
	}
}
