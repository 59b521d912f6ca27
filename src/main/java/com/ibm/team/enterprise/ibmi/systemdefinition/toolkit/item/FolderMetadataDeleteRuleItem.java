/*
 * Links the name "folderMetadataDeleteRule" to the FolderMetadataDeleteRule class; both getters
 * simply return these constants, so the result is the same across instances and calls.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTypeItemI;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.FolderMetadataDeleteRule;

/**
 * IBuildExtensionsTypeItemI for FolderMetadataDeleteRule class.
 *
 */
public class FolderMetadataDeleteRuleItem implements IBuildExtensionsTypeItemI {

	/**
	 * Returned verbatim by getName, with no lookup or formatting applied.
	 */
	static final private String itemName = "folderMetadataDeleteRule";  //$NON-NLS-1$
	
	@SuppressWarnings("rawtypes")
	static final private Class itemClass = FolderMetadataDeleteRule.class;
	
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
		// Returns the class literal itself, not an instance, so callers get the type object for
		// FolderMetadataDeleteRule.
		return itemClass;
	}

}
