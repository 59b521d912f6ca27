package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTypeItemI;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.ResourceNameRule;

/**
 * The {@code <translatorNameRule>} Toolkit task item.
 *
 */
public class TranslatorNameRuleItem implements IBuildExtensionsTypeItemI {
	/**
	 * Backed by ResourceNameRule, the same class as resdefnamerule; the element name is the only
	 * difference between the two items.
	 */
	private static final String itemName = "translatorNameRule"; // This name must match the build definition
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
