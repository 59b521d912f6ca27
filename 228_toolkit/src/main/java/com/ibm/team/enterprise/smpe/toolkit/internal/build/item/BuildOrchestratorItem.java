/*
 * Pairs the fixed name "buildOrchestrator" with the BuildOrchestratorTask class as an
 * IBuildExtensionsTaskItem, not a type item like the neighbouring classes.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.build.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItem;
import com.ibm.team.enterprise.smpe.toolkit.ant.build.task.BuildOrchestratorTask;

public class BuildOrchestratorItem implements IBuildExtensionsTaskItem {

	/**
	 * Both values are static constants shared by every instance.
	 */
	private static final String itemName = "buildOrchestrator";
	private static final Class<?> itemClass = BuildOrchestratorTask.class;

	public String getName() {
		return itemName;
	}

	public Class<?> getItemClass() {
		return itemClass;
	}
}
