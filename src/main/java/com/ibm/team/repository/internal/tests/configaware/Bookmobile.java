/*
 * Bookmobile item: an auditable item whose one optional field refers to its driver through a
 * person handle.
 */
package com.ibm.team.repository.internal.tests.configaware;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.Auditable;

public interface Bookmobile extends Auditable, BookmobileHandle {
	/**
	 * Resolved once from the registry, using the model's class name plus the namespace string.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(ConfigawarePackage.eINSTANCE.getBookmobile().getName(), "com.ibm.team.repository.tests.configaware");

	CPersonHandle getDriver();
	void setDriver(CPersonHandle driver);
	void unsetDriver();
	boolean isSetDriver();
}
