/*
 * Pairs the name "globalFileMetadataDeleteRule" with GlobalFileMetadataRule, the same class
 * returned by the export, rename, report and plain rule items. Only the name tells these items
 * apart, and both values are static constants.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTypeItemI;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.GlobalFileMetadataRule;

/**
 * IBuildExtensionsTypeItemI for GlobalFileMetadataRule class.
 *
 */
public class GlobalFileMetadataDeleteRuleItem implements IBuildExtensionsTypeItemI {

	/**
	 * getName returns this; it is the one value that differs from the sibling GlobalFileMetadata
	 * rule items.
	 */
	static final private String itemName = "globalFileMetadataDeleteRule";  //$NON-NLS-1$
	/**
	 * Raw Class field, so the rawtypes warning is suppressed.
	 */
	@SuppressWarnings("rawtypes")
	static final private Class itemClass = GlobalFileMetadataRule.class;
	
	/**
	 * @see com.ibm.team.build.extensions.common.IBuildExtensionsItemI#getName()
	 */
	@Override
	public String getName() {
		return itemName;
	}
	/**
	 * @see com.ibm.team.build.extensions.common.IBuildExtensionsItemI#getItemClass()
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Class getItemClass() {
		// Returns the shared GlobalFileMetadataRule class object.
		return itemClass;
	}

}
