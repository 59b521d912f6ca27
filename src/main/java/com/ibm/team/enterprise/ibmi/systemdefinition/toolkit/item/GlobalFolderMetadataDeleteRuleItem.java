/*
 * Pairs "globalFolderMetadataDeleteRule" with GlobalFolderMetadataRule, the class also returned by
 * the export and rename rule items for folders. The name is the only difference between these
 * three, and both getters return static constants.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTypeItemI;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.GlobalFolderMetadataRule;

/**
 * IBuildExtensionsTypeItemI for GlobalFolderMetadataRule class.
 *
 */
public class GlobalFolderMetadataDeleteRuleItem implements IBuildExtensionsTypeItemI {

	/**
	 * getName returns this; it is the value that distinguishes this item from the folder export
	 * and rename rule items.
	 */
	static final private String itemName = "globalFolderMetadataDeleteRule";  //$NON-NLS-1$
	
	/**
	 * Raw Class field holding GlobalFolderMetadataRule, hence the rawtypes suppression.
	 */
	@SuppressWarnings("rawtypes")
	static final private Class itemClass = GlobalFolderMetadataRule.class;
	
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
		// Returns the GlobalFolderMetadataRule class object shared with the sibling folder rule
		// items.
		return itemClass;
	}

}
