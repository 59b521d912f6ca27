/*
 * Maps "fileMetadataRule" to the FileMetadataRule class through the IBuildExtensionsTypeItemI
 * getters. Both are backed by static constants, so the answers never change between calls or
 * instances.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTypeItemI;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.FileMetadataRule;

/**
 * IBuildExtensionsTypeItemI for FileMetadataRule class.
 *
 */
public class FileMetadataRuleItem implements IBuildExtensionsTypeItemI {

	/**
	 * getName returns this string verbatim.
	 */
	static final private String itemName = "fileMetadataRule";  //$NON-NLS-1$
	
	/**
	 * Raw Class declaration, so the rawtypes warning is suppressed here and on the getter.
	 */
	@SuppressWarnings("rawtypes")
	static final private Class itemClass = FileMetadataRule.class;
	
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
		// Each call gives back the FileMetadataRule class object.
		return itemClass;
	}

}
