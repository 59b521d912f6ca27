/*
 * Pairs the fixed name "primary" with the BuildOrchestratorPrimaryType class, exposing both
 * through the IBuildExtensionsTypeItem getters.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.build.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTypeItem;
import com.ibm.team.enterprise.smpe.toolkit.ant.build.type.BuildOrchestratorPrimaryType;

public class BuildOrchestratorPrimaryItem implements IBuildExtensionsTypeItem {

	/**
	 * Both values are static constants, so every instance reports the same name and class.
	 */
	private static final String itemName = "primary";
	private static final Class<?> itemClass = BuildOrchestratorPrimaryType.class;

	public String getName() {
		return itemName;
	}

	public Class<?> getItemClass() {
		return itemClass;
	}

}
