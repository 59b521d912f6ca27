/*
 * Pairs the fixed name "housekeeping" with the BuildOrchestratorHousekeepingType class, exposing
 * both through the IBuildExtensionsTypeItem getters.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.build.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTypeItem;
import com.ibm.team.enterprise.smpe.toolkit.ant.build.type.BuildOrchestratorHousekeepingType;

public class BuildOrchestratorHousekeepingItem implements IBuildExtensionsTypeItem {

	/**
	 * Both values are static constants, so each instance returns the same name and class pair.
	 */
	private static final String itemName = "housekeeping";
	private static final Class<?> itemClass = BuildOrchestratorHousekeepingType.class;

	public String getName() {
		return itemName;
	}

	public Class<?> getItemClass() {
		return itemClass;
	}
}
