/*
 * Pairs the fixed name "secondary" with the BuildOrchestratorSecondaryType class, exposing both
 * through the IBuildExtensionsTypeItem getters.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.build.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTypeItem;
import com.ibm.team.enterprise.smpe.toolkit.ant.build.type.BuildOrchestratorSecondaryType;

public class BuildOrchestratorSecondaryItem implements IBuildExtensionsTypeItem {

	/**
	 * Both values are static constants, so every instance reports the same name and class.
	 */
	private static final String itemName = "secondary";
	private static final Class<?> itemClass = BuildOrchestratorSecondaryType.class;

	public String getName() {
		return itemName;
	}

	public Class<?> getItemClass() {
		return itemClass;
	}
}
