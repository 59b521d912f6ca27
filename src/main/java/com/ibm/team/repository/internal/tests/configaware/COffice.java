/*
 * Capital item for an office whose only addition is a furniture list.
 */
package com.ibm.team.repository.internal.tests.configaware;

import com.ibm.team.repository.common.IItemType;

import java.util.List;

public interface COffice extends CCapital, COfficeHandle {
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(ConfigawarePackage.eINSTANCE.getCOffice().getName(), "com.ibm.team.repository.tests.configaware");

	/**
	 * A raw List with no setter, only get, unset and isSet.
	 */
	List getFurniture();
	void unsetFurniture();
	boolean isSetFurniture();

}
