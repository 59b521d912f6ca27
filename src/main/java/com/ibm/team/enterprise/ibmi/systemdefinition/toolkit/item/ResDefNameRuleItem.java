package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTypeItemI;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.ResourceNameRule;

/**
 * The {@code <resdefnamerule>} Toolkit task item type.
 *
 */
public class ResDefNameRuleItem implements IBuildExtensionsTypeItemI {
	/**
	 * ResourceNameRule also backs translatorNameRule; the two elements share one class and differ
	 * only by this name.
	 */
	private static final String itemName = "resdefnamerule"; // This name must match the build definition
	private static final Class<?> itemClass = ResourceNameRule.class; // This is the corresponding class written in Java
	
	@Override
	public String getName() {
		return itemName;
	}

	@Override
	public Class<?> getItemClass() {
		return itemClass;
	}

}
