/*
 * Supplies the task item name zOSImport and its class zOSImportTask from two static constants,
 * returning the same pair on every call.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.zimport.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItem;
import com.ibm.team.enterprise.smpe.toolkit.ant.zimport.task.zOSImportTask;

public class zOSImportItem implements IBuildExtensionsTaskItem {

	private static final String taskName = "zOSImport";
	private static final Class<?> itemClass = zOSImportTask.class;

	@Override
	public String getName() {
		return taskName;
	}

	@Override
	public Class<?> getItemClass() {
		return itemClass;
	}
}
