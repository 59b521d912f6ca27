/*
 * Maps the element name remoteFolderMetadataReportRule to the RemoteFolderMetadataRule class; the
 * getters return these two constants.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import com.ibm.team.build.extensions.common.IBuildExtensionsTypeItemI;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.RemoteFolderMetadataRule;

/**
 * The {@code <remoteFolderMetadataReportRule>} item.
 *
 */
public class RemoteFolderMetadataReportRuleItem implements IBuildExtensionsTypeItemI {

	private static final String itemName = "remoteFolderMetadataReportRule";
	/**
	 * The same class also backs remoteFolderMetadataRule, so both element names yield one type.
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
