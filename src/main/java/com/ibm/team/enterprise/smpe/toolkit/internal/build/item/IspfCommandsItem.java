/*
 * Pairs the fixed name ispfCommands with the IspfCommandsTask class and returns both through the
 * IBuildExtensionsTaskItem getters.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.build.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItem;
import com.ibm.team.enterprise.smpe.toolkit.ant.build.task.IspfCommandsTask;

public class IspfCommandsItem implements IBuildExtensionsTaskItem {

	/**
	 * Both values are static constants, so every instance reports the same name and class.
	 */
	private static final String itemName = "ispfCommands";
	private static final Class<?> itemClass = IspfCommandsTask.class;

	public String getName() {
		return itemName;
	}

	public Class<?> getItemClass() {
		return itemClass;
	}
}
