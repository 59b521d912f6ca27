package com.ibm.team.enterprise.systemdefinition.common.model;

import com.ibm.team.repository.common.IItemType;

/**
 * A language definition for IBM i.
 */
public interface IIBMiLanguageDefinition extends ILanguageDefinition, IIBMiPlatformObject, IIBMiLanguageDefinitionHandle {

	/**
	 * The item type of IBMiLanguageDefinition items.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("IBMiLanguageDefinition", "com.ibm.team.enterprise.systemdefinition"); //$NON-NLS-1$ //$NON-NLS-2$
}
