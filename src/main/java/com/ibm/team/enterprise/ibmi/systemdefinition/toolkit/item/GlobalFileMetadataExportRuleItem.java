/*
 * Pairs "globalFileMetadataExportRule" with GlobalFileMetadataRule, the class also returned by the
 * delete, rename, report and plain rule items, so these items differ only in name. Both getters
 * return static constants.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTypeItemI;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.GlobalFileMetadataRule;

/**
 * IBuildExtensionsTypeItemI for GlobalFileMetadataRule class.
 *
 */
public class GlobalFileMetadataExportRuleItem implements IBuildExtensionsTypeItemI {

	/**
	 * The only distinguishing value among the GlobalFileMetadata rule items; getName returns it
	 * verbatim.
	 */
	static final private String itemName = "globalFileMetadataExportRule";  //$NON-NLS-1$
	/**
	 * Raw Class field holding GlobalFileMetadataRule's class, hence the rawtypes suppression.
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
		// Returns the same class object as the sibling GlobalFileMetadata rule items.
		return itemClass;
	}

}
