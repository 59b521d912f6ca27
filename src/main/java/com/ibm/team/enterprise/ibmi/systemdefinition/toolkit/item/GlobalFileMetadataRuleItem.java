/*
 * Maps "globalFileMetadataRule" to GlobalFileMetadataRule, the same class returned by the delete,
 * export, rename and report rule items, so these items differ only by name. Both getters return
 * static constants.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTypeItemI;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.GlobalFileMetadataRule;

/**
 * IBuildExtensionsTypeItemI for GlobalFileMetadataRule class.
 *
 */
public class GlobalFileMetadataRuleItem implements IBuildExtensionsTypeItemI {

	/**
	 * getName returns this verbatim; it is the only value not shared with the sibling rule items.
	 */
	static final private String itemName = "globalFileMetadataRule";  //$NON-NLS-1$
	
	/**
	 * Raw Class field holding GlobalFileMetadataRule's class, so rawtypes is suppressed.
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
		// Returns the class object, not a rule instance.
		return itemClass;
	}

}
