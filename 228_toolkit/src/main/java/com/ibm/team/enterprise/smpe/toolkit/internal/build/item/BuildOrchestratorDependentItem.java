/*
 * Pairs the fixed name "dependent" with the BuildOrchestratorDependentType class, exposing both
 * through the IBuildExtensionsTypeItem getters.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.build.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTypeItem;
import com.ibm.team.enterprise.smpe.toolkit.ant.build.type.BuildOrchestratorDependentType;

public class BuildOrchestratorDependentItem implements
		IBuildExtensionsTypeItem {

	/**
	 * Both values are static constants, so every instance reports the same name and class.
	 */
	private static final String itemName = "dependent";
	private static final Class<?> itemClass = BuildOrchestratorDependentType.class;

	public String getName() {
		return itemName;
	}

	public Class<?> getItemClass() {
		return itemClass;
	}

}
