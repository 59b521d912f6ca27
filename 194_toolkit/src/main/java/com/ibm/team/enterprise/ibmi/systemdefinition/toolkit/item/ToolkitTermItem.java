package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItemI;
import com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.tasks.ToolkitTermTask;

/**
 * The {@code <toolkitTerm>} Toolkit task item. 
 *
 */
public class ToolkitTermItem implements IBuildExtensionsTaskItemI {
	/**
	 * Counterpart to toolkitInit; both task classes come from this package's tasks, not from the
	 * shared toolkit.
	 */
	private static final String itemName = "toolkitTerm"; // This name must match the build definition
	private static final Class<?> itemClass = ToolkitTermTask.class; // This is the corresponding class written in Java
	
	@Override
	public String getName() {
		return itemName;
	}

	@Override
	public Class<?> getItemClass() {
		return itemClass;
	}

}
