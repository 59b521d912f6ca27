/*
 * Binds the element name "sourceCodeDataRule" to the SourceCodeDataRule class, returning each from
 * a one-line interface getter; the class holds no instance state, so all instances return
 * identical values.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTypeItemI;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.SourceCodeDataRule;

/**
 * The {@code <sourceCodeDataRule>} item.
 *
 */
public class SourceCodeDataRuleItem implements IBuildExtensionsTypeItemI {
	
	private static final String itemName = "sourceCodeDataRule";
	private static final Class<?> itemClass = SourceCodeDataRule.class;

	@Override
	public String getName() { return itemName; }

	@Override
	public Class<?> getItemClass() { return itemClass; }

}
