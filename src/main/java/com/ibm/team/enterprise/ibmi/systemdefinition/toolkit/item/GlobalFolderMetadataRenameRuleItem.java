/*
 * Pairs "globalFolderMetadataRenameRule" with GlobalFolderMetadataRule, the class also returned by
 * the folder delete and export rule items, so these three items differ only in name. The getters
 * just return static constants.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTypeItemI;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.GlobalFolderMetadataRule;

/**
 * IBuildExtensionsTypeItemI for GlobalFolderMetadataRule class.
 *
 */
public class GlobalFolderMetadataRenameRuleItem implements IBuildExtensionsTypeItemI {

	/**
	 * The distinguishing value among the folder rule items; getName returns it verbatim.
	 */
	static final private String itemName = "globalFolderMetadataRenameRule";  //$NON-NLS-1$
	
	/**
	 * Raw Class field holding GlobalFolderMetadataRule's class; the annotation silences the
	 * raw-type warning.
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
		// Returns the shared GlobalFolderMetadataRule class object on every call.
		return itemClass;
	}

}
