package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItemI;
import com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.tasks.ToolkitInitTask;

/**
 * The {@code <toolkitInit>} Toolkit task item. 
 *
 */
public class ToolkitInitItem implements IBuildExtensionsTaskItemI {
	/**
	 * Task item for ToolkitInitTask from this package; toolkitTerm is its counterpart and is bound
	 * the same way.
	 */
	private static final String itemName = "toolkitInit"; // This name must match the build definition
	private static final Class<?> itemClass = ToolkitInitTask.class; // This is the corresponding class written in Java
	
	@Override
	public String getName() {
		return itemName;
	}

	@Override
	public Class<?> getItemClass() {
		return itemClass;
	}

}
