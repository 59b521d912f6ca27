/*
 * Describes a type item named syslibDsDef whose class is SyslibDsDefType; the two getters return
 * static constants, so the result never varies.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.utilities.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTypeItem;
import com.ibm.team.enterprise.smpe.toolkit.ant.utilities.type.SyslibDsDefType;

public class SyslibDsDefItem implements IBuildExtensionsTypeItem {

	private static final String itemName = "syslibDsDef";
	private static final Class<?> itemClass = SyslibDsDefType.class;
	
	public String getName() {
		return itemName;
	}

	public Class<?> getItemClass() {
		return itemClass;
	}

}
