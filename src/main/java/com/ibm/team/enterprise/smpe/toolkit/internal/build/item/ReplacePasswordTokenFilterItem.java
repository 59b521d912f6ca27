/*
 * Pairs the fixed name replacePassword with the ReplacePasswordTokenFilterType class and returns
 * both through the IBuildExtensionsTypeItem getters, making it a type entry rather than a task
 * entry like ispfCommands.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.build.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTypeItem;
import com.ibm.team.enterprise.smpe.toolkit.ant.build.type.ReplacePasswordTokenFilterType;

public class ReplacePasswordTokenFilterItem implements IBuildExtensionsTypeItem  {

	private static final String itemName = "replacePassword";
	/**
	 * This holds the Class object itself, and neither getter creates an instance.
	 */
	private static final Class<?> itemClass = ReplacePasswordTokenFilterType.class;
	
	public String getName() {
		return itemName;
	}
	
	public Class<?> getItemClass() {
		return itemClass;
	}

}
