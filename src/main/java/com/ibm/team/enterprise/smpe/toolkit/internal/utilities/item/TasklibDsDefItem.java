/*
 * Links the type item name tasklibDsDef to TasklibDsDefType, returning both from fixed static
 * constants on every call to the two getters.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.utilities.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTypeItem;
import com.ibm.team.enterprise.smpe.toolkit.ant.utilities.type.TasklibDsDefType;

public class TasklibDsDefItem implements IBuildExtensionsTypeItem {

	private static final String itemName = "tasklibDsDef";
	private static final Class<?> itemClass = TasklibDsDefType.class;
	
	public String getName() {
		return itemName;
	}

	public Class<?> getItemClass() {
		return itemClass;
	}

}
