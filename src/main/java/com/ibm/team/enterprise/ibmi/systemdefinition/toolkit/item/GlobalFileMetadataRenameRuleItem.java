/*
 * Maps "globalFileMetadataRenameRule" to GlobalFileMetadataRule, which the delete, export, report
 * and plain rule items return too, so the name alone distinguishes this item. Both values are
 * static and final.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTypeItemI;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.GlobalFileMetadataRule;

/**
 * IBuildExtensionsTypeItemI for GlobalFileMetadataRule class.
 *
 */
public class GlobalFileMetadataRenameRuleItem implements IBuildExtensionsTypeItemI {

	/**
	 * getName returns this unchanged from every instance.
	 */
	static final private String itemName = "globalFileMetadataRenameRule";  //$NON-NLS-1$
	
	/**
	 * Raw Class declaration holding GlobalFileMetadataRule, so the rawtypes warning is suppressed.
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
		// Returns the GlobalFileMetadataRule class object shared with the other GlobalFileMetadata
		// rule items.
		return itemClass;
	}

}
