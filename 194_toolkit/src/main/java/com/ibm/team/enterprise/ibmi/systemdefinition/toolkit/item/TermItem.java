package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItemZ;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.TermTask;

/**
 * The {@code <term>} Toolkit task item.
 *
 */
public class TermItem implements IBuildExtensionsTaskItemZ {
	private static final String itemName = "term"; // This name must match the build definition
	private static final Class<?> itemClass = TermTask.class; // This is the corresponding class written in Java
	
	@Override
	public String getName() {
		return itemName;
	}

	@Override
	public Class<?> getItemClass() {
		return itemClass;
	}

}
