/*
 * Ties the task item name zOSPassword to zOSPasswordTask; both values are static and fixed, so the
 * two getters are constant lookups.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.zimport.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItem;
import com.ibm.team.enterprise.smpe.toolkit.ant.zimport.task.zOSPasswordTask;

public class zOSPasswordItem implements IBuildExtensionsTaskItem {

	private static final String taskName = "zOSPassword";
	private static final Class<?> itemClass = zOSPasswordTask.class;

	@Override
	public String getName() {
		return taskName;
	}

	@Override
	public Class<?> getItemClass() {
		return itemClass;
	}
}
