/*
 * Declares the z/OS language definition item type, a language definition that is also a z/OS
 * platform object and its own handle, adding SMP/E packaging and a save-required flag.
 */
package com.ibm.team.enterprise.systemdefinition.common.model;

import com.ibm.team.repository.common.IItemType;

/**
 * A language definition for z/OS.
 */
public interface IZosLanguageDefinition extends ILanguageDefinition, IZosPlatformObject, IZosLanguageDefinitionHandle {

	/**
	 * The item type of ZosLanguageDefinition items.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("ZosLanguageDefinition", "com.ibm.team.enterprise.systemdefinition"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * The packaging item is held as a full definition, not as a handle.
	 */
	IPackagingItemDefinition getSmpePackaging();

	void setSmpePackaging(IPackagingItemDefinition smpePackaging);

	boolean hasSmpePackaging();

	boolean hasSmpePackagingItem();

	boolean isSaveRequired();

	void setSaveRequired(boolean saveRequired);
}
