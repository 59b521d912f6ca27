/*
 * Pairs the fixed name "dependsOn" with the BuildOrchestratorDependsOnType class, exposing both
 * through the IBuildExtensionsTypeItem getters.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.build.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTypeItem;
import com.ibm.team.enterprise.smpe.toolkit.ant.build.type.BuildOrchestratorDependsOnType;

public class BuildOrchestratorDependsOnItem implements IBuildExtensionsTypeItem {

	/**
	 * The name keeps its mixed case; both values are static constants shared by every instance.
	 */
	private static final String itemName = "dependsOn";
	private static final Class<?> itemClass = BuildOrchestratorDependsOnType.class;

	public String getName() {
		return itemName;
	}

	public Class<?> getItemClass() {
		return itemClass;
	}

}
