/*
 * Maps the element name "variable" to the VariableType class through the interface's two getters,
 * both backed by static constants shared by every instance.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTypeItemI;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.VariableType;

public class VariableItem implements IBuildExtensionsTypeItemI {

	private static final String itemName = "variable";
	private static final Class<?> itemClass = VariableType.class;
	
	@Override
	public String getName() {
		return itemName;
	}

	@Override
	public Class<?> getItemClass() {
		return itemClass;
	}

}
