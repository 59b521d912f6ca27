/*
 * Pairs the task element name "scanner" with the ScannerType class through the two interface
 * getters; both values are static constants, so every instance answers the same way.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTypeItemI;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.ScannerType;

/**
 * The {@code <scanner>} Toolkit task item
 *
 */
public class ScannerItem implements IBuildExtensionsTypeItemI {

	private static final String itemName = "scanner";
	private static final Class<?> itemClass = ScannerType.class;
	
	@Override
	public String getName() {
		return itemName;
	}

	@Override
	public Class<?> getItemClass() {
		return itemClass;
	}

}
