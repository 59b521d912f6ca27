/*
 * Maps the task item name getBundleLocation to GetBundleLocationTask; the getters carry no
 * @Override here but implement the same task item interface methods.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.utilities.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItem;
import com.ibm.team.enterprise.smpe.toolkit.ant.utilities.task.GetBundleLocationTask;

public class GetBundleLocationItem implements IBuildExtensionsTaskItem {

	private static final String taskName = "getBundleLocation";
	private static final Class<?> itemClass = GetBundleLocationTask.class;

	public String getName() {
		return taskName;
	}

	public Class<?> getItemClass() {
		return itemClass;
	}

}
