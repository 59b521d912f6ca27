/*
 * Supplies the task item name getJarLocation and the class GetJarLocationTask, both static
 * constants returned unchanged by getName and getItemClass.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.utilities.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItem;
import com.ibm.team.enterprise.smpe.toolkit.ant.utilities.task.GetJarLocationTask;

public class GetJarLocationItem implements IBuildExtensionsTaskItem {

	private static final String taskName = "getJarLocation";
	private static final Class<?> itemClass = GetJarLocationTask.class;

	public String getName() {
		return taskName;
	}

	public Class<?> getItemClass() {
		return itemClass;
	}

}
