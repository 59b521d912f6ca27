/*
 * Pairs the fixed name productComponent with the ProductComponentType class through the
 * IBuildExtensionsTypeItem getters, naming a type rather than a task.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.packaging.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTypeItem;
import com.ibm.team.enterprise.smpe.toolkit.ant.packaging.type.ProductComponentType;

public class ProductComponentItem implements IBuildExtensionsTypeItem {

	/**
	 * Both fields are constants, so the getters return the same values on every call.
	 */
	private static final String itemName = "productComponent"; //$NON-NLS-1$

	private static final Class<?> itemClass = ProductComponentType.class;

	public String getName() {
		return itemName;
	}

	public Class<?> getItemClass() {
		return itemClass;
	}

}
