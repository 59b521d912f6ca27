/*
 * Provides the task item name zVMImport and its class zVMImportTask; the getters only return
 * static constants, so no state is kept per instance.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.zimport.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItem;
import com.ibm.team.enterprise.smpe.toolkit.ant.zimport.task.zVMImportTask;

public class zVMImportItem implements IBuildExtensionsTaskItem {

	private static final String taskName = "zVMImport";
	private static final Class<?> itemClass = zVMImportTask.class;

	@Override
	public String getName() {
		return taskName;
	}

	@Override
	public Class<?> getItemClass() {
		return itemClass;
	}
}
