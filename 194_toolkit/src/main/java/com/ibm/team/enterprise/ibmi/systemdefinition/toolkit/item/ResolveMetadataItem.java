package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTaskItemI;
import com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.tasks.ResolveMetadataTask;

/**
 * The {@code <resolveMetadata>} Toolkit task item. 
 *
 */
public class ResolveMetadataItem implements IBuildExtensionsTaskItemI {
	/**
	 * Both constants are static and final, so every instance reports the same name and class, and
	 * neither getter returns null.
	 */
	private static final String itemName = "resolveMetadata"; // This name must match the build definition
	private static final Class<?> itemClass = ResolveMetadataTask.class; // This is the corresponding class written in Java
	@Override
	public String getName() {
		return itemName;
	}
	@Override
	public Class<?> getItemClass() {
		return itemClass;
	}

}
