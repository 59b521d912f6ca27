/*
 * Pairs the name "fileMetadataDeleteRule" with the FileMetadataDeleteRule class from the shared
 * systemdefinition types package. Its two getters only return these static constants, so results
 * are the same for every instance and call.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTypeItemI;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.FileMetadataDeleteRule;

/**
 * IBuildExtensionsTypeItemI for FileMetadataDeleteRule class.
 *
 */
public class FileMetadataDeleteRuleItem implements IBuildExtensionsTypeItemI {

	/**
	 * Constant name that getName hands back.
	 */
	static final private String itemName = "fileMetadataDeleteRule";  //$NON-NLS-1$
	
	/**
	 * Raw Class field holding FileMetadataDeleteRule's class, hence the rawtypes suppression.
	 */
	@SuppressWarnings("rawtypes")
	static final private Class itemClass = FileMetadataDeleteRule.class;
	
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
		// Returns that class object, never an instance of it.
		return itemClass;
	}

}
