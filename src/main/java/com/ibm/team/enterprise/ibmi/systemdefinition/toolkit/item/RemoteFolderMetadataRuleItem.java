/*
 * Maps the element name remoteFolderMetadataRule to RemoteFolderMetadataRule through two constants
 * that the getters return unchanged.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTypeItemI;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.RemoteFolderMetadataRule;

/**
 * The {@code <remoteFolderMetadataRule>} item.
 *
 */
public class RemoteFolderMetadataRuleItem implements IBuildExtensionsTypeItemI {

	private static final String itemName = "remoteFolderMetadataRule";
	/**
	 * remoteFolderMetadataReportRule maps to this class as well, so a change to it affects both
	 * elements.
	 */
	private static final Class<?> itemClass = RemoteFolderMetadataRule.class;
	
	@Override
	public String getName() {
		return itemName;
	}

	@Override
	public Class<?> getItemClass() {
		return itemClass;
	}

}
