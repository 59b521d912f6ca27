/*
 * Pairs the fixed name "mvsexecAttribute" with the MvsexecAttributeType class through the
 * IBuildExtensionsTypeItem interface; both are static constants, so every instance reports the
 * same pair.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.utilities.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTypeItem;
import com.ibm.team.enterprise.smpe.toolkit.ant.utilities.type.MvsexecAttributeType;

public class MvsexecAttributeItem implements IBuildExtensionsTypeItem {

	private static final String taskName = "mvsexecAttribute";
	private static final Class<?> itemClass = MvsexecAttributeType.class;

	public String getName() {
		return taskName;
	}

	/**
	 * Returns the class object itself, not an instance of it.
	 */
	public Class<?> getItemClass() {
		return itemClass;
	}

}
