/*
 * Capital item for a computer that adds an optional Os string to the inherited id and category.
 */
package com.ibm.team.repository.internal.tests.configaware;

import com.ibm.team.repository.common.IItemType;

public interface CComputer extends CCapital, CComputerHandle {
	/**
	 * Item type resolved from the model class name at interface load.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(
			ConfigawarePackage.eINSTANCE.getCComputer().getName(), "com.ibm.team.repository.tests.configaware");

	String getOs();
	void setOs(String value);
	void unsetOs();
	boolean isSetOs();
}
