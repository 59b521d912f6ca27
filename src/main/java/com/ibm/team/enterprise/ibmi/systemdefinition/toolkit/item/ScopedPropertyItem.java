package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTypeItemI;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.ScopedPropertyType;

/**
 * The {@code <scopedProperty>} Toolkit task item.
 *
 */
public class ScopedPropertyItem implements IBuildExtensionsTypeItemI {
	/**
	 * ScopedPropertyType comes from the shared toolkit types package; this item only binds it to
	 * the scopedProperty element name.
	 */
	private static final String itemName = "scopedProperty"; // This name must match the build definition
	private static final Class<?> itemClass = ScopedPropertyType.class; // This is the corresponding class written in Java
	@Override
	public String getName() {
		return itemName;
	}

	@Override
	public Class<?> getItemClass() {
		return itemClass;
	}

}
