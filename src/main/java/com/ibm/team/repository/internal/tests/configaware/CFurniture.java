/*
 * Capital item for furniture that adds an optional type string to the inherited id and category.
 */
package com.ibm.team.repository.internal.tests.configaware;

import com.ibm.team.repository.common.IItemType;

public interface CFurniture extends CCapital, CFurnitureHandle {
	/**
	 * Item type resolved from the model class name at interface load.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(ConfigawarePackage.eINSTANCE.getCFurniture().getName(), "com.ibm.team.repository.tests.configaware");

	String getType();
	void setType(String value);
	void unsetType();
	boolean isSetType();
}
