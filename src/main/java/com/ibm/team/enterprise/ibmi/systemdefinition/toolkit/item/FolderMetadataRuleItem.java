/*
 * Associates the name "folderMetadataRule" with the FolderMetadataRule class and serves both
 * through constant getters; only these two values differ from the delete-rule item.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTypeItemI;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.FolderMetadataRule;

/**
 * IBuildExtensionsTypeItemI for FolderMetadataRule class.
 *
 */
public class FolderMetadataRuleItem implements IBuildExtensionsTypeItemI {

	/**
	 * Fixed when the class loads, so getName never varies and never returns null.
	 */
	static final private String itemName = "folderMetadataRule";  //$NON-NLS-1$
	
	@SuppressWarnings("rawtypes")
	static final private Class itemClass = FolderMetadataRule.class;
	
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
		// Returns the same raw Class reference on every call; the suppression covers the
		// unparameterized type.
		return itemClass;
	}

}
